package com.meldatec.hidayah;

final class Audioplayer_1588497721_782766f18c$18 implements Runnable {
	final Audioplayer_1588497721_782766f18c this$0;
	final AudioItem val$item;

	Audioplayer_1588497721_782766f18c$18(Audioplayer_1588497721_782766f18c outer, AudioItem item) {
		this.this$0 = outer;
		this.val$item = item;
	}

	@Override
	public final void run() {
		// Shows the same dialog as the track-info path, but with no track info available.
		this.this$0.removeDialog(3);
		Audioplayer_1588497721_782766f18c.access$5300(this.this$0);
		Audioplayer_1588497721_782766f18c.access$5500(this.this$0);

		this.this$0.infoTitle = this.val$item.title;
		// Every info field except title and location is cleared, so nothing from an earlier track
		// is shown.
		this.this$0.infoArtist = "";
		this.this$0.infoAlbum = "";
		this.this$0.infoYear = "";
		this.this$0.infoComment = "";
		this.this$0.infoLocation = this.val$item.location;

		Audioplayer_1588497721_782766f18c.access$5100(this.this$0);
		this.this$0.infoDialogPending = true;
		this.this$0.showDialog(2);
	}
}
