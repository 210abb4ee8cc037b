/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string.
 */
package com.meldatec.hidayah;

import android.widget.Toast;

final class Audioplayer_1588497721_782766f18c$19 implements Runnable {
	final Audioplayer_1588497709_e6c289f625 playerActivity;

	Audioplayer_1588497721_782766f18c$19(Audioplayer_1588497709_e6c289f625 outer) {
		this.playerActivity = outer;
	}

	@Override
	public final void run() {
		this.playerActivity.removeDialog(3);
		Toast.makeText(this.playerActivity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
