/*
 * Shows a searchable list of report entries and opens the matching report screen when an entry is
 * selected. getReports builds sixteen ReportModel entries, each with a fixed id, title, caption
 * and icon, and adds them in display order; the user-wise entry is added only for some user types.
 * The list and _handler go to ReportsAdapter, and _handler maps an entry's id to the activity to
 * start, adding a page_code extra for the sales and purchase screens. Typing in the search box
 * filters the adapter and swaps the box's right-hand icon, and tapping that icon empties the box.
 * onResume reapplies the stored language each time the screen returns to the front.
 */
package com.sydevia.caproerp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.employee.EmployeeActivity;
import com.sydevia.caproerp.activities.reports.CombinedTaxReportActivity;
import com.sydevia.caproerp.activities.reports.ExpiryReportActivity;
import com.sydevia.caproerp.activities.reports.LedgerReportActivity;
import com.sydevia.caproerp.activities.reports.PartyOutStandingReportActivity;
import com.sydevia.caproerp.activities.reports.PaymentReportActivity;
import com.sydevia.caproerp.activities.reports.ProductBatchReportActivity;
import com.sydevia.caproerp.activities.reports.ProfitAndLossReportActivity;
import com.sydevia.caproerp.activities.reports.ProfitAndLossSalesReportActivity;
import com.sydevia.caproerp.activities.reports.PurchaseReportActivity;
import com.sydevia.caproerp.activities.reports.SalesAndPurchaseCombinedReportActivity;
import com.sydevia.caproerp.activities.reports.SalesReportActivity;
import com.sydevia.caproerp.activities.reports.StockReportActivity;
import com.sydevia.caproerp.activities.reports.TaxReportActivity;
import com.sydevia.caproerp.adapters.ReportsAdapter;
import com.sydevia.caproerp.models.ReportModel;
import com.sydevia.caproerp.utils.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class ReportsActivity extends SuperActivity {
    /**
     * Starts as "" and is replaced in onCreate before initView runs; getReports parses it with
     * Integer.parseInt, so a stored value that is not a whole number throws NumberFormatException
     * while the list is being built.
     */
    private String userType = "";
    private ReportsAdapter reportsAdapter;
    private View rlMainLayout;
    private RecyclerView rvReports;
    private EditText etSearch;
    private String localLang = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports);
        // Must be read before initView, because initView calls getReports, which decides from
        // userType whether the user-wise entry appears.
        userType = getValuesFromSharedPref("user_type");
        initView();
    }

    private void initView() {
        rlMainLayout = findViewById(R.id.rl_main_layout);
        rvReports = findViewById(R.id.rv_reports);
        etSearch = findViewById(R.id.et_search);
        // _handler is an instance field, so its initializer has already run when the activity was
        // constructed and it is non-null by the time onCreate reaches this line.
        reportsAdapter = new ReportsAdapter(ReportsActivity.this, getReports(), _handler);
        // LinearLayoutManager with only a context lays items out as a vertical list.
        LinearLayoutManager manager = new LinearLayoutManager(ReportsActivity.this);
        rvReports.setLayoutManager(manager);
        rvReports.setAdapter(reportsAdapter);
        // The watcher both filters the adapter and keeps the right-hand icon in step with whether
        // the box has text, which the touch listener below relies on.
        etSearch.addTextChangedListener(searchTextWatcher);
        etSearch.setOnTouchListener(_touch);
    }

    /**
     * The ids set here are the keys that _handler switches on, so an entry's id must match a case
     * there or selecting it does nothing. Display order comes from the add calls below, not from
     * the ids. For example, user type 3 gives fifteen entries starting with Sales, while type 1
     * gives sixteen starting with the user-wise entry.
     */
    private List<ReportModel> getReports() {
        List<ReportModel> list = new ArrayList<>();

        ReportModel md1 = new ReportModel();
        md1.id = 1;
        md1.title = getString(R.string.sales_report_text);
        md1.subtitle = getString(R.string.sales_report_caption);
        md1.image = getResources().getDrawable(R.drawable.ic_sales);

        ReportModel md2 = new ReportModel();
        md2.id = 2;
        md2.title = getString(R.string.purchase_report_text);
        md2.subtitle = getString(R.string.purchase_report_caption);
        md2.image = getResources().getDrawable(R.drawable.ic_purchase);

        ReportModel md3 = new ReportModel();
        md3.id = 3;
        md3.title = getString(R.string.payment_report_text);
        md3.subtitle = getString(R.string.collection_report_caption);
        md3.image = getResources().getDrawable(R.drawable.ic_payment);

        ReportModel md4 = new ReportModel();
        md4.id = 4;
        md4.title = getString(R.string.tax_report_text);
        md4.subtitle = getString(R.string.tax_report_caption);
        md4.image = getResources().getDrawable(R.drawable.ic_money);

        ReportModel md5 = new ReportModel();
        md5.id = 5;
        md5.title = getString(R.string.stock_report_text);
        md5.subtitle = getString(R.string.stock_report_caption);
        md5.image = getResources().getDrawable(R.drawable.ic_stock);

        ReportModel md6 = new ReportModel();
        md6.id = 6;
        // Expiry and product batch both use ic_products, and ledger and party outstanding both use
        // ic_parties, so icons alone do not tell these entries apart.
        md6.title = getString(R.string.expiry_report_text);
        md6.subtitle = getString(R.string.expiry_report_caption);
        md6.image = getResources().getDrawable(R.drawable.ic_products);

        ReportModel md7 = new ReportModel();
        md7.id = 7;
        md7.title = getString(R.string.sales_return_report_text);
        md7.subtitle = getString(R.string.sales_return_report_caption);
        md7.image = getResources().getDrawable(R.drawable.ic_sales_return);

        ReportModel md8 = new ReportModel();
        md8.id = 8;
        md8.title = getString(R.string.purchase_return_report_text);
        md8.subtitle = getString(R.string.purchase_return_report_caption);
        md8.image = getResources().getDrawable(R.drawable.ic_purchase_return);

        ReportModel md9 = new ReportModel();
        md9.id = 9;
        md9.title = getString(R.string.userwise_report_text);
        md9.subtitle = getString(R.string.userwise_report_caption);
        md9.image = getResources().getDrawable(R.drawable.ic_employee);

        ReportModel md10 = new ReportModel();
        md10.id = 10;
        md10.title = getString(R.string.profit_and_loss_sales_report_text);
        md10.subtitle = getString(R.string.profit_and_loss_sales_report_caption);
        md10.image = getResources().getDrawable(R.drawable.ic_bar_chart);

        ReportModel md11 = new ReportModel();
        md11.id = 11;
        md11.title = getString(R.string.ledger_report_text);
        md11.subtitle = getString(R.string.ledger_report_caption);
        md11.image = getResources().getDrawable(R.drawable.ic_parties);

        ReportModel md12 = new ReportModel();
        md12.id = 12;
        md12.title = getString(R.string.party_outstanding_report_text);
        md12.subtitle = getString(R.string.party_outstanding_report_caption);
        md12.image = getResources().getDrawable(R.drawable.ic_parties);

        ReportModel md13 = new ReportModel();
        md13.id = 13;
        md13.title = getString(R.string.product_batch_report_text);
        md13.subtitle = getString(R.string.product_batch_report_caption);
        md13.image = getResources().getDrawable(R.drawable.ic_products);

        ReportModel md14 = new ReportModel();
        md14.id = 14;
        md14.title = getString(R.string.profit_and_loss_report_text);
        md14.subtitle = getString(R.string.profit_and_loss_report_caption);
        md14.image = getResources().getDrawable(R.drawable.ic_line_chart);

        ReportModel md15 = new ReportModel();
        md15.id = 15;
        md15.title = getString(R.string.combined_tax_report_text);
        md15.subtitle = getString(R.string.combined_tax_report_caption);
        md15.image = getResources().getDrawable(R.drawable.ic_combined_tax);

        ReportModel md16 = new ReportModel();
        md16.id = 16;
        md16.title = getString(R.string.sales_and_purchase_profit_report);
        md16.subtitle = getString(R.string.sales_and_purchase_profit_report_caption);
        md16.image = getResources().getDrawable(R.drawable.ic_bar_chart);

        // The user-wise report is only offered to user types 1 and 2
        if (Integer.parseInt(userType) == 1
                || Integer.parseInt(userType) == 2) {
            list.add(md9);
        }
        // Display order is sales, sales return, purchase, purchase return, payment, profit and
        // loss, profit and loss sales, sales and purchase profit, tax, combined tax, ledger, party
        // outstanding, stock, expiry and product batch.
        list.add(md1);
        list.add(md7);
        list.add(md2);
        list.add(md8);
        list.add(md3);
        list.add(md14);
        list.add(md10);
        list.add(md16);
        list.add(md4);
        list.add(md15);
        list.add(md11);
        list.add(md12);
        list.add(md5);
        list.add(md6);
        list.add(md13);
        return list;
    }

    /**
     * A Handler built with no Looper argument binds to the looper of the thread that constructs
     * the activity, the main thread, so startActivity runs on the UI thread here.
     */
    private final Handler _handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message is logged, including ones ignored by the checks below.
            AppLogger.log("CLICKED >>>> " + msg.what);

            // Messages whose obj is not a ReportModel are dropped after logging.
            if (msg.obj instanceof ReportModel) {

                ReportModel obj = (ReportModel) msg.obj;

                // Only what == 1 starts a screen; a message with any other what value and a
                // ReportModel payload does nothing.
                if (msg.what == 1) {

                    // An id with no case below falls to default and is ignored.
                    switch (obj.id) {
                        case 16: {
                            Intent intent = new Intent(ReportsActivity.this, SalesAndPurchaseCombinedReportActivity.class);
                            startActivity(intent);
                        }
                        break;

                        case 15: {
                            Intent intent = new Intent(ReportsActivity.this, CombinedTaxReportActivity.class);
                            startActivity(intent);
                        }
                        break;

                        case 14: {
                            Intent intent = new Intent(ReportsActivity.this, ProfitAndLossReportActivity.class);
                            startActivity(intent);
                        }
                        break;

                        case 13: {
                            Intent intent = new Intent(ReportsActivity.this, ProductBatchReportActivity.class);
                            startActivity(intent);
                        }
                        break;

                        case 12: {
                            Intent intent = new Intent(ReportsActivity.this, PartyOutStandingReportActivity.class);
                            startActivity(intent);
                        }
                        break;

                        case 11: {
                            Intent intent = new Intent(ReportsActivity.this, LedgerReportActivity.class);
                            startActivity(intent);
                        }
                        break;

                        case 10: {
                            Intent intent = new Intent(ReportsActivity.this, ProfitAndLossSalesReportActivity.class);
                            startActivity(intent);
                        }
                        break;

                        case 9: {
                            // The user-wise entry opens the employee screen rather than a screen
                            // under the reports package.
                            Intent intent = new Intent(ReportsActivity.this, EmployeeActivity.class);
                            startActivity(intent);
                        }
                        break;

                        case 8: {
                            Intent intent = new Intent(ReportsActivity.this, PurchaseReportActivity.class);
                            // The purchase screen is shared by purchases and purchase returns;
                            // page_code "PURSE_RETURN" here versus "PURSE" for id 2 is what tells
                            // it which one to show.
                            intent.putExtra("page_code", "PURSE_RETURN");
                            startActivity(intent);
                        }
                        break;

                        case 7: {
                            Intent intent = new Intent(ReportsActivity.this, SalesReportActivity.class);
                            // Likewise the sales screen serves sales and sales returns, told apart
                            // by "SALES_RETURN" here and "SALES" for id 1.
                            intent.putExtra("page_code", "SALES_RETURN");
                            startActivity(intent);
                        }
                        break;

                        case 6: {
                            Intent intent = new Intent(ReportsActivity.this, ExpiryReportActivity.class);
                            startActivity(intent);
                        }
                        break;

                        case 5: {
                            Intent intent = new Intent(ReportsActivity.this, StockReportActivity.class);
                            startActivity(intent);
                        }
                        break;

                        case 4: {
                            Intent intent = new Intent(ReportsActivity.this, TaxReportActivity.class);
                            startActivity(intent);
                        }
                        break;

                        case 3: {
                            Intent intent = new Intent(ReportsActivity.this, PaymentReportActivity.class);
                            startActivity(intent);
                        }
                        break;

                        case 2: {
                            Intent intent = new Intent(ReportsActivity.this, PurchaseReportActivity.class);
                            intent.putExtra("page_code", "PURSE");
                            startActivity(intent);
                        }
                        break;

                        case 1: {
                            Intent intent = new Intent(ReportsActivity.this, SalesReportActivity.class);
                            intent.putExtra("page_code", "SALES");
                            startActivity(intent);
                        }
                        break;

                        default:
                            break;
                    }
                }
            }
        }
    };

    /**
     * Only afterTextChanged acts; the other two callbacks are left empty.
     */
    TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The whole current text is handed to the adapter's Filter, which filters on a worker
            // thread and publishes results on the UI thread, so the list may update a moment after
            // typing.
            reportsAdapter.getFilter().filter(editable);

            // A non-empty box shows the clear icon and an empty box shows the filter icon. Because
            // clearing the box also triggers this method, emptying it always resets both the
            // filter and the icon.
            if (!TextUtils.isEmpty(etSearch.getText())) {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.ic_clear, 0);
            } else {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.ic_filter, 0);
            }
        }
    };

    // Clears the search text when the right-hand drawable is tapped
    private final View.OnTouchListener _touch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // getCompoundDrawables returns the left, top, right and bottom drawables in that
            // order, so index 2 is the right-hand icon.
            final int DRAWABLE_RIGHT = 2;

            // Only the finger lifting counts as a tap, so a press that starts on the icon but is
            // dragged away is judged where it ends.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (v.getId() == R.id.et_search) {
                    // event.getX() is measured from the view's left edge, so the hit zone is the
                    // rightmost strip as wide as the icon. For example, a 600 px box with a 48 px
                    // icon treats x of 552 or more as a tap on the icon. This test also passes
                    // while the filter icon is shown, in which case the box is simply set to empty
                    // again.
                    if (event.getX() >= (etSearch.getWidth() - etSearch
                            .getCompoundDrawables()[DRAWABLE_RIGHT]
                            .getBounds().width())) {
                        // setText("") triggers afterTextChanged, which clears the filter so the
                        // full list comes back.
                        etSearch.setText("");
                        etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.ic_filter, 0);
                        // Returning true consumes the tap, so the EditText does not also move the
                        // cursor or take focus for it.
                        return true;
                    }
                }
            }
            // Taps elsewhere fall through to the EditText's normal touch handling.
            return false;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // A missing stored language falls back to "en".
        localLang = prefGetString("LOCAL_LANGUAGE") != null ?
                prefGetString("LOCAL_LANGUAGE") : "en";

        // changeLocalLanguage is inherited, since this class does not define it. It is called on
        // every resume, so a language chosen on another screen is applied when the user comes back
        // here.
        changeLocalLanguage(localLang);
    }
}
