package com.meldatec.hidayah;

	// listener for the results of a track metadata download
	final class Audioplayer_1588497721_35798f9051$16 implements Downloader.TrackListener {
		final Audioplayer_1588497709_e6c289f625 owner;

		final AudioItem item;

		Audioplayer_1588497721_35798f9051$16(Audioplayer_1588497709_e6c289f625 playerActivity, final AudioItem audioItem) {
			owner = playerActivity;
			item = audioItem;
		}

		@Override
		public final void onDownloadResult(DownloadResult result) {
			owner.fetchTrackInfo(item, result);
		}

		@Override
		public final void onHtmlReceived(String html, int responseCode) {
			// Other codes leave lastHtml unchanged, so it keeps the text of the most recent -3 or
			// -1 response.
			if(responseCode == -3 ||
					responseCode == -1) {
				// keep the response text for result codes -3 and -1
				owner.lastHtml = html;
			}
		}
	}
