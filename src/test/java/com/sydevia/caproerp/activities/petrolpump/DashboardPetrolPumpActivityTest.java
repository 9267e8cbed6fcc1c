/*
 * Drives the petrol-pump home screen under Robolectric against an in-process ERP server whose
 * store is seeded with a fuel category, a litre unit, two products and one party before each test.
 * Every test starts from the activity that open() builds and waits on. Tests reach its dialogs and
 * bottom sheets through opened(), which idles the main looper and returns the latest dialog's
 * view. Billing tests put fuel in the cart with cartDiesel() and pick the party with confirmFor(),
 * then check the started details screen and the saved bill: on the server, or in the local
 * database when offline billing is on. Other tests cover rotation, product editing, the drawer,
 * account actions and language.
 */
package com.sydevia.caproerp.activities.petrolpump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.sydevia.caproerp.R;
import com.sydevia.caproerp.TestSupport;
import com.sydevia.caproerp.activities.MasterDetailsActivity;
import com.sydevia.caproerp.activities.NotificationsActivity;
import com.sydevia.caproerp.activities.ReportsActivity;
import com.sydevia.caproerp.activities.auth.SplashScreenActivity;
import com.sydevia.caproerp.activities.capital.CapitalTransactionListActivity;
import com.sydevia.caproerp.activities.expense.ExpenseCategoryWiseActivity;
import com.sydevia.caproerp.activities.party.PartiesActivity;
import com.sydevia.caproerp.activities.payment.PaymentActivity;
import com.sydevia.caproerp.activities.products.AddProductActivity;
import com.sydevia.caproerp.activities.products.ProductsActivity;
import com.sydevia.caproerp.activities.settings.ProfileActivity;
import com.sydevia.caproerp.activities.settings.SettingsActivity;
import com.sydevia.caproerp.database.DatabaseHandler;
import com.sydevia.caproerp.models.MasterModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import erpserver.ErpServer;

@RunWith(RobolectricTestRunner.class)
public class DashboardPetrolPumpActivityTest {

    /**
     * Preference key under which the logged-in user's profile JSON is kept; the offline test reads
     * that object, sets offline_billing on it and writes it back before reopening the screen.
     */
    private static final String PROFILE = "USER_PROFILE_INVOICE_SHARED_PREFERENCE_KEY";

    private ErpServer server;
    /**
     * Kept so turn() can recreate the same activity; open() replaces it each time it builds a new
     * one.
     */
    private ActivityController<DashboardPetrolPumpActivity> screen;
    private DashboardPetrolPumpActivity home;
    /**
     * The product grid of the current activity; open() and turn() reassign it so cellText and row
     * lookups read the screen under test, not a destroyed one.
     */
    private RecyclerView grid;

    @Before
    public void setUp() throws Exception {
        // The server is created before logging in, and the rows below are added before open() so
        // the screen finds them on its first load.
        server = TestSupport.server();
        TestSupport.login("pump@demo", "pump123");
        server.store().rows("categories").add(new JSONObject().put("category_id", 1).put("category_name", "Fuel").put("category_status", 1));
        server.store().rows("unit_types").add(new JSONObject().put("unit_type_id", 1).put("unit_type_name", "Litre").put("unit_type_status", 1));
        // Diesel sorts ahead of Petrol 91, so grid positions 0 and 1 hold Diesel and Petrol 91 in
        // that order.
        seedProduct(1, "Diesel", 2.5);
        seedProduct(2, "Petrol 91", 2.18);
        // The single party, which the confirmation dialog's suggestions match when the tests type
        // part of its name.
        server.store().rows("parties").add(new JSONObject().put("party_id", 7).put("party_name", "Ali Transport").put("account_type", 2)
                .put("party_status", 1).put("opening_balance", 0).put("contact_no", "0501234567").put("party_type_id", 1)
                .put("party_type_name", "Fleet").put("country_id", 1).put("state_id", 1).put("currency_code", "SR."));
        home = open();
    }

