/*
 * Checks the user-wise report that is reached from the employee list. A newly added employee's
 * bills must show on their report, and the seeded admin's own bill on the admin's. The test adds
 * an employee through the server, finds the user created for them, and records bills made as that
 * user plus one made without a user. It then taps rows in the employee list and starts the report
 * from the intent each tap produced. Report pages are read through PartyReportsTest.page after a
 * date range is set.
 */
package com.sydevia.caproerp.activities.reports;

import static com.sydevia.caproerp.activities.reports.ReportsTestSupport.bill;
import static com.sydevia.caproerp.activities.reports.ReportsTestSupport.make;
import static com.sydevia.caproerp.TestSupport.rowText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.sydevia.caproerp.R;
import com.sydevia.caproerp.TestSupport;
import com.sydevia.caproerp.activities.employee.EmployeeActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import erpserver.ErpServer;

/** The user-wise report: an employee's own bills and payments, reached from the hub through the employee's row. */
@RunWith(RobolectricTestRunner.class)
public class UserwiseReportTest {

    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.login("admin@demo", "admin123");
    }

    @Test
    public void employeesRowOpensTheirOwnBillsAndPayments() throws Exception {
        JSONObject employee = new JSONObject().put("employee_name", "Omar Ali").put("emp_contact_no", "0501112222").put("branch_id", "1");
        ReportsTestSupport.post("user_add_edit_employee", "employee-data", employee, "1");
        // Adding the employee also creates a user whose username is the contact number followed by
        // @; its user_id ties the bills below to this employee.
        String userId = ErpServer.start().store().find("users", "username", "0501112222@").getString("user_id");
        // The extra argument records the bill as made by the employee; S/1/1 below has none and
        // shows up later on the seeded user's report.
        make("user_make_sale", bill("S/2/1", "2026-03-05", 1, 100, 15, 115), userId);
        make("user_make_sale", bill("S/2/2", "2026-03-06", 2, 200, 30, 50), userId);
        make("user_make_sale", bill("S/1/1", "2026-03-05", 1, 999, 0, 999));
        make("user_make_purchase_return", bill("PR/2/1", "2026-03-05", 1, 10, 0, 10), userId);

        EmployeeActivity employees = ReportsTestSupport.open("Userwise report", EmployeeActivity.class);
        RecyclerView list = employees.findViewById(R.id.rv_employee_list);
        // Waiting on row 1's name makes sure the list holds both the seeded user in row 0 and the
        // new employee.
        TestSupport.waitUntil(() -> rowText(list, 1, R.id.txt_employee_name).equals("Omar Ali"));
        assertEquals("Amal Admin", rowText(list, 0, R.id.txt_employee_name)); // the seeded users are employees too
        TestSupport.row(list, 1).findViewById(R.id.cv_employee_list_card).performClick();
        TestSupport.waitUntil(() -> shadowOf(employees).peekNextStartedActivity() != null);
        // The report is started from the tapped row's intent, so it receives the employee that row
        // passed, as the name field shows.
        UserwiseReportActivity report = ReportsTestSupport.start(UserwiseReportActivity.class, shadowOf(employees).getNextStartedActivity());
        assertEquals("Omar Ali", ((TextView) report.findViewById(R.id.ac_txt_employee)).getText().toString());

        ReportsTestSupport.range(report, "2026-03-01", "2026-03-31");
        View sales = PartyReportsTest.page(report, 0);
        TestSupport.waitUntil(() -> sales.findViewById(R.id.li_summary_view).getVisibility() == View.VISIBLE);
        RecyclerView rv = sales.findViewById(R.id.rv_tax_list);
        // Only the employee's two sales are listed, and S/2/2 from the 6th comes first.
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("#S/2/2", rowText(rv, 0, R.id.txt_bill_number));
        // Net is 115 + 230 = 345, and credit is what S/2/2 left unpaid, 230 − 50 = 180.
        assertEquals("SR.345.00", ((TextView) sales.findViewById(R.id.txt_net_total)).getText().toString());
        assertEquals("SR.180.00", ((TextView) sales.findViewById(R.id.txt_credit_total)).getText().toString());
        ReportsTestSupport.late(report, 549, "user_get_purchase_return_report", "purchase-data", new JSONObject()); // came back after a tab switch
        assertEquals("SR.345.00", ((TextView) sales.findViewById(R.id.txt_net_total)).getText().toString());

        ((TabLayout) report.findViewById(R.id.tab_layout)).getTabAt(3).select();
        View returns = PartyReportsTest.page(report, 3);
        TestSupport.waitUntil(() -> returns.findViewById(R.id.li_summary_view).getVisibility() == View.VISIBLE);
        assertEquals("#PR/2/1", rowText(returns.findViewById(R.id.rv_tax_list), 0, R.id.txt_bill_number));

        // Row 0, the seeded user, opens a second report that lists the bill made without an
        // explicit user.
        TestSupport.row(list, 0).findViewById(R.id.cv_employee_list_card).performClick();
        TestSupport.waitUntil(() -> shadowOf(employees).peekNextStartedActivity() != null);
        UserwiseReportActivity admin = ReportsTestSupport.start(UserwiseReportActivity.class, shadowOf(employees).getNextStartedActivity());
        ReportsTestSupport.range(admin, "2026-03-01", "2026-03-31");
        View own = PartyReportsTest.page(admin, 0);
        TestSupport.waitUntil(() -> own.findViewById(R.id.li_summary_view).getVisibility() == View.VISIBLE);
        assertEquals("#S/1/1", rowText(own.findViewById(R.id.rv_tax_list), 0, R.id.txt_bill_number));
    }
}
