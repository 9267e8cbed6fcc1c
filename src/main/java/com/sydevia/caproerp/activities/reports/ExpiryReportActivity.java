/*
 * Shows the stock expiry report as a searchable list. initView builds the views and starts the
 * first load, and pull-to-refresh loads again; each load goes through GeneralService, and its
 * result arrives in _callBack. On success the rows under "values" are parsed into productModelList
 * and handed to the adapter. cancelShimmer then ends the loading state and chooses between the
 * list and the error layout. The search box filters the adapter on every edit and swaps its right
 * icon between clear and filter; tapping the clear icon empties the box, which runs the filter
 * again with empty text.
 */
package com.sydevia.caproerp.activities.reports;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.adapters.ExpireProductListAdapter;
import com.sydevia.caproerp.models.ProductModel;
import com.sydevia.caproerp.services.GeneralService;
import com.sydevia.caproerp.services.base.CallBack;
import com.sydevia.caproerp.services.base.ReqRes;
import com.sydevia.caproerp.utils.AppLogger;
import com.sydevia.caproerp.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExpiryReportActivity extends SuperActivity {

    private RecyclerView rvExpiryProductList;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View rlMainLayout;
    private View liErrorLayout;
    private EditText etSearch;
    private ExpireProductListAdapter expireProductListAdapter;
    private String userType;
    /**
     * Holds the parsed rows. Each successful load clears and refills it, and this same list object
     * is passed to the adapter both on success and in cancelShimmer's failure path.
     */
    private List<ProductModel> productModelList = new ArrayList<>();

    private String localLang = "";

    ///LIFECYCLE METHOD
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expiry_report);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the saved language code every time the screen returns to the front, falling back
        // to "en" when none is stored, so a language changed elsewhere takes effect here.
        localLang = prefGetString("LOCAL_LANGUAGE") != null ? prefGetString("LOCAL_LANGUAGE") : "en";
        changeLocalLanguage(localLang);
    }

    ///INITIALIZATION
    private void initView() {
        rvExpiryProductList = findViewById(R.id.rv_expiry_product_list);
        mSwipeRefreshLayout = findViewById(R.id.swipe_to_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        rlMainLayout = findViewById(R.id.rl_main_layout);
        liErrorLayout = findViewById(R.id.li_error_layout);
        etSearch = findViewById(R.id.et_search);

        // Attached before any data arrives; cancelShimmer later switches its isShimmer flag off.
        expireProductListAdapter = new ExpireProductListAdapter(this, null, null);
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        rvExpiryProductList.setLayoutManager(mLayoutManager);
        rvExpiryProductList.setAdapter(expireProductListAdapter);

        userType = getValuesFromSharedPref("user_type");

        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        fetchData();
                    }
                }
        );

        // Starts the first load; later loads come only from the pull-to-refresh gesture.
        fetchData();

        etSearch.addTextChangedListener(textWatcher);
        etSearch.setOnTouchListener(_touch);
    }

    ///FETCH DATA
    public void fetchData() {
        // Nothing is returned here; the outcome is delivered to _callBack.
        GeneralService.getInstance(_callBack).getStockExpiryReport(this);
    }

    ///ERROR & SUCCESS RESPONSE
    private final CallBack _callBack = new CallBack() {
        @Override
        public void onSuccess(int serviceId, ReqRes response) {
            // Only responses tagged with service id 542 are handled; any other id is ignored.
            if (serviceId == 542) {
                try {
                    // Code 0 with a non-empty "values" array shows the list. Code 0 with a missing
                    // or empty array, and code 2500, both show the no-records message. Any other
                    // code shows a generic error.
                    if (response.errorCode == 0) {
                        JSONArray productArray = null;
                        if (response.resBody.has("values")) {
                            productArray = response.resBody.getJSONArray("values");
                        }
                        if (productArray != null && productArray.length() > 0) {
                            AppLogger.log("Product List : " + productArray);
                            // Cleared before parsing because makeListFromJsonArray appends to this
                            // list; without it a refresh would show every row twice.
                            productModelList.clear();
                            expireProductListAdapter.updateData(makeListFromJsonArray(productArray));
                            cancelShimmer(true);
                        } else {
                            cancelShimmer(false);
                            snackBar(rlMainLayout, getString(R.string.error_message_no_records_found));
                        }
                    } else if (response.errorCode == 2500) {
                        cancelShimmer(false);
                        snackBar(rlMainLayout, getString(R.string.error_message_no_records_found));
                    } else {
                        cancelShimmer(false);
                        snackBar(rlMainLayout, getString(R.string.error_message_something_went_wrong));
                    }

                } catch (Exception e) {
                    // A JSON failure hides the list and puts the exception's own message in the
                    // snackbar.
                    e.printStackTrace();
                    cancelShimmer(false);
                    snackBar(rlMainLayout, e.getMessage());
                }
            }
        }

        @Override
        public void onError(int serviceId, String message) {
            AppLogger.log(message);
            cancelShimmer(false);
            snackBar(rlMainLayout, message);
        }
    };

    ///SHIMMER OPERATIONS
    private void cancelShimmer(boolean isSuccess) {
        // Runs on every outcome and stops both the refresh spinner and the adapter's placeholder
        // state. On failure the adapter is given productModelList as it stands, holding the last
        // successful rows or nothing, while the list is hidden behind the error layout.
        mSwipeRefreshLayout.setRefreshing(false);
        rvExpiryProductList.setLayoutFrozen(false);
        expireProductListAdapter.isShimmer = false;
        if (isSuccess) {
            rvExpiryProductList.setVisibility(View.VISIBLE);
            liErrorLayout.setVisibility(View.GONE);
        } else {
            expireProductListAdapter.updateData(productModelList);
            rvExpiryProductList.setVisibility(View.GONE);
            liErrorLayout.setVisibility(View.VISIBLE);
        }
    }

    ///SET JSON TO OBJECT
    private List<ProductModel> makeListFromJsonArray(JSONArray values) {
        // Appends one ProductModel per array entry to productModelList and returns that same list.
        // A row that throws while being read is skipped and the loop goes on, so three entries
        // with one bad one give two rows.
        if (values != null && values.length() > 0) {
            for (int i = 0; i < values.length(); i++) {
                try {
                    ProductModel productModel = new ProductModel();
                    JSONObject jsonObject = values.getJSONObject(i);

                    productModel.productId = AppUtils.getLongValueFromJson(jsonObject, "product_id");
                    productModel.productName = AppUtils.getStringValueFromJson(jsonObject, "product_name");
                    productModel.productNameLocal = AppUtils.getStringValueFromJson(jsonObject, "product_name_local");
                    productModel.barcode = AppUtils.getStringValueFromJson(jsonObject, "barcode");
                    productModel.categoryId = AppUtils.getLongValueFromJson(jsonObject, "category_id");
                    productModel.brandId = AppUtils.getLongValueFromJson(jsonObject, "brand_id");
                    productModel.unitTypeId = AppUtils.getLongValueFromJson(jsonObject, "unit_type_id");
                    productModel.stock = AppUtils.getDoubleValueFromJson(jsonObject, "stock_user_wise");
                    productModel.mrp = AppUtils.getDoubleValueFromJson(jsonObject, "mrp");
                    productModel.price = AppUtils.getDoubleValueFromJson(jsonObject, "price");
                    productModel.tax = AppUtils.getDoubleValueFromJson(jsonObject, "tax");
                    productModel.expireDate = AppUtils.getStringValueFromJson(jsonObject, "expire_date");
                    // Taken from saved preferences rather than from the row, so every row gets the
                    // same currency code.
                    productModel.currencyCode = getValuesFromSharedPref("currency_code");

                    String imageUrl = AppUtils.getStringValueFromJson(jsonObject, "product_image");
                    // An empty image path leaves imageUrl unset. Otherwise the API path is cut
                    // from the base URL and the image path is appended: a base of
                    // "srv/index.php/api/GeneralApis/" with "img/p.png" gives "srv/img/p.png".
                    if (!"".equals(imageUrl)) {
                        productModel.imageUrl = getBaseUrl().replace("index.php/api/GeneralApis/", "") + imageUrl;
                    }
                    productModel.statusId = AppUtils.getLongValueFromJson(jsonObject, "product_status");

                    productModelList.add(productModel);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return productModelList;
    }

    ///SEARCH LOGIC
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Shows the clear icon while the box has text and the filter icon while it is empty;
            // afterTextChanged repeats the same check.
            if (!TextUtils.isEmpty(etSearch.getText())) {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
            } else {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs on every edit, including the clear done by the touch listener.
            expireProductListAdapter.getFilter().filter(s);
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
                // Counts a release as a hit on the clear icon when it lands within the width of
                // the right drawable, measured from the box's right edge in the box's own
                // coordinates. It assumes a right drawable is always set,
                // which the watcher keeps true once text changes.
                if (event.getX() >= (etSearch.getWidth() - etSearch.getCompoundDrawables()[2].getBounds().width())) {
                    etSearch.setText("");
                    etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
                    // Returning true consumes the release so the field does not also act on it;
                    // every other touch returns false and keeps the field's normal behaviour.
                    return true;
                }
            }
            return false;
        }
    };

}
