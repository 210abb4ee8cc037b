package com.meldatec.hidayah;

final class Audioplayer_1588497721_782766f18c$17 implements TrackInfoListener {
	final Audioplayer_1588497709_e6c289f625 this$0;
	final AudioItem val$item;

	Audioplayer_1588497721_782766f18c$17(Audioplayer_1588497709_e6c289f625 outer, AudioItem item) {
		this.this$0 = outer;
		this.val$item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		// Dialog 3 is removed before dialog 2 is shown at the end of this method.
		this.this$0.removeDialog(3);
		Audioplayer_1588497709_e6c289f625.clearTrackInfo(this.this$0);

		this.this$0.trackInfoTitle = this.val$item.title;

		// With no info, the fields are set to empty strings, so values from an earlier track never
		// remain.
		if (info != null) {
			this.this$0.trackInfoArtist = info.artist;
			this.this$0.trackInfoAlbum = info.album;
			this.this$0.trackInfoYear = info.year;
		} else {
			this.this$0.trackInfoArtist = "";
			this.this$0.trackInfoAlbum = "";
			this.this$0.trackInfoYear = "";
		}

		this.this$0.trackInfoShoutcast = "";
		this.this$0.trackInfoDescription = this.val$item.description;

		Audioplayer_1588497709_e6c289f625.populateTrackInfo(this.this$0);
		// Set before showDialog(2). Here refreshTrackInfoView runs after this flag is set, unlike the
		// Runnable variant.
		this.this$0.showingTrackInfo = true;
		Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(this.this$0);
		this.this$0.showDialog(2);
	}
}
