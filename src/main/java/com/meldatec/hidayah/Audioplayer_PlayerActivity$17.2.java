package com.meldatec.hidayah;

final class Audioplayer_PlayerActivity$17 implements TrackInfoListener {
	final/* synthetic */Audioplayer_PlayerActivity player;
	final/* synthetic */AudioItem item;

	Audioplayer_PlayerActivity$17(final Audioplayer_PlayerActivity activity, final AudioItem audioItem) {
		player = activity;
		item = audioItem;
	}

	@Override // com.meldatec.hidayah.TrackInfoListener
	public void onTrackInfo(final TrackInfo info) {
		player.removeDialog(3);
		Audioplayer_PlayerActivity.access$5300(player);
		player.infoTitle = item.title;
		if (info != null) {
			player.infoArtist = info.artist;
			player.infoAlbum = info.album;
			player.infoGenre = info.genre;
		}
		else {
			player.infoArtist = "";
			player.infoAlbum = "";
			player.infoGenre = "";
		}
		player.infoComment = "";
		player.infoUrl = item.url;
		Audioplayer_PlayerActivity.access$5100(player);
		// Set before access$5500 runs, the reverse of the order in Audioplayer_PlayerActivity$18.
		player.trackInfoLoaded = true;
		Audioplayer_PlayerActivity.access$5500(player);
		player.showDialog(2);
	}
}
