/*
 * Shows one employee's point-of-sale records between two chosen dates as a list, with summed
 * totals underneath. initView wires the views, reads the decimal format and currency settings,
 * puts today's date in both date fields and runs the first load. fetchData reads matching rows
 * from the local database. makeListFromJsonArray turns each row into a model and adds up subtotal,
 * tax, discount and net, plus the cash, card and credit splits, which setCalculation then writes
 * into the summary. Picking a date only rewrites a date field: the list reloads when the search
 * frame is tapped or when a screen opened from here returns RESULT_OK. Search text and taps on the
 * cash, credit and net-total views pass strings to the adapter's filter, and messages posted to
 * the handler given to the adapter can open a record's details.
 */
package com.sydevia.caproerp.activities.pos;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.MasterDetailsActivity;
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.adapters.pos.PosRecentActivityAdapter;
import com.sydevia.caproerp.database.DatabaseHandler;
import com.sydevia.caproerp.models.KeyValueModel;
import com.sydevia.caproerp.models.MasterModel;
import com.sydevia.caproerp.services.base.DataPorter;
import com.sydevia.caproerp.utils.AppDateUtils;
import com.sydevia.caproerp.utils.AppLogger;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Implements the popup item listener so the toolbar's overflow menu reports back here. The running
 * totals below are instance state: makeListFromJsonArray writes them, clearCalculation resets them
 * and setCalculation reads them.
 */
public class PosSalesReportActivity extends SuperActivity implements PopupMenu.OnMenuItemClickListener {
    private TextView txtAppName;
    private EditText etSearch, etStartDate, etEndDate;
    private View liErrorLayout, rlMainLayout, flSearch, liSearch, liFilter, liSummaryView;
    private View liCash, liCard, liCredit;
    private TextView txtNetTotal, txtSubTotal, txtTaxTotal, txtDiscountTotal, txtCashTotal, txtCardTotal, txtCreditTotal;
    private ImageView ivSearch, ivToolbar;
    private RecyclerView rvSalesList;
    /**
     * A single list instance is reused. makeListFromJsonArray clears it, refills it and hands it
     * to the adapter, and cancelShimmer hands the same instance back when a load finds nothing.
     */
    private List<MasterModel> salesModelList = new ArrayList<>();
    private PosRecentActivityAdapter posRecentActivityAdapter;
    /**
     * Flipped on every tap of the search icon. It starts false, so the first tap makes it true and
     * takes the branch that shows the date filter row and hides the search row.
     */
    private boolean showSearchBox = false;
    private String pageCode = "";
    private String currencyCode = "";
    /**
     * These sums build up over one parse of a query result and are zeroed only by clearCalculation
     * at the start of makeListFromJsonArray.
     */
    private double totalSubTotal = 0.0, totalTax = 0.0, totalDiscount = 0.0, totalNetTotal = 0.0;
    private double totalCash = 0.0, totalCard = 0.0, totalCredit = 0.0;

