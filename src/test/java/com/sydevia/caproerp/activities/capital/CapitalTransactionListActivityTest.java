/*
 * Tests the capital transaction list and its add/edit form against the test server, logged in as
 * admin. Entries are posted through ExpCapTestSupport, the list is opened with open, which waits
 * for an expected row count, and totals, the date filter, text search, validation, edit and delete
 * are checked against the list and the server's stored rows. The list and rv fields are set by
 * open and are shared by the checks that follow it.
 */
package com.sydevia.caproerp.activities.capital;

import static com.sydevia.caproerp.TestSupport.row;
import static com.sydevia.caproerp.TestSupport.rowText;
import static com.sydevia.caproerp.activities.expense.ExpCapTestSupport.stored;
import static com.sydevia.caproerp.activities.expense.ExpCapTestSupport.text;
import static com.sydevia.caproerp.activities.expense.ExpCapTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.TestSupport;
import com.sydevia.caproerp.activities.expense.ExpCapTestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class CapitalTransactionListActivityTest {

    private CapitalTransactionListActivity list;
    private RecyclerView rv;

    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.login("admin@demo", "admin123");
    }

    /**
     * Waits until the list shows exactly this many rows, so checks run only after the server's
     * answer has arrived.
     */
    private void open(int rows) {
        list = Robolectric.buildActivity(CapitalTransactionListActivity.class).setup().get();
        rv = list.findViewById(R.id.rv_capital_transaction_list);
        ExpCapTestSupport.awaitRows(list, rv, rows);
    }

    @Test
    public void listsTheDateRangeWithItsTotalAndSearchesIt() throws Exception {
        // Only the entry posted at offset 0 falls in the default range, so the list opens with one
        // row and a total of 500.
        ExpCapTestSupport.post("CA020", null, 0, "500", "1");
        ExpCapTestSupport.post("CA020", null, -10, "250", "3");
        ExpCapTestSupport.post("CA020", null, -40, "100", "1");
        open(1);
        assertEquals("SR.500.00", text(list, R.id.txt_total_amount));

        list.findViewById(R.id.iv_search).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.li_filter).getVisibility());
        // Moving the start date 15 days back brings in the −10 entry but not the −40 one: 500 +
        // 250 = 750.
        ExpCapTestSupport.pickDate(list.findViewById(R.id.et_start_date), -15);
        list.findViewById(R.id.fl_search).performClick();
        TestSupport.waitUntil(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("SR.750.00", text(list, R.id.txt_total_amount));

        list.findViewById(R.id.iv_search).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.li_search).getVisibility());
        // "car" leaves only the 250 entry, the one posted with "3", the same value the edit test
        // shows as "Card".
        type(list, R.id.et_search, "car");
        TestSupport.waitUntil(() -> rv.getAdapter().getItemCount() == 1);
        // Row prices carry a "/-" suffix that the total label does not.
        assertEquals("SR.250.00/-", rowText(rv, 0, R.id.txt_price));
    }

    @Test
    public void addsACapitalEntryOnceItsRequiredFieldsAreFilled() throws Exception {
        open(0);
        list.findViewById(R.id.fab_add_capital).performClick();
        Activity form = ExpCapTestSupport.form(list);
        type(form, R.id.et_note, "Owner investment");
        // With only a note filled in, save is refused with a field error on the amount and a
        // snackbar.
        form.findViewById(R.id.btn_save).performClick();
        assertEquals(form.getString(R.string.error_field_required), ((EditText) form.findViewById(R.id.et_amount)).getError().toString());
        assertEquals("Amount is required", ExpCapTestSupport.snackbar(form));

        type(form, R.id.et_amount, "500");
        ExpCapTestSupport.select(form.findViewById(R.id.sp_payment_method), "Card");
        ExpCapTestSupport.pickDate(form.findViewById(R.id.et_date), -1);
        ExpCapTestSupport.save(list, form, R.id.btn_save);
        JSONObject capital = stored("CA020").get(0);
        assertEquals(500, capital.getDouble("amount"), 0);
        assertEquals("Card", capital.getString("pay_method_name"));
        assertEquals("Owner investment", capital.getString("note"));
        // The date picked one day back is stored as an ISO date in maked_date.
        assertEquals(LocalDate.now().minusDays(1).toString(), capital.getString("maked_date"));
    }

    @Test
    public void editsAndDeletesAnEntryFromTheLongPressMenu() throws Exception {
        ExpCapTestSupport.post("CA020", null, 0, "500", "3");
        open(1);
        ExpCapTestSupport.rowMenu(row(rv, 0), R.id.it_edit);
        Activity form = ExpCapTestSupport.form(list);
        // The edit form is filled from the entry, with the amount shown as a double.
        assertEquals("500.0", text(form, R.id.et_amount));
        Spinner methods = form.findViewById(R.id.sp_payment_method);
        // The payment methods load asynchronously, so the test waits for the entry's method to be
        // selected before editing.
        TestSupport.waitUntil(() -> "Card".equals(String.valueOf(methods.getSelectedItem())));
        type(form, R.id.et_amount, "750");
        ExpCapTestSupport.save(list, form, R.id.btn_save);
        TestSupport.waitUntil(() -> "SR.750.00/-".equals(rowText(rv, 0, R.id.txt_price)));
        // One stored entry after saving shows the edit updated it rather than adding another.
        assertEquals(1, stored("CA020").size());
        assertEquals(LocalDate.now().toString(), stored("CA020").get(0).getString("maked_date"));

        // The delete goes through a confirmation that the helper accepts.
        ExpCapTestSupport.confirm(() -> ExpCapTestSupport.rowMenu(row(rv, 0), R.id.it_delete));
        // With its only entry deleted, the list shows the error layout and the server holds no
        // capital entries.
        TestSupport.waitUntil(() -> list.findViewById(R.id.li_error_layout).getVisibility() == View.VISIBLE);
        assertTrue(stored("CA020").isEmpty());
    }
}
