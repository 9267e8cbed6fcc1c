/*
 * Shows four tax reports (sales, purchase, sales return and purchase return) as tabs of a view
 * pager, each drawn by its own TaxReportFragment. Selecting a tab, or tapping the search frame,
 * runs callAPI, which reads the two date fields and asks GeneralService for the current tab's
 * report. Every request shares one callback, which keeps only replies whose code matches the
 * current tab. From a reply's "values" array it builds invoiceModelList and four running totals
 * and hands them to that tab's fragment; otherwise it stops the fragment's loading shimmer and
 * shows a snackbar. tabPosition is the shared state that every dispatcher reads, and text typed in
 * the search box is forwarded to the current fragment as a filter.
 */
package com.sydevia.caproerp.activities.reports;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.adapters.viewPager.ViewPagerAdapter;
import com.sydevia.caproerp.database.DatabaseHandler;
import com.sydevia.caproerp.fragments.TaxReportFragment;
import com.sydevia.caproerp.models.KeyValueModel;
import com.sydevia.caproerp.models.MasterModel;
import com.sydevia.caproerp.services.GeneralService;
import com.sydevia.caproerp.services.base.CallBack;
import com.sydevia.caproerp.services.base.DataPorter;
import com.sydevia.caproerp.services.base.ReqRes;
import com.sydevia.caproerp.utils.AppDateUtils;
import com.sydevia.caproerp.utils.AppLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Helpers such as getValuesFromSharedPref, snackBar, prefGetString and bookmarkModelList are
 * inherited rather than declared here.
 */
public class TaxReportActivity extends SuperActivity {
    private ViewPager viewPager = null;
    private TabLayout tabLayout = null;
    private EditText etSearch = null, etStartDate = null, etEndDate = null;
    private View flSearch = null;
    private ImageView ivSearch = null;
    private View liSearch = null;
    private View liFilter = null;
    private FloatingActionButton fabShare = null;
    private View rlMainLayout = null;

