package com.meldatec.hidayah;

	// shows the track info dialog without tag data
	final class Audioplayer_1588497721_35798f9051$18 implements Runnable {
		final Audioplayer_1588497721_35798f9051 owner;

		final AudioItem item;

		Audioplayer_1588497721_35798f9051$18(Audioplayer_1588497721_35798f9051 owner2, final AudioItem audioItem) {
			owner = owner2;
			item = audioItem;
		}

		@Override
		public final void run() {
			// Same fields as the TrackInfoListener path, but access$5500 runs before they are set.
			owner.removeDialog(3);

			Audioplayer_1588497721_35798f9051.access$5300(owner);

			Audioplayer_1588497721_35798f9051.access$5500(owner);
			// Every tag field is reset so nothing from a previously shown track carries over.
			owner.trackInfoTitle = item.label;
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";		
			owner.trackInfoShoutcast = "";
			owner.trackInfoDescription = item.description;
			Audioplayer_1588497721_35798f9051.access$5100(owner);
			owner.showingTrackInfo = true;
			owner.showDialog(2);
		}
	}
