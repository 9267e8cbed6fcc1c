/*
 * Shows report rows for one chosen party across five tabs, each backed by its own report fragment,
 * over a date range set in a filter panel. The party comes from the intent extra or from an
 * autocomplete list filled by the party-list reply, and callAPI requests the current tab's report
 * with it. Replies land in _callBack, which parses rows and totals into shared fields and pushes
 * them through applyData to the fragment at tabPosition. tabPosition and selectedPartyModel are
 * the state everything shares: the first picks the request, the accepted reply id and the
 * fragment, and the second must be set before any request. Text in the search box filters only the
 * current fragment's rows, on the device.
 */
package com.sydevia.caproerp.activities.reports;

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
import com.sydevia.caproerp.adapters.autocomplete.AutoCompletePartyAdapter;
import com.sydevia.caproerp.adapters.viewPager.ViewPagerAdapter;
import com.sydevia.caproerp.database.DatabaseHandler;
import com.sydevia.caproerp.fragments.UserwiseReportFragment;
import com.sydevia.caproerp.models.KeyValueModel;
import com.sydevia.caproerp.models.MasterModel;
import com.sydevia.caproerp.models.PartyModel;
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
import org.json.JSONObject;

/**
 * Activity holding the party filter, date range, search box and five report tabs; it owns the
 * parsed rows and totals and hands them to whichever tab is current.
 */
public class LedgerReportActivity extends SuperActivity {

    /**
     * rlMainLayout anchors every snackbar; liSearch and liFilter are the two panels swapped by the
     * iv_search toggle; flSearch starts a report request.
     */
    private View rlMainLayout, liSearch, liFilter, flSearch;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Tab index maps to these in declaration order, 0 through 4; the pager adapter,
     * TAB_SERVICE_IDS and every tabPosition branch use that same order.
     */
    private UserwiseReportFragment
            salesUserWiseReportFragment = new UserwiseReportFragment("sales"),
            salesReturnUserWiseReportFragment = new UserwiseReportFragment("sales_return"),
            purchaseUserWiseReportFragment = new UserwiseReportFragment("purchase"),
            purchaseReturnUserWiseReportFragment = new UserwiseReportFragment("purchase_return"),
            paymentUserWiseReportFragment = new UserwiseReportFragment("payment");
    private EditText etSearch,
            etStartDate, etEndDate;
    private ImageView ivSearch;
    private AutoCompleteTextView acTxtPartyName;
    private AutoCompletePartyAdapter autoCompletePartyAdapter;
    /**
     * Index of the selected tab, 0 to 4; it picks the report requested in callAPI, the fragment
     * fed in applyData and cancelShimmer, and which reply ids _callBack accepts.
     */
    private int tabPosition = 0;
    /** The service id of each tab's report, in tab order; a reply with another id is not the current tab's. */
    private static final int[] TAB_SERVICE_IDS = {530, 550, 529, 549, 533};
    /**
     * True while the search panel is shown in place of the date filter panel.
     */
    private boolean showSearchBox = false;
    /**
     * Backing list of the party suggestions adapter; the party reply clears and refills this same
     * list object.
     */
    private ArrayList<PartyModel> partyModelList = new ArrayList<>();
    /**
     * Party the reports are for; callAPI reads its partyId without a null check, so requests are
     * made only while this is set. Set from the intent extra or a suggestion click, cleared when
     * the party field is emptied.
     */
    private PartyModel selectedPartyModel;
    /**
     * Sums over the rows of the last accepted report reply, rebuilt from zero by
     * makeListFromJsonArray and passed to the fragment with the rows.
     */
    private double
            totalSubTotal = 0, totalTax = 0, totalDiscount = 0, totalNetTotal = 0,
            totalCash = 0, totalCredit = 0;
    private long _selectedUserId = 0;
    /**
     * Rows of the last accepted report reply; cleared before each parse because the parser
     * appends.
     */
    private List<MasterModel> invoiceModelList = new ArrayList<>();
    /**
     * Language code applied on each resume; "en" when none is stored.
     */
    private String localLang = "";

