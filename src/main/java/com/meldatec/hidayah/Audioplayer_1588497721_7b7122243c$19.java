package com.meldatec.hidayah;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a toast with the unable_to_get_track_info string when track info
 * cannot be obtained.
 */
final class Audioplayer_1588497721_7b7122243c$19 implements Runnable {
    final Audioplayer_1588497709_e6c289f625 player;

    Audioplayer_1588497721_7b7122243c$19( Audioplayer_1588497709_e6c289f625 playerActivity )
    {
        super();
        this.player = playerActivity;
    }

    @Override
    public final void run()
    {
        this.player.removeDialog( 3 );
        Toast.makeText( this.player, R.string.unable_to_get_track_info, 1).show();
    }
}
