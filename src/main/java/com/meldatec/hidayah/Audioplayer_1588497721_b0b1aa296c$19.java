/*
 * Closes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.meldatec.hidayah;

import android.widget.Toast;

final class Audioplayer_1588497721_b0b1aa296c$19
    implements Runnable
{

    final Audioplayer_1588497709_e6c289f625 playerActivity;

    @Override
    public final void run()
    {
        playerActivity.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(playerActivity, R.string.unable_to_get_track_info, 1).show();
    }

    Audioplayer_1588497721_b0b1aa296c$19(Audioplayer_1588497709_e6c289f625 hostActivity)
    {
        playerActivity = hostActivity;
    }
}
