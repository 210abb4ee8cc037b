package com.meldatec.hidayah;

import android.widget.Toast;

/**
 * Only removes dialog 3 and shows a long toast; no track field is changed.
 */
final class Audioplayer_1588497709_e53e126eab$19 implements Runnable {
    final Audioplayer_1588497709_e6c289f625 this$0;

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }

    Audioplayer_1588497709_e53e126eab$19(
            Audioplayer_1588497709_e6c289f625 currentObj) {
        super();
        this$0 = currentObj;
    }
}
