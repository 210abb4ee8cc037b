package com.meldatec.hidayah;

final class Audioplayer_1588497724_0c3af62b86$17 implements TrackInfoListener {
	final Audioplayer_1588497724_0c3af62b86 outer;
    final AudioItem item;
	Audioplayer_1588497724_0c3af62b86$17(Audioplayer_1588497724_0c3af62b86 x, AudioItem y) {
		this.outer = x;
		this.item = y;
	}

    @Override
	public final void onTrackInfo(TrackInfo ti) {
		outer.removeDialog(3);   // track info progress
		Audioplayer_1588497724_0c3af62b86.access$5300(outer);
		outer.trackInfoName = this.item.title;
		if (ti != null) {
			outer.trackInfoTitle = ti.title;
			outer.trackInfoSinger = ti.singer;
			outer.trackInfoAlbum = ti.album;
		} else {
			outer.trackInfoTitle = "";
			outer.trackInfoSinger = "";
			outer.trackInfoAlbum = "";
		}
		outer.trackInfoExtra = "";
		outer.trackInfoImageUri = this.item.imageUri;
		Audioplayer_1588497724_0c3af62b86.access$5100(outer);

		// Set before showDialog(2) so that the dialog finds the fields filled.
		outer.trackInfoReady = true;
		Audioplayer_1588497724_0c3af62b86.access$5500(outer);
		outer.showDialog(2);  // track info
	}
}
