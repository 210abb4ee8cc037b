package com.meldatec.hidayah;

final class Audioplayer_1588497721_439aed2ba5$18 implements Runnable {
	final Audioplayer_1588497721_439aed2ba5 this$0;
	final AudioItem val$item;

	@Override
	public final void run() {
		// Same fields as $17 with null info, except that access$5500 runs before the fields are
		// filled, not after.
		this$0.removeDialog(3);
		Audioplayer_1588497721_439aed2ba5.access$5300(this$0);
		Audioplayer_1588497721_439aed2ba5.access$5500(this$0);
		this$0.trackInfoTitle = val$item.title;
		this$0.trackInfoArtist = "";
		this$0.trackInfoAlbum = "";
		this$0.trackInfoGenre = "";
		this$0.trackInfoComment = "";
		this$0.trackInfoPath = val$item.path;
		Audioplayer_1588497721_439aed2ba5.access$5100(this$0);
		this$0.trackInfoReady = true;
		this$0.showDialog(2);
	}

	Audioplayer_1588497721_439aed2ba5$18(Audioplayer_1588497721_439aed2ba5 activity,
			AudioItem item) {
		this$0 = activity;
		val$item = item;
	}
}
