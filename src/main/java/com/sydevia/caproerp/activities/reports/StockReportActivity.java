/*
 * Shows a stock report as a searchable list with running stock and value totals. fetchData asks
 * GeneralService for the report, and the answer comes back through _callBack. That callback turns
 * the JSON rows into ProductModel objects in makeListFromJsonArray, hands them to the adapter,
 * writes the totals and switches between the list and the error layout in cancelShimmer.
 * productModelList and the two totals are shared state that each successful load rebuilds. The
 * search field filters the adapter on every edit, and tapping its right-hand icon clears the text.
 */
package com.sydevia.caproerp.activities.reports;

import android.os.Bundle;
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
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.adapters.StockProductListAdapter;
import com.sydevia.caproerp.models.ProductModel;
import com.sydevia.caproerp.services.GeneralService;
import com.sydevia.caproerp.services.base.CallBack;
import com.sydevia.caproerp.services.base.ReqRes;
import com.sydevia.caproerp.utils.AppLogger;
import com.sydevia.caproerp.utils.AppUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StockReportActivity extends SuperActivity {

    /**
     * Holds the rows of the last load. onSuccess clears it before makeListFromJsonArray appends to
     * it, and the adapter is given this same list.
     */
    private List<ProductModel> productModelList = new ArrayList<>();
    private StockProductListAdapter stockProductListAdapter;

    private View rlMainLayout;
    private RecyclerView rvProductStockList;
    private View liErrorLayout;
    private EditText etSearch;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View liSummary;
    private TextView txtStockTotal, txtPriceTotal;

    /**
     * Sums of positive stock and of stock times price. clearCalculation resets them at the start
     * of each parse.
     */
    private double stockTotal = 0, priceTotal = 0;

    /**
     * currencyCode is read once in initView and is put before the price total.
     */
    private String currencyCode = "", userType;

    private DecimalFormat decimalFormat = null;
    private String defDecimalFormat = "";

    /**
     * Set in onResume from preferences, falling back to "en".
     */
    private String localLang = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_report);
        initView();
    }

    private void initView(){
        rvProductStockList = findViewById(R.id.rv_product_stock_list);
        mSwipeRefreshLayout = findViewById(R.id.swipe_to_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        rlMainLayout = findViewById(R.id.rl_main_layout);
        liErrorLayout = findViewById(R.id.li_error_layout);
        etSearch = findViewById(R.id.et_search);
        liSummary = findViewById(R.id.li_summary);
        txtStockTotal = findViewById(R.id.txt_stock_total);
        txtPriceTotal = findViewById(R.id.txt_price_total);

        // The adapter starts with no data and is filled through updateData once a load succeeds.
        stockProductListAdapter = new StockProductListAdapter(StockReportActivity.this, null, null);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        rvProductStockList.setLayoutManager(mLayoutManager);
        rvProductStockList.setAdapter(stockProductListAdapter);

        // The preferences are read before the first fetchData, so setCalculation already has a
        // format and a currency when the first result arrives.
        userType = getValuesFromSharedPref("user_type");
        defDecimalFormat = getValuesFromSharedPref("decimal_format");
        decimalFormat = changeDecimalFormat(defDecimalFormat);
        currencyCode = getValuesFromSharedPref("currency_code");

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchData();
            }
        });

        // Initial load. A swipe calls the same method again.
        fetchData();

        etSearch.addTextChangedListener(textWatcher);
        etSearch.setOnTouchListener(_touch);
    }

    /**
     * Only starts the request. The list, the totals and the layout change later in _callBack.
     */
    public void fetchData(){
        GeneralService.getInstance(_callBack).getStockExpiryReport(StockReportActivity.this);
    }

    /**
     * Ends a load in either outcome. It stops the refresh spinner, unfreezes the list and clears
     * the adapter's isShimmer flag. On failure the adapter gets productModelList as it stands, and
     * the list and summary are hidden behind the error layout.
     */
    private void cancelShimmer(boolean success) {
        mSwipeRefreshLayout.setRefreshing(false);
        rvProductStockList.setLayoutFrozen(false);
        stockProductListAdapter.isShimmer = false;

        if (success) {
            rvProductStockList.setVisibility(View.VISIBLE);
            liErrorLayout.setVisibility(View.GONE);
            liSummary.setVisibility(View.VISIBLE);
        } else {
            stockProductListAdapter.updateData(productModelList);
            rvProductStockList.setVisibility(View.GONE);
            liErrorLayout.setVisibility(View.VISIBLE);
            liSummary.setVisibility(View.GONE);
        }
    }

    /**
     * Example: with stockTotal 5 and priceTotal 12.5, the price text is currencyCode followed by
     * the formatted 12.5.
     */
    private void setCalculation() {
        // The currency code is prefixed to the price total only, not the stock count.
        txtStockTotal.setText(decimalFormat.format(stockTotal));
        txtPriceTotal.setText(currencyCode + decimalFormat.format(priceTotal));
    }

    private void clearCalculation() {
        stockTotal = 0;
        priceTotal = 0;
    }

    /**
     * Appends one model per JSON object to productModelList and returns that same list. An entry
     * whose parsing throws is logged and skipped, and the other entries still load. A null or
     * empty array leaves the list as it was and the totals at zero.
     */
    private List<ProductModel> makeListFromJsonArray(JSONArray jsonArray) {
        clearCalculation();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    ProductModel pmodel = new ProductModel();
                    JSONObject jsObj = jsonArray.getJSONObject(i);

                    pmodel.productId = AppUtils.getLongValueFromJson(jsObj, "product_id");
                    pmodel.productName = AppUtils.getStringValueFromJson(jsObj, "product_name");
                    pmodel.productNameLocal = AppUtils.getStringValueFromJson(jsObj, "product_name_local");
                    pmodel.barcode = AppUtils.getStringValueFromJson(jsObj,"barcode");
                    pmodel.categoryId = AppUtils.getLongValueFromJson(jsObj,"category_id");
                    pmodel.brandId = AppUtils.getLongValueFromJson(jsObj,"brand_id");
                    pmodel.unitTypeId = AppUtils.getLongValueFromJson(jsObj,"unit_type_id");
                    pmodel.stock = AppUtils.getDoubleValueFromJson(jsObj, "stock_user_wise");
                    pmodel.mrp = AppUtils.getDoubleValueFromJson(jsObj, "mrp");
                    pmodel.price = AppUtils.getDoubleValueFromJson(jsObj, "price");
                    pmodel.tax = AppUtils.getDoubleValueFromJson(jsObj, "tax");
                    pmodel.expireDate = AppUtils.getStringValueFromJson(jsObj, "expire_date");
                    // Read from preferences once for each row rather than taken from the
                    // currencyCode field.
                    pmodel.currencyCode = getValuesFromSharedPref("currency_code");

                    String productImage = AppUtils.getStringValueFromJson(jsObj, "product_image");
                    // With no image path, imageUrl keeps its default.
                    if (!TextUtils.isEmpty(productImage)) {
                        // Image paths are relative to the server root, not the API endpoint
                        pmodel.imageUrl =
                                getBaseUrl().replace(
                                        "index.php/api/GeneralApis/", ""
                                ) + productImage;
                    }
                    pmodel.statusId = AppUtils.getLongValueFromJson(jsObj, "product_status");

                    // Only positive stock counts toward the totals, but the row is still listed.
                    // Example: stock 3 at price 2.5 adds 3 and 7.5; stock -2 adds nothing.
                    if (pmodel.stock > 0) {
                        stockTotal += pmodel.stock;
                        priceTotal += (pmodel.stock * pmodel.price);
                    }

                    productModelList.add(pmodel);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return productModelList;
    }

    private final CallBack _callBack = new CallBack() {
        @Override
        public void onSuccess(int serviceID, ReqRes response) {
            // Responses for other service IDs are ignored here.
            if (serviceID == 542) {
                try {
                    if (response.errorCode == 0) {
                        JSONArray productListJsonArray = null;
                        // A missing "values" key is treated like an empty array and falls to the
                        // no-records branch.
                        if (response.resBody.has("values")) {
                            productListJsonArray = response.resBody.getJSONArray("values");
                        }
                        if (productListJsonArray != null && productListJsonArray.length() > 0) {
                            AppLogger.log("Product List : " + productListJsonArray);

                            // Clearing first keeps a refresh from appending to the previous load.
                            // makeListFromJsonArray recomputes the totals that setCalculation then
                            // shows.
                            productModelList.clear();
                            stockProductListAdapter.updateData(makeListFromJsonArray(productListJsonArray));
                            setCalculation();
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
                } catch (Exception ex) {
                    ex.printStackTrace();
                    cancelShimmer(false);
                    snackBar(rlMainLayout, ex.getMessage());
                }
            }
        }

        @Override
        public void onError(int serviceID, String errorMsg) {
            AppLogger.log(errorMsg);
            cancelShimmer(false);
            snackBar(rlMainLayout, errorMsg);
        }
    };

    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Shows the filter icon while the field is empty and the clear icon otherwise.
            // afterTextChanged repeats the same check.
            if (TextUtils.isEmpty(etSearch.getText())) {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
            } else {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
            }
        }


        @Override
        public void afterTextChanged(Editable s) {
            // Filtering runs on each edit, so clearing the text through the touch listener also
            // resets the filter.
            stockProductListAdapter.getFilter().filter(s);
            if (TextUtils.isEmpty(etSearch.getText())) {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
            } else {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
            }
        }
    };

    // Tapping the right-hand drawable of the search field clears the search
    private final View.OnTouchListener _touch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only the release is checked, so a press that starts on the icon and ends elsewhere
            // does nothing.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Index 2 of the compound drawables is the right-hand one. A release within its
                // width of the field's right edge counts as a tap on the icon. X and the width are
                // both relative to the field itself.
                if (event.getX() >= (etSearch.getWidth() - etSearch.getCompoundDrawables()[2].getBounds().width())) {
                    etSearch.setText("");
                    etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
                    // Returning true consumes the tap on the icon; other touches return false so
                    // the field handles them as usual.
                    return true;
                }
            }
            return false;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, so a language changed on another screen is applied when returning
        // here.
        localLang = prefGetString("LOCAL_LANGUAGE") != null
                ? prefGetString("LOCAL_LANGUAGE") : "en";
        changeLocalLanguage(localLang);
    }
}
