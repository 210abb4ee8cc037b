/*
 * Dismisses dialog 3 and shows a long toast saying track info could not be obtained.
 */
package com.meldatec.hidayah;

import android.widget.Toast;

final class Audioplayer$19 implements Runnable {
	Audioplayer$19(final Audioplayer_1588497709_e6c289f625 playerActivity) { this.outer = playerActivity; }
	
	@Override
	public final void run() {
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	
	private final Audioplayer_1588497709_e6c289f625 outer;
	
}
