package com.meldatec.hidayah;

final class Audioplayer_1588497721_782766f18c$16 implements TrackLoader.TrackListener {
	final Audioplayer_1588497721_782766f18c this$0;
	final AudioItem val$item;

	Audioplayer_1588497721_782766f18c$16(Audioplayer_1588497721_782766f18c outer, AudioItem item) {
		this.this$0 = outer;
		this.val$item = item;
	}

	@Override
	public final void onLoadResult(LoadResult result) {
		// Forwards the result together with the item captured when this listener was created.
		Audioplayer_1588497721_782766f18c.access$3300(this.this$0, this.val$item, result);
	}

	@Override
	public final void onError(String message, int code) {
		// Only these two codes record the message; all other codes are ignored.
		if (code == -3 || code == -1) {
			this.this$0.trackLoadError = message;
		}
	}
}
