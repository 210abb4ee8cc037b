package com.meldatec.hidayah;

import android.widget.Toast;

/**
 * Dismisses dialog 3 and shows a long toast with the unable_to_get_track_info string.
 */
final class Audioplayer_1588497721_f339c77487$19 implements Runnable {
  final Audioplayer_1588497709_e6c289f625 playerActivity;
  
  Audioplayer_1588497721_f339c77487$19(final Audioplayer_1588497709_e6c289f625 playerActivity) {
    super();
    this.playerActivity = playerActivity;
  }
  
  @Override
  public final void run() {
    this.playerActivity.removeDialog(3);
    Toast.makeText(this.playerActivity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
