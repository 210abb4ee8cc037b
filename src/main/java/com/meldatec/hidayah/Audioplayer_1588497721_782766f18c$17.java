/*
 * Fills the activity's track-info fields for one AudioItem when info arrives, then shows dialog 2.
 * Dialog 3 is removed and the old fields cleared first; the title and description always come from
 * the item, and artist, album and year come from the info.
 */
package com.meldatec.hidayah;

final class Audioplayer_1588497721_782766f18c$17 implements TrackInfoListener {
	final Audioplayer_1588497709_e6c289f625 playerActivity;
	final AudioItem trackItem;

	Audioplayer_1588497721_782766f18c$17(Audioplayer_1588497709_e6c289f625 outer, AudioItem item) {
		this.playerActivity = outer;
		this.trackItem = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		this.playerActivity.removeDialog(3);
		Audioplayer_1588497709_e6c289f625.clearTrackInfo(this.playerActivity);

		this.playerActivity.trackInfoTitle = this.trackItem.title;

		// A null info gives empty strings, so values from an earlier track are not shown again.
		if (info != null) {
			this.playerActivity.trackInfoArtist = info.artist;
			this.playerActivity.trackInfoAlbum = info.album;
			this.playerActivity.trackInfoYear = info.year;
		} else {
			this.playerActivity.trackInfoArtist = "";
			this.playerActivity.trackInfoAlbum = "";
			this.playerActivity.trackInfoYear = "";
		}

		// The Shoutcast field is always blanked for these items.
		this.playerActivity.trackInfoShoutcast = "";
		this.playerActivity.trackInfoDescription = this.trackItem.description;

		Audioplayer_1588497709_e6c289f625.populateTrackInfo(this.playerActivity);
		// Set before showDialog(2). Here refreshTrackInfoView runs after this flag is set, unlike the
		// Runnable variant.
		this.playerActivity.showingTrackInfo = true;
		Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(this.playerActivity);
		this.playerActivity.showDialog(2);
	}
}
