package com.meldatec.hidayah;

final class Audioplayer_PlayerActivity$17 implements TrackInfoListener {
	final Audioplayer_PlayerActivity outer;
	final AudioItem item;
	
	Audioplayer_PlayerActivity$17(Audioplayer_PlayerActivity outer, AudioItem outer2) {
		this.outer = outer; this.item = outer2;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		// Dialog 3 is removed before the info dialog 2 is shown, on both the success and failure
		// paths.
		this.outer.removeDialog(3);
		Audioplayer_PlayerActivity.access$5300(this.outer);
		
		this.outer.trackTitle = this.item.title;
		
		// A null trackInfo blanks the metadata, so fields from a previous track are never shown.
		if (trackInfo != null) {
			this.outer.trackArtist = trackInfo.artist;
			this.outer.trackAlbum = trackInfo.album;
			this.outer.trackYear = trackInfo.year;
		} else {
			this.outer.trackArtist = "";
			this.outer.trackAlbum = "";
			this.outer.trackYear = "";
		}
		
		this.outer.trackComment = "";
		this.outer.trackPath = this.item.path;
		
		Audioplayer_PlayerActivity.access$5100(this.outer);
		
		// trackInfoShown is set before showDialog(2).
		this.outer.trackInfoShown = true;
		
		Audioplayer_PlayerActivity.access$5500(this.outer);
		this.outer.showDialog(2);
	}
}
