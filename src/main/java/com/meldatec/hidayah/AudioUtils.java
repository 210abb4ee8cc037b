package com.meldatec.hidayah;

import java.util.Locale;

/** Formatting for the player. */
public class AudioUtils {
    /** Milliseconds as m:ss, or h:mm:ss from an hour on. */
    public static String formatTime(int millis) {
        int seconds = Math.max(millis, 0) / 1000;
        int hours = seconds / 3600;
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60)
                : String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
