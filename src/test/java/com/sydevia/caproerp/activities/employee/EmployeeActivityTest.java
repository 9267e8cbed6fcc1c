package com.sydevia.caproerp.activities.employee;

import static com.sydevia.caproerp.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import erpserver.ErpServer;

@RunWith(RobolectricTestRunner.class)
public class EmployeeActivityTest {

    private ErpServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
        TestSupport.login("admin@demo", "admin123");
    }

    /** Adds an employee through the app's service, as the add screen sends it. */
    private static void addEmployee(String name, String contact) throws Exception {
        SuperActivity host = Robolectric.buildActivity(SuperActivity.class).setup().get();
        JSONObject form = new JSONObject().put("employee_name", name).put("emp_dob", "1990-05-17").put("base_salary", "2500")
                .put("emp_contact_no", contact).put("country_code", "+966").put("emp_whatsapp_no", "0" + contact.substring(1))
                .put("emp_location", "Riyadh").put("emp_address", "Olaya Street").put("country_id", "1")
                .put("country_name", "Saudi Arabia").put("state_id", "1").put("state_name", "Riyadh");
        ReqRes[] answer = new ReqRes[1];
        GeneralService.getInstance(new CallBack() {
            public void onSuccess(int id, ReqRes reqRes) { answer[0] = reqRes; }
            public void onError(int id, String error) { throw new AssertionError(error); }
        }).addEditEmployee(host, form);
        waitUntil(() -> answer[0] != null);
        assertEquals(0, answer[0].errorCode);
    }

    private static EmployeeActivity openList(int rows) {
        EmployeeActivity activity = Robolectric.buildActivity(EmployeeActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_employee_list);
        waitUntil(() -> list.getAdapter().getItemCount() == rows && list.getChildCount() == rows);
        return activity;
    }

    private static View row(Activity activity, int position, int id) {
        RecyclerView list = activity.findViewById(R.id.rv_employee_list);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The text of the snackbar shown last. */
    private static String snackbar(Activity activity) {
        return snackbar(activity.getWindow().getDecorView(), null);
    }

    private static String snackbar(View view, String last) {
        if (view.getId() == com.google.android.material.R.id.snackbar_text) {
            return ((TextView) view).getText().toString();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            last = snackbar(((ViewGroup) view).getChildAt(i), last);
        }
        return last;
    }

    @Test
    public void listsAndSearchesEmployees() throws Exception {
        addEmployee("Zara Khan", "5551112222");
        addEmployee("Omar Ali", "5553334444");
        EmployeeActivity activity = openList(2);
        assertEquals("Omar Ali", text(row(activity, 0, R.id.cv_employee_list_card), R.id.txt_employee_name));
        assertEquals("966 5551112222", text(row(activity, 1, R.id.cv_employee_list_card), R.id.txt_contact_no));

        ((EditText) activity.findViewById(R.id.et_search)).setText("zar");
        RecyclerView list = activity.findViewById(R.id.rv_employee_list);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Zara Khan", text(row(activity, 0, R.id.cv_employee_list_card), R.id.txt_employee_name));
    }

    /** Opens the add form from the list, with the countries loaded. */
    private static AddEmployeeActivity openForm(Intent intent) {
        AddEmployeeActivity form = Robolectric.buildActivity(AddEmployeeActivity.class, intent).setup().get();
        Spinner states = form.findViewById(R.id.sp_state);
        waitUntil(() -> states.getAdapter() != null);
        return form;
    }

    private static void choose(Activity form, int spinnerId, int position) {
        Spinner spinner = form.findViewById(spinnerId);
        waitUntil(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > position);
        spinner.setSelection(position);
        waitUntil(() -> spinner.getSelectedItemPosition() == position);
    }

    private static void fill(Activity form, int id, String value) {
        ((EditText) form.findViewById(id)).setText(value);
    }

    @Test
    public void addsAnEmployee() {
        EmployeeActivity list = openList(0);
        assertEquals(View.VISIBLE, list.findViewById(R.id.li_error_layout).getVisibility());
        list.findViewById(R.id.fab_add_employee).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        AddEmployeeActivity form = openForm(open);
        assertEquals("+966", ((EditText) form.findViewById(R.id.et_country_code_1)).getText().toString());

        fill(form, R.id.et_employee_name, "Zara Khan");
        fill(form, R.id.et_dob, "17-05-1990");
        fill(form, R.id.et_contact_no, "5551112222");
        fill(form, R.id.et_whatsapp_no, "5559990000");
        fill(form, R.id.et_base_salary, "2500");
        fill(form, R.id.et_email, "zara@demo.example");
        fill(form, R.id.et_location, "Riyadh");
        fill(form, R.id.et_address, "Olaya Street");
        choose(form, R.id.sp_country, 2);
        choose(form, R.id.sp_state, 1);
        form.findViewById(R.id.btn_save).performClick();
        waitUntil(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        JSONObject stored = server.store().find("employees", "employee_name", "Zara Khan");
        assertEquals("1990-05-17", stored.optString("employee_dob"));
        assertEquals("Kerala", stored.optString("employee_state_name"));
        assertEquals("zara@demo.example", stored.optString("employee_email"));
        shadowOf(list).receiveResult(open, Activity.RESULT_OK, new Intent());
        waitUntil(() -> ((RecyclerView) list.findViewById(R.id.rv_employee_list)).getChildCount() == 1);
        assertEquals("Zara Khan", text(row(list, 0, R.id.cv_employee_list_card), R.id.txt_employee_name));
    }

    /** Taps save and lets a snackbar shown before give way to the new one. */
    private static void save(Activity form) {
        form.findViewById(R.id.btn_save).performClick();
        shadowOf(form.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void formChecksEachFieldInTurn() {
        AddEmployeeActivity form = openForm(new Intent());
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
            assertEquals(form.getString((int) step[2]), snackbar(form));
        }
        assertEquals("Required", ((TextView) ((Spinner) form.findViewById(R.id.sp_country)).getSelectedView()).getError().toString());
        choose(form, R.id.sp_country, 1);
        save(form);
        assertEquals(form.getString(R.string.error_field_state_required), snackbar(form));
        assertEquals(0, server.store().rows("employees").size());
    }
}
