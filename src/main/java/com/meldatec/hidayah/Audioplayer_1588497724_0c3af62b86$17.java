/*
 * Shows the outer player's track-info dialog once track details arrive, taking the title and
 * description from the captured item and the artist, album and year from the result.
 */
package com.meldatec.hidayah;

final class Audioplayer_1588497724_0c3af62b86$17 implements TrackInfoListener {
	final Audioplayer_1588497709_e6c289f625 outer;
    final AudioItem item;
	Audioplayer_1588497724_0c3af62b86$17(Audioplayer_1588497709_e6c289f625 x, AudioItem y) {
		this.outer = x;
		this.item = y;
	}

    @Override
	public final void onTrackInfo(TrackInfo receivedInfo) {
		outer.removeDialog(3);   // track info progress
		Audioplayer_1588497709_e6c289f625.clearTrackInfo(outer);
		outer.trackInfoTitle = this.item.title;
		// A null result still opens the dialog, with empty artist, album and year.
		if (receivedInfo != null) {
			outer.trackInfoArtist = receivedInfo.artist;
			outer.trackInfoAlbum = receivedInfo.album;
			outer.trackInfoYear = receivedInfo.year;
		} else {
			outer.trackInfoArtist = "";
			outer.trackInfoAlbum = "";
			outer.trackInfoYear = "";
		}
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = this.item.description;
		Audioplayer_1588497709_e6c289f625.populateTrackInfo(outer);

		// The flag is set before the refresh and the dialog, so both see the dialog as showing.
		outer.showingTrackInfo = true;
		Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(outer);
		outer.showDialog(2);  // track info
	}
}
