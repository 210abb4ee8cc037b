package com.meldatec.hidayah;

import android.widget.Toast;

/**
 *          This Runnable is called when an error has occurred
 *          trying to get the Track Info.
 */
final class Audioplayer_1588497721_cb6a173a17$19 implements Runnable {
    final Audioplayer_1588497709_e6c289f625 playerActivity;
    
    Audioplayer_1588497721_cb6a173a17$19(final Audioplayer_1588497709_e6c289f625 playerActivity) {
        this.playerActivity = playerActivity;
    }
    
    @Override
    public final void run() {
        this.playerActivity.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG. Dialog 3 is removed first, just as on the success
        // paths.
        Toast.makeText(this.playerActivity, R.string.unable_to_get_track_info, 1).show();
    }
}
