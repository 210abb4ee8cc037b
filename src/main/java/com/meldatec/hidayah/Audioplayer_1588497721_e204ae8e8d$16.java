package com.meldatec.hidayah;

/**
 * Receives the download result for an audio item.
 */
final class Audioplayer_1588497721_e204ae8e8d$16 implements Downloader.TrackListener {
    final Audioplayer_1588497709_e6c289f625 owner;
    final AudioItem item;

    Audioplayer_1588497721_e204ae8e8d$16(Audioplayer_1588497709_e6c289f625 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onDownloadResult(final DownloadResult result) {
        // Hands the result on together with the item it belongs to.
        owner.fetchTrackInfo(item, result);
    }

    @Override
    public final void onHtmlReceived(final String receivedHtml, final int htmlResult) {
        // Only results -3 and -1 record the text on the owner. Other results are ignored.
        if (htmlResult == -3 || htmlResult == -1) {
            owner.lastHtml = receivedHtml;
        }
    }
}
