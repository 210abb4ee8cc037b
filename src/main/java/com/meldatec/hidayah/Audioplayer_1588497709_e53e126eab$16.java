/*
 * Download listener for one AudioItem. It keeps the received HTML on the player activity only when
 * the status is -3 or -1, and passes each download result, with the item, on to fetchTrackInfo.
 */
package com.meldatec.hidayah;

final class Audioplayer_1588497709_e53e126eab$16
        implements Downloader.TrackListener {
    final Audioplayer_1588497709_e6c289f625 playerActivity;
    final AudioItem item;

    @Override
    public final void onHtmlReceived(String receivedHtml,
                        int status) {
        // Remember the text of a download that ended with one of these error codes
        if (status == -3
                || status == -1) {
            playerActivity.lastHtml = receivedHtml;
        }
    }

    @Override
    public final void onDownloadResult(DownloadResult result) {
        // The item stored at construction goes with the result, so the activity knows which track
        // it belongs to.
        playerActivity.fetchTrackInfo(item, result);
    }

    Audioplayer_1588497709_e53e126eab$16(
            Audioplayer_1588497709_e6c289f625 currentObj, AudioItem audioItem) {
        super();
        playerActivity = currentObj;
        item = audioItem;
    }
}
