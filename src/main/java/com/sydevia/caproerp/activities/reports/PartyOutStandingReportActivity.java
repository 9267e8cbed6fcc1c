/*
 * Shows parties with an outstanding balance in two tabs, each backed by its own
 * PartyOutStandingReportFragment. Selecting a tab sets tabPosition and requests the party list for
 * that tab's account type through GeneralService. _callBack drops responses meant for the other
 * tab and parses the rest into partyModelList and balanceTotal. applyData then hands both, with
 * the present search text, to the current tab's fragment. Every one of these steps reads
 * tabPosition, so it must be set before a request is made.
 */
package com.sydevia.caproerp.activities.reports;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.adapters.viewPager.ViewPagerAdapter;
import com.sydevia.caproerp.fragments.PartyOutStandingReportFragment;
import com.sydevia.caproerp.models.PartyModel;
import com.sydevia.caproerp.services.GeneralService;
import com.sydevia.caproerp.services.base.CallBack;
import com.sydevia.caproerp.services.base.ReqRes;
import com.sydevia.caproerp.utils.AppLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class PartyOutStandingReportActivity extends SuperActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Built up front so the adapter has pages; initView replaces both with whatever restoredPage
     * returns.
     */
    private PartyOutStandingReportFragment receivableReportFragment = new PartyOutStandingReportFragment("receivable");
    private PartyOutStandingReportFragment paymentReportFragment = new PartyOutStandingReportFragment("payment");
    private View rlMainLayout;
    private View liSearch;
    private EditText etSearch;
    /**
     * Index of the selected tab: 0 is the receivable page and 1 the payment page. It starts at 0
     * to match the tab shown first.
     */
    private int tabPosition = 0;
    /**
     * Shared by both tabs. Each accepted response clears and refills this one list, and the same
     * object goes to whichever fragment is current.
     */
    private List<PartyModel> partyModelList = new ArrayList<>();
    /**
     * Sum of the balances of the kept parties, reset at the start of every parse.
     */
    private double balanceTotal = 0;
    private String localLang = "";


    ///LIFECYCLE METHOD
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_party_out_standing_report);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        localLang = prefGetString("LOCAL_LANGUAGE") != null ? prefGetString("LOCAL_LANGUAGE") : "en";
        changeLocalLanguage(localLang);
    }

    ///INITIALIZATION
    private void initView(){
        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.tab_layout);
        etSearch = findViewById(R.id.et_search);
        liSearch = findViewById(R.id.li_search);
        rlMainLayout = findViewById(R.id.rl_main_layout);

        // ViewPager raises any limit below 1 to 1, so the neighbouring page is still kept alive.
        viewPager.setOffscreenPageLimit(0);

        // After a rotation the pager shows the pages it restored, so the fields take those.
        receivableReportFragment = restoredPage(R.id.view_pager, 0, receivableReportFragment);
        paymentReportFragment = restoredPage(R.id.view_pager, 1, paymentReportFragment);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(receivableReportFragment, "Receivable");
        adapter.addFragment(paymentReportFragment, "Payment");
        viewPager.setAdapter(adapter);

        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tabPosition = tab.getPosition();
                // Every tab change triggers a fresh load for that tab. A late response for the
                // earlier tab is dropped in _callBack, as that tab loads again when selected.
                callAPI(false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Loads the first tab directly. The listener is added after that tab is already selected,
        // so it does not fire for it.
        callAPI(true);

        etSearch.addTextChangedListener(textWatcher);
        etSearch.setOnTouchListener(_touch);
    }

    ///FETCH API DATA
    private void callAPI(boolean isFilter) {
        // Tab 0 asks for account type 2 and tab 1 for type 1; _callBack checks the request's
        // account_type_id against this same mapping.
        if (tabPosition == 0) {
            GeneralService.getInstance(_callBack).getPartyList(this, 0, Integer.parseInt("2"));
        }
        if (tabPosition == 1) {
            GeneralService.getInstance(_callBack).getPartyList(this, 0, Integer.parseInt("1"));
        }
    }

    ///ERROR & SUCCESS RESPONSE
    private final CallBack _callBack = new CallBack() {
        @Override
        public void onSuccess(int serviceId, ReqRes response) {
            // Only responses tagged with service id 521 are handled.
            if (serviceId == 521) {
                // A list asked for the other tab's party type is dropped; that tab asks again
                // when it is selected.
                if (response.reqBody.optJSONObject("inputs").optJSONObject("party-data").optInt("account_type_id") != (tabPosition == 0 ? 2 : 1)) return;
                try {
                    // Code 0 with a non-empty array applies the data. Code 0 with no rows, and
                    // code 2500, show the no-records message, and any other code shows a generic
                    // error. Each failure path only ends the current tab's loading state.
                    if (response.errorCode == 0) {
                        JSONArray partyArray = null;
                        if (response.resBody.has("values")) {
                            partyArray = response.resBody.getJSONArray("values");
                        }
                        if (partyArray != null && partyArray.length() > 0) {
                            AppLogger.log("Party List : " + partyArray);
                            // Cleared first because makeListFromJsonArray appends; the parse then
                            // fills both the list and balanceTotal, which applyData reads.
                            partyModelList.clear();
                            makeListFromJsonArray(partyArray);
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
        public void onError(int serviceId, String message) {
            // Errors are not matched to a tab, so any failure ends the loading state of whichever
            // tab is current.
            AppLogger.log(message);
            cancelShimmer();
            snackBar(rlMainLayout, message);
        }
    };

    ///SHIMMER OPERATIONS
    private void cancelShimmer() {
        // Ends only the current tab's loading state, always as a failure.
        if (this.tabPosition == 0) {
            receivableReportFragment.cancelShimmer(false);
        } else if (this.tabPosition == 1) {
            paymentReportFragment.cancelShimmer(false);
        }
    }

    /**
     * Ends the loading state and gives the current tab's fragment the parsed list, the total and
     * the search text.
     */
    private void applyData() {
        // The list can be empty even when the response had rows, because only positive balances
        // are kept; that case reaches the fragment as a failure.
        boolean isSuccess = false;
        if (partyModelList.size() > 0) {
            isSuccess = true;
        }

        if (this.tabPosition == 0) {
            receivableReportFragment.cancelShimmer(isSuccess);
            receivableReportFragment.applyData(partyModelList, balanceTotal);
            // Re-applies the current search text after new data arrives, so a filter typed on the
            // other tab carries over.
            receivableReportFragment.onSearch(etSearch.getText().toString());
        } else if (this.tabPosition == 1) {
            paymentReportFragment.cancelShimmer(isSuccess);
            paymentReportFragment.applyData(partyModelList, balanceTotal);
            paymentReportFragment.onSearch(etSearch.getText().toString());
        }
    }

    ///SET JSON TO OBJECT
    private List<PartyModel> makeListFromJsonArray(JSONArray jsonArray) {
        // Resets the running total so each load sums from zero.
        clearCalculation();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    PartyModel partyModel = makePartyModelFromJsonObj(jsonArray.getJSONObject(i));

                    // Only parties with a positive balance are kept and summed: balances 100, 0,
                    // -20 and 50 keep two parties with a total of 150. A row that throws while
                    // being read is skipped.
                    if (partyModel.balanceAmt > 0) {
                        balanceTotal += partyModel.balanceAmt;
                        partyModelList.add(partyModel);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return partyModelList;
    }

    private void clearCalculation() {
        balanceTotal = 0;
    }

    ///SEARCH LOGIC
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
            // Search text goes only to the fragment of the current tab. After a tab switch it is
            // re-applied when that tab's data arrives.
            if (tabPosition == 0) {
                receivableReportFragment.onSearch(s.toString());
            } else if (tabPosition == 1) {
                paymentReportFragment.onSearch(s.toString());
            }
            if (!TextUtils.isEmpty(etSearch.getText())) {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
            } else {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
            }
        }
    };

    private final View.OnClickListener _click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            view.getId();
        }
    };

    private final View.OnTouchListener _touch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Clear-icon hit test in the field's own coordinates; skipped when there is no
                // right drawable.
                Drawable rightDrawable = etSearch.getCompoundDrawables()[2];
                if (rightDrawable != null && event.getX() >= (etSearch.getWidth() - rightDrawable.getBounds().width())) {
                    etSearch.setText("");
                    etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
                    // Consuming the release keeps the field from also acting on it.
                    return true;
                }
            }
            return false;
        }
    };

}
