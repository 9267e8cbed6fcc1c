/*
 * Drives the sales, purchase and payment report screens from end to end. Each test posts bills or
 * payments through ReportsTestSupport, opens the screen from the reports hub by its title, picks a
 * date range, and then checks the list, the summary totals and the intent that a tapped row
 * starts. Every expected figure is arithmetic over the bills inside the range, using bill(): net
 * is sub plus tax, and the paid amount is what counts towards cash. The last test reads the hub's
 * tiles for two logged-in roles.
 */
package com.sydevia.caproerp.activities.reports;

import static com.sydevia.caproerp.activities.reports.ReportsTestSupport.bill;
import static com.sydevia.caproerp.activities.reports.ReportsTestSupport.make;
import static com.sydevia.caproerp.TestSupport.rowText;
import static com.sydevia.caproerp.activities.reports.ReportsTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.TestSupport;
import com.sydevia.caproerp.activities.MasterDetailsActivity;
import com.sydevia.caproerp.activities.ReportsActivity;
import com.sydevia.caproerp.activities.payment.PaymentDetailsActivity;
import com.sydevia.caproerp.models.MasterModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The sales, purchase and payment reports over a date range: their rows, totals, cash/credit filter and a row's bill. */
@RunWith(RobolectricTestRunner.class)
public class BillReportsTest {

