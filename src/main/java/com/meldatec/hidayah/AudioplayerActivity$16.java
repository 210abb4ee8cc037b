package com.meldatec.hidayah;

/**
 * Download listener for one item. The result is handed to the activity through access$3300.
 */
final class AudioplayerActivity$16 implements Downloader.DownloadListener {
    final AudioplayerActivity outer;
    final AudioItem item;

    AudioplayerActivity$16(AudioplayerActivity activity, AudioItem item) {
        this.outer = activity;
        this.item = item;
    }

    @Override
    public final void onResult(LoadResult loadResult) {
        AudioplayerActivity.access$3300(this.outer, this.item, loadResult);
    }

    @Override
    public final void onStatus(String str, int i) {
        // Only status codes -3 and -1 keep their text as the error message; any other code is
        // ignored.
        if (i == -3 || i == -1) {
            this.outer.downloadErrorMessage = str;
        }
    }
}
