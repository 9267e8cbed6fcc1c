package com.sydevia.caproerp.activities.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.TestSupport;
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.database.DatabaseHandler;
import com.sydevia.caproerp.services.GeneralService;
import com.sydevia.caproerp.services.base.CallBack;
import com.sydevia.caproerp.services.base.ReqRes;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BiConsumer;

/** The catalog an admin sets up for the till, the POS login, and the rows of the POS lists. */
final class PosTestSupport {

    private PosTestSupport() {
    }

    /**
     * As admin: categories Drinks and Snacks, unit types Pcs and Box, products Tea (Drinks, 10 + 5 %
     * tax), Coffee (Drinks, 20, sold also by the box of 6 for 100) and Chips (Snacks, 5), a customer;
     * then logs in as the POS user.
     */
    static void catalogAndPosLogin() {
        // The app keeps its database helper and its cart in static fields; each test starts afresh.
        ReflectionHelpers.setStaticField(DatabaseHandler.class, "_self", null);
        SuperActivity.cartedItems.clear();
        TestSupport.login("admin@demo", "admin123");
        post((s, host) -> s.addEditProductCategory(host, obj("category_name", "Drinks")));
        post((s, host) -> s.addEditProductCategory(host, obj("category_name", "Snacks")));
        post((s, host) -> s.addEditProductUnitType(host, obj("unit_type_name", "Pcs")));
        post((s, host) -> s.addEditProductUnitType(host, obj("unit_type_name", "Box")));
        product("Tea", 1, "10", 5, new JSONArray());
        product("Coffee", 1, "20", 0, new JSONArray().put(obj("unit_type_id", 2, "quantity", 6, "cost", 60, "price", 100, "barcode", "C6")));
        product("Chips", 2, "5", 0, new JSONArray());
        post((s, host) -> s.addEditParty(host, obj("party_name", "Nora", "account_type_id", 2, "balance_amount", 0)));
        TestSupport.login("pos@demo", "pos123");
    }

    private static void product(String name, long categoryId, String price, double tax, JSONArray units) {
        post((s, host) -> s.addEditProduct(host, obj("product_name", name, "barcode", name.toUpperCase(), "category_id", categoryId,
                "unit_type_id", 1, "price", price, "buy_price", "1", "stock", "50", "have_tax", tax > 0 ? 1 : 0,
                "tax_include", 0, "tax_percentage", tax, "multi_units", units)));
    }

    private static JSONObject obj(Object... keysAndValues) {
        JSONObject obj = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                obj.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return obj;
    }

    /** Sends one request the way a screen does and waits for the stand-in's answer. */
    private static void post(BiConsumer<GeneralService, SuperActivity> request) {
        SuperActivity host = Robolectric.buildActivity(SuperActivity.class).setup().get();
        final String[] answer = new String[1];
        request.accept(GeneralService.getInstance(new CallBack() {
            @Override
            public void onSuccess(int serviceId, ReqRes reqRes) {
                answer[0] = reqRes.errorCode == 0 ? "ok" : reqRes.resBody.toString();
            }

            @Override
            public void onError(int serviceId, String error) {
                answer[0] = error;
            }
        }), host);
        TestSupport.waitUntil(() -> answer[0] != null);
        assertEquals("ok", answer[0]);
    }

    /** Downloads the master data from POS settings, as the till's user does before selling. */
    static void sync() {
        PosSettingsActivity settings = Robolectric.buildActivity(PosSettingsActivity.class).setup().get();
        settings.findViewById(R.id.rl_sync).performClick();
        TestSupport.waitUntil(() -> DatabaseHandler.getInstance(settings).getCountInInvoiceNoGeneratorTable() > 0);
    }

    /** Taps a POS home tile and creates the screen it starts, as the system would. */
    static Activity open(PosDashboardActivity home, int tile) {
        GridView tiles = home.findViewById(R.id.gv_options_list);
        tiles.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        tiles.layout(0, 0, 1200, 1920);
        tap(tiles.getChildAt(tile).findViewById(R.id.cv_options));
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(shadowOf(intent).getIntentClass().asSubclass(Activity.class), intent).setup().get();
    }

    /** Bills one product of the grid with a payment method; with no printer attached the cashier then resets the cart. */
    static void sell(PosSalesActivity sale, int product, int method) {
        tap(TestSupport.row(sale.findViewById(R.id.rv_product_list), product).findViewById(R.id.cv_product));
        Spinner methods = sale.findViewById(R.id.sp_type);
        methods.setSelection(method);
        TestSupport.waitUntil(() -> methods.getSelectedItemPosition() == method && methods.getSelectedView() != null);
        tap(sale.findViewById(R.id.btn_print));
        tap(sale.findViewById(R.id.btn_reset));
    }

    /** A click, then the main looper runs what the click posted. */
    static void tap(View view) {
        assertTrue(view.isEnabled());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the snackbar the screen shows, or null. */
    static String snackbar(Activity activity) {
        TextView text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }
}
