/*
 * Robolectric tests that drive the employee list, the add and edit form, the row actions and the
 * permissions screen against the in-process ErpServer, then read its store to check what each
 * screen sent. setUp logs in as admin and empties the employees table, so row counts cover only
 * what a test adds. Employees are seeded through GeneralService as the add screen sends them, and
 * the test waits for the callback. Screens load their data asynchronously, so every check first
 * runs await, which advances the main looper until the condition holds or 60 seconds of real time
 * pass.
 */
package com.sydevia.caproerp.activities.employee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.TestSupport;
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.services.GeneralService;
import com.sydevia.caproerp.services.base.CallBack;
import com.sydevia.caproerp.services.base.ReqRes;

import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import erpserver.ErpServer;

@RunWith(RobolectricTestRunner.class)
public class EmployeeActivityTest {

    /**
     * The server TestSupport returns; tests read its store directly to see what the screens saved.
     */
    private ErpServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
        TestSupport.login("admin@demo", "admin123");
        server.store().rows("employees").clear(); // the lists hold only what each test adds, not the seeded users
    }

    /**
     * Runs the main looper, moving its clock on in small steps (a snackbar waits for the one
     * before it to slide out), until the condition holds.
     */
    private static void await(BooleanSupplier condition) {
        // The deadline is wall-clock time, not looper time, so a condition that never holds fails
        // with "timed out waiting" after about a minute instead of hanging.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            // Each pass moves the fake clock on 20 ms and runs any tasks now due. The 5 ms real
            // pause between checks lets work on other threads progress, since the condition is
            // polled rather than signalled.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            LockSupport.parkNanos(5_000_000);
        }
    }

    /** Adds an employee through the app's service, as the add screen sends it. */
    private static void addEmployee(String name, String contact) throws Exception {
        // A bare SuperActivity serves as the context the service call needs.
        SuperActivity host = Robolectric.buildActivity(SuperActivity.class).setup().get();
        // The WhatsApp number is the contact with its first digit replaced by 0, so "5551112222"
        // becomes "0551112222"; the wa.me link checked in callsWhatsAppsAndMapsAnEmployee is built
        // from it.
        JSONObject form = new JSONObject().put("employee_name", name).put("emp_dob", "1990-05-17").put("base_salary", "2500")
                .put("emp_contact_no", contact).put("country_code", "+966").put("emp_whatsapp_no", "0" + contact.substring(1))
                .put("emp_location", "Riyadh").put("emp_address", "Olaya Street").put("country_id", "1")
                .put("country_name", "Saudi Arabia").put("state_id", "1").put("state_name", "Riyadh");
        // A one-element array lets the anonymous callback hand its result out; onError turns any
        // failed request into an AssertionError.
        ReqRes[] answer = new ReqRes[1];
        GeneralService.getInstance(new CallBack() {
            public void onSuccess(int id, ReqRes reqRes) { answer[0] = reqRes; }
            public void onError(int id, String error) { throw new AssertionError(error); }
        }).addEditEmployee(host, form);
        await(() -> answer[0] != null);
        // Error code 0 is the server's acceptance; it is read only after await has seen the
        // callback arrive.
        assertEquals(0, answer[0].errorCode);
    }

    /**
     * Returns only once the adapter holds exactly the expected number of rows, so callers can
     * index rows straight away.
     */
    private static EmployeeActivity openList(int rows) {
        EmployeeActivity activity = Robolectric.buildActivity(EmployeeActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_employee_list);
        await(() -> list.getAdapter().getItemCount() == rows);
        return activity;
    }

    /**
     * Looks up a view by id inside the list row at the given position.
     */
    private static View row(Activity activity, int position, int id) {
        return TestSupport.row(activity.findViewById(R.id.rv_employee_list), position).findViewById(id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String snackbar(Activity activity) {
        return TestSupport.snackbarText(activity);
    }

    @Test
    public void listsAndSearchesEmployees() throws Exception {
        addEmployee("Zara Khan", "5551112222");
        addEmployee("Omar Ali", "5553334444");
        // Row 0 is Omar Ali, the employee added last, and row 1 is Zara Khan.
        EmployeeActivity activity = openList(2);
        assertEquals("Omar Ali", text(row(activity, 0, R.id.cv_employee_list_card), R.id.txt_employee_name));
        // The contact is shown as the country code without its plus sign, a space, then the
        // number.
        assertEquals("966 5551112222", text(row(activity, 1, R.id.cv_employee_list_card), R.id.txt_contact_no));

        ((EditText) activity.findViewById(R.id.et_search)).setText("zar");
        RecyclerView list = activity.findViewById(R.id.rv_employee_list);
        // The lower-case query "zar" still matches "Zara Khan", so the filter ignores case; the
        // wait lasts until the list shrinks to that one row.
        await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Zara Khan", text(row(activity, 0, R.id.cv_employee_list_card), R.id.txt_employee_name));
    }

    /** Opens the add form from the list, with the countries loaded. */
    private static AddEmployeeActivity openForm(Intent intent) {
        AddEmployeeActivity form = Robolectric.buildActivity(AddEmployeeActivity.class, intent).setup().get();
        Spinner states = form.findViewById(R.id.sp_state);
        // A filled state spinner adapter marks the country and state data as loaded, so the form
        // is ready to fill.
        await(() -> states.getAdapter() != null);
        return form;
    }

    private static void choose(Activity form, int spinnerId, int position) {
        Spinner spinner = form.findViewById(spinnerId);
        // Waits until the spinner has an item at that position, then until the selection has taken
        // effect, so later steps see the new choice.
        await(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > position);
        spinner.setSelection(position);
        await(() -> spinner.getSelectedItemPosition() == position);
    }

    private static void fill(Activity form, int id, String value) {
        ((EditText) form.findViewById(id)).setText(value);
    }

    /** Fills the form validly for Zara Khan in Kerala, India, and saves it. */
    private static void fillForm(Activity form, String contact) {
        fill(form, R.id.et_employee_name, "Zara Khan");
        fill(form, R.id.et_dob, "17-05-1990");
        fill(form, R.id.et_contact_no, contact);
        fill(form, R.id.et_whatsapp_no, "5559990000");
        fill(form, R.id.et_base_salary, "2500");
        fill(form, R.id.et_email, "zara@demo.example");
        fill(form, R.id.et_location, "Riyadh");
        fill(form, R.id.et_address, "Olaya Street");
        // Country 2 is picked before state 1, and choose waits for the state spinner to hold that
        // position; the stored state name asserted in addsAnEmployee is Kerala.
        choose(form, R.id.sp_country, 2);
        choose(form, R.id.sp_state, 1);
        save(form);
    }

    @Test
    public void addsAnEmployee() {
        EmployeeActivity list = openList(0);
        // With no employees, the empty-state layout is shown instead of rows.
        assertEquals(View.VISIBLE, list.findViewById(R.id.li_error_layout).getVisibility());
        list.findViewById(R.id.fab_add_employee).performClick();
        // The intent the add button started is kept so the same request can be answered with a
        // result later.
        Intent open = shadowOf(list).getNextStartedActivity();
        AddEmployeeActivity form = openForm(open);
        // The country code field starts as "966", without a plus sign.
        assertEquals("966", ((EditText) form.findViewById(R.id.et_country_code_1)).getText().toString());

        fillForm(form, "5551112222");
        // The form finishes only after the server accepted the save, and its result is RESULT_OK.
        await(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        JSONObject stored = server.store().find("employees", "employee_name", "Zara Khan");
        // The date typed as 17-05-1990 is stored as 1990-05-17.
        assertEquals("1990-05-17", stored.optString("employee_dob"));
        assertEquals("Kerala", stored.optString("employee_state_name"));
        assertEquals("zara@demo.example", stored.optString("employee_email"));
        // Handing RESULT_OK back to the list makes it reload, which the wait below checks by the
        // new row.
        shadowOf(list).receiveResult(open, Activity.RESULT_OK, new Intent());
        await(() -> ((RecyclerView) list.findViewById(R.id.rv_employee_list)).getAdapter().getItemCount() == 1);
        assertEquals("Zara Khan", text(row(list, 0, R.id.cv_employee_list_card), R.id.txt_employee_name));
    }

    /** Taps save once the snackbar of the tap before has gone (one that replaces another can get lost). */
    private static void save(Activity form) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        form.findViewById(R.id.btn_save).performClick();
    }

    @Test
    public void formChecksEachFieldInTurn() {
        AddEmployeeActivity form = openForm(new Intent());
        // Each step holds a field id to fill (0 means tap Save without filling), the value, and
        // the message expected next. The order shows the form reports only the first failing
        // field. A 9-digit contact "555111222" is invalid and the 10-digit one passes, as does the
        // 10-digit WhatsApp number after the 11-digit one fails. A blank email passes, yet
        // "zara@demo" is rejected before location is checked.
        Object[][] steps = {{0, "", R.string.error_field_employee_name_required},
                {R.id.et_employee_name, "Zara Khan", R.string.error_field_dob_required},
                {R.id.et_dob, "17-05-1990", R.string.error_field_contact_no_required},
                {R.id.et_contact_no, "555111222", R.string.error_field_mobile_number_invalid},
                {R.id.et_contact_no, "5551112222", R.string.error_field_whatsapp_no_required},
                {R.id.et_whatsapp_no, "55599900001", R.string.error_field_mobile_number_invalid},
                {R.id.et_whatsapp_no, "5559990000", R.string.error_field_base_salary_required},
                {R.id.et_base_salary, "2500", R.string.error_field_location_required},
                {R.id.et_email, "zara@demo", R.string.error_field_please_enter_valid_email},
                {R.id.et_email, "zara@demo.example", R.string.error_field_location_required},
                {R.id.et_location, "Riyadh", R.string.error_field_address_required},
                {R.id.et_address, "Olaya Street", R.string.error_field_country_required}};
        for (Object[] step : steps) {
            if ((int) step[0] != 0) {
                fill(form, (int) step[0], (String) step[1]);
            }
            save(form);
            // Each step waits until the snackbar shows the expected text.
            await(() -> form.getString((int) step[2]).equals(snackbar(form)));
        }
        // With no country chosen, the country spinner's selected view carries the error
        // "Required".
        assertEquals("Required", ((TextView) ((Spinner) form.findViewById(R.id.sp_country)).getSelectedView()).getError().toString());
        choose(form, R.id.sp_country, 1);
        save(form);
        // With a country but no state, the state check is the one that fails.
        await(() -> form.getString(R.string.error_field_state_required).equals(snackbar(form)));
        // None of the refused saves reached the server.
        assertEquals(0, server.store().rows("employees").size());
    }

    /** Taps a view of a row; the row's action reaches the screen through its handler. */
    private static void tap(Activity activity, int position, int id) {
        TestSupport.click(row(activity, position, id));
    }

    @Test
    public void editsAnEmployee() throws Exception {
        addEmployee("Zara Khan", "5551112222");
        // The seeded employee was stored with Saudi Arabia and Riyadh.
        EmployeeActivity list = openList(1);
        tap(list, 0, R.id.iv_edit);
        Intent open = shadowOf(list).getNextStartedActivity();
        AddEmployeeActivity form = openForm(open);
        Spinner states = form.findViewById(R.id.sp_state);
        // The edit form loads the states of the stored country, three of them, and preselects the
        // stored state.
        await(() -> states.getAdapter().getCount() == 3);
        // The stored date 1990-05-17 is shown as 17-05-1990.
        assertEquals("17-05-1990", ((EditText) form.findViewById(R.id.et_dob)).getText().toString());
        assertEquals("Riyadh", states.getSelectedItem().toString());

        fill(form, R.id.et_employee_name, "Zara Malik");
        // State position 2 is stored as Makkah.
        choose(form, R.id.sp_state, 2);
        save(form);
        await(form::isFinishing);
        // The lookup uses the contact number because the name has just changed.
        JSONObject stored = server.store().find("employees", "employee_contact_no", "5551112222");
        assertEquals("Zara Malik", stored.getString("employee_name"));
        assertEquals("Makkah", stored.getString("employee_state_name"));
        // A count of 1 shows the edit updated the existing row instead of adding another.
        assertEquals(1, server.store().rows("employees").size());
        shadowOf(list).receiveResult(open, Activity.RESULT_OK, new Intent());
        await(() -> text(row(list, 0, R.id.cv_employee_list_card), R.id.txt_employee_name).equals("Zara Malik"));
    }

    /** Taps a row action and answers Yes to its confirm box; waits for the snackbar it ends with. */
    private static void confirm(Activity list, int id, int message) {
        tap(list, 0, id);
        // Clicks Yes on the most recent alert dialog, the one the row action opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> list.getString(message).equals(snackbar(list)));
    }

    @Test
    public void blocksActivatesAndDeletesAnEmployee() throws Exception {
        addEmployee("Zara Khan", "5551112222");
        EmployeeActivity list = openList(1);
        // Blocking sets the row status to "Block", shows the activate button, and sets the login
        // user's status to "2".
        confirm(list, R.id.iv_block, R.string.success_message_employee_blocked);
        assertEquals("Block", text(row(list, 0, R.id.cv_employee_list_card), R.id.txt_status));
        assertEquals(View.VISIBLE, row(list, 0, R.id.fl_active).getVisibility());
        // The login user's name is the contact number followed by "@demo".
        assertEquals("2", server.store().find("users", "username", "5551112222@demo").getString("status"));

        confirm(list, R.id.iv_active, R.string.success_message_employee_active);
        assertEquals("Active", text(row(list, 0, R.id.cv_employee_list_card), R.id.txt_status));
        // Activating hides the activate button again.
        assertEquals(View.GONE, row(list, 0, R.id.fl_active).getVisibility());

        confirm(list, R.id.iv_delete, R.string.success_message_employee_deleted);
        await(() -> ((RecyclerView) list.findViewById(R.id.rv_employee_list)).getAdapter().getItemCount() == 0);
        // Deleting empties the list but keeps the stored row with employee_status 3.
        assertEquals(3, server.store().find("employees", "employee_name", "Zara Khan").getLong("employee_status"));
    }

    private static ManageEmployeeActivity openPermissions(Intent open) {
        ManageEmployeeActivity screen = Robolectric.buildActivity(ManageEmployeeActivity.class, open).setup().get();
        Switch editPurchase = screen.findViewById(R.id.sw_edit_purchase);
        // Waiting for edit-purchase to read "On" marks the permissions as loaded from the server.
        await(() -> editPurchase.getText().toString().equals("On"));
        return screen;
    }

    @Test
    public void setsPermissionsThatAreKept() throws Exception {
        addEmployee("Zara Khan", "5551112222");
        EmployeeActivity list = openList(1);
        row(list, 0, R.id.cv_employee_list_card).performLongClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's item listener with the manage item directly, as if it had been tapped.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.it_manage));
        // Runs the work the menu choice posted, so the permissions screen has been started before
        // its intent is read.
        shadowOf(list.getMainLooper()).idle();
        Intent open = shadowOf(list).getNextStartedActivity();
        ManageEmployeeActivity screen = openPermissions(open);
        assertEquals("Zara Khan", text(screen.getWindow().getDecorView(), R.id.txt_employee_details));

        // Each click toggles a switch, so edit-sales and delete-payment go from on to off.
        screen.findViewById(R.id.sw_edit_sales).performClick();
        screen.findViewById(R.id.sw_delete_payment).performClick();
        assertEquals("Off", text(screen.getWindow().getDecorView(), R.id.sw_edit_sales));
        screen.findViewById(R.id.btn_save).performClick();
        await(screen::isFinishing);

        // Reopening with the same intent reloads the permissions from the server, so the switches
        // show what was saved.
        ManageEmployeeActivity again = openPermissions(open);
        int[] ids = {R.id.sw_edit_sales, R.id.sw_edit_purchase, R.id.sw_edit_payment, R.id.sw_delete_sales,
                R.id.sw_delete_purchase, R.id.sw_delete_payment};
        // Only the two switches toggled off are off; the other four stay on.
        boolean[] expected = {false, true, true, true, true, false};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(expected[i], ((Switch) again.findViewById(ids[i])).isChecked());
        }
        // The off state is stored on the login user as "0".
        assertEquals("0", server.store().find("users", "username", "5551112222@demo").getString("edit_sales"));
    }

    @Test
    public void callsWhatsAppsAndMapsAnEmployee() throws Exception {
        // locationObj is shared static state; the coordinates are set only while the employee is
        // added and are removed in finally, so other tests never see them.
        SuperActivity.locationObj.put("latitude", "24.7136").put("longitude", "46.6753");
        try {
            addEmployee("Zara Khan", "5551112222");
        } finally {
            SuperActivity.locationObj.remove("latitude");
            SuperActivity.locationObj.remove("longitude");
        }
        EmployeeActivity list = openList(1);
        tap(list, 0, R.id.iv_phone);
        Intent call = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The dial intent carries the bare contact number, without the country code.
        assertEquals("tel:5551112222", call.getDataString());

        tap(list, 0, R.id.iv_whatsapp);
        // The link joins the country code 966 and the WhatsApp number 0551112222.
        assertEquals("https://wa.me/9660551112222", shadowOf(list).getNextStartedActivity().getDataString());

        tap(list, 0, R.id.iv_location);
        Intent map = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The map link takes the coordinates stored with the employee and labels the pin with the
        // name, and the intent targets the Google Maps app.
        assertEquals("http://maps.google.com/maps?q=loc:24.7136,46.6753 (Zara Khan)", map.getData().toString());
        assertEquals("com.google.android.apps.maps", map.getComponent().getPackageName());
    }

    @Test
    public void refusedAddShowsTheServerMessageAndStays() throws Exception {
        addEmployee("Zara Khan", "5551112222");
        AddEmployeeActivity form = openForm(new Intent());
        fillForm(form, "5551112222");
        // The second employee with the same contact is refused, and the snackbar shows the
        // server's own message.
        await(() -> "An employee with this contact number already exists".equals(snackbar(form)));
        assertTrue(!form.isFinishing());
        // The form stays open, and only the first employee is stored.
        assertEquals(1, server.store().rows("employees").size());
    }
}
