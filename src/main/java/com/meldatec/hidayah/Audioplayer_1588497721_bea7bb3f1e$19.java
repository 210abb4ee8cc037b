/*
 * Closes dialog 3 and shows the unable_to_get_track_info message in a toast with duration 1, which
 * is Toast.LENGTH_LONG.
 */
package com.meldatec.hidayah;

import android.widget.Toast;

final class Audioplayer_1588497721_bea7bb3f1e$19
  implements Runnable
{
  final Audioplayer_1588497709_e6c289f625 playerActivity;

  Audioplayer_1588497721_bea7bb3f1e$19(Audioplayer_1588497709_e6c289f625 activity)
  {
    this.playerActivity = activity;
  }

  public final void run()
  {
    this.playerActivity.removeDialog(3);
    Toast.makeText(this.playerActivity, R.string.unable_to_get_track_info, 1).show();
  }
}
