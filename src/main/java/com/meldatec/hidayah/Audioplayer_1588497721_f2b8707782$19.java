/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string on the held
 * activity.
 */
package com.meldatec.hidayah;

import android.widget.Toast;

final class Audioplayer_1588497721_f2b8707782$19 implements Runnable {

	Audioplayer_1588497721_f2b8707782$19(Audioplayer_1588497709_e6c289f625 activity) {
			super();
			this.playerActivity = activity;
	}

	@Override
	public final void run() {
		this.playerActivity.removeDialog(3);
		Toast.makeText(this.playerActivity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	final Audioplayer_1588497709_e6c289f625 playerActivity;
}
