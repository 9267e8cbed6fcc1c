/*
 * Runs the sales flow across the sales list, confirmation, details, scanner and dashboard screens
 * against the test server, logged in as admin before each test. The Bills helpers seed products
 * and parties, tap list rows, follow started intents and read the server store, so stock and
 * balances can be checked after each bill. Other tests cover editing an existing bill,
 * payment-method and amount validation, an offline sale synced from the dashboard, and opening a
 * local database left at version 2.
 */
package com.sydevia.caproerp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.sydevia.caproerp.R;
import com.sydevia.caproerp.TestSupport;
import com.sydevia.caproerp.activities.utils.ScannerActivity;
import com.sydevia.caproerp.database.DatabaseHandler;
import com.sydevia.caproerp.models.MasterModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SalesActivityTest {

    @Before
    public void setUp() {
        // The login needs the server, so the server is started first.
        TestSupport.server();
        TestSupport.login("admin@demo", "admin123");
    }

    /** A sale of two products, one with its price edited, paid in part, from the dashboard's Sales tile to the bill's details. */
    @Test
    public void makesASaleAndShowsTheBill() throws Exception {
        long pen = Bills.product("Pen", 10, 50);
        long book = Bills.product("Book", 100, 20);
        long carol = Bills.party("Carol", 2, 5);
        SalesActivity sales = Robolectric.buildActivity(SalesActivity.class, Bills.tile(1)).setup().get();
        RecyclerView list = sales.findViewById(R.id.rv_sales_product_list);
        Bills.tap(list, "Pen", R.id.txt_add);
        // Reset empties the cart, so the proceed that follows has nothing to send.
        sales.findViewById(R.id.btn_reset).performClick();
        sales.findViewById(R.id.btn_proceed).performClick();
        // An empty cart disables proceed and shows a snackbar instead of opening the confirmation
        // screen.
        assertFalse(sales.findViewById(R.id.btn_proceed).isEnabled());
        assertEquals(sales.getString(R.string.error_message_please_choose_atleast_one_item), Bills.snackbar(sales));

        // Two Pens at 10 plus one Book repriced to 120 give the 140.00 that the bill's HTML must
        // contain (2 × 10 + 120).
        Bills.tap(list, "Pen", R.id.txt_add);
        Bills.tap(list, "Pen", R.id.btn_increase);
        Bills.tap(list, "Book", R.id.txt_add);
        Bills.tap(list, "Book", R.id.txt_price);
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.et_price)).setText("");
        sheet.findViewById(R.id.txt_save).performClick();
        assertTrue(sheet.isShowing());
        ((EditText) sheet.findViewById(R.id.et_price)).setText("120");
        sheet.findViewById(R.id.txt_save).performClick();
        // The net total label has a leading space and a "/-" suffix; 161.00 is also the figure the
        // balance check uses.
        assertEquals(" SR.161.00/-", ((TextView) sales.findViewById(R.id.txt_net_total)).getText().toString());
        sales.findViewById(R.id.btn_proceed).performClick();

        ConfirmationActivity confirm = Robolectric.buildActivity(ConfirmationActivity.class, Bills.next(sales)).setup().get();
        // The "61" is the amount collected, as the balance check shows: 5 + 161 − 61.
        Bills.confirm(confirm, "Carol", 3, "61");
        MasterDetailsActivity details = Robolectric.buildActivity(MasterDetailsActivity.class, Bills.next(confirm)).setup().get();
        // The details screen fills its HTML asynchronously, so the test waits for the last
        // product's name to appear before reading it.
        TestSupport.waitUntil(() -> Bills.html(details).contains("Book"));
        String html = Bills.html(details);
        assertTrue(html, html.contains("S/1/1") && html.contains("Pen") && html.contains("161.00") && html.contains("140.00"));
        assertEquals("#S/1/1", ((TextView) details.findViewById(R.id.txt_invoice_no)).getText().toString());
        // Stock falls by the quantities sold: Pen 50 − 2 = 48, Book 20 − 1 = 19.
        assertEquals(48, Bills.stock(pen), 0);
        assertEquals(19, Bills.stock(book), 0);
        assertEquals(5 + 161 - 61, Bills.balance(carol), 0.001);
    }

    /** Without a payment method (the lists are being reloaded after a party was added) the bill is not sent. */
    @Test
    public void needsAPaymentMethod() throws Exception {
        Bills.product("Pen", 10, 50);
        ConfirmationActivity confirm = penToConfirmation();
        Spinner methods = confirm.findViewById(R.id.sp_type);
        // The payment methods must have loaded once before a party is added, so that the reload
        // the new party triggers can be observed.
        TestSupport.waitUntil(() -> methods.getAdapter() != null && methods.getAdapter().getCount() > 0);
        confirm.findViewById(R.id.iv_popup_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly through its shadow to choose the add-party item.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.it_add_party));
        ShadowActivity.IntentForResult added;
        do { // past the system's permission requests, to the party form
            added = shadowOf(confirm).getNextStartedActivityForResult();
        } while (added.intent.getComponent() == null);
        // Returning RESULT_OK from the party form starts the reload, and continue is tapped while
        // the method list is being reloaded.
        shadowOf(confirm).receiveResult(added.intent, Activity.RESULT_OK, null);
        confirm.findViewById(R.id.btn_continue).performClick();
        assertEquals(confirm.getString(R.string.error_field_required), ((TextView) methods.getSelectedView()).getError().toString());
        assertEquals(confirm.getString(R.string.error_field_please_choose_payment_method), Bills.snackbar(confirm));
        // No bill reaches the server when the payment method is missing.
        assertEquals(0, Bills.store().rows("masters").size());
    }

    /** A scanned product's quantity dialog closes when the scanner's screen turns; the scanner stays open. */
    @Test
    public void theScannedProductsDialogClosesWhenTheScannerTurns() throws Exception {
        Bills.product("Pen", 10, 50);
        SalesActivity sales = Robolectric.buildActivity(SalesActivity.class, Bills.tile(1)).setup().get();
        sales.findViewById(R.id.iv_scan).performClick();
        // The scanner is started from the intent the scan icon fired.
        ActivityController<ScannerActivity> scanner = Robolectric.buildActivity(ScannerActivity.class, Bills.next(sales)).setup();
        TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // the product list has arrived
        // A scan result with the text "Pen" is fed in, so the product is matched by its name.
        scanner.get().handleResult(new Result("Pen", null, null, BarcodeFormat.EAN_13));
        TestSupport.waitUntil(() -> TestSupport.dialogOpen(scanner.get()));
        // Recreating the controller stands for the screen turning; the scanner must survive it and
        // its quantity dialog must be gone.
        scanner.recreate();
        assertFalse(scanner.get().isFinishing());
        assertFalse(TestSupport.dialogOpen(scanner.get()));
    }

    /** Editing a sale from its details updates the same bill. */
    @Test
    public void editsASaleFromItsDetails() throws Exception {
        long pen = Bills.product("Pen", 10, 50);
        long carol = Bills.party("Carol", 2, 0);
        // The seeded bill sells 2 Pens at 10, which leaves the stock at 48 before the edit.
        JSONObject bill = Bills.sale(carol, pen, "Pen", 2, 10, 0);
        // A fixed creation time is set so the test can check that the edit keeps it.
        Bills.store().rows("masters").get(0).put("maked_date_time", "2026-01-05 12:30:00");
        MasterDetailsActivity details = Bills.details(bill, "SALES");
        Bills.menu(details, R.id.it_edit);
        SalesActivity sales = Robolectric.buildActivity(SalesActivity.class, Bills.next(details)).setup().get();
        RecyclerView list = sales.findViewById(R.id.rv_sales_product_list);
        TestSupport.waitUntil(() -> Bills.row(list, "Pen") != null);
        // The edit screen shows the stock left after the existing bill, not the stock before it.
        assertEquals(48, Double.parseDouble(((TextView) Bills.row(list, "Pen").findViewById(R.id.txt_stock)).getText().toString()), 0);
        String net = ((TextView) sales.findViewById(R.id.txt_net_total)).getText().toString();
        SwipeRefreshLayout swipe = sales.findViewById(R.id.swipe_to_refresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        TestSupport.waitUntil(() -> !swipe.isRefreshing());
        assertEquals(net, ((TextView) sales.findViewById(R.id.txt_net_total)).getText().toString());
        // One more Pen makes 3 × 10 = 30, which gives the expected net total, a stock of 50 − 3 =
        // 47 and Carol's balance of 0 + 30.
        Bills.tap(list, "Pen", R.id.btn_increase);
        sales.findViewById(R.id.btn_proceed).performClick();
        ConfirmationActivity confirm = Robolectric.buildActivity(ConfirmationActivity.class, Bills.next(sales)).setup().get();
        Bills.confirm(confirm, null, 1, null);
        Bills.next(confirm);

        // Still one master row with the same id and creation time, so the edit updated the bill
        // rather than adding a new one.
        assertEquals(1, Bills.store().rows("masters").size());
        JSONObject stored = Bills.store().rows("masters").get(0);
        assertEquals(bill.getString("master_id"), stored.getString("master_id"));
        assertEquals(30, stored.getDouble("net_total"), 0.001);
        assertEquals("2026-01-05 12:30:00", stored.getString("maked_date_time"));
        assertEquals(47, Bills.stock(pen), 0);
        assertEquals(30, Bills.balance(carol), 0.001);
    }

    /** A discount typed and cleared again no longer lowers the bill, and a paid amount of only a point counts as nothing paid. */
    @Test
    public void clearedDiscountAndALonePointPaid() throws Exception {
        Bills.product("Pen", 10, 50);
        Bills.party("Carol", 2, 5);
        ConfirmationActivity confirm = penToConfirmation();
        Spinner methods = confirm.findViewById(R.id.sp_type);
        // More than three methods must be loaded so that index 3 exists for setSelection.
        TestSupport.waitUntil(() -> methods.getAdapter() != null && methods.getAdapter().getCount() > 3);
        Bills.pick(confirm.findViewById(R.id.ac_txt_party), "Carol");
        methods.setSelection(3);
        TestSupport.waitUntil(() -> true);

        TextView net = confirm.findViewById(R.id.txt_net_total);
        // With no discount the net total is 11.50; typing 4 brings it to 7.50, and clearing the
        // field must restore 11.50.
        assertEquals("SR.11.50/-", net.getText().toString());
        EditText discount = ReflectionHelpers.getField(confirm, "etDiscount");
        discount.setText("4");
        assertEquals("SR.7.50/-", net.getText().toString());
        discount.setText("");
        assertEquals("SR.11.50/-", net.getText().toString());
        ((EditText) confirm.findViewById(R.id.et_collected)).setText(".");
        // A lone "." counts as zero paid, so Carol's balance becomes 5 + 11.50 = 16.50.
        assertEquals("SR.16.50/-", ((TextView) confirm.findViewById(R.id.txt_party_current_balance)).getText().toString());
    }

    /** With offline billing the sale is kept on the device unsynced, and the dashboard's sync posts it. */
    @Test
    public void syncsAnOfflineSaleFromTheDashboard() throws Exception {
        long pen = Bills.product("Pen", 10, 50);
        Bills.store().find("users", "user_id", 1).put("offline_billing", "1"); // the dashboard's profile refresh brings it
        ConfirmationActivity confirm = penToConfirmation();
        Bills.confirm(confirm, null, 0, null);
        MasterModel local = (MasterModel) Bills.next(confirm).getSerializableExtra("master_info");
        // A master id beginning with "M" marks the bill as kept locally rather than numbered by
        // the server.
        assertTrue(local.toString(), local.masterId.startsWith("M"));
        DatabaseHandler db = DatabaseHandler.getInstance(confirm);
        // The device holds one unsynced bill and the server has none yet.
        assertEquals(1, db.getCountInActivityMasterTableBy(" WHERE is_synced=0"));
        assertEquals(0, Bills.store().rows("masters").size());

        // Starting the dashboard runs the sync; the test waits for the local row to be flagged as
        // synced.
        Robolectric.buildActivity(DashboardActivity.class).setup();
        TestSupport.waitUntil(() -> db.getCountInActivityMasterTableBy(" WHERE is_synced=1") == 1);
        JSONObject stored = Bills.store().rows("masters").get(0);
        // The synced bill arrives with the sales table code and the first serial invoice number,
        // and the Pen's stock drops from 50 to 49.
        assertEquals("SL007", stored.getString("table_code"));
        assertEquals("S/1/1", stored.getString("invoice_no"));
        assertEquals(49, Bills.stock(pen), 0);
    }

    /** A device whose local database is still at version 2 opens it after the upgrade and can keep offline bills. */
    @Test
    public void upgradesALocalDatabaseFromVersionTwo() {
        // The current database is turned back into a version-2 file by dropping the later tables
        // and lowering its version number.
        SQLiteDatabase old = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        for (String table : new String[]{"erp_payment_type", "erp_invoice_no_generator", "erp_activity", "erp_activity_master", "erp_activity_master_product", "erp_bookmarks"}) {
            old.execSQL("DROP TABLE " + table); // the tables that versions 3 and 4 brought
        }
        old.setVersion(2);
        old.close();
        // Clearing the singleton makes the next getInstance open the file again, which runs the
        // upgrade from version 2.
        ReflectionHelpers.setStaticField(DatabaseHandler.class, "_self", null);
        // A count of 0 shows that the activity master table exists again and can be queried.
        assertEquals(0, DatabaseHandler.getInstance(RuntimeEnvironment.getApplication()).getCountInActivityMasterTableBy(" WHERE is_synced=0"));
    }

    /** One Pen carted from the dashboard's Sales tile and taken on to the confirmation screen. */
    private static ConfirmationActivity penToConfirmation() {
        SalesActivity sales = Robolectric.buildActivity(SalesActivity.class, Bills.tile(1)).setup().get();
        Bills.tap(sales.findViewById(R.id.rv_sales_product_list), "Pen", R.id.txt_add);
        sales.findViewById(R.id.btn_proceed).performClick();
        return Robolectric.buildActivity(ConfirmationActivity.class, Bills.next(sales)).setup().get();
    }
}
