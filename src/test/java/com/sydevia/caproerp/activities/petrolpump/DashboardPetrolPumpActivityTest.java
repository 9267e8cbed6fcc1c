package com.sydevia.caproerp.activities.petrolpump;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.TestSupport;
import com.sydevia.caproerp.activities.MasterDetailsActivity;
import com.sydevia.caproerp.models.MasterModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import erpserver.ErpServer;

@RunWith(RobolectricTestRunner.class)
public class DashboardPetrolPumpActivityTest {

    private ErpServer server;
    private DashboardPetrolPumpActivity home;
    private RecyclerView grid;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        TestSupport.login("pump@demo", "pump123");
        seedProduct(1, "Diesel", 2.5);
        seedProduct(2, "Petrol 91", 2.18);
        server.store().rows("parties").add(new JSONObject().put("party_id", 7).put("party_name", "Ali Transport").put("account_type", 2)
                .put("party_status", 1).put("opening_balance", 0).put("contact_no", "0501234567").put("party_type_id", 1)
                .put("party_type_name", "Fleet").put("country_id", 1).put("state_id", 1).put("currency_code", "SR."));
        home = Robolectric.buildActivity(DashboardPetrolPumpActivity.class).setup().get();
        grid = home.findViewById(R.id.rv_product_list);
        Spinner methods = home.findViewById(R.id.sp_type);
        TestSupport.waitUntil(() -> methods.getAdapter() != null && methods.getAdapter().getCount() > 0);
        shadowOf(home).clearNextStartedActivities(); // the location permission request
    }

    /** A product as the stand-in keeps it after user_add_edit_product. */
    private void seedProduct(long id, String name, double price) throws Exception {
        server.store().rows("products").add(new JSONObject().put("product_id", id).put("product_name", name)
                .put("product_name_local", name).put("barcode", String.valueOf(id)).put("category_id", 1).put("category_name", "Fuel")
                .put("unit_type_id", 1).put("unit_type_name", "Litre").put("unit_type_short_name", "L").put("price", price)
                .put("buy_price", price - 0.5).put("opening_stock", 1000).put("stock_user_wise", 1000).put("have_tax", 0)
                .put("tax_include", 0).put("product_status", 1).put("product_type", "all").put("product_image", ""));
    }

    private View cell(int position) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** The dialog (or bottom sheet) the last tap opened. */
    private View opened() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    @Test
    public void billFuelFromTheGridAndOpenItsDetails() throws Exception {
        cell(0).findViewById(R.id.txt_price).performClick();
        View sheet = opened();
        type(sheet, R.id.et_price, "2.75");
        ((CheckBox) sheet.findViewById(R.id.cb_change_permanently)).setChecked(true);
        sheet.findViewById(R.id.txt_save).performClick();
        TestSupport.waitUntil(() -> server.store().find("products", "product_id", 1).optDouble("price") == 2.75);

        cell(0).findViewById(R.id.cv_product).performClick();
        View qty = opened();
        type(qty, R.id.et_price, "55");
        qty.findViewById(R.id.btn_apply).performClick();
        assertEquals("SR.55.00/-", ((TextView) home.findViewById(R.id.txt_net_total1)).getText().toString());
        ((Spinner) home.findViewById(R.id.sp_type)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        type(home.getWindow().getDecorView(), R.id.et_collected, "20");

        home.findViewById(R.id.btn_continue).performClick();
        View confirm = opened();
        AutoCompleteTextView party = confirm.findViewById(R.id.ac_txt_party);
        party.setText("ali");
        TestSupport.waitUntil(() -> party.getAdapter().getCount() == 1);
        party.showDropDown();
        ((ListPopupWindow) ReflectionHelpers.getField(party, "mPopup")).performItemClick(0);
        confirm.findViewById(R.id.btn_continue).performClick();

        TestSupport.waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(MasterDetailsActivity.class.getName(), details.getComponent().getClassName());
        JSONObject bill = server.store().rows("masters").get(0);
        assertEquals(((MasterModel) details.getSerializableExtra("master_info")).masterId, bill.getString("master_id"));
        assertEquals("SL007", bill.getString("table_code"));
        assertEquals("Ali Transport", bill.getString("party_name"));
        assertEquals(2, bill.getInt("pay_method_id"));
        assertEquals(20, bill.getDouble("payment_amount"), 0.001);
        JSONObject line = bill.getJSONArray("product_list").getJSONObject(0);
        assertEquals(20, line.getDouble("quantity"), 0.001);
        assertEquals(2.75, line.getDouble("unit_amt"), 0.001);
    }

    @Test
    public void homeLoadsProductsPartiesAndPaymentMethods() {
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("Diesel/Diesel", ((TextView) cell(0).findViewById(R.id.txt_title)).getText().toString());
        assertEquals("SR.2.18", ((TextView) cell(1).findViewById(R.id.txt_price)).getText().toString());
        assertEquals(4, ((Spinner) home.findViewById(R.id.sp_type)).getAdapter().getCount());
    }
}
