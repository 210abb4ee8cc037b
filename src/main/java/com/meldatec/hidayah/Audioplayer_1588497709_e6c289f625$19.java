/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast over the player
 * activity.
 */
package com.meldatec.hidayah;

import android.widget.Toast;

final class Audioplayer_1588497709_e6c289f625$19 implements Runnable {

	final Audioplayer_1588497709_e6c289f625 outer;

	Audioplayer_1588497709_e6c289f625$19(Audioplayer_1588497709_e6c289f625 playerActivity) {
		outer = playerActivity;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
