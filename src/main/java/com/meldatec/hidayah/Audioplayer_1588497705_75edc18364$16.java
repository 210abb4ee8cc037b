/*
 * Handles download events for one audio item on behalf of the player: a finished download goes to
 * the player's fetchTrackInfo with that item, and some received HTML is stored on the player.
 */
package com.meldatec.hidayah;

final class Audioplayer_1588497705_75edc18364$16 implements Downloader.TrackListener
{
    final Audioplayer_1588497709_e6c289f625 outer;
    final AudioItem audioItem;
    
    Audioplayer_1588497705_75edc18364$16(final Audioplayer_1588497709_e6c289f625 outer, final AudioItem audioItem) {
        this.outer = outer;
        this.audioItem = audioItem;
    }
    
    @Override
    public final void onDownloadResult(final DownloadResult result) {
        // The stored item is passed with the result so the player knows which track it belongs to.
        this.outer.fetchTrackInfo(this.audioItem, result);
    }
    
    @Override
    public final void onHtmlReceived(final String s, final int n) {
        // Only error codes -3 and -1 record the message. Other codes leave lastHtml
        // unchanged.
        if (n == -3 || n == -1) {
            this.outer.lastHtml = s;
        }
    }
}
