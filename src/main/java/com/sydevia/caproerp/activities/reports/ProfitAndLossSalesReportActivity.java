/*
 * Shows a sales profit-and-loss report for a date range picked by the user. fetchData turns the
 * two dd-MM-yyyy fields into yyyy-MM-dd and asks GeneralService for the report; the reply comes
 * back on _callBack. On success, makeListFromJsonArray parses the "values" array into MasterModel
 * rows and adds up the running totals in the fields, setCalculation prints those totals, and
 * cancelShimmer switches between the list and the error layout. Row taps reach _handler and open
 * MasterDetailsActivity, and an RESULT_OK result from that screen loads the report again. Text
 * typed in the search box only filters the rows the adapter already holds.
 */
package com.sydevia.caproerp.activities.reports;

import android.annotation.SuppressLint;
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.MasterDetailsActivity;
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.adapters.ProfitAndLossActivityAdapter;
import com.sydevia.caproerp.database.DatabaseHandler;
import com.sydevia.caproerp.models.KeyValueModel;
import com.sydevia.caproerp.models.MasterModel;
import com.sydevia.caproerp.services.GeneralService;
import com.sydevia.caproerp.services.base.CallBack;
import com.sydevia.caproerp.services.base.DataPorter;
import com.sydevia.caproerp.services.base.ReqRes;
import com.sydevia.caproerp.utils.AppDateUtils;
import com.sydevia.caproerp.utils.AppLogger;
import com.sydevia.caproerp.utils.AppUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ProfitAndLossSalesReportActivity extends SuperActivity {
    private View liSummaryView, liErrorLayout, rlMainLayout, liSearch, liFilter;
    private TextView txtAppName, txtNetTotal, txtDiscountTotal, txtTaxTotal, txtNetGrossTotal, txtNetCostTotal, txtMarginTotal, txtMarginPerc, txtCashInHand;
    ;
    private RecyclerView rvProfitAndLoss;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Holds the parsed rows. makeListFromJsonArray appends to this list and returns this same list
     * to the adapter, so it has to be cleared before each parse or the earlier rows would show
     * twice.
     */
    private List<MasterModel> profitAndLossModelList = new ArrayList<>();
    private ProfitAndLossActivityAdapter profitAndLossActivityAdapter;
    private EditText etSearch, etStartDate, etEndDate;
    private View flSearch;
    private ImageView ivSearch;
    /**
     * The search icon flips this flag. True shows the text-filter row and false shows the
     * date-range row.
     */
    private boolean showSearchBox = false;
    private String pageCode = "";
    private String currencyCode = "", localLang = "";
    /**
     * Built in initView from the stored decimal_format preference before the first fetch starts.
     * setCalculation formats every total with it.
     */
    private DecimalFormat decimalFormat = null;
    private String defDecimalFormat = "";
    /**
     * Running totals for one response. clearCalculation sets them to zero, makeListFromJsonArray
     * adds to them, and setCalculation only displays them.
     */
    private double totalSubTotal = 0d;
    private double totalTax = 0d;
    private double totalDiscount = 0d;
    private double totalNetTotal = 0d;
    private double totalCost = 0d;
    private double totalMargin = 0d;
    private double cashInHand = 0d;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profit_and_loss_sales_report);
        initView();
    }

    private void initView() {
        rvProfitAndLoss = (RecyclerView) findViewById(R.id.rv_profit_and_loss);

        // The adapter starts with no rows. _handler is a field set up when the activity is
        // constructed, so it is already non-null here and the adapter can send row taps back
        // through it.
        profitAndLossActivityAdapter = new ProfitAndLossActivityAdapter(this, null, _handler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rvProfitAndLoss.setLayoutManager(linearLayoutManager);
        rvProfitAndLoss.setAdapter(profitAndLossActivityAdapter);
        liSummaryView = findViewById(R.id.li_summary_view);
        txtAppName = findViewById(R.id.txt_app_name);
        mSwipeRefreshLayout = findViewById(R.id.swipe_to_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);

        liErrorLayout = findViewById(R.id.li_error_layout);
        rlMainLayout = findViewById(R.id.rl_main_layout);
        etSearch = (EditText) findViewById(R.id.et_search);
        etStartDate = (EditText) findViewById(R.id.et_start_date);
        etEndDate = (EditText) findViewById(R.id.et_end_date);
        flSearch = (View) findViewById(R.id.fl_search);
        ivSearch = (ImageView) findViewById(R.id.iv_search);
        liSearch = findViewById(R.id.li_search);
        liFilter = findViewById(R.id.li_filter);
        txtNetTotal = (TextView) findViewById(R.id.txt_net_total);
        txtDiscountTotal = (TextView) findViewById(R.id.txt_discount_total);
        txtTaxTotal = (TextView) findViewById(R.id.txt_tax_total);
        txtNetGrossTotal = (TextView) findViewById(R.id.txt_net_gross_total);
        txtNetCostTotal = (TextView) findViewById(R.id.txt_net_cost_total);
        txtMarginTotal = (TextView) findViewById(R.id.txt_margin_total);
        txtMarginPerc = findViewById(R.id.txt_margin_perc);
        txtCashInHand = findViewById(R.id.txt_cash_in_hand);
        defDecimalFormat = getValuesFromSharedPref("decimal_format");
        decimalFormat = changeDecimalFormat(defDecimalFormat);

        // Both ends of the range default to today in dd-MM-yyyy. fetchData expects exactly this
        // format when it converts the dates for the service.
        etStartDate.setText(AppDateUtils.getInstance().getCurrentDateAndTime("dd-MM-yyyy"));
        etEndDate.setText(AppDateUtils.getInstance().getCurrentDateAndTime("dd-MM-yyyy"));
        ivSearch.setBackground(getResources().getDrawable(R.drawable.ic_search));

        currencyCode = getValuesFromSharedPref("currency_code");

        // Pull-to-refresh runs the same fetch again with whatever dates are in the fields at that
        // moment.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                fetchData();
            }
        });

        // The first load starts only after the views, the decimal format and the currency code are
        // ready. The click, text and touch listeners are attached afterwards.
        fetchData();

        etStartDate.setOnClickListener(_click);
        etEndDate.setOnClickListener(_click);
        flSearch.setOnClickListener(_click);
        ivSearch.setOnClickListener(_click);
        etSearch.addTextChangedListener(textWatcher);
        etSearch.setOnTouchListener(_touch);
    }

    private final View.OnClickListener _click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_search:
                    // Each tap flips the flag, then swaps which row is visible and which icon is
                    // shown. The icon points to the other mode: a calendar while searching, a
                    // magnifier while filtering by date.
                    showSearchBox = !showSearchBox;
                    if (showSearchBox) {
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
                // Fetches again for the current date fields. The search text is never sent to the
                // service.
                case R.id.fl_search:
                    fetchData();
                    break;
                case R.id.et_start_date:
                    // The field id is passed through so that _dataPorter can tell which EditText
                    // should receive the chosen date.
                    AppDateUtils.getInstance().showDatePickerBy(ProfitAndLossSalesReportActivity.this, null, null, R.id.et_start_date, _dataPorter);
                    break;
                case R.id.et_end_date:
                    AppDateUtils.getInstance().showDatePickerBy(ProfitAndLossSalesReportActivity.this, null, null, R.id.et_end_date, _dataPorter);
                    break;
            }
        }
    };

    public void fetchData() {
        // While the adapter shows shimmer placeholders, the list layout is frozen. cancelShimmer
        // unfreezes it on every outcome.
        if (profitAndLossActivityAdapter.isShimmer) {
            rvProfitAndLoss.setLayoutFrozen(true);
        }

        // parseInt throws if the stored user_id is missing or not a number. The parsed id is
        // joined into the WHERE clause as an int.
        int userId = Integer.parseInt(getValuesFromSharedPref("user_id"));

        bookmarkModelList = DatabaseHandler.getInstance(this).getAllDataInBookmarkTableBy(" WHERE user_id=" + userId);

        String startDate = etStartDate.getText().toString();
        String endDate = etEndDate.getText().toString();

        // Converts the dd-MM-yyyy text in the fields into the yyyy-MM-dd form used in the request.
        String startDate1 = AppDateUtils.getInstance().convertDateToOtherFormat(startDate, "dd-MM-yyyy", "yyyy-MM-dd");
        String endDate1 = AppDateUtils.getInstance().convertDateToOtherFormat(endDate, "dd-MM-yyyy", "yyyy-MM-dd");

        // Sends the two converted dates together with fixed paging and order arguments. There is
        // no return value; the result arrives in _callBack.onSuccess or onError.
        GeneralService.getInstance(_callBack).getSalesReport(this, startDate1, endDate1, 0L, 0L, "desc", false, false);
    }

    private final CallBack _callBack = new CallBack() {

        @Override
        public void onSuccess(int serviceId, ReqRes reqRes) {
            switch (serviceId) {
                // The same handling applies to both service ids.
                case 530:
                case 550:
                    try {
                        // An errorCode of zero means success. Even then, a missing or empty
                        // "values" array is shown as "no records found".
                        if (reqRes.errorCode == 0) {
                            JSONArray jsonArray = null;
                            if (reqRes.resBody.has("values")) {
                                jsonArray = reqRes.resBody.getJSONArray("values");
                            }
                            if (jsonArray != null && jsonArray.length() > 0) {
                                AppLogger.log("Sales List : " + jsonArray);
                                // Must run before makeListFromJsonArray, because that method
                                // appends into this same list.
                                profitAndLossModelList.clear();
                                profitAndLossActivityAdapter.updateData(makeListFromJsonArray(jsonArray));
                                AppLogger.log("LIST COUNT > " + profitAndLossModelList.size());
                                // The totals are filled in as a side effect of the parse above, so
                                // setCalculation has to come after it.
                                setCalculation();
                                cancelShimmer(true);
                            } else {
                                cancelShimmer(false);
                                snackBar(rlMainLayout, getString(R.string.error_message_no_records_found));
                            }
                        } else {
                            // An errorCode of 2500 is shown as "no records found". Any other
                            // non-zero code gets the generic error message.
                            if (reqRes.errorCode == 2500) {
                                cancelShimmer(false);
                                snackBar(rlMainLayout, getString(R.string.error_message_no_records_found));
                            } else {
                                cancelShimmer(false);
                                snackBar(rlMainLayout, getString(R.string.error_message_something_went_wrong));
                            }
                        }
                    } catch (Exception e) {
                        // Any JSON or parsing failure here lands on the error layout, with the
                        // exception message shown in the snackbar.
                        e.printStackTrace();
                        cancelShimmer(false);
                        snackBar(rlMainLayout, e.getMessage());
                    }
                    break;
            }
        }

        @Override
        public void onError(int serviceId, String errorMessage) {
            // A transport or service failure hides the list the same way as an empty result and
            // shows the service's message.
            AppLogger.log(errorMessage);
            cancelShimmer(false);
            snackBar(rlMainLayout, errorMessage);
        }
    };

    /**
     * Always stops the refresh spinner, ends the shimmer and unfreezes the list. When isSuccess is
     * false, it gives the adapter the backing list as it stands (which can still hold rows from an
     * earlier load) and then hides the list and summary behind the error layout.
     */
    private void cancelShimmer(boolean isSuccess) {
        mSwipeRefreshLayout.setRefreshing(false);
        profitAndLossActivityAdapter.isShimmer = false;
        rvProfitAndLoss.setLayoutFrozen(false);
        if (isSuccess) {
            rvProfitAndLoss.setVisibility(View.VISIBLE);
            liSummaryView.setVisibility(View.VISIBLE);
            liErrorLayout.setVisibility(View.GONE);
        } else {
            profitAndLossActivityAdapter.updateData(profitAndLossModelList);
            rvProfitAndLoss.setVisibility(View.GONE);
            liSummaryView.setVisibility(View.GONE);
            liErrorLayout.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    private void setCalculation() {
        // Every amount gets the currency code in front and "/-" after it, and all use the same
        // decimal format.
        txtNetTotal.setText(currencyCode + decimalFormat.format(totalNetTotal) + "/-");
        txtDiscountTotal.setText(currencyCode + decimalFormat.format(totalDiscount) + "/-");
        txtTaxTotal.setText(currencyCode + decimalFormat.format(totalTax) + "/-");
        txtNetGrossTotal.setText(currencyCode + decimalFormat.format(totalSubTotal) + "/-");
        txtNetCostTotal.setText(currencyCode + decimalFormat.format(totalCost) + "/-");
        txtCashInHand.setText(currencyCode + decimalFormat.format(cashInHand) + "/-");
        txtMarginTotal.setText(currencyCode + decimalFormat.format(totalMargin) + "/-");
        // The margin percentage comes from the summed margin and summed net total through
        // AppUtils. It uses the same decimal format, followed by a "%" sign.
        double percentage = AppUtils.getInstance().calculateDifferencePercentage(totalMargin, totalNetTotal);
        txtMarginPerc.setText(decimalFormat.format(percentage) + "%");
    }

    /**
     * Resets only the totals. The row list is cleared separately in onSuccess.
     */
    private void clearCalculation() {
        totalSubTotal = 0d;
        totalTax = 0d;
        totalDiscount = 0d;
        totalNetTotal = 0d;
        totalCost = 0d;
        totalMargin = 0d;
        cashInHand = 0d;
    }

    private List<MasterModel> makeListFromJsonArray(JSONArray jsonArray) {
        // Starts from zero on every parse so totals from earlier fetches are not carried into this
        // one.
        clearCalculation();
        if (jsonArray != null && jsonArray.length() > 0)
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    // Each entry has its own try block, so a malformed element is skipped and adds
                    // nothing to the totals, while the other entries are still processed.
                    MasterModel model = makeMasterModelFromJsonObj(jsonArray.getJSONObject(i));
                    totalSubTotal = totalSubTotal + model.subTotal;
                    totalTax = totalTax + model.taxTotal;
                    totalDiscount = totalDiscount + model.discountAmt;
                    totalNetTotal = totalNetTotal + model.netTotal;
                    totalCost = totalCost + model.costTotal;
                    // The margin for each row is net minus cost. For example, a row with netTotal
                    // 120 and costTotal 90 adds 30 to totalMargin.
                    totalMargin = totalMargin + (model.netTotal - model.costTotal);

                    // Only rows whose payMethodId reads "1" add to cash in hand. For example, two
                    // rows with net 100 (method 1) and net 50 (method 2) give 100.
                    if (String.valueOf(model.payMethodId).equals("1"))
                        cashInHand = cashInHand + model.netTotal;

                    profitAndLossModelList.add(model);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        return profitAndLossModelList;
    }

    /**
     * Gets row events from the adapter. Only messages whose obj is a MasterModel and whose what is
     * 1 open the details screen; all others are just logged.
     */
    private final Handler _handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AppLogger.log("CLICKED >>>> " + msg.what);
            if (msg.obj instanceof MasterModel) {
                MasterModel mModel = (MasterModel) msg.obj;
                switch (msg.what) {
                    case 1:
                        Intent intent = new Intent(ProfitAndLossSalesReportActivity.this, MasterDetailsActivity.class);
                        intent.putExtra("master_info", mModel);

                        // Turns the row's tableCode into the page_code extra. A tableCode that
                        // matches none of the four gets no page_code at all.
                        if (mModel.tableCode.equals("PR006")) {
                            intent.putExtra("page_code", "PURSE");
                        } else if (mModel.tableCode.equals("PR006R")) {
                            intent.putExtra("page_code", "PURSE_RETURN");
                        } else if (mModel.tableCode.equals("SL007")) {
                            intent.putExtra("page_code", "SALES");
                        } else if (mModel.tableCode.equals("SL007R")) {
                            intent.putExtra("page_code", "SALES_RETURN");
                        }

                        // This sends request code 1, but onActivityResult reloads on RESULT_OK
                        // without checking the request code.
                        startActivityForResult(intent, 1);
                        break;
                }
            }
        }
    };

    /**
     * Puts a clear icon on the search field while it has text and a filter icon while it is empty,
     * and filters the adapter rows with each edit.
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
        public void afterTextChanged(Editable s) {
            // Runs on every edit, including one that leaves the field empty.
            profitAndLossActivityAdapter.getFilter().filter(s);
            if (!TextUtils.isEmpty(etSearch.getText())) {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
            } else {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
            }
        }
    };

    private final View.OnTouchListener _touch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent motionEvent) {
            // Only the ACTION_UP at the end of a tap is checked. Returning true consumes a tap on
            // the trailing icon; returning false lets the EditText handle every other touch as
            // usual.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                // A tap on the trailing drawable clears the search text
                if (motionEvent.getRawX() >= (etSearch.getRight() - etSearch.getCompoundDrawables()[2].getBounds().width())) {
                    // Clearing the text also fires the watcher, which filters again with an empty
                    // query and sets the filter icon.
                    etSearch.setText("");
                    etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Of these callbacks, only successData(String, int, Object) does anything. The picked date
     * comes in serviceType as yyyy-MM-dd, and resourceId is the field id that was given to
     * showDatePickerBy.
     */
    private final DataPorter _dataPorter = new DataPorter() {
        @Override
        public void onSuccess(int UIId, String keys, String object) {
        }

        @Override
        public void successData(int UIId, KeyValueModel mModel) {
        }

        @Override
        public void successData(String keys, KeyValueModel model) {
        }

        @Override
        public void successData(String serviceType, int resourceId, Object object) {
            // The event is ignored unless the object's text equals "datePicker", ignoring case. An
            // unknown resourceId is ignored as well.
            if ("datePicker".equalsIgnoreCase(object.toString())) {
                if (resourceId == R.id.et_start_date) {
                    etStartDate.setText(AppDateUtils.getInstance().convertDateToOtherFormat(serviceType, "yyyy-MM-dd", "dd-MM-yyyy"));
                } else if (resourceId == R.id.et_end_date) {
                    etEndDate.setText(AppDateUtils.getInstance().convertDateToOtherFormat(serviceType, "yyyy-MM-dd", "dd-MM-yyyy"));
                }
            }
        }

        @Override
        public void onError(String keys, String object) {
        }

        @Override
        public void onError(int UIId, String object) {
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Falls back to "en" when no LOCAL_LANGUAGE is stored. Because this runs on every resume,
        // a language changed on another screen takes effect when the user comes back.
        String lang = prefGetString("LOCAL_LANGUAGE") != null ? prefGetString("LOCAL_LANGUAGE") : "en";
        localLang = lang;
        changeLocalLanguage(lang);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Loads the report again for the current date range whenever the opened screen finishes
        // with RESULT_OK.
        if (resultCode == RESULT_OK) {
            fetchData();
        }
    }
}
