package com.meldatec.hidayah;

final class Audioplayer_1588497721_782766f18c$17 implements TrackInfoListener {
	final Audioplayer_1588497721_782766f18c this$0;
	final AudioItem val$item;

	Audioplayer_1588497721_782766f18c$17(Audioplayer_1588497721_782766f18c outer, AudioItem item) {
		this.this$0 = outer;
		this.val$item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		// Dialog 3 is removed before dialog 2 is shown at the end of this method.
		this.this$0.removeDialog(3);
		Audioplayer_1588497721_782766f18c.access$5300(this.this$0);

		this.this$0.infoTitle = this.val$item.title;

		// With no info, the fields are set to empty strings, so values from an earlier track never
		// remain.
		if (info != null) {
			this.this$0.infoArtist = info.artist;
			this.this$0.infoAlbum = info.album;
			this.this$0.infoYear = info.year;
		} else {
			this.this$0.infoArtist = "";
			this.this$0.infoAlbum = "";
			this.this$0.infoYear = "";
		}

		this.this$0.infoComment = "";
		this.this$0.infoLocation = this.val$item.location;

		Audioplayer_1588497721_782766f18c.access$5100(this.this$0);
		// Set before showDialog(2). Here access$5500 runs after this flag is set, unlike the
		// Runnable variant.
		this.this$0.infoDialogPending = true;
		Audioplayer_1588497721_782766f18c.access$5500(this.this$0);
		this.this$0.showDialog(2);
	}
}
