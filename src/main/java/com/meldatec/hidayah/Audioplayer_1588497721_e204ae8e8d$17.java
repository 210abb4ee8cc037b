package com.meldatec.hidayah;

/**
 * Displays audio information for an audio item.
 */
final class AudioItemTrackInfoListener implements TrackInfoListener {
    final Audioplayer_1588497721_e204ae8e8d owner;
    final AudioItem item;

    AudioItemTrackInfoListener(Audioplayer_1588497721_e204ae8e8d owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        owner.removeDialog(3);
        Audioplayer_1588497721_e204ae8e8d.access$5300(owner);

        // Title and file name always come from the item, not from the track info.
        owner.infoTitle = item.title;

        // A null trackInfo blanks artist, album and year, so values from an earlier item are not
        // shown.
        if (trackInfo != null) {
            owner.infoArtist = trackInfo.artist;
            owner.infoAlbum = trackInfo.album;
            owner.infoYear = trackInfo.year;
        } else {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoYear = "";
        }

        owner.infoComment = "";
        owner.infoFileName = item.fileName;

        Audioplayer_1588497721_e204ae8e8d.access$5100(owner);

        // Set before the final refresh and before dialog 2 is shown.
        owner.trackInfoAvailable = true;

        Audioplayer_1588497721_e204ae8e8d.access$5500(owner);
        owner.showDialog(2);
    }
}
