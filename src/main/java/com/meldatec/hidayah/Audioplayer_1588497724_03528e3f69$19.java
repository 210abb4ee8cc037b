/*
 * Ends a track info attempt by removing dialog 3 and showing a long toast with the
 * unable_to_get_track_info string.
 */
package com.meldatec.hidayah;

import android.widget.Toast;

final class Audioplayer_1588497724_03528e3f69$19 implements Runnable {
    final Audioplayer_1588497709_e6c289f625 activity;
    
    Audioplayer_1588497724_03528e3f69$19(final Audioplayer_1588497709_e6c289f625 activity) {
        this.activity = activity;
    }
    
	@Override
    public final void run() {
    	activity.removeDialog(3);
    	Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
