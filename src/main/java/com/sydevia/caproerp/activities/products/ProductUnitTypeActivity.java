/*
 * Shows the product unit types returned by GeneralService as a searchable list and lets the user
 * add, edit, delete, block or activate them. initView builds the views and calls fetchData, whose
 * reply arrives in _callBack as request 509 and is turned into models by makeListFromJsonArray.
 * The adapter posts item actions to _handler, which stores itemFilterId and statusCode and opens a
 * confirm dialog. confirmCallBack then sends the status change, and its 510 reply picks a message
 * from statusCode and reloads the list. Add and edit screens are started for a result, and a
 * RESULT_OK reply triggers a fresh fetch.
 */
package com.sydevia.caproerp.activities.products;

import android.app.Activity;
import com.sydevia.caproerp.cons.AppCons;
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

public class ProductUnitTypeActivity extends SuperActivity {

    private RecyclerView rvProductUnitTypeList;
    private FloatingActionButton fabAddUnitType;
    private ItemFilterListAdapter itemFilterListAdapter;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private FloatingActionMenu fabMenu;
    private View rlMainLayout;
    private View liErrorLayout;

    private EditText etSearch;

    /**
     * Backing list shared by makeListFromJsonArray and cancelShimmer; it is appended to rather
     * than rebuilt, so it must be cleared before each successful fill or entries repeat on every
     * refresh.
     */
    private List<ItemFilterModel> itemFilterModelList = new ArrayList<>();
    /**
     * Id of the item picked in _handler, kept until confirmCallBack sends the status change for
     * it.
     */
    private long itemFilterId = 0;
    /**
     * Status being requested (1 active, 2 blocked, 3 deleted); set in _handler before the dialog
     * opens and read again when the 510 reply arrives to choose the success message.
     */
    private int statusCode = 0;

