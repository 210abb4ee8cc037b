/*
 * Dismisses dialog 3 and shows a long toast saying that the track info could not be obtained.
 */
package com.meldatec.hidayah;

import android.widget.Toast;

final class Audioplayer_Activity$19 implements Runnable {
   final Audioplayer_1588497709_e6c289f625 playerActivity;

   Audioplayer_Activity$19(Audioplayer_1588497709_e6c289f625 activity) {
      this.playerActivity = activity;
   }

   @Override
   public final void run() {
      this.playerActivity.removeDialog(3);
      // The duration value 1 is Toast.LENGTH_LONG.
      Toast.makeText(this.playerActivity, R.string.unable_to_get_track_info, 1).show();
   }
}
