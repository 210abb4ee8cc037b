/*
 * Removes dialog 3 from the owning activity and shows a long toast saying the track info could not
 * be fetched.
 */
package com.meldatec.hidayah;

import android.widget.Toast;

	final class Audioplayer_1588497721_35798f9051$19 implements Runnable {
		final Audioplayer_1588497709_e6c289f625 owner;

		Audioplayer_1588497721_35798f9051$19(Audioplayer_1588497709_e6c289f625 playerActivity) {
			owner = playerActivity;
		}

		@Override
		public final void run() {
			owner.removeDialog(3);
			Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		}
	}
