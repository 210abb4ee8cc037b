/*
 * Shows track info with only the item's title and description when no details can be read. All
 * other fields are empty strings, and it ends by opening dialog 2.
 */
package com.meldatec.hidayah;

final class Audioplayer_1588497721_7b7122243c$18 implements Runnable {
    final Audioplayer_1588497709_e6c289f625 player;
    final AudioItem item;

    Audioplayer_1588497721_7b7122243c$18( Audioplayer_1588497709_e6c289f625 playerActivity, AudioItem audioItem )
    {
        super();
        this.player = playerActivity;
        this.item = audioItem;
    }

    @Override
    public final void run()
    {
        this.player.removeDialog( 3 );
        Audioplayer_1588497709_e6c289f625.clearTrackInfo(this.player);
        // The view is refreshed while the fields are still cleared, before the new title and
        // description are assigned and populated.
        Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(this.player);
        this.player.trackInfoTitle = this.item.title;
        this.player.trackInfoArtist = "";
        this.player.trackInfoAlbum = "";
        this.player.trackInfoYear = "";
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDescription = this.item.description;
        Audioplayer_1588497709_e6c289f625.populateTrackInfo(this.player);
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}
