/*
 * Track-info callback for one audio item: it clears the owner's track fields and refills them from
 * the item and the received TrackInfo. It then populates and refreshes the owner's view, removing
 * dialog 3 before showing dialog 2.
 */
package com.meldatec.hidayah;

final class AudioItemTrackInfoListener
    implements TrackInfoListener {
    final Audioplayer_1588497709_e6c289f625 owner;
    final AudioItem item;

    AudioItemTrackInfoListener(Audioplayer_1588497709_e6c289f625 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo trackInfo) {

        owner.removeDialog(3);
        Audioplayer_1588497709_e6c289f625.clearTrackInfo(owner);
        owner.trackInfoTitle = item.title;
        // A null TrackInfo still shows the dialog, with artist, album and year blank; title and
        // description always come from the item.
        if (null != trackInfo) {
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
