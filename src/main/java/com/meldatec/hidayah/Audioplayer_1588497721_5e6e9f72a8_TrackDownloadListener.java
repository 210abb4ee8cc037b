package com.meldatec.hidayah;

/**
 * Forwards the download result to the activity through the static onTrackDownloaded.
 */
final class Audioplayer_1588497721_5e6e9f72a8_TrackDownloadListener implements TrackDownloader.DownloadListener {
    final Audioplayer_1588497721_5e6e9f72a8 activity;
    final AudioItem item;

    Audioplayer_1588497721_5e6e9f72a8_TrackDownloadListener(Audioplayer_1588497721_5e6e9f72a8 activity, AudioItem audioitem) {
        this.activity = activity;
        item = audioitem;
    }

    @Override
    public final void onResult(LoadResult loadresult) {
        Audioplayer_1588497721_5e6e9f72a8.onTrackDownloaded(activity, item, loadresult);
    }

    @Override
    public final void onStatus(String s, int i) {
        // Only status codes -3 and -1 keep their message.
        if (i == -3 || i == -1) {
            activity.downloadError = s;
        }
    }
}
