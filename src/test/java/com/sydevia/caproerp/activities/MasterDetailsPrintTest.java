package com.sydevia.caproerp.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import erpserver.ErpServer;

/** Printing and sharing a bill from its details screen, in the layout the profile's print type names. */
@RunWith(RobolectricTestRunner.class)
public class MasterDetailsPrintTest {

    private JSONObject bill;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
    }

    /** Logs in with the print type on the user row and stores a sale of 3 Inkpots at 12.5 (37.5). */
    private void sale(String printType) throws Exception {
        TestSupport.server().store().find("users", "username", "admin@demo").put("print_type", printType);
        TestSupport.login("admin@demo", "admin123");
        JSONObject line = new JSONObject().put("product_id", 1).put("product_name", "Inkpot").put("quantity", 3).put("pieces_count", 1)
                .put("unit_amt", 12.5).put("exact_amt", 12.5).put("unit_total", 37.5).put("sub_total", 37.5).put("net_total", 37.5)
                .put("tax_amt", 0).put("tax_amt_total", 0).put("cost", 6).put("cost_total", 18).put("unit_type_id", 1).put("unit_type_name", "Nos");
        JSONObject data = new JSONObject().put("master_id", "").put("invoice_no", "S/1/7").put("party_id", 0).put("pay_method_id", "1")
                .put("net_total", 37.5).put("sub_total", 37.5).put("payment_amount", 37.5).put("employee_id", "1")
                .put("date", "2026-01-05").put("date_time", "2026-01-05 10:00:00").put("product_list", new JSONArray().put(line));
        HttpURLConnection connection = (HttpURLConnection) new URL(ErpServer.start().baseUrl() + "user_make_sale").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(new JSONObject().put("inputs", new JSONObject().put("sales-data", data)).toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            bill = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONObject("values");
        }
    }

    /** The details screen of the bill, once its layout is rendered. */
    private MasterDetailsActivity details() {
        SuperActivity host = Robolectric.buildActivity(SuperActivity.class).setup().get();
        Intent intent = new Intent(host, MasterDetailsActivity.class).putExtra("page_code", "SALES")
                .putExtra("master_info", host.makeMasterModelFromJsonObj(bill));
        MasterDetailsActivity details = Robolectric.buildActivity(MasterDetailsActivity.class, intent).setup().get();
        TestSupport.waitUntil(() -> html(details).contains("Inkpot"));
        return details;
    }

    private static String html(MasterDetailsActivity details) {
        ShadowWebView.LoadData data = shadowOf((WebView) details.findViewById(R.id.webview)).getLastLoadData();
        return data == null ? "" : data.data;
    }

    /** Every layout the print type picks (and its second-language form, by the switch) holds the line and the total. */
    @Test
    public void rendersTheBillInEachPrintType() throws Exception {
        String[] types = {"default", "pdf", "petrol-pump", "mobile-shop-pdf", "mobile-shop-pdf-with-item-code", "default-double-line",
                "arabic-and-english", "alshamal-star-code", "default-double-line-india", "petrol-pump-linear"};
        for (String type : types) {
            setUp();
            sale(type);
            MasterDetailsActivity details = details();
            for (boolean second : new boolean[]{false, true}) {
                String html = html(details);
                assertTrue(type + second + html, html.contains("Inkpot") && html.contains("37.5") && html.contains("12.5"));
                details.findViewById(R.id.sw_lang).performClick();
                TestSupport.waitUntil(() -> true);
            }
        }
    }
}
