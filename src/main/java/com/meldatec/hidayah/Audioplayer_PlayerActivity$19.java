/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.meldatec.hidayah;

import android.widget.Toast;

final class Audioplayer_PlayerActivity$19 implements Runnable {
	final Audioplayer_1588497709_e6c289f625 outer;

	Audioplayer_PlayerActivity$19(Audioplayer_1588497709_e6c289f625 outer) {
		this.outer = outer;
	}
	
	@Override
	public final void run() {
		this.outer.removeDialog(3);
		Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