    /** A product as the stand-in keeps it after user_add_edit_product. */
    private JSONObject seedProduct(long id, String name, double price) throws Exception {
        // Adds the row to the products table and returns the same object, so a caller can put
        // further fields such as have_tax on it afterwards, as the tax test does before reopening
        // the screen. product_name_local repeats the name, and the grid title is asserted as the
        // name twice joined by a slash.
        JSONObject product = new JSONObject();
        server.store().rows("products").add(product.put("product_id", id).put("product_name", name)
                .put("product_name_local", name).put("barcode", String.valueOf(id)).put("category_id", 1).put("category_name", "Fuel")
                .put("brand_id", 0).put("brand_name", "").put("unit_type_id", 1).put("unit_type_name", "Litre")
                .put("unit_type_short_name", "L").put("price", price).put("buy_price", price - 0.5).put("opening_stock", 1000)
                .put("stock_user_wise", 1000).put("have_tax", 0).put("tax_include", 0).put("product_status", 1)
                .put("product_type", "all").put("product_image", ""));
        return product;
    }

    /** The petrol-pump home once its products, parties and payment methods arrived. */
    private DashboardPetrolPumpActivity open() {
        // setup() runs the activity through create, start and resume; the payment methods arrive
        // asynchronously, so the spinner is polled until it has entries before any test acts.
        screen = Robolectric.buildActivity(DashboardPetrolPumpActivity.class).setup();
        DashboardPetrolPumpActivity activity = screen.get();
        grid = activity.findViewById(R.id.rv_product_list);
        Spinner methods = activity.findViewById(R.id.sp_type);
        TestSupport.waitUntil(() -> methods.getAdapter() != null && methods.getAdapter().getCount() > 0);
        // Clearing this start leaves started() and getNextStartedActivity() to see only the
        // screens a test itself opens.
        shadowOf(activity).clearNextStartedActivities(); // the location permission request
        return activity;
    }

    /**
     * Reads a TextView inside the grid row at position; for example, cellText(1, R.id.txt_price)
     * gives the Petrol 91 price as "SR.2.18".
     */
    private String cellText(int position, int id) {
        return ((TextView) TestSupport.row(grid, position).findViewById(id)).getText().toString();
    }

