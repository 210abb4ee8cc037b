package com.meldatec.hidayah;

/**
 * Fills the track fields for one item. Null info becomes empty strings, so artist, album and year
 * are never null here.
 */
final class Audioplayer_1588497709_e53e126eab$17
        implements TrackInfoListener {
    final Audioplayer_1588497709_e6c289f625 this$0;
    final AudioItem item;

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this$0.removeDialog(3);

        Audioplayer_1588497709_e6c289f625.clearTrackInfo(this$0);
        this$0.trackInfoTitle = item.title;

        if (info != null) {
            this$0.trackInfoArtist = info.artist;
            this$0.trackInfoAlbum = info.album;
            this$0.trackInfoYear = info.year;
        } else {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = item.description;

        Audioplayer_1588497709_e6c289f625.populateTrackInfo(this$0);
        // Set before dialog 2 is shown. Unlike $18, refreshTrackInfoView runs after the fields are filled.
        this$0.showingTrackInfo = true;

        Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(this$0);
        this$0.showDialog(2);
    }

    Audioplayer_1588497709_e53e126eab$17(
            Audioplayer_1588497709_e6c289f625 currentObj, AudioItem audioItem) {
        super();
        this$0 = currentObj;
        item = audioItem;
    }
}
