/*
 * Robolectric tests of DashboardActivity's grid of pages: ten items titled from TITLES that each
 * open the activity class at the same index in PAGES, and the column count its layout manager
 * reports in portrait and in landscape, including after the view is re-attached or given a new
 * manager.
 */
package com.elrizo.DeepikaPadukoneSongs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private static RecyclerView openDashboard() {
        // setup runs the activity through resume; idling the main looper lets posted layout work
        // finish before the children are counted.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return dashboard.findViewById(R.id.pages);
    }

    @Test
    public void listsTheTenPagesAndATapOpensTheRightOne() {
        RecyclerView pages = openDashboard();
        assertEquals(10, pages.getChildCount());
        for (int i = 0; i < 10; i++) {
            TextView item = (TextView) pages.getChildAt(i);
            assertEquals(pages.getContext().getString(DashboardActivity.TITLES[i]), item.getText().toString());
            // getNextStartedActivity removes the intent it returns, so each loop pass sees only
            // the activity its own click started.
            item.performClick();
            assertEquals(DashboardActivity.PAGES[i].getName(),
                    shadowOf((DashboardActivity) pages.getContext()).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void portraitKeepsTheRequestedColumns() {
        // Set before the activity is built so its layout sees this size.
        RuntimeEnvironment.setQualifiers("w480dp-h800dp-port-mdpi");
        assertEquals(2, ((GridLayoutManager) openDashboard().getLayoutManager()).getSpanCount());
    }

    @Test
    public void landscapePicksTheCountClosestToThePortraitColumnWidth() {
        // 480 px wide in portrait gives 240 px columns; 800 px in landscape fits 3 of 266 px best.
        RuntimeEnvironment.setQualifiers("w800dp-h480dp-land-mdpi");
        RecyclerView pages = openDashboard();
        assertEquals(800, pages.getWidth());
        assertEquals(3, ((GridLayoutManager) pages.getLayoutManager()).getSpanCount());
        ViewGroup parent = (ViewGroup) pages.getParent();
        // Removing and re-adding the view must keep 3 columns.
        parent.removeView(pages);
        parent.addView(pages);
        assertEquals(3, ((GridLayoutManager) pages.getLayoutManager()).getSpanCount());

        // A new ColumnGridLayoutManager asking for 2 columns still reports 3 at this width.
        pages.setLayoutManager(new ColumnGridLayoutManager(pages.getContext(), 2));
        assertEquals(3, ((GridLayoutManager) pages.getLayoutManager()).getSpanCount());
    }
}
