/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.meldatec.hidayah;

import android.widget.Toast;

final class Audioplayer_1588497721_5e6e9f72a8_TrackErrorRunnable implements Runnable {
    final Audioplayer_1588497709_e6c289f625 activity;

    Audioplayer_1588497721_5e6e9f72a8_TrackErrorRunnable(Audioplayer_1588497709_e6c289f625 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        // The literal 1 is the value of Toast.LENGTH_LONG.
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }
}
