/*
 * Shows the capital transactions for a chosen date range, totals their net amounts and lets the
 * user search, add, edit or delete entries. initView wires the views and calls fetchData, which
 * sends the two dd-MM-yyyy fields to GeneralService as yyyy-MM-dd; the reply arrives in _callBack,
 * which fills capitalModelList through makeListFromJsonArray, updates the adapter and summary, and
 * calls cancelShimmer. Rows post Messages to _handler: what 4 opens the editor and what 3 opens a
 * confirmation whose callback deletes selMasterModel through the same _callBack. Responses with
 * service code 570, and editor returns with RESULT_OK, both trigger a fresh fetchData.
 */
package com.sydevia.caproerp.activities.capital;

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

import com.github.clans.fab.FloatingActionButton;
import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.adapters.RecentActivityAdapter;
import com.sydevia.caproerp.models.CapitalModel;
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

public class CapitalTransactionListActivity extends SuperActivity {

    /**
     * currencyCode comes from shared preferences and is put directly in front of the formatted
     * total and into each parsed row.
     */
    private String pageCode = "", currencyCode = "", defDecimalFormat = "", startDate = "", endDate = "";
    /**
     * Running sum of netTotal over the rows of the latest response; clearCalculation resets it
     * before each parse, so rows with 100.5 and 49.5 give 150.0.
     */
    private double totalAmount = 0;
    /**
     * The same list instance is filled by makeListFromJsonArray and handed to the adapter; the
     * success path clears it before each parse so refreshes do not duplicate rows.
     */
    private List<MasterModel> capitalModelList = new ArrayList<>();
    private RecentActivityAdapter recentActivityAdapter;
    private CapitalModel capitalModel = null;
    private View liSummaryView, liErrorLayout, rlMainLayout, flSearch, liSearch, liFilter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private EditText etSearch, etStartDate, etEndDate;
    private TextView txtAppName, txtTotalAmount;
    private ImageView ivSearch;
    private RecyclerView rvCapitalTransactionList;
    private DecimalFormat decimalFormat = null;
    private String localLang = "";
    /**
     * Set by _handler from the tapped row and read later by confirmCallBack when the delete is
     * confirmed.
     */
    private MasterModel selMasterModel = null;
    private FloatingActionButton fabAddCapital;
    /**
     * Starts false and is flipped on each tap of ivSearch, which chooses between the search box
     * and the date filter.
     */
    private boolean showSearchBox = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capital_transaction_list);
        pageCode = getIntent().getStringExtra("page_code");
        capitalModel = (CapitalModel) getIntent().getSerializableExtra("capital");
        initView();
    }

    /**
     * init
     */
    private void initView() {
        rvCapitalTransactionList = findViewById(R.id.rv_capital_transaction_list);

        // The adapter starts with null data and receives _handler so row actions come back to this
        // activity as Messages.
        recentActivityAdapter = new RecentActivityAdapter(CapitalTransactionListActivity.this, null, _handler);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(CapitalTransactionListActivity.this);
        rvCapitalTransactionList.setLayoutManager(mLayoutManager);
        rvCapitalTransactionList.setAdapter(recentActivityAdapter);
        liSummaryView = findViewById(R.id.li_summary_view);
        txtAppName = findViewById(R.id.txt_app_name);
        mSwipeRefreshLayout = findViewById(R.id.swipe_to_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        liErrorLayout = findViewById(R.id.li_error_layout);
        rlMainLayout = findViewById(R.id.rl_main_layout);

        etSearch = findViewById(R.id.et_search);
        etStartDate = findViewById(R.id.et_start_date);
        etEndDate = findViewById(R.id.et_end_date);
        flSearch = findViewById(R.id.fl_search);
        ivSearch = findViewById(R.id.iv_search);
        liSearch = findViewById(R.id.li_search);
        liFilter = findViewById(R.id.li_filter);
        txtTotalAmount = findViewById(R.id.txt_total_amount);
        fabAddCapital = findViewById(R.id.fab_add_capital);
        // Both date fields default to today, so the first fetch covers only the current day.
        etStartDate.setText(AppDateUtils.getInstance().getCurrentDateAndTime("dd-MM-yyyy"));
        etEndDate.setText(AppDateUtils.getInstance().getCurrentDateAndTime("dd-MM-yyyy"));
        defDecimalFormat = getValuesFromSharedPref("decimal_format");
        // The preference string is turned into the DecimalFormat that setCalculation uses to
        // format the total.
        decimalFormat = changeDecimalFormat(defDecimalFormat);
        ivSearch.setBackground(getResources().getDrawable(R.drawable.ic_search));
        currencyCode = getValuesFromSharedPref("currency_code");
        // Pull-to-refresh re-runs the same date-range fetch; cancelShimmer later stops the
        // spinner.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchData();
            }
        });
        // The first fetch is started as soon as the views exist; the listeners below only affect
        // later user actions.
        fetchData();
        etStartDate.setOnClickListener(_click);
        etEndDate.setOnClickListener(_click);
        flSearch.setOnClickListener(_click);
        ivSearch.setOnClickListener(_click);
        fabAddCapital.setOnClickListener(_click);
        etSearch.addTextChangedListener(textWatcher);
        // The touch listener clears the search text when the trailing icon is tapped.
        etSearch.setOnTouchListener(_touch);
    }

    /**
     * Fetch service data from server
     */
    public void fetchData() {
        // While the adapter shows placeholder rows the list is frozen; cancelShimmer unfreezes it
        // on every outcome.
        if (recentActivityAdapter.isShimmer) {
            rvCapitalTransactionList.setLayoutFrozen(true);
        }
        String selStartDate = etStartDate.getText().toString();
        String selEndDate = etEndDate.getText().toString();
        // The fields hold dd-MM-yyyy text but the service is given yyyy-MM-dd, so each field is
        // converted before the call.
        String updatedStartDt = AppDateUtils.getInstance().convertDateToOtherFormat(selStartDate, "dd-MM-yyyy", "yyyy-MM-dd");
        String updatedEndDt = AppDateUtils.getInstance().convertDateToOtherFormat(selEndDate, "dd-MM-yyyy", "yyyy-MM-dd");
        // The reply is delivered to _callBack, not returned here.
        GeneralService.getInstance(_callBack).getCapitalList(this, updatedStartDt, updatedEndDt);
    }

    /**
     * When data update complete this method call then all shimming update false state
     */
    private void cancelShimmer(boolean finalStatus) {
        // These three resets run for success and failure alike, so the spinner and frozen list
        // never outlive a response.
        mSwipeRefreshLayout.setRefreshing(false);
        recentActivityAdapter.isShimmer = false;
        rvCapitalTransactionList.setLayoutFrozen(false);
        if (finalStatus) {
            rvCapitalTransactionList.setVisibility(View.VISIBLE);
            liSummaryView.setVisibility(View.VISIBLE);
            liErrorLayout.setVisibility(View.GONE);
        } else {
            // On failure the adapter is given capitalModelList as it stands, then the list and
            // summary are hidden behind the error layout.
            recentActivityAdapter.updateData(capitalModelList);
            rvCapitalTransactionList.setVisibility(View.GONE);
            liSummaryView.setVisibility(View.GONE);
            liErrorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * set all calculation in summary view
     */
    private void setCalculation() {
        // The currency code is joined to the formatted total with no separator.
        txtTotalAmount.setText(currencyCode + decimalFormat.format(totalAmount));
    }

    /**
     * reset all calculation data
     */
    private void clearCalculation() {
        totalAmount = 0;
    }

    /**
     * make capital transaction list from json array
     */
    private List<MasterModel> makeListFromJsonArray(JSONArray _jsonArray) {
        // Only the total is reset here; the caller clears capitalModelList before calling.
        clearCalculation();
        if (_jsonArray != null && _jsonArray.length() > 0) {
            for (int i = 0; i < _jsonArray.length(); i++) {
                // Any exception while reading a row is caught below, so that row is skipped and is
                // neither listed nor counted.
                try {
                    MasterModel masterModel = new MasterModel();
                    JSONObject jsonObject = _jsonArray.getJSONObject(i);
                    masterModel.reqId = AppUtils.getStringValueFromJson(jsonObject, "req_id");
                    masterModel.masterId = AppUtils.getStringValueFromJson(jsonObject, "master_id");
                    masterModel.invoiceNo = AppUtils.getStringValueFromJson(jsonObject, "master_id");
                    masterModel.netTotal = AppUtils.getDoubleValueFromJson(jsonObject, "net_total");
                    masterModel.makedDateTime = AppUtils.getStringValueFromJson(jsonObject, "maked_date_time");
                    masterModel.makedDate = AppUtils.getStringValueFromJson(jsonObject, "maked_date");
                    masterModel.partyName = AppUtils.getStringValueFromJson(jsonObject, "req_id");
                    masterModel.note = AppUtils.getStringValueFromJson(jsonObject, "note");
                    masterModel.payMethodId = AppUtils.getIntegerValueFromJson(jsonObject, "pay_method_id").intValue();
                    masterModel.payMethodName = AppUtils.getStringValueFromJson(jsonObject, "pay_method_name");
                    masterModel.activityId = AppUtils.getLongValueFromJson(jsonObject, "activity_id");
                    masterModel.tableCode = AppUtils.getStringValueFromJson(jsonObject, "table_code");
                    // Every row takes the currency code from preferences, not from the response.
                    masterModel.currencyCode = getValuesFromSharedPref("currency_code");
                    masterModel.isSynced = AppUtils.getLongValueFromJson(jsonObject, "is_synced");

                    // The total and list are updated only after all fields were read, so a row
                    // that fails partway adds nothing.
                    totalAmount += masterModel.netTotal;
                    capitalModelList.add(masterModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Returns the field itself, so the adapter and this activity share one list.
        return capitalModelList;
    }

    /**
     * Call back object used in class, here we use for get response for capital list and capital delete
     */
    private final CallBack _callBack = new CallBack() {
        @Override
        public void onSuccess(int serviceCode, ReqRes response) {
            // The 569 branch handles the list reply; errorCode 0 is success, 2500 is shown as no
            // records, any other code as a generic error.
            if (serviceCode == 569) {
                try {
                    if (response.errorCode == 0) {
                        JSONArray jsonArray = null;
                        // A body without a "values" key is treated like an empty array and
                        // reported as no records.
                        if (response.resBody.has("values")) {
                            jsonArray = response.resBody.getJSONArray("values");
                        }
                        if (jsonArray != null && jsonArray.length() > 0) {
                            AppLogger.log("Expense List : " + jsonArray);
                            // Clearing first keeps a refresh from appending to the previous
                            // result.
                            capitalModelList.clear();
                            recentActivityAdapter.updateData(makeListFromJsonArray(jsonArray));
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
                } catch (Exception e) {
                    e.printStackTrace();
                    cancelShimmer(false);
                    snackBar(rlMainLayout, e.getMessage());
                }
            } else if (serviceCode == 570) {
                AppLogger.log(response.errorMessage);
                snackBar(rlMainLayout, response.errorMessage);
                fetchData();
            }
        }

        @Override
        public void onError(int serviceCode, String error) {
            AppLogger.log(error);
            // Errors for 570 leave the current list on screen; all other errors switch to the
            // error layout.
            if (serviceCode != 570) {
                cancelShimmer(false);
            }
            snackBar(rlMainLayout, error);
        }
    };

    // OnClick listener in for view
    private final View.OnClickListener _click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.et_start_date:
                    // The picked date comes back through _dataPorter tagged with this field's id.
                    AppDateUtils.getInstance().showDatePickerBy(CapitalTransactionListActivity.this,
                            null, null, R.id.et_start_date, _dataPorter);
                    break;
                case R.id.et_end_date:
                    AppDateUtils.getInstance().showDatePickerBy(CapitalTransactionListActivity.this,
                            null, null, R.id.et_end_date, _dataPorter);
                    break;
                // Choosing dates only changes the fields; the fetch for the new range starts here.
                case R.id.fl_search:
                    fetchData();
                    break;
                case R.id.iv_search:
                    // When the flag becomes false the search box shows with a calendar icon; when
                    // true the date filter shows with a search icon.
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
                case R.id.fab_add_capital:
                    // Request code 1; onActivityResult refetches on RESULT_OK whatever the request
                    // code.
                    startActivityForResult(new Intent(CapitalTransactionListActivity.this, AddCapitalTransactionActivity.class), 1);
                    break;
            }
        }
    };
    /**
     * call back object used in class, here we use for receiving the date picked for the start and end date fields
     */
    private final DataPorter _dataPorter = new DataPorter() {
        @Override
        public void successData(String optionKey, int uiID, Object status) {

            // Only a "datePicker" status (any case) is handled; the picked value is read as
            // yyyy-MM-dd and shown as dd-MM-yyyy, without starting a fetch.
            if ("datePicker".equalsIgnoreCase(status.toString())) {
                if (uiID == R.id.et_start_date) {
                    etStartDate.setText(AppDateUtils.getInstance().convertDateToOtherFormat(optionKey,
                            "yyyy-MM-dd", "dd-MM-yyyy"));
                } else if (uiID == R.id.et_end_date) {
                    etEndDate.setText(AppDateUtils.getInstance().convertDateToOtherFormat(optionKey,
                            "yyyy-MM-dd", "dd-MM-yyyy"));
                }
            }
        }

        // The remaining DataPorter callbacks are left empty because this screen only receives
        // picked dates.
        @Override
        public void successData(int optionKey, KeyValueModel object) {

        }

        @Override
        public void onError(String optionKey, String error) {

        }

        @Override
        public void onError(int optionKey, String error) {

        }

        @Override
        public void successData(String optionKey, KeyValueModel object) {

        }

        @Override
        public void onSuccess(int uiID, String key, String value) {

        }
    };

    private final CallBack confirmCallBack = new CallBack() {
        @Override
        public void onSuccess(int id, ReqRes res) {
            // Id 10 matches the id passed to showConfirm in _handler; the delete reply then
            // arrives in _callBack.
            if (id == 10) {
                // Without a selected row no request is sent and a generic error is shown.
                if (selMasterModel != null) {
                    GeneralService.getInstance(_callBack).deleteCapital(CapitalTransactionListActivity.this, selMasterModel);
                } else {
                    snackBar(rlMainLayout, getString(R.string.error_message_something_went_wrong));
                }
            }
        }

        @Override
        public void onError(int id, String msg) {

        }
    };

    TextWatcher textWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            // Each edit re-filters the adapter, and the trailing icon becomes a clear icon while
            // text is present and a filter icon when empty.
            recentActivityAdapter.getFilter().filter(s);
            if (!TextUtils.isEmpty(etSearch.getText())) {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
            } else {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Repeats the icon choice during the change so it updates before afterTextChanged runs.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!TextUtils.isEmpty(etSearch.getText())) {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
            } else {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
            }
        }
    };

    /**
     * The no-argument Handler is bound to the looper of the thread that constructs the activity,
     * so row messages are handled there.
     */
    private final Handler _handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AppLogger.log("CLICKED >>>> " + msg.what);
            // Messages whose obj is not a MasterModel are ignored. what 4 opens the row for
            // editing and what 3 asks for confirmation before deleting.
            if (msg.obj instanceof MasterModel) {
                // The row is remembered for every Message carrying a MasterModel, before the
                // action code is checked.
                selMasterModel = (MasterModel) msg.obj;
                if (msg.what == 4) {
                    Intent intent = new Intent(CapitalTransactionListActivity.this, AddCapitalTransactionActivity.class);
                    intent.putExtra("master_info", selMasterModel);
                    // Request code 1 shares the refetch in onActivityResult with the add button.
                    startActivityForResult(intent, 1);
                } else if (msg.what == 3) {
                    AppUtils.getInstance().showConfirm(
                            10,
                            getString(R.string.warning_delete_text),
                            getString(R.string.warning_message_delete),
                            confirmCallBack,
                            CapitalTransactionListActivity.this);
                }
            }
        }
    };

    private final View.OnTouchListener _touch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // An ACTION_UP at or right of the trailing icon's left edge counts as a tap on it;
                // with a right edge of 1000 and a 48-wide icon, x from 952 on clears the text and
                // consumes the event.
                if (event.getRawX() >= (etSearch.getRight() - etSearch.getCompoundDrawables()[2].getBounds().width())) {
                    etSearch.setText("");
                    etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
                    return true;
                }
            }
            // Other touches return false so the EditText keeps its normal focus and cursor
            // handling.
            return false;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Falls back to "en" when no language is stored, and reapplies it on every resume.
        localLang = prefGetString("LOCAL_LANGUAGE") != null ? prefGetString("LOCAL_LANGUAGE") : "en";
        changeLocalLanguage(localLang);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child screen that returns RESULT_OK makes the list reload for the current date
        // fields.
        if (resultCode == RESULT_OK) {
            fetchData();
        }
    }
}
