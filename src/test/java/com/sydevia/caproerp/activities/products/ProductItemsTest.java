/*
 * Runs one add, edit, block, activate and delete path against the category, brand and unit type
 * list screens, which differ only in their activity class and view ids. Each test starts from the
 * test server with an admin login and no items, so the list opens on its error layout. itemJob
 * checks the empty-name error, then adds "Drinks" and renames it "Cold drinks". It finishes
 * through ProductsTestSupport.blockActivateAndDelete, which must leave the list empty again.
 */
package com.sydevia.caproerp.activities.products;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Categories, brands and unit types: add, edit, block, activate and delete from their list screens. */
@RunWith(RobolectricTestRunner.class)
public class ProductItemsTest {

    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.login("admin@demo", "admin123");
    }

    @Test
    public void categoryAddEditBlockActivateDelete() {
        itemJob(ProductCategoryActivity.class, R.id.rv_product_category_list, R.id.fab_add_category, R.id.et_category_name);
    }

    @Test
    public void brandAddEditBlockActivateDelete() {
        itemJob(ProductBrandActivity.class, R.id.rv_product_brand_list, R.id.fab_add_brand, R.id.et_brand_name);
    }

    @Test
    public void unitTypeAddEditBlockActivateDelete() {
        itemJob(ProductUnitTypeActivity.class, R.id.rv_product_unit_type_list, R.id.fab_add_unit_type, R.id.et_unit_type_name);
    }

    private void itemJob(Class<? extends Activity> screen, int listId, int addId, int nameId) {
        Activity list = Robolectric.buildActivity(screen).setup().get();
        RecyclerView rv = list.findViewById(listId);
        // The error layout shows once loading has finished and found no items, so the add below
        // starts from an empty list.
        TestSupport.waitUntil(() -> list.findViewById(R.id.li_error_layout).getVisibility() == View.VISIBLE);

        list.findViewById(addId).performClick();
        Activity form = ProductsTestSupport.form(list);
        // Saving with an empty name must leave the form open with a required error on the name
        // field.
        form.findViewById(R.id.btn_save).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_field_required), ((EditText) form.findViewById(nameId)).getError().toString());
        ((EditText) form.findViewById(nameId)).setText("Drinks");
        // ProductsTestSupport.save finishes the form and passes its result back to the list, which
        // then reloads.
        ProductsTestSupport.save(list, form);
        // With one item in the list, the new entry is at row 0, and the test waits for the reload
        // to show it.
        TestSupport.waitUntil(() -> "Drinks".equals(TestSupport.rowText(rv, 0, R.id.txt_item_filter_name)));

        TestSupport.row(rv, 0).findViewById(R.id.iv_edit).performClick();
        form = ProductsTestSupport.form(list);
        // The edit form opens already filled with the stored name.
        assertEquals("Drinks", ((EditText) form.findViewById(nameId)).getText().toString());
        ((EditText) form.findViewById(nameId)).setText("Cold drinks");
        ProductsTestSupport.save(list, form);
        TestSupport.waitUntil(() -> "Cold drinks".equals(TestSupport.rowText(rv, 0, R.id.txt_item_filter_name)));

        ProductsTestSupport.blockActivateAndDelete(rv);
        // After delete the list has no rows again, so it falls back to its error layout.
        assertEquals(View.VISIBLE, list.findViewById(R.id.li_error_layout).getVisibility());
    }
}