    /**
     * Runs before every test, so each one starts from TestSupport.server() with the admin logged
     * in; the hub test relies on that admin login for its count of sixteen tiles.
     */
    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.login("admin@demo", "admin123");
    }

    @Test
    public void salesReportListsTheDaysBillsWithTotalsFiltersAndOpensABill() throws Exception {
        // S/1/3 falls after the range and SR/1/1 is a return, so only S/1/1 (net 115, all paid)
        // and S/1/2 (net 230, 30 paid) should be listed.
        make("user_make_sale", bill("S/1/1", "2026-03-05", 1, 100, 15, 115));
        make("user_make_sale", bill("S/1/2", "2026-03-06", 2, 200, 30, 30));
        make("user_make_sale", bill("S/1/3", "2026-03-07", 1, 50, 0, 50));
        make("user_make_sale_return", bill("SR/1/1", "2026-03-05", 1, 10, 0, 10));

        SalesReportActivity report = ReportsTestSupport.open("Sales report", SalesReportActivity.class);
        // The error layout shows before any range is searched; waiting for it means the screen's
        // first load has been answered before the range search below.
        TestSupport.waitUntil(() -> report.findViewById(R.id.li_error_layout).getVisibility() == View.VISIBLE);
        ReportsTestSupport.range(report, "2026-03-05", "2026-03-06");
        TestSupport.waitUntil(() -> report.findViewById(R.id.li_summary_view).getVisibility() == View.VISIBLE);

        RecyclerView rv = report.findViewById(R.id.rv_sales_list);
        // Two rows, newest first: net 115 + 230 = 345, tax 15 + 30 = 45, cash is the paid 115 + 30
        // = 145 and credit is the unpaid 230 - 30 = 200; the return's 10 is not taken off the net.
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("#S/1/2", rowText(rv, 0, R.id.txt_bill_number));
        assertEquals("SR.345.00", text(report, R.id.txt_net_total));
        assertEquals("SR.45.00", text(report, R.id.txt_tax_total));
        assertEquals("SR.145.00", text(report, R.id.txt_cash_total));
        assertEquals("SR.200.00", text(report, R.id.txt_credit_total));

        // The credit filter keeps only S/1/2, the one bill with pay method 2 and money
        // outstanding; tapping the net total brings both rows back.
        report.findViewById(R.id.li_credit).performClick();
        TestSupport.waitUntil(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("#S/1/2", rowText(rv, 0, R.id.txt_bill_number));
        report.findViewById(R.id.txt_net_total).performClick();
        TestSupport.waitUntil(() -> rv.getAdapter().getItemCount() == 2);

        // Row 1 is the older S/1/1, which opens for a result in MasterDetailsActivity with the
        // page code and the bill's MasterModel as extras.
        TestSupport.row(rv, 1).findViewById(R.id.li_recent_activity_card).performClick();
        TestSupport.waitUntil(() -> shadowOf(report).peekNextStartedActivityForResult() != null);
        Intent details = shadowOf(report).getNextStartedActivityForResult().intent;
        assertEquals(MasterDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("SALES", details.getStringExtra("page_code"));
        assertEquals("S/1/1", ((MasterModel) details.getSerializableExtra("master_info")).invoiceNo);
    }

    @Test
    public void salesReturnReportListsOnlyTheReturns() throws Exception {
        make("user_make_sale", bill("S/1/1", "2026-03-05", 1, 100, 15, 115));
        make("user_make_sale_return", bill("SR/1/1", "2026-03-05", 1, 40, 6, 46));

        // Opened by the return report's title, the same screen lists only SR/1/1 (40 + 6 = 46) and
        // opens it with page code SALES_RETURN.
        SalesReportActivity report = ReportsTestSupport.open("Sales return report", SalesReportActivity.class);
        assertEquals("Sales return report", text(report, R.id.txt_app_name));
        ReportsTestSupport.range(report, "2026-03-01", "2026-03-31");
        TestSupport.waitUntil(() -> report.findViewById(R.id.li_summary_view).getVisibility() == View.VISIBLE);

        RecyclerView rv = report.findViewById(R.id.rv_sales_list);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("SR.46.00", text(report, R.id.txt_net_total));
        TestSupport.row(rv, 0).findViewById(R.id.li_recent_activity_card).performClick();
        TestSupport.waitUntil(() -> shadowOf(report).peekNextStartedActivityForResult() != null);
        assertEquals("SALES_RETURN", shadowOf(report).getNextStartedActivityForResult().intent.getStringExtra("page_code"));
    }

    @Test
    public void purchaseReportListsPurchasesWithTheirReturnsAndTotals() throws Exception {
        // For 2026-03-05 the purchase report keeps returns too: P/1/1 (230, 30 paid), P/1/2 (115,
        // all paid) and PR/1/1 (10, all paid); P/1/3 falls outside the range.
        make("user_make_purchase", bill("P/1/1", "2026-03-05", 2, 200, 30, 30));
        make("user_make_purchase", bill("P/1/2", "2026-03-05", 1, 100, 15, 115));
        make("user_make_purchase_return", bill("PR/1/1", "2026-03-05", 1, 10, 0, 10));
        make("user_make_purchase", bill("P/1/3", "2026-04-01", 1, 70, 0, 70));

        PurchaseReportActivity report = ReportsTestSupport.open("Purchase report", PurchaseReportActivity.class);
        ReportsTestSupport.range(report, "2026-03-05", "2026-03-05");
        TestSupport.waitUntil(() -> report.findViewById(R.id.li_summary_view).getVisibility() == View.VISIBLE);

        RecyclerView rv = report.findViewById(R.id.rv_purchase_list);
        // Net 230 + 115 + 10 = 355, so the return adds to the total; cash 30 + 115 + 10 = 155;
        // credit 230 - 30 = 200.
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals("SR.355.00", text(report, R.id.txt_net_total));
        assertEquals("SR.155.00", text(report, R.id.txt_cash_total));
        assertEquals("SR.200.00", text(report, R.id.txt_credit_total));
        // The cash filter leaves P/1/2 and PR/1/1, the two with pay method 1; row 0 is the return,
        // posted after P/1/2, and it opens with page code PURSE_RETURN.
        report.findViewById(R.id.li_cash).performClick();
        TestSupport.waitUntil(() -> rv.getAdapter().getItemCount() == 2);

        TestSupport.row(rv, 0).findViewById(R.id.li_recent_activity_card).performClick();
        TestSupport.waitUntil(() -> shadowOf(report).peekNextStartedActivityForResult() != null);
        Intent details = shadowOf(report).getNextStartedActivityForResult().intent;
        assertEquals("PURSE_RETURN", details.getStringExtra("page_code"));
        assertEquals("PR/1/1", ((MasterModel) details.getSerializableExtra("master_info")).invoiceNo);
    }

    @Test
    public void purchaseReturnReportListsOnlyTheReturns() throws Exception {
        make("user_make_purchase", bill("P/1/1", "2026-03-05", 1, 100, 15, 115));
        // The return is on credit (pay method 2, nothing paid), so its whole 20 + 3 = 23 lands in
        // the credit total, while the purchase P/1/1 is left out.
        make("user_make_purchase_return", bill("PR/1/1", "2026-03-06", 2, 20, 3, 0));

        PurchaseReportActivity report = ReportsTestSupport.open("Purchase return report", PurchaseReportActivity.class);
        ReportsTestSupport.range(report, "2026-03-01", "2026-03-31");
        TestSupport.waitUntil(() -> report.findViewById(R.id.li_summary_view).getVisibility() == View.VISIBLE);

        RecyclerView rv = report.findViewById(R.id.rv_purchase_list);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("#PR/1/1", rowText(rv, 0, R.id.txt_bill_number));
        assertEquals("SR.23.00", text(report, R.id.txt_credit_total));
    }

    @Test
    public void paymentReportListsPaymentsAndReceiptsByMethodAndOpensTheReceipt() throws Exception {
        // The sale's 115, paid by method 1, appears as a payment row beside the two payments
        // posted for 2026-03-05; the one on 2026-03-09 falls outside the range.
        make("user_make_sale", bill("S/1/1", "2026-03-05", 1, 100, 15, 115));
        ReportsTestSupport.payment("2026-03-05", 2, 3, 50);
        ReportsTestSupport.payment("2026-03-05", 1, 2, 20);
        ReportsTestSupport.payment("2026-03-09", 2, 1, 99);

        PaymentReportActivity report = ReportsTestSupport.open("Payment report", PaymentReportActivity.class);
        ReportsTestSupport.range(report, "2026-03-05", "2026-03-05");
        TestSupport.waitUntil(() -> report.findViewById(R.id.li_summary_view).getVisibility() == View.VISIBLE);

        RecyclerView rv = report.findViewById(R.id.rv_payment_list);
        // Totals go by pay method: method 1 cash 115, method 3 card 50, method 2 credit 20; each
        // amount adds to the net of 115 + 50 + 20 = 185.
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals("SR.185.00", text(report, R.id.txt_net_total));
        assertEquals("SR.115.00", text(report, R.id.txt_cash_total));
        assertEquals("SR.50.00", text(report, R.id.txt_card_total));
        assertEquals("SR.20.00", text(report, R.id.txt_credit_total));

        // Row 2 is the sale's own payment; it opens PaymentDetailsActivity, whose MasterModel
        // links back to S/1/1 through parentInvoiceNo.
        TestSupport.row(rv, 2).findViewById(R.id.li_recent_activity_card).performClick();
        TestSupport.waitUntil(() -> shadowOf(report).peekNextStartedActivityForResult() != null);
        Intent receipt = shadowOf(report).getNextStartedActivityForResult().intent;
        assertEquals(PaymentDetailsActivity.class.getName(), receipt.getComponent().getClassName());
        MasterModel paid = (MasterModel) receipt.getSerializableExtra("master_info");
        assertEquals("CL005", paid.tableCode);
        assertEquals("S/1/1", paid.parentInvoiceNo);
    }

    @Test
    public void hubOffersTheUserWiseReportToAdminsAndManagersOnly() {
        // The admin sees 16 tiles headed by the user-wise report; the POS user sees 15, with the
        // sales report moved to the top.
        RecyclerView tiles = Robolectric.buildActivity(ReportsActivity.class).setup().get().findViewById(R.id.rv_reports);
        assertEquals(16, tiles.getAdapter().getItemCount());
        assertEquals("Userwise report", rowText(tiles, 0, R.id.txt_report_title));

        TestSupport.login("pos@demo", "pos123");
        tiles = Robolectric.buildActivity(ReportsActivity.class).setup().get().findViewById(R.id.rv_reports);
        assertEquals(15, tiles.getAdapter().getItemCount());
        assertEquals("Sales report", rowText(tiles, 0, R.id.txt_report_title));
    }
}
