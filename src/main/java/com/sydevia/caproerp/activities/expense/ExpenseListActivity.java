/*
 * Shows a date-filtered list of expense records, optionally limited to one category passed in the
 * launching intent, with the summed net total shown above the list. Each fetch reads the two date
 * fields, asks GeneralService for the list, and routes the reply through _callBack, which parses
 * the JSON into MasterModel rows, totals them and swaps between the list and the error layout. Row
 * taps reach _handler from the adapter: an edit opens AddExpenseActivity, and a delete goes
 * through a confirm dialog and confirmCallBack back to GeneralService. expenseModelList,
 * totalAmount and selMasterModel are shared state that these callbacks read and write in turn, all
 * on the main thread.
 */
package com.sydevia.caproerp.activities.expense;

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
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.adapters.RecentActivityAdapter;
import com.sydevia.caproerp.models.ExpenseModel;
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
import org.json.JSONObject;

/**
 * Screen that lists expenses for a date range and hosts the search, filter, edit and delete flows
 * for them.
 */
public class ExpenseListActivity extends SuperActivity {

    private RecyclerView rvExpenseList;
    private RecentActivityAdapter recentActivityAdapter;
    private TextView txtAppName, txtTotalAmount;
    private View liSummaryView, liErrorLayout, rlMainLayout, flSearch, liSearch, liFilter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Rows handed to the adapter; makeListFromJsonArray only appends to it, so callers must clear
     * it before parsing a fresh response.
     */
    private List<MasterModel> expenseModelList = new ArrayList<>();
    private ImageView ivSearch;
    private EditText etSearch, etStartDate, etEndDate;
    /**
     * Starts false; each tap on the search icon flips it, and the new value picks which of the
     * search row and the date filter row is shown.
     */
    private boolean showSearchBox = false;
    private String pageCode = "", currencyCode = "", defDecimalFormat = "";
    /**
     * Dates from the launching intent, used only to prefill the date fields when a category was
     * passed; fetchData declares locals of the same names instead of reading these.
     */
    private String startDate = "", endDate = "";
    /**
     * Sum of netTotal over the rows parsed from the latest response, reset at the start of each
     * parse.
     */
    private double totalAmount = 0;
    private DecimalFormat decimalFormat = null;
    /**
     * Category chosen on the launching screen, or null when none was passed, which selects the
     * all-categories fetch.
     */
    private ExpenseModel expenseModel = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expense_list);
        pageCode = getIntent().getStringExtra("page_code");
        expenseModel = (ExpenseModel) getIntent().getSerializableExtra("category");
        startDate = getIntent().getStringExtra("start_date");
        endDate = getIntent().getStringExtra("end_date");
        initView();
    }

    private void initView() {

        rvExpenseList = (RecyclerView) findViewById(R.id.rv_expense_list);
        // The adapter receives _handler, so its row actions arrive as Messages handled further
        // down.
        recentActivityAdapter = new RecentActivityAdapter(this, null, _handler);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        rvExpenseList.setLayoutManager(mLayoutManager);
        rvExpenseList.setAdapter(recentActivityAdapter);
        liSummaryView = findViewById(R.id.li_summary_view);
        txtAppName = (TextView) findViewById(R.id.txt_app_name);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_to_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        liErrorLayout = findViewById(R.id.li_error_layout);
        rlMainLayout = findViewById(R.id.rl_main_layout);
        etSearch = (EditText) findViewById(R.id.et_search);
        etStartDate = (EditText) findViewById(R.id.et_start_date);
        etEndDate = (EditText) findViewById(R.id.et_end_date);
        flSearch = findViewById(R.id.fl_search);
        ivSearch = (ImageView) findViewById(R.id.iv_search);
        liSearch = findViewById(R.id.li_search);
        liFilter = findViewById(R.id.li_filter);
        txtTotalAmount = (TextView) findViewById(R.id.txt_total_amount);

        // With a category, the caller's dates are shown as given; without one, both fields start
        // at today's date, so the first fetch covers a single day.
        if (expenseModel != null) {
            txtAppName.setText(expenseModel.expCategoryName);
            etStartDate.setText(startDate);
            etEndDate.setText(endDate);
        } else {
            etStartDate.setText(AppDateUtils.getInstance().getCurrentDateAndTime("dd-MM-yyyy"));
            etEndDate.setText(AppDateUtils.getInstance().getCurrentDateAndTime("dd-MM-yyyy"));
        }
        // The formatter is built once from the stored pattern; setCalculation reuses it for every
        // total shown.
        defDecimalFormat = getValuesFromSharedPref("decimal_format");
        decimalFormat = changeDecimalFormat(defDecimalFormat);
        ivSearch.setBackground(getResources().getDrawable(R.drawable.ic_search));

        currencyCode = getValuesFromSharedPref("currency_code");

        // Pull-to-refresh repeats the same fetch with whatever dates the fields hold at that
        // moment.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchData();
            }
        });
        // The first fetch starts before the click and text listeners are attached; its result
        // comes back asynchronously through _callBack.
        fetchData();
        etStartDate.setOnClickListener(_click);
        etEndDate.setOnClickListener(_click);
        flSearch.setOnClickListener(_click);
        ivSearch.setOnClickListener(_click);
        etSearch.addTextChangedListener(textWatcher);
        etSearch.setOnTouchListener(_touch);
    }

    public void fetchData() {
        // While the adapter shows shimmer placeholders the layout is frozen so the list cannot be
        // scrolled; cancelShimmer unfreezes it on every outcome.
        if (recentActivityAdapter.isShimmer) {
            rvExpenseList.setLayoutFrozen(true);
        }
        String _startDate = etStartDate.getText().toString();
        String _endDate = etEndDate.getText().toString();
        // The fields show dd-MM-yyyy but the service is sent yyyy-MM-dd, so 05-03-2024 is sent as
        // 2024-03-05.
        String startDate = AppDateUtils.getInstance().convertDateToOtherFormat(_startDate, "dd-MM-yyyy", "yyyy-MM-dd");
        String endDate = AppDateUtils.getInstance().convertDateToOtherFormat(_endDate, "dd-MM-yyyy", "yyyy-MM-dd");
        // Without a category from the launching intent, expenses of every category are listed.
        GeneralService.getInstance(_callBack).getExpenseList(this, startDate, endDate, expenseModel != null ? expenseModel.expCategoryId : 0, "");
    }

    /**
     * Ends the loading state once a reply arrives; isFetch true shows the list and summary, false
     * hides them and shows the error layout.
     */
    private void cancelShimmer(boolean isFetch) {
        mSwipeRefreshLayout.setRefreshing(false);
        recentActivityAdapter.isShimmer = false;
        rvExpenseList.setLayoutFrozen(false);
        if (isFetch) {
            rvExpenseList.setVisibility(View.VISIBLE);
            liSummaryView.setVisibility(View.VISIBLE);
            liErrorLayout.setVisibility(View.GONE);
        } else {
            // Gives the adapter the current contents of expenseModelList; on the no-records and
            // error paths that list has not been cleared first.
            recentActivityAdapter.updateData(expenseModelList);
            rvExpenseList.setVisibility(View.GONE);
            liSummaryView.setVisibility(View.GONE);
            liErrorLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Shows the currency code directly in front of the formatted total; with a pattern such as
     * 0.00, a total of 150.5 is shown as the code followed by 150.50.
     */
    private void setCalculation() {
        txtTotalAmount.setText(currencyCode + decimalFormat.format(totalAmount));
    }

    /**
     * Called before each parse so totals from an earlier fetch are not carried into the new sum.
     */
    private void clearCalculation() {
        totalAmount = 0.0;
    }

    /**
     * Turns each JSON element into a MasterModel, appends it to expenseModelList and adds its net
     * total to totalAmount; an empty or null array leaves the list as it was and the total at
     * zero.
     */
    private List<MasterModel> makeListFromJsonArray(JSONArray jsonArray) {
        clearCalculation();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    MasterModel model = new MasterModel();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    model.reqId = AppUtils.getStringValueFromJson(jsonObject, "req_id");
                    model.masterId = AppUtils.getStringValueFromJson(jsonObject, "master_id");
                    // Expenses carry no separate invoice number, so master_id fills both fields
                    // the adapter may display.
                    model.invoiceNo = AppUtils.getStringValueFromJson(jsonObject, "master_id");
                    model.netTotal = AppUtils.getDoubleValueFromJson(jsonObject, "net_total");
                    model.makedDateTime = AppUtils.getStringValueFromJson(jsonObject, "maked_date_time");
                    model.makedDate = AppUtils.getStringValueFromJson(jsonObject, "maked_date");
                    // The category name is stored in partyName, the field the adapter has for the
                    // row's title.
                    model.partyName = AppUtils.getStringValueFromJson(jsonObject, "category_name");
                    model.note = AppUtils.getStringValueFromJson(jsonObject, "note");
                    model.payMethodId = AppUtils.getIntegerValueFromJson(jsonObject, "pay_method_id");
                    model.payMethodName = AppUtils.getStringValueFromJson(jsonObject, "pay_method_name");
                    model.activityId = AppUtils.getLongValueFromJson(jsonObject, "activity_id");
                    model.tableCode = AppUtils.getStringValueFromJson(jsonObject, "table_code");
                    model.currencyCode = getValuesFromSharedPref("currency_code");
                    model.isSynced = AppUtils.getLongValueFromJson(jsonObject, "is_synced");
                    // The total is only increased after every field parsed, so an element that
                    // throws midway adds neither its amount nor a row; with net totals 100 and
                    // 50.5 the total is 150.5.
                    totalAmount += model.netTotal;
                    expenseModelList.add(model);
                } catch (Exception ex) {
                    // A malformed element is skipped and parsing carries on with the next one.
                    ex.printStackTrace();
                }
            }
        }
        // Returns the shared field itself rather than a new list.
        return expenseModelList;
    }


    /**
     * Receives replies for both service calls: 560 carries the expense list and 561 the result of
     * a delete.
     */
    private final CallBack _callBack = new CallBack() {
        @Override
        public void onSuccess(int serviceID, ReqRes response) {
            // Only a reply with errorCode 0 and a non-empty values array fills the list; an empty
            // array and code 2500 both count as no records, and any other code is a general
            // failure.
            if (serviceID == 560) {
                try {
                    if (response.errorCode == 0) {
                        JSONArray values = null;
                        if (response.resBody.has("values")) {
                            values = response.resBody.getJSONArray("values");
                        }
                        if (values != null && values.length() > 0) {
                            AppLogger.log("Expense List : " + values);
                            // Cleared here because makeListFromJsonArray appends to the field
                            // rather than replacing it.
                            expenseModelList.clear();
                            recentActivityAdapter.updateData(makeListFromJsonArray(values));
                            setCalculation();
                            cancelShimmer(true);
                        } else {
                            cancelShimmer(false);
                            snackBar(rlMainLayout, getString(R.string.error_message_no_records_found));
                        }
                    } else if (response.errorCode == 2500) {
                        cancelShimmer(false);
                        snackBar(rlMainLayout, getString(R.string.error_message_no_records_found));
                    } else {
                        cancelShimmer(false);
                        snackBar(rlMainLayout, getString(R.string.error_message_something_went_wrong));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    cancelShimmer(false);
                    snackBar(rlMainLayout, ex.getMessage());
                }
            } else if (serviceID == 561) {
                AppLogger.log(response.errorMessage);
                snackBar(rlMainLayout, response.errorMessage);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setResult(RESULT_OK, new Intent());
                        finish();
                    }
                }, 1000);
            }
        }

        @Override
        public void onError(int serviceID, String errorMsg) {
            AppLogger.log(errorMsg);
            // A failed delete leaves the list as it stands; every other failure ends the loading
            // state and shows the error layout.
            if (serviceID != 561) {
                cancelShimmer(false);
            }
            snackBar(rlMainLayout, errorMsg);

        }
    };


    /**
     * Routes taps by view id: the search icon toggles between the search and filter rows, the date
     * fields open pickers, and the search button refetches.
     */
    private final View.OnClickListener _click = new View.OnClickListener() {
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_search:
                    // Flipping first means the first tap sets true and reveals the date filter row
                    // with the search icon; the next tap shows the text search row with the
                    // calendar icon.
                    showSearchBox = !showSearchBox;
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
                // The field's id goes to the picker as its tag, and _dataPorter uses it to decide
                // which field receives the chosen date.
                case R.id.et_start_date:
                    AppDateUtils.getInstance().showDatePickerBy(ExpenseListActivity.this, null, null, R.id.et_start_date, _dataPorter);
                    break;
                case R.id.et_end_date:
                    AppDateUtils.getInstance().showDatePickerBy(ExpenseListActivity.this, null, null, R.id.et_end_date, _dataPorter);
                    break;
                // Picking dates only updates the fields; a new fetch happens only from this
                // button, a pull-to-refresh or a returning child screen.
                case R.id.fl_search:
                    fetchData();
                    break;
            }
        }
    };

    /**
     * Keeps the search field's trailing icon in step with its text, a clear icon when there is
     * text and a filter icon when empty, and filters the adapter's rows as text is typed.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!TextUtils.isEmpty(etSearch.getText())) {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
            } else {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Filtering is done inside the adapter on the rows already loaded; no new request is
            // sent.
            recentActivityAdapter.getFilter().filter(s);
            if (!TextUtils.isEmpty(etSearch.getText())) {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
            } else {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
            }
        }
    };

    /**
     * Makes the trailing icon work as a clear button by catching taps that land on it.
     */
    private final View.OnTouchListener _touch = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent e) {
            // On finger lift, a touch whose screen x lies at or beyond the field's right edge less
            // the icon's width counts as a tap on the icon at index 2, the end drawable.
            if (e.getAction() == MotionEvent.ACTION_UP && (e.getRawX() >= (etSearch.getRight() - etSearch.getCompoundDrawables()
                    [2].getBounds().width()))) {
                etSearch.setText("");
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
                return true;
            }
            return false;
        }
    };

    /***********************************************
     *********** CLICK EVENT FOR LISTVIEW *********
     **********************************************/
    private MasterModel selMasterModel = null;
    /**
     * Gets row actions from the adapter: what 4 opens the expense for editing and what 3 asks to
     * delete it; the tapped row is kept in selMasterModel for the delete confirmation.
     */
    private final Handler _handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AppLogger.log("CLICKED >>>> " + msg.what);
            if (msg.obj instanceof MasterModel) {
                selMasterModel = (MasterModel) msg.obj;
                if (msg.what == 4) {
                    Intent ami = new Intent(ExpenseListActivity.this, AddExpenseActivity.class);
                    ami.putExtra("master_info", selMasterModel);
                    // Request code 1 is not checked on return; onActivityResult refetches for any
                    // RESULT_OK.
                    startActivityForResult(ami, 1);
                } else if (msg.what == 3) {
                    /*Alert Confirm window for Delete*/
                    AppUtils.getInstance().showConfirm(10,
                            getString(R.string.warning_delete_text),
                            getString(R.string.warning_message_delete),
                            confirmCallBack,
                            ExpenseListActivity.this
                    );
                }
            }
        }
    };


    /*CONFIRM DIALOG CALLBACK*/
    private final CallBack confirmCallBack = new CallBack() {
        @Override
        public void onSuccess(int serviceID, ReqRes response) {
            // Id 10 matches the one passed to showConfirm for deletes; the delete result comes
            // back to _callBack as service 561.
            switch (serviceID) {
                case 10:
                    if (selMasterModel != null) {
                        GeneralService.getInstance(_callBack).deleteExpense(ExpenseListActivity.this,
                                selMasterModel);
                    } else {
                        snackBar(rlMainLayout, getString(R.string.error_message_something_went_wrong));
                    }
                    break;
            }
        }

        @Override
        public void onError(int serviceID, String errorMsg) {

        }
    };

    /**
     * Gets picker results; only the String, int, Object variant is acted on, the other callbacks
     * are left empty.
     */
    private final DataPorter _dataPorter = new DataPorter() {
        @Override
        public void successData(int optionKey, KeyValueModel selItem) {
        }

        @Override
        public void onSuccess(int optionKey, String mKey, String extKey) {
        }

        @Override
        public void successData(String optionKey, KeyValueModel selItem) {

        }

        @Override
        public void onError(int optionKey, String errorMsg) {

        }

        @Override
        public void onError(String optionKey, String errorMsg) {

        }

        @Override
        public void successData(String optionKey, int customTag, Object response) {
            // For a date pick, optionKey holds the date as yyyy-MM-dd and customTag the id of the
            // field that opened the picker; the date is turned back to dd-MM-yyyy for display.
            if ("datePicker".equalsIgnoreCase(response.toString())) {
                if (customTag == R.id.et_start_date) {
                    etStartDate.setText(AppDateUtils.getInstance().convertDateToOtherFormat(optionKey, "yyyy-MM-dd", "dd-MM-yyyy"));
                } else if (customTag == R.id.et_end_date) {
                    etEndDate.setText(AppDateUtils.getInstance().convertDateToOtherFormat(optionKey, "yyyy-MM-dd", "dd-MM-yyyy"));
                }
            }
        }
    };


    private String localLang = "";

    @Override
    protected void onResume() {
        super.onResume();
        // Falls back to English when no language has been stored, and reapplies the language on
        // every return to the screen.
        localLang = (prefGetString("LOCAL_LANGUAGE") != null) ? prefGetString("LOCAL_LANGUAGE") : "en";
        changeLocalLanguage(localLang);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any successful child screen, such as an edit from this list, triggers a reload so the
        // list and total reflect the change.
        if (resultCode == RESULT_OK) {
            fetchData();
        }
    }
}
