/*
 * Listens to a download for one activity and audio item: text reported with reason -3 or -1 is
 * stored in the activity's lastHtml, and the download result is passed to fetchTrackInfo together
 * with the item.
 */
package com.meldatec.hidayah;

final class 
		Audioplayer_1588497721_35bc7d3e50$16
implements Downloader.TrackListener {
	final Audioplayer_1588497709_e6c289f625 outer;
	final AudioItem item;
	Audioplayer_1588497721_35bc7d3e50$16(final Audioplayer_1588497709_e6c289f625 anActivity, final AudioItem aItem) {
		outer = anActivity;
		item = aItem;
	}
	@Override
	public final void onHtmlReceived(String status, int reason) {
		if ((reason == -3) ||
				(reason == -1)) {
			outer.lastHtml = status;
		}
	}
	@Override
	public final void onDownloadResult(DownloadResult result) {
		outer.fetchTrackInfo(item, result);
	}
}
