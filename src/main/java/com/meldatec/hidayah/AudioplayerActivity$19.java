/*
 * Runnable that removes dialog 3 and shows a long toast saying the track info could not be
 * fetched.
 */
package com.meldatec.hidayah;

import android.widget.Toast;

final class AudioplayerActivity$19 implements Runnable {
    final Audioplayer_1588497709_e6c289f625 outer;

    AudioplayerActivity$19(Audioplayer_1588497709_e6c289f625 activity) {
        this.outer = activity;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
    }
}
