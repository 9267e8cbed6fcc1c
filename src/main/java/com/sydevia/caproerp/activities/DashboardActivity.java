/*
 * Runs the home dashboard of the ERP app. It shows profile details, a grid of module tiles, and a
 * searchable list of recent activities. Recent activities come from the local database when
 * offline billing is on and rows exist; otherwise they come from GeneralService, whose reply
 * reaches _callBack. Either way the data passes through makeListFromJsonArray into the shared
 * latestActivityModelList, and cancelShimmer then swaps the placeholders for real content.
 * Adapters post taps to _handler as Messages carrying a MasterModel or a ReportModel. A single
 * _click listener routes every view click, including those from the bottom sheet and the password
 * dialog. onResume repeats the sync check, the profile and language refresh, and the
 * unsynced-count warning each time the screen returns.
 */
package com.sydevia.caproerp.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.auth.SplashScreenActivity;
import com.sydevia.caproerp.activities.party.PartiesActivity;
import com.sydevia.caproerp.activities.payment.PaymentActivity;
import com.sydevia.caproerp.activities.payment.PaymentDetailsActivity;
import com.sydevia.caproerp.activities.products.ProductsActivity;
import com.sydevia.caproerp.activities.settings.ProfileActivity;
import com.sydevia.caproerp.activities.settings.SettingsActivity;
import com.sydevia.caproerp.activities.utils.BackgroundService;
import com.sydevia.caproerp.adapters.RecentActivityAdapter;
import com.sydevia.caproerp.adapters.activityOptions.DashboardOptionsListAdapter;
import com.sydevia.caproerp.database.DatabaseHandler;
import com.sydevia.caproerp.interfaces.Callbackable;
import com.sydevia.caproerp.models.MasterModel;
import com.sydevia.caproerp.models.ReportModel;
import com.sydevia.caproerp.services.GeneralService;
import com.sydevia.caproerp.services.base.CallBack;
import com.sydevia.caproerp.services.base.ReqRes;
import com.sydevia.caproerp.utils.AppLogger;
import com.sydevia.caproerp.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dashboard screen that also listens for clicks on the language PopupMenu, opened from the
 * language icon, so it can switch the app locale between English and Arabic.
 */
