/*
 * Runnable that shows the track info dialog for one item without fetched metadata. It closes
 * dialog 3, clears and refreshes the info view, and fills only title and description from the
 * item. It then opens dialog 2.
 */
package com.meldatec.hidayah;

final class Audioplayer_1588497721_439aed2ba5$18 implements Runnable {
	final Audioplayer_1588497709_e6c289f625 playerActivity;
	final AudioItem trackItem;

	@Override
	public final void run() {
		// Same fields as $17 with null info, except that refreshTrackInfoView runs before the fields are
		// filled, not after.
		playerActivity.removeDialog(3);
		Audioplayer_1588497709_e6c289f625.clearTrackInfo(playerActivity);
		Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(playerActivity);
		playerActivity.trackInfoTitle = trackItem.title;
		playerActivity.trackInfoArtist = "";
		playerActivity.trackInfoAlbum = "";
		playerActivity.trackInfoYear = "";
		playerActivity.trackInfoShoutcast = "";
		playerActivity.trackInfoDescription = trackItem.description;
		// Here populateTrackInfo is the only call that runs after the fields are assigned.
		Audioplayer_1588497709_e6c289f625.populateTrackInfo(playerActivity);
		// As in $17, the flag is set just before dialog 2 opens.
		playerActivity.showingTrackInfo = true;
		playerActivity.showDialog(2);
	}

	Audioplayer_1588497721_439aed2ba5$18(Audioplayer_1588497709_e6c289f625 activity,
			AudioItem item) {
		playerActivity = activity;
		trackItem = item;
	}
}
