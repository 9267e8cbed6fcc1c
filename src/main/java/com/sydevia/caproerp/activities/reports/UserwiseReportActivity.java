/*
 * Shows one employee's sales, sales-return, purchase, purchase-return and payment reports as five
 * pager tabs over a date range, fetching only the selected tab's report. callAPI reads the date
 * fields and the selected employee and asks GeneralService for the report matching tabPosition.
 * The reply comes back through _callBack, which parses the "values" array into invoiceModelList
 * and the running totals, and applyData hands them to that tab's fragment. Search box text is
 * passed to the current fragment on each keystroke and again after every refresh. tabPosition,
 * invoiceModelList and the totals are shared by all tabs, so the tab order in initView,
 * TAB_SERVICE_IDS and every per-tab branch must stay aligned.
 */
package com.sydevia.caproerp.activities.reports;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.adapters.autocomplete.AutoCompleteEmployeeAdapter;
import com.sydevia.caproerp.adapters.viewPager.ViewPagerAdapter;
import com.sydevia.caproerp.database.DatabaseHandler;
import com.sydevia.caproerp.fragments.UserwiseReportFragment;
import com.sydevia.caproerp.models.EmployeeModel;
import com.sydevia.caproerp.models.KeyValueModel;
import com.sydevia.caproerp.models.MasterModel;
import com.sydevia.caproerp.services.GeneralService;
import com.sydevia.caproerp.services.base.CallBack;
import com.sydevia.caproerp.services.base.DataPorter;
import com.sydevia.caproerp.services.base.ReqRes;
import com.sydevia.caproerp.utils.AppDateUtils;
import com.sydevia.caproerp.utils.AppLogger;
import com.sydevia.caproerp.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class UserwiseReportActivity extends SuperActivity {
    /**
     * Each page is built with the report kind it shows; initView may swap these for the instances
     * the pager restored, so code should read the fields only after initView.
     */
    private UserwiseReportFragment salesUserWiseReportFragment = new UserwiseReportFragment("sales");
    private UserwiseReportFragment salesReturnUserWiseReportFragment = new UserwiseReportFragment("sales_return");
    private UserwiseReportFragment purchaseUserWiseReportFragment = new UserwiseReportFragment("purchase");
    private UserwiseReportFragment purchaseReturnUserWiseReportFragment = new UserwiseReportFragment("purchase_return");
    private UserwiseReportFragment paymentUserWiseReportFragment = new UserwiseReportFragment("payment");
    private View rlMainLayout;
    private EditText etSearch, etStartDate, etEndDate;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private View flSearch, liSearch, liFilter;
    private ImageView ivSearch;
    /**
     * Index of the selected tab, 0 to 4, matching the page order in initView; callAPI, applyData,
     * cancelShimmer, the search watcher and the TAB_SERVICE_IDS checks all branch on it.
     */
    private int tabPosition = 0;
    /** The service id of each tab's report, in tab order; a reply with another id is not the current tab's. */
    private static final int[] TAB_SERVICE_IDS = {530, 550, 529, 549, 533};
    /**
     * True while the search row is shown in place of the date filter row; flipped by each tap on
     * ivSearch.
     */
    private boolean showSearchBox = false;
    private AutoCompleteTextView acTxtEmployeeName;
    /**
     * Suggestion source for the employee box; onCreate replaces this empty list with the list
     * passed in the intent.
     */
    private ArrayList<EmployeeModel> employeeModelList = new ArrayList<>();
    private AutoCompleteEmployeeAdapter autoCompleteEmployeeAdapter;
    /**
     * Employee whose reports are fetched; every callAPI branch reads its userId, so it must be
     * non-null before the first fetch.
     */
    private EmployeeModel selectedEmployeeModel;
    /**
     * Sums over the last parsed response, rebuilt by makeListFromJsonArray and passed to the
     * fragment together with invoiceModelList.
     */
    private double totalSubTotal = 0;
    private double totalTax = 0;
    private double totalDiscount = 0;
    private double totalNetTotal = 0;
    private double totalCash = 0;
    private double totalCredit = 0;
    private long _selectedUserId = 0;

    /**
     * Rows of the last non-empty response; the callback clears it before each refill, and the same
     * list object is handed to whichever fragment is current.
     */
    private List<MasterModel> invoiceModelList = new ArrayList<>();

    // Language
    private String localLang = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userwise_report);
        // The "employee" extra is required, because its userId is read straight away below and
        // again on every fetch.
        selectedEmployeeModel = (EmployeeModel) getIntent().getSerializableExtra("employee");
        employeeModelList = (ArrayList<EmployeeModel>) getIntent().getSerializableExtra("employee_list");
        // Only the sales page, tab 0 and the first one fetched, is given the user id here.
        salesUserWiseReportFragment.onSelectedUser(selectedEmployeeModel.userId);
        initView();
    }

    private void initView() {
        rlMainLayout = findViewById(R.id.rl_main_layout);
        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.tab_layout);
        etSearch = findViewById(R.id.et_search);
        etStartDate = findViewById(R.id.et_start_date);
        etEndDate = findViewById(R.id.et_end_date);
        flSearch = findViewById(R.id.fl_search);
        ivSearch = findViewById(R.id.iv_search);
        liSearch = findViewById(R.id.li_search);
        liFilter = findViewById(R.id.li_filter);
        acTxtEmployeeName = findViewById(R.id.ac_txt_employee);
        // ViewPager raises any limit under 1 to 1, so the page on each side of the current one is
        // still kept.
        viewPager.setOffscreenPageLimit(0);
        // After a rotation the pager shows the pages it restored, so the fields take those.
        salesUserWiseReportFragment = restoredPage(R.id.view_pager, 0, salesUserWiseReportFragment);
        salesReturnUserWiseReportFragment = restoredPage(R.id.view_pager, 1, salesReturnUserWiseReportFragment);
        purchaseUserWiseReportFragment = restoredPage(R.id.view_pager, 2, purchaseUserWiseReportFragment);
        purchaseReturnUserWiseReportFragment = restoredPage(R.id.view_pager, 3, purchaseReturnUserWiseReportFragment);
        paymentUserWiseReportFragment = restoredPage(R.id.view_pager, 4, paymentUserWiseReportFragment);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        // Pages are added in the order 0 to 4 that tabPosition and TAB_SERVICE_IDS assume;
        // reordering them without changing those would send one tab's data to another page.
        adapter.addFragment(salesUserWiseReportFragment, "Sales");
        adapter.addFragment(salesReturnUserWiseReportFragment, "Sales Return");
        adapter.addFragment(purchaseUserWiseReportFragment, "Purchase");
        adapter.addFragment(purchaseReturnUserWiseReportFragment, "Purchase Return");
        adapter.addFragment(paymentUserWiseReportFragment, "Payment");

        // setupWithViewPager builds one tab per page, titled from the names given above.
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        // Both ends default to today in dd-MM-yyyy, the display format that callAPI converts
        // before sending, so the first fetch covers today only.
        etStartDate.setText(AppDateUtils.getInstance().getCurrentDateAndTime("dd-MM-yyyy"));
        etEndDate.setText(AppDateUtils.getInstance().getCurrentDateAndTime("dd-MM-yyyy"));

        // The toggle starts with the search icon, matching showSearchBox being false.
        ivSearch.setBackground(getResources().getDrawable(R.drawable.ic_search));

        if (selectedEmployeeModel != null) {
            acTxtEmployeeName.setText(selectedEmployeeModel.getEmployeeName());
        }

        // Threshold 1 shows suggestions after a single typed character.
        autoCompleteEmployeeAdapter = new AutoCompleteEmployeeAdapter(this, employeeModelList);
        acTxtEmployeeName.setThreshold(1);
        acTxtEmployeeName.setAdapter(autoCompleteEmployeeAdapter);


        // The listener is added after setupWithViewPager, so the initial selection of tab 0 does
        // not fire it; the explicit callAPI below makes that first load. Reselecting the current
        // tab does nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each tab change refetches with the current dates and employee, because
                // invoiceModelList and the totals hold only one tab's data at a time.
                tabPosition = tab.getPosition();
                callAPI(true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        acTxtEmployeeName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a name only changes the employee; nothing is fetched until a tab change
                // or a tap on fl_search.
                selectedEmployeeModel = (EmployeeModel) parent.getItemAtPosition(position);
                AppUtils.hideKeyboard(UserwiseReportActivity.this);
            }
        });
        // First load, for tab 0.
        callAPI(true);

        etStartDate.setOnClickListener(_click);
        etEndDate.setOnClickListener(_click);
        flSearch.setOnClickListener(_click);
        ivSearch.setOnClickListener(_click);

        // The watcher filters the current page as the user types; the touch listener clears the
        // box when its right-hand icon is tapped.
        etSearch.addTextChangedListener(textWatcher);
        etSearch.setOnTouchListener(_touch);
    }

    private void callAPI(boolean isFilter) {
        // The signed-in user's id comes from preferences and must parse as an integer; it only
        // scopes the bookmark query, while the reports use the selected employee's id.
        int userId = Integer.parseInt(getValuesFromSharedPref("user_id"));
        DatabaseHandler databaseHandler = DatabaseHandler.getInstance(UserwiseReportActivity.this);
        // bookmarkModelList is refreshed on every fetch, before the report request is sent.
        bookmarkModelList = databaseHandler.getAllDataInBookmarkTableBy(" WHERE user_id=" + userId);

        String start = etStartDate.getText().toString();
        String end = etEndDate.getText().toString();
        // Every report is requested with printer 0, and all but payment with order desc.
        long printer = 0;
        String order = "desc";
        // Fields show dd-MM-yyyy but requests use yyyy-MM-dd, so each field is converted here;
        // _dataPorter converts the other way when a date is picked.
        start = AppDateUtils.getInstance().convertDateToOtherFormat(start, "dd-MM-yyyy", "yyyy-MM-dd");
        end = AppDateUtils.getInstance().convertDateToOtherFormat(end, "dd-MM-yyyy", "yyyy-MM-dd");

        // Sales and purchase pass two flags, the return reports one and payment none; each reply
        // comes back through _callBack tagged with the service id that TAB_SERVICE_IDS lists for
        // this position.
        if (tabPosition == 0) {
            GeneralService.getInstance(_callBack).getSalesReport(UserwiseReportActivity.this, start, end, selectedEmployeeModel.userId, printer, order, true, false);
        } else if (tabPosition == 1) {
            GeneralService.getInstance(_callBack).getSalesReturnReport(UserwiseReportActivity.this, start, end, selectedEmployeeModel.userId, printer, order, false);
        } else if (tabPosition == 2) {
            GeneralService.getInstance(_callBack).getPurchaseReport(UserwiseReportActivity.this, start, end, selectedEmployeeModel.userId, printer, order, true, false);
        } else if (tabPosition == 3) {
            GeneralService.getInstance(_callBack).getPurchaseReturnReport(UserwiseReportActivity.this, start, end, selectedEmployeeModel.userId, printer, order, false);
        } else if (tabPosition == 4) {
            GeneralService.getInstance(_callBack).getPaymentReport(UserwiseReportActivity.this, start, end, selectedEmployeeModel.userId, printer);
        }
    }

    /**
     * The fragment chosen is the one for the current tab; _callBack drops a response for any other
     * tab, which asks again when it is selected.
     */
    private void applyData() {
        // hasRecords is false here only when every element of a non-empty response failed to
        // convert, since an empty or absent values array is routed to cancelShimmer instead.
        boolean hasRecords = true;
        if (invoiceModelList.size() > 0) {
            hasRecords = true;
        } else {
            hasRecords = false;
        }

        // Stop the loading effect, hand over the rows and the six totals, then reapply the search
        // box text so a refresh keeps the user's filter; with "abc" typed, the new rows are
        // filtered to "abc" again.
        if (tabPosition == 0) {
            salesUserWiseReportFragment.cancelShimmer(hasRecords);
            salesUserWiseReportFragment.applyData(invoiceModelList, totalSubTotal, totalTax, totalDiscount, totalNetTotal, totalCash, totalCredit);
            salesUserWiseReportFragment.onSearch(etSearch.getText().toString());
        } else if (tabPosition == 1) {
            salesReturnUserWiseReportFragment.cancelShimmer(hasRecords);
            salesReturnUserWiseReportFragment.applyData(invoiceModelList, totalSubTotal, totalTax, totalDiscount, totalNetTotal, totalCash, totalCredit);
            salesReturnUserWiseReportFragment.onSearch(etSearch.getText().toString());
        } else if (tabPosition == 2) {
            purchaseUserWiseReportFragment.cancelShimmer(hasRecords);
            purchaseUserWiseReportFragment.applyData(invoiceModelList, totalSubTotal, totalTax, totalDiscount, totalNetTotal, totalCash, totalCredit);
            purchaseUserWiseReportFragment.onSearch(etSearch.getText().toString());
        } else if (tabPosition == 3) {
            purchaseReturnUserWiseReportFragment.cancelShimmer(hasRecords);
            purchaseReturnUserWiseReportFragment.applyData(invoiceModelList, totalSubTotal, totalTax, totalDiscount, totalNetTotal, totalCash, totalCredit);
            purchaseReturnUserWiseReportFragment.onSearch(etSearch.getText().toString());
        } else if (tabPosition == 4) {
            paymentUserWiseReportFragment.cancelShimmer(hasRecords);
            paymentUserWiseReportFragment.applyData(invoiceModelList, totalSubTotal, totalTax, totalDiscount, totalNetTotal, totalCash, totalCredit);
            paymentUserWiseReportFragment.onSearch(etSearch.getText().toString());
        }
    }

    /**
     * Used on every empty, failed or errored reply: it ends the current page's loading effect and
     * marks it as having no records, leaving the previous rows in invoiceModelList as they were.
     */
    private void cancelShimmer() {
        if (tabPosition == 0) {
            salesUserWiseReportFragment.cancelShimmer(false);
        } else if (tabPosition == 1) {
            salesReturnUserWiseReportFragment.cancelShimmer(false);
        } else if (tabPosition == 2) {
            purchaseUserWiseReportFragment.cancelShimmer(false);
        } else if (tabPosition == 3) {
            purchaseReturnUserWiseReportFragment.cancelShimmer(false);
        } else if (tabPosition == 4) {
            paymentUserWiseReportFragment.cancelShimmer(false);
        }
    }

    /**
     * Filters the current page as text changes and swaps the right-hand icon: a clear icon while
     * there is text, the filter icon when the box is empty.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (!TextUtils.isEmpty(etSearch.getText())) {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
            } else {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

            // Only the current page is filtered here; applyData reapplies the text once a page's
            // data arrives, so a page selected later still gets it.
            if (tabPosition == 0) {
                salesUserWiseReportFragment.onSearch(editable.toString());
            } else if (tabPosition == 1) {
                salesReturnUserWiseReportFragment.onSearch(editable.toString());
            } else if (tabPosition == 2) {
                purchaseUserWiseReportFragment.onSearch(editable.toString());
            } else if (tabPosition == 3) {
                purchaseReturnUserWiseReportFragment.onSearch(editable.toString());
            } else if (tabPosition == 4) {
                paymentUserWiseReportFragment.onSearch(editable.toString());
            }

            if (!TextUtils.isEmpty(etSearch.getText())) {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
            } else {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
            }
        }
    };

    /**
     * Swaps the employee box's right-hand icon between clear and filter according to whether it
     * holds text; it does not change selectedEmployeeModel.
     */
    TextWatcher employeeTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (!TextUtils.isEmpty(acTxtEmployeeName.getText())) {
                acTxtEmployeeName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
            } else {
                acTxtEmployeeName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (!TextUtils.isEmpty(acTxtEmployeeName.getText())) {
                acTxtEmployeeName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
            } else {
                acTxtEmployeeName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
            }
        }
    };

    /**
     * Treats a finger lifted within the right-hand icon's width of the view's right edge as a tap
     * on that icon: the text is cleared, which through textWatcher also resets the page's filter,
     * and the event is consumed. Any other touch returns false so normal editing still works.
     */
    @SuppressLint("ClickableViewAccessibility")
    private final View.OnTouchListener _touch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                // For example, with a right edge of 600 and a 48-wide icon, a lift at raw x 552 or
                // more counts as on the icon.
                if (motionEvent.getRawX() >= (etSearch.getRight() - etSearch.getCompoundDrawables()[2].getBounds().width())) {
                    etSearch.setText("");
                    etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
                    return true;
                }
            } else {
                // For events other than a lift on the employee box, the same edge test clears that
                // box.
                if (view.getId() == R.id.ac_txt_employee) {
                    if (motionEvent.getRawX() >= (acTxtEmployeeName.getRight() - acTxtEmployeeName.getCompoundDrawables()[2].getBounds().width())) {
                        acTxtEmployeeName.setText("");
                        acTxtEmployeeName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
                        return true;
                    }
                }
            }
            return false;
        }
    };

    private final View.OnClickListener _click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Each date field opens a picker keyed by its own view id; the picked date comes
                // back through _dataPorter and does not refetch by itself.
                case R.id.et_start_date:
                    AppDateUtils.getInstance().showDatePickerBy(UserwiseReportActivity.this, null, null, R.id.et_start_date, _dataPorter);
                    break;
                case R.id.et_end_date:
                    AppDateUtils.getInstance().showDatePickerBy(UserwiseReportActivity.this, null, null, R.id.et_end_date, _dataPorter);
                    break;
                case R.id.iv_search:
                    // Each tap swaps between the filter row and the search row; the icon shows the
                    // mode a tap switches to, calendar while searching and search while filtering.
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
                // fl_search is the explicit refetch for the chosen dates and employee.
                case R.id.fl_search:
                    callAPI(true);
                    break;
            }
        }
    };

    private final DataPorter _dataPorter = new DataPorter() {
        @Override
        public void successData(String optionData, int optionKey, Object optionalData) {
            // Only replies tagged "datePicker", ignoring case, are handled; the option key is the
            // view id passed when the picker opened, and the date arrives as yyyy-MM-dd and is
            // converted back to the display format.
            if ("datePicker".equalsIgnoreCase(optionalData.toString())) {
                if (optionKey == R.id.et_start_date) {
                    etStartDate.setText(AppDateUtils.getInstance().convertDateToOtherFormat(optionData, "yyyy-MM-dd", "dd-MM-yyyy"));
                } else if (optionKey == R.id.et_end_date) {
                    etEndDate.setText(AppDateUtils.getInstance().convertDateToOtherFormat(optionData, "yyyy-MM-dd", "dd-MM-yyyy"));
                }
            }
        }

        @Override
        public void onError(int UIID, String errorData) {

        }

        @Override
        public void onSuccess(int uiId, String errorCode, String message) {

        }

        @Override
        public void successData(int optionKey, KeyValueModel selItem) {

        }

        @Override
        public void successData(String optionKey, KeyValueModel selItem) {

        }

        @Override
        public void onError(String errorCode, String message) {

        }

    };


    private final CallBack _callBack = new CallBack() {
        @Override
        public void onSuccess(int serviceId, ReqRes responseObject) {

            // Service ids 529, 530, 533, 549 and 550 are the only responses handled here; any
            // other id reaching this callback is silently ignored, so a new report call needs its
            // id added to TAB_SERVICE_IDS and to the list below. Only the current tab's id passes:
            // a response for another tab is dropped, as that tab asks again when it is selected.
            if (serviceId != TAB_SERVICE_IDS[tabPosition]) return;
            if (serviceId == 530 || serviceId == 550 || serviceId == 529
                    || serviceId == 549 || serviceId == 533) {
                try {
                    // errorCode 0 with a non-empty values array is the only path that replaces the
                    // rows; a missing or empty array and errorCode 2500 both end as a no-records
                    // message, and any other code as a generic failure.
                    if (responseObject.errorCode == 0) {
                        JSONArray jsonArray = null;
                        // values is optional; without it jsonArray stays null and the reply counts
                        // as empty.
                        if (responseObject.resBody.has("values")) {
                            jsonArray = responseObject.resBody.getJSONArray("values");

                        }
                        if (jsonArray != null && jsonArray.length() > 0) {
                            AppLogger.log("Sales List : " + jsonArray);
                            // The rows are cleared before parsing because makeListFromJsonArray
                            // appends to the shared list.
                            invoiceModelList.clear();
                            makeListFromJsonArray(jsonArray);
                            applyData();
                        } else {
                            cancelShimmer();
                            snackBar(rlMainLayout, getString(R.string.error_message_no_records_found));
                        }
                    } else {
                        if (responseObject.errorCode == 2500) {
                            cancelShimmer();
                            snackBar(rlMainLayout, getString(R.string.error_message_no_records_found));
                        } else {
                            cancelShimmer();
                            snackBar(rlMainLayout, getString(R.string.error_message_something_went_wrong));
                        }
                    }
                } catch (Exception exc) {
                    // A failure while reading the body, such as values not being an array, ends
                    // the shimmer and shows the exception's message.
                    exc.printStackTrace();
                    cancelShimmer();
                    snackBar(rlMainLayout, exc.getMessage());
                }

            }
        }

        @Override
        public void onError(int serviceID, String responseBody) {
            // The body is logged for every id, before the tab check.
            AppLogger.log(responseBody + " : " + serviceID);
            // An error for another tab's report must not clear the current tab.
            if (serviceID != TAB_SERVICE_IDS[tabPosition]) return;
            cancelShimmer();
            snackBar(rlMainLayout, responseBody);
        }
    };


    private List<MasterModel> makeListFromJsonArray(JSONArray responseBody) {
        // Totals restart at zero so they cover only this response, not earlier ones or another
        // tab's.
        clearCalculation();
        if (responseBody != null && responseBody.length() > 0) {
            for (int i = 0; i < responseBody.length(); i++) {
                try {
                    // A conversion that throws skips its element before any total is touched.
                    MasterModel model = makeMasterModelFromJsonObj(responseBody.getJSONObject(i));
                    totalSubTotal = totalSubTotal + model.subTotal;
                    totalTax = totalTax + model.taxTotal;
                    totalDiscount = totalDiscount + model.discountAmt;
                    totalNetTotal = totalNetTotal + model.netTotal;
                    totalCash = totalCash + model.paymentAmt;
                    // Credit is the unpaid part of each row: netTotal 100 with paymentAmt 60 adds
                    // 60 to cash and 40 to credit.
                    totalCredit = totalCredit + (model.netTotal - model.paymentAmt);
                    invoiceModelList.add(model);
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
        }
        // Returns the shared list itself; the callback ignores the result and reads the field.
        return invoiceModelList;
    }

    private void clearCalculation() {
        totalSubTotal = 0;
        totalTax = 0;
        totalDiscount = 0;
        totalNetTotal = 0;
        totalCash = 0;
        totalCredit = 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The language is reread on every resume, falling back to en when no preference is stored,
        // so a change saved while this screen was paused takes effect on return.
        localLang = prefGetString("LOCAL_LANGUAGE") != null ? prefGetString("LOCAL_LANGUAGE") : "en";
        changeLocalLanguage(localLang);
    }
}
