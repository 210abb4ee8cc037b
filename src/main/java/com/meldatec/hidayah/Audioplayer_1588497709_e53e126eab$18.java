package com.meldatec.hidayah;

/**
 * Fills only title and path and leaves the other track fields empty. It still sets trackInfoLoaded
 * before showing dialog 2.
 */
final class Audioplayer_1588497709_e53e126eab$18 implements Runnable {
    final Audioplayer_1588497709_e53e126eab this$0;
    final AudioItem item;

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Audioplayer_1588497709_e53e126eab.access$5300(this$0);
        Audioplayer_1588497709_e53e126eab.access$5500(this$0);

        this$0.trackTitle = item.title;
        this$0.trackArtist = "";
        this$0.trackAlbum = "";
        this$0.trackGenre = "";
        this$0.trackComment = "";
        this$0.trackPath = item.path;

        Audioplayer_1588497709_e53e126eab.access$5100(this$0);
        this$0.trackInfoLoaded = true;
        this$0.showDialog(2);
    }

    Audioplayer_1588497709_e53e126eab$18(
            Audioplayer_1588497709_e53e126eab currentObj, AudioItem audioItem) {
        super();
        this$0 = currentObj;
        item = audioItem;
    }
}