    /**
     * Receives replies for the party list and the five reports; they arrive asynchronously, so the
     * user may have switched tabs by the time one lands.
     */
    private final CallBack _callBack = new CallBack() {
        @Override
        public void onSuccess(int serviceId, ReqRes response) {
            JSONArray jsonArray = null;
            switch (serviceId) {
                // report list services
                case 530:
                case 550:
                case 529:
                case 549:
                case 533:
                    // A report for a tab other than the current one is dropped; that tab asks
                    // again when it is selected.
                    if (serviceId != TAB_SERVICE_IDS[tabPosition]) break;
                    // Example: on tab 2 only id 529 passes the check above, so a late reply meant
                    // for tab 0 cannot overwrite the Purchase tab.
                    try {
                        // Code 0 with a non-empty values array shows rows; code 0 with no or empty
                        // values, or code 2500, shows no records; any other code shows a generic
                        // error. Each path without data stops the current tab's shimmer.
                        if (response.errorCode == 0) { //Get Data Successfully
                            if (response.resBody.has("values")) {
                                jsonArray = response.resBody.getJSONArray("values");
                            }
                            if (jsonArray != null && jsonArray.length() > 0) {
                                AppLogger.log("List : " + jsonArray);
                                // Needed because makeListFromJsonArray appends to this list;
                                // without it the rows of the previous request would stay in the
                                // list.
                                invoiceModelList.clear();
                                makeListFromJsonArray(jsonArray);
                                applyData();

                            } else {
                                cancelShimmer();
                                snackBar(rlMainLayout, getString(R.string.error_message_no_records_found));
                            }
                        } else if (response.errorCode == 2500) { //Empty Data
                            cancelShimmer();
                            snackBar(rlMainLayout, getString(R.string.error_message_no_records_found));
                        } else {
                            cancelShimmer();
                            snackBar(rlMainLayout, getString(R.string.error_message_something_went_wrong));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        cancelShimmer();
                        snackBar(rlMainLayout, e.getMessage());
                    }
                    break;
                // party list service
                case 521:
                    try {
                        if (response.resBody.has("values")) {
                            jsonArray = response.resBody.getJSONArray("values");
                        }
                        // A present but empty values array still lands here: the suggestions
                        // become empty and no snackbar is shown; only a missing values key reports
                        // no records.
                        if (jsonArray != null) {
                            AppLogger.log("Party List : " + jsonArray);
                            cancelShimmer();
                            // The adapter was built on partyModelList and the parser appends to
                            // and returns that same list, so it must be cleared first or
                            // suggestions would repeat.
                            partyModelList.clear();
                            autoCompletePartyAdapter.updateData(makePartyListFromJsonArray(jsonArray));
                        } else {
                            cancelShimmer();
                            snackBar(rlMainLayout, getString(R.string.error_message_no_records_found));
                        }
                    } catch (Exception e) {
                        cancelShimmer();
                        e.printStackTrace();
                        snackBar(rlMainLayout, e.getMessage());
                    }
                    break;
            }

        }

        @Override
        public void onError(int serviceId, String errorMsg) {
            AppLogger.log(errorMsg + " : " + serviceId);
            // An error for another tab's report must not clear the current tab.
            if (serviceId != 521 && serviceId != TAB_SERVICE_IDS[tabPosition]) return;
            // Reaching here means the error is for the party list or for the current tab's report,
            // so that tab's shimmer is stopped.
            cancelShimmer();
            snackBar(rlMainLayout, errorMsg);
        }
    };

    private final View.OnClickListener _click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The report needs a party, so without one only a prompt is shown.
                case R.id.fl_search:
                    if (selectedPartyModel != null) {
                        callAPI(true);
                    } else {
                        snackBar(rlMainLayout, getString(R.string.error_field_please_choose_party));
                    }
                    break;
                case R.id.et_start_date:
                    // The view id passed here comes back as option1 in _dataPorter, which uses it
                    // to decide which field receives the picked date.
                    AppDateUtils.getInstance().showDatePickerBy(LedgerReportActivity.this, null, null, R.id.et_start_date, _dataPorter);
                    break;
                case R.id.et_end_date:
                    AppDateUtils.getInstance().showDatePickerBy(LedgerReportActivity.this, null, null, R.id.et_end_date, _dataPorter);
                    break;
                case R.id.iv_search:
                    // The icon shows the mode the next tap switches to: calendar while the search
                    // panel is open, search while the date filter is open.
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
            }
        }
    };

    /**
     * Attached to etSearch; each edit refreshes the clear or filter icon of both fields and
     * filters the current tab's rows with the new text.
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
            if (!TextUtils.isEmpty(acTxtPartyName.getText())) {
                acTxtPartyName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
            } else {
                acTxtPartyName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(etSearch.getText())) {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
            } else {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
            }
            if (!TextUtils.isEmpty(acTxtPartyName.getText())) {
                acTxtPartyName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
            } else {
                acTxtPartyName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
                // Because this watcher also checks the party field, an edit in the search box
                // while the party field is empty drops the selected party too.
                selectedPartyModel = null;
            }
            // Only the current tab's fragment is filtered here; a tab opened later gets the search
            // text again from applyData once its report arrives.
            if (tabPosition == 0) {
                salesUserWiseReportFragment.onSearch(s.toString());
            } else if (tabPosition == 1) {
                salesReturnUserWiseReportFragment.onSearch(s.toString());
            } else if (tabPosition == 2) {
                purchaseUserWiseReportFragment.onSearch(s.toString());
            } else if (tabPosition == 3) {
                purchaseReturnUserWiseReportFragment.onSearch(s.toString());
            } else if (tabPosition == 4) {
                paymentUserWiseReportFragment.onSearch(s.toString());
            }
        }
    };

    /**
     * Attached to the party field; emptying it drops the selection, so later taps on the search
     * button prompt for a party and tab changes stop refetching.
     */
    TextWatcher autoCompleteTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!TextUtils.isEmpty(acTxtPartyName.getText())) {
                acTxtPartyName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
            } else {
                acTxtPartyName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(acTxtPartyName.getText())) {
                acTxtPartyName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
            } else {
                acTxtPartyName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
                selectedPartyModel = null;
            }

        }
    };

    /**
     * Attached to etSearch; on finger up with the raw touch x at or past the field's right edge
     * minus the end drawable's width, the text is cleared, which through textWatcher resets the
     * current tab's filter to empty.
     */
    private final View.OnTouchListener _touch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (event.getRawX() >= (etSearch.getRight() - etSearch.getCompoundDrawables()[2].getBounds().width())) {
                    etSearch.setText("");
                    etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
                    // Returning true consumes the event, so the view's own touch handling does not
                    // also run for this tap.
                    return true;
                }
            } else {
                if (v.getId() == R.id.ac_txt_party) {
                    if (event.getRawX() >= (acTxtPartyName.getRight() - acTxtPartyName.getCompoundDrawables()[2].getBounds().width())) {
                        acTxtPartyName.setText("");
                        selectedPartyModel = null;
                        acTxtPartyName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
                        return true;
                    }
                }
            }
            return false;
        }
    };

    /**
     * Attached to the party field; unlike _touch it reacts to any touch action, not only finger
     * up, so a press on the end icon empties the field and drops the party at once.
     */
    private final View.OnTouchListener _autoCompleteTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v.getId() == R.id.ac_txt_party) {

                if (event.getRawX() >= (acTxtPartyName.getRight() - acTxtPartyName.getCompoundDrawables()[2].getBounds().width())) {
                    acTxtPartyName.setText("");
                    selectedPartyModel = null;
                    acTxtPartyName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
                    return true;
                }
            }
            return false;
        }
    };


    /**
     * Receives date picker results; only the three-argument successData does any work.
     */
    private final DataPorter _dataPorter = new DataPorter() {
        @Override
        public void successData(String option, int option1, Object obj) {
            // obj carries the source tag, option the picked date as yyyy-MM-dd and option1 the
            // view id given to showDatePickerBy; the date is rewritten as dd-MM-yyyy, the format
            // the fields show and callAPI converts back.
            if ("datePicker".equalsIgnoreCase(obj.toString())) {
                if (option1 == R.id.et_start_date) {
                    String startDate = AppDateUtils.getInstance().convertDateToOtherFormat(option, "yyyy-MM-dd", "dd-MM-yyyy");
                    etStartDate.setText(startDate);
                } else if (option1 == R.id.et_end_date) {
                    String endDate = AppDateUtils.getInstance().convertDateToOtherFormat(option, "yyyy-MM-dd", "dd-MM-yyyy");
                    etEndDate.setText(endDate);
                }
            }
        }

        @Override
        public void successData(String optionKey, KeyValueModel selItem) {

        }

        @Override
        public void successData(int optionKey, KeyValueModel selItem) {

        }

        @Override
        public void onSuccess(int uiID, String optionKey, String selectedVal) {

        }

        @Override
        public void onError(int optionKey, String error) {

        }

        @Override
        public void onError(String optionKey, String error) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ledger_report);

        // The party extra is optional; when present, initView fills the party field and requests
        // the first tab's report at once, and when absent this stays null.
        selectedPartyModel = (PartyModel) getIntent().getSerializableExtra("party");
        initView();
    }

    /**
     * Binds views, builds the five-page pager, sets both dates to today, fills the party field,
     * starts the party fetch and attaches the listeners.
     */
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
        acTxtPartyName = findViewById(R.id.ac_txt_party);
        viewPager.setOffscreenPageLimit(0);
        // After a rotation the pager shows the pages it restored, so the fields take those.
        salesUserWiseReportFragment = restoredPage(R.id.view_pager, 0, salesUserWiseReportFragment);
        salesReturnUserWiseReportFragment = restoredPage(R.id.view_pager, 1, salesReturnUserWiseReportFragment);
        purchaseUserWiseReportFragment = restoredPage(R.id.view_pager, 2, purchaseUserWiseReportFragment);
        purchaseReturnUserWiseReportFragment = restoredPage(R.id.view_pager, 3, purchaseReturnUserWiseReportFragment);
        paymentUserWiseReportFragment = restoredPage(R.id.view_pager, 4, paymentUserWiseReportFragment);
        // Pages are added in the tab order that tabPosition indexes; reordering them needs the
        // same change in TAB_SERVICE_IDS and every tabPosition branch.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(salesUserWiseReportFragment, "Sales");
        adapter.addFragment(salesReturnUserWiseReportFragment, "Sales Return");
        adapter.addFragment(purchaseUserWiseReportFragment, "Purchase");
        adapter.addFragment(purchaseReturnUserWiseReportFragment, "Purchase Return");
        adapter.addFragment(paymentUserWiseReportFragment, "Payment");
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // Both fields default to today's date, so a first request covers a single day.
        etStartDate.setText(AppDateUtils.getInstance().getCurrentDateAndTime("dd-MM-yyyy"));
        etEndDate.setText(AppDateUtils.getInstance().getCurrentDateAndTime("dd-MM-yyyy"));

        ivSearch.setBackground(getResources().getDrawable(R.drawable.ic_search));

        if (selectedPartyModel != null) {
            acTxtPartyName.setText(selectedPartyModel.getPartyName());
        }
        autoCompletePartyAdapter = new AutoCompletePartyAdapter(this, partyModelList);
        // Threshold 1 shows suggestions after the first typed character.
        acTxtPartyName.setThreshold(1);
        acTxtPartyName.setAdapter(autoCompletePartyAdapter);

        // The party list is fetched on every create, whether or not a party came in the intent.
        fetchData();

        // tabPosition is still 0 here, so a party from the intent loads the first tab's report.
        if (selectedPartyModel != null) {
            callAPI(true);
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Stored before the request, since callAPI and the reply check in _callBack both
                // read it.
                tabPosition = tab.getPosition();
                if (selectedPartyModel != null) {
                    callAPI(true);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        acTxtPartyName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // getItemAtPosition returns the adapter's suggestion, cast to PartyModel; picking
                // one hides the keyboard and loads the current tab's report.
                selectedPartyModel = (PartyModel) adapterView.getItemAtPosition(position);
                AppUtils.hideKeyboard(LedgerReportActivity.this);
                if (selectedPartyModel != null) {
                    callAPI(true);
                }
            }
        });
        etStartDate.setOnClickListener(_click);
        etEndDate.setOnClickListener(_click);
        flSearch.setOnClickListener(_click);
        ivSearch.setOnClickListener(_click);
        etSearch.addTextChangedListener(textWatcher);
        etSearch.setOnTouchListener(_touch);
        acTxtPartyName.addTextChangedListener(autoCompleteTextWatcher);
        acTxtPartyName.setOnTouchListener(_autoCompleteTouch);

    }

    /**
     * Loads the logged-in user's bookmarks from the local database and asks the service for the
     * party list, whose reply is handled under id 521 in _callBack.
     */
    private void fetchData() {
        // The stored user id must be a decimal int; Integer.parseInt throws NumberFormatException
        // otherwise.
        int userId = Integer.parseInt(getValuesFromSharedPref("user_id"));
        bookmarkModelList = DatabaseHandler.getInstance(this).getAllDataInBookmarkTableBy(" WHERE user_id=" + userId);
        GeneralService.getInstance(_callBack).getPartyList(this, 0, 0);
    }

    /**
     * Requests the current tab's report for selectedPartyModel over the date range, with "desc"
     * order where the call takes one; the reply goes to _callBack. Every caller checks
     * selectedPartyModel for null first.
     */
    private void callAPI(boolean showShimmer) {
        String startDate = etStartDate.getText().toString();
        String endDate = etEndDate.getText().toString();

        // The fields hold dd-MM-yyyy while the service takes yyyy-MM-dd, so day and year swap
        // places and the month stays in the middle.
        String filterStartDate = AppDateUtils.getInstance().convertDateToOtherFormat(startDate, "dd-MM-yyyy", "yyyy-MM-dd");
        String filterEndDate = AppDateUtils.getInstance().convertDateToOtherFormat(endDate, "dd-MM-yyyy", "yyyy-MM-dd");

        if (tabPosition == 0) {
            GeneralService.getInstance(_callBack).getSalesReport(this, filterStartDate, filterEndDate, 0, selectedPartyModel.partyId, "desc", true, false);
        } else if (tabPosition == 1) {
            GeneralService.getInstance(_callBack).getSalesReturnReport(this, filterStartDate, filterEndDate, 0, selectedPartyModel.partyId, "desc", false);
        } else if (tabPosition == 2) {
            GeneralService.getInstance(_callBack).getPurchaseReport(this, filterStartDate, filterEndDate, 0, selectedPartyModel.partyId, "desc", true, false);
        } else if (tabPosition == 3) {
            GeneralService.getInstance(_callBack).getPurchaseReturnReport(this, filterStartDate, filterEndDate, 0, selectedPartyModel.partyId, "desc", false);
        } else if (tabPosition == 4) {
            GeneralService.getInstance(_callBack).getPaymentReport(this, filterStartDate, filterEndDate, 0, selectedPartyModel.partyId);
        }

    }

    /**
     * Hands the parsed rows and totals to the current tab's fragment, stops its shimmer with
     * whether any rows exist, then reapplies the search box text so new rows show already
     * filtered.
     */
    private void applyData() {
        boolean isData = invoiceModelList.size() > 0;
        if (tabPosition == 0) {
            salesUserWiseReportFragment.cancelShimmer(isData);
            salesUserWiseReportFragment.applyData(invoiceModelList, totalSubTotal, totalTax, totalDiscount, totalNetTotal, totalCash, totalCredit);
            salesUserWiseReportFragment.onSearch(etSearch.getText().toString());
        } else if (tabPosition == 1) {
            salesReturnUserWiseReportFragment.cancelShimmer(isData);
            salesReturnUserWiseReportFragment.applyData(invoiceModelList, totalSubTotal, totalTax, totalDiscount, totalNetTotal, totalCash, totalCredit);
            salesReturnUserWiseReportFragment.onSearch(etSearch.getText().toString());
        } else if (tabPosition == 2) {
            purchaseUserWiseReportFragment.cancelShimmer(isData);
            purchaseUserWiseReportFragment.applyData(invoiceModelList, totalSubTotal, totalTax, totalDiscount, totalNetTotal, totalCash, totalCredit);
            purchaseUserWiseReportFragment.onSearch(etSearch.getText().toString());
        } else if (tabPosition == 3) {
            purchaseReturnUserWiseReportFragment.cancelShimmer(isData);
            purchaseReturnUserWiseReportFragment.applyData(invoiceModelList, totalSubTotal, totalTax, totalDiscount, totalNetTotal, totalCash, totalCredit);
            purchaseReturnUserWiseReportFragment.onSearch(etSearch.getText().toString());
        } else if (tabPosition == 4) {
            paymentUserWiseReportFragment.cancelShimmer(isData);
            paymentUserWiseReportFragment.applyData(invoiceModelList, totalSubTotal, totalTax, totalDiscount, totalNetTotal, totalCash, totalCredit);
            paymentUserWiseReportFragment.onSearch(etSearch.getText().toString());
        }
    }

    /**
     * Stops the current tab's shimmer with false, telling the fragment there is nothing to show;
     * used on every error and empty path.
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
     * Resets all six totals so each parse sums only its own rows.
     */
    private void clearCalculation() {
        totalSubTotal = 0;
        totalTax = 0;
        totalDiscount = 0;
        totalNetTotal = 0;
        totalCash = 0;
        totalCredit = 0;
    }

    /**
     * Appends one MasterModel per array item to invoiceModelList and rebuilds the totals from
     * zero. Cash sums paymentAmt and credit sums the unpaid part: a row with netTotal 100 and
     * paymentAmt 60 adds 60 to cash and 40 to credit. An item that throws is skipped and adds
     * nothing, since the totals change only after its model is built. Returns invoiceModelList
     * itself.
     */
    private List<MasterModel> makeListFromJsonArray(JSONArray jsonArray) {
        clearCalculation();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    MasterModel serializedItemListPayModel = makeMasterModelFromJsonObj(jsonObject);
                    totalSubTotal = totalSubTotal + serializedItemListPayModel.subTotal;
                    totalTax = totalTax + serializedItemListPayModel.taxTotal;
                    totalDiscount = totalDiscount + serializedItemListPayModel.discountAmt;
                    totalNetTotal = totalNetTotal + serializedItemListPayModel.netTotal;

                    totalCash = totalCash + serializedItemListPayModel.paymentAmt;
                    totalCredit = totalCredit + (serializedItemListPayModel.netTotal - serializedItemListPayModel.paymentAmt);


                    invoiceModelList.add(serializedItemListPayModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return invoiceModelList;
    }

    /**
     * Appends a PartyModel per item to partyModelList and returns that same list; items that fail
     * to parse are skipped.
     */
    private List<PartyModel> makePartyListFromJsonArray(JSONArray jsonArray) {
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    PartyModel partyModel = new PartyModel();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    partyModel.partyId = AppUtils.getLongValueFromJson(jsonObject, "party_id");
                    partyModel.partyName = AppUtils.getStringValueFromJson(jsonObject, "party_name");
                    partyModel.partyNameLocal = AppUtils.getStringValueFromJson(jsonObject, "party_name_local");
                    partyModel.balanceAmt = AppUtils.getDoubleValueFromJson(jsonObject, "balance_amount");
                    // The currency code comes from shared preferences, not from the reply, so
                    // every party carries the same stored code.
                    partyModel.currencyCode = getValuesFromSharedPref("currency_code");
                    partyModel.accountTypeId = AppUtils.getLongValueFromJson(jsonObject, "account_type");
                    partyModel.accountTypeName = AppUtils.getStringValueFromJson(jsonObject, "account_type_name");
                    partyModelList.add(partyModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return partyModelList;
    }

    /**
     * Reapplies the stored language on each resume, falling back to "en" when none is stored, so a
     * change made elsewhere shows on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        localLang = prefGetString("LOCAL_LANGUAGE") != null ? prefGetString("LOCAL_LANGUAGE") : "en";
        changeLocalLanguage(localLang);
    }
}
