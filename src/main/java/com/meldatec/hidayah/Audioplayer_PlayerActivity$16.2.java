package com.meldatec.hidayah;

/**
 * Download listener tied to one activity and the track captured at construction.
 */
final class Audioplayer_PlayerActivity$16 implements Downloader.TrackListener {
	final/* synthetic */Audioplayer_PlayerActivity player;
	final/* synthetic */AudioItem item;

	Audioplayer_PlayerActivity$16(final Audioplayer_PlayerActivity activity, final AudioItem audioItem) {
		player = activity;
		item = audioItem;
	}

	@Override // com.meldatec.hidayah.Downloader.TrackListener
	public void onFinished(final DownloadResult result) {
		Audioplayer_PlayerActivity.access$3300(player, item, result);
	}

	@Override // com.meldatec.hidayah.Downloader.TrackListener
	public void onStatusChanged(final String message, final int code) {
		// Only codes -3 and -1 store the message; any other code is ignored.
		if (code == -3 || code == -1) {
			player.lastDownloadError = message;
		}
	}
}
