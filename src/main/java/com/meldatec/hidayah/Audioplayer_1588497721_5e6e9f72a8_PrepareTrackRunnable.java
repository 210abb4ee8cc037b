package com.meldatec.hidayah;

/**
 * Fills the same fields as the track info callback but with empty tags. Here the error is cleared
 * before the fields are set, not after.
 */
final class Audioplayer_1588497721_5e6e9f72a8_PrepareTrackRunnable implements Runnable {
    final Audioplayer_1588497721_5e6e9f72a8 activity;
    final AudioItem item;

    Audioplayer_1588497721_5e6e9f72a8_PrepareTrackRunnable(Audioplayer_1588497721_5e6e9f72a8 activity, AudioItem audioitem) {
        this.activity = activity;
        item = audioitem;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audioplayer_1588497721_5e6e9f72a8.resetTrackState(activity);
        Audioplayer_1588497721_5e6e9f72a8.clearTrackError(activity);
        activity.infoUrl = item.url;
        activity.infoTitle = "";
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoComment = "";
        activity.infoFileName = item.fileName;
        Audioplayer_1588497721_5e6e9f72a8.updateTrackView(activity);
        activity.trackInfoReady = true;
        activity.showDialog(2);
    }
}
