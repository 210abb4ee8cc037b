/*
 * Fills the owner's track-info fields when track info arrives and shows the result. The owner's
 * info is cleared first; the item's title and description are always used, while artist, album and
 * year come from trackInfo or become empty strings when it is null. populateTrackInfo and
 * refreshTrackInfoView then run before showDialog(2).
 */
package com.meldatec.hidayah;

/**
 * Displays audio information for an audio item.
 */
final class Audioplayer_1588497721_e204ae8e8d$17 implements TrackInfoListener {
    final Audioplayer_1588497709_e6c289f625 owner;
    final AudioItem item;

    Audioplayer_1588497721_e204ae8e8d$17(Audioplayer_1588497709_e6c289f625 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        owner.removeDialog(3);
        Audioplayer_1588497709_e6c289f625.clearTrackInfo(owner);

        owner.trackInfoTitle = item.title;

        if (trackInfo != null) {
            owner.trackInfoArtist = trackInfo.artist;
            owner.trackInfoAlbum = trackInfo.album;
            owner.trackInfoYear = trackInfo.year;
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }

        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;

        Audioplayer_1588497709_e6c289f625.populateTrackInfo(owner);

        owner.showingTrackInfo = true;

        Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(owner);
        owner.showDialog(2);
    }
}
