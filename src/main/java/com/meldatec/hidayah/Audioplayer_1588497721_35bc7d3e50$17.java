package com.meldatec.hidayah;

final class Audioplayer_1588497721_35bc7d3e50$17 implements TrackInfoListener {
	final Audioplayer_1588497721_35bc7d3e50 outer;
	final AudioItem item;
	Audioplayer_1588497721_35bc7d3e50$17(final Audioplayer_1588497721_35bc7d3e50 anActivity, final AudioItem aItem) {
		outer = anActivity;
		item = aItem;
	}
	@Override
	public final void onTrackInfo(TrackInfo info) {
		outer.removeDialog(3);
		outer.cancelTrackInfoTimeout();
		outer.trackInfoTitle = item.title;
		// A null info clears author, date and details, so details from an earlier track are not
		// shown. The video field is always cleared.
		if (info != null) {
			outer.trackInfoAuthor = info.author;
			outer.trackInfoDate = info.date;
			outer.trackInfoDetails = info.details;
		} else {
			outer.trackInfoAuthor = "";
			outer.trackInfoDate = "";
			outer.trackInfoDetails = "";
		}
		outer.trackInfoVideo = "";
		outer.trackInfoDescription = item.description;
		// All fields are set before the views are updated and dialog 2 is shown.
		outer.updateTrackInfoViews();
		outer.showTrackInfo = true;
		outer.refreshDisplay();
		outer.showDialog(2);
	}
}
