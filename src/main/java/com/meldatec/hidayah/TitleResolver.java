package com.meldatec.hidayah;

import android.content.Context;

/** Names what a screen lists. */
public class TitleResolver {
    /** The text of the string resource, or the app's name for -1 or an unknown id. */
    public static String resolve(Context context, int titleRes) {
        try {
            if (titleRes != -1) return context.getString(titleRes);
        } catch (android.content.res.Resources.NotFoundException e) {
            // not a string
        }
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }
}
