/*
 * Fills the activity's track-info fields from the AudioItem alone, with no fetched metadata:
 * artist, album, year and shoutcast are set empty. It then removes dialog 3 and shows dialog 2.
 */
package com.meldatec.hidayah;

final class Audioplayer_1588497721_5e6e9f72a8_PrepareTrackRunnable implements Runnable {
    final Audioplayer_1588497709_e6c289f625 activity;
    final AudioItem item;

    Audioplayer_1588497721_5e6e9f72a8_PrepareTrackRunnable(Audioplayer_1588497709_e6c289f625 activity, AudioItem trackItem) {
        this.activity = activity;
        item = trackItem;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audioplayer_1588497709_e6c289f625.clearTrackInfo(activity);
        // Here the view is refreshed right after clearing, before the new values are set and
        // populated.
        Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(activity);
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        Audioplayer_1588497709_e6c289f625.populateTrackInfo(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
