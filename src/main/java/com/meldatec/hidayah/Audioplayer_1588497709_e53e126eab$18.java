/*
 * Shows track info for one item with no looked-up metadata. It closes dialog 3, clears the info
 * and refreshes the view, then fills title and description from the item, leaves the other fields
 * empty, populates the view and shows dialog 2.
 */
package com.meldatec.hidayah;

final class Audioplayer_1588497709_e53e126eab$18 implements Runnable {
    final Audioplayer_1588497709_e6c289f625 playerActivity;
    final AudioItem item;

    @Override
    public final void run() {
        playerActivity.removeDialog(3);
        Audioplayer_1588497709_e6c289f625.clearTrackInfo(playerActivity);
        // The refresh runs right after clearing, so it sees empty fields and not the values set
        // below.
        Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(playerActivity);

        playerActivity.trackInfoTitle = item.title;
        playerActivity.trackInfoArtist = "";
        playerActivity.trackInfoAlbum = "";
        playerActivity.trackInfoYear = "";
        playerActivity.trackInfoShoutcast = "";
        playerActivity.trackInfoDescription = item.description;

        Audioplayer_1588497709_e6c289f625.populateTrackInfo(playerActivity);
        playerActivity.showingTrackInfo = true;
        playerActivity.showDialog(2);
    }

    Audioplayer_1588497709_e53e126eab$18(
            Audioplayer_1588497709_e6c289f625 currentObj, AudioItem audioItem) {
        super();
        playerActivity = currentObj;
        item = audioItem;
    }
}
