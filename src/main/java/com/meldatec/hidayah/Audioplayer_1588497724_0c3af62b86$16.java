/*
 * Listens for one item's track download: each download result goes to the outer player's
 * fetchTrackInfo, and the received HTML text is kept on the player for two result codes.
 */
package com.meldatec.hidayah;

final class Audioplayer_1588497724_0c3af62b86$16 implements Downloader.TrackListener {
	final Audioplayer_1588497709_e6c289f625 outer;
	final AudioItem item;
	Audioplayer_1588497724_0c3af62b86$16(Audioplayer_1588497709_e6c289f625 x, AudioItem y) {
		this.outer = x;
		this.item = y;
	}

	@Override
	public final void onDownloadResult(DownloadResult fetchedResult) {
		outer.fetchTrackInfo(item, fetchedResult);
	}

	@Override
	public final void onHtmlReceived(String receivedHtml, int htmlResult) {

		// Only codes -3 and -1 record the text. Every other code is ignored.
		switch (htmlResult) {
			case -3:
			case -1: {
					this.outer.lastHtml = receivedHtml;
					break;
			}
		}

	}
}
