/*
 * Shows a price report of the batches of one product over a date range, and lets the user pick
 * that product from an autocomplete list. On create it reads an optional product from the intent,
 * wires up the views, requests the full product list for the autocomplete, and requests the report
 * at once if a product was passed in. Both network replies arrive through one shared callback that
 * tells them apart by service id, parses the JSON into model lists and hands them to their
 * adapters, while cancelShimmer switches between the list and the error layout.
 * selectedProductModel is the shared state: it is set by the intent or by an autocomplete pick,
 * cleared when a field is emptied, and must be non-null before callAPI runs. Dates are shown as
 * dd-MM-yyyy and sent as yyyy-MM-dd.
 */
package com.sydevia.caproerp.activities.reports;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.adapters.ProductBatchListAdapter;
import com.sydevia.caproerp.adapters.autocomplete.AutoCompleteProductAdapter;
import com.sydevia.caproerp.models.KeyValueModel;
import com.sydevia.caproerp.models.ProductBatchModel;
import com.sydevia.caproerp.models.ProductModel;
import com.sydevia.caproerp.services.GeneralService;
import com.sydevia.caproerp.services.base.CallBack;
import com.sydevia.caproerp.services.base.DataPorter;
import com.sydevia.caproerp.services.base.ReqRes;
import com.sydevia.caproerp.utils.AppDateUtils;
import com.sydevia.caproerp.utils.AppLogger;
import com.sydevia.caproerp.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductBatchReportActivity extends SuperActivity {

    /**
     * Product whose batches are reported; every caller of callAPI checks it for null first,
     * because callAPI reads its productId directly.
     */
    private ProductModel selectedProductModel;
    private View rlMainLayout, liErrorLayout, liFilter, liSearch;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView rvProductBatchList;
    private ProductBatchListAdapter productBatchListAdapter;

    private EditText etSearch, etStartDate, etEndDate;
    private View flSearch;
    private ImageView ivSearch;
    /**
     * Starts false, which matches the filter row being visible and the search icon being set in
     * initView.
     */
    private boolean showSearchBox = false;

    private AutoCompleteTextView acTxtProductName;
    private AutoCompleteProductAdapter autoCompleteProductAdapter;
    /**
     * Reused backing list, also given to the autocomplete adapter at construction;
     * makeProductListFromJsonArray clears, refills and returns this same instance.
     */
    private ArrayList<ProductModel> productModelList = new ArrayList<>();
    /**
     * Reused backing list for batches; cancelShimmer reads whether it is empty to decide whether
     * to show the error layout.
     */
    private ArrayList<ProductBatchModel> productBatchModelList = new ArrayList<>();

    /**
     * Filled in onResume from preferences, falling back to "en".
     */
    private String localLang = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_batch_report);
        // Null when the intent has no "product" extra, in which case nothing loads until the user
        // picks a product.
        selectedProductModel = (ProductModel) getIntent().getSerializableExtra("product");
        initView();
    }

    private void initView() {
        rvProductBatchList = findViewById(R.id.rv_product_batch_list);
        rlMainLayout = findViewById(R.id.rl_main_layout);
        liErrorLayout = findViewById(R.id.li_error_layout);
        etSearch = findViewById(R.id.et_search);
        etStartDate = findViewById(R.id.et_start_date);
        etEndDate = findViewById(R.id.et_end_date);
        flSearch = findViewById(R.id.fl_search);
        ivSearch = findViewById(R.id.iv_search);

        liSearch = findViewById(R.id.li_search);
        liFilter = findViewById(R.id.li_filter);
        acTxtProductName = findViewById(R.id.ac_txt_products);

        mSwipeRefreshLayout = findViewById(R.id.swipe_to_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);

        //Product Batch list
        productBatchListAdapter = new ProductBatchListAdapter(this, null, null);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rvProductBatchList.setLayoutManager(linearLayoutManager);
        rvProductBatchList.setAdapter(productBatchListAdapter);

        // Both dates default to today in dd-MM-yyyy, the format that callAPI parses, so the first
        // report covers a single day.
        etStartDate.setText(AppDateUtils.getInstance().getCurrentDateAndTime("dd-MM-yyyy"));
        etEndDate.setText(AppDateUtils.getInstance().getCurrentDateAndTime("dd-MM-yyyy"));
        ivSearch.setBackground(getResources().getDrawable(R.drawable.ic_search));

        // The text is set before autoCompleteTextWatcher and the adapter are attached, so this
        // does not clear the selection or open suggestions.
        if (selectedProductModel != null) {
            acTxtProductName.setText(selectedProductModel.productName);
        }

        autoCompleteProductAdapter = new AutoCompleteProductAdapter(this, productModelList);
        // Suggestions appear after one typed character.
        acTxtProductName.setThreshold(1);
        acTxtProductName.setAdapter(autoCompleteProductAdapter);

        // The product list is requested on every create, even when a product was passed in.
        fetchData();

        // Both requests share _callBack and may complete in either order; each branch of onSuccess
        // handles its own list.
        if (selectedProductModel != null) {
            callAPI();
        }

        acTxtProductName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The picked item replaces the selection and the report reloads with the dates
                // currently in the fields.
                selectedProductModel = (ProductModel) parent.getItemAtPosition(position);
                AppUtils.hideKeyboard(ProductBatchReportActivity.this);
                if (selectedProductModel != null) {
                    callAPI();
                }
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no product there is nothing to load, so the spinner stops here; otherwise
                // it keeps spinning until cancelShimmer runs.
                if (selectedProductModel != null) {
                    callAPI();
                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        etStartDate.setOnClickListener(_click);
        etEndDate.setOnClickListener(_click);
        flSearch.setOnClickListener(_click);
        ivSearch.setOnClickListener(_click);
        acTxtProductName.addTextChangedListener(autoCompleteTextWatcher);
        acTxtProductName.setOnTouchListener(_autoCompleteTouch);

        etSearch.addTextChangedListener(textWatcher);
        etSearch.setOnTouchListener(_touch);

    }

    // Fetch data from server
    private void fetchData() {
        //Add call for PRODUCTS
        GeneralService.getInstance(_callBack).getProductList(this, true, 0, "", 0);
    }

    // Call API for product batch list
    private void callAPI() {
        String sDate = etStartDate.getText().toString();
        String eDate = etEndDate.getText().toString();
        // Converts the displayed dd-MM-yyyy text into the yyyy-MM-dd form passed to the service.
        String start_date = AppDateUtils.getInstance().convertDateToOtherFormat(sDate, "dd-MM-yyyy", "yyyy-MM-dd");
        String end_date = AppDateUtils.getInstance().convertDateToOtherFormat(eDate, "dd-MM-yyyy", "yyyy-MM-dd");
        // Requires selectedProductModel to be non-null; every caller in this class checks this
        // first.
        GeneralService.getInstance(_callBack).getProductBatchReport(this, start_date, end_date, selectedProductModel.productId);
    }

    // Cancel shimmers
    private void cancelShimmer(boolean isSuccess, boolean isBatchList) {
        // Runs for every reply, so the spinner and the shimmer placeholders stop whatever the
        // outcome.
        mSwipeRefreshLayout.setRefreshing(false);
        productBatchListAdapter.isShimmer = false;
        rvProductBatchList.setLayoutFrozen(false);
        // Cases: batch success (true, true) shows the list. Any failure, or a product-list success
        // (true, false) while no batches are held, pushes productBatchModelList to the adapter and
        // shows the error layout. A product-list success with batches already held changes
        // nothing.
        if (isSuccess && isBatchList) {
            rvProductBatchList.setVisibility(View.VISIBLE);
            liErrorLayout.setVisibility(View.GONE);
        } else if (!isSuccess || productBatchModelList.isEmpty()) {
            productBatchListAdapter.updateData(productBatchModelList);
            rvProductBatchList.setVisibility(View.GONE);
            liErrorLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Single callback for both GeneralService requests; serviceId selects the branch, and other
     * ids are ignored in onSuccess.
     */
    private final CallBack _callBack = new CallBack() {
        @Override
        public void onSuccess(int serviceId, ReqRes requestResponse) {

            // Stays null when the reply has no "values" key, which sends either branch to the
            // no-records message.
            JSONArray products = null;

            // product list
            if (serviceId == 513) {
                try {
                    if (requestResponse.resBody.has("values")) {
                        products = requestResponse.resBody.getJSONArray("values");
                    }

                    //if products are available
                    if (products != null && products.length() > 0) {
                        //call function to add data in array list
                        AppLogger.log("Product List : " + products);
                        // With an empty batch list, for example before any product is chosen, this
                        // call shows the error layout even though the products loaded.
                        cancelShimmer(true, false);
                        // updateData receives productModelList itself, the same instance the
                        // adapter was built with.
                        autoCompleteProductAdapter.updateData(makeProductListFromJsonArray(products));
                    } else {
                        cancelShimmer(false, false);
                        snackBar(rlMainLayout, getString(R.string.error_message_no_records_found));
                    }

                } catch (Exception e) {
                    cancelShimmer(false, false);
                    e.printStackTrace();
                    snackBar(rlMainLayout, e.getMessage());
                }
            // product batch report
            } else if (serviceId == 573) {
                try {
                    if (requestResponse.resBody.has("values")) {
                        products = requestResponse.resBody.getJSONArray("values");
                    }

                    //if product batches are available
                    if (products != null && products.length() > 0) {
                        //call function to add data in array list
                        AppLogger.log("Product Batch List : " + products);
                        // Called before parsing; the (true, true) case does not read
                        // productBatchModelList, so the order does not affect visibility.
                        cancelShimmer(true, true);
                        productBatchListAdapter.updateData(makeProductBatchListFromJsonArray(products));
                    } else {
                        // An empty or missing batch array is treated as a failure: the list is
                        // hidden and the error layout shown.
                        cancelShimmer(false, false);
                        snackBar(rlMainLayout, getString(R.string.error_message_no_records_found));
                    }

                } catch (Exception e) {
                    // A JSON error from getJSONArray ends up here, and its message is shown to the
                    // user.
                    cancelShimmer(false, false);
                    e.printStackTrace();
                    snackBar(rlMainLayout, e.getMessage());
                }
            }

        }

        @Override
        public void onError(int serviceId, String errMessage) {
            // Any service failure, product list or report, takes the same path: the error layout
            // is shown and the message is displayed in a snackbar.
            AppLogger.log(errMessage + " : " + serviceId);
            cancelShimmer(false, false);
            snackBar(rlMainLayout, errMessage);
        }
    };

    /**
     * One listener serves four views; the view id selects the action.
     */
    private final View.OnClickListener _click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.et_start_date:
                    // The picker returns its result asynchronously through _dataPorter, along with
                    // this view id so the right field is filled.
                    AppDateUtils.getInstance().showDatePickerBy(ProductBatchReportActivity.this, null, null, R.id.et_start_date, _dataPorter);
                    break;

                case R.id.et_end_date:
                    AppDateUtils.getInstance().showDatePickerBy(ProductBatchReportActivity.this, null, null, R.id.et_end_date, _dataPorter);
                    break;

                // Reruns the report with the current dates; without a selected product it shows a
                // string-resource message instead.
                case R.id.fl_search:
                    if (selectedProductModel != null) {
                        callAPI();
                    } else {
                        snackBar(rlMainLayout, getString(R.string.error_field_please_choose_party));
                    }
                    break;

                case R.id.iv_search:
                    // The flag is flipped before the check, so the first tap (false to true) hides
                    // the filter row, which the screen opens with, and shows the search box.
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
            }
        }
    };

    //Search Box change listener
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Both callbacks set the right-hand icon: the clear icon when there is text, the
            // filter icon when the field is empty.
            if (!TextUtils.isEmpty(etSearch.getText())) {
                //if it has text show the clear icon
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
            } else {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(etSearch.getText())) {
                //if it has text show the clear icon
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
            } else {
                // Emptying the search field also drops the selected product, so search and refresh
                // need a new pick.
                selectedProductModel = null;
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
    };

    //Search Box touch listener
    private final View.OnTouchListener _touch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Only the finger-up action is checked, so a press followed by a release triggers the
            // clear once.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Index 2 is the right-hand drawable; a touch whose raw X falls within one icon
                // width of the field's right edge counts as a tap on that icon.
                if (event.getRawX() >= (etSearch.getRight() - etSearch.getCompoundDrawables()[2].getBounds().width())) {
                    etSearch.setText("");
                    etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
                    // Returning true consumes the event, so the tap on the icon does not also move
                    // the cursor.
                    return true;
                }
            }
            return false;
        }
    };

    //AutoComplete Search Box change listener
    TextWatcher autoCompleteTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Mirrors textWatcher for the product field: the clear icon shows while there is text,
            // the filter icon when it is empty.
            if (!TextUtils.isEmpty(acTxtProductName.getText())) {
                //if it has text show the clear icon
                acTxtProductName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
            } else {
                acTxtProductName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(acTxtProductName.getText())) {
                //if it has text show the clear icon
                acTxtProductName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
            } else {
                acTxtProductName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
                // With the selection cleared, refresh stops its spinner and the search button
                // shows its message instead of calling the API.
                selectedProductModel = null;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
    };

    //AutoComplete Search Box touch listener
    private final View.OnTouchListener _autoCompleteTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Unlike _touch, this checks every touch action, not only ACTION_UP.
            if (v.getId() == R.id.ac_txt_products) {
                if (event.getRawX() >= (acTxtProductName.getRight() - acTxtProductName.getCompoundDrawables()[2].getBounds().width())) {
                    // setText("") also fires autoCompleteTextWatcher, which clears the selection
                    // as well.
                    acTxtProductName.setText("");
                    selectedProductModel = null;
                    acTxtProductName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
                    return true;
                }
            }

            return false;
        }
    };

    /**
     * Only successData(String, int, Object) acts; the other callbacks are empty.
     */
    private final DataPorter _dataPorter = new DataPorter() {
        @Override
        public void successData(String key, int id, Object obj) {
            // obj must read "datePicker", ignoring case, and key holds the chosen date in
            // yyyy-MM-dd. Changing a date does not reload the report until search or refresh is
            // used.
            if ("datePicker".equalsIgnoreCase(obj.toString())) {
                if (id == R.id.et_start_date) {
                    etStartDate.setText(AppDateUtils.getInstance().convertDateToOtherFormat(key, "yyyy-MM-dd", "dd-MM-yyyy"));
                } else if (id == R.id.et_end_date) {
                    etEndDate.setText(AppDateUtils.getInstance().convertDateToOtherFormat(key, "yyyy-MM-dd", "dd-MM-yyyy"));
                }
            }
        }

        @Override
        public void onError(int id, String errMsg) {

        }

        @Override
        public void onSuccess(int id, String key, String message) {

        }

        @Override
        public void successData(int id, KeyValueModel model) {

        }

        @Override
        public void successData(String id, KeyValueModel model) {

        }

        @Override
        public void onError(String id, String errMsg) {

        }
    };

    /**
     * Clears and refills the shared list; a null or empty array yields an empty list, and a
     * malformed entry is skipped by its own catch while the rest are still parsed.
     */
    private List<ProductModel> makeProductListFromJsonArray(JSONArray jsonArray) {
        productModelList.clear();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    ProductModel productModel = new ProductModel();
                    JSONObject obj = jsonArray.getJSONObject(i);

                    productModel.productId = AppUtils.getLongValueFromJson(obj, "product_id");
                    productModel.productName = AppUtils.getStringValueFromJson(obj, "product_name");
                    productModel.productNameLocal = AppUtils.getStringValueFromJson(obj, "product_name_local");
                    productModel.barcode = AppUtils.getStringValueFromJson(obj, "barcode");
                    productModel.categoryId = AppUtils.getLongValueFromJson(obj, "category_id");
                    productModel.brandId = AppUtils.getLongValueFromJson(obj, "brand_id");
                    productModel.unitTypeId = AppUtils.getLongValueFromJson(obj, "unit_type_id");
                    // Stock comes from the per-user field "stock_user_wise".
                    productModel.stock = AppUtils.getDoubleValueFromJson(obj, "stock_user_wise");
                    productModel.mrp = AppUtils.getDoubleValueFromJson(obj, "mrp");
                    productModel.price = AppUtils.getDoubleValueFromJson(obj, "price");
                    productModel.tax = AppUtils.getDoubleValueFromJson(obj, "tax");
                    productModel.expireDate = AppUtils.getStringValueFromJson(obj, "expire_date");

                    // The currency code is read from shared preferences for each item, not from
                    // the JSON.
                    productModel.currencyCode = getValuesFromSharedPref("currency_code");

                    String imageUrl = AppUtils.getStringValueFromJson(obj, "product_image");

                    // An image URL is built only when product_image is non-empty: the API path is
                    // stripped from the base URL and the relative image path appended; otherwise
                    // imageUrl keeps the model's default.
                    if (!"".equals(imageUrl)) {
                        imageUrl = getBaseUrl().replace("index.php/api/GeneralApis/", "");
                        imageUrl = imageUrl + AppUtils.getStringValueFromJson(obj, "product_image");
                        productModel.imageUrl = imageUrl;
                    }

                    productModel.statusId = AppUtils.getLongValueFromJson(obj, "product_status");

                    productModelList.add(productModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return productModelList;
    }

    /**
     * Same pattern as the product parser, on the shared batch list; "mrp" maps to beforePrice and
     * "price" to afterPrice.
     */
    private List<ProductBatchModel> makeProductBatchListFromJsonArray(JSONArray jsonArray) {
        productBatchModelList.clear();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    ProductBatchModel productBatchModel = new ProductBatchModel();
                    JSONObject obj = jsonArray.getJSONObject(i);

                    productBatchModel.productBatchId = AppUtils.getLongValueFromJson(obj, "product_batch_id");
                    productBatchModel.productId = AppUtils.getLongValueFromJson(obj, "product_id");
                    productBatchModel.productName = AppUtils.getStringValueFromJson(obj, "product_name");
                    productBatchModel.addedDateTime = AppUtils.getStringValueFromJson(obj, "added_date_time");
                    productBatchModel.updatedDateTime = AppUtils.getStringValueFromJson(obj, "updated_date_time");
                    productBatchModel.beforePrice = AppUtils.getDoubleValueFromJson(obj, "mrp");
                    productBatchModel.afterPrice = AppUtils.getDoubleValueFromJson(obj, "price");

                    productBatchModel.currencyCode = getValuesFromSharedPref("currency_code");

                    productBatchModelList.add(productBatchModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return productBatchModelList;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Falls back to "en" when the preference is null, and the language is reapplied on every
        // resume.
        localLang = prefGetString("LOCAL_LANGUAGE") != null ? prefGetString("LOCAL_LANGUAGE") : "en";
        changeLocalLanguage(localLang);
    }
}
