/*
 * Shows the track-info dialog for an item when no track details are fetched, using only the title
 * and description and leaving the other fields empty.
 */
package com.meldatec.hidayah;

final class Audioplayer_1588497724_0c3af62b86$18 implements Runnable {
	final Audioplayer_1588497709_e6c289f625 outer;
    final AudioItem item;
	Audioplayer_1588497724_0c3af62b86$18(Audioplayer_1588497709_e6c289f625 x, AudioItem y) {
		this.outer = x;
		this.item = y;
	}

	@Override
	public final void run() {
        outer.removeDialog(3);   // track info progress
		Audioplayer_1588497709_e6c289f625.clearTrackInfo(outer);
		// Unlike the TrackInfo listener, the view is refreshed before the fields are filled.
		Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(outer);

		outer.trackInfoTitle = this.item.title;
		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoYear = "";
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = this.item.description;

		Audioplayer_1588497709_e6c289f625.populateTrackInfo(outer);
		outer.showingTrackInfo = true;
		outer.showDialog(2);  // track info
	}
}
