package com.meldatec.hidayah;

/**
 * Fills only title and path and leaves the other track fields empty. It still sets trackInfoLoaded
 * before showing dialog 2.
 */
final class Audioplayer_1588497709_e53e126eab$18 implements Runnable {
    final Audioplayer_1588497709_e6c289f625 this$0;
    final AudioItem item;

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Audioplayer_1588497709_e6c289f625.clearTrackInfo(this$0);
        Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(this$0);

        this$0.trackInfoTitle = item.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = item.description;

        Audioplayer_1588497709_e6c289f625.populateTrackInfo(this$0);
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }

    Audioplayer_1588497709_e53e126eab$18(
            Audioplayer_1588497709_e6c289f625 currentObj, AudioItem audioItem) {
        super();
        this$0 = currentObj;
        item = audioItem;
    }
}
