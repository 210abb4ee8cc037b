/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string resource, using
 * the owner as the context.
 */
package com.meldatec.hidayah;

import android.widget.Toast;

final class Audioplayer_1588497721_e204ae8e8d$19 implements Runnable {
    final Audioplayer_1588497709_e6c289f625 owner;

    Audioplayer_1588497721_e204ae8e8d$19(Audioplayer_1588497709_e6c289f625 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
