package com.meldatec.hidayah;

import android.content.Context;

/**
 * Reads the app's theme and layout settings.
 */
public class ThemeUtils {
    /** Whether grids fit their column count to the available width. */
    public static boolean isColumnFittingEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.column_fitting_enabled);
    }

    /** The width, in pixels, that a grid's columns together aim at. */
    public static int getPreferredGridWidth(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.preferred_grid_width);
    }
}
