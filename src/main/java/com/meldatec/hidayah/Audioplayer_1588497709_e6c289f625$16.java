/*
 * Relays a track download's result to the player activity for the given item, and stores the HTML
 * message in the activity's lastHtml only when the result code is -3 or -1.
 */
package com.meldatec.hidayah;

final class Audioplayer_1588497709_e6c289f625$16 implements Downloader.TrackListener {
	final Audioplayer_1588497709_e6c289f625 outer;
	final AudioItem item;

	Audioplayer_1588497709_e6c289f625$16(Audioplayer_1588497709_e6c289f625 playerActivity, AudioItem trackItem) {
		outer = playerActivity;
		item = trackItem;
	}

	@Override
	public final void onDownloadResult(DownloadResult result) {
		outer.fetchTrackInfo(item, result);
	}

	@Override
	public final void onHtmlReceived(String message, int result) {
		if (result == -3
				|| (result == -1)) {
			outer.lastHtml = message;
		}
	}
}
