/*
 * Fills the outer object's track-info fields from the captured item and the fetched info when it
 * arrives, then shows dialog 2 in place of dialog 3.
 */
package com.meldatec.hidayah;

final class Audioplayer_PlayerActivity$17 implements TrackInfoListener {
	final Audioplayer_1588497709_e6c289f625 outer;
	final AudioItem item;
	
	Audioplayer_PlayerActivity$17(Audioplayer_1588497709_e6c289f625 outer, AudioItem trackItem) {
		this.outer = outer; this.item = trackItem;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		this.outer.removeDialog(3);
		Audioplayer_1588497709_e6c289f625.clearTrackInfo(this.outer);
		
		this.outer.trackInfoTitle = this.item.title;
		
		// A null trackInfo gives empty artist, album and year; title and description still come
		// from the item.
		if (trackInfo != null) {
			this.outer.trackInfoArtist = trackInfo.artist;
			this.outer.trackInfoAlbum = trackInfo.album;
			this.outer.trackInfoYear = trackInfo.year;
		} else {
			this.outer.trackInfoArtist = "";
			this.outer.trackInfoAlbum = "";
			this.outer.trackInfoYear = "";
		}
		
		this.outer.trackInfoShoutcast = "";
		this.outer.trackInfoDescription = this.item.description;
		
		Audioplayer_1588497709_e6c289f625.populateTrackInfo(this.outer);
		
		// The flag is set before the view refresh and showDialog so both run with it true.
		this.outer.showingTrackInfo = true;
		
		Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(this.outer);
		this.outer.showDialog(2);
	}
}
