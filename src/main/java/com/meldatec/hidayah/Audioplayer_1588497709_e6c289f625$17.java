/*
 * Fills the player activity's track-info fields from fetched info, using empty strings when
 * nothing was fetched, then redraws the view and swaps dialog 3 for dialog 2.
 */
package com.meldatec.hidayah;

final class Audioplayer_1588497709_e6c289f625$17 implements TrackInfoListener {
final Audioplayer_1588497709_e6c289f625 outer;
final AudioItem item;

Audioplayer_1588497709_e6c289f625$17(Audioplayer_1588497709_e6c289f625 playerActivity, AudioItem trackItem) {
	outer = playerActivity;
	item = trackItem;
}

@Override
public final void onTrackInfo(TrackInfo fetchedInfo) {
	outer.removeDialog(3);
	Audioplayer_1588497709_e6c289f625.clearTrackInfo(outer);
	outer.trackInfoTitle = item.title;
	// Without fetched info, artist, album and year are blanked so values from an earlier track do
	// not remain.
	if (fetchedInfo != null) {
		outer.trackInfoArtist = fetchedInfo.artist;
		outer.trackInfoAlbum = fetchedInfo.album;
		outer.trackInfoYear = fetchedInfo.year;
	}
	else {
		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoYear = "";
	}
	outer.trackInfoShoutcast = "";
	outer.trackInfoDescription = item.description;
	// Runs after every field is set, so the populated view reflects this track.
	Audioplayer_1588497709_e6c289f625.populateTrackInfo(outer);
	outer.showingTrackInfo = true;
	Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(outer);
	outer.showDialog(2);
}
}
