package com.meldatec.hidayah;

/**
 * Fallback that shows dialog 2 using only the item's title and description.
 */
final class Audioplayer_1588497721_f2b8707782$18 implements Runnable {

	Audioplayer_1588497721_f2b8707782$18(Audioplayer_1588497709_e6c289f625 activity,
			AudioItem item) {
			super();
			this.this$0 = activity;
			this.val$item = item;
	}

	@Override
	public final void run() {
		this.this$0.removeDialog(3);
		Audioplayer_1588497709_e6c289f625.clearTrackInfo(this.this$0);
		Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(this.this$0);
		
		this.this$0.trackInfoTitle = this.val$item.title;
		// Fields without a source are blanked so none keeps values from a previous track.
		this.this$0.trackInfoArtist = "";
		this.this$0.trackInfoAlbum = "";
		this.this$0.trackInfoYear = "";
		this.this$0.trackInfoShoutcast = "";
		this.this$0.trackInfoDescription = this.val$item.description;
		Audioplayer_1588497709_e6c289f625.populateTrackInfo(this.this$0);
		
		this.this$0.showingTrackInfo = true;
		this.this$0.showDialog(2);
	}

	final Audioplayer_1588497709_e6c289f625 this$0;
	final AudioItem val$item;
}
