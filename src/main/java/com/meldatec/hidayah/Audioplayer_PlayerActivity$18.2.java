package com.meldatec.hidayah;

final class Audioplayer_PlayerActivity$18 implements Runnable {
	final/* synthetic */Audioplayer_PlayerActivity player;
	final/* synthetic */AudioItem item;

	Audioplayer_PlayerActivity$18(final Audioplayer_PlayerActivity activity, final AudioItem audioItem) {
		player = activity;
		item = audioItem;
	}

	@Override
	public void run() {
		player.removeDialog(3);
		Audioplayer_PlayerActivity.access$5300(player);
		Audioplayer_PlayerActivity.access$5500(player);
		player.infoTitle = item.title;
		player.infoArtist = "";
		player.infoAlbum = "";
		player.infoGenre = "";
		player.infoComment = "";
		player.infoUrl = item.url;
		Audioplayer_PlayerActivity.access$5100(player);
		player.trackInfoLoaded = true;
		player.showDialog(2);
	}
}
