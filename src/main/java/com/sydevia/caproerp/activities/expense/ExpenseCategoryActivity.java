/*
 * Shows the list of expense categories fetched through GeneralService, with pull-to-refresh, text
 * filtering and a button to add a category. Row actions arrive from the adapter as Handler
 * messages. Edit opens AddExpenseCategoryActivity with the category; delete, block and activate
 * store the chosen id and status in fields and ask for confirmation. The confirmation callback
 * sends the status change, and its response picks a message from the stored status and triggers a
 * refetch. Both list and status responses come back through _callBack, which also ends the loading
 * state through cancelShimmer.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.adapters.ItemFilterListAdapter;
import com.sydevia.caproerp.models.ItemFilterModel;
import com.sydevia.caproerp.services.GeneralService;
import com.sydevia.caproerp.services.base.CallBack;
import com.sydevia.caproerp.services.base.ReqRes;
import com.sydevia.caproerp.utils.AppLogger;
import com.sydevia.caproerp.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExpenseCategoryActivity extends SuperActivity {

    private RecyclerView rvExpenseCategoryList;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ItemFilterListAdapter itemFilterListAdapter;
    private EditText etSearch;
    private View rlMainLayout, liErrorLayout;
    /**
     * Backing list for the adapter. makeListFromJsonArray appends to it and returns it, so it is
     * cleared before each successful parse.
     */
    private List<ItemFilterModel> itemFilterModelList = new ArrayList<>();
    private FloatingActionMenu fabMenu;
    private FloatingActionButton fabAddExpenseCategory;
    /**
     * Category id and status chosen in the handler, kept until the confirmation dialog answers.
     * statusCode (1 active, 2 blocked, 3 deleted) also picks the success message later.
     */
    private long itemFilterId = 0;
    private int statusCode = 0;
    private String localLang = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expense_category);
        initView();
    }

    private void initView() {
        rvExpenseCategoryList = findViewById(R.id.rv_expense_category_list);

        // Starts with null data; the adapter posts row actions back to _handler.
        itemFilterListAdapter = new ItemFilterListAdapter(this, null, _handler, "ECTYPE");
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        rvExpenseCategoryList.setLayoutManager(mLayoutManager);
        rvExpenseCategoryList.setAdapter(itemFilterListAdapter);

        mSwipeRefreshLayout = findViewById(R.id.swipe_to_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        // A pull calls fetchData, and cancelShimmer stops the spinner. Every response path reaches
        // cancelShimmer except a successful status change, whose own refetch reaches it instead.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchData();
            }
        });

        fabMenu = findViewById(R.id.fab_menu);
        fabAddExpenseCategory = findViewById(R.id.fab_add_expense_category);
        rlMainLayout = findViewById(R.id.rl_main_layout);
        liErrorLayout = findViewById(R.id.li_error_layout);
        etSearch = findViewById(R.id.et_search);

        // The first fetch starts here, after the views it touches have been found.
        fetchData();

        fabAddExpenseCategory.setOnClickListener(_click);
        etSearch.addTextChangedListener(textWatcher);
        etSearch.setOnTouchListener(_touch);
    }

    private final View.OnTouchListener _touch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Index 2 of getCompoundDrawables is the right-hand drawable. A release within its
                // width of the field's right edge counts as a tap on the clear icon, so the text
                // is cleared, the filter icon is restored and the event is consumed.
                if (event.getRawX() >= (etSearch.getRight() - etSearch.getCompoundDrawables()[2].getBounds().width())) {
                    etSearch.setText("");
                    etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
                    return true;
                }
            }
            return false;
        }
    };

    private final View.OnClickListener _click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.fab_add_expense_category:
                    // onActivityResult does not check request code 1; any RESULT_OK refetches.
                    startActivityForResult(new Intent(ExpenseCategoryActivity.this, AddExpenseCategoryActivity.class), 1);
                    closeFabMenu();
                    break;
            }
        }
    };

    /**
     * The shimmer freeze applies only while the adapter's isShimmer flag is set. cancelShimmer
     * clears that flag, so later refreshes and refetches after row actions skip showShimmer.
     */
    public void fetchData(){
        if (itemFilterListAdapter.isShimmer){
            showShimmer();
        }
        GeneralService.getInstance(_callBack).getExpenseCategoryList(this);
    }

    private void showShimmer(){
        // Freezing the list and disabling the add button stop interaction while loading, until
        // cancelShimmer undoes both.
        rvExpenseCategoryList.setLayoutFrozen(true);
        fabAddExpenseCategory.setEnabled(false);
    }

    /**
     * Ends loading on every outcome: it clears isShimmer, refreshes the adapter, unfreezes the
     * list, stops the refresh spinner and re-enables the add button. When withSuccess is false it
     * also hands the adapter the current list and swaps the list view for the error layout.
     */
    private void cancelShimmer(boolean withSuccess){
        itemFilterListAdapter.isShimmer = false;
        itemFilterListAdapter.notifyDataSetChanged();
        rvExpenseCategoryList.setLayoutFrozen(false);
        mSwipeRefreshLayout.setRefreshing(false);
        fabAddExpenseCategory.setEnabled(true);
        if (withSuccess){
            rvExpenseCategoryList.setVisibility(View.VISIBLE);
            liErrorLayout.setVisibility(View.GONE);
        } else {
            itemFilterListAdapter.updateData(itemFilterModelList);
            rvExpenseCategoryList.setVisibility(View.GONE);
            liErrorLayout.setVisibility(View.VISIBLE);
        }
    }

    private final CallBack _callBack = new CallBack() {
        @Override
        public void onSuccess(int serviceId, ReqRes response) {
            if (serviceId == 557){
                try {
                    if (response.errorCode == 0){
                        JSONArray jsonArray = null;
                        // A body without 'values' leaves jsonArray null and falls through to the
                        // no-records branch, and so does an empty array.
                        if (response.resBody.has("values")) {
                            jsonArray = response.resBody.getJSONArray("values");
                        }
                        if (jsonArray != null && jsonArray.length() > 0){
                            AppLogger.log("Party Type List : " + jsonArray);
                            // Clearing first matters because makeListFromJsonArray appends to this
                            // same list; without it, each refetch would duplicate every row.
                            itemFilterModelList.clear();
                            itemFilterListAdapter.updateData(makeListFromJsonArray(jsonArray));
                            cancelShimmer(true);
                            // Emptying the search box fires the text watcher, which re-filters
                            // with empty text and restores the filter icon after new data arrives.
                            etSearch.setText("");
                        } else {
                            snackBar(rlMainLayout, getString(R.string.error_message_no_records_found));
                            cancelShimmer(false);
                        }
                    } else if (response.errorCode == 2500){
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
            } else if (serviceId == 558){
                try {
                    AppLogger.log(response.errorMessage);
                    if (response.errorCode == 0){
                        // statusCode still holds the value set when the row action was chosen, so
                        // the message matches the confirmed action.
                        if (statusCode == 1){
                            snackBar(rlMainLayout, getString(R.string.success_message_category_active));
                        } else if (statusCode == 2){
                            snackBar(rlMainLayout, getString(R.string.success_message_category_blocked));
                        } else if (statusCode == 3){
                            snackBar(rlMainLayout, getString(R.string.success_message_category_deleted));
                        }
                        // Refetching reloads the list so the changed status shows.
                        fetchData();
                    } else {
                        cancelShimmer(false);
                        snackBar(rlMainLayout, response.errorMessage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    cancelShimmer(false);
                    snackBar(rlMainLayout, e.getMessage());
                }
            }
        }

        @Override
        public void onError(int serviceId, String error) {
            AppLogger.log(error);
            cancelShimmer(false);
            snackBar(rlMainLayout, error);
        }
    };

    /**
     * Created as a field of the activity, so it binds to the main thread's looper and row actions
     * from the adapter are handled on that thread.
     */
    private final Handler _handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AppLogger.log("CLICKED >>>> ");
            if (msg.obj instanceof ItemFilterModel) {
                closeFabMenu();
                ItemFilterModel mObj = (ItemFilterModel) msg.obj;
                // msg.what: 1 edit, 2 delete, 3 block, 4 activate
                if (msg.what == 1) {
                    AppLogger.log("EDIT >>>> " + mObj.itemFilterId);
                    Intent intent = new Intent(ExpenseCategoryActivity.this, AddExpenseCategoryActivity.class);
                    intent.putExtra("party_type", mObj);
                    startActivityForResult(intent, 1);
                } else if (msg.what == 2) {
                    AppLogger.log("DELETE >>>> " + mObj.itemFilterId);
                    // Stored here because the confirmation answers later in confirmCallBack, which
                    // sends itemFilterId with the status that matches dialog id 11.
                    itemFilterId = mObj.itemFilterId;
                    statusCode = 3;
                    AppUtils.getInstance().showConfirm(11, getString(R.string.delete_category_text), getString(R.string.warning_field_delete_category), confirmCallBack, ExpenseCategoryActivity.this);
                } else if (msg.what == 3) {
                    AppLogger.log("BLOCK >>>> " + mObj.itemFilterId);
                    itemFilterId = mObj.itemFilterId;
                    statusCode = 2;
                    AppUtils.getInstance().showConfirm(12, getString(R.string.block_category_text), getString(R.string.warning_field_block_category), confirmCallBack, ExpenseCategoryActivity.this);
                } else if (msg.what == 4) {
                    AppLogger.log("ACTIVE >>>> " + mObj.itemFilterId);
                    itemFilterId = mObj.itemFilterId;
                    statusCode = 1;
                    AppUtils.getInstance().showConfirm(13, getString(R.string.active_category_text), getString(R.string.warning_field_active_category), confirmCallBack, ExpenseCategoryActivity.this);
                }
            }
        }
    };

    /**
     * Only onSuccess acts, since onError does nothing. The stored id and status stay until the
     * next row action overwrites them.
     */
    private final CallBack confirmCallBack = new CallBack() {
        @Override
        public void onSuccess(int serviceId, ReqRes response) {
            // serviceId is the dialog id passed to showConfirm; the status sent is 3 deleted, 2 blocked, 1 active
            if (serviceId == 11){
                GeneralService.getInstance(_callBack).changeExpenseCategoryStatus(ExpenseCategoryActivity.this, 3, itemFilterId);
            } else if (serviceId == 12){
                GeneralService.getInstance(_callBack).changeExpenseCategoryStatus(ExpenseCategoryActivity.this, 2, itemFilterId);
            } else if (serviceId == 13){
                GeneralService.getInstance(_callBack).changeExpenseCategoryStatus(ExpenseCategoryActivity.this, 1, itemFilterId);
            }
        }

        @Override
        public void onError(int serviceId, String error) {
        }
    };

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // The clear icon appears as soon as there is text, and the filter icon when the field
            // is empty. afterTextChanged repeats this after each edit.
            if (!TextUtils.isEmpty(etSearch.getText())){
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
            // Passes the current text to the adapter's filter on every change, including the empty
            // text set after a fetch or by the clear icon.
            itemFilterListAdapter.getFilter().filter(s);
            if (!TextUtils.isEmpty(etSearch.getText())){
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
            } else {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the add and the edit launches come back through this path; a cancelled or failed
        // form leaves the list as it is.
        if (resultCode == RESULT_OK) {
            fetchData();
        }
    }

    /**
     * Appends one model per array element to itemFilterModelList and returns that same list, not a
     * new one. An element that throws, such as a non-object entry, is skipped. For example, with
     * three entries where the second is a plain string, two models are added.
     */
    private List<ItemFilterModel> makeListFromJsonArray(JSONArray jsonArray) {
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i=0; i<jsonArray.length(); i++) {
                try {
                    ItemFilterModel itemFilterModel = new ItemFilterModel();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    itemFilterModel.itemFilterId = AppUtils.getLongValueFromJson(jsonObject,"expense_category_id");
                    itemFilterModel.itemFilterName = AppUtils.getStringValueFromJson(jsonObject, "expense_category_name");
                    itemFilterModel.itemFilterNameLocal = AppUtils.getStringValueFromJson(jsonObject, "expense_category_name_local");
                    itemFilterModel.itemFilterStatusId = AppUtils.getLongValueFromJson(jsonObject, "expense_category_status");

                    itemFilterModelList.add(itemFilterModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return itemFilterModelList;
    }

    private void closeFabMenu(){
        fabMenu.close(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Handles the language the same way as the form screen: it defaults to English when unset
        // and is reapplied on each resume.
        localLang = (prefGetString("LOCAL_LANGUAGE") != null ? prefGetString("LOCAL_LANGUAGE") : "en");
        changeLocalLanguage(localLang);
    }

}
