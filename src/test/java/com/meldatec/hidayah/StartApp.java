/*
 * Builds both bound services by hand and registers their binders with the application. It then
 * launches the app through LauncherTest.launch and prints the launcher grid's titles. If an entry
 * is chosen, it clicks that entry and prints either the started intent or the opened screen's
 * list.
 */
package com.meldatec.hidayah;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (see README): starts the app in Robolectric through the manifest's launcher
 * and prints what the screen shows; with -Dchoose=N it then chooses entry N and prints what
 * opens. Not a test: surefire runs it only when named with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the host's side of binding: the app's two bound services
        AudioService audio = Robolectric.buildService(AudioService.class).create().get();
        AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
        // AudioService is bound by component, and AudioCacheService is bound by matching intent.
        // Both are registered before the launch so that any binding made while the screens start
        // receives these binders.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), audio.onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioCacheService.class),
                new ComponentName(app, AudioCacheService.class), cache.onBind(null));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("Launcher: " + launch.getComponent().getClassName());
        MainActivity launcher = LauncherTest.launch(app);
        print(launcher, R.id.grid, R.id.entry_title);
        // Without -Dchoose, the run ends after printing the launcher.
        String choose = System.getProperty("choose");
        if (choose == null) return;
        RecyclerView grid = (RecyclerView) launcher.findViewById(R.id.grid);
        // The value must be a number. getChildAt returns null for an index past the laid-out rows,
        // and the click then fails.
        grid.getChildAt(Integer.parseInt(choose)).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        // Intents without a component, such as the store's VIEW intent, are printed as action and
        // data instead.
        System.out.println("Chose entry " + choose + ": "
                + (started.getComponent() != null ? started.getComponent().getClassName() : started.getAction() + " " + started.getDataString()));
        if (started.getComponent() != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) loadClass(started.getComponent().getClassName());
            // An explicit component is rebuilt as an activity from the same intent, so it sees the
            // extras the click put there.
            Activity screen = Robolectric.buildActivity(type, started).setup().get();
            // Hands the services the screen started to the helper, together with the two built
            // instances, before the list is read.
            AudioCacheServiceTest.runStartedServices(app, audio, cache);
            print(screen, R.id.recycler, R.id.row_title);
        }
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked one so it can be called from the
     * expression above.
     */
    private static Class<?> loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(Activity screen, int listId, int titleId) {
        System.out.println("Screen: " + screen.getTitle());
        RecyclerView list = (RecyclerView) screen.findViewById(listId);
        // Only the rows the RecyclerView has laid out are children, so rows beyond the screen are
        // not printed.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(titleId);
            System.out.println("  [" + i + "] " + title.getText());
        }
    }
}
