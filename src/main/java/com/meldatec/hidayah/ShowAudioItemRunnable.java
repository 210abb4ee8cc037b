package com.meldatec.hidayah;

final class ShowAudioItemRunnable implements Runnable {
    final Audioplayer_1588497709_6566a42cbd owner;
    final AudioItem item;

    ShowAudioItemRunnable(Audioplayer_1588497709_6566a42cbd owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void run() {
        // Fills the same fields as the track-info listener but with no track data. Only location
        // and description are set, and the rest are cleared.
        owner.removeDialog(3);
        Audioplayer_1588497709_6566a42cbd.access$5300(owner);
        Audioplayer_1588497709_6566a42cbd.access$5500(owner);
        owner.infoLocation = item.location;
        owner.infoTitle = "";
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoComment = "";
        owner.infoDescription = item.description;
        Audioplayer_1588497709_6566a42cbd.access$5100(owner);
        owner.fileInfoRequested = true;
        owner.showDialog(2);

    }
}