public class DashboardActivity extends SuperActivity implements PopupMenu.OnMenuItemClickListener {
    private ImageView ivMenu, ivNotifications,ivLanguage;
    private RecyclerView rvOptionsList,rvRecentActivityList;
    private View liProfile;
    private TextView txtBranchName,txtUsername,txtBSBranchName,txtBsLocation,txtCategories,txtCategoryViewAll,txtLatestActivities,txtLatestActivityViewMore;
    private BottomSheetDialog bottomSheetDialog;
    private View bottomSheetProfile,liBSShare,liBSChangePassword,liBSSettings,liBSLogout,rlCategory,rlCategoryShimmer,rlLatestActivity,rlLatestActivityShimmer;
    private TextView txtBShare,txtBChangePassword,txtBSettings,txtBLogout;
    private View rlMainLayout,liErrorLayout;
    private NestedScrollView nestedScrollView;
    private ShimmerFrameLayout shimmerFrameLayout; // shimmer object reference
    private DashboardOptionsListAdapter dashboardOptionsListAdapter;
    private RecentActivityAdapter recentActivityAdapter;
    /**
     * Shared backing list for the recent-activity rows; makeListFromJsonArray clears and refills
     * it, and bookmark toggles in _handler flip isBookmark on its elements in place.
     */
    private List<MasterModel> latestActivityModelList = new ArrayList<>();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Change-password dialog, null until showChangePasswordBox first builds it; updatePassword and
     * the cancel case in _click both call cancel on it.
     */
    private Dialog mDialog;
    /**
     * The two password fields are bound only when the dialog is built, so updatePassword relies on
     * showChangePasswordBox having run first.
     */
    private EditText etOldPassword, etNewPassword,etSearch;
    /**
     * True for one second after a first back press; onBackPressed exits only when it is still
     * true.
     */
    private boolean doubleTap = false;
    /**
     * Read once in initView; when true, fetchData prefers locally stored activities and
     * makeListFromJsonArray writes server results back to the database.
     */
    private boolean offlineBilling = false;
    /**
     * Starts empty and is filled from the LOCAL_LANGUAGE preference in onResume and
     * onMenuItemClick; every click and handler message reapplies it before acting.
     */
    private String localLang = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        // initView reads preferences and starts the first fetch, so getProfile runs before it.
        getProfile();
        initView();
    }
    /**
     * Binds every view, wires the adapters to _handler, hides both content sections behind shimmer
     * placeholders, asks for location permission, then fills the profile, the tiles and the first
     * data load.
     */
    private void initView(){
        rvOptionsList = findViewById(R.id.rv_options_list);
        // Module tiles are laid out three per row.
        rvOptionsList.setLayoutManager(new GridLayoutManager(this, 3));
        // Adapters start with no data; tiles and rows arrive later through updateData, and any tap
        // on them comes back to _handler.
        dashboardOptionsListAdapter = new DashboardOptionsListAdapter(this,null,_handler);
        rvOptionsList.setAdapter(dashboardOptionsListAdapter);
        rvRecentActivityList = findViewById(R.id.rv_recent_activity_list);
        recentActivityAdapter = new RecentActivityAdapter(this,null,_handler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvRecentActivityList.setLayoutManager(layoutManager);
        rvRecentActivityList.setAdapter(recentActivityAdapter);
        //Bottom sheet
        bottomSheetDialog = new BottomSheetDialog(this, R.style.BottomSheetDialogTheme);
        View bottomSheetView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_bottom_sheet,findViewById(R.id.bottom_sheet_profile));
        bottomSheetDialog.setContentView(bottomSheetView);
        txtBSBranchName = bottomSheetView.findViewById(R.id.txt_branch_name);
        txtBsLocation = bottomSheetView.findViewById(R.id.txt_location);
        bottomSheetProfile = bottomSheetView.findViewById(R.id.bottom_sheet_profile);
        liBSShare = bottomSheetView.findViewById(R.id.li_share);
        liBSChangePassword = bottomSheetView.findViewById(R.id.li_change_password);
        liBSLogout = bottomSheetView.findViewById(R.id.li_logout);
        liBSSettings = bottomSheetView.findViewById(R.id.li_settings);
        txtBShare = bottomSheetView.findViewById(R.id.txt_share);
        txtBChangePassword = bottomSheetView.findViewById(R.id.txt_change_password);
        txtBSettings = bottomSheetView.findViewById(R.id.txt_settings);
        txtBLogout = bottomSheetView.findViewById(R.id.txt_logout);
        ivMenu = findViewById(R.id.iv_menu);
        ivNotifications = findViewById(R.id.iv_notification);
        ivLanguage = findViewById(R.id.iv_language);
        liProfile = bottomSheetView.findViewById(R.id.li_profile);
        txtCategories = findViewById(R.id.txt_categories);
        txtCategoryViewAll = findViewById(R.id.txt_category_view_all);
        txtLatestActivities = findViewById(R.id.txt_latest_activities);
        txtLatestActivityViewMore = findViewById(R.id.txt_latest_activities_view_more);
        txtUsername = findViewById(R.id.txt_username);
        txtBranchName = findViewById(R.id.txt_branch_name);
        rlMainLayout = findViewById(R.id.cl_main_layout);
        rlCategory = findViewById(R.id.rl_category);
        // The category and recent-activity sections stay hidden and their shimmer twins stay shown
        // until cancelShimmer reverses all four visibilities.
        rlCategory.setVisibility(View.GONE);
        rlCategoryShimmer = findViewById(R.id.rl_category_shimmer);
        rlCategoryShimmer.setVisibility(View.VISIBLE);
        rlLatestActivity  = findViewById(R.id.rl_latest_activity);
        rlLatestActivity.setVisibility(View.GONE);
        rlLatestActivityShimmer = findViewById(R.id.rl_latest_activity_shimmer);
        rlLatestActivityShimmer.setVisibility(View.VISIBLE);
        mSwipeRefreshLayout = findViewById(R.id.swipe_to_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        nestedScrollView = findViewById(R.id.nestedScrollView);
        liErrorLayout = findViewById(R.id.li_error_layout);
        shimmerFrameLayout = findViewById(R.id.shimmerFrameLayout);
        etSearch = findViewById(R.id.et_search);
        //Swipe to refresh
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull simply reruns the load; cancelShimmer is what stops the refresh spinner
                // on both success and failure.
                fetchData();
            }
        });
        // Code 102 is the same code onRequestPermissionsResult checks, so location is read now if
        // already granted, or later from that callback once the user grants it.
        if(checkRunTimePermission(102))
        {
            AppLogger.log("LOCATION PERMISSION TRUE");
            getCurrentLocation();
        }
        else
            requestRunTimePermission(102);
        AppLogger.log(bookmarkModelList.toString());

        // The stored offline_billing value must parse as an integer, or Integer.parseInt throws
        // out of initView before any listener is attached.
        offlineBilling = AppUtils.getInstance().convertIntToBool(Integer.parseInt(getValuesFromSharedPref("offline_billing")));
        setProfileInfo();
        setActivityOptions();
        // Runs after setActivityOptions so the tile adapter is filled before the first response
        // can unfreeze the lists.
        fetchData();
        ivMenu.setOnClickListener(_click);
        ivNotifications.setOnClickListener(_click);
        ivLanguage.setOnClickListener(_click);
        liProfile.setOnClickListener(_click);
        txtCategoryViewAll.setOnClickListener(_click);
        txtLatestActivityViewMore.setOnClickListener(_click);
        liBSShare.setOnClickListener(_click);
        liBSChangePassword.setOnClickListener(_click);
        liBSLogout.setOnClickListener(_click);
        liBSSettings.setOnClickListener(_click);
        etSearch.addTextChangedListener(textWatcher);
        // Handles taps on the right-hand icon of the search box; see _touch.
        etSearch.setOnTouchListener(_touch);
    }
    /**
     * Loads recent activities either synchronously from the local database or asynchronously from
     * the server, whose answer lands in _callBack.onSuccess.
     */
    public void fetchData() {
        // The shimmer animation only runs on the first load, because cancelShimmer clears
        // isShimmer; later pulls show only the swipe spinner.
        if(recentActivityAdapter.isShimmer)
        {
            showShimmer();
        }
        // Both ids must be stored as numeric strings, since parseInt throws on anything else.
        int userId = Integer.parseInt(getValuesFromSharedPref("user_id"));
        int employeeId = Integer.parseInt(getValuesFromSharedPref("employee_id"));
        // Refreshes the inherited bookmark list for the current user on every load, on both paths.
        bookmarkModelList = DatabaseHandler.getInstance(this).getAllDataInBookmarkTableBy(" WHERE user_id="+userId);
        long activityCount = DatabaseHandler.getInstance(this).getCountInActivityMasterTable(employeeId);
        // The local path is taken only when offline billing is on and at least one stored activity
        // exists for this employee; a count of zero falls through to the server call.
        if (offlineBilling && activityCount > 0)
        {
            JSONArray jsonArray = DatabaseHandler.getInstance(this).getAllDataInActivityMasterTableBy(" WHERE employee_id="+employeeId+" ORDER BY id DESC");
            // When the local query returns nothing, cancelShimmer is not called, so the
            // placeholders and spinner stay as they were.
            if (jsonArray != null && jsonArray.length() > 0) {
                recentActivityAdapter.updateData(makeListFromJsonArray(jsonArray,false));
                cancelShimmer(true);
            }
        }
        else
            GeneralService.getInstance(_callBack).getDashboardInfoList(this,"","");
    }
    /**
     * Builds the module tiles; the ids 1 to 6 are the keys _handler switches on to pick the screen
     * to open. Purchase, sales and payment appear unless their stored flag is exactly "0". For
     * example, make_purchase "0", make_sales "1" and make_payment "0" give four tiles: Sales,
     * Reports, Parties and Products. It is rerun after language changes so titles are reloaded
     * from resources.
     */
    private void setActivityOptions() {
        List<ReportModel> options = new ArrayList<>();
        ReportModel purchaseModel = new ReportModel();
        purchaseModel.id = 1;
        purchaseModel.title = getString(R.string.purchase_text);
        purchaseModel.image = getResources().getDrawable(R.drawable.ic_purchase);
        ReportModel salesModel = new ReportModel();
        salesModel.id = 2;
        salesModel.title = getString(R.string.sales_text);
        salesModel.image = getResources().getDrawable(R.drawable.ic_sales);
        ReportModel reportModel = new ReportModel();
        reportModel.id = 3;
        reportModel.title = getString(R.string.reports_text);
        reportModel.image = getResources().getDrawable(R.drawable.ic_reports);
        ReportModel parties = new ReportModel();
        parties.id = 4;
        parties.title = getString(R.string.parties_text);
        parties.image = getResources().getDrawable(R.drawable.ic_parties);
        ReportModel product = new ReportModel();
        product.id = 5;
        product.title = getString(R.string.products_text);
        product.image = getResources().getDrawable(R.drawable.ic_products);
        ReportModel payment = new ReportModel();
        payment.id = 6;
        payment.title = getString(R.string.payment_text);
        payment.image = getResources().getDrawable(R.drawable.ic_payment);
        if (!getValuesFromSharedPref("make_purchase").equals("0"))
            options.add(purchaseModel);
        if (!getValuesFromSharedPref("make_sales").equals("0"))
            options.add(salesModel);
        // Reports, parties and products are always shown, whatever the permission flags say.
        options.add(reportModel);
        options.add(parties);
        options.add(product);
        if (!getValuesFromSharedPref("make_payment").equals("0"))
            options.add(payment);

        dashboardOptionsListAdapter.updateData(options);
    }
