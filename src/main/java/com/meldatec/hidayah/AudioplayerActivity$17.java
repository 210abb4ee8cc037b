package com.meldatec.hidayah;

/**
 * Fills the info fields for one item and opens dialog 2. A null TrackInfo still opens it, with
 * blank artist, album and year.
 */
final class AudioplayerActivity$17 implements TrackInfoListener {
    final AudioplayerActivity outer;
    final AudioItem item;

    AudioplayerActivity$17(AudioplayerActivity activity, AudioItem item) {
        this.outer = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed before dialog 2 is shown.
        this.outer.removeDialog(3);
        AudioplayerActivity.access$5300(this.outer);
        this.outer.infoTitle = this.item.title;
        if (trackInfo != null) {
            this.outer.infoArtist = trackInfo.artist;
            this.outer.infoAlbum = trackInfo.album;
            this.outer.infoYear = trackInfo.year;
        } else {
            this.outer.infoArtist = "";
            this.outer.infoAlbum = "";
            this.outer.infoYear = "";
        }
        // Genre is blank on both paths.
        this.outer.infoGenre = "";
        this.outer.infoPath = this.item.path;
        AudioplayerActivity.access$5100(this.outer);
        this.outer.trackInfoReady = true;
        AudioplayerActivity.access$5500(this.outer);
        this.outer.showDialog(2);
    }
}
