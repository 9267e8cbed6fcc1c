/*
 * Lists POS products in a RecyclerView, reading the local product table when it has rows and
 * asking GeneralService for the list when it is empty, on pull-to-refresh, or when a launched
 * screen returns RESULT_OK. Server replies reach _callBack, which hands the JSON to
 * makeListFromJsonArray to compute net price and tax and to collect multi-unit options, then
 * replace the local product and multi-unit tables. productModelList is the single list that
 * parsing appends into and that the adapter is given. cancelShimmer ends every load by stopping
 * the refresh spinner and showing either the list or the error layout. Typing in the search box
 * filters the adapter, and tapping its right-hand icon clears the text.
 */
package com.sydevia.caproerp.activities.pos;

import android.content.Intent;
import com.sydevia.caproerp.cons.AppCons;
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
import com.sydevia.caproerp.adapters.pos.PosProductListAdapter;
import com.sydevia.caproerp.database.DatabaseHandler;
import com.sydevia.caproerp.models.MultiUnitModel;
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
import org.json.JSONException;
import org.json.JSONObject;

public class PosProductsActivity extends SuperActivity {

    private View rlMainLayout, liErrorLayout;
    private RecyclerView rvProductList;
    private PosProductListAdapter posProductListAdapter;
    /**
     * Shared by both load paths: makeListFromJsonArray appends to it and returns it. It is cleared
     * only before a server result is parsed.
     */
    private List<ProductModel> productModelList = new ArrayList<>();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private int statusCode = 0;
    private EditText etSearch;
    private long productId = 0;
    private DecimalFormat decimalFormat = null;
    private String defDecimalFormat = "", userType;
    private String localLang = "";
    /**
     * Picks the branch used to split price and tax in makeListFromJsonArray; it is filled in
     * initView before the first fetch.
     */
    private String globalTaxType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pos_products);
        initView();
    }

    private void initView(){

        rvProductList = findViewById(R.id.rv_product_list);
        // The adapter starts with no data, and the fetchData call below fills it, from cached rows
        // when there are any.
        posProductListAdapter = new PosProductListAdapter(this, null, null);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        rvProductList.setLayoutManager(layoutManager);
        rvProductList.setAdapter(posProductListAdapter);
        rlMainLayout = findViewById(R.id.rl_main_layout);
        liErrorLayout = findViewById(R.id.li_error_layout);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_to_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        etSearch = findViewById(R.id.et_search);
        defDecimalFormat = getValuesFromSharedPref("decimal_format");
        decimalFormat = changeDecimalFormat(defDecimalFormat);
        userType = getValuesFromSharedPref("user_type");
        // An empty preference falls back to "based_on_product", where each product's own
        // tax_include flag decides.
        globalTaxType = !"".equals(getValuesFromSharedPref("global_tax_type")) ?
                getValuesFromSharedPref("global_tax_type") : "based_on_product";

        fetchData(false);

        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        fetchData(true);
                    }
                }
        );

        etSearch.addTextChangedListener(textWatcher);
        etSearch.setOnTouchListener(_touch);
    }

    /**
     * With isLoadFromServer false and a non-empty product table, rows are read locally and parsed
     * without writing back; otherwise the request is asynchronous and its result is handled in
     * _callBack.
     */
    public void fetchData(boolean isLoadFromServer){

        // isShimmer is cleared by the first cancelShimmer, so after the first load finishes later
        // fetches no longer freeze the list.
        if (posProductListAdapter.isShimmer) {
            showShimmer();
        }

        long productTableCount = DatabaseHandler.getInstance(this).getCountInProductTable(false, 1);
        if(!isLoadFromServer && productTableCount > 0){
            JSONArray productArray = DatabaseHandler.getInstance(this).getAllDataInProductTableBy(" ORDER BY product_name ASC");
            if(productArray != null && productArray.length() > 0) {
                // false keeps the parse from clearing and rewriting the tables it has just read
                // from.
                List<ProductModel> modifiedProductList = makeListFromJsonArray(productArray, false);
                posProductListAdapter.updateData(modifiedProductList);
                cancelShimmer(true);
            }
        }else {
            GeneralService.getInstance(_callBack).getProductList(this, false, 0, "", 0);
        }
    }

    /**
     * Freezing the layout stops the list from relaying out or scrolling until cancelShimmer
     * unfreezes it.
     */
    private void showShimmer() {
        rvProductList.setLayoutFrozen(true);
    }

    /**
     * Every load path ends here. On success the list is shown. On failure the adapter gets the
     * current productModelList and the error layout replaces the list.
     */
    private void cancelShimmer(boolean isSuccess) {
        posProductListAdapter.isShimmer = false;
        mSwipeRefreshLayout.setRefreshing(false);
        rvProductList.setLayoutFrozen(false);

        if(isSuccess){
            rvProductList.setVisibility(View.VISIBLE);
            liErrorLayout.setVisibility(View.GONE);
        }else {
            posProductListAdapter.updateData(productModelList);
            rvProductList.setVisibility(View.GONE);
            liErrorLayout.setVisibility(View.VISIBLE);
        }
    }

    private final CallBack _callBack = new CallBack() {
        @Override
        public void onSuccess(int tag, ReqRes req) {
            // 513: product list service
            if (tag == 513) {
                try {
                    if (req.errorCode == 0) {
                        JSONArray productArray;
                        // A reply without "values" is handled the same as an empty array: a
                        // no-records message and the error layout.
                        if (req.resBody.has("values")) {
                            productArray = req.resBody.getJSONArray("values");
                        } else {
                            productArray = null;
                        }
                        if(productArray != null && productArray.length() > 0) {
                            AppLogger.log("Product List : " + productArray);
                            // Clearing first matters because makeListFromJsonArray appends; the
                            // server rows then replace the list and, with isInsertData true, the
                            // database tables.
                            productModelList.clear();
                            posProductListAdapter.updateData(makeListFromJsonArray(productArray, true));
                            cancelShimmer(true);
                            // Emptying the search box fires afterTextChanged, which refilters the
                            // adapter with empty text so the full new list is shown.
                            etSearch.setText("");
                        }else{
                            snackBar(rlMainLayout, getString(R.string.error_message_no_records_found));
                            cancelShimmer(false);
                        }
                    }else if(req.errorCode == 2500){
                        // no records on the server: local copy is cleared as well
                        DatabaseHandler.getInstance(PosProductsActivity.this).clearProductTable();
                        DatabaseHandler.getInstance(PosProductsActivity.this).clearMultiUnitTable();
                        cancelShimmer(false);
                        snackBar(rlMainLayout, getString(R.string.error_message_no_records_found));
                    }else {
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
        public void onError(int tag, String errMsg) {
            AppLogger.log(errMsg);
            cancelShimmer(false);
            snackBar(rlMainLayout, errMsg);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Same locale handling as the dashboard: only a null preference becomes "en".
        localLang = (prefGetString("LOCAL_LANGUAGE") != null) ? prefGetString("LOCAL_LANGUAGE") : "en";
        changeLocalLanguage(localLang);
    }

    /**
     * Appends one ProductModel per array element to productModelList and returns that same list,
     * not a new one. An exception on one element skips only that element. With isInsertData true,
     * both tables are cleared and refilled from the whole list after the loop.
     */
    private List<ProductModel> makeListFromJsonArray(JSONArray productsArray, boolean isInsertData){

        int index = 0;
        if(productsArray != null && productsArray.length() > 0){

            for(index = 0; index < productsArray.length(); index++){

                try {
                    ProductModel productModel = new ProductModel();
                    JSONObject productObject = productsArray.getJSONObject(index);

                    AppLogger.log(productObject.toString());

                    productModel.productId = AppUtils.getLongValueFromJson(productObject, "product_id");
                    productModel.productName = AppUtils.getStringValueFromJson(productObject, "product_name");
                    productModel.productNameLocal = AppUtils.getStringValueFromJson(productObject, "product_name_local");
                    productModel.barcode = AppUtils.getStringValueFromJson(productObject, "barcode");
                    productModel.hsnSacCode = AppUtils.getStringValueFromJson(productObject, "hsn_sac_code");
                    productModel.serialNo = AppUtils.getStringValueFromJson(productObject, "serial_no");
                    productModel.categoryId = AppUtils.getLongValueFromJson(productObject, "category_id");
                    productModel.categoryName = AppUtils.getStringValueFromJson(productObject, "category_name");
                    productModel.brandId = AppUtils.getLongValueFromJson(productObject, "brand_id");
                    productModel.brandName = AppUtils.getStringValueFromJson(productObject, "brand_name");
                    productModel.unitTypeId = AppUtils.getLongValueFromJson(productObject, "unit_type_id");
                    productModel.unitTypeName = AppUtils.getStringValueFromJson(productObject, "unit_type_name");
                    productModel.stock = AppUtils.getDoubleValueFromJson(productObject, "stock_user_wise");
                    productModel.openingStock = AppUtils.getDoubleValueFromJson(productObject, "opening_stock");
                    productModel.productType = AppUtils.getStringValueFromJson(productObject, "product_type");
                    productModel.entityType = AppUtils.getStringValueFromJson(productObject, "entity_type");
                    productModel.taxPercentage = AppUtils.getDoubleValueFromJson(productObject, "tax_percentage");
                    productModel.discountValue = AppUtils.getDoubleValueFromJson(productObject, "discount_value");
                    productModel.discountType = AppUtils.getStringValueFromJson(productObject, "discount_type");
                    productModel.haveTax = AppUtils.getIntegerValueFromJson(productObject, "have_tax").intValue();
                    productModel.taxInclude = AppUtils.getIntegerValueFromJson(productObject, "tax_include").intValue();
                    productModel.tempPurchasePriceUserWise = AppUtils.getDoubleValueFromJson(productObject, "purchase_price_user_wise");
                    productModel.tempSalePriceUserWise = AppUtils.getDoubleValueFromJson(productObject, "sale_price_user_wise");
                    productModel.tempPartyPrice = AppUtils.getDoubleValueFromJson(productObject, "party_price");
                    productModel.tempStockUserWise = AppUtils.getDoubleValueFromJson(productObject, "stock_user_wise");
                    productModel.buyPrice = AppUtils.getDoubleValueFromJson(productObject, "buy_price");
                    productModel.exactPrice = AppUtils.getDoubleValueFromJson(productObject, "price");
                    // tax_percentage is turned into a fraction, for example 15 becomes 0.15. price
                    // and tax start at 0.0 and keep those values if haveTax is 1 but globalTaxType
                    // matches none of the three known values.
                    double tax = 0.0, taxValue = productModel.taxPercentage / 100, price = 0.0;
                    if(productModel.haveTax == 1) {
                        if (globalTaxType.equals("based_on_product")) {
                            // Here the product's flag decides. With tax_include 1, exactPrice is
                            // treated as gross and both net price and tax are derived from it.
                            // Otherwise exactPrice is the net price and tax is computed on top.
                            if (productModel.taxInclude == 1) {
                                price = AppUtils.getInstance().calculatePriceFromTaxIncludedPrice(productModel.exactPrice, taxValue);
                                tax = AppUtils.getInstance().calculateInclusiveTax(productModel.exactPrice, taxValue);
                            } else {
                                price = productModel.exactPrice;
                                tax = AppUtils.getInstance().calculateExclusiveTax(productModel.exactPrice, taxValue);
                            }
                        } else if (globalTaxType.equals("tax_exclude")) {
                            // "tax_exclude" uses the same gross-price calculation as a product
                            // with tax_include 1.
                            price = AppUtils.getInstance().calculatePriceFromTaxIncludedPrice(productModel.exactPrice, taxValue);
                            tax = AppUtils.getInstance().calculateInclusiveTax(productModel.exactPrice, taxValue);
                        } else if (globalTaxType.equals("tax_include")) {
                            // "tax_include" uses the same net-price calculation as a product with
                            // tax_include 0.
                            price = productModel.exactPrice;
                            tax = AppUtils.getInstance().calculateExclusiveTax(productModel.exactPrice, taxValue);
                        }
                    }else {
                        // Products without tax keep the server price, and their tax is zero
                        // whatever globalTaxType is.
                        price = productModel.exactPrice;
                        tax = 0.0;
                    }
                    productModel.tax = tax;
                    productModel.price = price;
                    productModel.currencyCode = getValuesFromSharedPref("currency_code");
                    productModel.nImageUrl = AppUtils.getStringValueFromJson(productObject, "product_image");
                    // imageUrl is set only when product_image is non-empty, by prefixing the
                    // server path to the relative value.
                    if (!productModel.nImageUrl.isEmpty()) {
                        productModel.imageUrl = AppCons.BASE_URL + productModel.nImageUrl;
                    }
                    productModel.statusId = AppUtils.getLongValueFromJson(productObject, "product_status");
                    productModel.isMultiUnit = AppUtils.getLongValueFromJson(productObject, "is_multi_unit");
                    // Every product parsed here starts with a piece count of 1.
                    productModel.piecesCount = 1;
                    // Units are read only when is_multi_unit is 1 and a non-empty multi_units
                    // array is present. A JSONException partway through keeps the product, along
                    // with the units already added.
                    if(productModel.isMultiUnit == 1){
                        try {
                            JSONArray multiUnitArray = null;
                            if (productObject.has("multi_units")) {
                                multiUnitArray = productObject.getJSONArray("multi_units");
                            }
                            if (multiUnitArray != null && multiUnitArray.length() > 0) {
                                // The list is cleared before the units are added, so it holds only
                                // the units from this JSON.
                                productModel.multiUnitsList.clear();
                                for (int i = 0; i < multiUnitArray.length(); i++) {
                                    MultiUnitModel multiUnitModel = new MultiUnitModel();
                                    JSONObject multiUnitObject = multiUnitArray.getJSONObject(i);
                                    multiUnitModel.multiUnitId = AppUtils.getLongValueFromJson(multiUnitObject, "multi_unit_id");
                                    multiUnitModel.productId = AppUtils.getLongValueFromJson(multiUnitObject, "product_id");
                                    multiUnitModel.productName = AppUtils.getStringValueFromJson(multiUnitObject, "product_name");
                                    multiUnitModel.unitTypeId = AppUtils.getLongValueFromJson(multiUnitObject, "unit_type_id");
                                    multiUnitModel.unitTypeName = AppUtils.getStringValueFromJson(multiUnitObject, "unit_type_name");
                                    multiUnitModel.quantity = AppUtils.getDoubleValueFromJson(multiUnitObject, "quantity");
                                    multiUnitModel.cost = AppUtils.getDoubleValueFromJson(multiUnitObject, "cost");
                                    multiUnitModel.price = AppUtils.getDoubleValueFromJson(multiUnitObject, "price");
                                    multiUnitModel.isDefault = AppUtils.getLongValueFromJson(multiUnitObject, "is_default");
                                    multiUnitModel.currencyCode = getValuesFromSharedPref("currency_code");
                                    productModel.multiUnitsList.add(multiUnitModel);
                                }
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                    productModelList.add(productModel);

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        // The database is rewritten from the whole productModelList, which includes everything
        // appended since the last clear, not only this array.
        if(isInsertData) {
            DatabaseHandler.getInstance(this).clearProductTable();
            DatabaseHandler.getInstance(this).clearMultiUnitTable();
            DatabaseHandler.getInstance(this).insertBulkDataToProductTable(productModelList);
        }

        return productModelList;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            fetchData(true);
        }
    }

    /**
     * The right-hand icon switches between a clear icon when there is text and a filter icon when
     * the box is empty. Filtering runs in afterTextChanged, once per edit.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    !TextUtils.isEmpty(etSearch.getText()) ? R.drawable.ic_clear : R.drawable.ic_filter, 0);
        }

        @Override
        public void afterTextChanged(Editable s) {
            posProductListAdapter.getFilter().filter(s);
            etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    !TextUtils.isEmpty(etSearch.getText()) ? R.drawable.ic_clear : R.drawable.ic_filter, 0);
        }
    };

    /**
     * A finger lifted inside the right-hand icon strip clears the search and consumes the event.
     * Other touches return false so normal editing carries on.
     */
    private final View.OnTouchListener _touch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // getCompoundDrawables returns drawables in left, top, right, bottom order, so index 2
            // is the right-hand icon set by the text watcher.
            final int DRAWABLE_RIGHT = 2;

            if (event.getAction() == MotionEvent.ACTION_UP) {
                // The strip is measured back from the view's right edge by the icon's width, and
                // the touch's raw X is compared with it.
                if (event.getRawX() >= (etSearch.getRight() - etSearch.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                    etSearch.setText("");
                    etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
                    return true;
                }
            }
            return false;
        }
    };
}
