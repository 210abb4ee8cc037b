package com.meldatec.hidayah;

/**
 * Fallback that opens dialog 2 with only the item's title and path after removing dialog 3.
 */
final class AudioplayerActivity$18 implements Runnable {
    final AudioplayerActivity outer;
    final AudioItem item;

    AudioplayerActivity$18(AudioplayerActivity activity, AudioItem item) {
        this.outer = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        AudioplayerActivity.access$5300(this.outer);
        AudioplayerActivity.access$5500(this.outer);
        this.outer.infoTitle = this.item.title;
        this.outer.infoArtist = "";
        this.outer.infoAlbum = "";
        this.outer.infoYear = "";
        this.outer.infoGenre = "";
        this.outer.infoPath = this.item.path;
        AudioplayerActivity.access$5100(this.outer);
        // The flag is set before showDialog, as in the TrackInfo listener.
        this.outer.trackInfoReady = true;
        this.outer.showDialog(2);
    }
}
