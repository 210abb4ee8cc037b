package com.meldatec.hidayah;

/**
 * Download listener for one item. The result is handed to the activity through fetchTrackInfo.
 */
final class AudioplayerActivity$16 implements Downloader.TrackListener {
    final Audioplayer_1588497709_e6c289f625 outer;
    final AudioItem item;

    AudioplayerActivity$16(Audioplayer_1588497709_e6c289f625 activity, AudioItem item) {
        this.outer = activity;
        this.item = item;
    }

    @Override
    public final void onDownloadResult(DownloadResult loadResult) {
        this.outer.fetchTrackInfo(this.item, loadResult);
    }

    @Override
    public final void onHtmlReceived(String receivedHtml, int i) {
        // Only status codes -3 and -1 keep their text as the error message; any other code is
        // ignored.
        if (i == -3 || i == -1) {
            this.outer.lastHtml = receivedHtml;
        }
    }
}
