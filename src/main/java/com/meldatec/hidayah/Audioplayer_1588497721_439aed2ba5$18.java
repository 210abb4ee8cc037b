package com.meldatec.hidayah;

final class Audioplayer_1588497721_439aed2ba5$18 implements Runnable {
	final Audioplayer_1588497709_e6c289f625 this$0;
	final AudioItem val$item;

	@Override
	public final void run() {
		// Same fields as $17 with null info, except that refreshTrackInfoView runs before the fields are
		// filled, not after.
		this$0.removeDialog(3);
		Audioplayer_1588497709_e6c289f625.clearTrackInfo(this$0);
		Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(this$0);
		this$0.trackInfoTitle = val$item.title;
		this$0.trackInfoArtist = "";
		this$0.trackInfoAlbum = "";
		this$0.trackInfoYear = "";
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = val$item.description;
		Audioplayer_1588497709_e6c289f625.populateTrackInfo(this$0);
		this$0.showingTrackInfo = true;
		this$0.showDialog(2);
	}

	Audioplayer_1588497721_439aed2ba5$18(Audioplayer_1588497709_e6c289f625 activity,
			AudioItem item) {
		this$0 = activity;
		val$item = item;
	}
}
