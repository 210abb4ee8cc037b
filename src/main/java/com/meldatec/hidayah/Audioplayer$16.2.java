package com.meldatec.hidayah;

/**
 * Download listener bound to one activity and one audio item.
 */
final class Audioplayer$16 implements Downloader.TrackListener {
    final /* synthetic */ Audioplayer activity;
    final /* synthetic */ AudioItem item;

    Audioplayer$16(Audioplayer this$0, AudioItem audioItem) {
        this.activity = this$0;
        this.item = audioItem;
    }

    @Override
    public final void onDownloaded(DownloadResult downloadResult) {
        // Hands the result to the activity together with this item.
        Audioplayer.access$3300(this.activity, this.item, downloadResult);
    }

    @Override
    public final void onStatusChanged(String filename, int status) {
        // For status -3 or -1 the filename is kept as failedFilename. Other statuses are ignored.
        if (status == -3 || status == -1) {
            this.activity.failedFilename = filename;
            return;
        }
    }
}
