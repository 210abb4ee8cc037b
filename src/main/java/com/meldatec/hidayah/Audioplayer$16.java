package com.meldatec.hidayah;

/** Listener for loaded track metadata. */
final class Audioplayer$16 implements StreamMetadataTask.DownloadListener {

	/** @param item AudioItem to be played. */
	Audioplayer$16(final Audioplayer audioplayer, final AudioItem item) {
		outer = audioplayer;
		this.item = item;
	}
	
	@Override
	public void onLoaded(final LoadResult loadResult) { outer.getTrackInfo(this.item, loadResult); }
	
	@Override
	public void onError(final String filename, final int statusCode) {

		// Only status codes -3 and -1 record the failed file name; every other code is ignored.
		if ((statusCode == -3) || (statusCode == -1)) {

			outer.failedFilename = filename;
		}
	}
	
	private final AudioItem item;
	private final Audioplayer outer;
	
}
