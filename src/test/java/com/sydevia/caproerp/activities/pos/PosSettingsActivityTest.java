/*
 * Tests the POS settings screen, opened from tile 3 of the POS home after a seeded catalog and POS
 * login. Sync downloads products, parties, payment methods and invoice numbers into the local
 * database. A later sync must not reset the till's invoice counter. Logout asks first, and on yes
 * clears the session and local data and restarts at the splash screen. Sync runs asynchronously,
 * so each test waits on local table counts rather than on the tap.
 */
package com.sydevia.caproerp.activities.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.TestSupport;
import com.sydevia.caproerp.activities.auth.SplashScreenActivity;
import com.sydevia.caproerp.database.DatabaseHandler;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PosSettingsActivityTest {

    private PosSettingsActivity settings;
    private DatabaseHandler db;

    @Before
    public void setUp() {
        TestSupport.server();
        PosTestSupport.catalogAndPosLogin();
        // Tile 3 of the POS home grid opens the settings screen.
        settings = (PosSettingsActivity) PosTestSupport.open(Robolectric.buildActivity(PosDashboardActivity.class).setup().get(), 3);
        db = DatabaseHandler.getInstance(settings);
    }

    @Test
    public void syncFetchesMasterDataIntoLocalTables() throws Exception {
        PosTestSupport.tap(settings.findViewById(R.id.rl_sync));
        // The tests take a non-empty invoice number table as the sign that sync has written its
        // data.
        TestSupport.waitUntil(() -> db.getCountInInvoiceNoGeneratorTable() > 0);
        JSONArray products = db.getAllDataInProductTableBy(" ORDER BY product_name ASC");
        // Sorted by name the three products are Chips, Coffee and Tea, so Coffee is at index 1 and
        // its first extra unit is the Box one from the catalog.
        assertEquals(3, products.length());
        assertEquals("Coffee", products.getJSONObject(1).getString("product_name"));
        assertEquals("Box", products.getJSONObject(1).getJSONArray("multi_units").getJSONObject(0).getString("unit_type_name"));
        assertEquals("Nora", db.getAllDataInPartyTableBy(null).getJSONObject(0).getString("party_name"));
        assertEquals(4, db.getCountInPaymentMethodTable());
        assertEquals("S/2/1", db.getInvoiceNo("1", "2", "SL007"));
    }

    @Test
    public void aLaterSyncKeepsTheTillsInvoiceNumbers() {
        PosTestSupport.tap(settings.findViewById(R.id.rl_sync));
        TestSupport.waitUntil(() -> db.getCountInInvoiceNoGeneratorTable() > 0);
        // Moves the till's counter on by one, from S/2/1 to S/2/2, as a sale would.
        db.incrementInvoiceNo("SL007");
        // Emptying payment methods gives the second sync something visible to refill, so the wait
        // below knows it has finished.
        db.clearPaymentMethodTable();
        PosTestSupport.tap(settings.findViewById(R.id.rl_sync));
        TestSupport.waitUntil(() -> db.getCountInPaymentMethodTable() > 0);
        // The second sync still leaves one generator row, and that row keeps the advanced number
        // instead of the server's first one.
        assertEquals(1, db.getCountInInvoiceNoGeneratorTable());
        assertEquals("S/2/2", db.getInvoiceNo("1", "2", "SL007"));
    }

    @Test
    public void logoutAsksThenClearsTheSessionAndOpensTheLauncher() {
        PosTestSupport.tap(settings.findViewById(R.id.rl_sync));
        TestSupport.waitUntil(() -> db.getCountInInvoiceNoGeneratorTable() > 0);
        PosTestSupport.tap(settings.findViewById(R.id.rl_logout));
        // The negative button cancels, so the session is kept and the employee id is still set.
        PosTestSupport.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals("2", settings.getValuesFromSharedPref("employee_id"));
        PosTestSupport.tap(settings.findViewById(R.id.rl_logout));
        PosTestSupport.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(settings.getString(R.string.success_message_logout), next.getStringExtra("success_message"));
        // The splash screen starts in a cleared task, so back cannot return to the POS screens
        // after logout.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(settings.getValuesFromSharedPref("employee_id"));
        assertEquals(0, db.getCountInProductTable(false, 1));
    }
}
