/*
 * Shows product categories from a service in a swipe-to-refresh list, with a search box that
 * filters the adapter and a floating button that opens the add screen. Fetches go through
 * GeneralService with _callBack: service 503 responses are parsed into ItemFilterModel entries for
 * the adapter, and 504 responses report a status change and start a new fetch. Row actions arrive
 * from the adapter as Handler messages. Delete, block and activate store the target id and status
 * in fields, then open a confirmation whose callback sends the change request.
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

public class ProductCategoryActivity extends SuperActivity {
    private RecyclerView rvProductCategoryList;
    private ItemFilterListAdapter itemFilterListAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private FloatingActionMenu fabMenu;
    private FloatingActionButton fabAddCategory;
    private EditText etSearch;
    private View rlMainLayout, liErrorLayout;
    /**
     * Buffer that makeListFromJsonArray appends to and returns, and that is then handed to the
     * adapter; the 503 success path clears it before each parse.
     */
    private List<ItemFilterModel> itemFilterModelList = new ArrayList<>();
    /**
     * Id of the row whose status change is awaiting confirmation; set by _handler and read by
     * confirmCallBack when the request is sent.
     */
    private long itemFilterId = 0;
    /**
     * Pending status set with itemFilterId (1 active, 2 blocked, 3 deleted); the 504 response uses
     * it to pick its success message.
     */
    private int statusCode = 0;
    private String localLang = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_category);
        initView();
    }

    private void initView() {
        rvProductCategoryList = findViewById(R.id.rv_product_category_list);
        // The adapter starts with no data and gets this activity's _handler, so taps on row
        // actions come back as messages handled below; "PCATLT" is passed as is.
        itemFilterListAdapter = new ItemFilterListAdapter(ProductCategoryActivity.this, null, _handler, "PCATLT");
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ProductCategoryActivity.this);
        rvProductCategoryList.setLayoutManager(linearLayoutManager);
        rvProductCategoryList.setAdapter(itemFilterListAdapter);
        mSwipeRefreshLayout = findViewById(R.id.swipe_to_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchData();
            }
        });
        fabMenu = findViewById(R.id.fab_menu);
        fabAddCategory = findViewById(R.id.fab_add_category);
        rlMainLayout = findViewById(R.id.rl_main_layout);
        liErrorLayout = findViewById(R.id.li_error_layout);
        etSearch = findViewById(R.id.et_search);
        // The first fetch starts here, before the click, text and touch listeners are attached.
        fetchData();
        fabAddCategory.setOnClickListener(_click);
        etSearch.addTextChangedListener(textWatcher);
        etSearch.setOnTouchListener(_touch);
    }

    public void fetchData() {
        // Freezing happens only while the adapter's isShimmer flag is set; cancelShimmer clears it
        // and nothing in this class sets it again, so pull-to-refresh fetches skip this step.
        if (itemFilterListAdapter.isShimmer) {
            showShimmer();
        }
        GeneralService.getInstance(_callBack).getProductCategoryList(ProductCategoryActivity.this);
    }

    private void showShimmer() {
        // While loading, the list is frozen so it can't be scrolled and the add button is
        // disabled; cancelShimmer undoes both.
        rvProductCategoryList.setLayoutFrozen(true);
        fabAddCategory.setEnabled(false);
    }

    private void cancelShimmer(boolean isSuccess) {
        // Called on every outcome of a fetch: clears the flag, redraws, and stops the refresh
        // spinner. On failure it hands the current buffer to the adapter and swaps the list for
        // the error layout.
        itemFilterListAdapter.isShimmer = false;
        itemFilterListAdapter.notifyDataSetChanged();
        rvProductCategoryList.setLayoutFrozen(false);
        mSwipeRefreshLayout.setRefreshing(false);
        fabAddCategory.setEnabled(true);
        if (isSuccess) {
            rvProductCategoryList.setVisibility(View.VISIBLE);
            liErrorLayout.setVisibility(View.GONE);
        } else {
            itemFilterListAdapter.updateData(itemFilterModelList);
            rvProductCategoryList.setVisibility(View.GONE);
            liErrorLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code with RESULT_OK refetches; both launches of the add/edit screen here use
        // request code 1.
        if (resultCode== Activity.RESULT_OK) {
            fetchData();
        }
    }

    private final CallBack _callBack = new CallBack() {
        @Override
        public void onSuccess(int serviceId, ReqRes req) {
            // 503: category list, 504: category status change
            if (serviceId == 503) {
                try {
                    // A list is shown only for error code 0 with a non-empty "values" array; a
                    // missing or empty array falls to the no-records branch.
                    if (req.errorCode == 0) {
                        JSONArray categoryArray = null;
                        if (req.resBody.has("values")) {
                            categoryArray = req.resBody.getJSONArray("values");
                        }
                        if (categoryArray != null && categoryArray.length() > 0) {
                            AppLogger.log("Category List : " + categoryArray);
                            // Clearing first is required because makeListFromJsonArray appends to
                            // this field; without it every refresh would repeat the earlier
                            // categories.
                            itemFilterModelList.clear();
                            itemFilterListAdapter.updateData(makeListFromJsonArray(categoryArray));
                            cancelShimmer(true);
                            // Emptying the search box fires textWatcher, which runs the adapter
                            // filter with empty text over the new data.
                            etSearch.setText("");
                        } else {
                            snackBar(rlMainLayout, getString(R.string.error_message_no_records_found));
                            cancelShimmer(false);
                        }
                    } else if (req.errorCode == 2500) {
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
            } else if (serviceId == 504) {
                try {
                    AppLogger.log(req.errorMessage);
                    if (req.errorCode == 0) {
                        // The message comes from the statusCode stored before the confirmation,
                        // not from the response. Any other value shows no message but still
                        // refetches.
                        if (statusCode == 1) {
                            snackBar(rlMainLayout, getString(R.string.success_message_category_active));
                        } else if (statusCode == 2) {
                            snackBar(rlMainLayout, getString(R.string.success_message_category_blocked));
                        } else if (statusCode == 3) {
                            snackBar(rlMainLayout, getString(R.string.success_message_category_deleted));
                        }
                        // Refetching reloads the list so the row shows its new status.
                        fetchData();
                    } else {
                        snackBar(rlMainLayout, req.errorMessage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    cancelShimmer(false);
                    snackBar(rlMainLayout, e.getMessage());
                }
            }
        }

        @Override
        public void onError(int serviceId, String message) {
            // Shared by both services: any request failure resets the loading state and shows the
            // message as given.
            AppLogger.log(message);
            cancelShimmer(false);
            snackBar(rlMainLayout, message);
        }
    };

    /**
     * Receives row actions from the adapter; messages whose obj is not an ItemFilterModel are only
     * logged.
     */
    private final Handler _handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AppLogger.log("CLICKED >>>> ");
            if (msg.obj instanceof ItemFilterModel) {
                closeFabMenu();
                final ItemFilterModel itemFilter = (ItemFilterModel) msg.obj;
                // msg.what: 1 edit, 2 delete, 3 block, 4 activate
                if (msg.what == 1) {
                    AppLogger.log("EDIT >>>> " + itemFilter.itemFilterId);
                    Intent intent = new Intent(ProductCategoryActivity.this, AddProductCategoryActivity.class);
                    intent.putExtra("category", itemFilter);
                    // The tapped model goes to the edit screen as the "category" extra under
                    // request code 1, so a RESULT_OK return refetches.
                    startActivityForResult(intent, 1);
                } else if (msg.what == 2) {
                    AppLogger.log("DELETE >>>> " + itemFilter.itemFilterId);
                    itemFilterId = itemFilter.itemFilterId;
                    statusCode = 3;
                    // Confirmation ids 11, 12 and 13 are mapped back to statuses 3, 2 and 1 in
                    // confirmCallBack.
                    AppUtils.getInstance().showConfirm(11, getString(R.string.delete_category_text), getString(R.string.warning_field_delete_category), confirmCallBack, ProductCategoryActivity.this);
                } else if (msg.what == 3) {
                    AppLogger.log("BLOCK >>>> " + itemFilter.itemFilterId);
                    itemFilterId = itemFilter.itemFilterId;
                    statusCode = 2;
                    AppUtils.getInstance().showConfirm(12, getString(R.string.block_category_text), getString(R.string.warning_field_block_category), confirmCallBack, ProductCategoryActivity.this);
                } else if (msg.what == 4) {
                    AppLogger.log("ACTIVE >>>> " + itemFilter.itemFilterId);
                    itemFilterId = itemFilter.itemFilterId;
                    statusCode = 1;
                    AppUtils.getInstance().showConfirm(13, getString(R.string.active_category_text), getString(R.string.warning_field_active_category), confirmCallBack, ProductCategoryActivity.this);
                }
            }
        }
    };

    private final CallBack confirmCallBack = new CallBack() {
        @Override
        public void onSuccess(int serviceId, ReqRes req) {
            // Sends the status change for the confirmed dialog: 11 sends status 3, 12 sends 2, and
            // 13 sends 1, all for the stored itemFilterId. The reply reaches _callBack as service
            // 504.
            if (serviceId == 11) {
                GeneralService.getInstance(_callBack).changeCategoryStatus(ProductCategoryActivity.this, 3, itemFilterId);
            } else if (serviceId == 12) {
                GeneralService.getInstance(_callBack).changeCategoryStatus(ProductCategoryActivity.this, 2, itemFilterId);
            } else if (serviceId == 13) {
                GeneralService.getInstance(_callBack).changeCategoryStatus(ProductCategoryActivity.this, 1, itemFilterId);
            }
        }

        @Override
        public void onError(int serviceId, String errorMessage) {

        }
    };

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Shows the clear icon while there is text and the filter icon when the box is empty;
            // afterTextChanged repeats the same swap after filtering.
            if (!TextUtils.isEmpty(etSearch.getText())) {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
            } else {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs the adapter's Filter on every edit, so setting the text to "" also restores the
            // full list.
            itemFilterListAdapter.getFilter().filter(s);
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
            if (view.getId() == R.id.fab_add_category) {
                startActivityForResult(new Intent(ProductCategoryActivity.this, AddProductCategoryActivity.class), 1);
                closeFabMenu();
            }
        }
    };

    private final View.OnTouchListener _touch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Touch on the right drawable clears the search text
                if (event.getRawX() >= (etSearch.getRight() - etSearch.getCompoundDrawables()[2].getBounds().width())) {
                    // A release over the right drawable clears the text, sets the filter icon and
                    // returns true, which consumes the touch; any other touch returns false and is
                    // left to the EditText.
                    etSearch.setText("");
                    etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Appends one model per array element to itemFilterModelList and returns that field, not a new
     * list. An element that throws while being read is printed and skipped, so the rest still
     * load.
     */
    private List<ItemFilterModel> makeListFromJsonArray(JSONArray jsonArray) {
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    ItemFilterModel itemFilter = new ItemFilterModel();
                    JSONObject jsonObj = jsonArray.getJSONObject(i);

                    itemFilter.itemFilterId = AppUtils.getLongValueFromJson(jsonObj, "category_id");
                    itemFilter.itemFilterName = AppUtils.getStringValueFromJson(jsonObj, "category_name");
                    itemFilter.itemFilterNameLocal = AppUtils.getStringValueFromJson(jsonObj, "category_name_local");
                    String image = AppUtils.getStringValueFromJson(jsonObj, "category_image");
                    if (!"".equals(image)) {
                        // A non-empty path is prefixed with the base address, so "x.png" becomes
                        // AppCons.BASE_URL + "x.png"; an empty path leaves the model's image field
                        // at its default.
                        itemFilter.itemFilterImage = AppCons.BASE_URL + image;
                    }
                    itemFilter.itemFilterStatusId = AppUtils.getLongValueFromJson(jsonObj, "category_status");

                    itemFilterModelList.add(itemFilter);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return itemFilterModelList;
    }

    /**
     * Appends 30 sample entries to the same buffer: ids 0 to 29, names "Burger 0" to "Burger 29",
     * status 2 for i = 5, 10 and 15, and status 1 for the rest.
     */
    private List<ItemFilterModel> getTempList() {
        for (int i=0;i<30;i++) {
            ItemFilterModel itemFilter = new ItemFilterModel();
            itemFilter.itemFilterId = i+0;
            itemFilter.itemFilterName = "Burger " + i;
            itemFilter.itemFilterNameLocal = "burger";
            itemFilter.itemFilterImage = "https://i.pinimg.com/originals/a1/19/ee/a119ee2141fc6751a2f7c0fb4c86997d.jpg";
            if (i == 10 || i == 5 || i == 15)
                itemFilter.itemFilterStatusId = 2;
            else
                itemFilter.itemFilterStatusId = 1;

            itemFilterModelList.add(itemFilter);
        }
        return itemFilterModelList;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied on every resume, so a language change made elsewhere takes effect on return;
        // "en" is used when the preference is absent.
        localLang = (prefGetString("LOCAL_LANGUAGE") != null) ? prefGetString("LOCAL_LANGUAGE") : "en";
        changeLocalLanguage(localLang);
    }

    private void closeFabMenu(){
        // Closes the floating menu with animation before moving to another screen or confirmation.
        fabMenu.close(true);
    }
}
