package com.sydevia.caproerp.activities.products;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.TestSupport;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Rows of the product screens' lists, and the confirmation their row actions ask for. */
final class ProductsTestSupport {

    private ProductsTestSupport() {
    }

    /** Taps a row action and answers Yes in the confirmation dialog it opens. */
    static void confirm(View action) {
        ShadowDialog.reset();
        action.performClick();
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Blocks, activates and deletes the list's first row through its actions, waiting for each to show. */
    static void blockActivateAndDelete(RecyclerView rv) {
        confirm(TestSupport.row(rv, 0).findViewById(R.id.iv_block));
        TestSupport.waitUntil(() -> "Block".equals(TestSupport.rowText(rv, 0, R.id.txt_status)));
        confirm(TestSupport.row(rv, 0).findViewById(R.id.iv_active));
        TestSupport.waitUntil(() -> "Active".equals(TestSupport.rowText(rv, 0, R.id.txt_status)));
        confirm(TestSupport.row(rv, 0).findViewById(R.id.iv_delete));
        TestSupport.waitUntil(() -> rv.getVisibility() == View.GONE);
    }

    /** The screen the given one just started for a result, created as the system would. */
    static Activity form(Activity from) {
        TestSupport.waitUntil(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(shadowOf(intent).getIntentClass().asSubclass(Activity.class), intent).setup().get();
    }

    /** Taps Save on a form and, once the server accepted it and the form closed, hands its result back. */
    static void save(Activity from, Activity form) {
        form.findViewById(R.id.btn_save).performClick();
        TestSupport.waitUntil(form::isFinishing);
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent, shadowOf(form).getResultCode(), new Intent());
    }

    /** Adds a category, brand or unit type through its add screen. */
    static void addItem(Class<? extends Activity> screen, int nameId, String name) {
        Activity form = Robolectric.buildActivity(screen).setup().get();
        ((EditText) form.findViewById(nameId)).setText(name);
        form.findViewById(R.id.btn_save).performClick();
        TestSupport.waitUntil(form::isFinishing);
    }

    /** Opens the add-product form from the product list and waits for its lists to arrive. */
    static AddProductActivity openAddForm(ProductsActivity list) {
        list.findViewById(R.id.fab_add_product).performClick();
        return loaded((AddProductActivity) form(list));
    }

    /** Waits until the product form's lists have arrived and its spinners show a selection. */
    static AddProductActivity loaded(AddProductActivity form) {
        Spinner units = form.findViewById(R.id.sp_unit_types);
        Spinner categories = form.findViewById(R.id.sp_categories);
        TestSupport.waitUntil(() -> units.getAdapter() != null && units.getAdapter().getCount() > 1
                && units.getSelectedView() != null && categories.getSelectedView() != null);
        return form;
    }

    /** Fills the required fields of the add-product form: name, prices, stock, first category and unit type. */
    static void fill(Activity form, String name, String price) {
        text(form, R.id.et_product_name, name);
        text(form, R.id.et_price, price);
        text(form, R.id.et_buy_price, "1");
        text(form, R.id.et_stock, "10");
        select(form.findViewById(R.id.sp_categories), 1);
        select(form.findViewById(R.id.sp_unit_types), 1);
    }

    static void text(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        TestSupport.waitUntil(() -> spinner.getSelectedView() != null);
    }

    /** Saves a new product and answers No to "add more?", which closes the form back to the list. */
    static void saveNewProduct(ProductsActivity list, Activity form) {
        ShadowDialog.reset();
        form.findViewById(R.id.btn_save).performClick();
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.waitUntil(form::isFinishing);
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, shadowOf(form).getResultCode(), new Intent());
    }

    /** The text of the snackbar the screen shows, or null. */
    static String snackbar(Activity activity) {
        TextView text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }
}
