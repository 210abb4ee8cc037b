/*
 * Forwards a download result for one captured AudioItem to the player's fetchTrackInfo, and stores
 * an HTML message on the player only for the two codes checked below.
 */
package com.meldatec.hidayah;

final class Audioplayer_1588497721_7b7122243c$16 implements Downloader.TrackListener {
    final Audioplayer_1588497709_e6c289f625 player;
    final AudioItem item;

    Audioplayer_1588497721_7b7122243c$16( Audioplayer_1588497709_e6c289f625 playerActivity, AudioItem audioItem )
    {
        super();
        this.player = playerActivity;
        this.item = audioItem;
    }

    @Override
    public final void onDownloadResult(DownloadResult result)
    {
        // The item captured at construction goes with the result, so each listener serves exactly
        // one track.
        player.fetchTrackInfo(item, result);
    }

    @Override
    public final void onHtmlReceived( String value, int n )
    {
        // Only codes -3 and -1 keep the message
        if ( n == -3
          || n == -1 )
        {
            this.player.lastHtml = value;
        }
    }
}
