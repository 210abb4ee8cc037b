package com.meldatec.hidayah;

/**
 * Download callback for one item. Successful results are passed on to the outer object.
 */
final class Audioplayer_1588497724_0c3af62b86$16 implements Downloader.TrackListener {
	final Audioplayer_1588497724_0c3af62b86 outer;
	final AudioItem item;
	Audioplayer_1588497724_0c3af62b86$16(Audioplayer_1588497724_0c3af62b86 x, AudioItem y) {
		this.outer = x;
		this.item = y;
	}

	@Override
	public final void onResult(DownloadResult dr) {
		Audioplayer_1588497724_0c3af62b86.access$3300(outer, item, dr);
	}

	@Override
	public final void onFailure(String id, int errorcode) {

		// Only codes -3 and -1 record the failed track id. Every other code is ignored.
		switch (errorcode) {
			case -3:
			case -1: {
					this.outer.failedTrackId = id;
					break;
			}
		}

	}
}
