/*
 * Drives the profile screen against the test server. Two products and one party are seeded, an
 * admin logs in, and the dashboard's menu dialog opens the profile. The test then checks the
 * counts, the greeting and the product card's link. Last, it checks that a short number is
 * rejected and that a valid update shows on screen, in shared preferences and in the server's user
 * row.
 */
package com.sydevia.caproerp.activities.settings;

import static com.sydevia.caproerp.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.TestSupport;
import com.sydevia.caproerp.activities.DashboardActivity;
import com.sydevia.caproerp.activities.products.ProductsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import erpserver.ErpServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    /**
     * The cast throws if the id belongs to a view that is not a TextView.
     */
    private static String text(ProfileActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsTheCountsAndIsReplacedByTheServersAnswerOnUpdate() throws Exception {
        ErpServer server = TestSupport.server();
        // Two products are seeded but the product count below expects 1, so the assertion shows
        // which product status the count includes.
        server.store().rows("products").add(new JSONObject().put("product_id", 1).put("product_status", 1));
        server.store().rows("products").add(new JSONObject().put("product_id", 2).put("product_status", 3));
        server.store().rows("parties").add(new JSONObject().put("party_id", 1).put("party_status", 2));
        DashboardActivity home = com.sydevia.caproerp.activities.DashboardActivityTest.dashboard(TestSupport.login("admin@demo", "admin123"));
        click(home.findViewById(R.id.iv_menu));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.li_profile));
        // The profile is built from the intent the dashboard started, so it gets the same extras
        // as a real navigation.
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();

        // The counts are filled in after setup, so the assertions wait until the count view is
        // shown.
        TestSupport.waitUntil(() -> activity.findViewById(R.id.txt_products_count).getVisibility() == View.VISIBLE);
        assertEquals("1", text(activity, R.id.txt_products_count));
        assertEquals("1", text(activity, R.id.txt_party_count));
        assertEquals("3", text(activity, R.id.txt_user_count)); // the seeded users
        assertEquals("Hi Amal Admin", text(activity, R.id.txt_username));
        click(activity.findViewById(R.id.cv_product_count));
        assertEquals(ProductsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        ((EditText) activity.findViewById(R.id.et_contact_no)).setText("05111");
        click(activity.findViewById(R.id.btn_update));
        // A five-digit number must be refused with the invalid-number snackbar before the valid
        // ten-digit number is tried.
        assertEquals(activity.getString(R.string.error_field_mobile_number_invalid), TestSupport.snackbarText(activity));
        ((EditText) activity.findViewById(R.id.et_contact_no)).setText("0511111111");
        ((EditText) activity.findViewById(R.id.et_name)).setText("Amal Noor");
        click(activity.findViewById(R.id.btn_update));
        // The greeting changes only after the update finishes, so the test waits for it instead of
        // asserting at once.
        TestSupport.waitUntil(() -> "Hi Amal Noor".equals(text(activity, R.id.txt_username)));
        assertEquals("Amal Noor", activity.getValuesFromSharedPref("employee_name"));
        assertEquals("0511111111", server.store().find("users", "user_id", "1").getString("employee_contact_no"));
    }
}
