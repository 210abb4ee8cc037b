package com.meldatec.hidayah;

/** Listener for track info. */
final class Audioplayer$17 implements TrackInfoListener {

	/** @param item AudioItem to be played. */
	Audioplayer$17(final Audioplayer audioplayer, final AudioItem item) {
		outer = audioplayer;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {

		// Dismiss track info progress dialog
		outer.removeDialog(3);
		outer.removeDialogs();
		
		// Set audio track info
		outer.trackSource = item.source;
		// Without track info, the title, artist and album are cleared so no previous track's text
		// remains.
		if (null != trackInfo) {
			outer.trackTitle = trackInfo.title;
			outer.trackArtist = trackInfo.artist;
			outer.trackAlbum = trackInfo.album;
		}
		else {
			outer.trackTitle = "";
			outer.trackArtist = "";
			outer.trackAlbum = "";
		}
		outer.trackComment = "";
		outer.trackDetails = item.details;
		// All track fields must be assigned before applyTrackInfo reads them.
		outer.applyTrackInfo();

		// Start audio
		outer.startPlayback = true;
		outer.checkNewAudioSubclass();
		outer.showDialog(2);
	}
	
	private final AudioItem item;
	private final Audioplayer outer;
	
}
