/*
 * Removes dialog 3 and shows a long toast saying that track info could not be obtained.
 */
package com.meldatec.hidayah;

import android.widget.Toast;

final class Audioplayer_1588497721_35bc7d3e50$19
		implements Runnable {
	final Audioplayer_1588497709_e6c289f625 outer;
	Audioplayer_1588497721_35bc7d3e50$19(final Audioplayer_1588497709_e6c289f625 anActivity) {
		outer = anActivity;
	}
	@Override
	public final void run() {
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
