/*
 * Robolectric tests for the expense summary, which totals expenses per category over a date range,
 * the per-category expense list, the add and edit expense form, and the expense category screen.
 * Entries are seeded with ExpCapTestSupport.post under the table code EXA017, screens are opened
 * the way the app starts them, and each check waits for the asynchronously loaded rows before
 * reading them. Results are checked both on screen and in the stored masters, which exclude
 * deleted entries.
 */
package com.sydevia.caproerp.activities.expense;

import static com.sydevia.caproerp.activities.expense.ExpCapTestSupport.day;
import static com.sydevia.caproerp.activities.expense.ExpCapTestSupport.post;
import static com.sydevia.caproerp.TestSupport.row;
import static com.sydevia.caproerp.TestSupport.rowText;
import static com.sydevia.caproerp.activities.expense.ExpCapTestSupport.stored;
import static com.sydevia.caproerp.activities.expense.ExpCapTestSupport.text;
import static com.sydevia.caproerp.activities.expense.ExpCapTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.TestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.time.LocalDate;

import erpserver.ErpServer;

@RunWith(RobolectricTestRunner.class)
public class ExpenseCategoryWiseActivityTest {

    /**
     * Set by open, which must run before openFirstCategory or any test that reads rows.
     */
    private ExpenseCategoryWiseActivity summary;
    private RecyclerView rv;

    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.login("admin@demo", "admin123");
    }

    private void open(int rows) {
        summary = Robolectric.buildActivity(ExpenseCategoryWiseActivity.class).setup().get();
        rv = summary.findViewById(R.id.rv_expense_list);
        // With zero rows this waits for the empty-state layout instead of a row count.
        ExpCapTestSupport.awaitRows(summary, rv, rows);
    }

    /** Opens the expenses of the summary's first category. */
    private ExpenseListActivity openFirstCategory(int rows) {
        // Tapping the card starts the category's expense list for a result; form builds that
        // screen from the started intent.
        row(rv, 0).findViewById(R.id.rl_expense_card).performClick();
        ExpenseListActivity list = (ExpenseListActivity) ExpCapTestSupport.form(summary);
        RecyclerView listRv = list.findViewById(R.id.rv_expense_list);
        TestSupport.waitUntil(() -> listRv.getVisibility() == View.VISIBLE && listRv.getAdapter().getItemCount() == rows);
        return list;
    }

    @Test
    public void sumsExpensesPerCategoryOverTheDateRangeAndOpensOneCategory() throws Exception {
        // The entries fall on today, today, three days ago and forty days ago.
        post("EXA017", "Rent", 0, "1000", "1");
        post("EXA017", "Fuel", 0, "120.5", "1");
        post("EXA017", "Fuel", -3, "79.5", "3");
        post("EXA017", "Rent", -40, "500", "1");
        open(2);
        // The default range counts only today's two entries: 1000 + 120.5 = 1120.50, shown with
        // the "SR." prefix and two decimals.
        assertEquals("SR.1120.50", text(summary, R.id.txt_total_amount));

        summary.findViewById(R.id.iv_search).performClick();
        // With the start date ten days back, Fuel becomes 120.5 + 79.5 = 200.00, while Rent stays
        // 1000.00 because its 40-day-old entry is still outside the range.
        ExpCapTestSupport.pickDate(summary.findViewById(R.id.et_start_date), -10);
        summary.findViewById(R.id.fl_search).performClick();
        TestSupport.waitUntil(() -> "SR.200.00".equals(rowText(rv, 0, R.id.txt_total_amount)));
        assertEquals("Fuel", rowText(rv, 0, R.id.txt_category_name));
        assertEquals("SR.1000.00", rowText(rv, 1, R.id.txt_total_amount));
        assertEquals("SR.1200.00", text(summary, R.id.txt_total_amount));

        ExpenseListActivity list = openFirstCategory(2);
        assertEquals("Fuel", text(list, R.id.txt_app_name));
        // The list inherits both the category, as its title, and the chosen start date from the
        // summary.
        assertEquals(day(-10), text(list, R.id.et_start_date));
        assertEquals("SR.200.00", text(list, R.id.txt_total_amount));
    }

    @Test
    public void listsTheExpensesOfEveryCategoryWhenOpenedWithoutOne() throws Exception {
        post("EXA017", "Rent", 0, "1000", "1");
        post("EXA017", "Fuel", 0, "120.5", "1");
        // Started with no category, the list shows every category's expenses for the default
        // range.
        ExpenseListActivity list = Robolectric.buildActivity(ExpenseListActivity.class).setup().get();
        RecyclerView listRv = list.findViewById(R.id.rv_expense_list);
        TestSupport.waitUntil(() -> listRv.getVisibility() == View.VISIBLE && listRv.getAdapter().getItemCount() == 2);
        assertEquals("SR.1120.50", text(list, R.id.txt_total_amount));
    }

    @Test
    public void addsAnExpenseOnceItsRequiredFieldsAreFilled() throws Exception {
        open(0);
        summary.findViewById(R.id.fab_add_expense).performClick();
        Activity form = ExpCapTestSupport.form(summary);
        // Saving an empty form marks only the category field and shows its message; the amount is
        // checked on the next save.
        form.findViewById(R.id.btn_save).performClick();
        assertEquals(form.getString(R.string.error_field_required), ((EditText) form.findViewById(R.id.ac_txt_category)).getError().toString());
        assertEquals("Category name is required", ExpCapTestSupport.snackbar(form));

        type(form, R.id.ac_txt_category, "Travel");
        form.findViewById(R.id.btn_save).performClick();
        assertEquals(form.getString(R.string.error_field_required), ((EditText) form.findViewById(R.id.et_amount)).getError().toString());
        assertEquals("Amount is required", ExpCapTestSupport.snackbar(form));

        type(form, R.id.et_amount, "250");
        // The payment method is picked by its label; it is stored as pay_method_name.
        ExpCapTestSupport.select(form.findViewById(R.id.sp_payment_method), "Card");
        type(form, R.id.et_note, "Taxi");
        ExpCapTestSupport.pickDate(form.findViewById(R.id.et_date), 0);
        // The form's result is handed back to the summary, which reloads and shows the new
        // category row.
        ExpCapTestSupport.save(summary, form, R.id.btn_save);
        TestSupport.waitUntil(() -> "Travel".equals(rowText(rv, 0, R.id.txt_category_name)));
        assertEquals("SR.250.00", text(summary, R.id.txt_total_amount));
        // stored returns only masters that are not deleted, so this is the single expense just
        // saved.
        JSONObject expense = stored("EXA017").get(0);
        assertEquals(250, expense.getDouble("amount"), 0);
        assertEquals("Card", expense.getString("pay_method_name"));
        assertEquals("Taxi", expense.getString("note"));
    }

    @Test
    public void editsAndDeletesAnExpenseFromTheListsLongPressMenu() throws Exception {
        // An entry posted with pay_method_id "3" opens in the edit form as "Card".
        post("EXA017", "Fuel", 0, "120.5", "3");
        open(1);
        ExpenseListActivity list = openFirstCategory(1);
        RecyclerView listRv = list.findViewById(R.id.rv_expense_list);

        ExpCapTestSupport.rowMenu(row(listRv, 0), R.id.it_edit);
        Activity form = ExpCapTestSupport.form(list);
        assertEquals("Fuel", text(form, R.id.ac_txt_category));
        // The amount field shows the raw stored value "120.5", not the formatted total.
        assertEquals("120.5", text(form, R.id.et_amount));
        Spinner methods = form.findViewById(R.id.sp_payment_method);
        TestSupport.waitUntil(() -> "Card".equals(String.valueOf(methods.getSelectedItem())));
        type(form, R.id.et_amount, "150");
        ExpCapTestSupport.save(list, form, R.id.btn_save);
        // List rows format the price as "SR." with two decimals and a trailing "/-".
        TestSupport.waitUntil(() -> "SR.150.00/-".equals(rowText(listRv, 0, R.id.txt_price)));
        assertEquals(1, stored("EXA017").size());
        assertEquals(LocalDate.now().toString(), stored("EXA017").get(0).getString("maked_date"));
        // Saving under the existing category "Fuel" does not add a second category.
        assertEquals(1, ErpServer.start().store().rows("expense_categories").size());

        ExpCapTestSupport.confirm(() -> ExpCapTestSupport.rowMenu(row(listRv, 0), R.id.it_delete));
        TestSupport.waitUntil(() -> "Deleted successfully".equals(ExpCapTestSupport.snackbar(list)));
        assertTrue(stored("EXA017").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Once its last expense is deleted, the list screen closes itself within a second of fake
        // time.
        assertTrue(list.isFinishing());
    }

    @Test
    public void addsEditsBlocksActivatesAndDeletesAnExpenseCategory() {
        open(0);
        summary.findViewById(R.id.fab_expense_categories).performClick();
        // The category screen is started with a plain intent rather than for a result, so it is
        // built from getNextStartedActivity.
        Activity categories = Robolectric.buildActivity(ExpenseCategoryActivity.class, shadowOf(summary).getNextStartedActivity()).setup().get();
        RecyclerView list = categories.findViewById(R.id.rv_expense_category_list);
        TestSupport.waitUntil(() -> categories.findViewById(R.id.li_error_layout).getVisibility() == View.VISIBLE);

        categories.findViewById(R.id.fab_add_expense_category).performClick();
        Activity form = ExpCapTestSupport.form(categories);
        form.findViewById(R.id.btn_save).performClick();
        assertEquals(form.getString(R.string.error_field_required), ((EditText) form.findViewById(R.id.et_category_name)).getError().toString());
        type(form, R.id.et_category_name, "Rent");
        ExpCapTestSupport.save(categories, form, R.id.btn_save);
        TestSupport.waitUntil(() -> "Rent".equals(rowText(list, 0, R.id.txt_item_filter_name)));

        row(list, 0).findViewById(R.id.iv_edit).performClick();
        form = ExpCapTestSupport.form(categories);
        assertEquals("Rent", text(form, R.id.et_category_name));
        type(form, R.id.et_category_name, "House rent");
        ExpCapTestSupport.save(categories, form, R.id.btn_save);
        TestSupport.waitUntil(() -> "House rent".equals(rowText(list, 0, R.id.txt_item_filter_name)));

        ExpCapTestSupport.confirm(() -> row(list, 0).findViewById(R.id.iv_block).performClick());
        TestSupport.waitUntil(() -> "Block".equals(rowText(list, 0, R.id.txt_status)));
        ExpCapTestSupport.confirm(() -> row(list, 0).findViewById(R.id.iv_active).performClick());
        TestSupport.waitUntil(() -> "Active".equals(rowText(list, 0, R.id.txt_status)));
        ExpCapTestSupport.confirm(() -> row(list, 0).findViewById(R.id.iv_delete).performClick());
        // Deleting the only category hides the list and brings back the empty state.
        TestSupport.waitUntil(() -> list.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, categories.findViewById(R.id.li_error_layout).getVisibility());
    }

    @Test
    public void clearingAPickedCategorySavesTheOneTypedAfter() throws Exception {
        // The 40-day-old Rent entry keeps the summary empty while still supplying "Rent" as a
        // suggestion.
        post("EXA017", "Rent", -40, "500", "1");
        open(0);
        summary.findViewById(R.id.fab_add_expense).performClick();
        Activity form = ExpCapTestSupport.form(summary);
        AutoCompleteTextView category = form.findViewById(R.id.ac_txt_category);
        TestSupport.waitUntil(() -> category.getAdapter() != null);
        category.setText("re");
        // The prefix "re" leaves exactly one suggestion.
        TestSupport.waitUntil(() -> category.getAdapter().getCount() == 1);
        category.showDropDown(); // a device opens it as the text is typed
        // The dropdown's list view is reached through the private mPopup field, then measured and
        // laid out so that child 0 exists to be clicked.
        ListView suggestions = ((ListPopupWindow) ReflectionHelpers.getField(category, "mPopup")).getListView();
        suggestions.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        suggestions.layout(0, 0, 1080, 600);
        suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);
        assertEquals("Rent", category.getText().toString());
        // A touch released one pixel inside the field's right edge clears the picked category.
        category.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, category.getRight() - 1, 1, 0));
        assertEquals("", category.getText().toString());

        type(form, R.id.ac_txt_category, "Travel");
        type(form, R.id.et_amount, "20");
        ExpCapTestSupport.select(form.findViewById(R.id.sp_payment_method), "Cash");
        ExpCapTestSupport.save(summary, form, R.id.btn_save);
        TestSupport.waitUntil(() -> "Travel".equals(rowText(rv, 0, R.id.txt_category_name)));
        // Travel is the second stored expense, after the seeded Rent, and keeps the name typed
        // after clearing.
        assertEquals("Travel", stored("EXA017").get(1).getString("category_name"));
    }
}
