package com.meldatec.hidayah;

	// listener for the results of a track metadata download
	final class Audioplayer_1588497721_35798f9051$16 implements StreamMetadataTask.DownloadListener {
		final Audioplayer_1588497721_35798f9051 owner;

		final AudioItem item;

		Audioplayer_1588497721_35798f9051$16(Audioplayer_1588497721_35798f9051 owner2, final AudioItem audioItem) {
			owner = owner2;
			item = audioItem;
		}

		@Override
		public final void onLoaded(LoadResult result) {
			Audioplayer_1588497721_35798f9051.access$3300(owner,item, result);
		}

		@Override
		public final void onResponse(String html, int responseCode) {
			// Other codes leave lastHtml unchanged, so it keeps the text of the most recent -3 or
			// -1 response.
			if(responseCode == -3 ||
					responseCode == -1) {
				// keep the response text for result codes -3 and -1
				owner.lastHtml = html;
			}
		}
	}
