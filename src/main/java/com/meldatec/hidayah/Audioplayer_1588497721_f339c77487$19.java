package com.meldatec.hidayah;

import android.widget.Toast;

final class Audioplayer_1588497721_f339c77487$19 implements Runnable {
  final Audioplayer_1588497709_e6c289f625 this$0;
  
  Audioplayer_1588497721_f339c77487$19(final Audioplayer_1588497709_e6c289f625 this$0) {
    super();
    this.this$0 = this$0;
  }
  
  @Override
  public final void run() {
    this.this$0.removeDialog(3);
    // Toast needs a Looper thread, so this runnable must run on the UI thread.
    Toast.makeText(this.this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
