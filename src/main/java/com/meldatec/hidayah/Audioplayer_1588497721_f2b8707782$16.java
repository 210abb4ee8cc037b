/*
 * Passes a track download's result to the player activity for the item it was built with, and
 * stores the HTML message from certain download errors on that activity.
 */
package com.meldatec.hidayah;

final class Audioplayer_1588497721_f2b8707782$16 implements Downloader.TrackListener {
	
	Audioplayer_1588497721_f2b8707782$16(Audioplayer_1588497709_e6c289f625 activity, AudioItem item) {
			super();
			this.playerActivity = activity;
			this.trackItem = item;
	}

	@Override
	public final void onDownloadResult(final DownloadResult result) {
		this.playerActivity.fetchTrackInfo(this.trackItem, result);
	}

	@Override
	public final void onHtmlReceived(String message, int errorCode) {
		// Only error codes -3 and -1 store the message; any other code leaves lastHtml unchanged.
		if (errorCode == -3 || errorCode == -1) {
			this.playerActivity.lastHtml = message;
		}
	}

	final Audioplayer_1588497709_e6c289f625 playerActivity;
	final AudioItem trackItem;
}
