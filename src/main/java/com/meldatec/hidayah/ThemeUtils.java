package com.meldatec.hidayah;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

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

    /** The colour an attribute of the context's theme gives, -1 when it gives none. */
    public static int resolveColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) return -1;
        return value.resourceId != 0 ? context.getResources().getColor(value.resourceId) : value.data;
    }

    /** The resource an attribute of the context's theme names, 0 when it names none. */
    public static int resolveThemeRef(Context context, int attr) {
        TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(attr, value, false) ? value.data : 0;
    }

    /** The theme of a style resource. */
    public static Resources.Theme getTheme(Context context, int themeRes) {
        Resources.Theme theme = context.getResources().newTheme();
        theme.applyStyle(themeRes, true);
        return theme;
    }

    /** The colour of text and icons on a toolbar of that theme. */
    public static int getToolbarColor(Resources.Theme theme) {
        return themeColor(theme, android.R.attr.textColorPrimary, 0xffffffff);
    }

    /** A colour set apart from the given one on a toolbar of that theme: its secondary text. */
    public static int getContrastColor(Resources.Theme theme, int color) {
        int secondary = themeColor(theme, android.R.attr.textColorSecondary, color);
        return secondary != color ? secondary : (color & 0x00ffffff) | 0x80000000;
    }

    private static int themeColor(Resources.Theme theme, int attr, int fallback) {
        android.content.res.TypedArray array = theme.obtainStyledAttributes(new int[] {attr});
        try {
            return array.getColor(0, fallback);
        } finally {
            array.recycle();
        }
    }
}
