/*
 * Receives fetched track info for one item, fills the activity's track info fields, then removes
 * dialog 3 and shows dialog 2. The title and description always come from the item itself, and the
 * artist, album and year come from the received info.
 */
package com.meldatec.hidayah;

final class AudioplayerActivity$17 implements TrackInfoListener {
    final Audioplayer_1588497709_e6c289f625 outer;
    final AudioItem item;

    AudioplayerActivity$17(Audioplayer_1588497709_e6c289f625 activity, AudioItem item) {
        this.outer = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.outer.removeDialog(3);
        Audioplayer_1588497709_e6c289f625.clearTrackInfo(this.outer);
        this.outer.trackInfoTitle = this.item.title;
        // A null result still opens the dialog, with empty strings for artist, album and year.
        if (trackInfo != null) {
            this.outer.trackInfoArtist = trackInfo.artist;
            this.outer.trackInfoAlbum = trackInfo.album;
            this.outer.trackInfoYear = trackInfo.year;
        } else {
            this.outer.trackInfoArtist = "";
            this.outer.trackInfoAlbum = "";
            this.outer.trackInfoYear = "";
        }
        this.outer.trackInfoShoutcast = "";
        this.outer.trackInfoDescription = this.item.description;
        Audioplayer_1588497709_e6c289f625.populateTrackInfo(this.outer);
        this.outer.showingTrackInfo = true;
        Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(this.outer);
        this.outer.showDialog(2);
    }
}
