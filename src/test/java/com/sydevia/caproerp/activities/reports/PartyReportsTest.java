/*
 * Checks the ledger and party outstanding screens, which show per-party figures on tabbed pages.
 * setUp posts three parties with opening balances, and to() points a bill at one of them before
 * make() stores it. Each test opens the screen, gets a page's view with page() and waits for its
 * summary to show. Two tests then push an answer meant for another tab into the screen's callback
 * and check that the page's totals do not change.
 */
package com.sydevia.caproerp.activities.reports;

import static com.sydevia.caproerp.activities.reports.ReportsTestSupport.bill;
import static com.sydevia.caproerp.activities.reports.ReportsTestSupport.make;
import static com.sydevia.caproerp.TestSupport.rowText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sydevia.caproerp.R;
import com.sydevia.caproerp.TestSupport;
import com.sydevia.caproerp.activities.party.PartiesActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

/** A party's ledger (its bills and payments on five tabs) and the parties' outstanding balances. */
@RunWith(RobolectricTestRunner.class)
public class PartyReportsTest {
    /**
     * Party ids from setUp: Ali and Sara are customers (account type 2) with opening balances of
     * 100 and 0, and Zaid is a supplier (type 1) with 50.
     */
    private long ali, sara, zaid;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        TestSupport.login("admin@demo", "admin123");
        ali = ReportsTestSupport.party("Ali Stores", 2, 100);
        sara = ReportsTestSupport.party("Sara Mart", 2, 0);
        zaid = ReportsTestSupport.party("Zaid Traders", 1, 50);
    }

    /**
     * Stamps the party on the bill in place and returns that same object, since JSONObject.put
     * returns it.
     */
    private static JSONObject to(long partyId, String name, JSONObject bill) throws Exception {
        return bill.put("party_id", partyId).put("party_name", name);
    }

    @Test
    public void ledgerOfAPartyPickedInTheForm() throws Exception {
        // For Ali in March: sale S/1/1 (230, 30 paid, method 2), return SR/1/1 (20, all paid) and
        // an 80 receipt posted straight to the payment endpoint; Sara's S/1/2 must not appear.
        make("user_make_sale", to(ali, "Ali Stores", bill("S/1/1", "2026-03-05", 2, 200, 30, 30)));
        make("user_make_sale", to(sara, "Sara Mart", bill("S/1/2", "2026-03-05", 1, 100, 0, 100)));
        make("user_make_sale_return", to(ali, "Ali Stores", bill("SR/1/1", "2026-03-06", 1, 20, 0, 20)));
        JSONObject receipt = new JSONObject().put("party_id", ali).put("party_name", "Ali Stores").put("payment_amount", "80")
                .put("payment_date", "2026-03-07").put("payment_date_time", "2026-03-07 09:00:00").put("pay_type_id", "2").put("pay_method_id", "1");
        ReportsTestSupport.post("user_make_payment", "payment-data", receipt, "1");

        LedgerReportActivity ledger = ReportsTestSupport.open("Ledger report", LedgerReportActivity.class);
        ReportsTestSupport.pickDate(ledger, R.id.et_start_date, "2026-03-01");
        ReportsTestSupport.pickDate(ledger, R.id.et_end_date, "2026-03-31");
        ReportsTestSupport.pick(ledger.findViewById(R.id.ac_txt_party), "Ali");

        // Page 0 is the sales tab: only S/1/1, with cash as its paid 30 and credit as the 230 - 30
        // = 200 still owed.
        View sales = page(ledger, 0);
        TestSupport.waitUntil(() -> sales.findViewById(R.id.li_summary_view).getVisibility() == View.VISIBLE);
        RecyclerView rv = sales.findViewById(R.id.rv_tax_list);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("#S/1/1", rowText(rv, 0, R.id.txt_bill_number));
        assertEquals("SR.30.00", ((TextView) sales.findViewById(R.id.txt_cash_total)).getText().toString());
        assertEquals("SR.200.00", ((TextView) sales.findViewById(R.id.txt_credit_total)).getText().toString());
        // A sales return answer is handed to the screen under another request's service id; the
        // sales page's credit total must still read 200 afterwards.
        ReportsTestSupport.late(ledger, 550, "user_get_sales_return_report", "sales-data", new JSONObject()); // came back after a tab switch
        assertEquals("SR.200.00", ((TextView) sales.findViewById(R.id.txt_credit_total)).getText().toString());

        ((TabLayout) ledger.findViewById(R.id.tab_layout)).getTabAt(4).select();
        // Page 4 is the payments tab; selecting its tab first is what gets its list loaded.
        View payments = page(ledger, 4);
        TestSupport.waitUntil(() -> payments.findViewById(R.id.li_summary_view).getVisibility() == View.VISIBLE);
        // the receipt, what was paid at the sale and what was paid back at the return
        assertEquals(3, ((RecyclerView) payments.findViewById(R.id.rv_tax_list)).getAdapter().getItemCount());
        // 80 + 30 + 20 = 130: the amount paid back at the return is added, not taken off.
        assertEquals("SR.130.00", ((TextView) payments.findViewById(R.id.txt_net_total)).getText().toString());
    }

    @Test
    public void ledgerFromAPartysCard() throws Exception {
        // Only P/1/1 is dated today; no dates are picked on this screen, so the range the screen
        // fills in itself keeps today's bill and leaves out the one from 2026-01-01.
        String today = LocalDate.now().toString();
        make("user_make_purchase", to(zaid, "Zaid Traders", bill("P/1/1", today, 2, 100, 0, 0)));
        make("user_make_purchase", to(zaid, "Zaid Traders", bill("P/1/2", "2026-01-01", 2, 70, 0, 0)));

        PartiesActivity parties = Robolectric.buildActivity(PartiesActivity.class).setup().get();
        RecyclerView list = parties.findViewById(R.id.rv_party_list);
        // Waiting for three bound children as well as three items makes sure that getChildAt(2),
        // Zaid's card, exists before it is tapped.
        TestSupport.waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);
        list.getChildAt(2).findViewById(R.id.cv_party_list).performClick();
        TestSupport.waitUntil(() -> shadowOf(parties).peekNextStartedActivity() != null);
        // The card starts the ledger as a plain activity, not for a result; start() launches it
        // with that intent, which fills in the party field.
        Intent intent = shadowOf(parties).getNextStartedActivity();
        LedgerReportActivity ledger = ReportsTestSupport.start(LedgerReportActivity.class, intent);
        assertEquals("Zaid Traders", ((TextView) ledger.findViewById(R.id.ac_txt_party)).getText().toString());

        ((TabLayout) ledger.findViewById(R.id.tab_layout)).getTabAt(2).select();
        // Page 2 is the purchases tab.
        View purchases = page(ledger, 2);
        TestSupport.waitUntil(() -> purchases.findViewById(R.id.li_summary_view).getVisibility() == View.VISIBLE);
        RecyclerView rv = purchases.findViewById(R.id.rv_tax_list);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("#P/1/1", rowText(rv, 0, R.id.txt_bill_number));
    }

    @Test
    public void outstandingListsWhatCustomersOweAndWhatIsOwedToSuppliers() throws Exception {
        // Ali owes 100 opening + 200 unpaid = 300; Sara paid her 100 in full and has no opening
        // balance, so she drops out; Zaid is owed 50 opening + (100 - 40) = 110.
        make("user_make_sale", to(ali, "Ali Stores", bill("S/1/1", "2026-03-05", 2, 200, 0, 0)));
        make("user_make_sale", to(sara, "Sara Mart", bill("S/1/2", "2026-03-05", 1, 100, 0, 100)));
        make("user_make_purchase", to(zaid, "Zaid Traders", bill("P/1/1", "2026-03-05", 2, 100, 0, 40)));

        PartyOutStandingReportActivity report = ReportsTestSupport.open("Party outstanding report", PartyOutStandingReportActivity.class);
        View receivable = page(report, 0);
        TestSupport.waitUntil(() -> receivable.findViewById(R.id.li_summary_view).getVisibility() == View.VISIBLE);
        RecyclerView rv = receivable.findViewById(R.id.rv_party_list);
        assertEquals(1, rv.getAdapter().getItemCount());
        // Names are shown upper-cased, and balance totals end in "/-".
        assertEquals("ALI STORES", rowText(rv, 0, R.id.txt_party_name));
        assertEquals("SR.300.00/-", ((TextView) receivable.findViewById(R.id.txt_balance_total)).getText().toString());
        // The supplier list (account type 1) is pushed in under service id 521; the receivable
        // page must keep its 300.
        ReportsTestSupport.late(report, 521, "user_get_party_list", "party-data", new JSONObject().put("account_type_id", 1)); // came back after a tab switch
        assertEquals("SR.300.00/-", ((TextView) receivable.findViewById(R.id.txt_balance_total)).getText().toString());

        ((TabLayout) report.findViewById(R.id.tab_layout)).getTabAt(1).select();
        View payable = page(report, 1);
        TestSupport.waitUntil(() -> payable.findViewById(R.id.li_summary_view).getVisibility() == View.VISIBLE);
        assertEquals("ZAID TRADERS", rowText(payable.findViewById(R.id.rv_party_list), 0, R.id.txt_party_name));
        assertEquals("SR.110.00/-", ((TextView) payable.findViewById(R.id.txt_balance_total)).getText().toString());
    }

    /** The view of a tab's page once it is made. */
    static View page(android.app.Activity screen, int position) {
        // The wait only ends if the adapter's getItem hands back the fragment the pager attached,
        // and only once that fragment's view has been made.
        ViewPager pager = screen.findViewById(R.id.view_pager);
        androidx.fragment.app.Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
        TestSupport.waitUntil(() -> page.getView() != null);
        return page.getView();
    }
}
