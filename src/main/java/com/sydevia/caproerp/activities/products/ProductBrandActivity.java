/*
 * Android screen that loads product brands through GeneralService into a filterable list and opens
 * AddProductBrandActivity to add or edit one. Row actions come back from the adapter as Handler
 * messages. Delete, block and activate each store the brand id and a status code in fields, ask
 * for confirmation, and then request the status change. The brand-list reply (code 506) and the
 * status-change reply (code 507) both go to the same callback, which ends the loading state and
 * picks between the list and the error layout. A status change that succeeds, or a return from the
 * add/edit screen with RESULT_OK, reloads the list.
 */
package com.sydevia.caproerp.activities.products;

import android.content.Intent;
import com.sydevia.caproerp.cons.AppCons;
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

public class ProductBrandActivity extends SuperActivity {

    private RecyclerView rvProductBrandList;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private FloatingActionMenu fabMenu;
    private FloatingActionButton fabAddBrand;
    /**
     * Working buffer that makeListFromJsonArray appends to and returns, so the adapter is handed
     * this same list object. On failure, cancelShimmer passes it to the adapter again with
     * whatever it still holds.
     */
    private List<ItemFilterModel> itemFilterModelList = new ArrayList<>();
    private ItemFilterListAdapter itemFilterListAdapter;

