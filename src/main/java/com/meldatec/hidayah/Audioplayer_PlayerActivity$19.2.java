package com.meldatec.hidayah;

import android.widget.Toast;

final class Audioplayer_PlayerActivity$19 implements Runnable {
	final/* synthetic */Audioplayer_PlayerActivity player;

	Audioplayer_PlayerActivity$19(final Audioplayer_PlayerActivity activity) {
		player = activity;
	}

	@Override
	public void run() {
		player.removeDialog(3);
		// The literal 1 is Toast.LENGTH_LONG.
		Toast.makeText(player, R.string.unable_to_get_track_info, 1).show();
	}
}
