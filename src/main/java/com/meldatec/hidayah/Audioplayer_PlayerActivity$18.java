package com.meldatec.hidayah;

final class Audioplayer_PlayerActivity$18 implements Runnable {
	final Audioplayer_PlayerActivity outer;
	final AudioItem item;
	
	Audioplayer_PlayerActivity$18(Audioplayer_PlayerActivity outer, AudioItem outer2) {
		this.outer = outer; this.item = outer2;
	}
	
	@Override
	public final void run() {
		// This mirrors $17 for the case where no metadata is available. The title and path come
		// from the item, and the other fields are blanked.
		this.outer.removeDialog(3);
		Audioplayer_PlayerActivity.access$5300(this.outer);
		
		Audioplayer_PlayerActivity.access$5500(this.outer);
		
		this.outer.trackTitle = this.item.title;
		this.outer.trackArtist = "";
		this.outer.trackAlbum = "";
		this.outer.trackYear = "";
		this.outer.trackComment = "";
		this.outer.trackPath = this.item.path;
		
		Audioplayer_PlayerActivity.access$5100(this.outer);
	
		this.outer.trackInfoShown = true;
		this.outer.showDialog(2);
	}
}
