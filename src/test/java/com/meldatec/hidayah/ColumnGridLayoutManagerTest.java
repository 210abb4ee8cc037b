/*
 * Checks that ColumnGridLayoutManager derives its span count from the width the list is given, and
 * that the count stays the same after the list leaves the screen and is attached again.
 */
package com.meldatec.hidayah;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ColumnGridLayoutManagerTest {
    @Test
    @Config(qualifiers = "w1080dp-h800dp-mdpi")
    public void fitsTheColumnCountToTheWidth() {
        // A bare Activity hosts the list, so only the layout manager decides the column count.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new DetachingRecyclerView(activity);
        ColumnGridLayoutManager manager = new ColumnGridLayoutManager(activity, 1);
        list.setLayoutManager(manager);
        activity.setContentView(list);
        // Running the main looper lets the pending layout pass finish; the span count is read only
        // after it. At mdpi one dp is one pixel, so the qualifier gives 1080 px of width.
        shadowOf(Looper.getMainLooper()).idle();
        // 1080 px wide, 360 px preferred for one column: three columns come closest
        assertEquals(3, manager.getSpanCount());
        activity.setContentView(new android.view.View(activity)); // away from the screen and back
        activity.setContentView(list);
        // The second layout after reattaching must reach the same count and not drift from it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, manager.getSpanCount());
    }
}
