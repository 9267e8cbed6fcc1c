/*
 * Builds a purchase or purchase-return cart. Products come either from the local product table or
 * from the server, and they fill a list whose adapter posts each row action as a message to
 * _handler. Every change to cartedItems then goes through updateDataBasedOnCart, which sums the
 * line totals into the figures on screen. A bottom sheet edits one product's price and can also
 * send it to the server, and an optional party field reloads the list with that party's prices.
 * Proceed passes the net total, and the master and party details when present, to
 * ConfirmationActivity.
 */
package com.sydevia.caproerp.activities;

import android.content.Intent;
import com.sydevia.caproerp.cons.AppCons;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.party.AddPartyActivity;
import com.sydevia.caproerp.activities.products.AddProductActivity;
import com.sydevia.caproerp.activities.settings.SettingsActivity;
import com.sydevia.caproerp.adapters.ActivityProductListAdapter;
import com.sydevia.caproerp.adapters.autocomplete.AutoCompletePartyAdapter;
import com.sydevia.caproerp.database.DatabaseHandler;
import com.sydevia.caproerp.dialogs.ActivityDialog;
import com.sydevia.caproerp.models.MasterModel;
import com.sydevia.caproerp.models.MultiUnitModel;
import com.sydevia.caproerp.models.PartyModel;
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

/**
 * Registers itself as the popup menu's item listener, so the toolbar overflow choices arrive in
 * onMenuItemClick.
 */
public class PurchaseActivity extends SuperActivity implements PopupMenu.OnMenuItemClickListener {

    private EditText etSearch, etProductName, etPrice;
    private AutoCompleteTextView acTxtPartyName;
    private RecyclerView rvPurchaseProductList;
    private Button btnProceed, btnReset;
    private BottomSheetDialog bottomSheetDialog;
    private View rlMainLayout, liSummary, liErrorLayout;
    private Switch switchIsSkip;

    private ActivityProductListAdapter activityProductListAdapter;
    private AutoCompletePartyAdapter autoCompletePartyAdapter;

    private String defaultCurrency, userType;
    private TextView txtAppName, txtNumberOfProducts, txtTotal, txtTax, txtNetTotal, txtTaxType, txtDiscount, txtSave;

    // Items List
    private List<ProductModel> productModelList = new ArrayList<>();

    /**
     * Sum of priceTotal plus taxTotal over cartedItems. It is recomputed by updateDataBasedOnCart
     * and sent to ConfirmationActivity as net_total.
     */
    private double netTotal = 0;

    private CheckBox cbChangePermanently;
    /**
     * Only the text "1" lets message 6 open the quantity dialog. With any other setting that
     * message changes nothing.
     */
    private String needQtyEnterDialog = "0";

    // Decimals
    private DecimalFormat decimalFormat = null;
    /**
     * Raw decimal_format setting; changeDecimalFormat turns it into decimalFormat, which formats
     * every total and the prefilled price.
     */
    private String defDecimalFormat = "";

    private MasterModel masterInfo = null;
    /**
     * Items passed in as carted_items. For each loaded product that matches one of them,
     * makeListFromJsonArray copies the quantity and prices across and puts the product in the
     * cart. This is null when the extra is absent, which the loader checks before use.
     */
    private List<ProductModel> selProductList = new ArrayList<>();
    /**
     * Backs the party autocomplete. makeListFromPartyJsonArray only appends to it, so the 521
     * handler clears it before each fill.
     */
    private ArrayList<PartyModel> partyModelList = new ArrayList<>();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * offlineBilling lets fetchData read the local product table. The two itAdd flags set whether
     * the add product and add party menu entries are shown.
     */
    private boolean showLoader = false, offlineBilling = false, itAddProductVisible = true, itAddPartyVisible = true;

    private ImageView ivPopupMenu;

    //PARTY PROPERTIES
    private PartyModel selectedPartyModel = null;
    /**
     * From the party_last_price setting. Any non-zero value shows the party field when there is no
     * masterInfo. Exactly 1 also requests the party list after each successful product load.
     */
    private long partyLastPrice = 0;

    // Local Language
    private String localLang = "";
    /**
     * Holds based_on_product, where each product's tax_include flag decides the split, or
     * tax_exclude, or tax_include. initView uses based_on_product when the setting is empty.
     */
    private String globalTaxType = "";

    // Page Code
    private String pageCode = "PURSE";

