/*
 * Copies a fetched track info result for one audio item into the owning activity's track info
 * fields, then refreshes its view and shows dialog 2.
 */
package com.meldatec.hidayah;

	// shows the track info dialog filled with the retrieved track info
	final class Audioplayer_1588497721_35798f9051$17 implements TrackInfoListener {
		final Audioplayer_1588497709_e6c289f625 owner;

		final AudioItem item;

		Audioplayer_1588497721_35798f9051$17(Audioplayer_1588497709_e6c289f625 playerActivity, final AudioItem audioItem) {
			owner = playerActivity;
			item = audioItem;
		}

		@Override
		public final void onTrackInfo(TrackInfo trackInfo) {
			owner.removeDialog(3);

			Audioplayer_1588497709_e6c289f625.clearTrackInfo(owner);
			owner.trackInfoTitle = item.title;
			// A null result still shows the dialog, with empty artist, album and year.
			if(trackInfo != null) {
				owner.trackInfoArtist = trackInfo.artist;
				owner.trackInfoAlbum = trackInfo.album;
				owner.trackInfoYear = trackInfo.year;		
			} else {
				owner.trackInfoArtist = "";
				owner.trackInfoAlbum = "";
				owner.trackInfoYear = "";		
			}
			owner.trackInfoShoutcast = "";
			owner.trackInfoDescription = item.description;
			// Every field is set before populate and refresh run, so both see this item's values.
			Audioplayer_1588497709_e6c289f625.populateTrackInfo(owner);
			owner.showingTrackInfo = true;

			Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(owner);
			owner.showDialog(2);
		}
	}
