/*
 * Shows the product catalogue in a searchable list and lets the user add, edit, block, activate or
 * delete products, and open the category, brand and unit-type screens. Products come from the
 * local product table when offline billing is on and the table has rows; otherwise they come from
 * a network request. makeListFromJsonArray parses that JSON, works out each product's net price
 * and tax, and, for network data, rewrites the local tables. Row actions arrive from the adapter
 * as Handler messages. A status change passes through a confirmation dialog whose callback sends
 * the request, and the reply triggers a fresh network load. The productId and statusCode fields
 * carry the pending action from the row message through the confirmation to the server reply.
 */
package com.sydevia.caproerp.activities.products;

import android.annotation.SuppressLint;
import com.sydevia.caproerp.cons.AppCons;
import android.app.Activity;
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

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.adapters.ProductListAdapter;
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

public class ProductsActivity extends SuperActivity {

    private RecyclerView rvProductList;
    private ProductListAdapter productListAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private FloatingActionMenu fabMenu;
    private FloatingActionButton fabAddProduct;
    private FloatingActionButton fabCategories;
    private FloatingActionButton fabBrands;
    private FloatingActionButton fabUnitTypes;
    private View rlMainLayout;
    private View liErrorLayout;
    private EditText etSearch;

    private String userType;
    /**
     * Shared result list that makeListFromJsonArray appends to and returns. The list-reply handler
     * clears it before a new parse, and cancelShimmer(false) hands it to the adapter as fallback
     * content.
     */
    private List<ProductModel> productModelList = new ArrayList<>();
    /**
     * Status the pending row action asks for: 3 for delete, 2 for block, 1 for active, and 0
     * before any action is chosen. When the status reply comes back, it picks which success
     * message to show.
     */
    private int statusCode = 0;
    /**
     * Id of the product that the pending status change applies to. The row handler sets it and
     * confirmCallBack reads it.
     */
    private long productId = 0;
    private DecimalFormat decimalFormat = null;
    private String defDecimalFormat = "";
    private String localLang = "";
    /**
     * Chooses how makeListFromJsonArray splits price and tax. initView sets it from preferences
     * before the first load.
     */
    private String globalTaxType = "";
    /**
     * When true, the first load can come from the local product table, and network results are
     * written back to that table.
     */
    private boolean offlineBilling = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products);
        initView();
    }

    private void initView() {

        rvProductList = findViewById(R.id.rv_product_list);
        // The adapter is built with _handler, which is a field initializer and so already exists
        // here. The adapter posts row actions to it.
        productListAdapter = new ProductListAdapter(this, null, _handler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rvProductList.setLayoutManager(linearLayoutManager);
        rvProductList.setAdapter(productListAdapter);

        fabMenu = findViewById(R.id.fab_menu);
        fabAddProduct = findViewById(R.id.fab_add_product);
        fabCategories = findViewById(R.id.fab_categories);
        fabBrands = findViewById(R.id.fab_brands);
        fabUnitTypes = findViewById(R.id.fab_unit_types);

        rlMainLayout = findViewById(R.id.rl_main_layout);
        liErrorLayout = findViewById(R.id.li_error_layout);

        mSwipeRefreshLayout = findViewById(R.id.swipe_to_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);

        etSearch = findViewById(R.id.et_search);

        /*
        * Initializing all here
        * */
        offlineBilling = AppUtils.getInstance().convertIntToBool(Integer.parseInt(getValuesFromSharedPref("offline_billing")));
        defDecimalFormat = getValuesFromSharedPref("decimal_format");
        decimalFormat = changeDecimalFormat(defDecimalFormat);
        userType = getValuesFromSharedPref("user_type");
        // The preference is read twice. Any non-empty value is kept unchanged, and only an empty
        // value becomes "based_on_product".
        globalTaxType = !"".equals(getValuesFromSharedPref("global_tax_type")) ? getValuesFromSharedPref("global_tax_type") : "based_on_product";

        // The preferences above must be read before this call, because makeListFromJsonArray
        // depends on offlineBilling and globalTaxType.
        fetchData(false);
        setPermissions();

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh always passes true, so the local cache is skipped and the
                // network is asked.
                fetchData(true);
            }
        });

        fabAddProduct.setOnClickListener(_click);
        fabCategories.setOnClickListener(_click);
        fabBrands.setOnClickListener(_click);
        fabUnitTypes.setOnClickListener(_click);

        // The watcher filters the adapter on each edit. The touch listener clears the text when
        // the right-hand icon is tapped.
        etSearch.addTextChangedListener(textWatcher);
        etSearch.setOnTouchListener(_touch);
    }

    public void fetchData(boolean refreshList) {
        // showShimmer runs only while the adapter's isShimmer flag is set. cancelShimmer clears
        // that flag, so later loads leave the list and buttons usable.
        if (productListAdapter.isShimmer)
            showShimmer();

        long countInProductTable = DatabaseHandler.getInstance(this).getCountInProductTable(false, 1);
        // The cache path is taken only when all three hold: offline billing is on, this is not a
        // forced refresh, and the local product table counts at least one row. Otherwise the list
        // is requested through GeneralService and the reply lands in _callBack.
        if (offlineBilling && !refreshList && countInProductTable > 0) {
            JSONArray jsonArray = DatabaseHandler.getInstance(this).getAllDataInProductTableBy(" ORDER BY product_name ASC");
            if (jsonArray != null && jsonArray.length() > 0) {
                // Passing false keeps rows read from the local table from being written back to
                // it. If the query returns no rows, nothing else runs here: no network call is
                // made and cancelShimmer is not called.
                productListAdapter.updateData(makeListFromJsonArray(jsonArray, false));
                cancelShimmer(true);
            }
        } else
            GeneralService.getInstance(_callBack).getProductList(this, false, 0, "", 0);
    }

    private void setPermissions() {
        // Only the exact string "0" hides the add button. The edit and delete permissions are
        // checked later, per action, in _handler.
        if (getValuesFromSharedPref("add_product").equals("0"))
            fabAddProduct.setVisibility(View.GONE);
    }


    private void showShimmer() {
        // Freezes the list's layout and scrolling and disables the four buttons while a load is
        // pending. cancelShimmer undoes each of these steps.
        rvProductList.setLayoutFrozen(true);
        fabAddProduct.setEnabled(false);
        fabCategories.setEnabled(false);
        fabBrands.setEnabled(false);
        fabUnitTypes.setEnabled(false);

    }

    /**
     * In both cases this stops the swipe spinner and re-enables the list and buttons. With c true,
     * data arrived: the list is shown and the error layout hidden. With c false, productModelList
     * goes to the adapter, holding whatever the last parse left or nothing, and the error layout
     * replaces the list.
     */
    private void cancelShimmer(boolean c) {
        productListAdapter.isShimmer = false;
        mSwipeRefreshLayout.setRefreshing(false);
        rvProductList.setLayoutFrozen(false);
        fabAddProduct.setEnabled(true);
        fabCategories.setEnabled(true);
        fabBrands.setEnabled(true);
        fabUnitTypes.setEnabled(true);

        if (c) {
            rvProductList.setVisibility(View.VISIBLE);
            liErrorLayout.setVisibility(View.GONE);
        } else {
            productListAdapter.updateData(productModelList);
            rvProductList.setVisibility(View.GONE);
            liErrorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Receives the network replies. serviceId 513 is handled as the product-list reply and 514 as
     * the status-change reply; any other id is ignored on success.
     */
    private final CallBack _callBack = new CallBack() {
        @Override
        public void onSuccess(int serviceId, ReqRes reqRes) {
            if (serviceId == 513) {
                try {
                    if (reqRes.errorCode == 0) {
                        JSONArray jsonArray = null;
                        // A reply without a "values" key is treated like an empty array.
                        if (reqRes.resBody.has("values"))
                            jsonArray = reqRes.resBody.getJSONArray("values");

                        if (jsonArray != null && jsonArray.length() > 0) {
                            AppLogger.log("Product List : " + jsonArray);
                            // The field is cleared before parsing because makeListFromJsonArray
                            // appends to it; without the clear, a refresh would show each product
                            // twice. Passing true also replaces the local tables when offline
                            // billing is on.
                            productModelList.clear();
                            productListAdapter.updateData(makeListFromJsonArray(jsonArray, true));
                            cancelShimmer(true);
                            // Clearing the search fires the text watcher, which runs the adapter
                            // filter with empty text, so the new list is not shown through an old
                            // filter.
                            etSearch.setText("");
                        } else {
                            snackBar(rlMainLayout, getString(R.string.error_message_no_records_found));
                            cancelShimmer(false);
                        }
                    } else if (reqRes.errorCode == 2500) {
                        DatabaseHandler.getInstance(ProductsActivity.this).clearProductTable();
                        DatabaseHandler.getInstance(ProductsActivity.this).clearMultiUnitTable();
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
            } else if (serviceId == 514) {
                try {
                    AppLogger.log(reqRes.errorMessage);
                    // statusCode was set in _handler before the confirmation. A value of 0 or any
                    // other unlisted value shows no success message, but the list still reloads.
                    if (reqRes.errorCode == 0) {
                        if (statusCode == 1)
                            snackBar(rlMainLayout, getString(R.string.success_message_product_active));
                        else if (statusCode == 2)
                            snackBar(rlMainLayout, getString(R.string.success_message_product_blocked));
                        else if (statusCode == 3)
                            snackBar(rlMainLayout, getString(R.string.success_message_product_deleted));
                        // Reloads from the network so the list shows the new status; with offline
                        // billing on, the cache is rewritten as well.
                        fetchData(true);
                    } else
                        snackBar(rlMainLayout, reqRes.errorMessage);

                } catch (Exception e) {
                    e.printStackTrace();
                    cancelShimmer(false);
                    snackBar(rlMainLayout, e.getMessage());
                }
            }
        }

        @Override
        public void onError(int serviceId, String error) {
            // Any error from either request shows the error layout, so a failed status change also
            // hides the list.
            AppLogger.log(error);
            cancelShimmer(false);
            snackBar(rlMainLayout, error);
        }
    };

    /**
     * Receives row actions from the adapter: msg.what 1 is edit, 2 delete, 3 block and 4 activate,
     * with the ProductModel in msg.obj. Messages whose obj is not a ProductModel are ignored.
     */
    @SuppressLint("HandlerLeak")
    private final Handler _handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AppLogger.log("CLICKED >>>> ");
            if (msg.obj instanceof ProductModel) {
                closeFabMenu();
                ProductModel productModel = (ProductModel) msg.obj;
                if (msg.what == 1) {
                    AppLogger.log("EDIT >>>> " + productModel.productId);
                    // Edit and delete need their preference to equal "1". Block and activate have
                    // no permission check here.
                    if (getValuesFromSharedPref("edit_product").equals("1")) {
                        Intent intent = new Intent(ProductsActivity.this, AddProductActivity.class);
                        // Edit reuses the add screen, passing the product as an extra with request
                        // code 1, so onActivityResult reloads the list when that screen returns
                        // RESULT_OK.
                        intent.putExtra("product", productModel);
                        startActivityForResult(intent, 1);
                    } else
                        snackBar(rlMainLayout, getString(R.string.error_message_permission_denied));
                } else if (msg.what == 2) {
                    AppLogger.log("DELETE >>>> " + productModel.productId);
                    if (getValuesFromSharedPref("delete_product").equals("1")) {
                        // productId and statusCode are stored before the dialog opens because
                        // confirmCallBack only receives the dialog id, 11 here.
                        productId = productModel.productId;
                        statusCode = 3;
                        AppUtils.getInstance().showConfirm(11, getString(R.string.delete_product_text),
                                getString(R.string.warning_field_delete_product), confirmCallBack, ProductsActivity.this);
                    } else
                        snackBar(rlMainLayout, getString(R.string.error_message_permission_denied));
                } else if (msg.what == 3) {
                    AppLogger.log("BLOCK >>>> " + productModel.productId);
                    productId = productModel.productId;
                    statusCode = 2;
                    AppUtils.getInstance().showConfirm(12, getString(R.string.block_product_text),
                            getString(R.string.warning_field_block_product), confirmCallBack, ProductsActivity.this);
                } else if (msg.what == 4) {
                    AppLogger.log("ACTIVE >>>> " + productModel.productId);
                    productId = productModel.productId;
                    statusCode = 1;
                    AppUtils.getInstance().showConfirm(13, getString(R.string.active_product_text),
                            getString(R.string.warning_field_active_product), confirmCallBack, ProductsActivity.this);
                }
            }
        }
    };

    /**
     * serviceId matches the ids passed to showConfirm in _handler. Ids 11, 12 and 13 send statuses
     * 3, 2 and 1 for productId, matching the statusCode set for each action, and the reply goes to
     * _callBack.
     */
    private final CallBack confirmCallBack = new CallBack() {
        @Override
        public void onSuccess(int serviceId, ReqRes reqRes) {
            if (serviceId == 11)
                GeneralService.getInstance(_callBack)
                        .changeProductStatus(ProductsActivity.this, 3, productId);
            else if (serviceId == 12)
                GeneralService.getInstance(_callBack)
                        .changeProductStatus(ProductsActivity.this, 2, productId);
            else if (serviceId == 13)
                GeneralService.getInstance(_callBack)
                        .changeProductStatus(ProductsActivity.this, 1, productId);
        }

        // An error here does nothing. productId and statusCode keep their values until the next
        // row action overwrites them.
        @Override
        public void onError(int serviceId, String error) {
        }
    };

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            // Shows the clear icon while there is text and the filter icon when the field is
            // empty. The touch listener relies on an icon being in the right-hand slot.
            if (!TextUtils.isEmpty(etSearch.getText())) {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
            } else {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Filters on every edit, including the setText("") calls from the list reply and from
            // the clear tap, which reset the filter.
            productListAdapter.getFilter().filter(editable);
            if (!TextUtils.isEmpty(etSearch.getText())) {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
            } else {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
            }
        }
    };

    private final View.OnTouchListener _touch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // On finger up, a raw x at or beyond the field's right edge minus the right-hand
                // drawable's width counts as a tap on the icon. For example, with getRight() 1000
                // and an icon 48 wide, any release at x 952 or more clears the text.
                if (event.getRawX() >= (etSearch.getRight() - etSearch.getCompoundDrawables()[2].getBounds().width())) {
                    // A tap on the right drawable clears the search
                    etSearch.setText("");
                    etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
                    // Returning true consumes the tap so the field does not also handle it. Every
                    // other touch returns false and reaches the EditText as usual.
                    return true;
                }
            }
            return false;
        }
    };

    private final View.OnClickListener _click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only the add-product screen is started for a result, so only it can reload the list
            // on return. The category, brand and unit-type screens open without a reload. Each
            // case closes the menu after starting its screen.
            switch (view.getId()) {
                case R.id.fab_add_product:
                    startActivityForResult(new Intent(ProductsActivity.this, AddProductActivity.class), 1);
                    closeFabMenu();
                    break;
                case R.id.fab_categories:
                    Intent categorySIntent = new Intent(ProductsActivity.this, ProductCategoryActivity.class);
                    startActivity(categorySIntent);
                    closeFabMenu();
                    break;
                case R.id.fab_brands:
                    Intent brandIntent = new Intent(ProductsActivity.this, ProductBrandActivity.class);
                    startActivity(brandIntent);
                    closeFabMenu();
                    break;
                case R.id.fab_unit_types:
                    Intent unitIntent = new Intent(ProductsActivity.this, ProductUnitTypeActivity.class);
                    startActivity(unitIntent);
                    closeFabMenu();
                    break;
            }
        }
    };

    /**
     * Builds ProductModels from a JSON array of product objects, appending them to
     * productModelList and returning that same field. Each element is parsed in its own try, so a
     * malformed element is skipped and the rest still load. With offline true and offline billing
     * on, the local product and multi-unit tables are cleared and refilled with the whole list.
     */
    private List<ProductModel> makeListFromJsonArray(JSONArray jsonArray, boolean offline) {
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    ProductModel productModel = new ProductModel();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    AppLogger.log(jsonObject.toString());
                    productModel.productId = AppUtils.getLongValueFromJson(jsonObject, "product_id");
                    productModel.productName = AppUtils.getStringValueFromJson(jsonObject, "product_name");
                    productModel.productNameLocal = AppUtils.getStringValueFromJson(jsonObject, "product_name_local");
                    productModel.barcode = AppUtils.getStringValueFromJson(jsonObject, "barcode");
                    productModel.hsnSacCode = AppUtils.getStringValueFromJson(jsonObject, "hsn_sac_code");
                    productModel.serialNo = AppUtils.getStringValueFromJson(jsonObject, "serial_no");

                    productModel.categoryId = AppUtils.getLongValueFromJson(jsonObject, "category_id");
                    productModel.categoryName = AppUtils.getStringValueFromJson(jsonObject, "category_name");

                    productModel.brandId = AppUtils.getLongValueFromJson(jsonObject, "brand_id");
                    productModel.brandName = AppUtils.getStringValueFromJson(jsonObject, "brand_name");

                    productModel.unitTypeId = AppUtils.getLongValueFromJson(jsonObject, "unit_type_id");
                    productModel.unitTypeName = AppUtils.getStringValueFromJson(jsonObject, "unit_type_name");

                    // stock and tempStockUserWise both read "stock_user_wise".
                    productModel.stock = AppUtils.getDoubleValueFromJson(jsonObject, "stock_user_wise");
                    productModel.openingStock = AppUtils.getDoubleValueFromJson(jsonObject, "opening_stock");
                    productModel.productType = AppUtils.getStringValueFromJson(jsonObject, "product_type");
                    productModel.entityType = AppUtils.getStringValueFromJson(jsonObject, "entity_type");
                    productModel.taxPercentage = AppUtils.getDoubleValueFromJson(jsonObject, "tax_percentage");
                    productModel.discountValue = AppUtils.getDoubleValueFromJson(jsonObject, "discount_value");
                    productModel.discountType = AppUtils.getStringValueFromJson(jsonObject, "discount_type");
                    productModel.haveTax = AppUtils.getIntegerValueFromJson(jsonObject, "have_tax");

                    productModel.taxInclude = AppUtils.getIntegerValueFromJson(jsonObject, "tax_include");

                    productModel.tempPurchasePriceUserWise = AppUtils.getDoubleValueFromJson(jsonObject, "purchase_price_user_wise");
                    productModel.tempSalePriceUserWise = AppUtils.getDoubleValueFromJson(jsonObject, "sale_price_user_wise");
                    productModel.tempPartyPrice = AppUtils.getDoubleValueFromJson(jsonObject, "party_price");
                    productModel.tempStockUserWise = AppUtils.getDoubleValueFromJson(jsonObject, "stock_user_wise");

                    productModel.buyPrice = AppUtils.getDoubleValueFromJson(jsonObject, "buy_price");
                    productModel.exactPrice = AppUtils.getDoubleValueFromJson(jsonObject, "price");
                    // The percentage becomes a fraction: tax_percentage 18 gives calcTax 0.18.
                    // That fraction is passed with exactPrice to the AppUtils helpers.
                    double calcTax = productModel.taxPercentage / 100;
                    double price = 0;
                    // Only taxed products (have_tax 1) are split; untaxed products keep price
                    // equal to exactPrice and tax 0. Under "based_on_product", tax_include 1 takes
                    // price and tax from the tax-included helpers, and any other value keeps
                    // exactPrice as price and uses the exclusive-tax helper. "tax_exclude" always
                    // uses the tax-included helpers and "tax_include" always uses the exclusive
                    // one, whatever the product's tax_include says.
                    if (productModel.haveTax == 1) {
                        if (globalTaxType.equals("based_on_product")) {
                            if (productModel.taxInclude == 1) {
                                price = AppUtils.getInstance().calculatePriceFromTaxIncludedPrice(productModel.exactPrice, calcTax);
                                productModel.tax = AppUtils.getInstance().calculateInclusiveTax(productModel.exactPrice, calcTax);
                            } else {
                                price = productModel.exactPrice;
                                productModel.tax = AppUtils.getInstance().calculateExclusiveTax(productModel.exactPrice, calcTax);
                            }
                        } else if (globalTaxType.equals("tax_exclude")) {
                            price = AppUtils.getInstance().calculatePriceFromTaxIncludedPrice(productModel.exactPrice, calcTax);
                            productModel.tax = AppUtils.getInstance().calculateInclusiveTax(productModel.exactPrice, calcTax);
                        } else if (globalTaxType.equals("tax_include")) {
                            price = productModel.exactPrice;
                            productModel.tax = AppUtils.getInstance().calculateExclusiveTax(productModel.exactPrice, calcTax);
                        } else {
                            productModel.tax = 0.0;
                        }
                    } else {
                        price = productModel.exactPrice;
                        productModel.tax = 0.0;
                    }

                    productModel.price = price;
                    productModel.currencyCode = getValuesFromSharedPref("currency_code");

                    productModel.nImageUrl = AppUtils.getStringValueFromJson(jsonObject, "product_image");
                    // imageUrl is set only when the server sent an image path, which is prefixed
                    // with AppCons.BASE_URL. Otherwise imageUrl keeps the model's default.
                    if (!productModel.nImageUrl.isEmpty())
                        productModel.imageUrl = AppCons.BASE_URL + productModel.nImageUrl;
                    productModel.statusId = AppUtils.getLongValueFromJson(jsonObject, "product_status");
                    productModel.isMultiUnit = AppUtils.getLongValueFromJson(jsonObject, "is_multi_unit");

                    // Every product starts with piecesCount 1. Multi units are read only when
                    // is_multi_unit is 1 and the object has a non-empty "multi_units" array.
                    productModel.piecesCount = 1;
                    if (productModel.isMultiUnit == 1) {
                        JSONArray jsonArray1 = null;
                        // A JSONException in the unit array is caught by this inner try. The units
                        // read before the failure stay in the model, and the product is still
                        // added below.
                        try {
                            if (jsonObject.has("multi_units"))
                                jsonArray1 = jsonObject.getJSONArray("multi_units");

                            if (jsonArray1 != null && jsonArray1.length() > 0) {
                                // Cleared so the model's list holds only the units from this
                                // object.
                                productModel.multiUnitsList.clear();
                                for (int j = 0; j < jsonArray1.length(); j++) {
                                    MultiUnitModel multiUnitModel = new MultiUnitModel();
                                    JSONObject jsonObject1 = jsonArray1.getJSONObject(j);
                                    multiUnitModel.multiUnitId = AppUtils.getLongValueFromJson(jsonObject1, "multi_unit_id");
                                    multiUnitModel.productId = AppUtils.getLongValueFromJson(jsonObject1, "product_id");
                                    multiUnitModel.productName = AppUtils.getStringValueFromJson(jsonObject1, "product_name");
                                    multiUnitModel.unitTypeId = AppUtils.getLongValueFromJson(jsonObject1, "unit_type_id");
                                    multiUnitModel.unitTypeName = AppUtils.getStringValueFromJson(jsonObject1, "unit_type_name");
                                    multiUnitModel.quantity = AppUtils.getDoubleValueFromJson(jsonObject1, "quantity");
                                    multiUnitModel.cost = AppUtils.getDoubleValueFromJson(jsonObject1, "cost");

                                    multiUnitModel.price = AppUtils.getDoubleValueFromJson(jsonObject1, "price");
                                    multiUnitModel.isDefault = AppUtils.getLongValueFromJson(jsonObject1, "is_default");
                                    multiUnitModel.currencyCode = getValuesFromSharedPref("currency_code");
                                    productModel.multiUnitsList.add(multiUnitModel);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    productModelList.add(productModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        //Insert the DATA in local Database.
        if (offlineBilling && offline) {
            // Only network results (offline true) are cached, and only with offline billing on.
            // Clearing both tables first makes them hold exactly the current productModelList.
            DatabaseHandler.getInstance(ProductsActivity.this).clearProductTable();
            DatabaseHandler.getInstance(ProductsActivity.this).clearMultiUnitTable();
            DatabaseHandler.getInstance(ProductsActivity.this).insertBulkDataToProductTable(productModelList);
        }
        // Returns the field itself, so later changes to productModelList, such as the clear in the
        // list reply, act on this same list.
        return productModelList;
    }

    @Override
    protected void onResume() {
        super.onResume();
        /*
         * Checking Local Language value.
         * */
        localLang = (prefGetString("LOCAL_LANGUAGE") != null) ? prefGetString("LOCAL_LANGUAGE") : "en";
        changeLocalLanguage(localLang);
    }

    private void closeFabMenu() {
        // Called after each button action and each product row action so the expanded menu does
        // not stay open.
        fabMenu.close(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any screen returning RESULT_OK reloads from the network, whatever the request code.
        if (resultCode == Activity.RESULT_OK)
            fetchData(true);
    }
}
