/*
 * Dismisses the track-info progress dialog and shows a long toast saying that track info could not
 * be retrieved.
 */
package com.meldatec.hidayah;

import android.widget.Toast;

final class Audioplayer_1588497724_0c3af62b86$19 implements Runnable {
	 final Audioplayer_1588497709_e6c289f625 outer;
	Audioplayer_1588497724_0c3af62b86$19(Audioplayer_1588497709_e6c289f625 x) {
		this.outer = x;
	}

	@Override
	public final void run() {
        outer.removeDialog(3);   // track info progress
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