    private View rlMainLayout;
    private View liErrorLayout;
    /**
     * Pending action state, written in the handler and read after confirmation. statusCode uses 1
     * for active, 2 for blocked and 3 for deleted, matching the success messages in the 507
     * branch.
     */
    private long itemFilterId = 0;
    private int statusCode = 0;
    private EditText etSearch;
    private String localLang = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_brand);

        initView();
    }

    private void initView() {

        rvProductBrandList = findViewById(R.id.rv_product_brand_list);

        // The adapter starts with no data and gets the handler, so row actions arrive as messages
        // in _handler.
        itemFilterListAdapter = new ItemFilterListAdapter(this, null, _handler, "PBRALT");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rvProductBrandList.setLayoutManager(linearLayoutManager);
        rvProductBrandList.setAdapter(itemFilterListAdapter);

        mSwipeRefreshLayout = findViewById(R.id.swipe_to_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        // Pull to refresh reloads the list. The spinner is stopped only in cancelShimmer, which
        // runs on every reply path of a list load.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                fetchData();
            }
        });

        fabMenu = findViewById(R.id.fab_menu);
        fabAddBrand = findViewById(R.id.fab_add_brand);

        rlMainLayout = findViewById(R.id.rl_main_layout);
        liErrorLayout = findViewById(R.id.li_error_layout);
        etSearch = findViewById(R.id.et_search);

        // The adapter and all the views used by the callback are assigned above this call, because
        // fetchData reads the adapter and its reply touches those views.
        fetchData();

        fabAddBrand.setOnClickListener(_click);

        etSearch.addTextChangedListener(textWatcher);

        etSearch.setOnTouchListener(_touch);
    }

    public void fetchData() {

        // isShimmer is cleared for good in cancelShimmer, so only the first load freezes the list
        // and disables the add button. Later refreshes skip this step.
        if (itemFilterListAdapter.isShimmer){
            showShimmer();
        }

        GeneralService.getInstance(_callBack).getProductBrandList(this);

    }

    private void showShimmer() {
        // Freezing the layout blocks scrolling and layout passes on placeholder rows, and
        // disabling the button stops the add screen from opening mid-load.
        rvProductBrandList.setLayoutFrozen(true);
        fabAddBrand.setEnabled(false);
    }

    private void cancelShimmer(boolean isSuccess) {
        itemFilterListAdapter.isShimmer = false;
        itemFilterListAdapter.notifyDataSetChanged();
        mSwipeRefreshLayout.setRefreshing(false);
        rvProductBrandList.setLayoutFrozen(false);
        fabAddBrand.setEnabled(true);

        if (isSuccess) {
            rvProductBrandList.setVisibility(View.VISIBLE);
            liErrorLayout.setVisibility(View.GONE);
        } else {
            // The list is hidden behind the error layout, but the adapter still holds the previous
            // rows, or none if nothing has loaded yet.
            itemFilterListAdapter.updateData(itemFilterModelList);
            rvProductBrandList.setVisibility(View.GONE);
            liErrorLayout.setVisibility(View.VISIBLE);
        }
    }

    private void closeFabMenu() {
        fabMenu.close(true);
    }

    private final View.OnClickListener _click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.fab_add_brand) {
                Intent intent = new Intent(ProductBrandActivity.this, AddProductBrandActivity.class);
                // onActivityResult ignores the request code and reloads on any RESULT_OK.
                startActivityForResult(intent, 1);
                closeFabMenu();
            }
        }
    };

    private final CallBack _callBack = new CallBack() {
        @Override
        public void onSuccess(int code, ReqRes reqRes) {

            // The 506 branch parses a brand list. The 507 branch handles the outcome of a status
            // change.
            if (code == 506) {
                try {

                    // errorCode 0 means success. 2500 is shown as "no records", and any other code
                    // as a generic error.
                    if (reqRes.errorCode == 0) {

                        JSONArray jsonArray = null;

                        // A missing "values" key leaves jsonArray null, which is handled the same
                        // way as an empty array.
                        if (reqRes.resBody.has("values")) {
                            jsonArray = reqRes.resBody.getJSONArray("values");
                        }

                        if (jsonArray != null && jsonArray.length() > 0) {
                            AppLogger.log("Brand List : " + jsonArray);
                            // makeListFromJsonArray appends to this same list, so without clearing
                            // it each reload would duplicate every row.
                            itemFilterModelList.clear();
                            itemFilterListAdapter.updateData(makeListFromJsonArray(jsonArray));
                            cancelShimmer(true);

                            // Clearing the search text fires textWatcher, which runs an empty
                            // filter over the new data and resets the icon to the filter icon.
                            etSearch.setText("");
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
            } else if (code == 507) {
                try {

                    AppLogger.log(reqRes.errorMessage);
                    if (reqRes.errorCode == 0) {

                        // The message is chosen by the statusCode the handler stored before
                        // confirmation. The reload that follows does not show the shimmer, because
                        // isShimmer is already false.
                        if (statusCode == 1) {
                            snackBar(rlMainLayout, getString(R.string.success_message_brand_active));
                        } else if (statusCode == 2) {
                            snackBar(rlMainLayout, getString(R.string.success_message_brand_blocked));
                        } else if (statusCode == 3) {
                            snackBar(rlMainLayout, getString(R.string.success_message_brand_deleted));
                        }

                        fetchData();
                    } else {
                        // A failed status change also hides an already loaded list and shows the
                        // error layout.
                        cancelShimmer(false);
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
        public void onError(int code, String error) {
            // Any request failure reported through onError shows the error layout and the message.
            AppLogger.log(error);
            cancelShimmer(false);
            snackBar(rlMainLayout, error);
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            fetchData();
        }
    }

    /**
     * msg.what selects the row action: 1 edit, 2 delete, 3 block, 4 activate. Messages whose obj
     * is not an ItemFilterModel are ignored.
     */
    private final Handler _handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AppLogger.log("CLICKED >>>> ");
            if (msg.obj instanceof ItemFilterModel) {
                closeFabMenu();
                ItemFilterModel filterModel = (ItemFilterModel) msg.obj;
                if (msg.what == 1) {
                    AppLogger.log("EDIT >>>> " + filterModel.itemFilterId);
                    Intent intent = new Intent(ProductBrandActivity.this, AddProductBrandActivity.class);
                    // putExtra only accepts an object like this if ItemFilterModel is Serializable
                    // or Parcelable.
                    intent.putExtra("brand", filterModel);
                    startActivityForResult(intent, 1);
                } else if (msg.what == 2) {
                    AppLogger.log("DELETE >>>> " + filterModel.itemFilterId);
                    // The id and status are kept in fields because the user's answer arrives later
                    // in confirmCallBack, which reads them.
                    itemFilterId = filterModel.itemFilterId;
                    statusCode = 3;
                    AppUtils.getInstance().showConfirm(11, getString(R.string.delete_brand_text), getString(R.string.warning_field_delete_brand), confirmCallBack, ProductBrandActivity.this);
                } else if (msg.what == 3) {
                    AppLogger.log("BLOCK >>>> " + filterModel.itemFilterId);
                    itemFilterId = filterModel.itemFilterId;
                    statusCode = 2;
                    AppUtils.getInstance().showConfirm(12, getString(R.string.block_brand_text), getString(R.string.warning_field_block_brand), confirmCallBack, ProductBrandActivity.this);
                } else if (msg.what == 4) {
                    AppLogger.log("ACTIVE >>>> " + filterModel.itemFilterId);
                    itemFilterId = filterModel.itemFilterId;
                    statusCode = 1;
                    AppUtils.getInstance().showConfirm(13, getString(R.string.active_brand_text), getString(R.string.warning_field_active_brand), confirmCallBack, ProductBrandActivity.this);
                }
            }
        }
    };

    /**
     * The slug is the first argument given to showConfirm, and it maps 11, 12 and 13 to status 3,
     * 2 and 1, mirroring statusCode. An onError report sends no request.
     */
    private final CallBack confirmCallBack = new CallBack() {
        @Override
        public void onSuccess(int slug, ReqRes data) {
            if (slug == 11) {
                GeneralService.getInstance(_callBack).changeBrandStatus(ProductBrandActivity.this, 3, itemFilterId);
            } else if (slug == 12) {
                GeneralService.getInstance(_callBack).changeBrandStatus(ProductBrandActivity.this, 2, itemFilterId);
            } else if (slug == 13) {
                GeneralService.getInstance(_callBack).changeBrandStatus(ProductBrandActivity.this, 1, itemFilterId);
            }
        }

        @Override
        public void onError(int slug, String message) {
        }
    };


    /**
     * Each array element is parsed on its own, and an element that throws is skipped while the
     * loop goes on. For example, with three elements where the second is not an object, two models
     * are appended. The image field gets the AppCons.BASE_URL prefix only when the image is
     * non-empty; otherwise itemFilterImage keeps its default.
     */
    private List<ItemFilterModel> makeListFromJsonArray(JSONArray jsonArray) {
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    ItemFilterModel itemFilterModel = new ItemFilterModel();
                    JSONObject object = jsonArray.getJSONObject(i);

                    itemFilterModel.itemFilterId = AppUtils.getLongValueFromJson(object, "brand_id");
                    itemFilterModel.itemFilterName = AppUtils.getStringValueFromJson(object, "brand_name");
                    itemFilterModel.itemFilterNameLocal = AppUtils.getStringValueFromJson(object, "brand_name_local");
                    String image = AppUtils.getStringValueFromJson(object, "brand_image");
                    if (!TextUtils.isEmpty(image)){
                        itemFilterModel.itemFilterImage = AppCons.BASE_URL+image;
                    }
                    itemFilterModel.itemFilterStatusId = AppUtils.getLongValueFromJson(object, "brand_status");

                    itemFilterModelList.add(itemFilterModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return itemFilterModelList;
    }

    /**
     * The trailing icon is the clear icon while there is text and the filter icon when the field
     * is empty. It is set in both onTextChanged and afterTextChanged.
     */
    TextWatcher textWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!TextUtils.isEmpty(etSearch.getText())) {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
            } else {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
            }
        }
        public void afterTextChanged(Editable s) {
            // Every edit, including the programmatic clear after a load, re-filters the adapter
            // through its Filter.
            itemFilterListAdapter.getFilter().filter(s);
            if (!TextUtils.isEmpty(etSearch.getText())) {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
            } else {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
            }
        }
    };

    // Tapping the trailing drawable of the search field clears the search text
    private final View.OnTouchListener _touch = new View.OnTouchListener() {

        public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Index 2 of getCompoundDrawables is the right-hand drawable. The tap counts as a
                // hit when rawX is at or past the right edge minus the icon width, so with a right
                // edge of 1000 and a 48-wide icon, x must be at least 952.
                if (event.getRawX() >= (etSearch.getRight() - etSearch.getCompoundDrawables()[2].getBounds().width())) {

                    etSearch.setText("");
                    etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
                    // Returning true consumes the tap on the icon. Other touches return false so
                    // the field still gets focus and cursor placement.
                    return true;
                }

            }
            return false;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // The saved language is applied on every resume, falling back to "en" when no value is
        // stored.
        if (prefGetString("LOCAL_LANGUAGE") != null) {
            localLang = prefGetString("LOCAL_LANGUAGE");
        } else {
            localLang = "en";
        }
        changeLocalLanguage(localLang);

    }
}
