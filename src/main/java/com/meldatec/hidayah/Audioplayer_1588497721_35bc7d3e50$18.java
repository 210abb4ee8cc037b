package com.meldatec.hidayah;

final class Audioplayer_1588497721_35bc7d3e50$18 implements Runnable {
	final Audioplayer_1588497721_35bc7d3e50 outer;
	final AudioItem item;
	Audioplayer_1588497721_35bc7d3e50$18(final Audioplayer_1588497721_35bc7d3e50 anActivity, final AudioItem aItem) {
		outer = anActivity;
		item = aItem;
	}
	@Override
	public final void run() {
		outer.removeDialog(3);
		outer.cancelTrackInfoTimeout();
		outer.refreshDisplay();
		outer.trackInfoTitle = item.title;
		outer.trackInfoAuthor = "";
		outer.trackInfoDate = "";
		outer.trackInfoDetails = "";
		outer.trackInfoVideo = "";
		outer.trackInfoDescription = item.description;
		outer.updateTrackInfoViews();
		outer.showTrackInfo = true;
		outer.showDialog(2);
	}
}
