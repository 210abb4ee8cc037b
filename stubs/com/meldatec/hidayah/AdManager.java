// STAND-IN: the ad service is not rebuilt here. This replacement shows no ads: it keeps the
// screen's ad area empty and hidden, so the project's code runs without an ad network.
package com.meldatec.hidayah;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

public class AdManager {
    /** Loads an ad into the layout: here, leaves it empty and hidden. */
    public static void load(Activity activity, LinearLayout adLayout) {
        if (adLayout != null) {
            adLayout.removeAllViews();
            adLayout.setVisibility(View.GONE);
        }
    }

    /** Resumes ads after the screen comes back: here, nothing to resume. */
    public static void resume() {
    }
}
