package com.meldatec.hidayah;

final class Audioplayer$18 implements Runnable {
	/** @param item AudioItem to be played. */
	Audioplayer$18(final Audioplayer audioplayer, final AudioItem item) {
		outer = audioplayer;
		this.item = item;
	}
	
	@Override
	public final void run() {

		// Dismiss track info progress dialog
		outer.removeDialog(3);
		outer.removeDialogs();
		// This runs before the track fields are set, unlike the track-info listener.
		outer.checkNewAudioSubclass();
		
		// Set audio track info
		outer.trackSource = item.source;
		// No metadata is available here, so every text field is cleared.
		outer.trackTitle = "";
		outer.trackArtist = "";
		outer.trackAlbum = "";
		outer.trackComment = "";
		outer.trackDetails = item.details;
		outer.applyTrackInfo();
		
		// Start audio
		outer.startPlayback = true;
		outer.showDialog(2);
	}
	
	private final AudioItem item;
	private final Audioplayer outer;
	
}