    private String localLang = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_unit_type);
        initView();
    }

    private void initView(){
        rvProductUnitTypeList = findViewById(R.id.rv_product_unit_type_list);
        // The adapter starts with no data and reports item actions back through _handler as
        // Messages carrying the clicked ItemFilterModel.
        itemFilterListAdapter = new ItemFilterListAdapter(ProductUnitTypeActivity.this, null, _handler, "PUNTLT");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ProductUnitTypeActivity.this);
        rvProductUnitTypeList.setLayoutManager(linearLayoutManager);
        rvProductUnitTypeList.setAdapter(itemFilterListAdapter);
        mSwipeRefreshLayout = findViewById(R.id.swipe_to_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchData();
            }
        });
        fabMenu = findViewById(R.id.fab_menu);
        fabAddUnitType = findViewById(R.id.fab_add_unit_type);
        rlMainLayout = findViewById(R.id.rl_main_layout);
        liErrorLayout = findViewById(R.id.li_error_layout);
        etSearch = findViewById(R.id.et_search);

        // The first load starts here, before the click, search and touch listeners are attached.
        fetchData();
        fabAddUnitType.setOnClickListener(_click);
        etSearch.addTextChangedListener(textWatcher);
        etSearch.setOnTouchListener(_touch);
    }

    private final View.OnClickListener _click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view.getId() == R.id.fab_add_unit_type){
                Intent intent = new Intent(ProductUnitTypeActivity.this, AddProductUnitTypeActivity.class);
                // Request code 1 is shared with the edit path; onActivityResult ignores the code
                // and refetches on any RESULT_OK.
                startActivityForResult(intent, 1);
                closeFabMenu();
            }
        }
    };

    public void fetchData(){
        // Only the first load freezes the list and disables the add button, because cancelShimmer
        // clears isShimmer and later refreshes skip this step.
        if(itemFilterListAdapter.isShimmer){
            showShimmer();
        }
        GeneralService.getInstance(_callBack).getProductUnitTypeList(ProductUnitTypeActivity.this);
    }

    private void showShimmer() {
        rvProductUnitTypeList.setLayoutFrozen(true);
        fabAddUnitType.setEnabled(false);
    }

    /**
     * Ends any loading state whatever the outcome, stopping the swipe spinner and re-enabling the
     * add button. On failure the adapter is handed the current contents of itemFilterModelList,
     * which is the last successful list because it is cleared only on success, and the list is
     * swapped for the error layout.
     */
    private void cancelShimmer(boolean isSuccess) {
        itemFilterListAdapter.isShimmer = false;
        itemFilterListAdapter.notifyDataSetChanged();
        rvProductUnitTypeList.setLayoutFrozen(false);
        mSwipeRefreshLayout.setRefreshing(false);
        fabAddUnitType.setEnabled(true);
        if(isSuccess == true){
            rvProductUnitTypeList.setVisibility(View.VISIBLE);
            liErrorLayout.setVisibility(View.GONE);
        }else{
            itemFilterListAdapter.updateData(itemFilterModelList);
            rvProductUnitTypeList.setVisibility(View.GONE);
            liErrorLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK){
            fetchData();
        }
    }

    private final CallBack _callBack = new CallBack() {
        @Override
        public void onSuccess(int requestCode, ReqRes reqRes) {
            // 509: unit type list, 510: status change
            if (requestCode == 509) {
                try {
                    JSONArray array = null;
                    if(reqRes.errorCode == 0) {
                        if(reqRes.resBody.has("values")){
                            array = reqRes.resBody.getJSONArray("values");
                        }
                        if(array != null && array.length() > 0) {
                            AppLogger.log("Unit Type List : " + array);
                            // The clear is needed because makeListFromJsonArray appends to this
                            // same list and returns it.
                            itemFilterModelList.clear();
                            itemFilterListAdapter.updateData(makeListFromJsonArray(array));
                            cancelShimmer(true);
                            // Clearing the search fires textWatcher, which filters with empty text
                            // so the new data shows unfiltered.
                            etSearch.setText("");
                        }else{
                            cancelShimmer(false);
                            snackBar(rlMainLayout, getString(R.string.error_message_no_records_found));
                        }
                    }else if(reqRes.errorCode == 2500){
                        cancelShimmer(false);
                        snackBar(rlMainLayout, getString(R.string.error_message_no_records_found));
                    }else{
                        cancelShimmer(false);
                        snackBar(rlMainLayout, getString(R.string.error_message_something_went_wrong));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    cancelShimmer(false);
                    snackBar(rlMainLayout, e.getMessage());
                }
            }else  if (requestCode == 510) {
                try {
                    AppLogger.log(reqRes.errorMessage);
                    // On success no loading state is cleared here, because fetchData runs next and
                    // its 509 reply calls cancelShimmer.
                    if(reqRes.errorCode == 0) {
                        if(statusCode == 1){
                            snackBar(rlMainLayout, getString(R.string.success_message_unit_type_active));
                        }else if(statusCode == 2){
                            snackBar(rlMainLayout, getString(R.string.success_message_unit_type_blocked));
                        }else if(statusCode == 3){
                            snackBar(rlMainLayout, getString(R.string.success_message_unit_type_deleted));
                        }
                        fetchData();
                    }else{
                        // A non-zero error code shows the server message and leaves the list as it
                        // was, without reloading.
                        snackBar(rlMainLayout, reqRes.errorMessage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    cancelShimmer(false);
                    snackBar(rlMainLayout, e.getMessage());
                }
            }
        }

        @Override
        public void onError(int requestCode, String msg) {
            AppLogger.log(msg);
            cancelShimmer(false);
            snackBar(rlMainLayout, msg);
        }
    };

    // Item actions from the list: 1 edit, 2 delete, 3 block, 4 activate
    private final Handler _handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AppLogger.log("CLICKED >>>> ");
            // Messages whose obj is not an ItemFilterModel are ignored, and so are what values
            // outside 1 to 4.
            if (msg.obj instanceof ItemFilterModel) {
                closeFabMenu();
                ItemFilterModel itemFilterModel = (ItemFilterModel) msg.obj;
                if (msg.what == 1) {
                    AppLogger.log("EDIT >>>> " + itemFilterModel.itemFilterId);
                    Intent intent = new Intent(ProductUnitTypeActivity.this, AddProductUnitTypeActivity.class);
                    intent.putExtra("unit_type", itemFilterModel);
                    startActivityForResult(intent, 1);
                } else if (msg.what == 2) {
                    AppLogger.log("DELETE >>>> " + itemFilterModel.itemFilterId);
                    // Delete, block and activate only store the target and the status here;
                    // nothing is sent until the user accepts the dialog.
                    itemFilterId = itemFilterModel.itemFilterId;
                    statusCode =  3;
                    AppUtils.getInstance().showConfirm(11,
                            getString(R.string.delete_unit_type_text),
                            getString(R.string.warning_field_delete_unit_type),
                            confirmCallBack, ProductUnitTypeActivity.this);
                } else if (msg.what == 3) {
                    AppLogger.log("BLOCK >>>> " + itemFilterModel.itemFilterId);
                    itemFilterId = itemFilterModel.itemFilterId;
                    statusCode = 2;
                    AppUtils.getInstance().showConfirm(12,
                            getString(R.string.block_unit_type_text),
                            getString(R.string.warning_field_block_unit_type),
                            confirmCallBack, ProductUnitTypeActivity.this);
                } else if (msg.what == 4) {
                    AppLogger.log("ACTIVE >>>> " + itemFilterModel.itemFilterId);
                    itemFilterId = itemFilterModel.itemFilterId;
                    statusCode =  1;
                    AppUtils.getInstance().showConfirm(13,
                            getString(R.string.active_unit_type_text),
                            getString(R.string.warning_field_active_unit_type),
                            confirmCallBack, ProductUnitTypeActivity.this);
                }
            }

        }
    };

    /**
     * Turns each JSON object into an ItemFilterModel and appends it to itemFilterModelList. An
     * element that throws is logged and skipped, so a bad row drops only itself. For an array of
     * three objects where the second is not a JSONObject, the list gains two models.
     */
    private List<ItemFilterModel> makeListFromJsonArray(JSONArray list) {
        if(list != null && list.length() > 0){
            for(int i = 0; i < list.length(); i++){
                try {
                    ItemFilterModel itemFilterModel = new ItemFilterModel();
                    JSONObject object = list.getJSONObject(i);
                    itemFilterModel.itemFilterId = AppUtils.getLongValueFromJson(object, "unit_type_id");
                    itemFilterModel.itemFilterName = AppUtils.getStringValueFromJson(object, "unit_type_name");
                    itemFilterModel.itemFilterNameLocal = AppUtils.getStringValueFromJson(object, "unit_type_name_local");
                    String resStr = AppUtils.getStringValueFromJson(object, "unit_type_image");
                    // A non-empty image path such as "img/u.png" becomes AppCons.BASE_URL +
                    // "img/u.png"; an empty one leaves itemFilterImage unset.
                    if(!"".equals(resStr)) {
                        resStr = AppCons.BASE_URL + resStr;
                        itemFilterModel.itemFilterImage = resStr;
                    }
                    itemFilterModel.itemFilterStatusId = AppUtils.getLongValueFromJson(object, "unit_type_status");
                    itemFilterModelList.add(itemFilterModel);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        // Returns the shared field rather than a new list, so the adapter and this activity hold
        // the same list.
        return itemFilterModelList;
    }

    // Confirm dialogs: 11 delete, 12 block, 13 activate
    private final CallBack confirmCallBack = new CallBack() {
        @Override
        public void onSuccess(int requestCode, ReqRes reqRes) {
            // Maps dialog codes to the status values sent to the server: 11 becomes 3, 12 becomes
            // 2 and 13 becomes 1, matching what _handler stored in statusCode.
            if (requestCode == 11) {
                GeneralService.getInstance(_callBack).changeUnitTypeStatus(ProductUnitTypeActivity.this, 3, itemFilterId);
            } else if (requestCode == 12) {
                GeneralService.getInstance(_callBack).changeUnitTypeStatus(ProductUnitTypeActivity.this, 2, itemFilterId);
            } else if (requestCode == 13) {
                GeneralService.getInstance(_callBack).changeUnitTypeStatus(ProductUnitTypeActivity.this, 1, itemFilterId);
            }
        }

        @Override
        public void onError(int requestCode, String msg) {

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Falls back to "en" when no language preference is stored, and reapplies the language on
        // every resume.
        localLang = prefGetString("LOCAL_LANGUAGE") != null ? prefGetString("LOCAL_LANGUAGE"): "en";
        changeLocalLanguage(localLang);
    }

    private void closeFabMenu() {
        fabMenu.close(true);
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Shows the clear icon while there is text and the filter icon when the field is
            // empty; _touch relies on this end drawable for its hit area.
            if (!TextUtils.isEmpty(etSearch.getText())) {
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
            // Each edit re-filters the adapter with the full current text, including empty text,
            // which resets the filter.
            itemFilterListAdapter.getFilter().filter(s);
            if (!TextUtils.isEmpty(etSearch.getText())) {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
            } else {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
            }
        }
    };

    // Clears the search text when the trailing drawable is tapped
    private final View.OnTouchListener _touch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A tap counts as a clear only on finger lift and only when its x position falls
            // within the width of the end drawable, measured back from the field's right edge.
            if (event.getAction() == MotionEvent.ACTION_UP&& event.getRawX() >= etSearch.getRight() - etSearch.getCompoundDrawables()[2].getBounds().width()) {
                etSearch.setText("");
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
                // Returning true consumes the lift, so the tap on the icon does not also reach the
                // EditText.
                return true;
            }
            return false;
        }
    };

}
