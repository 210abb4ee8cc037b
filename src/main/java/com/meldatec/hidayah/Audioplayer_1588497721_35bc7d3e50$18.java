/*
 * Shows track info for an item using only its title and description. It removes dialog 3, then
 * clears and refreshes the view before setting the fields, blanks artist, album, year and
 * shoutcast, then populates the view, marks it as showing and opens dialog 2.
 */
package com.meldatec.hidayah;

final class Audioplayer_1588497721_35bc7d3e50$18 implements Runnable {
	final Audioplayer_1588497709_e6c289f625 outer;
	final AudioItem item;
	Audioplayer_1588497721_35bc7d3e50$18(final Audioplayer_1588497709_e6c289f625 anActivity, final AudioItem aItem) {
		outer = anActivity;
		item = aItem;
	}
	@Override
	public final void run() {
		outer.removeDialog(3);
		Audioplayer_1588497709_e6c289f625.clearTrackInfo(outer);
		Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(outer);
		outer.trackInfoTitle = item.title;
		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoYear = "";
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		Audioplayer_1588497709_e6c289f625.populateTrackInfo(outer);
		outer.showingTrackInfo = true;
		outer.showDialog(2);
	}
}