    private DecimalFormat decimalFormat = null;
    private String defDecimalFormat = "";
    private String localLang = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pos_sales_report);
        initView();
    }

    private void initView() {
        rvSalesList = (RecyclerView) findViewById(R.id.rv_sales_list);

        posRecentActivityAdapter = new PosRecentActivityAdapter(this, null, _handler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvSalesList.setLayoutManager(layoutManager);
        rvSalesList.setAdapter(posRecentActivityAdapter);

        liSummaryView = (View) findViewById(R.id.li_summary_view);
        txtAppName = (TextView) findViewById(R.id.txt_app_name);
        liErrorLayout = (View) findViewById(R.id.li_error_layout);
        rlMainLayout = (View) findViewById(R.id.rl_main_layout);

        liCash = (View) findViewById(R.id.li_cash);
        liCard = (View) findViewById(R.id.li_card);
        liCredit = (View) findViewById(R.id.li_credit);

        etSearch = (EditText) findViewById(R.id.et_search);

        etStartDate = (EditText) findViewById(R.id.et_start_date);
        etEndDate = (EditText) findViewById(R.id.et_end_date);

        flSearch = (View) findViewById(R.id.fl_search);

        ivSearch = (ImageView) findViewById(R.id.iv_search);
        ivToolbar = (ImageView) findViewById(R.id.iv_toolbar);

        liSearch = (View) findViewById(R.id.li_search);
        liFilter = (View) findViewById(R.id.li_filter);

        txtNetTotal = (TextView) findViewById(R.id.txt_net_total);
        txtSubTotal = (TextView) findViewById(R.id.txt_sub_total);
        txtTaxTotal = (TextView) findViewById(R.id.txt_tax_total);
        txtDiscountTotal = (TextView) findViewById(R.id.txt_discount_total);
        txtCashTotal = (TextView) findViewById(R.id.txt_cash_total);
        txtCardTotal = (TextView) findViewById(R.id.txt_card_total);
        txtCreditTotal = (TextView) findViewById(R.id.txt_credit_total);

        // These settings must be read before fetchData runs below. setCalculation formats every
        // total with decimalFormat and prefixes currencyCode, and decimalFormat starts out null.
        defDecimalFormat = getValuesFromSharedPref("decimal_format");
        decimalFormat = changeDecimalFormat(defDecimalFormat);

        // Both fields start with the same day-month-year text, so the first load covers a single
        // day.
        etStartDate.setText(AppDateUtils.getInstance().getCurrentDateAndTime("dd-MM-yyyy"));
        etEndDate.setText(AppDateUtils.getInstance().getCurrentDateAndTime("dd-MM-yyyy"));

        ivSearch.setBackground(getResources().getDrawable(R.drawable.ic_search));

        currencyCode = getValuesFromSharedPref("currency_code");
        fetchData();

        etStartDate.setOnClickListener(_click);
        etEndDate.setOnClickListener(_click);
        flSearch.setOnClickListener(_click);
        ivSearch.setOnClickListener(_click);
        ivToolbar.setOnClickListener(_click);
        liCash.setOnClickListener(_click);
        liCredit.setOnClickListener(_click);
        txtNetTotal.setOnClickListener(_click);
        etSearch.addTextChangedListener(textWatcher);
        etSearch.setOnTouchListener(_touch);
    }

    /**
     * Every path ends in cancelShimmer. It passes true only when the query returned rows, and
     * false when the employee has no rows at all or the query result is null or empty.
     */
    public void fetchData() {
        if (posRecentActivityAdapter.isShimmer)
            showShimmer();
        String sd = etStartDate.getText().toString();
        String ed = etEndDate.getText().toString();
        // The fields hold day-month-year text, and these calls turn it into the year-first form
        // bound to the BETWEEN placeholders.
        sd = AppDateUtils.getInstance().convertDateToOtherFormat(sd, "dd-MM-yyyy", "yyyy-MM-dd");
        ed = AppDateUtils.getInstance().convertDateToOtherFormat(ed, "dd-MM-yyyy", "yyyy-MM-dd");
        // If the stored employee id is not an integer, parseInt throws NumberFormatException, and
        // nothing here catches it.
        int employeeId = Integer.parseInt(getValuesFromSharedPref("employee_id"));
        // The count check skips the dated query entirely when the employee has no rows in the
        // table.
        long tableCount = DatabaseHandler.getInstance(this).getCountInActivityMasterTable(employeeId);
        // The employee's rows made within the chosen dates are loaded, newest id first.
        if (tableCount > 0) {
            // The query text is built from an int, so only a number is ever placed into the WHERE
            // clause; the dates go in as arguments.
            String qry = " WHERE employee_id=" + employeeId + " AND maked_date BETWEEN ? AND ?";
            qry += " ORDER BY id DESC";
            JSONArray jsonArray = DatabaseHandler.getInstance(this).getAllDataInActivityMasterTableBy(qry, new String[]{sd, ed});
            if (jsonArray == null || jsonArray.length() <= 0) {
                cancelShimmer(false);
            } else {
                AppLogger.log(jsonArray.toString());
                // makeListFromJsonArray must run first, because it fills the totals that
                // setCalculation then prints.
                posRecentActivityAdapter.updateData(makeListFromJsonArray(jsonArray));
                setCalculation();
                cancelShimmer(true);
            }
        } else {
            cancelShimmer(false);
        }
    }

    /**
     * Freezing the layout stops the list from scrolling or relaying out while data loads.
     * fetchData calls this only while the adapter's isShimmer is true, and cancelShimmer sets it
     * false, so later loads skip the freeze unless something sets the flag again.
     */
    private void showShimmer() {
        rvSalesList.setLayoutFrozen(true);
    }

    /**
     * Unfreezes and refreshes the list, then shows either the list with its summary or the error
     * layout. On the failure path the adapter gets salesModelList as the last parse left it (empty
     * before any parse), and the summary is hidden rather than recalculated.
     */
    private void cancelShimmer(boolean isSuccess) {
        posRecentActivityAdapter.isShimmer = false;
        rvSalesList.setLayoutFrozen(false);
        posRecentActivityAdapter.notifyDataSetChanged();
        if (isSuccess) {
            rvSalesList.setVisibility(View.VISIBLE);
            liSummaryView.setVisibility(View.VISIBLE);
            liErrorLayout.setVisibility(View.GONE);
        } else {
            posRecentActivityAdapter.updateData(salesModelList);
            rvSalesList.setVisibility(View.GONE);
            liSummaryView.setVisibility(View.GONE);
            liErrorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The currency code is joined straight onto the number with no space. With a pattern of 0.00,
     * a total of 12.5 would show as the code immediately followed by 12.50.
     */
    private void setCalculation() {
        txtSubTotal.setText(currencyCode + "" + decimalFormat.format(totalSubTotal));
        txtTaxTotal.setText(currencyCode + "" + decimalFormat.format(totalTax));
        txtNetTotal.setText(currencyCode + "" + decimalFormat.format(totalNetTotal));
        txtDiscountTotal.setText(currencyCode + "" + decimalFormat.format(totalDiscount));
        txtCashTotal.setText(currencyCode + "" + decimalFormat.format(totalCash));
        txtCardTotal.setText(currencyCode + "" + decimalFormat.format(totalCard));
        txtCreditTotal.setText(currencyCode + "" + decimalFormat.format(totalCredit));
    }

    /**
     * Without this reset, a reload would add its rows on top of the previous load's sums.
     */
    private void clearCalculation() {
        totalSubTotal = 0.0;
        totalTax = 0.0;
        totalDiscount = 0.0;
        totalNetTotal = 0.0;
        totalCash = 0.0;
        totalCard = 0.0;
        totalCredit = 0.0;
    }

    /**
     * Each edit swaps the right-hand icon, showing clear when there is text and filter when the
     * field is empty, and sends the new text to the adapter's filter. The icon choice runs in both
     * callbacks and gives the same result.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!TextUtils.isEmpty(etSearch.getText())) {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
            } else {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            posRecentActivityAdapter.getFilter().filter(editable);
            if (!TextUtils.isEmpty(etSearch.getText())) {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
            } else {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
            }
        }
    };

    // Clears the search text when the right-hand drawable is tapped
    private final View.OnTouchListener _touch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Only the finger-up event is tested. Returning false for every other touch lets the
            // EditText handle it as usual.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                // Index 2 is the right-hand drawable. The tap is counted as a hit when its x,
                // taken relative to the field itself, lies inside the drawable's width from the
                // field's right edge.
                if (motionEvent.getX() >= (etSearch.getWidth() - etSearch.getCompoundDrawables()[2].getBounds().width())) {
                    // Setting empty text also fires textWatcher, which sends an empty string to
                    // the filter. For example, with a field 500 px wide and a 48 px icon, any tap
                    // at x of 452 or more lands here.
                    etSearch.setText("");
                    etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
                    // Returning true consumes the event, so the EditText's own touch handling does
                    // not also run for this tap.
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * The switch has no cases, so every popup item is reported as handled without any further
     * action.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
        }
        return true;
    }

    /**
     * Rebuilds the shared list and the totals in a single pass. A row whose object or model cannot
     * be built is logged and skipped, so it counts toward neither the list nor any total.
     */
    private List<MasterModel> makeListFromJsonArray(JSONArray jsonArray) {
        clearCalculation();
        salesModelList.clear();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i=0;i<jsonArray.length();i++) {
                try {
                    MasterModel model = makeMasterModelFromJsonObj(jsonArray.getJSONObject(i));

                    // Calculation Logic Starts
                    totalSubTotal += model.subTotal;
                    totalTax += model.taxTotal;
                    totalDiscount += model.discountAmt;
                    totalNetTotal += model.netTotal;
                    // The id is compared in its text form. Id 1 adds the whole net to cash, 3 adds
                    // it to card and 2 splits it. Any other id adds only to the four general
                    // totals.
                    if (String.valueOf(model.payMethodId).equals("1")) {
                        totalCash += model.netTotal;
                    } else if (String.valueOf(model.payMethodId).equals("3")) {
                        totalCard += model.netTotal;
                    } else if (String.valueOf(model.payMethodId).equals("2")) {
                        // Cash + Credit Logic
                        totalCash += model.paymentAmt;
                        // For example, a net of 100 with 60 paid adds 60 to cash and 40 to credit.
                        totalCredit += (model.netTotal - model.paymentAmt);
                    }
                    // Calculation Logic Ends
                    salesModelList.add(model);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return salesModelList;
    }

    /**
     * One listener serves every tappable view and routes by view id. Both date fields open a
     * picker whose result returns through _dataPorter.
     */
    private final View.OnClickListener _click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.et_start_date:
                    // The id passed here comes back as keyListener in _dataPorter, which is how
                    // the callback knows which field to fill.
                    AppDateUtils.getInstance().showDatePickerBy(PosSalesReportActivity.this, null, null, R.id.et_start_date, _dataPorter);
                    break;
                case R.id.et_end_date:
                    AppDateUtils.getInstance().showDatePickerBy(PosSalesReportActivity.this, null, null, R.id.et_end_date, _dataPorter);
                    break;
                case R.id.fl_search:
                    fetchData();
                    break;
                case R.id.iv_toolbar:
                    // The popup is anchored to the toolbar icon, inflated from the report menu,
                    // and sends its item clicks to onMenuItemClick.
                    PopupMenu popup = new PopupMenu(PosSalesReportActivity.this, view, Gravity.RIGHT, R.attr.actionOverflowMenuStyle, 0);
                    popup.setOnMenuItemClickListener(PosSalesReportActivity.this);
                    popup.inflate(R.menu.report_toolbar);
                    popup.show();
                    break;
                case R.id.iv_search:
                    showSearchBox = !showSearchBox;
                    // When the flag turns false, the search row appears and the icon becomes a
                    // calendar. When it turns true, the date filter row appears and the icon
                    // becomes a search glass.
                    if (!showSearchBox) {
                        AppLogger.log("TRUE");
                        liFilter.setVisibility(View.GONE);
                        liSearch.setVisibility(View.VISIBLE);
                        ivSearch.setBackground(getResources().getDrawable(R.drawable.ic_calendar));
                    } else {
                        AppLogger.log("FALSE");
                        liFilter.setVisibility(View.VISIBLE);
                        liSearch.setVisibility(View.GONE);
                        ivSearch.setBackground(getResources().getDrawable(R.drawable.ic_search));
                    }
                    break;
                case R.id.txt_net_total:
                    // Sends the same empty string that a cleared search field sends.
                    posRecentActivityAdapter.getFilter().filter("");
                    break;

                case R.id.li_cash:
                    posRecentActivityAdapter.getFilter().filter("Cash");
                    break;

                case R.id.li_credit:
                    posRecentActivityAdapter.getFilter().filter("Credit");
                    break;
            }
        }
    };

    /**
     * Any request that returns RESULT_OK reloads with the current dates, because the request code
     * is not checked. The details screen is started with code 1.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            fetchData();
        }
    }

    /**
     * Only the three-argument successData acts. When value reads "datePicker", optionKey is taken
     * as year-month-day text and rewritten as day-month-year into the field whose id matches
     * keyListener. value.toString() throws if value is null. Choosing a date does not reload the
     * list; tapping the search frame does.
     */
    private final DataPorter _dataPorter = new DataPorter() {
        @Override
        public void successData(String key, KeyValueModel model) {

        }

        @Override
        public void successData(int key, KeyValueModel model) {

        }

        @Override
        public void successData(String optionKey, int keyListener, Object value) {
            if ("datePicker".equalsIgnoreCase(value.toString())) {
                if (keyListener == R.id.et_start_date) {
                    etStartDate.setText(AppDateUtils.getInstance().convertDateToOtherFormat(optionKey, "yyyy-MM-dd", "dd-MM-yyyy"));
                } else if (keyListener == R.id.et_end_date) {
                    etEndDate.setText(AppDateUtils.getInstance().convertDateToOtherFormat(optionKey, "yyyy-MM-dd", "dd-MM-yyyy"));
                }
            }
        }

        @Override
        public void onError(String key, String error) {

        }

        @Override
        public void onError(int key, String error) {

        }

        @Override
        public void onSuccess(int uiId, String optionKey, String response) {

        }
    };

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs the activity. Only messages whose obj is a MasterModel are handled, and only what
     * equal to 1 opens the details screen, passing the record and the SALES page code.
     */
    private final Handler _handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AppLogger.log("CLICKED >>>> " + msg.what);
            if (msg.obj instanceof MasterModel) {
                MasterModel model = (MasterModel) msg.obj;
                switch (msg.what) {
                    case 1:
                        Intent masterDetailsIntent = new Intent(PosSalesReportActivity.this, MasterDetailsActivity.class);
                        masterDetailsIntent.putExtra("master_info", model);
                        masterDetailsIntent.putExtra("page_code", "SALES");
                        startActivityForResult(masterDetailsIntent, 1);
                        break;
                }
            }
        }
    };

    /**
     * Reapplies the stored language every time the screen resumes, falling back to "en" when the
     * preference is null; prefGetString is read twice to do this.
     */
    @Override
    protected void onResume() {
        super.onResume();
        localLang = prefGetString("LOCAL_LANGUAGE") != null ? prefGetString("LOCAL_LANGUAGE") : "en";
        changeLocalLanguage(localLang);
    }
}
