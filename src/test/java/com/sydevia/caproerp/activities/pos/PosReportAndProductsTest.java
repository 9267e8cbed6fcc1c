/*
 * Exercises the POS products list and the sales report against the in-process server, with a
 * catalog and a POS user set up and the POS home opened before each test. Screens are reached by
 * tile position through PosTestSupport.open; as the casts show, position 0 is sales, 1 products
 * and 2 the sales report. The report test first makes two sales. It then checks row order, totals,
 * the cash and credit filters, a date range and the bill details screen.
 */
package com.sydevia.caproerp.activities.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.TestSupport;
import com.sydevia.caproerp.activities.MasterDetailsActivity;
import com.sydevia.caproerp.activities.expense.ExpCapTestSupport;
import com.sydevia.caproerp.database.DatabaseHandler;
import com.sydevia.caproerp.models.MasterModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PosReportAndProductsTest {

    private PosDashboardActivity home;

    @Before
    public void setUp() {
        TestSupport.server();
        PosTestSupport.catalogAndPosLogin();
        home = Robolectric.buildActivity(PosDashboardActivity.class).setup().get();
    }

    @Test
    public void productsListComesFromTheServerIsKeptLocallyAndSearches() {
        PosProductsActivity products = (PosProductsActivity) PosTestSupport.open(home, 1);
        RecyclerView list = products.findViewById(R.id.rv_product_list);
        // The list is filled from the server asynchronously, so the test waits for the first row;
        // the count of 3 in the local product table shows the products are also kept on the
        // device.
        TestSupport.waitUntil(() -> "Chips".equals(TestSupport.rowText(list, 0, R.id.txt_product_name)));
        assertEquals(3, list.getAdapter().getItemCount());
        // The third row costs 10.00 with 0.50 tax.
        assertEquals("SR.10.00", TestSupport.rowText(list, 2, R.id.txt_price));
        assertEquals("SR.0.50", TestSupport.rowText(list, 2, R.id.txt_tax));
        assertEquals(3, DatabaseHandler.getInstance(products).getCountInProductTable(false, 1));

        ((EditText) products.findViewById(R.id.et_search)).setText("cof");
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Coffee", TestSupport.rowText(list, 0, R.id.txt_product_name));
        ((EditText) products.findViewById(R.id.et_search)).setText("");
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void salesReportShowsTheTillsBillsTotalsAndFilters() {
        PosTestSupport.sync();
        PosSalesActivity sale = (PosSalesActivity) PosTestSupport.open(home, 0);
        // Two sales are made; the report lists the newer bill S/2/2 first.
        PosTestSupport.sell(sale, 2, 0);
        PosTestSupport.sell(sale, 0, 1);

        PosSalesReportActivity report = (PosSalesReportActivity) PosTestSupport.open(home, 2);
        RecyclerView rows = report.findViewById(R.id.rv_sales_list);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("#S/2/2", TestSupport.rowText(rows, 0, R.id.txt_bill_number));
        // The net total of 15.50 splits into 10.50 cash and 5.00 credit, with 0.50 tax across both
        // bills.
        assertEquals("SR.15.50", text(report, R.id.txt_net_total));
        assertEquals("SR.0.50", text(report, R.id.txt_tax_total));
        assertEquals("SR.10.50", text(report, R.id.txt_cash_total));
        assertEquals("SR.5.00", text(report, R.id.txt_credit_total));

        // The cash filter leaves only S/2/1, making it the 10.50 cash bill, and credit leaves
        // S/2/2; tapping the net total clears the filter back to two rows.
        PosTestSupport.tap(report.findViewById(R.id.li_cash));
        TestSupport.waitUntil(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals("#S/2/1", TestSupport.rowText(rows, 0, R.id.txt_bill_number));
        PosTestSupport.tap(report.findViewById(R.id.li_credit));
        TestSupport.waitUntil(() -> "#S/2/2".equals(TestSupport.rowText(rows, 0, R.id.txt_bill_number)));
        PosTestSupport.tap(report.findViewById(R.id.txt_net_total));
        TestSupport.waitUntil(() -> rows.getAdapter().getItemCount() == 2);

        // A range ending at offset -1 matches neither bill and shows the error layout; moving the
        // end to 0 brings both back, and the net total again reads 15.50.
        ExpCapTestSupport.pickDate(report.findViewById(R.id.et_start_date), -2);
        ExpCapTestSupport.pickDate(report.findViewById(R.id.et_end_date), -1);
        PosTestSupport.tap(report.findViewById(R.id.fl_search));
        assertEquals(View.VISIBLE, report.findViewById(R.id.li_error_layout).getVisibility());
        ExpCapTestSupport.pickDate(report.findViewById(R.id.et_end_date), 0);
        PosTestSupport.tap(report.findViewById(R.id.fl_search));
        assertEquals(View.VISIBLE, rows.getVisibility());
        assertEquals("SR.15.50", text(report, R.id.txt_net_total));

        // Row 1 is the older bill S/2/1; its card opens the details screen for a result with page
        // code SALES.
        PosTestSupport.tap(TestSupport.row(rows, 1).findViewById(R.id.li_recent_activity_card));
        Intent details = shadowOf(report).getNextStartedActivityForResult().intent;
        assertEquals(MasterDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("SALES", details.getStringExtra("page_code"));
        assertEquals("S/2/1", ((MasterModel) details.getSerializableExtra("master_info")).invoiceNo);
        // Building the details screen from that intent loads the bill into its web view, and the
        // loaded HTML holds the invoice number.
        WebView bill = Robolectric.buildActivity(MasterDetailsActivity.class, details).setup().get().findViewById(R.id.webview);
        TestSupport.waitUntil(() -> shadowOf(bill).getLastLoadData() != null);
        assertTrue(shadowOf(bill).getLastLoadData().data.contains("S/2/1"));
    }

    private static String text(PosSalesReportActivity report, int id) {
        return ((TextView) report.findViewById(id)).getText().toString();
    }
}
