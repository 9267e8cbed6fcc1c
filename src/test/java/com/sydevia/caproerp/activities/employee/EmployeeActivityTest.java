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

    private static String snackbar(Activity activity) {
        return text(activity.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text);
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
}
