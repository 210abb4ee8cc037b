/*
 * Passes each download result, with the captured item, to the outer object's fetchTrackInfo; for
 * received HTML it keeps the text in lastHtml.
 */
package com.meldatec.hidayah;

final class Audioplayer_PlayerActivity$16 implements Downloader.TrackListener {
	final Audioplayer_1588497709_e6c289f625 outer;
	final AudioItem item;
	
	Audioplayer_PlayerActivity$16(Audioplayer_1588497709_e6c289f625 outer, AudioItem trackItem) {
		this.outer = outer; this.item = trackItem;
	}
	
	@Override
	public final void onDownloadResult(DownloadResult loadResult) {
		this.outer.fetchTrackInfo(this.item, loadResult);
	}

	@Override
	public final void onHtmlReceived(String errMsg, int statusCode) {
		// Only status codes -3 and -1 store the text; any other code leaves lastHtml unchanged.
		if (statusCode == -3 || statusCode == -1) {
			this.outer.lastHtml = errMsg;
		}
	}
}
