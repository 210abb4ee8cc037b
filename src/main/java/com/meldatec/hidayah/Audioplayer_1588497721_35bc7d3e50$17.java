/*
 * Shows track info once it arrives: dialog 3 is removed and the fields are cleared, then the title
 * and description come from the item and artist, album and year from the info. The view is then
 * populated, marked as showing, refreshed, and dialog 2 is shown.
 */
package com.meldatec.hidayah;

final class Audioplayer_1588497721_35bc7d3e50$17 implements TrackInfoListener {
	final Audioplayer_1588497709_e6c289f625 outer;
	final AudioItem item;
	Audioplayer_1588497721_35bc7d3e50$17(final Audioplayer_1588497709_e6c289f625 anActivity, final AudioItem aItem) {
		outer = anActivity;
		item = aItem;
	}
	@Override
	public final void onTrackInfo(TrackInfo info) {
		outer.removeDialog(3);
		Audioplayer_1588497709_e6c289f625.clearTrackInfo(outer);
		outer.trackInfoTitle = item.title;
		// A null info still opens the dialog, with artist, album and year set to empty strings.
		if (info != null) {
			outer.trackInfoArtist = info.artist;
			outer.trackInfoAlbum = info.album;
			outer.trackInfoYear = info.year;
		} else {
			outer.trackInfoArtist = "";
			outer.trackInfoAlbum = "";
			outer.trackInfoYear = "";
		}
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		Audioplayer_1588497709_e6c289f625.populateTrackInfo(outer);
		outer.showingTrackInfo = true;
		Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(outer);
		outer.showDialog(2);
	}
}
