package com.sydevia.caproerp.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import erpserver.ErpServer;
import erpserver.Ledger;
import erpserver.Store;

/** What the bill tests share: products and parties made through the stand-in's endpoints, and the stand-in's figures. */
final class Bills {

    private Bills() {
    }

    /** Posts one request the way the app does and returns the answer's "values". */
    static JSONObject post(String endpoint, String key, JSONObject data) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(ErpServer.start().baseUrl() + endpoint).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(new JSONObject().put("inputs", new JSONObject().put(key, data)).put("modecode", 100).toString()
                    .getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            JSONObject answer = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            assertEquals(answer.toString(), 0, answer.getInt("errorcode"));
            return answer.optJSONObject("values");
        }
    }

    /** A product with its opening stock (tax 15% added on top of the price). */
    static long product(String name, double price, double stock) throws Exception {
        long category = post("user_add_edit_category", "category-data", new JSONObject().put("category_name", "General")).getLong("category_id");
        long unit = post("user_add_edit_unit_type", "unit-type-data", new JSONObject().put("unit_type_name", "Nos")).getLong("unit_type_id");
        return post("user_add_edit_product", "product-data", new JSONObject().put("product_name", name).put("barcode", name)
                .put("category_id", category).put("unit_type_id", unit).put("price", price).put("buy_price", price / 2)
                .put("stock", stock).put("have_tax", 1).put("tax_include", 0).put("tax_percentage", 15)).getLong("product_id");
    }

    /** A party: account type 1 supplier, 2 customer. */
    static long party(String name, int accountType, double openingBalance) throws Exception {
        return post("user_add_edit_party", "party-data", new JSONObject().put("party_name", name).put("account_type_id", accountType)
                .put("balance_amount", openingBalance).put("contact_no", "0500000100")).getLong("party_id");
    }

    static Store store() {
        return ErpServer.start().store();
    }

    static double stock(long productId) {
        return Ledger.stock(store(), store().find("products", "product_id", productId));
    }

    static double balance(long partyId) {
        return Ledger.partyBalance(store(), partyId);
    }

    /** The screen a dashboard tile opens (0 purchase, 1 sales). */
    static Intent tile(int position) {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        TestSupport.waitUntil(() -> dashboard.findViewById(R.id.rl_category).getVisibility() == View.VISIBLE); // feed and profile loaded
        RecyclerView options = dashboard.findViewById(R.id.rv_options_list);
        options.measure(0, 0);
        options.layout(0, 0, 1000, 1000);
        options.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.li_options).performClick();
        return next(dashboard);
    }

    /** Taps a view of a product's row in a product list, once the row is shown. */
    static void tap(RecyclerView list, String name, int view) {
        TestSupport.waitUntil(() -> row(list, name) != null);
        row(list, name).findViewById(view).performClick();
        TestSupport.waitUntil(() -> true);
    }

    static View row(RecyclerView list, String name) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.txt_product_name);
            if (title != null && name.contentEquals(title.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The text of the newest snackbar, once the main thread has run what is due. */
    static String snackbar(Activity activity) {
        TestSupport.waitUntil(() -> true);
        return TestSupport.snackbarText(activity);
    }

    /** Picks a party from an autocomplete field by typing its name and choosing the first suggestion. */
    static void pick(AutoCompleteTextView field, String name) {
        field.setText(name);
        TestSupport.waitUntil(() -> field.getAdapter() != null && field.getAdapter().getCount() > 0);
        field.showDropDown();
        TestSupport.waitUntil(() -> true);
        field.setListSelection(0);
        TestSupport.waitUntil(() -> true);
        field.performCompletion();
        TestSupport.waitUntil(() -> true);
    }

    /**
     * On the confirmation screen: waits for the parties and payment methods, picks the party (if
     * any) and the method at the position, types the collected amount (if any), and continues.
     */
    static void confirm(ConfirmationActivity confirm, String party, int method, String collected) {
        Spinner methods = confirm.findViewById(R.id.sp_type);
        TestSupport.waitUntil(() -> methods.getAdapter() != null && methods.getAdapter().getCount() > method);
        if (party != null) {
            pick(confirm.findViewById(R.id.ac_txt_party), party);
        }
        methods.setSelection(method);
        TestSupport.waitUntil(() -> true);
        if (collected != null) {
            ((EditText) confirm.findViewById(R.id.et_collected)).setText(collected);
        }
        confirm.findViewById(R.id.btn_continue).performClick();
        TestSupport.waitUntil(() -> true);
    }

    /** The app's screen started next, once it has been started (the system's permission requests are passed over). */
    static Intent next(Activity activity) {
        Intent[] next = new Intent[1];
        TestSupport.waitUntil(() -> {
            Intent started = shadowOf(activity).getNextStartedActivity();
            next[0] = started != null && started.getComponent() != null ? started : next[0];
            return next[0] != null;
        });
        return next[0];
    }

    /** A sale stored through the stand-in the way the confirmation screen posts it, one line at the product's price. */
    static JSONObject sale(long partyId, long productId, String name, double quantity, double price, double paid) throws Exception {
        double total = quantity * price;
        JSONObject line = new JSONObject().put("product_id", productId).put("product_name", name).put("quantity", quantity)
                .put("pieces_count", 1).put("unit_amt", price).put("exact_amt", price).put("unit_total", total).put("sub_total", total)
                .put("net_total", total).put("tax_amt", 0).put("tax_amt_total", 0).put("cost", price / 2).put("cost_total", total / 2)
                .put("unit_type_id", 1).put("unit_type_name", "Nos");
        return post("user_make_sale", "sales-data", new JSONObject().put("master_id", "").put("invoice_no", "S/1/9").put("party_id", partyId)
                .put("pay_method_id", "4").put("net_total", total).put("sub_total", total).put("payment_amount", paid).put("employee_id", "1")
                .put("date", "2026-01-05").put("date_time", "2026-01-05 10:00:00").put("product_list", new JSONArray().put(line)));
    }

    /** The details screen of a stored bill, opened with the extras its callers pass. */
    static MasterDetailsActivity details(JSONObject bill, String pageCode) {
        SuperActivity host = Robolectric.buildActivity(SuperActivity.class).setup().get();
        Intent intent = new Intent(host, MasterDetailsActivity.class).putExtra("page_code", pageCode)
                .putExtra("master_info", host.makeMasterModelFromJsonObj(bill));
        MasterDetailsActivity details = Robolectric.buildActivity(MasterDetailsActivity.class, intent).setup().get();
        TestSupport.waitUntil(() -> !html(details).isEmpty());
        return details;
    }

    /** Taps an item of the details screen's menu. */
    static void menu(MasterDetailsActivity details, int item) {
        details.findViewById(R.id.iv_popup_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        TestSupport.waitUntil(() -> true);
    }

    /** Answers "Yes" to the newest confirmation dialog. */
    static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(() -> true);
    }

    /** The HTML the details screen rendered its bill into. */
    static String html(MasterDetailsActivity details) {
        ShadowWebView.LoadData data = shadowOf((android.webkit.WebView) details.findViewById(R.id.webview)).getLastLoadData();
        return data == null ? "" : data.data;
    }
}