/**
 * Fills the header and the bottom-sheet copy from preferences; the location line joins three
 * stored values, such as "Branch St, State, Country".
 */
private void setProfileInfo(){
    txtUsername.setText(getValuesFromSharedPref("employee_name"));
    txtBranchName.setText(getValuesFromSharedPref("branch_name"));
    txtBSBranchName.setText(getValuesFromSharedPref("branch_name"));
    txtBsLocation.setText(getValuesFromSharedPref("branch_location")+", "+getValuesFromSharedPref("state_name")+", "+ getValuesFromSharedPref("country_name"));
}
    /**
     * Freezing both lists stops layout and scrolling while placeholder rows are drawn.
     */
    private void showShimmer() {
        shimmerFrameLayout.startShimmer();
        rvRecentActivityList.setLayoutFrozen(true);
        rvOptionsList.setLayoutFrozen(true);
    }
    /**
     * Ends the loading state whatever the outcome: it stops the spinner and the shimmer, lets both
     * adapters draw real rows, and shows both sections. isSuccessful then decides whether the
     * activity list or the error layout is visible.
     */
    private void cancelShimmer(boolean isSuccessful) {
        mSwipeRefreshLayout.setRefreshing(false);
        // Clearing these flags is what makes the adapters render data, and it is also why
        // fetchData shows the shimmer only once.
        recentActivityAdapter.isShimmer = false;
       dashboardOptionsListAdapter.isShimmer = false;
        rvRecentActivityList.setLayoutFrozen(false);
        rvOptionsList.setLayoutFrozen(false);
        recentActivityAdapter.notifyDataSetChanged();
        dashboardOptionsListAdapter.notifyDataSetChanged();
        shimmerFrameLayout.stopShimmer();
        // Removing the shimmer configuration, not just stopping it, leaves the frame drawing its
        // children plainly.
        shimmerFrameLayout.setShimmer(null);
        rlCategoryShimmer.setVisibility(View.GONE);
        rlCategory.setVisibility(View.VISIBLE);
        rlLatestActivityShimmer.setVisibility(View.GONE);
        rlLatestActivity.setVisibility(View.VISIBLE);
        if(isSuccessful) {
            rvRecentActivityList.setVisibility(View.VISIBLE);
            liErrorLayout.setVisibility(View.GONE);
        }
        else
        {
        // On failure the adapter is pointed at the current shared list before the list view is
        // hidden behind the error layout.
        recentActivityAdapter.updateData(latestActivityModelList);
            rvRecentActivityList.setVisibility(View.GONE);
            liErrorLayout.setVisibility(View.VISIBLE);
        }
    }
    private List<MasterModel> getTempList() {
        List<MasterModel> list = new ArrayList<>();
        for(int i = 0;i<30;i++) {
            MasterModel temp = new MasterModel();
            temp.reqId="CACA5455AC"+i;
            temp.partyName="Dubai Hyper market";
            temp.partyCountry="Riyadh";
            temp.partyState="Saudi Arabia";
            temp.netTotal=i+2000;
            temp.addedDateTime="2020-08-18 20:30:34";
            list.add(temp);
        }
        return list;
    }
    /**
     * Converts a JSON array into the shared latestActivityModelList and returns that same list
     * instance. Objects that throw while converting are skipped, so an array of three with a bad
     * second entry yields two models. An empty or null array leaves the list empty.
     */
    private List<MasterModel> makeListFromJsonArray(JSONArray jsonArray,boolean isFromServer){
        // Clearing first means every load replaces the previous rows rather than appending to
        // them.
        latestActivityModelList.clear();
        if(jsonArray != null && jsonArray.length() > 0)
        {
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                MasterModel masterModel = makeMasterModelFromJsonObj(jsonArray.getJSONObject(i));
                latestActivityModelList.add(masterModel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        }
        // Only server data is written back, and only with offline billing on; the local path
        // passes false so it never rewrites what it has just read. After this write, the next
        // fetchData finds a non-zero count and reads locally.
        if(offlineBilling && isFromServer)
        {
            //updating master info
            DatabaseHandler.getInstance(this).clearProductTable();
            DatabaseHandler.getInstance(this).clearMultiUnitTable();
            DatabaseHandler.getInstance(this).insertBulkDataToActivityMasterTable(latestActivityModelList);
        }

        return latestActivityModelList;
    }
    /**
     * Receives replies for the dashboard load and the password change; any other request code is
     * ignored by onSuccess.
     */
    private final CallBack _callBack = new CallBack() {
        @Override
        public void onSuccess(int requestCode, ReqRes response) {
            if (requestCode == 527) {//Dashboard
                try {
                    if (response.errorCode == 0) {
                        JSONArray jsonArray = null;
                        JSONObject profileMasterInfo = null;
                        // The activity list under "values" is optional; when it is missing or
                        // empty, the screen shows the no-records message and the error layout.
                        if (response.resBody.has("values"))
                            jsonArray = response.resBody.getJSONArray("values");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            AppLogger.log("Activity List : " + jsonArray);
                            recentActivityAdapter.updateData(makeListFromJsonArray(jsonArray,true));
                            cancelShimmer(true);
                        }
                        else {
                            cancelShimmer(false);
                            snackBar(rlMainLayout, getString(R.string.error_message_no_records_found));
                        }
                        // The profile block under "values1" is processed independently of the
                        // activity list, so profile data still updates when there are no
                        // activities.
                        if (response.resBody.has("values1"))
                            profileMasterInfo = response.resBody.getJSONObject("values1");
                        if (profileMasterInfo != null && profileMasterInfo.length() > 0) {
                            AppLogger.log("Profile Info : " + profileMasterInfo);
                            JSONObject parseProfileJson = parseProfileJsonFromMasterData(profileMasterInfo);
                            // The derived invoice profile and the raw response are stored under
                            // two separate keys, then the header and tiles are redrawn.
                            prefSetObject("USER_PROFILE_INVOICE_SHARED_PREFERENCE_KEY",parseProfileJson);
                            prefSetObject("USER_RESPONSE_SHARED_PREFERENCE_KEY",profileMasterInfo); // Saving profile api response
                            setProfileInfo();
                            setActivityOptions();
                        }
                    } else if (response.errorCode == 2500){
                        cancelShimmer(false);
                        snackBar(rlMainLayout, getString(R.string.error_message_no_records_found));
                    }
                    else
                    {
                        cancelShimmer(false);
                        snackBar(rlMainLayout, getString(R.string.error_message_something_went_wrong));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    cancelShimmer(false);
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }  else if (requestCode == 543) {//Change Password
                try {
                    if (response.errorCode == 0){
                        AppLogger.log(getString(R.string.success_message_change_password));
                        snackBar(rlMainLayout, getString(R.string.success_message_change_password));
                    }
                    else {
                        AppLogger.log(response.errorMessage);
                        snackBar(rlMainLayout, response.errorMessage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    snackBar(rlMainLayout, e.getMessage());
                }
            }
        }
        @Override
        public void onError(int requestCode, String message) {
            if (message != null)
                AppLogger.log(message);
            if (requestCode == 543) {//Change Password
                snackBar(rlMainLayout, message != null ? message : getString(R.string.error_message_something_went_wrong));
                return;
            }
            cancelShimmer(false);
            mSwipeRefreshLayout.setRefreshing(false);
        }
    };
    /**
     * Dispatches adapter taps. The type of msg.obj picks the source: MasterModel for activity
     * rows, ReportModel for tiles. For rows, what 1 opens the record and what 2 toggles its
     * bookmark.
     */
    private final Handler _handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AppLogger.log( "CLICKED >>>> " + msg.what);
            if (msg.obj instanceof MasterModel) {
                MasterModel masterModel = (MasterModel) msg.obj;
                // Reapplies the stored locale before opening anything, so the next screen starts
                // in the chosen language.
                changeLocalLanguage(localLang);
                if (msg.what == 1) {
                    Intent intent;
                    // tableCode picks the detail screen and the page_code it receives; a code not
                    // listed here opens nothing.
                    switch (masterModel.tableCode) {
                        case "PR006" :
                            intent = new Intent(DashboardActivity.this, MasterDetailsActivity.class);
                            intent.putExtra("master_info", masterModel);
                            intent.putExtra("page_code", "PURSE");
                            // Request code 1 lets onActivityResult reload the list when the detail
                            // screen returns RESULT_OK.
                            startActivityForResult(intent,1);
                            break;
                        case "PR006R" :
                            intent = new Intent(DashboardActivity.this, MasterDetailsActivity.class);
                            intent.putExtra("master_info", masterModel);
                            intent.putExtra("page_code", "PURSE_RETURN");
                            startActivityForResult(intent,1);
                            break;
                        case "SL007" :
                            intent = new Intent(DashboardActivity.this, MasterDetailsActivity.class);
                            intent.putExtra("master_info", masterModel);
                            intent.putExtra("page_code", "SALES");
                            startActivityForResult(intent,1);
                            break;
                        case "SL007R" :
                            intent = new Intent(DashboardActivity.this, MasterDetailsActivity.class);
                            intent.putExtra("master_info", masterModel);
                            intent.putExtra("page_code", "SALES_RETURN");
                            startActivityForResult(intent,1);
                            break;
                        case "CL005" :
                            // Records with this code go to the payment detail screen, which
                            // receives no page_code.
                            intent = new Intent(DashboardActivity.this, PaymentDetailsActivity.class);
                            intent.putExtra("master_info", masterModel);
                            startActivityForResult(intent,1);
                            break;
                    }
                }
                else if (msg.what == 2) {
                    // Only records with isSynced equal to 1 can be bookmarked; any other value
                    // only shows a warning.
                    if(masterModel.isSynced == 1)
                    {
                    // A positive key means a bookmark row already exists for this activity, so the
                    // tap removes it; otherwise the tap adds one.
                    long bookmarkPk = DatabaseHandler.getInstance(DashboardActivity.this).checkingBookmarkAlreadyExistOrNot(masterModel.activityId);
                    if (bookmarkPk > 0) { //unBookmarking
                        DatabaseHandler.getInstance(DashboardActivity.this).deleteDataInBookmarkTableBy(masterModel.activityId);
                        // The flag is set on the element of the shared list that equals the tapped
                        // model, and the adapter is then redrawn to show the new icon.
                        latestActivityModelList.get(latestActivityModelList.indexOf(masterModel)).isBookmark = false;
                    } else  {//bookmarking
                        DatabaseHandler.getInstance(DashboardActivity.this).insertDataToBookmarksTable(DashboardActivity.this, masterModel);
                        latestActivityModelList.get(latestActivityModelList.indexOf(masterModel)).isBookmark = true;
                    }
                    recentActivityAdapter.notifyDataSetChanged();
                }
                else // Not synced
                    {
                        snackBar(rlMainLayout, getString(R.string.warning_message_bookmark_failed));
                    }
                }
            } else if (msg.obj instanceof ReportModel) {
                ReportModel reportModel = (ReportModel) msg.obj;
                // These ids match the ones assigned in setActivityOptions.
                if (reportModel.id == 1) {//Purchase
                    Intent intent = new Intent(DashboardActivity.this, PurchaseActivity.class);
                    // Passing null shared elements gives a plain scene transition, and its bundle
                    // is used only on SDK 16 or later.
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(DashboardActivity.this, null);
                    if (Build.VERSION.SDK_INT >= 16)
                        startActivity(intent, options.toBundle());
                    else
                        startActivity(intent);
                } else if (reportModel.id == 2) {//Sales
                    Intent intent = new Intent(DashboardActivity.this, SalesActivity.class);
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(DashboardActivity.this, null);
                    if (Build.VERSION.SDK_INT >= 16)
                        startActivity(intent, options.toBundle());
                    else
                        startActivity(intent);
                } else if (reportModel.id == 3) {//Report
                    Intent intent = new Intent(DashboardActivity.this, ReportsActivity.class);
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(DashboardActivity.this, null);
                    if (Build.VERSION.SDK_INT >= 16)
                        startActivity(intent, options.toBundle());
                    else
                        startActivity(intent);
                } else if (reportModel.id == 4) {//PARTIES
                    Intent intent = new Intent(DashboardActivity.this, PartiesActivity.class);
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(DashboardActivity.this, null);
                    if (Build.VERSION.SDK_INT >= 16)
                        startActivity(intent, options.toBundle());
                    else
                        startActivity(intent);
                } else if (reportModel.id == 5) { //PRODUCTS
                    Intent intent = new Intent(DashboardActivity.this, ProductsActivity.class);
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(DashboardActivity.this, null);
                    if (Build.VERSION.SDK_INT >= 16)
                        startActivity(intent, options.toBundle());
                    else
                        startActivity(intent);
                } else if (reportModel.id == 6) { //PAYMENTS
                    Intent intent = new Intent(DashboardActivity.this, PaymentActivity.class);
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(DashboardActivity.this, null);
                    if (Build.VERSION.SDK_INT >= 16)
                        startActivity(intent, options.toBundle());
                    else
                        startActivity(intent);
                }
            }
        }
    };
    /**
     * Filters recent activities as the user types and swaps the right-hand icon: a clear icon
     * while there is text, a filter icon when empty.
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
            // Filtering runs after every edit, including the programmatic clear from _touch, so
            // clearing the text restores the full list through the same filter.
            recentActivityAdapter.getFilter().filter(s);
            if (!TextUtils.isEmpty(etSearch.getText()))
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
            else
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
        }
    };
    /**
     * Treats an ACTION_UP inside the right-hand drawable's width as a tap on the clear icon.
     * getRawX is a screen coordinate compared against getRight, so with a right edge of 1000 and a
     * 48-pixel icon, a release at x 952 or beyond clears the text.
     */
    private final View.OnTouchListener _touch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Tapping the right-hand drawable clears the search text
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (event.getRawX() >= (etSearch.getRight() - etSearch.getCompoundDrawables()[2].getBounds().width())) {
                    etSearch.setText("");
                    etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
                    // Returning true consumes only that release; every other touch returns false
                    // and keeps normal EditText handling.
                    return true;
                }
            }
            return false;
        }
    };
    /**
     * One listener serves the dashboard views, the bottom-sheet rows and the password-dialog
     * buttons, routing on view id.
     */
    private final View.OnClickListener _click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reapplies the stored locale before every click so screens and dialogs opened from
            // here use it.
            changeLocalLanguage(localLang);
            switch (v.getId()) {
                case R.id.iv_menu:
                    bottomSheetDialog.show();
                    break;
                case R.id.iv_notification:
                    Intent intent = new Intent(DashboardActivity.this, NotificationsActivity.class);
                    startActivity(intent);
                    break;
                case R.id.li_profile:
                    intent = new Intent(DashboardActivity.this, ProfileActivity.class);
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(DashboardActivity.this,null);
                    if (Build.VERSION.SDK_INT >= 16)
                        startActivity(intent,options.toBundle());
                    else
                        startActivity(intent);
                    // Closing the bottom sheet after starting the profile screen means it is not
                    // open on return.
                    bottomSheetDialog.cancel();
                    break;
                case R.id.txt_category_view_all:
                    intent = new Intent(DashboardActivity.this, ErpCategoriesActivity.class);
                    options = ActivityOptionsCompat.makeSceneTransitionAnimation(DashboardActivity.this,null);
                    if (Build.VERSION.SDK_INT >= 16)
                        startActivity(intent,options.toBundle());
                    else
                        startActivity(intent);
                    break;
                case R.id.txt_latest_activities_view_more:
                    intent = new Intent(DashboardActivity.this, LatestActivity.class);
                    options = ActivityOptionsCompat.makeSceneTransitionAnimation(DashboardActivity.this,null);
                    if (Build.VERSION.SDK_INT >= 16)
                        startActivity(intent,options.toBundle());
                    else
                        startActivity(intent);
                    break;
                case R.id.li_settings:
                    intent = new Intent(DashboardActivity.this, SettingsActivity.class);
                    startActivity(intent);
                    bottomSheetDialog.cancel();
                    break;
                case R.id.li_logout:
                    // Request code 11 is what confirmCallBack treats as a confirmed logout.
                    AppUtils.getInstance().showConfirm(11, getString(R.string.warning_logout_text), getString(R.string.warning_message_logout), confirmCallBack,DashboardActivity.this);
                    break;
                case R.id.li_change_password:
                    showChangePasswordBox();
                    break;
                case R.id.li_share:
                    shareApplication();
                    bottomSheetDialog.cancel();
                    break;
                // This button and the cancel text below exist only inside the password dialog and
                // are wired to this listener in showChangePasswordBox.
                case R.id.btn_update:
                    updatePassword();
                    break;
                case R.id.txt_cancel:
                    mDialog.cancel();
                    break;
                case R.id.iv_language:
                    // Menu picks are delivered to onMenuItemClick on this activity.
                    PopupMenu popup = new PopupMenu(DashboardActivity.this, v);
                    popup.setOnMenuItemClickListener(DashboardActivity.this);
                    popup.inflate(R.menu.language_toolbar);
                    popup.show();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Requires both fields to be non-empty, showing a toast for the first empty one. It then sends
     * both values as JSON and closes the dialog and bottom sheet at once, without waiting for the
     * server; the outcome is shown later by _callBack.
     */
    private void updatePassword() {
        if (TextUtils.isEmpty(etOldPassword.getText()))
            toast(getString(R.string.error_field_old_password_required));
        else if (TextUtils.isEmpty(etNewPassword.getText()))
            toast(getString(R.string.error_field_new_password_required));
        else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("old_password",etOldPassword.getText().toString());
                jsonObject.put("new_password",etNewPassword.getText().toString());
                GeneralService.getInstance(_callBack).changePassword(this,jsonObject);
                mDialog.cancel();
                bottomSheetDialog.cancel();
            }catch (JSONException jE) {
                jE.printStackTrace();
            }
        }
    }
    /**
     * Builds a fresh dialog on each call, replacing mDialog and both password field references, so
     * updatePassword always reads the newest dialog.
     */
    private void showChangePasswordBox() {
        mDialog = new Dialog(this);
        mDialog.setContentView(R.layout.view_dialog_change_password);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button btnUpdate = mDialog.findViewById(R.id.btn_update);
        TextView txtCancel = mDialog.findViewById(R.id.txt_cancel);
        etOldPassword = mDialog.findViewById(R.id.et_old_password);
        etNewPassword = mDialog.findViewById(R.id.et_new_password);
        mDialog.show();
        // The window size is set after show so the dialog fills the screen with its transparent
        // background.
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        btnUpdate.setOnClickListener(_click);
        txtCancel.setOnClickListener(_click);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 102: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED)
                        AppLogger.log(getString(R.string.error_message_permission_denied));
                    else {
                        getCurrentLocation();
                    }
                }
            }
        }
    }
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.it_english:
                changeLocalLanguage("en");
                break;
            case R.id.it_arabic:
                changeLocalLanguage("ar");
                break;
        }
        localLang = prefGetString("LOCAL_LANGUAGE") != null ? prefGetString("LOCAL_LANGUAGE"): "en";
        setLangText();
        setActivityOptions();
        return true;
    }
    /**
     * Reloads the labels of views whose text comes from resources, since they do not update by
     * themselves after a locale change.
     */
    private void setLangText(){
        txtCategories.setText(getString(R.string.category_text));
        txtCategoryViewAll.setText(getString(R.string.view_all_text));
        txtLatestActivities.setText(getString(R.string.recent_activity_text));
        txtLatestActivityViewMore.setText(getString(R.string.view_more_text));
        txtBShare.setText(getString(R.string.share_text));
        txtBChangePassword.setText(getString(R.string.change_password_text));
        txtBSettings.setText(getString(R.string.settings_text));
        txtBLogout.setText(getString(R.string.logout_text));
        etSearch.setHint(getString(R.string.search));
    }
    /**
     * Warns when more than 15 activity rows have is_synced not equal to 1; a count of exactly 15
     * shows nothing and 16 shows the sync-issue alert, whose choices return through
     * confirmCallBack.
     */
    private void checkUnSyncCount() {
        long pendingCount = DatabaseHandler.getInstance(this).getCountInActivityMasterTableBy(" WHERE is_synced!="+1);
        if(pendingCount > 15)
        {
            showAlert(getString(R.string.syncing_failed), getString(R.string.warning_message_data_syncing_facing_some_issues), this, "", getString(R.string.call_text), getString(R.string.sync_now), getString(R.string.message_text), "sync_issue", confirmCallBack);
        }
    }
    /**
     * Runs the sync and validation check only when the network check returns a positive value;
     * otherwise it just shows a no-network message.
     */
    private void startBackgroundService() {
        if (AppUtils.getInstance().checkNetworkConnection(this) > 0) {
            BackgroundService backgroundService = new BackgroundService();
            backgroundService.checkDataForSyncing(new Callbackable<Integer, String, String>() {
                @Override
                public void call(Integer code, String message, String value) {
                    // Each result code maps to one action: log out, a license alert, an update
                    // alert, or the maintenance screen; other codes do nothing.
                    if (code == 404)
                        logout();
                    else if (code == 1003)
                        showAlert(getString(R.string.license_expired_text),message,DashboardActivity.this, value, getString(R.string.ok_text), getString(R.string.message_text), getString(R.string.cancel_text), "renew",confirmCallBack);
                    else if (code == 1001)
                        showAlert(getString(R.string.stay_up_to_date_text),message,DashboardActivity.this, value, getString(R.string.update_now_text), getString(R.string.remind_me_later_text), getString(R.string.cancel_text), "update",confirmCallBack);
                    else if(code == 1002)
                        showSeverMaintenance(DashboardActivity.this);
                }
            }, getUserAuthForValidationApi());
        }
        else
            snackBar(rlMainLayout, getString(R.string.warning_message_no_network_connection));
    }
    /**
     * Receives confirmations from the logout dialog and the alerts; onError does nothing, so a
     * declined confirmation has no effect.
     */
    private final CallBack confirmCallBack = new CallBack() {
        @Override
        public void onSuccess(int requestCode, ReqRes result) {
            if(requestCode == 11) {
                bottomSheetDialog.cancel();
                snackBar(rlMainLayout, getString(R.string.success_message_logout));
                // Session data is cleared before the splash screen starts, and the flags empty the
                // task so back cannot return to the dashboard.
                logOut();
                Intent intent = new Intent(DashboardActivity.this, SplashScreenActivity.class);
                intent.putExtra("success_message",getString(R.string.success_message_logout));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
            else if (requestCode == 1004) {
                // Reruns the same sync check that onResume starts.
                startBackgroundService();
            }
        }
        @Override
        public void onError(int requestCode, String message) {
        }
    };
    /**
     * Same logout path as the confirmed logout, used when the sync check reports code 404; it does
     * not touch the bottom sheet or show a snackbar.
     */
    private void logout() {
        logOut();
        Intent intent = new Intent(this, SplashScreenActivity.class);
        intent.putExtra("success_message",getString(R.string.success_message_logout));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
    @Override
    protected void onResume() {
        super.onResume();
        startBackgroundService();
        setProfileInfo();
        setLangText();
        localLang = prefGetString("LOCAL_LANGUAGE") != null ? prefGetString("LOCAL_LANGUAGE"): "en";
        changeLocalLanguage(localLang);
        setActivityOptions();
        checkUnSyncCount();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child screen that finishes with RESULT_OK triggers a reload, whatever request code
        // was used.
        if (resultCode == RESULT_OK)
           fetchData();
    }
    @Override
    public void onBackPressed() {
        if(doubleTap)
            super.onBackPressed();
        else {
            toast(getString(R.string.press_back_again_to_exit));
            doubleTap = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleTap = false;
                }
            }, 1000);
        }
    }
}
