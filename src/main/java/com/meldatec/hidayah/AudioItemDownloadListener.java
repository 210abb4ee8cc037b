package com.meldatec.hidayah;

final class AudioItemDownloadListener implements DownloadTask.DownloadListener {
    final Audioplayer_1588497709_6566a42cbd owner;
    final AudioItem item;

    AudioItemDownloadListener(Audioplayer_1588497709_6566a42cbd owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onError(String statusMessage, int resultCode) {
        // Only result codes -3 and -1 keep the message on the owner. All other codes are dropped
        // here.
        if (resultCode == -3
            || resultCode == -1) {
            owner.errorMessage = statusMessage;
        }
    }

    @Override
    public void onLoaded(LoadResult loadResult) {
        Audioplayer_1588497709_6566a42cbd.access$3300(owner, item, loadResult);
    }

}
