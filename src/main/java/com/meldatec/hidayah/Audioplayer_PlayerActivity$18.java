/*
 * Fills the outer object's track-info fields from the captured item alone, with no fetched info,
 * and shows dialog 2 in place of dialog 3.
 */
package com.meldatec.hidayah;

final class Audioplayer_PlayerActivity$18 implements Runnable {
	final Audioplayer_1588497709_e6c289f625 outer;
	final AudioItem item;
	
	Audioplayer_PlayerActivity$18(Audioplayer_1588497709_e6c289f625 outer, AudioItem trackItem) {
		this.outer = outer; this.item = trackItem;
	}
	
	@Override
	public final void run() {
		this.outer.removeDialog(3);
		Audioplayer_1588497709_e6c289f625.clearTrackInfo(this.outer);
		
		// Here the view refresh runs before the fields are filled, and no second refresh follows.
		Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(this.outer);
		
		this.outer.trackInfoTitle = this.item.title;
		this.outer.trackInfoArtist = "";
		this.outer.trackInfoAlbum = "";
		this.outer.trackInfoYear = "";
		this.outer.trackInfoShoutcast = "";
		this.outer.trackInfoDescription = this.item.description;
		
		Audioplayer_1588497709_e6c289f625.populateTrackInfo(this.outer);
	
		this.outer.showingTrackInfo = true;
		this.outer.showDialog(2);
	}
}