    /**
     * Pager index 0 to 3 follows this field order, which is also the order of TAB_SERVICE_IDS and
     * of every tabPosition branch below.
     */
    private TaxReportFragment salesTaxReportFragment = new TaxReportFragment("sales");
    private TaxReportFragment purchaseTaxReportFragment = new TaxReportFragment("purchase");
    private TaxReportFragment salesReturnTaxReportFragment = new TaxReportFragment("sales_return");
    private TaxReportFragment purchaseReturnTaxReportFragment = new TaxReportFragment("purchase_return");
    /**
     * Index of the selected tab, from 0 to 3; it picks both the request to send and the fragment
     * that receives the result.
     */
    private int tabPosition = 0;
    /** The service id of each tab's report, in tab order; a reply with another id is not the current tab's. */
    private static final int[] TAB_SERVICE_IDS = {530, 529, 550, 549};
    /**
     * False means the date filter row is shown, which is how the screen opens.
     */
    private boolean showSearchBox = false;
    private List<MasterModel> invoiceModelList = new ArrayList<>();
    /**
     * Running sums over the rows of the latest accepted reply; makeListFromJsonArray resets them
     * before adding.
     */
    private double totalSubTotal = 0.00, totalTax = 0.00, totalDiscount = 0.00, totalNetTotal = 0.00;
    private String localLang = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tax_report);
        initView();
    }

    private void initView() {
        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.tab_layout);
        etSearch = findViewById(R.id.et_search);
        etStartDate = findViewById(R.id.et_start_date);
        etEndDate = findViewById(R.id.et_end_date);
        flSearch = findViewById(R.id.fl_search);
        ivSearch = findViewById(R.id.iv_search);
        liSearch = findViewById(R.id.li_search);
        liFilter = findViewById(R.id.li_filter);
        fabShare = findViewById(R.id.fab_share);
        rlMainLayout = findViewById(R.id.rl_main_layout);

        viewPager.setOffscreenPageLimit(0);

        // After a rotation the pager shows the pages it restored, so the fields take those.
        salesTaxReportFragment = restoredPage(R.id.view_pager, 0, salesTaxReportFragment);
        purchaseTaxReportFragment = restoredPage(R.id.view_pager, 1, purchaseTaxReportFragment);
        salesReturnTaxReportFragment = restoredPage(R.id.view_pager, 2, salesReturnTaxReportFragment);
        purchaseReturnTaxReportFragment = restoredPage(R.id.view_pager, 3, purchaseReturnTaxReportFragment);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(salesTaxReportFragment, "Sales");
        adapter.addFragment(purchaseTaxReportFragment, "Purchase");
        adapter.addFragment(salesReturnTaxReportFragment, "Sales Return");
        adapter.addFragment(purchaseReturnTaxReportFragment, "Purchase Return");
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        // Both dates start as today, so the first request covers a single day.
        etStartDate.setText(AppDateUtils.getInstance().getCurrentDateAndTime("dd-MM-yyyy"));
        etEndDate.setText(AppDateUtils.getInstance().getCurrentDateAndTime("dd-MM-yyyy"));
        ivSearch.setBackground(getResources().getDrawable(R.drawable.ic_search));

        // Only onTabSelected reloads, so tapping the tab that is already selected sends no
        // request.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tabPosition = tab.getPosition();
                callAPI(false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The listener is attached after the tabs are set up, so the first tab is loaded by this
        // direct call.
        callAPI(true);

        etStartDate.setOnClickListener(_click);
        etEndDate.setOnClickListener(_click);
        flSearch.setOnClickListener(_click);
        ivSearch.setOnClickListener(_click);
        fabShare.setOnClickListener(_click);
        etSearch.addTextChangedListener(textWatcher);
        etSearch.setOnTouchListener(_touch);
    }

    private void callAPI(boolean isFilter) {
        String userId = getValuesFromSharedPref("user_id");
        // A stored id that is not a number throws NumberFormatException here, before any request
        // is sent; the parsed int, not the raw string, goes into the query text.
        int userIdInt = Integer.parseInt(userId);
        String query = " WHERE user_id=" + userIdInt;
        bookmarkModelList = DatabaseHandler.getInstance(TaxReportActivity.this).getAllDataInBookmarkTableBy(query);

        String startDate = etStartDate.getText().toString();
        String endDate = etEndDate.getText().toString();
        startDate = AppDateUtils.getInstance().convertDateToOtherFormat(startDate, "dd-MM-yyyy", "yyyy-MM-dd");
        endDate = AppDateUtils.getInstance().convertDateToOtherFormat(endDate, "dd-MM-yyyy", "yyyy-MM-dd");

        if (tabPosition == 0) {
            // The two date fields hold text in dd-MM-yyyy format, converted above to yyyy-MM-dd for these calls.
            GeneralService.getInstance(_callBack).getSalesReport(this, startDate, endDate, 0L, 0L, "asc", true, true);
        }
        // At most one of these independent checks matches, because tabPosition holds a single
        // value.
        if (tabPosition == 1) {
            GeneralService.getInstance(_callBack).getPurchaseReport(this, startDate, endDate, 0L, 0L, "asc", true, true);
        }
        if (tabPosition == 2) {
            // The two return-report calls take one boolean argument fewer than the sales and
            // purchase calls.
            GeneralService.getInstance(_callBack).getSalesReturnReport(this, startDate, endDate, 0L, 0L, "asc", true);
        }
        if (tabPosition == 3) {
            GeneralService.getInstance(_callBack).getPurchaseReturnReport(this, startDate, endDate, 0L, 0L, "asc", true);
        }
    }

    /**
     * Used on the empty-reply and error paths, passing false; applyData passes true when it
     * delivers rows.
     */
    private void cancelShimmer() {
        if (tabPosition == 0) {
            salesTaxReportFragment.cancelShimmer(false);
        } else if (tabPosition == 1) {
            purchaseTaxReportFragment.cancelShimmer(false);
        } else if (tabPosition == 2) {
            salesReturnTaxReportFragment.cancelShimmer(false);
        } else if (tabPosition == 3) {
            purchaseReturnTaxReportFragment.cancelShimmer(false);
        }
    }

    /**
     * Only the current tab's fragment receives the shared list and totals.
     */
    private void applyData() {
        if (tabPosition == 0) {
            salesTaxReportFragment.cancelShimmer(true);
            salesTaxReportFragment.applyData(invoiceModelList, totalSubTotal, totalTax, totalDiscount, totalNetTotal);
            // Reapplying the search box text keeps an active filter in force over the newly loaded
            // rows.
            salesTaxReportFragment.onSearch(etSearch.getText().toString());
        } else if (tabPosition == 1) {
            purchaseTaxReportFragment.cancelShimmer(true);
            purchaseTaxReportFragment.applyData(invoiceModelList, totalSubTotal, totalTax, totalDiscount, totalNetTotal);
            purchaseTaxReportFragment.onSearch(etSearch.getText().toString());
        } else if (tabPosition == 2) {
            salesReturnTaxReportFragment.cancelShimmer(true);
            salesReturnTaxReportFragment.applyData(invoiceModelList, totalSubTotal, totalTax, totalDiscount, totalNetTotal);
            salesReturnTaxReportFragment.onSearch(etSearch.getText().toString());
        } else if (tabPosition == 3) {
            purchaseReturnTaxReportFragment.cancelShimmer(true);
            purchaseReturnTaxReportFragment.applyData(invoiceModelList, totalSubTotal, totalTax, totalDiscount, totalNetTotal);
            purchaseReturnTaxReportFragment.onSearch(etSearch.getText().toString());
        }
    }

    /**
     * Appends to invoiceModelList and never clears it, so the caller must clear the list first.
     */
    private List<MasterModel> makeListFromJsonArray(JSONArray jsonArray) {
        clearCalculation();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    MasterModel invoiceRootModel = makeMasterModelFromJsonObj(jsonArray.getJSONObject(i));
                    // For example, two rows with subTotal 100 and 50 leave totalSubTotal at 150.
                    totalSubTotal = totalSubTotal + invoiceRootModel.subTotal;
                    totalTax = totalTax + invoiceRootModel.taxTotal;
                    totalDiscount = totalDiscount + invoiceRootModel.discountAmt;
                    totalNetTotal = totalNetTotal + invoiceRootModel.netTotal;
                    invoiceModelList.add(invoiceRootModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return invoiceModelList;
    }

    private void clearCalculation() {
        totalSubTotal = 0.00;
        totalTax = 0.00;
        totalDiscount = 0.00;
        totalNetTotal = 0.00;
    }

    private final CallBack _callBack = new CallBack() {
        @Override
        public void onSuccess(int REQ_CODE, ReqRes response) {
            // Only these request codes are handled here, and responses with any other code are
            // ignored silently. All four report calls share this one callback, so a response for a
            // report other than the current tab's is dropped; that tab asks again when selected.
            if (REQ_CODE != TAB_SERVICE_IDS[tabPosition]) return;
            if (REQ_CODE == 530 ||
                    REQ_CODE == 550 ||
                    REQ_CODE == 529 ||
                    REQ_CODE == 549 ||
                    REQ_CODE == 533) {
                try {
                    // Error code 0 means success; 2500 is shown as "no records", the same as an
                    // empty values array.
                    if (response.errorCode == 0) {
                        JSONArray values = null;
                        // A missing "values" key leaves values null, which then takes the
                        // no-records branch.
                        if (response.resBody.has("values"))
                            values = response.resBody.getJSONArray("values");
                        if (values != null && values.length() > 0) {
                            AppLogger.log("Sales List : " + values);
                            // Clearing first keeps rows from an earlier reply from being mixed
                            // into this one.
                            invoiceModelList.clear();
                            makeListFromJsonArray(values);
                            applyData();
                        } else {
                            cancelShimmer();
                            snackBar(rlMainLayout, getString(R.string.error_message_no_records_found));
                        }
                    } else if (response.errorCode == 2500) {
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
            }
        }

        @Override
        public void onError(int REQ_CODE, String message) {
            AppLogger.log(message + " : " + REQ_CODE);
            // An error for another tab's report must not clear the current tab.
            if (REQ_CODE != TAB_SERVICE_IDS[tabPosition]) return;
            cancelShimmer();
            snackBar(rlMainLayout, message);
        }
    };

    private final View.OnClickListener _click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.et_start_date:
                    // The chosen date comes back through _dataPorter, tagged with this field's id
                    // so it can be written to the right box.
                    AppDateUtils.getInstance().showDatePickerBy(TaxReportActivity.this, null, null, R.id.et_start_date, _dataPorter);
                    break;

                case R.id.et_end_date:
                    AppDateUtils.getInstance().showDatePickerBy(TaxReportActivity.this, null, null, R.id.et_end_date, _dataPorter);
                    break;

                case R.id.fl_search:
                    // Changing a date does not refetch on its own; this tap reloads the current
                    // tab with both dates.
                    callAPI(true);
                    break;

                case R.id.iv_search:
                    // The flag is flipped before it is tested, so the first tap (false to true)
                    // shows the search row instead of the filter row the screen opens with. The
                    // icon always shows the view that the next tap will switch to.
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

                case R.id.fab_share:
                    // Sharing goes to the fragment of the current tab only.
                    if (tabPosition == 0) {
                        salesTaxReportFragment.shareList();
                    } else if (tabPosition == 1) {
                        purchaseTaxReportFragment.shareList();
                    } else if (tabPosition == 2) {
                        salesReturnTaxReportFragment.shareList();
                    } else if (tabPosition == 3) {
                        purchaseReturnTaxReportFragment.shareList();
                    }

            }
        }
    };

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Shows a clear icon while the box has text and a filter icon while it is empty;
            // afterTextChanged repeats this check.
            if (!TextUtils.isEmpty(etSearch.getText())) {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
            } else {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each edit filters the current tab's rows on the client side without a new request.
            if (tabPosition == 0) {
                salesTaxReportFragment.onSearch(s.toString());
            } else if (tabPosition == 1) {
                purchaseTaxReportFragment.onSearch(s.toString());
            } else if (tabPosition == 2) {
                salesReturnTaxReportFragment.onSearch(s.toString());
            } else if (tabPosition == 3) {
                purchaseReturnTaxReportFragment.onSearch(s.toString());
            }

            if (!TextUtils.isEmpty(etSearch.getText())) {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
            } else {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
            }
        }
    };

    private final View.OnTouchListener _touch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // The tap counts as hitting the right icon when its raw x reaches the icon's left
                // edge; with getRight 600 and an icon 48 wide, any x from 552 up clears the box.
                if (event.getRawX() >= (etSearch.getRight() - etSearch.getCompoundDrawables()[2].getBounds().width())) {
                    // Clearing the text also fires the text watcher, which sends an empty query to
                    // the current fragment.
                    etSearch.setText("");
                    etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
                    // Returning true consumes the touch so the field does not also react to it.
                    return true;
                }
            }
            return false;
        }
    };

    private final DataPorter _dataPorter = new DataPorter() {
        @Override
        public void successData(String frmWhere, int id, Object selectedObject) {
            // The picker marks its result with "datePicker" and passes the date as yyyy-MM-dd in
            // frmWhere; it is shown back in dd-MM-yyyy, the format that callAPI expects to read.
            if ("datePicker".equalsIgnoreCase(selectedObject.toString())) {
                if (id == R.id.et_start_date) {
                    etStartDate.setText(AppDateUtils.getInstance().convertDateToOtherFormat(frmWhere, "yyyy-MM-dd", "dd-MM-yyyy"));
                } else if (id == R.id.et_end_date) {
                    etEndDate.setText(AppDateUtils.getInstance().convertDateToOtherFormat(frmWhere, "yyyy-MM-dd", "dd-MM-yyyy"));
                }
            }
        }

        @Override
        public void successData(int id, KeyValueModel selectedObject) {
        }

        @Override
        public void successData(String frmWhere, KeyValueModel selectedObject) {
        }

        @Override
        public void onError(int id, String message) {

        }

        @Override
        public void onError(String frmWhere, String message) {

        }

        @Override
        public void onSuccess(int uniqueId, String emailId, String value) {

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Applies the stored language on each resume, falling back to "en" when none is stored.
        localLang = prefGetString("LOCAL_LANGUAGE") != null ? prefGetString("LOCAL_LANGUAGE") : "en";
        changeLocalLanguage(localLang);
    }
}
