package com.meldatec.hidayah;

final class Audioplayer_1588497724_0c3af62b86$18 implements Runnable {
	final Audioplayer_1588497724_0c3af62b86 outer;
    final AudioItem item;
	Audioplayer_1588497724_0c3af62b86$18(Audioplayer_1588497724_0c3af62b86 x, AudioItem y) {
		this.outer = x;
		this.item = y;
	}

	@Override
	public final void run() {
        outer.removeDialog(3);   // track info progress
		Audioplayer_1588497724_0c3af62b86.access$5300(outer);
		Audioplayer_1588497724_0c3af62b86.access$5500(outer);

		outer.trackInfoName = this.item.title;
		outer.trackInfoTitle = "";
		outer.trackInfoSinger = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoExtra = "";
		outer.trackInfoImageUri = this.item.imageUri;

		Audioplayer_1588497724_0c3af62b86.access$5100(outer);
		// Ready is set before the dialog is shown.
		outer.trackInfoReady = true;
		outer.showDialog(2);  // track info
	}
}
