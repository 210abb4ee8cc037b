package com.meldatec.hidayah;

/**
 * Fills the track info fields for one item and shows dialog 2.
 */
final class Audioplayer_1588497721_f2b8707782$17 implements TrackInfoListener {
	
	Audioplayer_1588497721_f2b8707782$17(Audioplayer_1588497709_e6c289f625 activity,
			AudioItem item) {
			super();
			this.this$0 = activity;
			this.val$item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		// removeDialog discards dialog 3 instead of only dismissing it, so it is created afresh if
		// shown again.
		this.this$0.removeDialog(3);
		Audioplayer_1588497709_e6c289f625.clearTrackInfo(this.this$0);
		
		this.this$0.trackInfoTitle = this.val$item.title;
		if (trackInfo != null) {
			this.this$0.trackInfoArtist = trackInfo.artist;
			this.this$0.trackInfoAlbum = trackInfo.album;
			this.this$0.trackInfoYear = trackInfo.year;
		} else {
			this.this$0.trackInfoArtist = "";
			this.this$0.trackInfoAlbum = "";
			this.this$0.trackInfoYear = "";
		}
		this.this$0.trackInfoShoutcast = "";
		this.this$0.trackInfoDescription = this.val$item.description;
		Audioplayer_1588497709_e6c289f625.populateTrackInfo(this.this$0);
		
		// The flag is set before the dialog is shown, so dialog 2 is built from loaded values.
		this.this$0.showingTrackInfo = true;
		Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(this.this$0);
		this.this$0.showDialog(2);
	}

	final Audioplayer_1588497709_e6c289f625 this$0;
	final AudioItem val$item;
}
