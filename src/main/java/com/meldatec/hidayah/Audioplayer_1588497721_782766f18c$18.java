/*
 * Shows the track-info dialog for one AudioItem when no info is available. Dialog 3 is removed and
 * the fields cleared, the title and description are taken from the item, every other field is set
 * to empty, and dialog 2 is shown.
 */
package com.meldatec.hidayah;

final class Audioplayer_1588497721_782766f18c$18 implements Runnable {
	final Audioplayer_1588497709_e6c289f625 playerActivity;
	final AudioItem trackItem;

	Audioplayer_1588497721_782766f18c$18(Audioplayer_1588497709_e6c289f625 outer, AudioItem item) {
		this.playerActivity = outer;
		this.trackItem = item;
	}

	@Override
	public final void run() {
		this.playerActivity.removeDialog(3);
		Audioplayer_1588497709_e6c289f625.clearTrackInfo(this.playerActivity);
		// The view is refreshed right after clearing, before the new fields are filled and before
		// showingTrackInfo is set.
		Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(this.playerActivity);

		this.playerActivity.trackInfoTitle = this.trackItem.title;
		this.playerActivity.trackInfoArtist = "";
		this.playerActivity.trackInfoAlbum = "";
		this.playerActivity.trackInfoYear = "";
		this.playerActivity.trackInfoShoutcast = "";
		this.playerActivity.trackInfoDescription = this.trackItem.description;

		Audioplayer_1588497709_e6c289f625.populateTrackInfo(this.playerActivity);
		// The flag is set after populateTrackInfo and just before dialog 2 is shown.
		this.playerActivity.showingTrackInfo = true;
		this.playerActivity.showDialog(2);
	}
}
