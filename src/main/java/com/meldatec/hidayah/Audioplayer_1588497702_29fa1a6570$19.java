/*
 * Closes dialog 3 and shows the unable_to_get_track_info message as a toast; the duration 1 is the
 * value of Toast.LENGTH_LONG.
 */
package com.meldatec.hidayah;

import android.widget.Toast;

final class Audioplayer_1588497702_29fa1a6570$19 implements Runnable {
	final Audioplayer_1588497709_e6c289f625 playerActivity;

	Audioplayer_1588497702_29fa1a6570$19(Audioplayer_1588497709_e6c289f625 activity)
    {
        playerActivity = activity;
    }

    @Override
    public final void run()
    {
        playerActivity.removeDialog(3);
        Toast.makeText(playerActivity, R.string.unable_to_get_track_info, 1).show();
    }
}
