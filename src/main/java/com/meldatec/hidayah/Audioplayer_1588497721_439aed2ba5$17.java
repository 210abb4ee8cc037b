package com.meldatec.hidayah;

final class Audioplayer_1588497721_439aed2ba5$17 implements TrackInfoListener {
	final Audioplayer_1588497709_e6c289f625 this$0;
	final AudioItem val$item;

	@Override
	public final void onTrackInfo(TrackInfo info) {
		this$0.removeDialog(3);
		Audioplayer_1588497709_e6c289f625.clearTrackInfo(this$0);
		this$0.trackInfoTitle = val$item.title;
		if (info != null) {
			this$0.trackInfoArtist = info.artist;
			this$0.trackInfoAlbum = info.album;
			this$0.trackInfoYear = info.year;
		} else {
			// Null info still shows dialog 2, with artist, album and year blank and the title and
			// path taken from the item.
			this$0.trackInfoArtist = "";
			this$0.trackInfoAlbum = "";
			this$0.trackInfoYear = "";
		}
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = val$item.description;
		Audioplayer_1588497709_e6c289f625.populateTrackInfo(this$0);
		this$0.showingTrackInfo = true;
		Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(this$0);
		this$0.showDialog(2);
	}

	Audioplayer_1588497721_439aed2ba5$17(Audioplayer_1588497709_e6c289f625 activity,
			AudioItem item) {
		this$0 = activity;
		val$item = item;
	}
}
