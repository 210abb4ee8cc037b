package com.meldatec.hidayah;

import android.widget.Toast;

final class Audioplayer$19 implements Runnable {
    final /* synthetic */ Audioplayer activity;

    Audioplayer$19(Audioplayer this$0) {
        this.activity = this$0;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
        return;
    }
}
