/*
 * Receives download events for one AudioItem on behalf of the player activity, forwarding results
 * to it and keeping some received HTML in its lastHtml field.
 */
package com.meldatec.hidayah;

final class Audioplayer_1588497721_6821955fa9$16 implements Downloader.TrackListener {
    final Audioplayer_1588497709_e6c289f625 app;
    final AudioItem item;

    Audioplayer_1588497721_6821955fa9$16(Audioplayer_1588497709_e6c289f625 playerActivity, AudioItem audio) {
        app = playerActivity;
        item = audio;
    }

    @Override
    public final void onDownloadResult(DownloadResult result) {
        // The stored item goes along with the result, so the activity knows which track the result
        // belongs to.
        app.fetchTrackInfo(item, result);
    }

    @Override
    public final void onHtmlReceived(String receivedHtml, int htmlResult) {
        // Only results -3 and -1 record the text. Every other result is ignored.
        if (htmlResult == -3 || htmlResult == -1) {
            app.lastHtml = receivedHtml;
        }
    }
}
