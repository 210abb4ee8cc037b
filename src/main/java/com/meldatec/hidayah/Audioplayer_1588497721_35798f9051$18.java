package com.meldatec.hidayah;

	// shows the track info dialog without tag data
	final class Audioplayer_1588497721_35798f9051$18 implements Runnable {
		final Audioplayer_1588497709_e6c289f625 owner;

		final AudioItem item;

		Audioplayer_1588497721_35798f9051$18(Audioplayer_1588497709_e6c289f625 playerActivity, final AudioItem audioItem) {
			owner = playerActivity;
			item = audioItem;
		}

		@Override
		public final void run() {
			// Same fields as the TrackInfoListener path, but refreshTrackInfoView runs before they are set.
			owner.removeDialog(3);

			Audioplayer_1588497709_e6c289f625.clearTrackInfo(owner);

			Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(owner);
			// Every tag field is reset so nothing from a previously shown track carries over.
			owner.trackInfoTitle = item.title;
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";		
			owner.trackInfoShoutcast = "";
			owner.trackInfoDescription = item.description;
			Audioplayer_1588497709_e6c289f625.populateTrackInfo(owner);
			owner.showingTrackInfo = true;
			owner.showDialog(2);
		}
	}
