package com.meldatec.hidayah;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast; no info fields change.
 */
final class AudioplayerActivity$19 implements Runnable {
	final AudioplayerActivity activity;

	AudioplayerActivity$19 (AudioplayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(3);
		Toast.makeText (this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
