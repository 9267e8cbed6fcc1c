package com.sydevia.caproerp.activities.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.net.Uri;
import android.os.Environment;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.sydevia.caproerp.R;
import com.sydevia.caproerp.TestSupport;
import com.sydevia.caproerp.activities.ReportsActivity;
import com.sydevia.caproerp.services.base.CallBack;
import com.sydevia.caproerp.services.base.ReqRes;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import erpserver.ErpServer;

/** Bills posted to the server stand-in as the billing screens post them, and the report screens opened from the hub. */
final class ReportsTestSupport {

    private ReportsTestSupport() {
    }

    /** Posts one request to the stand-in as the given user and returns its answer. */
    static JSONObject post(String endpoint, String key, JSONObject data, String userId) throws Exception {
        JSONObject inputs = new JSONObject().put(key, data).put("auth", new JSONObject().put("user_id", userId));
        byte[] body = new JSONObject().put("inputs", inputs).put("modecode", 100).toString().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection http = (HttpURLConnection) new URL(ErpServer.start().baseUrl() + "index.php/api/GeneralApisV2_4/" + endpoint + "/").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = http.getOutputStream()) {
            out.write(body);
        }
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        try (InputStream in = http.getInputStream()) {
            in.transferTo(answer);
        }
        return new JSONObject(answer.toString(StandardCharsets.UTF_8));
    }

    /** Hands a screen, as the relay would, the stand-in's answer to a request of another tab, as if it came back late. */
    static void late(Activity screen, int serviceId, String endpoint, String key, JSONObject data) throws Exception {
        ReqRes reply = new ReqRes();
        reply.serviceID = serviceId;
        reply.reqBody = new JSONObject().put("inputs", new JSONObject().put(key, data)).put("modecode", 100);
        reply.resBody = post(endpoint, key, data, "1");
        reply.errorCode = reply.resBody.getInt("errorcode");
        ReflectionHelpers.<CallBack>getField(screen, "_callBack").onSuccess(serviceId, reply);
    }

    /** A bill of one line as the confirmation screen sends it: net = sub + tax, the line costs 60% of sub. */
    static JSONObject bill(String invoiceNo, String date, int payMethod, double sub, double tax, double paid) throws Exception {
        JSONObject line = new JSONObject().put("product_id", 0).put("product_name", "Item").put("quantity", 1).put("pieces_count", 1)
                .put("unit_amt", sub).put("cost", sub * 0.6).put("tax_amt", tax).put("unit_total", sub).put("sub_total", sub)
                .put("cost_total", sub * 0.6).put("tax_amt_total", tax).put("net_total", sub + tax).put("exact_amt", sub + tax);
        return new JSONObject().put("master_id", "").put("invoice_no", invoiceNo).put("date", date).put("date_time", date + " 10:00:00")
                .put("party_id", 0).put("party_name", "Walk-in").put("pay_method_id", String.valueOf(payMethod))
                .put("sub_total", sub).put("tax_total", tax).put("discount_amount", 0).put("net_total", sub + tax)
                .put("cost_total", sub * 0.6).put("payment_amount", paid).put("is_skip", 0).put("is_return", 0)
                .put("returned_master_id", "").put("returned_invoice_no", "").put("admin_id", "1").put("branch_id", "1")
                .put("employee_id", "1").put("employee_name", "Amal Admin").put("product_list", new JSONArray().put(line));
    }

    /** Stores a bill through user_make_sale, _purchase or their returns, by the admin; answers the stored record. */
    static JSONObject make(String endpoint, JSONObject bill) throws Exception {
        return make(endpoint, bill, "1");
    }

    static JSONObject make(String endpoint, JSONObject bill, String userId) throws Exception {
        if (endpoint.contains("return")) {
            bill.put("is_return", 1).put("return_type", "partially");
        }
        return post(endpoint, endpoint.contains("sale") ? "sales-data" : "purchase-data", bill, userId).getJSONObject("values");
    }

    /** Sets the product and quantity of a bill's line. */
    static JSONObject line(JSONObject bill, long productId, double quantity) throws Exception {
        bill.getJSONArray("product_list").getJSONObject(0).put("product_id", productId).put("quantity", quantity);
        return bill;
    }

    /** A product added through the product form's endpoint, in a new category and unit type. */
    static long product(String name, String barcode, double price, double openingStock) throws Exception {
        long category = post("user_add_edit_category", "category-data", new JSONObject().put("category_name", "General"), "1").getJSONObject("values").getLong("category_id");
        long unit = post("user_add_edit_unit_type", "unit-type-data", new JSONObject().put("unit_type_name", "Piece"), "1").getJSONObject("values").getLong("unit_type_id");
        JSONObject product = new JSONObject().put("product_name", name).put("barcode", barcode).put("category_id", category).put("unit_type_id", unit)
                .put("price", String.valueOf(price)).put("buy_price", String.valueOf(price / 2)).put("stock", String.valueOf(openingStock));
        return post("user_add_edit_product", "product-data", product, "1").getJSONObject("values").getLong("product_id");
    }

    /** A party added through the party form's endpoint: account type 1 supplier, 2 customer. */
    static long party(String name, int accountType, double openingBalance) throws Exception {
        JSONObject party = new JSONObject().put("party_name", name).put("account_type_id", accountType).put("balance_amount", openingBalance);
        return post("user_add_edit_party", "party-data", party, "1").getJSONObject("values").getLong("party_id");
    }

    /** A payment or receipt (pay type 1 or 2) of a party made on the payment screen. */
    static JSONObject payment(String date, int payType, int payMethod, double amount) throws Exception {
        JSONObject payment = new JSONObject().put("party_id", 1).put("party_name", "Noor Traders").put("payment_amount", String.valueOf(amount))
                .put("payment_date", date).put("payment_date_time", date + " 11:00:00").put("pay_type_id", String.valueOf(payType))
                .put("pay_method_id", String.valueOf(payMethod)).put("employee_id", "1").put("branch_id", "1");
        return post("user_make_payment", "payment-data", payment, "1").getJSONObject("values");
    }

    /** Opens the hub, finds the report's tile by its title through the hub's search and taps it. */
    static <T extends Activity> T open(String title, Class<T> screen) {
        ReportsActivity hub = Robolectric.buildActivity(ReportsActivity.class).setup().get();
        ((EditText) hub.findViewById(R.id.et_search)).setText(title);
        TestSupport.waitUntil(() -> TestSupport.rowText(hub.findViewById(R.id.rv_reports), 0, R.id.txt_report_title).equals(title));
        TestSupport.row(hub.findViewById(R.id.rv_reports), 0).findViewById(R.id.cv_report).performClick();
        TestSupport.waitUntil(() -> shadowOf(hub).peekNextStartedActivity() != null);
        return start(screen, shadowOf(hub).getNextStartedActivity());
    }

    /**
     * Starts a screen as a phone does: its first frame (which makes the tabs' pages) is drawn before
     * the server's first answer comes back. The stand-in holds its answers while it is locked.
     */
    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        synchronized (ErpServer.start()) {
            T started = Robolectric.buildActivity(screen, intent).setup().windowFocusChanged(true).get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return started;
        }
    }

    /** Picks a date (yyyy-MM-dd) in the date picker a date field opens. */
    static void pickDate(Activity screen, int fieldId, String date) {
        ShadowDialog.reset();
        screen.findViewById(fieldId).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(5, 7)) - 1, Integer.parseInt(date.substring(8)));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(() -> !picker.isShowing());
    }

    /** Picks the range and taps the search button; waits until the list or the error shows. */
    static void range(Activity screen, String from, String to) {
        pickDate(screen, R.id.et_start_date, from);
        pickDate(screen, R.id.et_end_date, to);
        screen.findViewById(R.id.fl_search).performClick();
    }

    /** The file the screen just handed to the share chooser. */
    static File sharedFile(Activity screen) {
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        File file = new File(screen.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Folder name/Documents/" + shared.getLastPathSegment());
        assertTrue(file + " was not written", file.length() > 0);
        return file;
    }

    /** The text of a PDF's first page, as OpenPDF's reader extracts it. */
    static String pdfText(File pdf) throws Exception {
        return new PdfTextExtractor(new PdfReader(new FileInputStream(pdf))).getTextFromPage(1);
    }

    /** Types into a suggestion field and taps the first suggestion, as a user picks a product, party or employee. */
    static void pick(AutoCompleteTextView field, String typed) {
        field.requestFocus();
        field.setText(typed);
        TestSupport.waitUntil(() -> field.getAdapter().getCount() > 0);
        field.showDropDown();
        ListView suggestions = ((ListPopupWindow) ReflectionHelpers.getField(field, "mPopup")).getListView();
        suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
