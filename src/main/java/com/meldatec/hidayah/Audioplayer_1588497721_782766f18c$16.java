package com.meldatec.hidayah;

final class Audioplayer_1588497721_782766f18c$16 implements Downloader.TrackListener {
	final Audioplayer_1588497709_e6c289f625 this$0;
	final AudioItem val$item;

	Audioplayer_1588497721_782766f18c$16(Audioplayer_1588497709_e6c289f625 outer, AudioItem item) {
		this.this$0 = outer;
		this.val$item = item;
	}

	@Override
	public final void onDownloadResult(DownloadResult result) {
		// Forwards the result together with the item captured when this listener was created.
		this.this$0.fetchTrackInfo(this.val$item, result);
	}

	@Override
	public final void onHtmlReceived(String message, int code) {
		// Only these two codes record the message; all other codes are ignored.
		if (code == -3 || code == -1) {
			this.this$0.lastHtml = message;
		}
	}
}