    /** The dialog or bottom sheet the last tap opened. */
    private static View opened() {
        // Idling the main looper lets a dialog shown by the last click actually appear before the
        // latest one is fetched; bottom sheets are fetched the same way.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** The class of the screen the activity started last. */
    private static String started(ShadowActivity activity) {
        // getNextStartedActivity removes the intent it returns, so each call sees only the next
        // start, and null means nothing was started since the last read.
        Intent intent = activity.getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Puts 20 litres of Diesel (55.00 at 2.75) in the cart through the grid and the quantity dialog. */
    private void cartDiesel() {
        // Tapping the price opens the price sheet; with change permanently checked, the new price
        // 2.75 is also saved on the server, which the billing test waits for.
        TestSupport.row(grid, 0).findViewById(R.id.txt_price).performClick();
        View sheet = opened();
        type(sheet, R.id.et_price, "2.75");
        ((CheckBox) sheet.findViewById(R.id.cb_change_permanently)).setChecked(true);
        sheet.findViewById(R.id.txt_save).performClick();
        // Tapping the card opens the quantity dialog, whose et_price field takes an amount: 55 at
        // 2.75 a litre gives 55 / 2.75 = 20 litres, the quantity the billing test asserts.
        TestSupport.row(grid, 0).findViewById(R.id.cv_product).performClick();
        View qty = opened();
        type(qty, R.id.et_price, "55");
        qty.findViewById(R.id.btn_apply).performClick();
    }

    /** Continue, then the party picked from the suggestions and Continue in the confirmation dialog. */
    private void confirmFor(String typed) {
        home.findViewById(R.id.btn_continue).performClick();
        View confirm = opened();
        AutoCompleteTextView party = confirm.findViewById(R.id.ac_txt_party);
        party.setText(typed);
        // Waits until the typed text filters the party suggestions down to a single entry, so item
        // 0 is that party.
        TestSupport.waitUntil(() -> party.getAdapter().getCount() == 1);
        party.showDropDown();
        ((ListPopupWindow) ReflectionHelpers.getField(party, "mPopup")).performItemClick(0);
        confirm.findViewById(R.id.btn_continue).performClick();
    }

    @Test
    public void homeLoadsProductsPartiesAndPaymentMethods() {
        // The title joins name and local name; prices carry the SR. prefix with two decimals, and
        // the spinner holds four payment methods.
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("Diesel/Diesel", cellText(0, R.id.txt_title));
        assertEquals("SR.2.18", cellText(1, R.id.txt_price));
        assertEquals(4, ((Spinner) home.findViewById(R.id.sp_type)).getAdapter().getCount());
        assertEquals("Petra Pump", ((TextView) home.findViewById(R.id.txt_username)).getText().toString());
    }

    @Test
    public void billFuelFromTheGridAndOpenItsDetails() throws Exception {
        // The server row must show the new price 2.75 before the totals are read; net total is 20
        // L × 2.75 = 55.00.
        cartDiesel();
        TestSupport.waitUntil(() -> server.store().find("products", "product_id", 1).optDouble("price") == 2.75);
        assertEquals("SR.55.00/-", ((TextView) home.findViewById(R.id.txt_net_total1)).getText().toString());
        assertEquals("(20.0L)", cellText(0, R.id.txt_total_qty));
        EditText collected = home.findViewById(R.id.et_collected);
        assertEquals("55.00", collected.getText().toString()); // cash: the whole net total, locked
        assertFalse(collected.isEnabled());
        ((Spinner) home.findViewById(R.id.sp_type)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        type(home.getWindow().getDecorView(), R.id.et_collected, "20");
        confirmFor("ali");

        // Saving is asynchronous; the test waits for the details screen, then checks it carries
        // the master id of the first bill in the server's masters table.
        TestSupport.waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(MasterDetailsActivity.class.getName(), details.getComponent().getClassName());
        JSONObject bill = server.store().rows("masters").get(0);
        assertEquals(((MasterModel) details.getSerializableExtra("master_info")).masterId, bill.getString("master_id"));
        assertEquals("SL007", bill.getString("table_code"));
        assertEquals("Ali Transport", bill.getString("party_name"));
        assertEquals(2, bill.getInt("pay_method_id"));
        assertEquals(20, bill.getDouble("payment_amount"), 0.001);
        // The bill line keeps the cart's 20 litres at the permanent price 2.75.
        JSONObject line = bill.getJSONArray("product_list").getJSONObject(0);
        assertEquals(20, line.getDouble("quantity"), 0.001);
        assertEquals(2.75, line.getDouble("unit_amt"), 0.001);
    }

    @Test
    public void taxIncludedPriceIsSplitAndTaxExcludedPriceGetsTaxAdded() throws Exception {
        // Engine oil's 115 includes tax and Coolant's 100 excludes it; the asserted totals give
        // 100 + 100 = 200 before tax, 15 + 15 = 30 tax and 230 net.
        seedProduct(3, "Engine oil", 115).put("have_tax", 1).put("tax_include", 1);
        seedProduct(4, "Coolant", 100).put("have_tax", 1);
        // Reopened so the two new rows load; open() also rebinds grid to the new screen.
        home = open();
        for (int position : new int[]{0, 2}) { // Coolant, Engine oil (sorted by name)
            TestSupport.row(grid, position).findViewById(R.id.cv_product).performClick();
            // Applying the dialog unchanged adds the default quantity, which the totals show to be
            // one unit of each.
            opened().findViewById(R.id.btn_apply).performClick();
        }
        assertEquals("SR.200.00/-", ((TextView) home.findViewById(R.id.txt_sub_total)).getText().toString());
        assertEquals("SR.30.00/-", ((TextView) home.findViewById(R.id.txt_tax)).getText().toString());
        assertEquals("SR.230.00/-", ((TextView) home.findViewById(R.id.txt_net_total1)).getText().toString());
    }

    @Test
    public void offlineBillingStoresTheBillOnTheDevice() throws Exception {
        // The flag is written into the saved profile, then the screen is reopened to pick it up.
        JSONObject profile = home.prefGetObject(PROFILE);
        home.prefSetObject(PROFILE, profile.put("offline_billing", "1"));
        home = open();
        cartDiesel();
        confirmFor("ali");

        TestSupport.waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(MasterDetailsActivity.class.getName(), started(shadowOf(home)));
        // No bill reaches the server; the local table holds it flagged is_synced=0, with the
        // cart's 55 as net total.
        assertTrue(server.store().rows("masters").isEmpty());
        JSONObject bill = DatabaseHandler.getInstance(home).getAllDataInActivityMasterTableBy(" WHERE is_synced=0").getJSONObject(0);
        assertEquals("Ali Transport", bill.getString("party_name"));
        assertEquals(55, bill.getDouble("net_total"), 0.001);
    }

    @Test
    public void continueWithAnEmptyCartIsRefusedAndASecondTapTakesAProductOut() {
        // Continue with nothing in the cart is refused with a snackbar instead of the confirmation
        // dialog.
        TestSupport.click(home.findViewById(R.id.btn_continue));
        assertEquals(home.getString(R.string.error_message_please_choose_atleast_one_item), TestSupport.snackbarText(home));

        // Petrol 91 is added through its quantity dialog; a second tap on the same card takes it
        // out, dropping the count from 1 to 0.
        TestSupport.row(grid, 1).findViewById(R.id.cv_product).performClick();
        opened().findViewById(R.id.btn_apply).performClick();
        assertEquals("1 " + home.getString(R.string.items_text), ((TextView) home.findViewById(R.id.txt_number_of_items)).getText().toString());
        TestSupport.click(TestSupport.row(grid, 1).findViewById(R.id.cv_product));
        assertEquals("0 " + home.getString(R.string.items_text), ((TextView) home.findViewById(R.id.txt_number_of_items)).getText().toString());
    }

    /** Turns the screen with a dialog or sheet open: the home comes back with its products, the dialog does not. */
    private void turn() {
        // Asserts a dialog is open, then recreates the activity as a rotation would. It rebinds
        // home and grid to the new instance because the old references point at the destroyed
        // screen, waits for its products, and checks that no dialog came back.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestSupport.dialogOpen(home));
        screen.recreate();
        home = screen.get();
        grid = home.findViewById(R.id.rv_product_list);
        TestSupport.waitUntil(() -> grid.getAdapter().getItemCount() == 2);
        assertFalse(TestSupport.dialogOpen(home));
    }

    @Test
    public void theQuantityDialogConfirmationAndPriceSheetCloseWhenTheScreenTurns() {
        // Rotating with the quantity dialog open keeps Diesel in the cart, so Continue on the new
        // screen reaches the confirmation instead of the empty-cart message.
        TestSupport.row(grid, 0).findViewById(R.id.cv_product).performClick();
        turn();
        home.findViewById(R.id.btn_continue).performClick(); // the cart outlives the screen
        turn();
        TestSupport.row(grid, 0).findViewById(R.id.txt_price).performClick();
        turn();
        TestSupport.click(TestSupport.row(grid, 0).findViewById(R.id.cv_product)); // takes the Diesel out again
        assertEquals("0 " + home.getString(R.string.items_text), ((TextView) home.findViewById(R.id.txt_number_of_items)).getText().toString());
    }

    @Test
    public void editAProductFromTheGrid() {
        // The edit icon starts the product form for a result; that intent is fed to a real
        // AddProductActivity so the edit runs end to end.
        TestSupport.click(TestSupport.row(grid, 0).findViewById(R.id.iv_edit));
        Intent edit = shadowOf(home).getNextStartedActivityForResult().intent;
        AddProductActivity form = Robolectric.buildActivity(AddProductActivity.class, edit).setup().get();
        Spinner units = form.findViewById(R.id.sp_unit_types);
        Spinner categories = form.findViewById(R.id.sp_categories);
        // The form loads units and categories asynchronously, so the test waits until both
        // spinners show a selection before editing and saving.
        TestSupport.waitUntil(() -> units.getAdapter() != null && units.getAdapter().getCount() > 1
                && units.getSelectedView() != null && categories.getSelectedView() != null);
        assertEquals("Diesel", ((EditText) form.findViewById(R.id.et_product_name)).getText().toString());
        ((EditText) form.findViewById(R.id.et_price)).setText("2.6");
        form.findViewById(R.id.btn_save).performClick();
        TestSupport.waitUntil(form::isFinishing);

        // The form's result code is handed back to the home with the original request intent, and
        // the home then reloads the grid until it shows 2.60.
        shadowOf(home).receiveResult(edit, shadowOf(form).getResultCode(), new Intent());
        TestSupport.waitUntil(() -> "SR.2.60".equals(cellText(0, R.id.txt_price)));
    }

    @Test
    public void openEachDrawerItemNotificationsProfileAndSettings() {
        DrawerLayout layout = home.findViewById(R.id.drawer_layout);
        // The drawer slides in on an animation; a second of looper time and a final computeScroll
        // finish it so isDrawerOpen holds.
        TestSupport.click(home.findViewById(R.id.iv_menu));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        layout.computeScroll(); // the frame that ends the slide-in
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(layout.isDrawerOpen(GravityCompat.START));
        NavigationView drawer = home.findViewById(R.id.nav_view);
        // items and screens are parallel arrays: the drawer item at index i must start the screen
        // at index i.
        int[] items = {R.id.it_parties, R.id.it_products, R.id.it_expense, R.id.it_payment, R.id.it_reports, R.id.it_capital};
        Class<?>[] screens = {PartiesActivity.class, ProductsActivity.class, ExpenseCategoryWiseActivity.class, PaymentActivity.class,
                ReportsActivity.class, CapitalTransactionListActivity.class};
        for (int i = 0; i < items.length; i++) {
            drawer.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), started(shadowOf(home)));
        }
        // The home item stays on this screen, so nothing is started.
        drawer.getMenu().performIdentifierAction(R.id.it_home, 0);
        assertNull(started(shadowOf(home)));

        TestSupport.click(home.findViewById(R.id.iv_notification));
        assertEquals(NotificationsActivity.class.getName(), started(shadowOf(home)));
        // The toolbar image opens a menu dialog whose rows include profile, settings, change
        // password, share and logout.
        TestSupport.click(home.findViewById(R.id.iv_toolbar));
        TestSupport.click(opened().findViewById(R.id.li_profile));
        assertEquals(ProfileActivity.class.getName(), started(shadowOf(home)));
        TestSupport.click(home.findViewById(R.id.iv_toolbar));
        TestSupport.click(opened().findViewById(R.id.li_settings));
        assertEquals(SettingsActivity.class.getName(), started(shadowOf(home)));
    }

    @Test
    public void changePassword() throws Exception {
        TestSupport.click(home.findViewById(R.id.iv_toolbar));
        TestSupport.click(opened().findViewById(R.id.li_change_password));
        View box = opened();
        // Update with empty fields is refused with a toast naming the old password; with the
        // current password and a new one, the server's user row receives the new password.
        box.findViewById(R.id.btn_update).performClick();
        assertEquals(home.getString(R.string.error_field_old_password_required), ShadowToast.getTextOfLatestToast());
        type(box, R.id.et_old_password, "pump123");
        type(box, R.id.et_new_password, "fuel456");
        box.findViewById(R.id.btn_update).performClick();
        TestSupport.waitUntil(() -> home.getString(R.string.success_message_change_password).equals(TestSupport.snackbarText(home)));
        assertEquals("fuel456", server.store().find("users", "user_id", "3").getString("password"));
    }

    @Test
    public void changeLanguage() {
        // The search string is read in English first; after Arabic is picked, the language is
        // stored under LOCAL_LANGUAGE and the re-read search hint must differ from the English
        // text.
        String english = home.getString(R.string.search);
        TestSupport.click(home.findViewById(R.id.iv_language));
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.it_arabic, 0);
        assertEquals("ar", home.prefGetString("LOCAL_LANGUAGE"));
        CharSequence hint = ((EditText) home.findViewById(R.id.et_search)).getHint();
        assertEquals(home.getString(R.string.search), hint.toString());
        assertNotEquals(english, hint.toString());
    }

    @Test
    public void shareTheApp() {
        TestSupport.click(home.findViewById(R.id.iv_toolbar));
        TestSupport.click(opened().findViewById(R.id.li_share));
        // Share opens a chooser wrapping an ACTION_SEND intent whose text contains the app's
        // package id.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.sydevia.caproerp"));
    }

    @Test
    public void logOut() {
        TestSupport.click(home.findViewById(R.id.iv_toolbar));
        TestSupport.click(opened().findViewById(R.id.li_logout));
        // Logout asks for confirmation; the positive button ends the session and returns to the
        // splash screen with a success message.
        TestSupport.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        Intent splash = shadowOf(home).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals(home.getString(R.string.success_message_logout), splash.getStringExtra("success_message"));
        assertFalse(home.isUserLogged());
    }
}
