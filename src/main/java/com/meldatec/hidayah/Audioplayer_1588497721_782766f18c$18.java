package com.meldatec.hidayah;

final class Audioplayer_1588497721_782766f18c$18 implements Runnable {
	final Audioplayer_1588497709_e6c289f625 this$0;
	final AudioItem val$item;

	Audioplayer_1588497721_782766f18c$18(Audioplayer_1588497709_e6c289f625 outer, AudioItem item) {
		this.this$0 = outer;
		this.val$item = item;
	}

	@Override
	public final void run() {
		// Shows the same dialog as the track-info path, but with no track info available.
		this.this$0.removeDialog(3);
		Audioplayer_1588497709_e6c289f625.clearTrackInfo(this.this$0);
		Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(this.this$0);

		this.this$0.trackInfoTitle = this.val$item.title;
		// Every info field except title and location is cleared, so nothing from an earlier track
		// is shown.
		this.this$0.trackInfoArtist = "";
		this.this$0.trackInfoAlbum = "";
		this.this$0.trackInfoYear = "";
		this.this$0.trackInfoShoutcast = "";
		this.this$0.trackInfoDescription = this.val$item.description;

		Audioplayer_1588497709_e6c289f625.populateTrackInfo(this.this$0);
		this.this$0.showingTrackInfo = true;
		this.this$0.showDialog(2);
	}
}
