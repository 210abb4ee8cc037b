/*
 * Shows dialog 2 with only the audio item's title and description, leaving artist, album, year and
 * the shoutcast field empty.
 */
package com.meldatec.hidayah;

final class Audioplayer_1588497721_f2b8707782$18 implements Runnable {

	Audioplayer_1588497721_f2b8707782$18(Audioplayer_1588497709_e6c289f625 activity,
			AudioItem item) {
			super();
			this.playerActivity = activity;
			this.trackItem = item;
	}

	@Override
	public final void run() {
		this.playerActivity.removeDialog(3);
		Audioplayer_1588497709_e6c289f625.clearTrackInfo(this.playerActivity);
		// Unlike the TrackInfoListener path, the view is refreshed before the fields are filled in
		// and is not refreshed again afterwards.
		Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(this.playerActivity);
		
		this.playerActivity.trackInfoTitle = this.trackItem.title;
		this.playerActivity.trackInfoArtist = "";
		this.playerActivity.trackInfoAlbum = "";
		this.playerActivity.trackInfoYear = "";
		this.playerActivity.trackInfoShoutcast = "";
		this.playerActivity.trackInfoDescription = this.trackItem.description;
		Audioplayer_1588497709_e6c289f625.populateTrackInfo(this.playerActivity);
		
		this.playerActivity.showingTrackInfo = true;
		this.playerActivity.showDialog(2);
	}

	final Audioplayer_1588497709_e6c289f625 playerActivity;
	final AudioItem trackItem;
}
