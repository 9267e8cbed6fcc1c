/*
 * Shows expense totals grouped by category for a chosen date range, with a grand total under the
 * list. onCreate builds the views and starts the first fetch. fetchData turns the two displayed
 * dates into request dates and asks GeneralService for the "categorywise" list. _callBack parses
 * the reply through makeListFromJsonArray into the shared expenseModelList, hands it to the
 * adapter, and lets cancelShimmer choose between the list and the error layout. Picking dates,
 * typing a search filter, tapping a row to open that category's expenses, and coming back with
 * RESULT_OK from a child screen all feed back into this same fetch-and-display loop.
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

import com.github.clans.fab.FloatingActionButton;
import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.adapters.ExpenseCategoryWiseListAdapter;
import com.sydevia.caproerp.models.ExpenseModel;
import com.sydevia.caproerp.models.KeyValueModel;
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

public class ExpenseCategoryWiseActivity extends SuperActivity {
    /**
     * Built in initView from the "decimal_format" preference and used only to format the running
     * grand total.
     */
    private DecimalFormat decimalFormat = null;

    private String defDecimalFormat = "";
    private String pageCode = "";
    private String currencyCode = "";

    private RecyclerView rvExpenseList;
    private ExpenseCategoryWiseListAdapter expenseCategoryWiseListAdapter;
    /**
     * Shared buffer that makeListFromJsonArray appends to and returns, so the adapter and this
     * activity work on the same list object.
     */
    private List<ExpenseModel> expenseModelList = new ArrayList<>();

    private View rlMainLayout, liErrorLayout, liSummaryView;
    private TextView txtAppName, txtTotalAmount;

    private EditText etSearch, etStartDate, etEndDate;
    private View flSearch, liSearch, liFilter;
    /**
     * Toggled on each tap of ivSearch to swap between the search bar and the date filter; it
     * starts false.
     */
    private boolean showSearchBox = false;

    private ImageView ivSearch;

    //SWIPE TO REFRESH
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private FloatingActionButton fabAddExpense;

    private String localLang = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expense_category_wise);

        initView();
    }

    private void initView() {
        rvExpenseList = findViewById(R.id.rv_expense_list);
        // The adapter starts with no data and gets _handler so that row taps come back here as
        // messages.
        expenseCategoryWiseListAdapter = new ExpenseCategoryWiseListAdapter(this, null, _handler);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        rvExpenseList.setLayoutManager(mLayoutManager);
        rvExpenseList.setAdapter(expenseCategoryWiseListAdapter);

        txtAppName = findViewById(R.id.txt_app_name);

        rlMainLayout = findViewById(R.id.rl_main_layout);
        liErrorLayout = findViewById(R.id.li_error_layout);
        liSummaryView = findViewById(R.id.li_summary_view);

        etSearch = findViewById(R.id.et_search);
        etStartDate = findViewById(R.id.et_start_date);
        etEndDate = findViewById(R.id.et_end_date);

        flSearch = findViewById(R.id.fl_search);

        liSearch = findViewById(R.id.li_search);
        liFilter = findViewById(R.id.li_filter);

        ivSearch = findViewById(R.id.iv_search);

        txtTotalAmount = findViewById(R.id.txt_total_amount);

        fabAddExpense = findViewById(R.id.fab_add_expense);

        mSwipeRefreshLayout = findViewById(R.id.swipe_to_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);

        // The decimal format must be ready before fetchData runs, because parsing the reply
        // formats the total with it.
        defDecimalFormat = getValuesFromSharedPref("decimal_format");
        decimalFormat = changeDecimalFormat(defDecimalFormat);

        // Both date fields default to today in dd-MM-yyyy, so the first fetch covers a single day.
        etStartDate.setText(AppDateUtils.getInstance().getCurrentDateAndTime("dd-MM-yyyy"));
        etEndDate.setText(AppDateUtils.getInstance().getCurrentDateAndTime("dd-MM-yyyy"));

        ivSearch.setBackground(getResources().getDrawable(R.drawable.ic_search));

        currencyCode = getValuesFromSharedPref("currency_code");

        // The first request fires during setup, before the click and touch listeners below are
        // attached.
        fetchData();

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                // A pull-to-refresh reloads the list for the dates currently shown in the two
                // fields.
                fetchData();
            }
        });

        ivSearch.setOnClickListener(_click);
        flSearch.setOnClickListener(_click);
        etStartDate.setOnClickListener(_click);
        etEndDate.setOnClickListener(_click);
        fabAddExpense.setOnClickListener(_click);
        findViewById(R.id.fab_expense_categories).setOnClickListener(_click);

        etSearch.addTextChangedListener(textWatcher);
        etSearch.setOnTouchListener(_touch);
    }

    private void fetchData() {
        // Freezes the layout only while the adapter still has isShimmer set; cancelShimmer clears
        // that flag, so later fetches keep the list usable.
        if (expenseCategoryWiseListAdapter.isShimmer) {
            showShimmer();
        }

        String startDate = etStartDate.getText().toString();
        String endDate = etEndDate.getText().toString();

        // The fields hold dd-MM-yyyy for display, while the service is given yyyy-MM-dd.
        String startDate1 = AppDateUtils.getInstance().convertDateToOtherFormat(startDate,"dd-MM-yyyy","yyyy-MM-dd");
        String endDate1 = AppDateUtils.getInstance().convertDateToOtherFormat(endDate,"dd-MM-yyyy","yyyy-MM-dd");

        // The reply comes back asynchronously to _callBack, which checks for request code 560.
        GeneralService.getInstance(_callBack).getExpenseList(this, startDate1, endDate1, 0L, "categorywise");
    }

    private void showShimmer() {
        rvExpenseList.setLayoutFrozen(true);
    }

    private void cancelShimmer(boolean isSuccess) {
        // Runs on every outcome, success or failure, to stop the refresh spinner, unfreeze the
        // list and rebind the adapter.
        expenseCategoryWiseListAdapter.isShimmer = false;
        mSwipeRefreshLayout.setRefreshing(false);
        expenseCategoryWiseListAdapter.notifyDataSetChanged();
        rvExpenseList.setLayoutFrozen(false);

        if (isSuccess) {
            rvExpenseList.setVisibility(View.VISIBLE);
            liSummaryView.setVisibility(View.VISIBLE);
            liErrorLayout.setVisibility(View.GONE);
        } else {
            // On failure the adapter is handed the shared list as it currently stands, while the
            // list and summary are hidden and the error layout is shown.
            expenseCategoryWiseListAdapter.updateData(expenseModelList);
            rvExpenseList.setVisibility(View.GONE);
            liSummaryView.setVisibility(View.GONE);
            liErrorLayout.setVisibility(View.VISIBLE);
        }
    }

    private final CallBack _callBack = new CallBack() {
        @Override
        public void onSuccess(int url, ReqRes response) {
            // Only replies for request code 560 are handled; other codes reaching this callback
            // are ignored.
            if (url == 560) {
                try {
                    if (response.errorCode == 0) {
                        JSONArray expList = null;
                        // A body with no "values" key is treated the same as an empty array and
                        // shows the no-records message.
                        if (response.resBody.has("values")) {
                            expList = response.resBody.getJSONArray("values");
                        }

                        if (expList != null && expList.length() > 0) {
                            AppLogger.log("Expense List : " + expList);
                            // Clearing first matters because makeListFromJsonArray appends to this
                            // same list; without it, every refresh would duplicate rows.
                            expenseModelList.clear();
                            expenseCategoryWiseListAdapter.updateData(makeListFromJsonArray(expList));
                            cancelShimmer(true);
                            // Emptying the search box runs afterTextChanged, which resets the
                            // adapter filter so the new data shows unfiltered.
                            etSearch.setText("");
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
            }
        }

        @Override
        public void onError(int url, String message) {
            AppLogger.log(message);
            cancelShimmer(false);
            snackBar(rlMainLayout, message);
        }
    };

    private final View.OnClickListener _click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.fl_search:
                    // Changing dates does not refetch by itself; this tap is what runs the query
                    // for the newly chosen range.
                    fetchData();
                    break;

                case R.id.et_start_date:
                    AppDateUtils.getInstance().showDatePickerBy(ExpenseCategoryWiseActivity.this, null, null, R.id.et_start_date, _dataPorter);
                    break;

                case R.id.et_end_date:
                    AppDateUtils.getInstance().showDatePickerBy(ExpenseCategoryWiseActivity.this, null,null, R.id.et_end_date, _dataPorter);
                    break;

                case R.id.iv_search:
                    // Trace: the first tap sets the flag to true and runs the else branch, showing
                    // the filter with the search icon; the second tap sets it back to false,
                    // showing the search bar with the calendar icon.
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

                case R.id.fab_add_expense:
                    // Request code 1; onActivityResult refetches on RESULT_OK whatever the request
                    // code is.
                    startActivityForResult(new Intent(ExpenseCategoryWiseActivity.this, AddExpenseActivity.class), 1);
                    break;

                case R.id.fab_expense_categories:
                    startActivity(new Intent(ExpenseCategoryWiseActivity.this, ExpenseCategoryActivity.class));
                    break;
            }
        }
    };

    private final DataPorter _dataPorter = new DataPorter() {
        @Override
        public void onSuccess(int uiId, String fragTag, String message) {

        }

        @Override
        public void onError(int uiId, String fragTag) {

        }

        @Override
        public void onError(String uiId, String fragTag) {

        }

        @Override
        public void successData(String uiId, int uiObj, Object object) {
            // Only callbacks tagged "datePicker" are handled; uiObj is the view id passed when the
            // picker was opened, and uiId carries the chosen date in yyyy-MM-dd, which is
            // converted back to display format.
            if ("datePicker".equalsIgnoreCase(object.toString())) {
                if (uiObj == R.id.et_start_date) {
                    etStartDate.setText(AppDateUtils.getInstance().convertDateToOtherFormat(uiId, "yyyy-MM-dd", "dd-MM-yyyy"));
                } else if (uiObj == R.id.et_end_date) {
                    etEndDate.setText(AppDateUtils.getInstance().convertDateToOtherFormat(uiId, "yyyy-MM-dd", "dd-MM-yyyy"));
                }
            }
        }

        @Override
        public void successData(int uiId, KeyValueModel keyValueModel) {

        }

        @Override
        public void successData(String uiId, KeyValueModel keyValueModel) {

        }
    };

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The right-hand icon shows clear while there is text and the filter icon when the box
            // is empty; _touch relies on this icon's width.
            if (!TextUtils.isEmpty(etSearch.getText())) {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
            } else {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Filtering is done by the adapter's Filter on every edit, including the programmatic
            // clears from _callBack and _touch.
            expenseCategoryWiseListAdapter.getFilter().filter(s);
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
        public boolean onTouch(View v, MotionEvent event) {
            // On finger-up, a tap that lands within the right drawable's width from the box's
            // right edge clears the text and consumes the event; any other touch returns false so
            // normal editing goes on.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (event.getRawX() >= (etSearch.getRight() - etSearch.getCompoundDrawables()[2].getBounds().width())) {
                    etSearch.setText("");
                    etSearch.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_filter, 0);
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Each entry's amount is added to a running sum, and the total text is rewritten after every
     * entry, so the final text holds the grand total. For example, amounts 120.5 and 79.5 with a
     * "0.00" pattern end as the currency code followed by 200.00.
     */
    private List<ExpenseModel> makeListFromJsonArray(JSONArray objList) {
        double totalAmount = 0d;
        if (objList != null && objList.length() > 0) {
            for (int i = 0; i < objList.length(); i++) {
                try {
                    ExpenseModel expenseModel = new ExpenseModel();
                    JSONObject jsonObject = objList.getJSONObject(i);

                    expenseModel.expCategoryId = AppUtils.getLongValueFromJson(jsonObject, "category_id");
                    expenseModel.expCategoryName = AppUtils.getStringValueFromJson(jsonObject, "category_name");
                    expenseModel.totalAmount = AppUtils.getDoubleValueFromJson(jsonObject, "total_amount");
                    // The currency code is read from preferences for each entry rather than taken
                    // from the JSON.
                    expenseModel.currencyCode = getValuesFromSharedPref("currency_code");

                    totalAmount += expenseModel.totalAmount;

                    txtTotalAmount.setText(expenseModel.currencyCode + decimalFormat.format(totalAmount));

                    expenseModelList.add(expenseModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Returns the shared field itself, not a new list.
        return expenseModelList;
    }

    private final Handler _handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            AppLogger.log("CLICKED >>>> " + msg.what);
            // Only messages with what 1 that carry an ExpenseModel open the per-category expense
            // list; the start and end dates are passed in the same dd-MM-yyyy text shown in the
            // fields.
            if (msg.obj instanceof ExpenseModel) {
                ExpenseModel expenseModel = (ExpenseModel) msg.obj;

                if (msg.what == 1) {
                    Intent intent = new Intent(ExpenseCategoryWiseActivity.this, ExpenseListActivity.class);
                    intent.putExtra("page_code", "EXA017");
                    intent.putExtra("category",expenseModel);
                    intent.putExtra("start_date",etStartDate.getText().toString());
                    intent.putExtra("end_date",etEndDate.getText().toString());
                    startActivityForResult(intent, 1);
                }
            }
        }

    };

    @Override
    protected void onResume() {
        super.onResume();

        // Re-applied on each resume so a language change made on another screen takes effect here;
        // it falls back to "en" when no preference is stored.
        localLang = (prefGetString("LOCAL_LANGUAGE") != null) ? prefGetString("LOCAL_LANGUAGE") : "en";
        changeLocalLanguage(localLang);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, so the list reloads only when a child screen reports success.
        if (resultCode == -1) {
            fetchData();
        }
    }
}
