/*
 * Shows recent activity records in four tabbed pages covering today, yesterday, the past week and
 * the past month. All four pages are served by one dashboard request whose date range follows the
 * selected tab. Selecting a tab stores its index in tabPosition and sends the request again. The
 * shared callback parses the returned values array into latestActivityModelList and hands it to
 * whichever page tabPosition names, or stops that page's loading shimmer on failure. The search
 * field filters only the current page, and its right-hand icon switches between a filter and a
 * clear button as text appears or disappears. A reply is applied to the tab selected when it
 * arrives, not when it was requested.
 */
package com.sydevia.caproerp.activities;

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
import com.sydevia.caproerp.adapters.viewPager.ViewPagerAdapter;
import com.sydevia.caproerp.database.DatabaseHandler;
import com.sydevia.caproerp.fragments.LatestActivityFragment;
import com.sydevia.caproerp.models.MasterModel;
import com.sydevia.caproerp.services.GeneralService;
import com.sydevia.caproerp.services.base.CallBack;
import com.sydevia.caproerp.services.base.ReqRes;
import com.sydevia.caproerp.utils.AppDateUtils;
import com.sydevia.caproerp.utils.AppLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class LatestActivity extends SuperActivity {

    /**
     * Each page is built with its own period key, and the order of these four fields matches the
     * tab indices 0 to 3 that every tabPosition branch below relies on.
     */
    private LatestActivityFragment todayLatestActivityFragment = new LatestActivityFragment("today");
    private LatestActivityFragment yesterdayLatestActivityFragment = new LatestActivityFragment("yesterday");
    private LatestActivityFragment weekLatestActivityFragment = new LatestActivityFragment("this_week");
    private LatestActivityFragment monthLatestActivityFragment = new LatestActivityFragment("this_month");
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private EditText etSearch;
    private View flSearch, liFilter, liSearch, rlMainLayout;
    /**
     * Index of the selected tab, 0 to 3; any other value makes every dispatch below do nothing and
     * sends no request.
     */
    private int tabPosition = 0;
    /**
     * Single list reused across tabs: it is cleared before each successful parse and then handed
     * to the page being shown.
     */
    private List<MasterModel> latestActivityModelList = new ArrayList<>();
    private String localLang = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_latest);

        initView();
    }

    private void initView() {
        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.tab_layout);
        etSearch = findViewById(R.id.et_search);
        rlMainLayout = findViewById(R.id.rl_main_layout);

        viewPager.setOffscreenPageLimit(0);

        // After a rotation the pager shows the pages it restored, so the fields take those.
        todayLatestActivityFragment = restoredPage(R.id.view_pager, 0, todayLatestActivityFragment);
        yesterdayLatestActivityFragment = restoredPage(R.id.view_pager, 1, yesterdayLatestActivityFragment);
        weekLatestActivityFragment = restoredPage(R.id.view_pager, 2, weekLatestActivityFragment);
        monthLatestActivityFragment = restoredPage(R.id.view_pager, 3, monthLatestActivityFragment);
        // Pages must be added in tab order so the adapter's positions line up with tabPosition.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(todayLatestActivityFragment, "Today");
        adapter.addFragment(yesterdayLatestActivityFragment, "Yesterday");
        adapter.addFragment(weekLatestActivityFragment, "This Week");
        adapter.addFragment(monthLatestActivityFragment, "This Month");

        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        // Loads the first tab, since tabPosition starts at 0, before the tab listener is attached,
        // so this first fetch does not come from a selection event.
        callAPI(true);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The index is stored before the request because both callAPI and the reply
                // handler read it to pick the range and the target page.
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
        // The watcher filters the visible page, and the touch listener clears the text when the
        // right-hand icon is tapped.
        etSearch.addTextChangedListener(textWatcher);
        etSearch.setOnTouchListener(_touch);
    }

    private void callAPI(boolean isFilter) {
        // The stored user_id must be an integer string, otherwise parseInt throws
        // NumberFormatException and no request is sent.
        int userId = Integer.parseInt(getValuesFromSharedPref("user_id"));
        // Bookmarks for this user are reloaded before every request through a WHERE clause built
        // from the numeric id.
        bookmarkModelList = DatabaseHandler.getInstance(this).getAllDataInBookmarkTableBy(" WHERE user_id=" + userId);
        String fromDate = "", toDate = "";

        // Tab 0 uses today's date as both ends of the range.
        if (tabPosition == 0) {
            fromDate = AppDateUtils.getInstance().getCurrentDateAndTime("yyyy-MM-dd");
            toDate = AppDateUtils.getInstance().getCurrentDateAndTime("yyyy-MM-dd");
        }
        // The range is set relative to the device date; with today as 2024-05-20, tab 1 gives
        // 2024-05-19 to 2024-05-20, tab 2 gives 2024-05-13 onward and tab 3 gives 2024-04-20
        // onward. Any other position leaves both dates empty.
        if (tabPosition == 1) {
            fromDate = AppDateUtils.getInstance().getCalculatedDate(new Date(), "yyyy-MM-dd", -1);
            toDate = AppDateUtils.getInstance().getCurrentDateAndTime("yyyy-MM-dd");
        } else if (tabPosition == 2) {
            fromDate = AppDateUtils.getInstance().getCalculatedDate(new Date(), "yyyy-MM-dd", -7);
            toDate = AppDateUtils.getInstance().getCurrentDateAndTime("yyyy-MM-dd");
        } else if (tabPosition == 3) {
            fromDate = AppDateUtils.getInstance().getCalculatedDate(new Date(), "yyyy-MM-dd", -30);
            toDate = AppDateUtils.getInstance().getCurrentDateAndTime("yyyy-MM-dd");
        }

        // Tab 0 and tabs 1 to 3 are checked separately, but at most one request goes out per call,
        // always to the same service method with the range built above.
        if (tabPosition == 0)
            GeneralService.getInstance(_callBack).getDashboardInfoList(this, fromDate, toDate);

        if (tabPosition == 1)
            GeneralService.getInstance(_callBack).getDashboardInfoList(this, fromDate, toDate);
        else if (tabPosition == 2)
            GeneralService.getInstance(_callBack).getDashboardInfoList(this, fromDate, toDate);
        else if (tabPosition == 3)
            GeneralService.getInstance(_callBack).getDashboardInfoList(this, fromDate, toDate);
    }

    /**
     * Fills only the page matching tabPosition: it stops the page's shimmer, gives it the list,
     * then reapplies the current search text so a filter typed before the data arrived still
     * holds.
     */
    private void applyData() {
        if (tabPosition == 0) {
            todayLatestActivityFragment.cancelShimmer(true);
            todayLatestActivityFragment.applyData(latestActivityModelList);
            todayLatestActivityFragment.onSearch(etSearch.getText().toString());
        } else if (tabPosition == 1) {
            yesterdayLatestActivityFragment.cancelShimmer(true);
            yesterdayLatestActivityFragment.applyData(latestActivityModelList);
            yesterdayLatestActivityFragment.onSearch(etSearch.getText().toString());
        } else if (tabPosition == 2) {
            weekLatestActivityFragment.cancelShimmer(true);
            weekLatestActivityFragment.applyData(latestActivityModelList);
            weekLatestActivityFragment.onSearch(etSearch.getText().toString());
        } else if (tabPosition == 3) {
            monthLatestActivityFragment.cancelShimmer(true);
            monthLatestActivityFragment.applyData(latestActivityModelList);
            monthLatestActivityFragment.onSearch(etSearch.getText().toString());
        }

    }

    /**
     * Stops the current page's shimmer with false, where applyData passes true when data arrives;
     * every failure path in the callback goes through here.
     */
    private void cancelShimmer() {
        if (tabPosition == 0)
            todayLatestActivityFragment.cancelShimmer(false);
        else if (tabPosition == 1)
            yesterdayLatestActivityFragment.cancelShimmer(false);
        else if (tabPosition == 2)
            weekLatestActivityFragment.cancelShimmer(false);
        else if (tabPosition == 3)
            monthLatestActivityFragment.cancelShimmer(false);
    }

    /**
     * Appends one MasterModel per array object to latestActivityModelList and returns that same
     * list, so callers must clear it first or rows pile up across requests. An entry that fails to
     * parse is printed and skipped, and a null or empty array leaves the list unchanged.
     */
    private List<MasterModel> makeListFromJsonArray(JSONArray jsonArr) {
        if (jsonArr != null && jsonArr.length() > 0) {
            for (int i = 0; i < jsonArr.length(); i++) {
                try {
                    MasterModel latestActivityModel = makeMasterModelFromJsonObj(jsonArr.getJSONObject(i));
                    latestActivityModelList.add(latestActivityModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return latestActivityModelList;
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The icon shows clear while the field has text and filter while it is empty;
            // afterTextChanged sets it again once filtering is done.
            if (!TextUtils.isEmpty(etSearch.getText())) {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
            } else {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only the selected tab's page is filtered; another page picks up the text when
            // applyData next runs for it.
            if (tabPosition == 0)
                todayLatestActivityFragment.onSearch(s.toString());
            else if (tabPosition == 1)
                yesterdayLatestActivityFragment.onSearch(s.toString());
            else if (tabPosition == 2)
                weekLatestActivityFragment.onSearch(s.toString());
            else if (tabPosition == 3)
                monthLatestActivityFragment.onSearch(s.toString());

            if (!TextUtils.isEmpty(etSearch.getText())) {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
            } else {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
            }
        }
    };

    /**
     * Handles replies from GeneralService; only reply code 527 is acted on, and any other success
     * code is ignored.
     */
    private final CallBack _callBack = new CallBack() {
        @Override
        public void onSuccess(int code, ReqRes reqRes) {
            if (code == 527) {
                try {
                    // An errorCode of 0 means success, but a missing or empty values array is
                    // still reported as no records, the same as errorCode 2500; any other
                    // errorCode shows a generic error.
                    if (reqRes.errorCode == 0) {
                        JSONArray jsonArr = null;
                        if (reqRes.resBody.has("values")) {
                            jsonArr = reqRes.resBody.getJSONArray("values");
                        }
                        if (jsonArr != null && jsonArr.length() > 0) {
                            AppLogger.log("Sales List : " + jsonArr);
                            // Cleared here because makeListFromJsonArray appends to this list.
                            latestActivityModelList.clear();
                            makeListFromJsonArray(jsonArr);
                            applyData();
                        } else {
                            cancelShimmer();
                            snackBar(rlMainLayout, getString(R.string.error_message_no_records_found));
                        }
                    } else if (reqRes.errorCode == 2500) {
                        cancelShimmer();
                        snackBar(rlMainLayout, getString(R.string.error_message_no_records_found));
                    } else {
                        cancelShimmer();
                        snackBar(rlMainLayout, getString(R.string.error_message_something_went_wrong));
                    }
                } catch (Exception e) {
                    // A JSON failure stops the shimmer and shows the exception's own message.
                    e.printStackTrace();
                    cancelShimmer();
                    snackBar(rlMainLayout, e.getMessage());
                }
            }
        }

        @Override
        public void onError(int code, String message) {
            // Transport errors log the message with its code and show the service's message
            // unchanged.
            AppLogger.log(message + " : " + code);
            cancelShimmer();
            snackBar(rlMainLayout, message);
        }
    };

    private final View.OnClickListener _click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            view.getId();
        }
    };

    // Clears the search text when the drawable at the right end of the field is tapped
    private final View.OnTouchListener _touch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Only a finger lift counts, and the tap must land within one drawable width of the
            // field's right edge; returning true consumes the event so the field does not also
            // handle it.
            if (event.getAction() == MotionEvent.ACTION_UP
                    && event.getRawX() >= (etSearch.getRight() - etSearch.getCompoundDrawables()[2].getBounds().width())) {
                etSearch.setText("");
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
                return true;
            }
            return false;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The saved language is read again on every resume, falling back to en when none is
        // stored, so a change made on another screen applies on return.
        localLang = prefGetString("LOCAL_LANGUAGE") != null ?
                prefGetString("LOCAL_LANGUAGE") : "en";
        changeLocalLanguage(localLang);
    }
}
