package com.meldatec.hidayah;

/**
 * Receives the download result for an audio item.
 */
final class AudioItemTrackListener implements TrackDownloader.TrackListener {
    final Audioplayer_1588497721_e204ae8e8d owner;
    final AudioItem item;

    AudioItemTrackListener(Audioplayer_1588497721_e204ae8e8d owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onDownloadResult(final DownloadResult result) {
        // Hands the result on together with the item it belongs to.
        Audioplayer_1588497721_e204ae8e8d.access$3300(owner, item, result);
    }

    @Override
    public final void onError(final String downloadPath, final int downloadStatus) {
        // Only statuses -3 and -1 record the failing path on the owner. Other codes are ignored.
        if (downloadStatus == -3 || downloadStatus == -1) {
            owner.failedDownloadPath = downloadPath;
        }
    }
}
