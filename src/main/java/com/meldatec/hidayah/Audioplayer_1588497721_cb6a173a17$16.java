package com.meldatec.hidayah;

/**
 *          Receives the result of a track info download
 *          for an audio item.
 */
final class Audioplayer_1588497721_cb6a173a17$16 implements Downloader.TrackListener {
    final Audioplayer_1588497709_e6c289f625 playerActivity;
    final AudioItem item;
    
    Audioplayer_1588497721_cb6a173a17$16(final Audioplayer_1588497709_e6c289f625 playerActivity, final AudioItem item) {
        this.playerActivity = playerActivity;
        this.item = item;
    }
    
    @Override
    public final void onDownloadResult(final DownloadResult downloadResult) {
        // Passes along the item this listener was created for, so the result is matched to its
        // track.
        this.playerActivity.fetchTrackInfo(this.item, downloadResult);
    }
    
    @Override
    public final void onHtmlReceived(final String message, final int code) {
        // only these error codes keep their message
        if (code == -3 || code == -1) {
            this.playerActivity.lastHtml = message;
        }
    }
}
