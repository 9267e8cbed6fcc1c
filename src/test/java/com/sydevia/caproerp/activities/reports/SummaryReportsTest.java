/*
 * Checks the tax and profit report screens against bills that setUp records on the test server.
 * setUp stores two March sales, one marked is_skip, plus a sales return, a purchase, a purchase
 * return, and an April sale that the March ranges leave out. Each test opens a report by title,
 * sets a date range, waits for the page to fill, and compares the formatted totals with sums of
 * those bills. The tax test also walks the tabs and reads the shared PDF, and the tab helper
 * returns a ViewPager page's view once it exists.
 */
package com.sydevia.caproerp.activities.reports;

import static com.sydevia.caproerp.activities.reports.ReportsTestSupport.bill;
import static com.sydevia.caproerp.activities.reports.ReportsTestSupport.make;
import static com.sydevia.caproerp.TestSupport.rowText;
import static com.sydevia.caproerp.activities.reports.ReportsTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sydevia.caproerp.R;
import com.sydevia.caproerp.TestSupport;
import com.sydevia.caproerp.models.MasterModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The tax reports and the profit reports, summed from the stored bills and payments. */
@RunWith(RobolectricTestRunner.class)
public class SummaryReportsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        TestSupport.login("admin@demo", "admin123");
        // Each bill's net total is amount plus tax: 1000 + 150 = 1150 here, and the skipped S/1/2
        // below is 400 + 60 = 460.
        make("user_make_sale", bill("S/1/1", "2026-03-05", 1, 1000, 150, 1150));
        make("user_make_sale", bill("S/1/2", "2026-03-06", 2, 400, 60, 0).put("is_skip", 1));
        make("user_make_sale_return", bill("SR/1/1", "2026-03-06", 1, 100, 15, 115));
        make("user_make_purchase", bill("P/1/1", "2026-03-05", 1, 600, 90, 690));
        make("user_make_purchase_return", bill("PR/1/1", "2026-03-06", 1, 50, 7.5, 57.5));
        // Dated in April, so it falls outside every March range the tests set.
        make("user_make_sale", bill("S/1/3", "2026-04-01", 1, 999, 0, 999));
    }

    @Test
    public void taxReportShowsEachKindOfBillOnItsTabWithoutSkippedBillsAndSharesIt() throws Exception {
        TaxReportActivity report = ReportsTestSupport.open("Tax report", TaxReportActivity.class);
        ReportsTestSupport.range(report, "2026-03-01", "2026-03-31");
        View sales = tab(report, 0);
        TestSupport.waitUntil(() -> sales.findViewById(R.id.li_summary).getVisibility() == View.VISIBLE);
        // Only S/1/1 is listed, because S/1/2 is skipped and S/1/3 is out of range, so the sales
        // tax total is 150.
        assertEquals(1, ((RecyclerView) sales.findViewById(R.id.rv_tax_list)).getAdapter().getItemCount());
        assertEquals("SR.150.00", ((TextView) sales.findViewById(R.id.txt_tax_total)).getText().toString());
        ReportsTestSupport.late(report, 529, "user_get_purchase_report", "purchase-data", new JSONObject()); // came back after a tab switch
        // The late purchase reply must leave the sales page's total as it was.
        assertEquals("SR.150.00", ((TextView) sales.findViewById(R.id.txt_tax_total)).getText().toString());

        // Expected tax totals by tab index: purchase 90, sales return 15 and purchase return 7.50.
        // Index 0 was checked above, so it holds null.
        String[] taxes = {null, "SR.90.00", "SR.15.00", "SR.7.50"};
        for (int i = 1; i < 4; i++) {
            ((TabLayout) report.findViewById(R.id.tab_layout)).getTabAt(i).select();
            View page = tab(report, i);
            TestSupport.waitUntil(() -> page.findViewById(R.id.li_summary).getVisibility() == View.VISIBLE);
            assertEquals(taxes[i], ((TextView) page.findViewById(R.id.txt_tax_total)).getText().toString());
        }
        // Sharing runs for the last selected tab, the purchase return one, so the PDF must hold
        // its heading, its row with a day-month-year date, and the 57.50 total.
        report.findViewById(R.id.fab_share).performClick();
        String pdf = ReportsTestSupport.pdfText(ReportsTestSupport.sharedFile(report));
        assertTrue(pdf, pdf.contains("PURCHASE RETURN TAX REPORT") && pdf.contains("06-03-2026 PR/1/1 Walk-in") && pdf.contains("57.50"));
    }

    @Test
    public void combinedTaxReportShowsTheTaxDifference() {
        CombinedTaxReportActivity report = ReportsTestSupport.open("Combined tax report", CombinedTaxReportActivity.class);
        ReportsTestSupport.range(report, "2026-03-01", "2026-03-31");
        // Unlike the sales tax tab, this includes the skipped sale: 1150 + 460 = 1610 sales and
        // 150 + 60 = 210 tax.
        TestSupport.waitUntil(() -> text(report, R.id.txt_sales).equals("SR.1610.00"));
        assertEquals("SR.210.00", text(report, R.id.txt_sales_tax));
        // (1610 - 115) - (690 - 57.5) and (210 - 15) - (90 - 7.5)
        assertEquals("SR.862.50", text(report, R.id.txt_taxable_amt_difference));
        assertEquals("SR.112.50", text(report, R.id.txt_net_tax));
    }

    @Test
    public void profitAndLossTakesReturnsOffSalesAndPurchasesAndCountsExpensesAndCapital() throws Exception {
        // Adds a 40 payment, a 100 Rent expense and 2000 capital inside the range before the
        // report opens.
        ReportsTestSupport.payment("2026-03-06", 1, 1, 40);
        ReportsTestSupport.post("user_add_edit_expense", "expense-data", new JSONObject().put("category_name", "Rent").put("amount", "100")
                .put("date", "2026-03-06").put("date_time", "2026-03-06 12:00:00"), "1");
        ReportsTestSupport.post("user_add_edit_capital", "capital-data", new JSONObject().put("amount", "2000")
                .put("date", "2026-03-01").put("date_time", "2026-03-01 08:00:00"), "1");
        ProfitAndLossReportActivity report = ReportsTestSupport.open("Profit and loss report", ProfitAndLossReportActivity.class);
        ReportsTestSupport.range(report, "2026-03-01", "2026-03-31");
        // Sales less returns is 1610 − 115 = 1495, and purchases less returns is 690 − 57.50 =
        // 632.50.
        TestSupport.waitUntil(() -> text(report, R.id.txt_total_sales).equals("+ SR.1495.00"));
        assertEquals("- SR.100.00", text(report, R.id.txt_expense));
        assertEquals("- SR.632.50", text(report, R.id.txt_total_purchase));
        // 1495 - 100 - 632.50
        assertEquals("SR.762.50/-", text(report, R.id.txt_profit));
        assertEquals("+ SR.2000.00", text(report, R.id.txt_capital));
        // Fits 2000 capital − 632.50 net purchases = 1367.50.
        assertEquals("SR.1367.50", text(report, R.id.txt_capital_balance));
        assertEquals("SR.2130.00", text(report, R.id.txt_cash_in_hand));
        // The payments of 845 fit 690 + 115 + 40, and the receipts of 1207.50 fit 1150 + 57.50.
        assertEquals("SR.845.00", text(report, R.id.txt_payment));
        assertEquals("SR.1207.50", text(report, R.id.txt_receipt));
    }

    @Test
    public void salesAndPurchaseCombinedReportShowsSalesLessPurchases() {
        SalesAndPurchaseCombinedReportActivity report = ReportsTestSupport.open("Sales and purchase profit report", SalesAndPurchaseCombinedReportActivity.class);
        ReportsTestSupport.range(report, "2026-03-01", "2026-03-31");
        // 1495 net sales − 632.50 net purchases = 862.50, with the 100 expense not taken off here.
        TestSupport.waitUntil(() -> text(report, R.id.txt_profit2).equals("SR.862.50"));
        assertEquals("- SR.632.50", text(report, R.id.txt_total_purchase));
    }

    @Test
    public void profitAndLossBySaleShowsEachSalesMarginAndOpensTheBill() {
        ProfitAndLossSalesReportActivity report = ReportsTestSupport.open("Profit and loss sales report", ProfitAndLossSalesReportActivity.class);
        // A one-day range keeps only S/1/1, since S/1/2 and both returns are dated the 6th.
        ReportsTestSupport.range(report, "2026-03-05", "2026-03-05");
        TestSupport.waitUntil(() -> report.findViewById(R.id.li_summary_view).getVisibility() == View.VISIBLE);
        RecyclerView rv = report.findViewById(R.id.rv_profit_and_loss);
        assertEquals(1, rv.getAdapter().getItemCount());
        // net 1150 less cost 600
        assertEquals("SR.550.00/-", rowText(rv, 0, R.id.txt_margin));
        assertEquals("SR.550.00/-", text(report, R.id.txt_margin_total));
        // Cash in hand equals S/1/1's 1150 net total.
        assertEquals("SR.1150.00/-", text(report, R.id.txt_cash_in_hand));

        // Tapping the card opens the bill's detail screen for a result, passing page code SALES
        // and the bill as a serialized MasterModel.
        TestSupport.row(rv, 0).findViewById(R.id.li_profit_and_loss_card).performClick();
        TestSupport.waitUntil(() -> shadowOf(report).peekNextStartedActivityForResult() != null);
        Intent details = shadowOf(report).getNextStartedActivityForResult().intent;
        assertEquals("SALES", details.getStringExtra("page_code"));
        assertEquals("S/1/1", ((MasterModel) details.getSerializableExtra("master_info")).invoiceNo);
    }

    /** The view of a tab's page. */
    private static View tab(TaxReportActivity report, int position) {
        ViewPager pager = report.findViewById(R.id.view_pager);
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
        // A page's view exists only once the pager has attached its fragment, so reading it
        // earlier would give null.
        TestSupport.waitUntil(() -> page.getView() != null);
        return page.getView();
    }
}
