/*
 * Tests MasterDetailsActivity, the details screen of a stored bill: showing it, copying its
 * invoice number, deleting it, and returning it fully or partially. Each test starts from setUp,
 * which starts the test server, logs in as admin and creates the product Pen and the party Carol
 * through the Bills helpers. Each test then makes a sale and opens its details. Afterwards the
 * tests check the server's masters rows, found by stored, along with the product's stock and the
 * party's balance.
 */
package com.sydevia.caproerp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.TestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MasterDetailsActivityTest {

    /**
     * Ids of the product and party made in setUp, used by every sale and by the stock and balance
     * checks.
     */
    private long pen, carol;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        TestSupport.login("admin@demo", "admin123");
        // Pen starts at a stock of 50. The stock checks below count from this value.
        pen = Bills.product("Pen", 10, 50);
        carol = Bills.party("Carol", 2, 0);
    }

    /**
     * Returns the first masters row whose table_code matches, or null when none does, so a missing
     * row fails the test with a NullPointerException.
     */
    private JSONObject stored(String tableCode) {
        for (JSONObject master : Bills.store().rows("masters")) {
            if (master.optString("table_code").equals(tableCode)) {
                return master;
            }
        }
        return null;
    }

    /** The details of a bill: its lines in the rendered bill, its invoice number copied, then deleted. */
    @Test
    public void showsCopiesAndDeletesABill() throws Exception {
        // The checks below fit 4 pens at 10 each with 15 paid. That gives stock 50 - 4 = 46 and a
        // balance of 40 - 15 = 25 owed by Carol.
        JSONObject bill = Bills.sale(carol, pen, "Pen", 4, 10, 15);
        MasterDetailsActivity details = Bills.details(bill, "SALES");
        assertTrue(Bills.html(details).contains("Pen"));
        // The copy icon puts the invoice number on the clipboard, which is read back through
        // ClipboardManager.
        details.findViewById(R.id.iv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) details.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("S/1/9", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(46, Bills.stock(pen), 0);
        assertEquals(25, Bills.balance(carol), 0.001);

        Bills.menu(details, R.id.it_delete);
        Bills.yes();
        // The delete is confirmed by the snackbar text. Only after it shows are the stored row,
        // stock and balance checked.
        TestSupport.waitUntil(() -> "Deleted successfully".equals(Bills.snackbar(details)));
        // The deleted sale stays in masters with master_status 3, and stock and balance return to
        // their starting values.
        assertEquals(3, stored("SL007").getInt("master_status"));
        assertEquals(50, Bills.stock(pen), 0);
        assertEquals(0, Bills.balance(carol), 0.001);
    }

    /** A full return brings stock and balance back; the bill cannot be returned a second time. */
    @Test
    public void returnsABillFullyOnce() throws Exception {
        JSONObject bill = Bills.sale(carol, pen, "Pen", 4, 10, 15);
        MasterDetailsActivity details = Bills.details(bill, "SALES");
        Bills.menu(details, R.id.it_return);
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_return_fully).performClick();
        Bills.yes();
        TestSupport.waitUntil(() -> details.getString(R.string.success_message_return_success).equals(Bills.snackbar(details)));
        // A full return stores its own masters row and marks the original row with is_return 1.
        assertEquals("fully", stored("SL007R").getString("return_type"));
        assertEquals(1, stored("SL007").getInt("is_return"));
        assertEquals(50, Bills.stock(pen), 0);
        assertEquals(0, Bills.balance(carol), 0.001);

        // The screen is reopened from the stored row, so it sees is_return set. Asking to return
        // again then shows the error snackbar instead of the choice dialog.
        MasterDetailsActivity again = Bills.details(stored("SL007"), "SALES");
        Bills.menu(again, R.id.it_return);
        assertEquals(again.getString(R.string.error_message_you_cant_return_already_returned_invoice), Bills.snackbar(again));
    }

    /** A full return that the server refuses shows its message and keeps the bill open. */
    @Test
    public void aRefusedFullReturnKeepsTheBillOpen() throws Exception {
        JSONObject bill = Bills.sale(carol, pen, "Pen", 4, 10, 15);
        MasterDetailsActivity details = Bills.details(bill, "SALES");
        // Emptying the server's payment_types rows makes the full return fail on the server.
        Bills.store().rows("payment_types").clear();
        Bills.menu(details, R.id.it_return);
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_return_fully).performClick();
        Bills.yes();
        // String.valueOf keeps the check working while the snackbar is still null: the text
        // becomes "null" instead of throwing.
        TestSupport.waitUntil(() -> String.valueOf(Bills.snackbar(details)).startsWith("Server error"));
        // Idling the main looper for two seconds lets any delayed finish run before the test
        // checks that the screen stayed open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(details.isFinishing());
    }

    /** A partial return goes through the sales screen in return mode with the bill's lines. */
    @Test
    public void returnsABillPartially() throws Exception {
        // This sale has nothing paid, so Carol's balance starts at 4 times 10, which is 40.
        JSONObject bill = Bills.sale(carol, pen, "Pen", 4, 10, 0);
        MasterDetailsActivity details = Bills.details(bill, "SALES");
        Bills.menu(details, R.id.it_return);
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_return_partially).performClick();
        SalesActivity sales = Robolectric.buildActivity(SalesActivity.class, Bills.next(details)).setup().get();
        RecyclerView list = sales.findViewById(R.id.rv_sales_product_list);
        // Decreasing Pen in the return-mode sales list lowers the quantity to return from 4 to 3.
        // That fits the stock of 46 + 3 = 49 and the balance of 40 - 30 = 10 checked below.
        Bills.tap(list, "Pen", R.id.btn_decrease);
        sales.findViewById(R.id.btn_proceed).performClick();
        ConfirmationActivity confirm = Robolectric.buildActivity(ConfirmationActivity.class, Bills.next(sales)).setup().get();
        Bills.confirm(confirm, null, 1, null);
        Bills.next(confirm);

        JSONObject ret = stored("SL007R");
        // The return row points back at the original bill through returned_master_id and gets its
        // own invoice number.
        assertEquals(bill.getString("master_id"), ret.getString("returned_master_id"));
        assertEquals("SR/1/1", ret.getString("invoice_no"));
        assertEquals("partially", stored("SL007").getString("return_type"));
        assertEquals(49, Bills.stock(pen), 0);
        assertEquals(10, Bills.balance(carol), 0.001);
    }
}
