/*
 * Fallback that opens the track-info dialog using only the track's own title and description, with
 * artist, album, year and shoutcast left empty.
 */
package com.meldatec.hidayah;

final class Audioplayer_1588497702_29fa1a6570$18 implements Runnable {
	final Audioplayer_1588497709_e6c289f625 playerActivity;
	final AudioItem trackItem;

	Audioplayer_1588497702_29fa1a6570$18(Audioplayer_1588497709_e6c289f625 activity, AudioItem item)
    {
        playerActivity = activity;
        trackItem = item;
    }

    @Override
    public final void run()
    {
        // This fills the same fields as onTrackInfo with a null result, but calls refreshTrackInfoView
        // before assigning them.
        playerActivity.removeDialog(3);
        Audioplayer_1588497709_e6c289f625.clearTrackInfo(playerActivity);
        // Because this refresh runs before the fields are assigned, it shows the cleared values;
        // populateTrackInfo then reads the new ones.
        Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(playerActivity);
        playerActivity.trackInfoTitle = trackItem.title;
        playerActivity.trackInfoArtist = "";
        playerActivity.trackInfoAlbum = "";
        playerActivity.trackInfoYear = "";
        playerActivity.trackInfoShoutcast = "";
        playerActivity.trackInfoDescription = trackItem.description;
        Audioplayer_1588497709_e6c289f625.populateTrackInfo(playerActivity);
        // Set before showDialog(2), the same order the fetched-info listener uses.
        playerActivity.showingTrackInfo = true;
        playerActivity.showDialog(2);
    }
}
