/*
 * Passes download results for one AudioItem to the activity's fetchTrackInfo and keeps the HTML
 * message for two status codes.
 */
package com.meldatec.hidayah;

final class Audioplayer_1588497721_5e6e9f72a8_TrackDownloadListener implements Downloader.TrackListener {
    final Audioplayer_1588497709_e6c289f625 activity;
    final AudioItem item;

    Audioplayer_1588497721_5e6e9f72a8_TrackDownloadListener(Audioplayer_1588497709_e6c289f625 activity, AudioItem trackItem) {
        this.activity = activity;
        item = trackItem;
    }

    @Override
    public final void onDownloadResult(DownloadResult fetchedResult) {
        // Pairs the result with the item given at construction.
        activity.fetchTrackInfo(item, fetchedResult);
    }

    @Override
    public final void onHtmlReceived(String s, int i) {
        // Only status codes -3 and -1 keep their message.
        if (i == -3 || i == -1) {
            // Overwrites any earlier value; other codes leave lastHtml unchanged.
            activity.lastHtml = s;
        }
    }
}
