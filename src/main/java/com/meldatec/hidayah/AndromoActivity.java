package com.meldatec.hidayah;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * Base of the app's screens: sets the content through the {@link #setContentView()} hook, sets
 * up the action bar (title, Up to the parent screen), reports the screen to Analytics, and hands
 * the theme's colours to {@link #onToolbarSwatchReady} once the content exists.
 */
public abstract class AndromoActivity extends AppCompatActivity {
    /** Decides where the Up button leads. */
    public static class ThemeHelper {
        /**
         * Up belongs to the material theme: it is shown there when one of the activity's parent
         * class names is an activity of this app.
         */
        public boolean isParentReachable(AndromoActivity activity, String theme) {
            return "material".equals(theme) && activity.getParentClass() != null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (isToolbarEnabled()) {
                actionBar.setDisplayHomeAsUpEnabled(!isDetailActivity() && isParentReachable());
            } else {
                actionBar.hide();
            }
        }
        Analytics.track(getActivityTypeForAnalytics(), "View", getActivityTitleForAnalytics());
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) return;
                onToolbarSwatchReady(ThemeUtils.resolveColor(AndromoActivity.this, R.attr.colorPrimary),
                        ThemeUtils.resolveColor(AndromoActivity.this, R.attr.colorAccent));
                onDelayedAdLoad();
            }
        });
    }

    /** Sets the screen's layout. */
    protected abstract void setContentView();

    protected String getActivityTitleForAnalytics() {
        return String.valueOf(getTitle());
    }

    protected String getActivityTypeForAnalytics() {
        return getClass().getSimpleName();
    }

    /** Whether the screen colours the window itself. */
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /** Class names of the screens Up may lead to, the first existing one wins. */
    public String[] getParentClassNamesArray() {
        return new String[0];
    }

    protected boolean isDetailActivity() {
        return false;
    }

    protected boolean isParentReachable() {
        return false;
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    public void setToolbarTitle(int titleRes) {
        setTitle(titleRes);
    }

    /** Called with the theme's primary and accent colours, -1 for one it lacks. */
    protected void onToolbarSwatchReady(int primaryColor, int accentColor) {
    }

    /** Called once the content is shown; a screen loads its ads from here. */
    public void onDelayedAdLoad() {
    }

    /**
     * Finishes a screen's options menu, inflated with the inflater given; the menu is shown when
     * the screen has items or the base menu has.
     */
    public boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean hasItems) {
        return super.onCreateOptionsMenu(menu) || hasItems;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Class<?> parent = getParentClass();
        if (item.getItemId() == android.R.id.home && parent != null) {
            startActivity(new Intent(this, parent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private Class<?> getParentClass() {
        for (String name : getParentClassNamesArray()) {
            try {
                Class<?> type = Class.forName(name);
                if (android.app.Activity.class.isAssignableFrom(type) && type != getClass()) return type;
            } catch (ClassNotFoundException e) {
                // not a screen of this build
            }
        }
        return null;
    }
}
