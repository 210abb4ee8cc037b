/*
 * Handles fetched track info for one track: it closes dialog 3, clears and refills the activity's
 * track-info fields, refreshes the track-info view and opens dialog 2.
 */
package com.meldatec.hidayah;

final class Audioplayer_1588497702_29fa1a6570$17 implements TrackInfoListener {

	final Audioplayer_1588497709_e6c289f625 playerActivity;
	final AudioItem trackItem;

	Audioplayer_1588497702_29fa1a6570$17(Audioplayer_1588497709_e6c289f625 activity, AudioItem item)
    {
        playerActivity = activity;
        trackItem = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo fetchedInfo)
    {
        playerActivity.removeDialog(3);
        Audioplayer_1588497709_e6c289f625.clearTrackInfo(playerActivity);
        playerActivity.trackInfoTitle = trackItem.title;
        // A null result falls back to empty strings for artist, album and year; the title and
        // description always come from the track item itself.
        if(fetchedInfo != null)
        {
            playerActivity.trackInfoArtist = fetchedInfo.artist;
            playerActivity.trackInfoAlbum = fetchedInfo.album;
            playerActivity.trackInfoYear = fetchedInfo.year;
        } else
        {
            playerActivity.trackInfoArtist = "";
            playerActivity.trackInfoAlbum = "";
            playerActivity.trackInfoYear = "";
        }
        // The shoutcast field is always blank on this path.
        playerActivity.trackInfoShoutcast = "";
        playerActivity.trackInfoDescription = trackItem.description;
        Audioplayer_1588497709_e6c289f625.populateTrackInfo(playerActivity);
        playerActivity.showingTrackInfo = true;
        Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(playerActivity);
        // All fields, including showingTrackInfo, are set before showDialog(2) runs.
        playerActivity.showDialog(2);
    }
}