    /**
     * Reads the launch extras before initView, because initView's first fetch and restore step
     * depend on masterInfo and selProductList.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);

        masterInfo = (MasterModel) getIntent().getSerializableExtra("master_info");
        isReturn = getIntent().getBooleanExtra("is_return", false);
        // Unchecked cast of the carted_items extra. When the extra is missing the list becomes
        // null, and makeListFromJsonArray skips the restore step.
        selProductList = (ArrayList<ProductModel>) getIntent().getSerializableExtra("carted_items");

        // Passed on unchanged to ConfirmationActivity as page_code. It defaults to "PURSE" when
        // the caller sets none.
        pageCode = getIntent().hasExtra("page_code") ? getIntent().getStringExtra("page_code") : "PURSE";

        initView();
    }

    /**
     * Binds the views, reads every setting the listeners rely on, shows zero totals, empties the
     * cart, starts the first product load and then attaches the listeners.
     */
    private void initView(){
        rvPurchaseProductList = findViewById(R.id.rv_purchase_product_list);

        // The adapter is given _handler, so taps inside rows come back as Message objects rather
        // than direct calls.
        activityProductListAdapter = new ActivityProductListAdapter(PurchaseActivity.this, null,_handler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(PurchaseActivity.this);
        rvPurchaseProductList.setLayoutManager(linearLayoutManager);
        rvPurchaseProductList.setAdapter(activityProductListAdapter);
        txtAppName = findViewById(R.id.txt_app_name);
        txtNumberOfProducts = findViewById(R.id.txt_number_of_products);

        txtTotal = findViewById(R.id.txt_total);
        txtTax = findViewById(R.id.txt_tax);
        txtDiscount = findViewById(R.id.txt_discount);
        txtNetTotal = findViewById(R.id.txt_net_total);
        btnProceed = findViewById(R.id.btn_proceed);
        btnReset = findViewById(R.id.btn_reset);
        etSearch = findViewById(R.id.et_search);
        acTxtPartyName = findViewById(R.id.ac_txt_party);
        rlMainLayout = findViewById(R.id.rl_main_layout);
        liErrorLayout = findViewById(R.id.li_error_layout);
        liSummary = findViewById(R.id.li_summary);
        mSwipeRefreshLayout = findViewById(R.id.swipe_to_refresh);
        switchIsSkip = findViewById(R.id.switch_is_skip);
        ivPopupMenu = findViewById(R.id.iv_popup_menu);

        // These settings are passed through Integer.parseInt, so each must hold integer text or
        // initView throws NumberFormatException.
        offlineBilling = AppUtils.getInstance().convertIntToBool(Integer.parseInt(getValuesFromSharedPref("offline_billing")));
        defDecimalFormat = getValuesFromSharedPref("decimal_format");
        decimalFormat = changeDecimalFormat(defDecimalFormat);
        userType = getValuesFromSharedPref("user_type");
        // Parsed as an int and widened to long. Only 0, 1 and other non-zero values are told apart
        // later.
        partyLastPrice = Integer.parseInt(getValuesFromSharedPref("party_last_price"));

        // IS SKIP VISIBILITY
        switchIsSkip.setChecked(false);
        if (getValuesFromSharedPref("tax_cut_option").equals("1"))
            switchIsSkip.setVisibility(View.VISIBLE);
        else
            switchIsSkip.setVisibility(View.GONE);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);

        defaultCurrency = getValuesFromSharedPref("currency_code");

        needQtyEnterDialog = getValuesFromSharedPref("need_qty_enter_dialog");

        // An empty global_tax_type setting falls back to based_on_product, so the tax branches in
        // makeListFromJsonArray always get a named mode.
        globalTaxType = !getValuesFromSharedPref("global_tax_type").equals("") ? getValuesFromSharedPref("global_tax_type") : "based_on_product";

        itAddProductVisible = AppUtils.getInstance().convertIntToBool(Integer.parseInt(getValuesFromSharedPref("add_product")));
        itAddPartyVisible = AppUtils.getInstance().convertIntToBool(Integer.parseInt(getValuesFromSharedPref("add_party")));

        // Zero placeholders shown until the first updateDataBasedOnCart call formats real totals.
        txtTotal.setText(" " + defaultCurrency + "0.00" + "/-");
        txtTax.setText(" " + defaultCurrency + "0.00" + "/-");
        txtDiscount.setText(" " + defaultCurrency + "0.00" + "/-");
        txtNetTotal.setText(" " + defaultCurrency + "0.00" + "/-");

        // Runs after the adapter, text views and decimalFormat exist, because clearCartData calls
        // updateDataBasedOnCart, which uses all three. It also runs before the first load, so
        // restored items start from an empty cart.
        clearCartData();
        fetchData(false);

        // The party field appears only for a new entry with no master_info and a non-zero
        // party_last_price setting.
        if(masterInfo == null && partyLastPrice != 0)
            acTxtPartyName.setVisibility(View.VISIBLE);
        else
            acTxtPartyName.setVisibility(View.GONE);

        if (isReturn) {
            txtAppName.setText(getString(R.string.purchase_return_text));
        }else{
            txtAppName.setText(getString(R.string.purchase_text));
        }

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // While search text is present, a pull-to-refresh is stopped at once and no reload
                // happens. With an empty search it reloads from the server, bypassing the offline
                // cache.
                if (etSearch.getText().toString().length() > 0) {
                    mSwipeRefreshLayout.setRefreshing(false);
                } else {
                    mSwipeRefreshLayout.setRefreshing(true);
                    fetchData(true);
                }
            }
        });

        switchIsSkip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isSkip simply mirrors the switch; clearCartData resets the flag to false.
                isSkip = isChecked;
            }
        });

        acTxtPartyName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen party is kept for the next fetch. The list is reloaded at once only
                // while the cart is empty, so the party's prices are fetched only when no items
                // are in the cart yet.
                selectedPartyModel = (PartyModel) parent.getItemAtPosition(position);
                AppUtils.hideKeyboard(PurchaseActivity.this);
                if (cartedItems.size() <= 0) {
                    showLoader = true;
                    fetchData(false);
                }
            }
        });

        // All three views share one listener, which tells them apart by view id.
        btnProceed.setOnClickListener(_click);
        btnReset.setOnClickListener(_click);
        ivPopupMenu.setOnClickListener(_click);
        etSearch.addTextChangedListener(textWatcher);
        etSearch.setOnTouchListener(_touch);

        acTxtPartyName.addTextChangedListener(partyTextWatcher);
        acTxtPartyName.setOnTouchListener(_touch);
    }

    /**
     * Loads the product list. needRefresh set to true forces the server path. Otherwise offline
     * billing with a non-empty local table serves rows of status 1, sorted by name, without a
     * network call. The server reply arrives in _callBack as type 513.
     */
    public void fetchData(boolean needRefresh) {

        // The shimmer state starts true in the adapter and cancelShimmer turns it off, so the list
        // is frozen only during the first load.
        if (activityProductListAdapter.isShimmer)
            showShimmer();

        long cacheCount = DatabaseHandler.getInstance(PurchaseActivity.this).getCountInProductTable(true, 1);
        if (offlineBilling && !needRefresh && cacheCount > 0) {
            JSONArray cachedArray = DatabaseHandler.getInstance(PurchaseActivity.this).getAllDataInProductTableBy(" WHERE product_status=1 ORDER BY product_name ASC");
            // An empty cached array leaves the list unchanged, and the shimmer is cancelled only
            // when rows come back.
            if (cachedArray != null && cachedArray.length() > 0) {
                activityProductListAdapter.updateData(makeListFromJsonArray(cachedArray, false), cartedItems);
                cancelShimmer(true);
            }
        } else {
            // partyId 0 asks for prices with no party. A selected party's long id is narrowed to
            // int for the request.
            int partyId = 0;
            if (selectedPartyModel != null)
                partyId = (int) selectedPartyModel.partyId;
            GeneralService.getInstance(_callBack).getProductList(PurchaseActivity.this, false, 1, "purchase", partyId);
        }
    }

    /**
     * Freezes the list layout and hides the totals bar while data loads; cancelShimmer undoes
     * both.
     */
    private void showShimmer() {
        rvPurchaseProductList.setLayoutFrozen(true);
        liSummary.setVisibility(View.GONE);
    }

    /**
     * flag true shows the list and totals and hides the error view. false re-feeds the adapter
     * with the current productModelList and shows only the error view.
     */
    private void cancelShimmer(boolean flag) {
        activityProductListAdapter.isShimmer = false;
        mSwipeRefreshLayout.setRefreshing(false);
        rvPurchaseProductList.setLayoutFrozen(false);

        if (flag) {
            liSummary.setVisibility(View.VISIBLE);
            rvPurchaseProductList.setVisibility(View.VISIBLE);
            liErrorLayout.setVisibility(View.GONE);
        } else {
            activityProductListAdapter.updateData(productModelList, cartedItems);
            liSummary.setVisibility(View.GONE);
            rvPurchaseProductList.setVisibility(View.GONE);
            liErrorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Appends one PartyModel per JSON row to partyModelList and returns that same field. A row
     * that fails to parse is skipped with a stack trace while the others continue. Callers clear
     * the list first.
     */
    private List<PartyModel> makeListFromPartyJsonArray(JSONArray resultArray) {
        if (resultArray != null && resultArray.length() > 0) {
            for (int index = 0; index < resultArray.length(); index++) {
                try {
                    PartyModel model = makePartyModelFromJsonObj(resultArray.getJSONObject(index));
                    partyModelList.add(model);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        return partyModelList;
    }

    /**
     * Rebuilds productModelList from scratch on every load and returns that same list object.
     * needLocalStore true, which only the server reply passes, also replaces the local product and
     * multi-unit tables when offline billing is on.
     */
    private List<ProductModel> makeListFromJsonArray(JSONArray resultArray, boolean needLocalStore) {
        productModelList.clear();

        if (resultArray != null && resultArray.length() > 0) {
            for (int index = 0; index < resultArray.length(); index++) {
                try {
                    ProductModel model = new ProductModel();

                    JSONObject jsonObject = resultArray.getJSONObject(index);
                    model.productId = AppUtils.getLongValueFromJson(jsonObject, "product_id");
                    model.productName = AppUtils.getStringValueFromJson(jsonObject, "product_name");
                    model.productNameLocal = AppUtils.getStringValueFromJson(jsonObject, "product_name_local");
                    model.barcode = AppUtils.getStringValueFromJson(jsonObject, "barcode");
                    model.hsnSacCode = AppUtils.getStringValueFromJson(jsonObject, "hsn_sac_code");
                    model.serialNo = AppUtils.getStringValueFromJson(jsonObject, "serial_no");
                    model.categoryId = AppUtils.getLongValueFromJson(jsonObject, "category_id");
                    model.categoryName = AppUtils.getStringValueFromJson(jsonObject, "category_name");
                    model.brandId = AppUtils.getLongValueFromJson(jsonObject, "brand_id");
                    model.brandName = AppUtils.getStringValueFromJson(jsonObject, "brand_name");
                    model.unitTypeId = AppUtils.getLongValueFromJson(jsonObject, "unit_type_id");
                    model.unitTypeName = AppUtils.getStringValueFromJson(jsonObject, "unit_type_name");
                    model.stock = AppUtils.getDoubleValueFromJson(jsonObject, "stock_user_wise");
                    model.openingStock = AppUtils.getDoubleValueFromJson(jsonObject, "opening_stock");
                    model.productType = AppUtils.getStringValueFromJson(jsonObject, "product_type");
                    model.entityType = AppUtils.getStringValueFromJson(jsonObject, "entity_type");
                    model.taxPercentage = AppUtils.getDoubleValueFromJson(jsonObject, "tax_percentage");
                    model.discountValue = AppUtils.getDoubleValueFromJson(jsonObject, "discount_value");
                    model.discountType = AppUtils.getStringValueFromJson(jsonObject, "discount_type");
                    model.haveTax = AppUtils.getIntegerValueFromJson(jsonObject, "have_tax").intValue();
                    model.taxInclude = AppUtils.getIntegerValueFromJson(jsonObject, "tax_include").intValue();
                    // The temp fields keep the raw server prices and stock as received, apart from
                    // the prices the steps below pick.
                    model.tempPurchasePriceUserWise = AppUtils.getDoubleValueFromJson(jsonObject, "purchase_price_user_wise");
                    model.tempSalePriceUserWise = AppUtils.getDoubleValueFromJson(jsonObject, "sale_price_user_wise");
                    model.tempPartyPrice = AppUtils.getDoubleValueFromJson(jsonObject, "party_price");
                    model.tempStockUserWise = AppUtils.getDoubleValueFromJson(jsonObject, "stock_user_wise");

                    // Cost prefers the user's purchase price and falls back to buy_price when that
                    // is 0. For example, purchase_price_user_wise 0 and buy_price 95 give buyPrice
                    // 95.
                    model.buyPrice = AppUtils.getDoubleValueFromJson(jsonObject, "purchase_price_user_wise");
                    if (model.buyPrice == 0)
                        model.buyPrice = AppUtils.getDoubleValueFromJson(jsonObject, "buy_price");

                    // exactPrice is the price the user sees and edits. It tries party_price, but
                    // only when a party is chosen, then purchase_price_user_wise, then buy_price,
                    // stopping at the first non-zero value. For example, with a party chosen,
                    // party_price 0 and purchase price 120 give exactPrice 120.
                    if (selectedPartyModel != null)
                        model.exactPrice = AppUtils.getDoubleValueFromJson(jsonObject, "party_price");
                    if (model.exactPrice == 0)
                        model.exactPrice = AppUtils.getDoubleValueFromJson(jsonObject, "purchase_price_user_wise");
                    if (model.exactPrice == 0)
                        model.exactPrice = AppUtils.getDoubleValueFromJson(jsonObject, "buy_price");

                    // Splits exactPrice into a pre-tax price and a per-unit tax. The percentage is
                    // passed as a fraction, so tax_percentage 18 becomes 0.18. Products with
                    // have_tax other than 1 keep the whole figure as price with zero tax.
                    double nTax = 0;
                    double nPrice = 0;
                    if (model.haveTax == 1){

                        // In based_on_product mode the product's own tax_include flag decides: 1
                        // treats exactPrice as already containing tax and takes the tax out of it,
                        // anything else adds tax on top.
                        if (globalTaxType.equals("based_on_product")) {
                            if (model.taxInclude == 1) {
                                nPrice = AppUtils.getInstance().calculatePriceFromTaxIncludedPrice(model.exactPrice, model.taxPercentage / 100);
                                nTax = AppUtils.getInstance().calculateInclusiveTax(model.exactPrice, model.taxPercentage / 100);
                            } else {
                                nPrice = model.exactPrice;
                                nTax = AppUtils.getInstance().calculateExclusiveTax(model.exactPrice, model.taxPercentage / 100);
                            }
                        }else {
                            // The global modes override the product flag. tax_exclude takes the
                            // tax out of exactPrice, and tax_include adds tax on top of it.
                            if (globalTaxType.equals("tax_exclude")) {
                                nPrice = AppUtils.getInstance().calculatePriceFromTaxIncludedPrice(model.exactPrice, model.taxPercentage / 100);
                                nTax = AppUtils.getInstance().calculateInclusiveTax(model.exactPrice, model.taxPercentage / 100);
                            } else if (globalTaxType.equals("tax_include")) {
                                nPrice = model.exactPrice;
                                nTax = AppUtils.getInstance().calculateExclusiveTax(model.exactPrice, model.taxPercentage / 100);
                            }
                        }
                    }else{
                        nPrice = model.exactPrice;
                        nTax = 0;
                    }
                    model.tax = nTax;
                    model.price = nPrice;

                    model.currencyCode = getValuesFromSharedPref("currency_code");
                    model.nImageUrl = AppUtils.getStringValueFromJson(jsonObject, "product_image");
                    // imageUrl is set only when the server sent a non-empty product_image.
                    // Otherwise it keeps whatever value a new ProductModel holds.
                    if (!model.nImageUrl.isEmpty()) {
                        model.imageUrl = AppCons.BASE_URL + model.nImageUrl;
                    }
                    model.statusId = AppUtils.getLongValueFromJson(jsonObject, "product_status");
                    model.isMultiUnit = AppUtils.getLongValueFromJson(jsonObject, "is_multi_unit");
                    // Every loaded product starts on its base unit with one piece per unit. The
                    // quantity dialog can change these later.
                    model.selectedMultiUnitId = 0;
                    model.piecesCount = 1;

                    // For multi-unit products the unit list gets one base entry built from the
                    // product itself, followed by one entry per multi_units element. Three server
                    // units therefore give four entries. A JSON error here leaves a partial list,
                    // but the product is still added.
                    if (model.isMultiUnit == 1){
                        try {
                            JSONArray multiUnitArray = null;
                            if (jsonObject.has("multi_units")) {
                                multiUnitArray = jsonObject.getJSONArray("multi_units");
                            }
                            if (multiUnitArray != null && multiUnitArray.length() > 0) {
                                model.multiUnitsList.clear();
                                // The base entry uses multiUnitId 0, the same value stored in
                                // selectedMultiUnitId, so id 0 means the product's own unit.
                                MultiUnitModel multiUnitModel = new MultiUnitModel();
                                multiUnitModel.multiUnitId = 0;
                                multiUnitModel.productId = model.productId;
                                multiUnitModel.productName = model.productName;
                                multiUnitModel.unitTypeId = model.unitTypeId;
                                multiUnitModel.unitTypeName = model.unitTypeName;
                                multiUnitModel.quantity = model.piecesCount;
                                multiUnitModel.cost = model.buyPrice;
                                multiUnitModel.price = model.price;
                                multiUnitModel.currencyCode = getValuesFromSharedPref("currency_code");
                                model.multiUnitsList.add(multiUnitModel);
                                for (int multiUnitIndex = 0; multiUnitIndex < multiUnitArray.length(); multiUnitIndex++) {
                                    multiUnitModel = new MultiUnitModel();
                                    JSONObject multiUnitJsonObj;
                                    multiUnitJsonObj = multiUnitArray.getJSONObject(multiUnitIndex);
                                    multiUnitModel.multiUnitId = AppUtils.getLongValueFromJson(multiUnitJsonObj, "multi_unit_id");
                                    multiUnitModel.productId = AppUtils.getLongValueFromJson(multiUnitJsonObj, "product_id");
                                    multiUnitModel.productName = AppUtils.getStringValueFromJson(multiUnitJsonObj, "product_name");
                                    multiUnitModel.unitTypeId = AppUtils.getLongValueFromJson(multiUnitJsonObj, "unit_type_id");
                                    multiUnitModel.unitTypeName = AppUtils.getStringValueFromJson(multiUnitJsonObj, "unit_type_name");
                                    multiUnitModel.quantity = AppUtils.getDoubleValueFromJson(multiUnitJsonObj, "quantity");
                                    multiUnitModel.cost = AppUtils.getDoubleValueFromJson(multiUnitJsonObj, "cost");
                                    multiUnitModel.price = AppUtils.getDoubleValueFromJson(multiUnitJsonObj, "price");
                                    multiUnitModel.currencyCode = getValuesFromSharedPref("currency_code");
                                    model.multiUnitsList.add(multiUnitModel);
                                }
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }

                    // UPDATE ALREADY CHOSEN ITEMS BASED ON SELECTED ITEMS
                    if (selProductList != null && selProductList.size() > 0) {
                        // Matching relies on ProductModel equality. A product already in
                        // cartedItems is not restored twice, so the restore happens once per
                        // product even if the list is reloaded.
                        if (selProductList.contains(model) && !cartedItems.contains(model)) {
                            ProductModel selProductModel = selProductList.get(selProductList.indexOf(model));
                            model.quantity = selProductModel.quantity;
                            model.price = selProductModel.price;
                            model.priceTotal = selProductModel.priceTotal;
                            model.buyPrice = selProductModel.buyPrice;
                            model.buyPriceTotal = selProductModel.buyPriceTotal;
                            model.tax = selProductModel.tax;
                            model.taxTotal = selProductModel.taxTotal;
                            model.subTotal = selProductModel.subTotal;
                            model.netTotal = selProductModel.netTotal;
                            model.unitTypeId = selProductModel.unitTypeId;
                            model.unitTypeName = selProductModel.unitTypeName;
                            model.piecesCount = selProductModel.piecesCount;
                            // The loaded model itself goes into the cart, so the list row and the
                            // cart entry are the same object. Totals are recomputed after each
                            // restored product.
                            cartedItems.add(model);
                            updateDataBasedOnCart();
                        }
                    }
                    productModelList.add(model);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        // The local tables are wiped before the bulk insert, so the cache holds exactly the last
        // server list.
        if (offlineBilling && needLocalStore) {
            DatabaseHandler.getInstance(PurchaseActivity.this).clearProductTable();
            DatabaseHandler.getInstance(PurchaseActivity.this).clearMultiUnitTable();
            DatabaseHandler.getInstance(PurchaseActivity.this).insertBulkDataToProductTable(productModelList);
        }
        return productModelList;
    }

    /**
     * Receives row actions from the adapter, with the product in msg.obj and the action in
     * msg.what. For a carted product: 2 adds one unit, 3 removes one unit or drops the line at
     * quantity 1, 5 edits the price, 6 opens the quantity dialog and 7 removes the line. For a
     * product not in the cart: 4 opens it for editing, 5 edits the price, and any other code adds
     * it to the cart.
     */
    private final Handler _handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AppLogger.log("CLICKED >>>> ");
            if (msg.obj instanceof ProductModel) {
                ProductModel productModel = (ProductModel) msg.obj;
                if (cartedItems.contains(productModel)) {
                    // The quantity is read once before the updates, so each total below multiplies
                    // by the same old quantity plus or minus one.
                    double quantity = cartedItems.get(cartedItems.indexOf(productModel)).quantity;

                    if (msg.what == 1) {
                        // already in cart
                    } else if (msg.what == 2) {
                        // Example: quantity 2, price 50, tax 9 becomes quantity 3, priceTotal 150,
                        // taxTotal 27, subTotal 150 and netTotal 177.
                        cartedItems.get(cartedItems.indexOf(productModel)).quantity = round(quantity + 1);
                        cartedItems.get(cartedItems.indexOf(productModel)).priceTotal = cartedItems.get(cartedItems.indexOf(productModel)).price * (quantity + 1);
                        cartedItems.get(cartedItems.indexOf(productModel)).buyPriceTotal = cartedItems.get(cartedItems.indexOf(productModel)).buyPrice * (quantity + 1);
                        cartedItems.get(cartedItems.indexOf(productModel)).taxTotal = (quantity + 1) * cartedItems.get(cartedItems.indexOf(productModel)).tax;
                        cartedItems.get(cartedItems.indexOf(productModel)).subTotal = cartedItems.get(cartedItems.indexOf(productModel)).priceTotal;
                        cartedItems.get(cartedItems.indexOf(productModel)).netTotal = cartedItems.get(cartedItems.indexOf(productModel)).priceTotal + cartedItems.get(cartedItems.indexOf(productModel)).taxTotal;
                    } else if (msg.what == 3) {

                        // At quantity 1 or below, a decrement removes the line instead of reaching
                        // zero.
                        if (quantity > 1) {
                            cartedItems.get(cartedItems.indexOf(productModel)).quantity = round(quantity - 1);
                            cartedItems.get(cartedItems.indexOf(productModel)).priceTotal = cartedItems.get(cartedItems.indexOf(productModel)).price * (quantity - 1);
                            cartedItems.get(cartedItems.indexOf(productModel)).buyPriceTotal = cartedItems.get(cartedItems.indexOf(productModel)).buyPrice * (quantity - 1);
                            cartedItems.get(cartedItems.indexOf(productModel)).taxTotal = (quantity - 1) * cartedItems.get(cartedItems.indexOf(productModel)).tax;
                            cartedItems.get(cartedItems.indexOf(productModel)).subTotal = cartedItems.get(cartedItems.indexOf(productModel)).priceTotal;
                            cartedItems.get(cartedItems.indexOf(productModel)).netTotal = cartedItems.get(cartedItems.indexOf(productModel)).priceTotal + cartedItems.get(cartedItems.indexOf(productModel)).taxTotal;
                        } else {
                            // updateDataBasedOnCart at the end resets numberOfItems to the cart
                            // size, so this decrement only matters until then.
                            numberOfItems--;
                            cartedItems.remove(productModel);
                        }
                    } else if (msg.what == 5) {
                        openPriceBottomSheet(productModel);
                    } else if (msg.what == 6) {
                        if (needQtyEnterDialog.equals("1")) {
                            // The dialog works on the tapped model and returns totals as strings.
                            // Its callback writes them into the cart entry found by equality with
                            // that model.
                            ActivityDialog activityDialog = new ActivityDialog(PurchaseActivity.this, productModel, "purchase");
                            activityDialog.setOnApplyClickListener(new ActivityDialog.onApplyClickListener() {
                                @Override
                                public void onApplyClickListener(String qty, String price, String tax, ProductModel nProductModel) {
                                    AppLogger.log("qty :>" + qty);
                                    AppLogger.log("price :>" + price);
                                    AppLogger.log("tax :>" + tax);

                                    AppLogger.log("unitTypeId :>" + nProductModel.unitTypeId);
                                    AppLogger.log("unitTypeName :>" + nProductModel.unitTypeName);
                                    AppLogger.log("piecesCount :>" + nProductModel.piecesCount);
                                    AppLogger.log("PRODUCT MODEL :>" + nProductModel.toString());

                                    // The strings are parsed directly, so qty, price and tax must
                                    // be numeric text or Double.parseDouble throws. netTotal is
                                    // price plus tax, for example "200" and "36" give 236.
                                    cartedItems.get(cartedItems.indexOf(productModel)).quantity = Double.parseDouble(qty);
                                    cartedItems.get(cartedItems.indexOf(productModel)).exactPrice = nProductModel.price;
                                    cartedItems.get(cartedItems.indexOf(productModel)).price = nProductModel.price;
                                    cartedItems.get(cartedItems.indexOf(productModel)).priceTotal = Double.parseDouble(price);
                                    // Cost is recomputed from the new quantity and the unchanged
                                    // unit cost, for example 4 units at 30 give 120.
                                    cartedItems.get(cartedItems.indexOf(productModel)).buyPriceTotal = cartedItems.get(cartedItems.indexOf(productModel)).quantity * cartedItems.get(cartedItems.indexOf(productModel)).buyPrice;
                                    cartedItems.get(cartedItems.indexOf(productModel)).tax = nProductModel.tax;
                                    cartedItems.get(cartedItems.indexOf(productModel)).taxTotal = Double.parseDouble(tax);
                                    cartedItems.get(cartedItems.indexOf(productModel)).subTotal = Double.parseDouble(price);
                                    cartedItems.get(cartedItems.indexOf(productModel)).netTotal = Double.parseDouble(price) + Double.parseDouble(tax);

                                    // The chosen unit and its piece count replace the product's
                                    // unit in the cart entry only.
                                    cartedItems.get(cartedItems.indexOf(productModel)).unitTypeId = nProductModel.unitTypeId;
                                    cartedItems.get(cartedItems.indexOf(productModel)).unitTypeName = nProductModel.unitTypeName;
                                    cartedItems.get(cartedItems.indexOf(productModel)).piecesCount = nProductModel.piecesCount;
                                    cartedItems.get(cartedItems.indexOf(productModel)).selectedMultiUnitId = nProductModel.selectedMultiUnitId;

                                    updateDataBasedOnCart();
                                }
                            });
                            activityDialog.show(getFragmentManager(), null);
                        }
                    } else if (msg.what == 7) {
                        cartedItems.remove(productModel);
                    }
                } else {
                    // Editing a product or its price needs the edit_product setting to be "1";
                    // otherwise a permission message is shown.
                    if (msg.what == 4) {
                        if (getValuesFromSharedPref("edit_product").equals("1")) {
                            Intent intent = new Intent(PurchaseActivity.this, AddProductActivity.class);
                            intent.putExtra("product", productModel);
                            startActivityForResult(intent, 1);
                        } else {
                            snackBar(rlMainLayout, getString(R.string.error_message_permission_denied));
                        }
                    } else if (msg.what == 5) {
                        if (getValuesFromSharedPref("edit_product").equals("1")) {
                            openPriceBottomSheet(productModel);
                        }else{
                            snackBar(rlMainLayout, getString(R.string.error_message_permission_denied));
                        }
                    }else {
                        // ADD TO CART
                        productModel.quantity = 1;
                        // A new line starts at quantity 1, so each total equals the unit figure.
                        // For example, price 40 and tax 4.8 give netTotal 44.8.
                        productModel.priceTotal = productModel.quantity * productModel.price;
                        productModel.buyPriceTotal = productModel.quantity * productModel.buyPrice;
                        productModel.taxTotal = productModel.quantity * productModel.tax;
                        productModel.subTotal = productModel.priceTotal;
                        productModel.netTotal = productModel.priceTotal + productModel.taxTotal;
                        cartedItems.add(productModel);
                        numberOfItems++;
                    }
                }

                // Runs once for every ProductModel message, so totals and list badges match the
                // cart after any action.
                updateDataBasedOnCart();
            }
        }
    };

    /**
     * Filters the product list on every edit and swaps the right-hand icon between clear, when
     * there is text, and filter, when it is empty.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            if (!TextUtils.isEmpty(etSearch.getText())) {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
            } else {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // An empty Editable passes an empty filter, which is how clearing the search brings
            // the full list back.
            activityProductListAdapter.getFilter().filter(editable);

            if (!TextUtils.isEmpty(etSearch.getText())) {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
            } else {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
            }
        }
    };

    /**
     * Clearing the party text, by typing or by the clear icon, drops the selected party and
     * reloads from the server so party prices no longer apply.
     */
    TextWatcher partyTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(acTxtPartyName.getText())) {
                acTxtPartyName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
            } else {
                selectedPartyModel = null;
                fetchData(true);
                acTxtPartyName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
            }
        }
    };

    TextWatcher priceTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // A price typed starting with "." gets a "0" put in front and the cursor moved to the
            // end. This keeps the text parseable by Double.parseDouble on save.
            if (s == etPrice.getEditableText()) {
                // The insert fires this watcher again, but the text then starts with "0", so it
                // runs only once per edit.
                if (!TextUtils.isEmpty(etPrice.getText()) && (etPrice.getText().charAt(0) + "").equals(".")) {
                    s.insert(0, "0");
                    etPrice.setSelection(etPrice.getText().toString().length());
                }
            }
        }
    };

    /**
     * Handles Proceed, Reset, the overflow icon and the price sheet's Save; every other view id is
     * ignored.
     */
    private final View.OnClickListener _click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_proceed:
                    // numberOfItems counts cart lines, so Proceed needs at least one line. Every
                    // screen here is started with request code 1, and onActivityResult reacts only
                    // to the result code.
                    if (numberOfItems > 0) {
                        Intent intent = new Intent(PurchaseActivity.this, ConfirmationActivity.class);
                        intent.putExtra("page_code",pageCode);
                        intent.putExtra("net_total", netTotal);
                        if (masterInfo != null)
                            intent.putExtra("master_info", masterInfo);
                        if(selectedPartyModel != null)
                            intent.putExtra("party",selectedPartyModel.partyId);
                        startActivityForResult(intent, 1);
                    } else {
                        snackBar(rlMainLayout, getString(R.string.error_message_please_choose_atleast_one_item));
                    }
                    break;
                case R.id.btn_reset:
                    clearCartData();
                    break;

                case R.id.iv_popup_menu:
                    // The menu entries for adding products and parties follow the add_product and
                    // add_party settings read in initView.
                    PopupMenu popupMenu = new PopupMenu(PurchaseActivity.this, view, Gravity.RIGHT, R.attr.actionOverflowMenuStyle, 0);
                    popupMenu.setOnMenuItemClickListener(PurchaseActivity.this);
                    popupMenu.inflate(R.menu.main_activity_toolbar);
                    popupMenu.getMenu().findItem(R.id.it_add_product).setVisible(itAddProductVisible);
                    popupMenu.getMenu().findItem(R.id.it_add_party).setVisible(itAddPartyVisible);
                    popupMenu.show();
                    break;

                // Save in the price sheet. When "change permanently" is ticked, the new price is
                // also sent to the server for the chosen unit. An empty or non-numeric price
                // field leaves the sheet open without saving.
                case R.id.txt_save:
                    // openPriceBottomSheet stores the edited product in the Save view's tag; this
                    // reads it back.
                    ProductModel productModel = (ProductModel) txtSave.getTag();
                    double numPrice;
                    try {
                        numPrice = Double.parseDouble(etPrice.getText().toString());
                    } catch (NumberFormatException e) {
                        break;
                    }
                    if (cbChangePermanently.isChecked()) {
                        // The typed text is sent as entered, for the product's selected unit,
                        // before any local change. The reply is handled in _callBack and does not
                        // roll back the local price.
                        GeneralService.getInstance(_callBack).updateProductPrice(PurchaseActivity.this, etPrice.getText().toString(), productModel.productId, "purchase", productModel.selectedMultiUnitId);
                    }

                    if (cartedItems.contains(productModel)) {
                        // The local split uses the product's own have_tax and tax_include flags,
                        // not globalTaxType, with the percentage as a fraction, for example 5
                        // becoming 0.05. exactPrice keeps the figure the user typed.
                        cartedItems.get(cartedItems.indexOf(productModel)).exactPrice = numPrice;

                        double nPrice = 0;
                        double nTax = 0;
                        double numTax = productModel.taxPercentage / 100;

                        if (productModel.haveTax == 1) {
                            if (productModel.taxInclude == 1) {
                                nPrice = AppUtils.getInstance().calculatePriceFromTaxIncludedPrice(numPrice, numTax);
                                nTax = AppUtils.getInstance().calculateInclusiveTax(numPrice, numTax);
                            } else {
                                nPrice = numPrice;
                                nTax = AppUtils.getInstance().calculateExclusiveTax(numPrice, numTax);
                            }
                        } else {
                            nPrice = numPrice;
                            nTax = 0;
                        }

                        cartedItems.get(cartedItems.indexOf(productModel)).tax = nTax;
                        // Line totals keep the current quantity. For example, quantity 3 with a
                        // new per-unit tax of 9 gives taxTotal 27.
                        cartedItems.get(cartedItems.indexOf(productModel)).taxTotal = cartedItems.get(cartedItems.indexOf(productModel)).quantity * cartedItems.get(cartedItems.indexOf(productModel)).tax;
                        cartedItems.get(cartedItems.indexOf(productModel)).price = nPrice;
                        cartedItems.get(cartedItems.indexOf(productModel)).priceTotal = cartedItems.get(cartedItems.indexOf(productModel)).quantity * cartedItems.get(cartedItems.indexOf(productModel)).price;
                        cartedItems.get(cartedItems.indexOf(productModel)).subTotal = cartedItems.get(cartedItems.indexOf(productModel)).priceTotal;
                        cartedItems.get(cartedItems.indexOf(productModel)).netTotal = cartedItems.get(cartedItems.indexOf(productModel)).priceTotal + cartedItems.get(cartedItems.indexOf(productModel)).taxTotal;
                        updateDataBasedOnCart();
                    } else {
                        // A product outside the cart only gets its unit figures changed; its
                        // totals are set when it is added.
                        productModelList.get(productModelList.indexOf(productModel)).exactPrice = numPrice;
                        double nPrice = 0;
                        double nTax = 0;
                        double numTax = productModel.taxPercentage / 100;

                        if (productModel.haveTax == 1) {
                            if (productModel.taxInclude == 1) {
                                nPrice = AppUtils.getInstance().calculatePriceFromTaxIncludedPrice(numPrice, numTax);
                                nTax = AppUtils.getInstance().calculateInclusiveTax(numPrice, numTax);
                            } else {
                                nPrice = numPrice;
                                nTax = AppUtils.getInstance().calculateExclusiveTax(numPrice, numTax);
                            }
                        } else {
                            nPrice = numPrice;
                            nTax = 0;
                        }
                        productModelList.get(productModelList.indexOf(productModel)).tax = nTax;
                        productModelList.get(productModelList.indexOf(productModel)).price = nPrice;
                    }
                    // The list is redrawn and the sheet is closed, even when the product was not
                    // in the cart.
                    activityProductListAdapter.notifyDataSetChanged();
                    bottomSheetDialog.cancel();
                    AppUtils.hideKeyboard(PurchaseActivity.this);
                    break;
            }
        }
    };

    /**
     * Recomputes the totals from cartedItems alone and pushes the cart to the adapter. It must run
     * after every cart change, because nothing else keeps the summary, the buttons and the row
     * badges in step with the cart.
     */
    private void updateDataBasedOnCart() {
        taxAmount = 0;
        totalAmount = 0;
        costTotal = 0;
        // The count is the number of distinct lines, not the sum of quantities: two units of one
        // product count as 1.
        numberOfItems = cartedItems.size();

        for (int index = 0; index < cartedItems.size(); index++) {
            ProductModel productModel = cartedItems.get(index);
            double price = productModel.priceTotal;
            // Example: lines with priceTotal 150 and 80 and taxTotal 27 and 14.4 give total 230,
            // tax 41.4 and net 271.4.
            totalAmount = totalAmount + price;
            costTotal = costTotal + productModel.buyPriceTotal;
            taxAmount = taxAmount + productModel.taxTotal;
        }

        txtNumberOfProducts.setText(" " + numberOfItems + " " + getString(R.string.items_text));
        txtTotal.setText(" " + defaultCurrency + decimalFormat.format(totalAmount) + "/-");
        txtTax.setText(" " + defaultCurrency + decimalFormat.format(taxAmount) + "/-");

        netTotal = totalAmount + taxAmount;
        txtNetTotal.setText(" " + defaultCurrency + decimalFormat.format(netTotal) + "/-");

        // An empty cart disables Proceed and hides Reset.
        if (numberOfItems > 0) {
            btnProceed.setEnabled(true);
            btnReset.setVisibility(View.VISIBLE);
        } else {
            btnProceed.setEnabled(false);
            btnReset.setVisibility(View.GONE);
        }

        AppLogger.log("CART LIST >>> " + cartedItems.toString());
        activityProductListAdapter.updateCartData(cartedItems);
        activityProductListAdapter.notifyDataSetChanged();
    }

    /**
     * Empties the cart and zeroes every running total and the skip flag, then refreshes the screen
     * through updateDataBasedOnCart.
     */
    private void clearCartData() {
        cartedItems.clear();
        numberOfItems = 0;
        totalAmount = 0;
        taxAmount = 0;
        costTotal = 0;
        discountAmount = 0;
        isSkip = false;
        updateDataBasedOnCart();
    }

    /**
     * Server replies by request type. 513 fills the product list, 541 logs the outcome of a price
     * update and shows a refusal, and 521 fills the party autocomplete.
     */
    private final CallBack _callBack = new CallBack() {
        @Override
        public void onSuccess(int type, ReqRes jsonObject) {
            JSONObject responseObj = null;
            JSONArray resultArray = null;

            // A product list with rows replaces the list, stores it locally when offline billing
            // is on, and clears the search. Clearing the search through the text watcher resets
            // the adapter filter. An empty list shows the error view.
            if (type == 513) {
                try {
                    if (jsonObject.errorCode == 0) {
                        if (jsonObject.resBody.has("values"))
                            resultArray = jsonObject.resBody.getJSONArray("values");
                        if (resultArray != null && resultArray.length() > 0) {
                            AppLogger.log("Product List : " + resultArray);
                            AppLogger.log("CART ITEMS >> " + cartedItems.toString());
                            activityProductListAdapter.updateData(makeListFromJsonArray(resultArray, true), cartedItems);
                            etSearch.setText("");
                            cancelShimmer(true);
                            // The party list is requested only after the products arrive, and only
                            // when party_last_price is exactly 1.
                            if (partyLastPrice == 1) {
                                GeneralService.getInstance(_callBack).getPartyList(PurchaseActivity.this, 1, Integer.parseInt("1"));
                            }
                        } else {
                            snackBar(rlMainLayout, getString(R.string.error_message_no_records_found));
                            cancelShimmer(false);
                        }
                    } else if (jsonObject.errorCode == 2500) {
                        DatabaseHandler.getInstance(PurchaseActivity.this).clearProductTable();
                        DatabaseHandler.getInstance(PurchaseActivity.this).clearMultiUnitTable();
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
            } else if (type == 541) {
                try {
                    // A price update reply only logs on success. A non-zero error code shows a
                    // generic message, and the local price already set stays in place.
                    if (jsonObject.resBody.has("values"))
                        responseObj = jsonObject.resBody.getJSONObject("values");
                    if (jsonObject.errorCode == 0) {
                        AppLogger.log("Success");
                        AppLogger.log(responseObj.toString());
                    } else {
                        AppLogger.log("Failed");
                        snackBar(rlMainLayout, getString(R.string.error_message_something_went_wrong));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppLogger.log("Failed > " + e.getMessage());
                }
            } else if (type == 521) {
                try {
                    if (jsonObject.resBody.has("values"))
                        resultArray = jsonObject.resBody.getJSONArray("values");
                    if (resultArray != null && resultArray.length() > 0) {
                        AppLogger.log("Party List : " + resultArray);
                        // The old parties are dropped before the new ones are appended, and a
                        // fresh adapter suggests matches after one typed character.
                        partyModelList.clear();
                        makeListFromPartyJsonArray(resultArray);
                        autoCompletePartyAdapter = new AutoCompletePartyAdapter(PurchaseActivity.this, partyModelList);
                        acTxtPartyName.setThreshold(1);
                        acTxtPartyName.setAdapter(autoCompletePartyAdapter);
                    } else {
                        snackBar(rlMainLayout, getString(R.string.error_message_no_records_found));
                        cancelShimmer(true);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    cancelShimmer(false);
                    snackBar(rlMainLayout, ex.getMessage());
                }
            }
        }

        @Override
        public void onError(int type, String errStr) {
            AppLogger.log(errStr);
            if (type == 513) {
                cancelShimmer(false);
                snackBar(rlMainLayout, errStr);
            }
        }
    };

    /**
     * Builds a new sheet on every call, replacing the view fields that Save reads. The sheet is
     * filled from the given product, and the product is stored on Save so the click handler knows
     * which one to update.
     */
    private void openPriceBottomSheet(ProductModel productModel) {
        bottomSheetDialog = new BottomSheetDialog(this, R.style.BottomSheetDialogTheme);
        View bottomSheetView = LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.view_bottom_sheet_update_price,
                        findViewById(R.id.bottom_sheet_update_price));
        bottomSheetDialog.setContentView(bottomSheetView);

        cbChangePermanently = bottomSheetDialog.findViewById(R.id.cb_change_permanently);
        txtSave = bottomSheetDialog.findViewById(R.id.txt_save);
        txtTaxType = bottomSheetDialog.findViewById(R.id.txt_tax_type);

        txtTaxType.setText(AppUtils.getInstance().getTaxType(this, productModel.haveTax, productModel.taxInclude));

        etProductName = bottomSheetDialog.findViewById(R.id.et_product_name);
        etPrice = bottomSheetDialog.findViewById(R.id.et_price);
        // The watcher is attached before the text is set, so a prefilled value starting with "."
        // is also given a leading "0".
        etPrice.addTextChangedListener(priceTextWatcher);

        etProductName.setText(productModel.productName);
        // Shows exactPrice, the price before the tax split, so Save starts from the same figure
        // the loader used.
        etPrice.setText("" + decimalFormat.format(productModel.exactPrice));

        txtSave.setOnClickListener(_click);
        txtSave.setTag(productModel);
        bottomSheetDialog.show();
    }

    /**
     * Treats a tap released over the right-hand compound drawable, index 2 of
     * getCompoundDrawables, as a press of the clear icon. Returning true consumes that tap; any
     * other touch is passed on.
     */
    private final View.OnTouchListener _touch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Clearing the search resets the filter through textWatcher and restores the
                // filter icon.
                if (v.getId() == R.id.et_search && event.getRawX() >= (etSearch.getRight() - etSearch.getCompoundDrawables()[2].getBounds().width())) {
                    etSearch.setText("");
                    etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
                    return true;
                } else if (v.getId() == R.id.ac_txt_party && event.getRawX() >= (acTxtPartyName.getRight() - acTxtPartyName.getCompoundDrawables()[2].getBounds().width())) {
                    // Clearing the party text also fires partyTextWatcher, which reloads the
                    // products without party prices.
                    selectedPartyModel = null;
                    acTxtPartyName.setText("");
                    acTxtPartyName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
                    return true;
                }
            }
            return false;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            updateDataBasedOnCart();
            fetchData(true);
        }else if (resultCode == 1) {
            clearCartData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateDataBasedOnCart();

        // Change Language
        localLang = prefGetString("LOCAL_LANGUAGE") != null ? prefGetString("LOCAL_LANGUAGE") : "en";
        changeLocalLanguage(localLang);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.it_add_party:
                startActivityForResult(new Intent(PurchaseActivity.this, AddPartyActivity.class), 1);
                break;
            case R.id.it_add_product:
                startActivityForResult(new Intent(PurchaseActivity.this, AddProductActivity.class), 1);
                break;
            case R.id.it_settings:
                startActivity(new Intent(PurchaseActivity.this, SettingsActivity.class));
                break;
        }
        return true;
    }

}
