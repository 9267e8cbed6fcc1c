/*
 * Drives a credit purchase from the dashboard's Purchase tile through the confirmation screen
 * against the test server. It checks that the supplier's invoice number is enforced, then checks
 * the stored bill, the product's stock and the supplier's balance. The Bills helpers seed the
 * data, follow each started intent and read the server's store.
 */
package com.sydevia.caproerp.activities;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.TestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {

    @Before
    public void setUp() {
        // The test server has to be running before the login, which goes through it.
        TestSupport.server();
        TestSupport.login("admin@demo", "admin123");
    }

    /** A purchase on credit from the dashboard's Purchase tile: the supplier's invoice number is required. */
    @Test
    public void makesAPurchaseWithTheSuppliersInvoiceNo() throws Exception {
        // The stock is asserted at 51 afterwards, one more than the 50 passed here, so the
        // purchase adds stock.
        long pen = Bills.product("Pen", 10, 50);
        long sam = Bills.party("Sam Supplies", 1, 0);
        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class, Bills.tile(0)).setup().get();
        Bills.tap(purchase.findViewById(R.id.rv_purchase_product_list), "Pen", R.id.txt_add);
        purchase.findViewById(R.id.btn_proceed).performClick();
        ConfirmationActivity confirm = Robolectric.buildActivity(ConfirmationActivity.class, Bills.next(purchase)).setup().get();

        // The first attempt is made with no invoice number, so continuing must stop with a field
        // error and a snackbar.
        Bills.confirm(confirm, "Sam", 1, null);
        EditText invoiceNo = confirm.findViewById(R.id.et_ninvoice_no);
        assertEquals(confirm.getString(R.string.error_field_required), invoiceNo.getError().toString());
        assertEquals(confirm.getString(R.string.error_field_please_enter_purchased_invoice_no), Bills.snackbar(confirm));

        invoiceNo.setText("SUP-77");
        confirm.findViewById(R.id.btn_continue).performClick();
        // Building the details screen from the confirmation's intent completes the flow before the
        // server store is read.
        Robolectric.buildActivity(MasterDetailsActivity.class, Bills.next(confirm)).setup();
        JSONObject stored = Bills.store().rows("masters").get(0);
        // The purchase is stored under the table code PR006 with the serial invoice "P/1/1",
        // separate from the supplier's own number.
        assertEquals("PR006", stored.getString("table_code"));
        assertEquals("SUP-77", stored.getString("npurchase_invoice_no"));
        assertEquals("P/1/1", stored.getString("invoice_no"));
        assertEquals(51, Bills.stock(pen), 0);
        assertEquals(5.75, Bills.balance(sam), 0.001);
    }
}
