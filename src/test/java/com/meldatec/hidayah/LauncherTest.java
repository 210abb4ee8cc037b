/*
 * Starts the app through the manifest's launcher intent and checks the launcher's two grid
 * entries. The launch helper is shared with StartApp. The test clicks each entry and reads the
 * intent it started. For the store entry, it then makes the market intent unresolvable so that the
 * click falls back to the web address.
 */
package com.meldatec.hidayah;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    /**
     * Robolectric's application, which the package manager and shadow queries below are made
     * against.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the app as Android does: the manifest's launcher. */
    static MainActivity launch(Application app) {
        // The package manager resolves the launcher activity declared in the manifest. The cast
        // fails if that activity is not MainActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity launcher = (MainActivity) Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Lets work posted during setup, such as filling the grid, run before anyone reads the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        return launcher;
    }

    @Test
    public void listsBothScreensAndEachStartsItsTarget() {
        MainActivity launcher = launch(app);
        RecyclerView grid = (RecyclerView) launcher.findViewById(R.id.grid);
        assertEquals(2, grid.getChildCount());
        assertEquals("Reminders", ((TextView) grid.getChildAt(0).findViewById(R.id.entry_title)).getText().toString());
        assertEquals("Google Play", ((TextView) grid.getChildAt(1).findViewById(R.id.entry_title)).getText().toString());

        grid.getChildAt(0).performClick();
        // The first entry opens the player screen by an explicit component and is read from the
        // launcher activity's shadow.
        assertEquals(new ComponentName(app, Audioplayer_1588497709_e6c289f625.class),
                shadowOf(launcher).getNextStartedActivity().getComponent());

        grid.getChildAt(1).performClick();
        // The store entry's intent is read from the application's shadow, not the activity's.
        assertEquals("market://details?id=com.meldatec.hidayah", shadowOf(app).getNextStartedActivity().getDataString());

        // no store app: the web page opens instead
        shadowOf(app).checkActivities(true);
        // With checkActivities(true), Robolectric throws when no activity resolves an intent. Only
        // an http VIEW handler is registered, so the market intent fails and the click must retry
        // with the web address.
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("http");
        web.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        grid.getChildAt(1).performClick();
        assertEquals("http://play.google.com/store/apps/details?id=com.meldatec.hidayah",
                shadowOf(app).getNextStartedActivity().getDataString());
    }
}
