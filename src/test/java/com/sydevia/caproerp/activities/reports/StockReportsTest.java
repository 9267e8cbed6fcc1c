/*
 * Checks three stock-side report screens against a test server that setUp seeds with two products,
 * Pen and Ink. Each test first records bills, expiry dates or price changes. It then opens the
 * report by its title, waits until the screen has its data, and reads values from views and
 * RecyclerView rows. The stock test traces a sale, a purchase and a purchase return into stock
 * left and stock value. The expiry test writes dates straight into the server's store, and the
 * batch test reads one product's price history.
 */
package com.sydevia.caproerp.activities.reports;

import static com.sydevia.caproerp.activities.reports.ReportsTestSupport.bill;
import static com.sydevia.caproerp.activities.reports.ReportsTestSupport.line;
import static com.sydevia.caproerp.activities.reports.ReportsTestSupport.make;
import static com.sydevia.caproerp.TestSupport.rowText;
import static com.sydevia.caproerp.activities.reports.ReportsTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.TestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

import erpserver.ErpServer;

/** Stock, expiry and price-change (batch) reports, computed from the products and the bills that moved them. */
@RunWith(RobolectricTestRunner.class)
public class StockReportsTest {
    /**
     * Product ids set in setUp before every test; they tie bills, expiry dates and price changes
     * to a product.
     */
    private long pen, ink;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        TestSupport.login("admin@demo", "admin123");
        // The later totals fit 5 and 20 being unit prices and 10 and 0 being opening stock, so Ink
        // starts empty, which the expiry test relies on for its Stock Empty row.
        pen = ReportsTestSupport.product("Pen", "111", 5, 10);
        ink = ReportsTestSupport.product("Ink", "222", 20, 0);
    }

    @Test
    public void stockReportShowsTheStockLeftAfterTheBills() throws Exception {
        // Each call records one bill with one line for the given product and quantity: Pen loses 3
        // to the sale, and Ink gains 4 by the purchase and loses 1 by the return.
        make("user_make_sale", line(bill("S/1/1", "2026-03-05", 1, 15, 0, 15), pen, 3));
        make("user_make_purchase", line(bill("P/1/1", "2026-03-05", 1, 40, 0, 40), ink, 4));
        make("user_make_purchase_return", line(bill("PR/1/1", "2026-03-05", 1, 10, 0, 10), ink, 1));

        StockReportActivity report = ReportsTestSupport.open("Stock report", StockReportActivity.class);
        // Waiting for the summary layout keeps the reads below from running before the report has
        // loaded.
        TestSupport.waitUntil(() -> report.findViewById(R.id.li_summary).getVisibility() == View.VISIBLE);
        RecyclerView rv = report.findViewById(R.id.rv_product_stock_list);
        // Pen 10 − 3 = 7 left, and Ink 0 + 4 − 1 = 3 left, so the stock total is 7 + 3 = 10.
        assertEquals("7.00 Left", rowText(rv, 0, R.id.txt_stock));
        assertEquals("3.00 Left", rowText(rv, 1, R.id.txt_stock));
        assertEquals("10.00", text(report, R.id.txt_stock_total));
        // Stock value is 7 × 5 + 3 × 20 = 35 + 60 = 95.
        assertEquals("SR.95.00", text(report, R.id.txt_price_total));

        ((EditText) report.findViewById(R.id.et_search)).setText("ink");
        // The wait is on the item count, so the check holds whether the filter applies at once or
        // later.
        TestSupport.waitUntil(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("Ink", rowText(rv, 0, R.id.txt_product_name));
    }

    @Test
    public void aSearchTypedBeforeTheStockArrivesDoesNotStopIt() {
        // The search is typed straight after opening, before the report has loaded, and the
        // summary must still appear.
        StockReportActivity report = ReportsTestSupport.open("Stock report", StockReportActivity.class);
        ((EditText) report.findViewById(R.id.et_search)).setText("ink");
        TestSupport.waitUntil(() -> report.findViewById(R.id.li_summary).getVisibility() == View.VISIBLE);
        // With no bills here, Pen's 10 × 5 plus Ink's 0 × 20 gives 50, so the total still counts
        // Pen although the search text is ink.
        assertEquals("SR.50.00", text(report, R.id.txt_price_total));
    }

    @Test
    public void expiryReportShowsTheDaysLeftOrExpired() throws Exception {
        LocalDate today = LocalDate.now();
        // Dates are ISO yyyy-MM-dd strings relative to today, so the day counts hold whenever the
        // test runs.
        ErpServer.start().store().find("products", "product_id", pen).put("expire_date", today.plusDays(10).toString());
        ErpServer.start().store().find("products", "product_id", ink).put("expire_date", today.minusDays(2).toString());

        ExpiryReportActivity report = ReportsTestSupport.open("Expiry report", ExpiryReportActivity.class);
        RecyclerView rv = report.findViewById(R.id.rv_expiry_product_list);
        // Waiting for both the count and a non-empty day-left text avoids reading a row before its
        // text is set.
        TestSupport.waitUntil(() -> rv.getAdapter().getItemCount() == 2 && !rowText(rv, 0, R.id.txt_day_left).isEmpty());
        assertEquals("10 Days Left", rowText(rv, 0, R.id.txt_day_left));
        // Ink expired two days ago and, with zero opening stock and no bills in this test, is also
        // shown as Stock Empty.
        assertEquals("Expired", rowText(rv, 1, R.id.txt_day_left));
        assertEquals("Stock Empty", rowText(rv, 1, R.id.txt_stock));
    }

    @Test
    public void batchReportListsAProductsPriceChanges() throws Exception {
        // One JSONObject is reused: put returns the same object, so each later post changes it,
        // and the third call switches product_id to Ink.
        JSONObject price = new JSONObject().put("product_id", pen).put("price_type", "sales").put("price", "6");
        ReportsTestSupport.post("user_update_product_price", "product-info", price, "1");
        // Pen's sales price goes 5 → 6 → 7.5 over these two posts.
        ReportsTestSupport.post("user_update_product_price", "product-info", price.put("price", "7.5"), "1");
        ReportsTestSupport.post("user_update_product_price", "product-info", price.put("product_id", ink).put("price", "25"), "1");

        ProductBatchReportActivity report = ReportsTestSupport.open("Product batch report", ProductBatchReportActivity.class);
        AutoCompleteTextView product = report.findViewById(R.id.ac_txt_products);
        // The product is picked only after the error layout is visible, so the pick does not race
        // the screen's first load.
        TestSupport.waitUntil(() -> report.findViewById(R.id.li_error_layout).getVisibility() == View.VISIBLE);
        ReportsTestSupport.pick(product, "Pe");

        RecyclerView rv = report.findViewById(R.id.rv_product_batch_list);
        TestSupport.waitUntil(() -> rv.getVisibility() == View.VISIBLE);
        // Two rows for Pen's two changes, with Ink's left out. Row 0 goes 5 → 6 and row 1 ends at
        // 7.50, so rows come in the order the changes were posted.
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("SR.5.00", rowText(rv, 0, R.id.txt_before_price));
        assertEquals("SR.6.00", rowText(rv, 0, R.id.txt_after_price));
        assertEquals("SR.7.50", rowText(rv, 1, R.id.txt_after_price));
        TestSupport.row(rv, 0).findViewById(R.id.rl_product_batch).performClick();
        TestSupport.waitUntil(() -> true);
        // Tapping a batch row must not open another screen.
        assertNull(shadowOf(report).getNextStartedActivity());
    }
}
