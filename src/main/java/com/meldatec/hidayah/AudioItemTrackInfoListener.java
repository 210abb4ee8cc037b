package com.meldatec.hidayah;

final class AudioItemTrackInfoListener
    implements TrackInfoListener {
    final Audioplayer_1588497709_6566a42cbd owner;
    final AudioItem item;

    AudioItemTrackInfoListener(Audioplayer_1588497709_6566a42cbd owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo trackInfo) {

        owner.removeDialog(3);
        Audioplayer_1588497709_6566a42cbd.access$5300(owner);
        // Location and description always come from the item, whether or not track info arrived.
        owner.infoLocation = item.location;
        // A null trackInfo blanks title, artist and album, so no values from an earlier item
        // remain. The comment is cleared either way.
        if (null != trackInfo) {
            owner.infoTitle = trackInfo.title;
            owner.infoArtist = trackInfo.artist;
            owner.infoAlbum = trackInfo.album;
        } else {
            owner.infoTitle = "";
            owner.infoArtist = "";
            owner.infoAlbum = "";
        }
        owner.infoComment = "";
        owner.infoDescription = item.description;
        Audioplayer_1588497709_6566a42cbd.access$5100(owner);
        owner.fileInfoRequested = true;
        Audioplayer_1588497709_6566a42cbd.access$5500(owner);
        owner.showDialog(2);

    }
}
