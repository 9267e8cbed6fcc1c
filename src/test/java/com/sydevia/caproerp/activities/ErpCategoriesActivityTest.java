/*
 * Tests the modules grid that the dashboard's "view all" link opens. grid logs in, opens the
 * dashboard, follows the intent the click started into ErpCategoriesActivity, and collects each
 * tile's title through the grid's adapter. The test checks the sixteen titles in order and that
 * tapping tile i starts the i-th screen class. It then edits the stored user row on the ErpServer,
 * builds the grid again after a fresh login, and expects the Employee tile to be gone.
 */
package com.sydevia.caproerp.activities;

import static com.sydevia.caproerp.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.TestSupport;
import com.sydevia.caproerp.activities.capital.CapitalTransactionListActivity;
import com.sydevia.caproerp.activities.employee.EmployeeActivity;
import com.sydevia.caproerp.activities.expense.ExpenseCategoryWiseActivity;
import com.sydevia.caproerp.activities.party.PartiesActivity;
import com.sydevia.caproerp.activities.party.PartyTypeActivity;
import com.sydevia.caproerp.activities.payment.PaymentActivity;
import com.sydevia.caproerp.activities.products.ProductBrandActivity;
import com.sydevia.caproerp.activities.products.ProductCategoryActivity;
import com.sydevia.caproerp.activities.products.ProductUnitTypeActivity;
import com.sydevia.caproerp.activities.products.ProductsActivity;
import com.sydevia.caproerp.activities.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import erpserver.ErpServer;

@RunWith(RobolectricTestRunner.class)
public class ErpCategoriesActivityTest {

    /** The modules grid as the dashboard's "view all" opens it, with the titles of its tiles. */
    private static ErpCategoriesActivity grid(String username, String password, List<String> titles) {
        // The dashboard is built from the intent TestSupport.login returns, so it runs as the
        // logged-in user.
        DashboardActivity home = DashboardActivityTest.dashboard(TestSupport.login(username, password));
        click(home.findViewById(R.id.txt_category_view_all));
        // getNextStartedActivity only hands back the intent that the click started, and nothing is
        // launched. The next line builds the screen from that intent so its extras carry over.
        Intent intent = shadowOf(home).getNextStartedActivity();
        ErpCategoriesActivity activity = Robolectric.buildActivity(ErpCategoriesActivity.class, intent).setup().get();
        GridView tiles = activity.findViewById(R.id.gv_options_list);
        // Each title is read from a view the adapter inflates afresh with getView(i, null, tiles).
        // This works even though the grid itself is never measured or laid out.
        for (int i = 0; i < tiles.getAdapter().getCount(); i++) {
            View tile = tiles.getAdapter().getView(i, null, tiles);
            // Titles are appended to the caller's list, so a second call needs that list cleared
            // first, as the test does before rebuilding.
            titles.add(((TextView) tile.findViewById(R.id.txt_title)).getText().toString());
        }
        return activity;
    }

    @Test
    public void everyTileOpensItsModuleAndEmployeesShowOnlyForAdmins() throws Exception {
        ErpServer server = TestSupport.server();
        List<String> titles = new ArrayList<>();
        ErpCategoriesActivity activity = grid("admin@demo", "admin123", titles);
        // This list is in the same order as the expected titles, so index i pairs tile i with the
        // class its tap must start.
        List<Class<?>> screens = Arrays.asList(PurchaseActivity.class, SalesActivity.class, ReportsActivity.class,
                PartiesActivity.class, ProductsActivity.class, PaymentActivity.class, EmployeeActivity.class,
                NotificationsActivity.class, ExpenseCategoryWiseActivity.class, CapitalTransactionListActivity.class,
                ProductCategoryActivity.class, ProductBrandActivity.class, ProductUnitTypeActivity.class,
                PartyTypeActivity.class, BookmarksActivity.class, SettingsActivity.class);
        assertEquals(Arrays.asList("Purchase", "Sales", "Reports", "Parties", "Products", "Payment", "Employee", "Notifications",
                "Expense", "Capital", "Category", "Brands", "Unit types", "Party type", "Bookmark", "Settings"), titles);
        GridView tiles = activity.findViewById(R.id.gv_options_list);
        for (int i = 0; i < screens.size(); i++) {
            click(tiles.getAdapter().getView(i, null, tiles));
            // The started screen is compared by class name, one tile at a time, because each click
            // starts a new intent.
            assertEquals(screens.get(i).getName(), DashboardActivityTest.started(activity));
        }

        // Sets user_type of the users row with user_id "1" to "3". The test expects the admin
        // login that follows to read this row.
        server.store().find("users", "user_id", "1").put("user_type", "3");
        titles.clear();
        grid("admin@demo", "admin123", titles);
        assertFalse(titles.contains("Employee"));
        // 16 tiles minus Employee leaves 15, so no other tile may disappear with it.
        assertEquals(15, titles.size());
    }
}
