/*
 * Runnable for a failed track-info lookup: it removes dialog 3 and shows the
 * unable_to_get_track_info message as a toast with duration 1 (Toast.LENGTH_LONG).
 */
package com.meldatec.hidayah;

import android.widget.Toast;

final class Audioplayer_1588497721_d1065be6fb$19
    implements Runnable
{

    Audioplayer_1588497721_d1065be6fb$19(Audioplayer_1588497709_e6c289f625 playerActivity)
    {
        owner = playerActivity;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
    }

    final Audioplayer_1588497709_e6c289f625 owner;
}
