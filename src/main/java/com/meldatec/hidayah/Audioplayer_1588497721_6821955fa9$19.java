/*
 * Runnable that dismisses dialog 3 and tells the user, with a long toast, that track info could
 * not be obtained.
 */
package com.meldatec.hidayah;

import android.widget.Toast;

final class Audioplayer_1588497721_6821955fa9$19 implements Runnable {
    final Audioplayer_1588497709_e6c289f625 app;

    Audioplayer_1588497721_6821955fa9$19(Audioplayer_1588497709_e6c289f625 playerActivity) {
        app = playerActivity;
    }

    @Override
    public final void run() {
        app.removeDialog(3);
        Toast.makeText(
            app, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
