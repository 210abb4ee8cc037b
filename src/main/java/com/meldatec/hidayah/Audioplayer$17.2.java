package com.meldatec.hidayah;

final class Audioplayer$17 implements TrackInfoListener {
    final /* synthetic */ Audioplayer activity;
    final /* synthetic */ AudioItem item;

    Audioplayer$17(Audioplayer this$0, AudioItem audioItem) {
        this.activity = this$0;
        this.item = audioItem;
    }

    /**
     * Title and URL always come from the item, and the comment is always cleared. A null trackInfo
     * gives empty strings, not null, for artist, album and year. trackInfoAvailable is set before
     * dialog 2 is shown.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        TrackInfo trackInfo2 = trackInfo;
        this.activity.removeDialog(3);
        Audioplayer.access$5300(this.activity);
        this.activity.trackTitle = this.item.title;
        if (trackInfo2 != null) {
            this.activity.trackArtist = trackInfo2.artist;
            this.activity.trackAlbum = trackInfo2.album;
            this.activity.trackYear = trackInfo2.year;
        } else {
            this.activity.trackArtist = "";
            this.activity.trackAlbum = "";
            this.activity.trackYear = "";
        }
        this.activity.trackComment = "";
        this.activity.trackUrl = this.item.url;
        Audioplayer.access$5100(this.activity);
        this.activity.trackInfoAvailable = true;
        Audioplayer.access$5500(this.activity);
        this.activity.showDialog(2);
        return;
    }
}
