package com.meldatec.hidayah;

/** Listener for loaded track metadata. */
final class Audioplayer$16 implements Downloader.TrackListener {

	/** @param item AudioItem to be played. */
	Audioplayer$16(final Audioplayer_1588497709_e6c289f625 playerActivity, final AudioItem item) {
		outer = playerActivity;
		this.item = item;
	}
	
	@Override
	public void onDownloadResult(final DownloadResult loadResult) { outer.fetchTrackInfo(this.item, loadResult); }
	
	@Override
	public void onHtmlReceived(final String receivedHtml, final int statusCode) {

		// Only status codes -3 and -1 record the received text; every other code is ignored.
		if ((statusCode == -3) || (statusCode == -1)) {

			outer.lastHtml = receivedHtml;
		}
	}
	
	private final AudioItem item;
	private final Audioplayer_1588497709_e6c289f625 outer;
	
}
