// STAND-IN: the analytics service is not rebuilt here. This replacement sends nothing; it writes
// each event to the log (tag "Analytics"), so the project's code runs without an analytics SDK.
package com.meldatec.hidayah;

import android.util.Log;

public class Analytics {
    public static void track(String category, String action, String label) {
        Log.i("Analytics", category + " / " + action + " / " + label);
    }

    public static void logEvent(String event, String value, Object parameters) {
        Log.i("Analytics", event + ": " + value);
    }
}
