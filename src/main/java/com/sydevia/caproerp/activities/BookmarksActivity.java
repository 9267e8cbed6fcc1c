/*
 * Lists the signed-in user's bookmarks. fetchData reads the user's rows from the local bookmark
 * table and passes them to GeneralService. The reply reaches _callBack as a JSON "values" array,
 * which is turned into MasterModel rows and shown through RecentActivityAdapter. The adapter
 * reports row events as Messages to _handler, which either opens a details screen or removes the
 * bookmark and fetches again. masterModelList is the one list instance shared by the callback, the
 * adapter and the handler.
 */
package com.sydevia.caproerp.activities;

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
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.payment.PaymentDetailsActivity;
import com.sydevia.caproerp.adapters.RecentActivityAdapter;
import com.sydevia.caproerp.database.DatabaseHandler;
import com.sydevia.caproerp.models.BookmarkModel;
import com.sydevia.caproerp.models.MasterModel;
import com.sydevia.caproerp.services.GeneralService;
import com.sydevia.caproerp.services.base.CallBack;
import com.sydevia.caproerp.services.base.ReqRes;
import com.sydevia.caproerp.utils.AppLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookmarksActivity extends SuperActivity {

    private RecyclerView rvBookmarkList;
    /**
     * Backing list for the adapter. makeListFromJsonArray appends to this same instance and
     * returns it, so it has to be cleared before each refill or old rows stay.
     */
    private List<MasterModel> masterModelList = new ArrayList<>();
    private RecentActivityAdapter recentActivityAdapter;
    private TextView txtAppName;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View rlMainLayout;
    private View liErrorLayout;
    private EditText etSearch;
    /**
     * Rows read from the local bookmark table for the current user. They are replaced on every
     * fetchData and sent to the service as the request input.
     */
    private List<BookmarkModel> bookmarkModelList = new ArrayList<>();

    private String localLang = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmarks);
        initView();
    }

    private void initView() {

        rvBookmarkList = (RecyclerView) findViewById(R.id.rv_bookmark_list);
        // The adapter starts with no data and gets _handler so that row events reach this
        // activity. The list is filled later by the service callback.
        recentActivityAdapter = new RecentActivityAdapter(this, null, _handler);
        RecyclerView.LayoutManager rvLayoutManager = new LinearLayoutManager(this);
        rvBookmarkList.setLayoutManager(rvLayoutManager);
        rvBookmarkList.setAdapter(recentActivityAdapter);

        txtAppName = (TextView) findViewById(R.id.txt_app_name);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_to_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);

        liErrorLayout = findViewById(R.id.li_error_layout);
        rlMainLayout = findViewById(R.id.rl_main_layout);

        etSearch = (EditText) findViewById(R.id.et_search);
        // Pull-to-refresh runs the same fetch again. Every callback path ends in cancelShimmer,
        // which stops the spinner.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchData();
            }
        });

        fetchData();
        etSearch.addTextChangedListener(textWatcher);
        etSearch.setOnTouchListener(_touch);

    }

    /**
     * Runs on create, on pull-to-refresh and after a bookmark is removed. The result is handled in
     * _callBack, which acts only on id 572.
     */
    public void fetchData() {

        // While the adapter is in its placeholder state, the list is frozen so it cannot scroll or
        // lay out again. cancelShimmer unfreezes it.
        if (recentActivityAdapter.isShimmer) {
            rvBookmarkList.setLayoutFrozen(true);
        }
        // Integer.parseInt throws NumberFormatException if the stored user id is null, empty or
        // not numeric. Because the value is parsed to an int, only digits reach the WHERE clause.
        // For example, user id 7 gives " WHERE user_id=7".
        int userTableId = Integer.parseInt(getValuesFromSharedPref("user_id"));
        String condition = " WHERE user_id=" + userTableId;
        bookmarkModelList = DatabaseHandler.getInstance(BookmarksActivity.this)
                .getAllDataInBookmarkTableBy(condition);
        GeneralService.getInstance(_callBack).getBookmarkListByLocalData(this, bookmarkModelList);
    }

    /**
     * Ends the loading state in every outcome. With flag true it shows the list and hides the
     * error view. With false it hands the adapter the current masterModelList and swaps the list
     * for the error layout.
     */
    private void cancelShimmer(boolean flag) {
        mSwipeRefreshLayout.setRefreshing(false);
        recentActivityAdapter.isShimmer = false;
        rvBookmarkList.setLayoutFrozen(false);
        if (flag) {
            rvBookmarkList.setVisibility(View.VISIBLE);
            liErrorLayout.setVisibility(View.GONE);
        } else {
            recentActivityAdapter.updateData(masterModelList);
            rvBookmarkList.setVisibility(View.GONE);
            liErrorLayout.setVisibility(View.VISIBLE);
        }
    }

    private final CallBack _callBack = new CallBack() {
        @Override
        public void onSuccess(int id, ReqRes reqRes) {
            if (id == 572) {
                try {
                    // Only errorCode 0 with a non-empty "values" array shows rows. Code 0 with no
                    // or empty values, and code 2500, both report no records. Any other code
                    // reports a generic failure.
                    if (reqRes.errorCode == 0) {
                        JSONArray bookmarkArr = null;
                        if (reqRes.resBody.has("values")) {
                            bookmarkArr = reqRes.resBody.getJSONArray("values");
                        }
                        if (bookmarkArr != null && bookmarkArr.length() > 0) {
                            AppLogger.log("Bookmark List : " + bookmarkArr);
                            // Cleared first because makeListFromJsonArray appends rather than
                            // building a new list. Without this, a refresh would duplicate rows.
                            masterModelList.clear();
                            recentActivityAdapter.updateData(makeListFromJsonArray(bookmarkArr));
                            cancelShimmer(true);
                        } else {
                            cancelShimmer(false);
                            snackBar(rlMainLayout, getString(R.string.error_message_no_records_found));
                        }
                    } else if (reqRes.errorCode == 2500) {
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
        public void onError(int id, String error) {
            AppLogger.log(error);
            cancelShimmer(false);
            snackBar(rlMainLayout, error);
        }
    };

    /**
     * Messages with what 1 open the record and what 2 removes its bookmark. A message whose obj is
     * not a MasterModel is ignored.
     */
    private final Handler _handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AppLogger.log("CLICKED >>>> " + msg.what);
            if (msg.obj instanceof MasterModel) {
                MasterModel masterModel = (MasterModel) msg.obj;
                if (msg.what == 1) {
                    int whatShouldDo = 0;
                    // Maps the record's table code to a target screen. "EXA017" maps to 5 and
                    // unknown codes map to -1; neither has a case below, so those taps open
                    // nothing.
                    switch (masterModel.tableCode) {
                        case "PR006":
                            whatShouldDo = 0;
                            break;
                        case "PR006R":
                            whatShouldDo = 1;
                            break;
                        case "SL007":
                            whatShouldDo = 2;
                            break;
                        case "SL007R":
                            whatShouldDo = 3;
                            break;
                        case "CL005":
                            whatShouldDo = 4;
                            break;
                        case "EXA017":
                            whatShouldDo = 5;
                            break;
                        default:
                            whatShouldDo = -1;
                            break;
                    }

                    switch (whatShouldDo) {
                        case 0:
                            // Every target gets the tapped model as "master_info" and request code
                            // 1. page_code varies with the table code: PR006 gives PURSE, PR006R
                            // gives PURSE_RETURN, SL007 gives SALES and SL007R gives SALES_RETURN.
                            // CL005 opens PaymentDetailsActivity with no page_code.
                            startActivityForResult(new Intent(BookmarksActivity.this, MasterDetailsActivity.class)
                                    .putExtra("master_info", masterModel)
                                    .putExtra("page_code", "PURSE"), 1);
                            break;
                        case 1:
                            startActivityForResult(new Intent(BookmarksActivity.this, MasterDetailsActivity.class)
                                    .putExtra("master_info", masterModel)
                                    .putExtra("page_code", "PURSE_RETURN"), 1);
                            break;
                        case 2:
                            startActivityForResult(new Intent(BookmarksActivity.this, MasterDetailsActivity.class)
                                    .putExtra("master_info", masterModel)
                                    .putExtra("page_code", "SALES"), 1);
                            break;
                        case 3:
                            startActivityForResult(new Intent(BookmarksActivity.this, MasterDetailsActivity.class)
                                    .putExtra("master_info", masterModel)
                                    .putExtra("page_code", "SALES_RETURN"), 1);
                            break;
                        case 4:
                            startActivityForResult(new Intent(BookmarksActivity.this, PaymentDetailsActivity.class)
                                    .putExtra("master_info", masterModel), 1);
                            break;
                    }
                } else if (msg.what == 2) {
                    // Only bookmarks with isSynced equal to 1 are removed; any other value shows a
                    // warning and the bookmark stays. Removal deletes the row by activityId,
                    // clears the flag on the matching list entry and notifies the adapter, then
                    // fetches again.
                    if (masterModel.isSynced == 1) {
                        DatabaseHandler.getInstance(BookmarksActivity.this).deleteDataInBookmarkTableBy(masterModel.activityId);
                        masterModelList.get(masterModelList.indexOf(masterModel)).isBookmark = false;
                        recentActivityAdapter.notifyDataSetChanged();
                        fetchData();
                    } else {
                        snackBar(rlMainLayout, getString(R.string.warning_message_bookmark_failed));
                    }
                }
            }
        }
    };

    /**
     * Parses each element with makeMasterModelFromJsonObj and appends it to masterModelList. An
     * element that throws is skipped, so a 5-element array with one bad object yields 4 rows.
     * Returns the shared field itself, not a new list.
     */
    private List<MasterModel> makeListFromJsonArray(JSONArray bookmarkArr) {
        if (bookmarkArr != null && bookmarkArr.length() > 0) {
            for (int i = 0; i < bookmarkArr.length(); i++) {
                try {
                    JSONObject jObj = bookmarkArr.getJSONObject(i);
                    MasterModel masterModel = makeMasterModelFromJsonObj(jObj);
                    masterModelList.add(masterModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return masterModelList;
    }

    /**
     * Shows ic_clear while the search box has text and ic_filter when it is empty.
     * afterTextChanged also passes each edit to the adapter's filter, including the empty text set
     * by the touch listener.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (!TextUtils.isEmpty(etSearch.getText()))
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
            else
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);

        }

        @Override
        public void afterTextChanged(Editable s) {
            recentActivityAdapter.getFilter().filter(s);

            if (!TextUtils.isEmpty(etSearch.getText()))
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
            else
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);

        }
    };

    /**
     * Treats a finger lift over the right-hand drawable as a clear tap. The hit area is the
     * drawable's width measured back from the box's right edge. For example, with getRight() at
     * 1000 and a 48 px icon, a lift at raw x 952 or more clears the text and consumes the event.
     * Other touches return false so the EditText handles them normally.
     */
    private final View.OnTouchListener _touch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (event.getRawX() >= (etSearch.getRight() - etSearch.getCompoundDrawables()[2].getBounds().width())) {
                    etSearch.setText("");
                    etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
                    return true;
                }
            }
            return false;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Falls back to "en" when no language is stored. The language is applied on every resume,
        // not only on create.
        localLang = prefGetString("LOCAL_LANGUAGE") != null ? prefGetString("LOCAL_LANGUAGE") : "en";
        changeLocalLanguage(localLang);
    }
}
