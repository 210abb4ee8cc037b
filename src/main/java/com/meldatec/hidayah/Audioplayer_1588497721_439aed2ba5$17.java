/*
 * Receives track info for one item and rebuilds the activity's track info fields from it and from
 * the item. It then closes dialog 3 and opens dialog 2.
 */
package com.meldatec.hidayah;

final class Audioplayer_1588497721_439aed2ba5$17 implements TrackInfoListener {
	final Audioplayer_1588497709_e6c289f625 playerActivity;
	final AudioItem trackItem;

	@Override
	public final void onTrackInfo(TrackInfo info) {
		playerActivity.removeDialog(3);
		// Clearing first means no value from an earlier track survives, since every field is
		// assigned again below.
		Audioplayer_1588497709_e6c289f625.clearTrackInfo(playerActivity);
		playerActivity.trackInfoTitle = trackItem.title;
		if (info != null) {
			playerActivity.trackInfoArtist = info.artist;
			playerActivity.trackInfoAlbum = info.album;
			playerActivity.trackInfoYear = info.year;
		} else {
			// Null info still shows dialog 2, with artist, album and year blank and the title and
			// path taken from the item.
			playerActivity.trackInfoArtist = "";
			playerActivity.trackInfoAlbum = "";
			playerActivity.trackInfoYear = "";
		}
		// The shoutcast field is always blank on this path, whatever info holds.
		playerActivity.trackInfoShoutcast = "";
		playerActivity.trackInfoDescription = trackItem.description;
		// populateTrackInfo runs only after every field is assigned, and showingTrackInfo is set
		// before the view refresh and dialog 2.
		Audioplayer_1588497709_e6c289f625.populateTrackInfo(playerActivity);
		playerActivity.showingTrackInfo = true;
		Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(playerActivity);
		playerActivity.showDialog(2);
	}

	Audioplayer_1588497721_439aed2ba5$17(Audioplayer_1588497709_e6c289f625 activity,
			AudioItem item) {
		playerActivity = activity;
		trackItem = item;
	}
}
