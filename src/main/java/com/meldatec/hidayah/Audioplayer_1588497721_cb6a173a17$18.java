/*
 * Runnable that shows the track info dialog using only the AudioItem's own title and description,
 * with the artist, album, year and shoutcast fields set empty. It removes dialog 3, clears the
 * activity's fields, refreshes the view, fills the fields, and shows dialog 2.
 */
package com.meldatec.hidayah;

/**
 *          Shows the track info dialog with only the
 *          audio item's own data.
 */
final class Audioplayer_1588497721_cb6a173a17$18 implements Runnable {
    final Audioplayer_1588497709_e6c289f625 playerActivity;
    final AudioItem item;
    
    Audioplayer_1588497721_cb6a173a17$18(final Audioplayer_1588497709_e6c289f625 playerActivity, final AudioItem item) {
        this.playerActivity = playerActivity;
        this.item = item;
    }
    
    @Override
    public final void run() {
        this.playerActivity.removeDialog(3);
        Audioplayer_1588497709_e6c289f625.clearTrackInfo(this.playerActivity);
        Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(this.playerActivity);
        this.playerActivity.trackInfoTitle = this.item.title;
        this.playerActivity.trackInfoArtist = "";
        this.playerActivity.trackInfoAlbum = "";
        this.playerActivity.trackInfoYear = "";
        this.playerActivity.trackInfoShoutcast = "";
        this.playerActivity.trackInfoDescription = this.item.description;
        // populateTrackInfo runs after all six fields are assigned, so it reads the item values
        // and the empty strings set above.
        Audioplayer_1588497709_e6c289f625.populateTrackInfo(this.playerActivity);
        this.playerActivity.showingTrackInfo = true;
        this.playerActivity.showDialog(2);
    }
}
