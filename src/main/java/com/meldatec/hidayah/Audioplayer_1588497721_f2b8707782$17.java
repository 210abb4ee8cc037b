/*
 * Fills the player activity's track-info fields when track info arrives, then shows dialog 2.
 * Title and description always come from the audio item, while artist, album and year come from
 * the received info.
 */
package com.meldatec.hidayah;

final class Audioplayer_1588497721_f2b8707782$17 implements TrackInfoListener {
	
	Audioplayer_1588497721_f2b8707782$17(Audioplayer_1588497709_e6c289f625 activity,
			AudioItem item) {
			super();
			this.playerActivity = activity;
			this.trackItem = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		this.playerActivity.removeDialog(3);
		Audioplayer_1588497709_e6c289f625.clearTrackInfo(this.playerActivity);
		
		this.playerActivity.trackInfoTitle = this.trackItem.title;
		// A null trackInfo sets artist, album and year to empty strings rather than null.
		if (trackInfo != null) {
			this.playerActivity.trackInfoArtist = trackInfo.artist;
			this.playerActivity.trackInfoAlbum = trackInfo.album;
			this.playerActivity.trackInfoYear = trackInfo.year;
		} else {
			this.playerActivity.trackInfoArtist = "";
			this.playerActivity.trackInfoAlbum = "";
			this.playerActivity.trackInfoYear = "";
		}
		this.playerActivity.trackInfoShoutcast = "";
		this.playerActivity.trackInfoDescription = this.trackItem.description;
		// populateTrackInfo runs only after every field is set, and showingTrackInfo is set before
		// the view is refreshed and the dialog shown.
		Audioplayer_1588497709_e6c289f625.populateTrackInfo(this.playerActivity);
		
		this.playerActivity.showingTrackInfo = true;
		Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(this.playerActivity);
		this.playerActivity.showDialog(2);
	}

	final Audioplayer_1588497709_e6c289f625 playerActivity;
	final AudioItem trackItem;
}
