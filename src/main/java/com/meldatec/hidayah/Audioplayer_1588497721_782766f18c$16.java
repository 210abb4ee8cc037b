/*
 * Passes download callbacks for one AudioItem to the player activity: each download result goes to
 * fetchTrackInfo with the item captured at construction, and HTML text is stored in lastHtml only
 * for some codes.
 */
package com.meldatec.hidayah;

final class Audioplayer_1588497721_782766f18c$16 implements Downloader.TrackListener {
	final Audioplayer_1588497709_e6c289f625 playerActivity;
	final AudioItem trackItem;

	Audioplayer_1588497721_782766f18c$16(Audioplayer_1588497709_e6c289f625 outer, AudioItem item) {
		this.playerActivity = outer;
		this.trackItem = item;
	}

	@Override
	public final void onDownloadResult(DownloadResult result) {
		this.playerActivity.fetchTrackInfo(this.trackItem, result);
	}

	@Override
	public final void onHtmlReceived(String message, int code) {
		// Only codes -3 and -1 store the message; any other code leaves the previous lastHtml in
		// place.
		if (code == -3 || code == -1) {
			this.playerActivity.lastHtml = message;
		}
	}
}
