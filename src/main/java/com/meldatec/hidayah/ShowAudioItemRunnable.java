/*
 * Runnable that shows an audio item's details without looked-up track info. It removes dialog 3,
 * clears and refreshes the owner's track fields, fills only title and description from the item,
 * blanks the rest, populates the view and shows dialog 2.
 */
package com.meldatec.hidayah;

final class ShowAudioItemRunnable implements Runnable {
    final Audioplayer_1588497709_e6c289f625 owner;
    final AudioItem item;

    ShowAudioItemRunnable(Audioplayer_1588497709_e6c289f625 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void run() {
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
