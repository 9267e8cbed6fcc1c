/*
 * Tests LatestActivity, which the dashboard's "view more" link opens, with one ViewPager page per
 * period tab. Both tests open it from a logged-in dashboard. They set it up and lay out its pager
 * while holding the ErpServer's monitor, then read each page fragment's RecyclerView once its
 * adapter stops showing shimmer placeholders. The first test stores sales of several ages and
 * expects each of the first four tabs to list one more of them than the tab before. The second
 * checks that the Today page still lists its sale after the activity is recreated.
 */
package com.sydevia.caproerp.activities;

import static com.sydevia.caproerp.TestSupport.click;
import static com.sydevia.caproerp.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sydevia.caproerp.R;
import com.sydevia.caproerp.TestSupport;
import com.sydevia.caproerp.adapters.RecentActivityAdapter;
import com.sydevia.caproerp.adapters.viewPager.ViewPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import erpserver.ErpServer;

@RunWith(RobolectricTestRunner.class)
public class LatestActivityTest {

    @Test
    public void eachTabListsTheActivityOfItsPeriod() throws Exception {
        ErpServer server = TestSupport.server();
        Intent home = TestSupport.login("admin@demo", "admin123");
        // Five invoices, one per age. The first letter only labels them, and the tabs are checked
        // against their order here.
        String[] invoices = {"T-1", "Y-1", "W-1", "M-1", "O-1"};
        // Ages in days, paired by index with the invoices. The 45-day sale is never listed on the
        // four tabs that are checked.
        int[] daysAgo = {0, 1, 7, 20, 45};
        // Sales are stored oldest first, so the newest-first order that the rows are checked in
        // cannot come from insertion order.
        for (int i = invoices.length - 1; i >= 0; i--) {
            // Stores one sale per invoice, dated daysAgo[i] days back, for a party named "Shop i".
            DashboardActivityTest.sale(invoices[i], "Shop " + i, daysAgo[i], 100, 0);
        }
        DashboardActivity dashboard = DashboardActivityTest.dashboard(home);
        click(dashboard.findViewById(R.id.txt_latest_activities_view_more));
        ActivityController<LatestActivity> controller = Robolectric.buildActivity(LatestActivity.class, shadowOf(dashboard).getNextStartedActivity());
        ViewPager pager;
        // The server object is used as the lock. Everything that must happen before the first
        // answer arrives is kept inside this block.
        synchronized (server) { // the first answer waits until the pages are laid out, as on a device
            pager = controller.setup().get().findViewById(R.id.view_pager);
            // Measuring and laying out the pager by hand at 1080 by 1920 gives its page fragments
            // views. getItem(tab).getView() reads those views below.
            pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            pager.layout(0, 0, 1080, 1920);
        }
        LatestActivity activity = controller.get();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);

        // Tab k is expected to hold the sales up to the k-th age. For example, tab 2 holds T-1,
        // Y-1 and W-1 (0, 1 and 7 days), so it has 3 rows.
        for (int tab = 0; tab < 4; tab++) {
            tabs.getTabAt(tab).select();
            RecyclerView list = ((ViewPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.rv_latest_activity_list);
            // Waits until the list's adapter has left its shimmer placeholder state, meaning the
            // page's data has arrived.
            TestSupport.waitUntil(() -> !((RecentActivityAdapter) list.getAdapter()).isShimmer);
            assertEquals(tab + 1, list.getAdapter().getItemCount());
            // row(list, tab) is the last, oldest row of the page, and its bill number is shown
            // prefixed with "#".
            assertEquals("#" + invoices[tab], ((TextView) row(list, tab).findViewById(R.id.txt_bill_number)).getText().toString());
        }
    }

    @Test
    public void theTodayPageStillListsItsActivityAfterTheScreenTurns() throws Exception {
        ErpServer server = TestSupport.server();
        Intent home = TestSupport.login("admin@demo", "admin123");
        DashboardActivityTest.sale("T-1", "Shop", 0, 100, 0);
        DashboardActivity dashboard = DashboardActivityTest.dashboard(home);
        click(dashboard.findViewById(R.id.txt_latest_activities_view_more));
        ActivityController<LatestActivity> controller = Robolectric.buildActivity(LatestActivity.class, shadowOf(dashboard).getNextStartedActivity());
        ViewPager pager;
        synchronized (server) {
            pager = controller.setup().get().findViewById(R.id.view_pager);
            pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            pager.layout(0, 0, 1080, 1920);
        }
        // The page is read through the pager's own adapter while the first activity is still
        // alive.
        RecyclerView before = ((ViewPagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.rv_latest_activity_list);
        // Waiting here lets the first load finish before recreate, so the later check sees the
        // load of the recreated page.
        TestSupport.waitUntil(() -> !((RecentActivityAdapter) before.getAdapter()).isShimmer);
        controller.recreate();

        // After recreate the page is found by the "android:switcher:<pager id>:<position>" tag,
        // the form androidx FragmentPagerAdapter gives its pages, rather than through the old
        // pager.
        RecyclerView list = controller.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":0").getView().findViewById(R.id.rv_latest_activity_list);
        TestSupport.waitUntil(() -> !((RecentActivityAdapter) list.getAdapter()).isShimmer);
        // One sale dated today gives exactly one row.
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
