/*
 * Runnable that removes dialog 3 on the owner and shows a long toast saying track info could not
 * be fetched.
 */
package com.meldatec.hidayah;

import android.widget.Toast;

final class UnableToGetTrackInfoRunnable implements Runnable {
    final Audioplayer_1588497709_e6c289f625 owner;

    UnableToGetTrackInfoRunnable(Audioplayer_1588497709_e6c289f625 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
