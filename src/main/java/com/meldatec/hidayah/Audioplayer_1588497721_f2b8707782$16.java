package com.meldatec.hidayah;

/**
 * Download listener bound to one activity and one AudioItem.
 */
final class Audioplayer_1588497721_f2b8707782$16 implements Downloader.TrackListener {
	
	Audioplayer_1588497721_f2b8707782$16(Audioplayer_1588497721_f2b8707782 activity, AudioItem item) {
			super();
			this.this$0 = activity;
			this.val$item = item;
	}

	@Override
	public final void onResult(final DownloadResult result) {
		Audioplayer_1588497721_f2b8707782.access$3300(this.this$0, this.val$item, result);
	}

	@Override
	public final void onError(String message, int errorCode) {
		// Only error codes -3 and -1 record the message; all other codes are ignored.
		if (errorCode == -3 || errorCode == -1) {
			this.this$0.lastErrorMessage = message;
		}
	}

	final Audioplayer_1588497721_f2b8707782 this$0;
	final AudioItem val$item;
}
