/*
 * Runnable that shows the track info dialog for one item without any fetched details. It removes
 * dialog 3, clears and refreshes the activity's track info view, and fills only the item's title
 * and description. It leaves the artist, album, year and shoutcast fields empty, then shows dialog
 * 2.
 */
package com.meldatec.hidayah;

final class AudioplayerActivity$18 implements Runnable {
    final Audioplayer_1588497709_e6c289f625 outer;
    final AudioItem item;

    AudioplayerActivity$18(Audioplayer_1588497709_e6c289f625 activity, AudioItem item) {
        this.outer = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Audioplayer_1588497709_e6c289f625.clearTrackInfo(this.outer);
        Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(this.outer);
        this.outer.trackInfoTitle = this.item.title;
        this.outer.trackInfoArtist = "";
        this.outer.trackInfoAlbum = "";
        this.outer.trackInfoYear = "";
        this.outer.trackInfoShoutcast = "";
        this.outer.trackInfoDescription = this.item.description;
        Audioplayer_1588497709_e6c289f625.populateTrackInfo(this.outer);
        this.outer.showingTrackInfo = true;
        this.outer.showDialog(2);
    }
}
