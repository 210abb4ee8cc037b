/*
 * Shows track info built only from the item's title and description, with artist, album, year and
 * shoutcast left empty. Unlike the TrackInfoListener version, refreshTrackInfoView runs right
 * after clearing, before the new fields are set and populated.
 */
package com.meldatec.hidayah;

/**
 * Displays audio information for an audio item.
 */
final class Audioplayer_1588497721_e204ae8e8d$18 implements Runnable {
    final Audioplayer_1588497709_e6c289f625 owner;
    final AudioItem item;

    Audioplayer_1588497721_e204ae8e8d$18(Audioplayer_1588497709_e6c289f625 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Audioplayer_1588497709_e6c289f625.clearTrackInfo(owner);
        Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(owner);
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        Audioplayer_1588497709_e6c289f625.populateTrackInfo(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
