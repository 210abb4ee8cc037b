package com.meldatec.hidayah;

/**
 * Displays audio information for an audio item.
 */
final class AudioItemShowRunnable implements Runnable {
    final Audioplayer_1588497721_e204ae8e8d owner;
    final AudioItem item;

    AudioItemShowRunnable(Audioplayer_1588497721_e204ae8e8d owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Audioplayer_1588497721_e204ae8e8d.access$5300(owner);
        Audioplayer_1588497721_e204ae8e8d.access$5500(owner);
        owner.infoTitle = item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoYear = "";
        owner.infoComment = "";
        owner.infoFileName = item.fileName;
        Audioplayer_1588497721_e204ae8e8d.access$5100(owner);
        owner.trackInfoAvailable = true;
        owner.showDialog(2);
    }
}
