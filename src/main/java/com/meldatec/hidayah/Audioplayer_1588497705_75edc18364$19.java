/*
 * Removes dialog 3 and tells the user that track info could not be fetched; no track-info field is
 * changed.
 */
package com.meldatec.hidayah;

import android.widget.Toast;

final class Audioplayer_1588497705_75edc18364$19 implements Runnable
{
    final Audioplayer_1588497709_e6c289f625 outer;
    
    Audioplayer_1588497705_75edc18364$19(final Audioplayer_1588497709_e6c289f625 outer) {
        this.outer = outer;
    }
    
    @Override
    public final void run() {
        this.outer.removeDialog(3);
        // A duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
    }
}
