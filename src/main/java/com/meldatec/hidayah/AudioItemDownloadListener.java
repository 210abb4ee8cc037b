/*
 * Download callback for one audio item: it records some status messages on the owner and passes
 * each download result to owner.fetchTrackInfo with that item.
 */
package com.meldatec.hidayah;

final class AudioItemDownloadListener implements Downloader.TrackListener {
    final Audioplayer_1588497709_e6c289f625 owner;
    final AudioItem item;

    AudioItemDownloadListener(Audioplayer_1588497709_e6c289f625 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onHtmlReceived(String statusMessage, int resultCode) {
        // Only result codes -3 and -1 store the message; any other code leaves lastHtml as it was.
        if (resultCode == -3
            || resultCode == -1) {
            owner.lastHtml = statusMessage;
        }
    }

    @Override
    public void onDownloadResult(DownloadResult loadResult) {
        owner.fetchTrackInfo(item, loadResult);
    }

}
