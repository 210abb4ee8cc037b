/*
 * Shows track info built only from the AudioItem's title and description, with artist, album, year
 * and shoutcast text blanked, then opens dialog 2.
 */
package com.meldatec.hidayah;

final class Audioplayer$18 implements Runnable {
	/** @param item AudioItem to be played. */
	Audioplayer$18(final Audioplayer_1588497709_e6c289f625 playerActivity, final AudioItem item) {
		outer = playerActivity;
		this.item = item;
	}
	
	@Override
	public final void run() {

		// Dismiss track info progress dialog
		outer.removeDialog(3);
		Audioplayer_1588497709_e6c289f625.clearTrackInfo(outer);
		// Unlike Audioplayer$17, this refreshes the view before the fields are filled and does not
		// refresh it again afterward.
		Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(outer);
		
		// Set audio track info
		outer.trackInfoTitle = item.title;
		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoYear = "";
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		Audioplayer_1588497709_e6c289f625.populateTrackInfo(outer);
		
		// Start audio
		outer.showingTrackInfo = true;
		outer.showDialog(2);
	}
	
	private final AudioItem item;
	private final Audioplayer_1588497709_e6c289f625 outer;
	
}
