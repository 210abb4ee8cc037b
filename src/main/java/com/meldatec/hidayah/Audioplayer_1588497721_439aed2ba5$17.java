package com.meldatec.hidayah;

final class Audioplayer_1588497721_439aed2ba5$17 implements TrackInfoListener {
	final Audioplayer_1588497721_439aed2ba5 this$0;
	final AudioItem val$item;

	@Override
	public final void onTrackInfo(TrackInfo info) {
		this$0.removeDialog(3);
		Audioplayer_1588497721_439aed2ba5.access$5300(this$0);
		this$0.trackInfoTitle = val$item.title;
		if (info != null) {
			this$0.trackInfoArtist = info.artist;
			this$0.trackInfoAlbum = info.album;
			this$0.trackInfoGenre = info.genre;
		} else {
			// Null info still shows dialog 2, with artist, album and genre blank and the title and
			// path taken from the item.
			this$0.trackInfoArtist = "";
			this$0.trackInfoAlbum = "";
			this$0.trackInfoGenre = "";
		}
		this$0.trackInfoComment = "";
		this$0.trackInfoPath = val$item.path;
		Audioplayer_1588497721_439aed2ba5.access$5100(this$0);
		this$0.trackInfoReady = true;
		Audioplayer_1588497721_439aed2ba5.access$5500(this$0);
		this$0.showDialog(2);
	}

	Audioplayer_1588497721_439aed2ba5$17(Audioplayer_1588497721_439aed2ba5 activity,
			AudioItem item) {
		this$0 = activity;
		val$item = item;
	}
}
