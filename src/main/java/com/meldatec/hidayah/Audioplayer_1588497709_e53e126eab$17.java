package com.meldatec.hidayah;

/**
 * Fills the track fields for one item. Null info becomes empty strings, so artist, album and genre
 * are never null here.
 */
final class Audioplayer_1588497709_e53e126eab$17
        implements TrackInfoListener {
    final Audioplayer_1588497709_e53e126eab this$0;
    final AudioItem item;

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this$0.removeDialog(3);

        Audioplayer_1588497709_e53e126eab.access$5300(this$0);
        this$0.trackTitle = item.title;

        if (info != null) {
            this$0.trackArtist = info.artist;
            this$0.trackAlbum = info.album;
            this$0.trackGenre = info.genre;
        } else {
            this$0.trackArtist = "";
            this$0.trackAlbum = "";
            this$0.trackGenre = "";
        }
        this$0.trackComment = "";
        this$0.trackPath = item.path;

        Audioplayer_1588497709_e53e126eab.access$5100(this$0);
        // Set before dialog 2 is shown. Unlike $18, access$5500 runs after the fields are filled.
        this$0.trackInfoLoaded = true;

        Audioplayer_1588497709_e53e126eab.access$5500(this$0);
        this$0.showDialog(2);
    }

    Audioplayer_1588497709_e53e126eab$17(
            Audioplayer_1588497709_e53e126eab currentObj, AudioItem audioItem) {
        super();
        this$0 = currentObj;
        item = audioItem;
    }
}
