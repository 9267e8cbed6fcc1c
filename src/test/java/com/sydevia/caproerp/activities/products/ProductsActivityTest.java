/*
 * Drives the product list and its add and edit form against the ErpServer from
 * TestSupport.server(). Tests check both the screens and the rows the server stores. setUp logs in
 * as admin, adds one category, brand and unit type, and waits until the empty list shows its error
 * layout. The tests cover a full add, edit, block, activate and delete pass, and a save refused by
 * the server. They also cover blocked categories left out of the form, search, the extra-unit
 * dialog, including across recreation, barcode scanning through ScannerActivity's result, and
 * image upload. Forms are opened and saved through ProductsTestSupport, which hands each form's
 * result back to the list.
 */
package com.sydevia.caproerp.activities.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sydevia.caproerp.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.sydevia.caproerp.TestSupport;
import com.sydevia.caproerp.activities.utils.ScannerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import erpserver.ErpServer;

@RunWith(RobolectricTestRunner.class)
public class ProductsActivityTest {

    /**
     * Kept so tests can read the server's stored rows and build URLs from its base address.
     */
    private ErpServer server;
    private ProductsActivity list;
    private RecyclerView rv;

    @Before
    public void setUp() {
        server = TestSupport.server();
        TestSupport.login("admin@demo", "admin123");
        ProductsTestSupport.addItem(AddProductCategoryActivity.class, R.id.et_category_name, "Fruit");
        ProductsTestSupport.addItem(AddProductBrandActivity.class, R.id.et_brand_name, "Farm");
        ProductsTestSupport.addItem(AddProductUnitTypeActivity.class, R.id.et_unit_type_name, "Kg");
        list = Robolectric.buildActivity(ProductsActivity.class).setup().get();
        rv = list.findViewById(R.id.rv_product_list);
        // An empty product list shows the error layout, so this wait marks the list's first load
        // as done.
        TestSupport.waitUntil(() -> list.findViewById(R.id.li_error_layout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void addEditBlockActivateDeleteProduct() throws Exception {
        AddProductActivity form = ProductsTestSupport.openAddForm(list);
        // A new form suggests barcode "1" when no product exists; once Apple holds 1, the next
        // form suggests "2".
        assertEquals("1", ((EditText) form.findViewById(R.id.et_barcode)).getText().toString());
        form.findViewById(R.id.btn_save).performClick();
        // Saving without a name keeps the form open with a required error on the name field.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_field_required), ((EditText) form.findViewById(R.id.et_product_name)).getError().toString());
        ProductsTestSupport.fill(form, "Apple", "12.5");
        // Position 1 of the brand spinner is the one brand added in setUp, as the stored
        // brand_name "Farm" shows.
        ProductsTestSupport.select(form.findViewById(R.id.sp_brands), 1);
        ProductsTestSupport.saveNewProduct(list, form);
        TestSupport.waitUntil(() -> "Apple".equals(TestSupport.rowText(rv, 0, R.id.txt_product_name)));
        // The price is shown with two decimals after "SR.", so 12.5 becomes "SR.12.50".
        assertEquals("SR.12.50", TestSupport.rowText(rv, 0, R.id.txt_price));
        // The stored row carries brand and unit type names as well as their ids.
        JSONObject stored = server.store().rows("products").get(0);
        assertEquals("Farm", stored.getString("brand_name"));
        assertEquals("Kg", stored.getString("unit_type_name"));

        TestSupport.row(rv, 0).findViewById(R.id.iv_edit).performClick();
        // Waits for the edit form to finish loading the product before reading its fields.
        AddProductActivity edit = ProductsTestSupport.loaded((AddProductActivity) ProductsTestSupport.form(list));
        assertEquals("Apple", ((EditText) edit.findViewById(R.id.et_product_name)).getText().toString());
        ProductsTestSupport.text(edit, R.id.et_price, "14");
        ProductsTestSupport.save(list, edit);
        TestSupport.waitUntil(() -> "SR.14.00".equals(TestSupport.rowText(rv, 0, R.id.txt_price)));

        ProductsTestSupport.blockActivateAndDelete(rv);
        // After the delete step the stored row's product_status must be 3.
        assertEquals(3, stored.getInt("product_status"));
    }

    @Test
    public void savingRefusedByServerKeepsFormOpenWithItsMessage() {
        AddProductActivity form = ProductsTestSupport.openAddForm(list);
        ProductsTestSupport.fill(form, "Apple", "3");
        ProductsTestSupport.saveNewProduct(list, form);
        AddProductActivity second = ProductsTestSupport.openAddForm(list);
        assertEquals("2", ((EditText) second.findViewById(R.id.et_barcode)).getText().toString());
        ProductsTestSupport.fill(second, "Pear", "4");
        // The second product reuses barcode 1, already held by Apple, so the server refuses it.
        ProductsTestSupport.text(second, R.id.et_barcode, "1");
        second.findViewById(R.id.btn_save).performClick();
        // The server's refusal text appears in the form's snackbar, and the form is not finished.
        TestSupport.waitUntil(() -> "The barcode 1 is already used by Apple".equals(ProductsTestSupport.snackbar(second)));
        assertFalse(second.isFinishing());
        // Only Apple reached the server's store.
        assertEquals(1, server.store().rows("products").size());
    }

    @Test
    public void blockedCategoryIsNotOfferedInProductForm() {
        ProductCategoryActivity categories = Robolectric.buildActivity(ProductCategoryActivity.class).setup().get();
        RecyclerView rows = categories.findViewById(R.id.rv_product_category_list);
        TestSupport.waitUntil(() -> TestSupport.row(rows, 0) != null);
        // Blocks the only category through its confirmation, then waits for the row to show
        // "Block".
        ProductsTestSupport.confirm(TestSupport.row(rows, 0).findViewById(R.id.iv_block));
        TestSupport.waitUntil(() -> "Block".equals(TestSupport.rowText(rows, 0, R.id.txt_status)));

        AddProductActivity form = ProductsTestSupport.openAddForm(list);
        Spinner category = form.findViewById(R.id.sp_categories);
        // With the only category blocked, the spinner has a single entry. Saving still marks the
        // spinner required, so that entry is not a usable category.
        assertEquals(1, category.getAdapter().getCount());
        ProductsTestSupport.text(form, R.id.et_product_name, "Apple");
        form.findViewById(R.id.btn_save).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_field_required), ((TextView) category.getSelectedView()).getError().toString());
    }

    @Test
    public void listAndSearchProducts() {
        for (String name : new String[]{"Banana", "Apple"}) {
            AddProductActivity form = ProductsTestSupport.openAddForm(list);
            ProductsTestSupport.fill(form, name, "3");
            ProductsTestSupport.saveNewProduct(list, form);
        }
        TestSupport.waitUntil(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("Apple", TestSupport.rowText(rv, 0, R.id.txt_product_name));
        assertEquals("Banana", TestSupport.rowText(rv, 1, R.id.txt_product_name));

        ProductsTestSupport.text(list, R.id.et_search, "ban");
        TestSupport.waitUntil(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("Banana", TestSupport.rowText(rv, 0, R.id.txt_product_name));
        ProductsTestSupport.text(list, R.id.et_search, "");
        TestSupport.waitUntil(() -> rv.getAdapter().getItemCount() == 2);
    }

    @Test
    public void addExtraUnitInMultiUnitDialog() throws Exception {
        // A second unit type is added so the extra-unit dialog has more than one to choose from.
        ProductsTestSupport.addItem(AddProductUnitTypeActivity.class, R.id.et_unit_type_name, "Box");
        AddProductActivity form = ProductsTestSupport.openAddForm(list);
        ProductsTestSupport.fill(form, "Apple", "3");
        form.findViewById(R.id.txt_add_more_units).performClick();
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Applying the dialog with no unit type chosen shows a toast and adds no unit.
        dialog.findViewById(R.id.btn_apply).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_field_unit_type_required), ShadowToast.getTextOfLatestToast());
        // The stored row below shows that position 2 of this spinner is Kg.
        ProductsTestSupport.select(dialog.findViewById(R.id.sp_unit_types), 2);
        ((EditText) dialog.findViewById(R.id.et_barcode)).setText("1001");
        ((EditText) dialog.findViewById(R.id.et_quantity)).setText("12");
        ((EditText) dialog.findViewById(R.id.et_cost)).setText("30");
        ((EditText) dialog.findViewById(R.id.et_price)).setText("33");
        // A filled dialog adds one row to the form's unit list before the product is saved.
        dialog.findViewById(R.id.btn_apply).performClick();
        RecyclerView units = form.findViewById(R.id.rv_multi_units);
        assertEquals(1, units.getAdapter().getItemCount());
        ProductsTestSupport.saveNewProduct(list, form);

        JSONObject unit = server.store().rows("multi_units").get(0);
        assertEquals("Kg", unit.getString("unit_type_name"));
        assertEquals("1001", unit.getString("barcode"));
        // Quantity reaches the store as the number 12, not as text.
        assertEquals(12, unit.getDouble("quantity"), 0);
        TestSupport.waitUntil(() -> TestSupport.row(rv, 0) != null);
        TestSupport.row(rv, 0).findViewById(R.id.iv_edit).performClick();
        AddProductActivity edit = ProductsTestSupport.loaded((AddProductActivity) ProductsTestSupport.form(list));
        // Editing loads the saved extra unit back into the form's list, and saving it again keeps
        // its barcode.
        assertEquals(1, ((RecyclerView) edit.findViewById(R.id.rv_multi_units)).getAdapter().getItemCount());
        ProductsTestSupport.save(list, edit);
        assertEquals("1001", server.store().rows("multi_units").get(0).getString("barcode"));
    }

    @Test
    public void theExtraUnitDialogClosesWhenTheFormTurns() {
        list.findViewById(R.id.fab_add_product).performClick();
        // The form is built from the intent the list started, so it opens exactly as the list
        // asked.
        ActivityController<AddProductActivity> form = Robolectric.buildActivity(AddProductActivity.class, shadowOf(list).getNextStartedActivityForResult().intent).setup();
        ProductsTestSupport.loaded(form.get()).findViewById(R.id.txt_add_more_units).performClick();
        TestSupport.waitUntil(() -> TestSupport.dialogOpen(form.get()));
        // Recreating the activity, as a configuration change does, must not leave the extra-unit
        // dialog showing on the new instance.
        form.recreate();
        ProductsTestSupport.loaded(form.get());
        assertFalse(TestSupport.dialogOpen(form.get()));
    }

    @Test
    public void scanBarcodeIntoAddForm() throws Exception {
        AddProductActivity form = ProductsTestSupport.openAddForm(list);
        EditText barcode = form.findViewById(R.id.et_barcode);
        // A single up event at x 100000, y 10 on the barcode field is enough for the form to start
        // the scanner for a result.
        barcode.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100000, 10, 0));
        Intent scan = shadowOf(form).getNextStartedActivityForResult().intent;
        // The scanner is asked for one code at a time through the "params" extra.
        assertEquals("single", scan.getStringExtra("params"));

        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, scan).setup().get();
        // Handing the scanner a decoded EAN-13 result finishes it with that code as its result.
        scanner.handleResult(new Result("8901234567890", null, null, BarcodeFormat.EAN_13));
        assertTrue(scanner.isFinishing());
        // Feeds the scanner's result code and intent back to the form, as the system would, and
        // the barcode field takes the code.
        shadowOf(form).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("8901234567890", barcode.getText().toString());

        ProductsTestSupport.fill(form, "Apple", "3");
        ProductsTestSupport.saveNewProduct(list, form);
        assertEquals("8901234567890", server.store().rows("products").get(0).getString("barcode"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedImageIsSentBase64Encoded() throws Exception {
        AddProductActivity form = ProductsTestSupport.openAddForm(list);
        form.findViewById(R.id.civ_product_image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        // The image field asks the system for any image content.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        File file = new File(form.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Answers the pick with a file URI, as a gallery app would return.
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ProductsTestSupport.fill(form, "Apple", "3");
        ProductsTestSupport.saveNewProduct(list, form);

        // The server stores a path relative to its base URL, and the image is fetched back from
        // there.
        String path = server.store().rows("products").get(0).getString("product_image");
        try (InputStream in = new URL(server.baseUrl() + path).openStream()) {
            // JPEG data starts with bytes 0xFF 0xD8, so the file the server serves is the encoded
            // image, not text.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
    }
}
