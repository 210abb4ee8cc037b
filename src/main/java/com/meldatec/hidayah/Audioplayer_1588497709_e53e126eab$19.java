/*
 * Runnable for when track info cannot be obtained: on the player activity it closes dialog 3 and
 * shows the unable_to_get_track_info string as a long toast.
 */
package com.meldatec.hidayah;

import android.widget.Toast;

final class Audioplayer_1588497709_e53e126eab$19 implements Runnable {
    final Audioplayer_1588497709_e6c289f625 playerActivity;

    @Override
    public final void run() {
        playerActivity.removeDialog(3);
        Toast.makeText(playerActivity, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }

    Audioplayer_1588497709_e53e126eab$19(
            Audioplayer_1588497709_e6c289f625 currentObj) {
        super();
        playerActivity = currentObj;
    }
}
