/*
 * Handles the result of a track info lookup for one AudioItem by copying it into the player's
 * track info fields, then shows dialog 2. The fields are cleared first and filled before
 * populateTrackInfo and refreshTrackInfoView read them.
 */
package com.meldatec.hidayah;

/** Listener for track info. */
final class Audioplayer$17 implements TrackInfoListener {

	/** @param item AudioItem to be played. */
	Audioplayer$17(final Audioplayer_1588497709_e6c289f625 playerActivity, final AudioItem item) {
		outer = playerActivity;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {

		// Dismiss track info progress dialog
		outer.removeDialog(3);
		Audioplayer_1588497709_e6c289f625.clearTrackInfo(outer);
		
		// Set audio track info
		outer.trackInfoTitle = item.title;
		// A null trackInfo yields empty strings rather than null for artist, album and year, while
		// title and description still come from the item.
		if (null != trackInfo) {
			outer.trackInfoArtist = trackInfo.artist;
			outer.trackInfoAlbum = trackInfo.album;
			outer.trackInfoYear = trackInfo.year;
		}
		else {
			outer.trackInfoArtist = "";
			outer.trackInfoAlbum = "";
			outer.trackInfoYear = "";
		}
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		Audioplayer_1588497709_e6c289f625.populateTrackInfo(outer);

		// Start audio
		outer.showingTrackInfo = true;
		Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(outer);
		outer.showDialog(2);
	}
	
	private final AudioItem item;
	private final Audioplayer_1588497709_e6c289f625 outer;
	
}
