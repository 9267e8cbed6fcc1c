/*
 * Runs the sales or sales-return billing screen. It loads a product list from the server or from
 * the local product table, lets the user build a cart by tapping rows, and shows the running item
 * count, total, tax and net total. Product rows report taps through _handler with a what code; the
 * handler changes the shared cartedItems list and then calls updateDataBasedOnCart, which
 * recomputes the totals and pushes the cart back to the adapter. Server replies arrive in
 * _callBack, keyed by response code, and a successful product reply rebuilds productModelList
 * through makeListFromJsonArray, which also refills the cart from items passed in the intent.
 * Proceed hands the net total to ConfirmationActivity, and any child screen that returns RESULT_OK
 * forces a fresh server load.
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
import android.widget.LinearLayout;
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
import com.sydevia.caproerp.activities.utils.ScannerActivity;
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
 * Implements PopupMenu.OnMenuItemClickListener so the overflow popup built in _click can pass this
 * activity as its listener. Many methods here read and write cart state such as cartedItems,
 * totalAmount, taxAmount, costTotal and numberOfItems, so the totals stay right only if
 * updateDataBasedOnCart runs after each change.
 */
public class SalesActivity extends SuperActivity implements PopupMenu.OnMenuItemClickListener {

    private RecyclerView rvSalesProductList;
    private TextView txtNumberOfProducts, txtAppName, txtTotal, txtTax, txtNetTotal, txtTaxType, txtSave, txtDiscount;
    private EditText etSearch, etProductName, etPrice;
    private AutoCompleteTextView acTxtPartyName;
    private Button btnProceed, btnReset;
    private Switch switchIsSkip;
    private ImageView ivPopupMenu, ivScan;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private String userType;
    /**
     * The product list shown by the adapter. makeListFromJsonArray clears, refills and returns
     * this same object, and cancelShimmer(false) hands it to the adapter as it stands.
     */
    private List<ProductModel> productModelList = new ArrayList<>();
    private String defaultCurrency;
    /**
     * Set only in updateDataBasedOnCart, as totalAmount plus taxAmount, and passed to
     * ConfirmationActivity as net_total.
     */
    private double netTotal = 0;
    /**
     * Null means no party is chosen. When set, fetchData sends its partyId and
     * makeListFromJsonArray tries party_price first. It is cleared when the party field is emptied
     * or its clear icon is tapped.
     */
    private PartyModel selectedPartyModel = null;
    private ActivityProductListAdapter activityProductListAdapter;
    private AutoCompletePartyAdapter autoCompletePartyAdapter;
    private ArrayList<PartyModel> partyModelList = new ArrayList<>();
    private CheckBox cbChangePermanently;
    /**
     * String flag read from preferences; only the value "1" lets a what-6 message on a carted row
     * open the quantity dialog.
     */
    private String needQtyEnterDialog = "0";
    /**
     * Comes from the master_info extra. When present it is forwarded to ConfirmationActivity, and
     * the party field stays hidden.
     */
    private MasterModel masterInfo = null;
    /**
     * Items from the carted_items extra, possibly null. The first parse that gets a non-empty
     * product array copies their quantities and prices onto matching products, then sets this
     * field to null so later reloads do not add them again.
     */
    private List<ProductModel> selProductList = new ArrayList<ProductModel>();
    private DecimalFormat decimalFormat = null;
    private View rlMainLayout, liSummary, liErrorLayout;
    private String defDecimalFormat = "";
    /**
     * Passed to getProductList as its second argument. It is false for the first load, is set to
     * true once a party is picked, and stays true after that.
     */
    private boolean showLoader = false;
    /**
     * When true, fetchData reads the local product table if it has rows, and each server product
     * load rewrites that table.
     */
    private boolean offlineBilling = false;
    /**
     * Parsed from the party_last_price preference. A non-zero value shows the party field when
     * there is no master info, and exactly 1 makes each successful product load also request the
     * party list.
     */
    private long partyLastPrice = 0;
    private BottomSheetDialog bottomSheetDialog;
    private boolean itAddProductVisible = true;
    private boolean itAddPartyVisible = true;
    /**
     * The last values array from a product reply; it is null when the reply has no values key.
     */
    private JSONArray jsonProductListArray = new JSONArray();
    private String localLang = "";
    /**
     * Decides how exactPrice is split into price and tax for taxed products; an empty preference
     * falls back to based_on_product.
     */
    private String globalTaxType = "";
    /**
     * Forwarded to ConfirmationActivity as page_code; it defaults to SALES when the intent carries
     * none.
     */
    private String pageCode = "SALES";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales);
        masterInfo = (MasterModel) getIntent().getSerializableExtra("master_info");
        isReturn = getIntent().getBooleanExtra("is_return", false);
        // Unchecked cast. A missing extra leaves the list null, which makeListFromJsonArray checks
        // for before use.
        selProductList = (ArrayList<ProductModel>) getIntent().getSerializableExtra("carted_items");
        pageCode = getIntent().hasExtra("page_code") ? getIntent().getStringExtra("page_code") : "SALES";
        // Must run after the extras are read, because initView sets the party field and the title
        // from masterInfo and isReturn, and its first load consumes selProductList.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputes the totals and redraws the rows each time the screen comes back to the
        // foreground.
        updateDataBasedOnCart();

        /** IMPLEMENT LANGUAGE */
        localLang = prefGetString("LOCAL_LANGUAGE") != null ? prefGetString("LOCAL_LANGUAGE") : "en";
        // localLang falls back to en when no language is stored, and it is applied again on every
        // resume.
        changeLocalLanguage(localLang);
    }

    private void initView() {
        rvSalesProductList = findViewById(R.id.rv_sales_product_list);
        // The adapter starts with no list; rows send their taps to _handler, which carries out
        // every cart change made from a row.
        activityProductListAdapter = new ActivityProductListAdapter(this, null, _handler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvSalesProductList.setLayoutManager(layoutManager);
        rvSalesProductList.setAdapter(activityProductListAdapter);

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
        liSummary = findViewById(R.id.li_summary);
        liErrorLayout = findViewById(R.id.li_error_layout);

        mSwipeRefreshLayout = findViewById(R.id.swipe_to_refresh);
        switchIsSkip = findViewById(R.id.switch_is_skip);
        ivPopupMenu = findViewById(R.id.iv_popup_menu);
        ivScan = findViewById(R.id.iv_scan);

        // The offline_billing, party_last_price, add_product and add_party preferences must hold
        // integer strings, or Integer.parseInt throws NumberFormatException during start-up.
        offlineBilling = AppUtils.getInstance().convertIntToBool(Integer.parseInt(getValuesFromSharedPref("offline_billing")));
        defDecimalFormat = getValuesFromSharedPref("decimal_format");
        // Built once from the decimal_format preference and used by every total and by the price
        // sheet.
        decimalFormat = changeDecimalFormat(defDecimalFormat);
        userType = getValuesFromSharedPref("user_type");
        partyLastPrice = Integer.parseInt(getValuesFromSharedPref("party_last_price"));
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        defaultCurrency = getValuesFromSharedPref("currency_code");
        needQtyEnterDialog = getValuesFromSharedPref("need_qty_enter_dialog");

        globalTaxType = !getValuesFromSharedPref("global_tax_type").equals("")
                ? getValuesFromSharedPref("global_tax_type") : "based_on_product";

        itAddProductVisible = AppUtils.getInstance().convertIntToBool(Integer.parseInt(getValuesFromSharedPref("add_product")));
        itAddPartyVisible = AppUtils.getInstance().convertIntToBool(Integer.parseInt(getValuesFromSharedPref("add_party")));

        // Placeholder amounts. clearCartData below recomputes total, tax and net total, but
        // txtDiscount keeps this text because updateDataBasedOnCart does not set it.
        txtTotal.setText(" " + defaultCurrency + "0.00" + "/-");
        txtTax.setText(" " + defaultCurrency + "0.00" + "/-");
        txtDiscount.setText(" " + defaultCurrency + "0.00" + "/-");
        txtNetTotal.setText(" " + defaultCurrency + "0.00" + "/-");

        // Empties the cart before the first load, so that load starts from an empty cart and
        // rebuilds it from selProductList while parsing.
        clearCartData();
        fetchData(false);

        // The tax-skip switch and the scan icon appear only when their preferences equal "1"
        // exactly.
        if (getValuesFromSharedPref("tax_cut_option").equals("1")) {
            switchIsSkip.setVisibility(View.VISIBLE);
        } else {
            switchIsSkip.setVisibility(View.GONE);
        }

        if (getValuesFromSharedPref("scan_and_bill").equals("1")) {
            ivScan.setVisibility(View.VISIBLE);
        } else {
            ivScan.setVisibility(View.GONE);
        }

        // Party pricing is offered only when there is no master info and party_last_price is not
        // 0.
        if (masterInfo == null && partyLastPrice != 0) {
            acTxtPartyName.setVisibility(View.VISIBLE);
        } else {
            acTxtPartyName.setVisibility(View.GONE);
        }

        if (isReturn) {
            txtAppName.setText(getString(R.string.sales_return_text));
        } else {
            txtAppName.setText(getString(R.string.sales_text));
        }

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // While a search filter is typed, pulling down only stops the spinner. Otherwise
                // it forces a server reload, even when offline billing is on.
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
                AppLogger.log("CHECKING...");
                AppLogger.log(isChecked + " ?????????");
                // Only stored here; clearCartData resets it to false.
                isSkip = isChecked;
            }
        });

        acTxtPartyName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPartyModel = (PartyModel) parent.getItemAtPosition(position);
                AppUtils.hideKeyboard(SalesActivity.this);

                // Products are reloaded for the chosen party only while the cart is empty, so
                // carted lines keep the prices they were added with. With items in the cart, the
                // chosen party only affects later server loads.
                if (cartedItems.size() <= 0) {
                    showLoader = true;
                    fetchData(false);
                }
            }
        });

        btnProceed.setOnClickListener(_click);
        btnReset.setOnClickListener(_click);
        ivPopupMenu.setOnClickListener(_click);
        ivScan.setOnClickListener(_click);
        etSearch.addTextChangedListener(searchTextWatcher);
        etSearch.setOnTouchListener(_touch);
        acTxtPartyName.addTextChangedListener(partyTextWatcher);
        acTxtPartyName.setOnTouchListener(_touch);
    }

    /**
     * Loads products into the adapter. forceToServer skips the local table; the result arrives
     * synchronously from the database or later through _callBack with code 513.
     */
    public void fetchData(boolean forceToServer) {
        // The shimmer flag belongs to the adapter; the list is frozen only while that flag is
        // still set.
        if (activityProductListAdapter.isShimmer) showShimmer();
        // Offline mode uses the local table only when getCountInProductTable(true, 1) returns more
        // than 0, and falls back to the server otherwise.
        long offlineCount = DatabaseHandler.getInstance(this).getCountInProductTable(true, 1);
        if (offlineBilling && !forceToServer && offlineCount > 0) {
            // Reads rows with product_status 1, sorted by name. This path ignores the selected
            // party, and an empty result leaves the shimmer state unchanged.
            JSONArray jsonArray = DatabaseHandler.getInstance(this).getAllDataInProductTableBy(" WHERE product_status=1 ORDER BY product_name ASC");
            if (jsonArray != null && jsonArray.length() > 0) {
                // Passes false so the local table is not rewritten from its own contents.
                activityProductListAdapter.updateData(makeListFromJsonArray(jsonArray, false), cartedItems);
                cancelShimmer(true);
            }
        } else {
            // Sends 0 when no party is selected; the party id is narrowed to int.
            int partyId = this.selectedPartyModel != null ? (int) this.selectedPartyModel.partyId : 0;
            GeneralService.getInstance(_callBack).getProductList(this, showLoader, 1, "sales", partyId);
        }
    }

    private void showShimmer() {
        // Freezes the list and hides the summary until cancelShimmer runs after a load.
        rvSalesProductList.setLayoutFrozen(true);
        liSummary.setVisibility(View.GONE);
    }

    private void cancelShimmer(boolean isDataAvailable) {
        // Called for every load outcome; it always clears the shimmer flag and stops the
        // pull-to-refresh spinner.
        activityProductListAdapter.isShimmer = false;
        mSwipeRefreshLayout.setRefreshing(false);
        rvSalesProductList.setLayoutFrozen(false);
        if (isDataAvailable) {
            liSummary.setVisibility(View.VISIBLE);
            rvSalesProductList.setVisibility(View.VISIBLE);
            liErrorLayout.setVisibility(View.GONE);
        } else {
            // On failure the adapter gets the current productModelList, which holds the last
            // parsed products or nothing, and the list is replaced by the error layout.
            activityProductListAdapter.updateData(productModelList, cartedItems);
            liSummary.setVisibility(View.GONE);
            rvSalesProductList.setVisibility(View.GONE);
            liErrorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns a product JSON array into ProductModels with per-unit price and tax, builds multi-unit
     * lists, restores passed-in cart items and, for server data in offline mode, writes the list
     * to the local database.
     */
    private List<ProductModel> makeListFromJsonArray(JSONArray jsonArray, boolean changeLocalDb) {
        // Clears the shared list first, so the result holds only this array's products; a null or
        // empty array returns an empty list.
        productModelList.clear();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each entry has its own try, so one malformed product is logged and skipped while
                // the rest still load.
                try {
                    ProductModel model = new ProductModel();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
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
                    model.haveTax = AppUtils.getIntegerValueFromJson(jsonObject, "have_tax");
                    model.taxInclude = AppUtils.getIntegerValueFromJson(jsonObject, "tax_include");

                    // The temp fields keep the user-wise and party prices exactly as received; the
                    // price fields below are derived from them.
                    model.tempPurchasePriceUserWise = AppUtils.getDoubleValueFromJson(jsonObject, "purchase_price_user_wise");
                    model.tempSalePriceUserWise = AppUtils.getDoubleValueFromJson(jsonObject, "sale_price_user_wise");
                    model.tempPartyPrice = AppUtils.getDoubleValueFromJson(jsonObject, "party_price");
                    model.tempStockUserWise = AppUtils.getDoubleValueFromJson(jsonObject, "stock_user_wise");
                    // Cost falls back to buy_price when purchase_price_user_wise reads as 0.
                    model.buyPrice = AppUtils.getDoubleValueFromJson(jsonObject, "purchase_price_user_wise");

                    if (model.buyPrice == 0) {
                        model.buyPrice = AppUtils.getDoubleValueFromJson(jsonObject, "buy_price");
                    }

                    // Selling price order is party_price (only with a party selected), then
                    // sale_price_user_wise, then price, and each later key is tried only while the
                    // result is 0. Example: with a party chosen, party_price 0 and
                    // sale_price_user_wise 120, exactPrice is 120.
                    if (selectedPartyModel != null) {
                        model.exactPrice = AppUtils.getDoubleValueFromJson(jsonObject, "party_price");
                    }
                    if (model.exactPrice == 0) {
                        model.exactPrice = AppUtils.getDoubleValueFromJson(jsonObject, "sale_price_user_wise");
                    }

                    if (model.exactPrice == 0) {
                        model.exactPrice = AppUtils.getDoubleValueFromJson(jsonObject, "price");
                    }

                    double taxablePrice, tax = 0, price = 0;
                    // The percentage becomes a fraction for the AppUtils helpers, so a
                    // tax_percentage of 18 is passed as 0.18.
                    double taxPercentage = model.taxPercentage / 100;

                    // Products whose have_tax is not 1 use exactPrice as price, with tax 0.
                    if (model.haveTax == 1) {
                        // based_on_product follows each product's tax_include flag. With 1,
                        // exactPrice already holds the tax, so price is taken out of it and tax is
                        // the included part. Otherwise exactPrice is the pre-tax price and tax is
                        // computed on top of it.
                        if (globalTaxType.equals("based_on_product")) {
                            if (model.taxInclude == 1) {
                                taxablePrice = AppUtils.getInstance().calculatePriceFromTaxIncludedPrice(model.exactPrice, taxPercentage);
                                price = taxablePrice;
                                taxablePrice = AppUtils.getInstance().calculateInclusiveTax(model.exactPrice, taxPercentage);
                                tax = taxablePrice;
                            } else {
                                price = model.exactPrice;
                                taxablePrice = AppUtils.getInstance().calculateExclusiveTax(model.exactPrice, taxPercentage);
                                tax = taxablePrice;
                            }
                        } else {
                            // The global setting overrides tax_include. tax_exclude runs the
                            // tax-included formulas on exactPrice, and tax_include runs the
                            // tax-on-top formulas. Any other value leaves price and tax at 0.
                            if (globalTaxType.equals("tax_exclude")) {
                                taxablePrice = AppUtils.getInstance().calculatePriceFromTaxIncludedPrice(model.exactPrice, taxPercentage);
                                price = taxablePrice;
                                taxablePrice = AppUtils.getInstance().calculateInclusiveTax(model.exactPrice, taxPercentage);
                                tax = taxablePrice;
                            } else if (globalTaxType.equals("tax_include")) {
                                price = model.exactPrice;
                                taxablePrice = AppUtils.getInstance().calculateExclusiveTax(model.exactPrice, taxPercentage);
                                tax = taxablePrice;
                            }
                        }
                    } else {
                        price = model.exactPrice;
                    }

                    AppLogger.log("CALC PRICE >>>>>>> " + price);
                    AppLogger.log("CALC TAX >>>>>>> " + tax);
                    // tax is per unit; line totals multiply it by quantity later.
                    model.tax = tax;
                    model.price = price;

                    model.currencyCode = getValuesFromSharedPref("currency_code");
                    model.nImageUrl = AppUtils.getStringValueFromJson(jsonObject, "product_image");
                    // imageUrl is set only when the server sent a non-empty relative path, which
                    // is then prefixed with AppCons.BASE_URL.
                    if (!model.nImageUrl.isEmpty())
                        model.imageUrl = AppCons.BASE_URL + model.nImageUrl;
                    model.statusId = AppUtils.getLongValueFromJson(jsonObject, "product_status");
                    model.isMultiUnit = AppUtils.getLongValueFromJson(jsonObject, "is_multi_unit");
                    // Every product starts on its base unit, with no multi-unit selected and one
                    // piece per unit.
                    model.selectedMultiUnitId = 0;
                    model.piecesCount = 1.0d;

                    /** MULTI UNIT CODE HERE */
                    if (model.isMultiUnit == 1) {
                        // a malformed multi-unit list does not drop the product itself
                        try {
                            JSONArray jsonArrayMultiUnits = jsonObject.has("multi_units") ? jsonObject.getJSONArray("multi_units") : null;
                            if (jsonArrayMultiUnits != null && jsonArrayMultiUnits.length() > 0) {
                                // Clearing keeps the list to exactly the base unit plus the units
                                // in this reply.
                                model.multiUnitsList.clear();
                                MultiUnitModel multiUnitModel;

                                // The first entry is the product's own unit, with id 0, one piece,
                                // buyPrice as cost and the pre-tax price computed above. Units
                                // from the server follow in reply order.
                                multiUnitModel = new MultiUnitModel();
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

                                for (int j = 0; j < jsonArrayMultiUnits.length(); j++) {
                                    multiUnitModel = new MultiUnitModel();
                                    JSONObject jsonObjectUnit = jsonArrayMultiUnits.getJSONObject(j);
                                    multiUnitModel.multiUnitId = AppUtils.getLongValueFromJson(jsonObjectUnit, "multi_unit_id");
                                    multiUnitModel.productId = AppUtils.getLongValueFromJson(jsonObjectUnit, "product_id");
                                    multiUnitModel.productName = AppUtils.getStringValueFromJson(jsonObjectUnit, "product_name");
                                    multiUnitModel.unitTypeId = AppUtils.getLongValueFromJson(jsonObjectUnit, "unit_type_id");
                                    multiUnitModel.unitTypeName = AppUtils.getStringValueFromJson(jsonObjectUnit, "unit_type_name");
                                    multiUnitModel.quantity = AppUtils.getDoubleValueFromJson(jsonObjectUnit, "quantity");
                                    multiUnitModel.cost = AppUtils.getDoubleValueFromJson(jsonObjectUnit, "cost");
                                    multiUnitModel.price = AppUtils.getDoubleValueFromJson(jsonObjectUnit, "price");
                                    multiUnitModel.currencyCode = getValuesFromSharedPref("currency_code");
                                    model.multiUnitsList.add(multiUnitModel);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    /** MULTI UNIT CODE HERE */

                    if (selProductList != null && selProductList.size() > 0 && selProductList.contains(model)) {
                        // A passed-in item that equals this product carries its cart values over.
                        // The freshly parsed model, not the passed-in object, is what goes into
                        // cartedItems.
                        ProductModel tempModel = selProductList.get(selProductList.indexOf(model));
                        model.quantity = tempModel.quantity;
                        model.price = tempModel.price;
                        model.priceTotal = tempModel.priceTotal;
                        model.buyPrice = tempModel.buyPrice;
                        model.buyPriceTotal = tempModel.buyPriceTotal;
                        model.tax = tempModel.tax;
                        model.taxTotal = tempModel.taxTotal;
                        model.subTotal = tempModel.subTotal;
                        model.netTotal = tempModel.netTotal;

                        model.unitTypeId = tempModel.unitTypeId;
                        model.unitTypeName = tempModel.unitTypeName;
                        model.piecesCount = tempModel.piecesCount;
                        // The cart is refilled here while the list is rebuilt. The passed-in list
                        // is used only by the first load that returns products.
                        cartedItems.add(model);

                        // Recomputes the totals after each match, so the summary is current even
                        // if a later entry fails to parse.
                        updateDataBasedOnCart();
                    }
                    productModelList.add(model);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Reached only for a non-empty array, so an empty reply keeps the passed-in items for
            // the next load.
            selProductList = null;
        }

        // Only the server path passes true. In offline mode the product and multi-unit tables are
        // emptied and replaced by the list just built, so an entry skipped above is missing
        // locally too.
        if (offlineBilling && changeLocalDb) {
            DatabaseHandler.getInstance(this).clearProductTable();
            DatabaseHandler.getInstance(this).clearMultiUnitTable();
            DatabaseHandler.getInstance(this).insertBulkDataToProductTable(productModelList);
        }
        return productModelList;
    }

    private List<PartyModel> makeListFromPartyJsonArray(JSONArray jsonArray) {
        // Appends without clearing. The 521 branch clears partyModelList before calling, so the
        // list holds only the latest reply, and entries that fail makePartyModelFromJsonObj are
        // skipped.
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    PartyModel model = makePartyModelFromJsonObj(jsonArray.getJSONObject(i));
                    partyModelList.add(model);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return partyModelList;
    }

    /**
     * Recomputes the summary from cartedItems and pushes the cart to the adapter; every cart
     * change in this class ends with a call here.
     */
    private void updateDataBasedOnCart() {
        // The totals are rebuilt from the stored line totals on each call, never adjusted
        // incrementally. Example: lines with priceTotal 200 and 50 and taxTotal 36 and 9 give a
        // total of 250, tax of 45 and net total of 295.
        totalAmount = 0;
        taxAmount = 0;
        costTotal = 0;

        // numberOfItems counts cart lines, not units, so a line with quantity 3 counts once.
        numberOfItems = cartedItems.size();
        for (int i = 0; i < cartedItems.size(); i++) {
            ProductModel tempModel = cartedItems.get(i);
            totalAmount += tempModel.priceTotal;
            costTotal += tempModel.buyPriceTotal;
            taxAmount += tempModel.taxTotal;
        }

        txtNumberOfProducts.setText(" " + numberOfItems + " " + getString(R.string.items_text));
        txtTotal.setText(" " + defaultCurrency + decimalFormat.format(totalAmount) + "/-");
        txtTax.setText(" " + defaultCurrency + decimalFormat.format(taxAmount) + "/-");

        netTotal = totalAmount + taxAmount;
        txtNetTotal.setText(" " + defaultCurrency + decimalFormat.format(netTotal) + "/-");

        // Proceed is enabled and Reset shown only while the cart has at least one line.
        if (numberOfItems > 0) {
            btnProceed.setEnabled(true);
            btnReset.setVisibility(View.VISIBLE);
        } else {
            btnProceed.setEnabled(false);
            btnReset.setVisibility(View.GONE);
        }

        AppLogger.log("CART LIST >>> " + cartedItems.toString());
        // Hands the current cart to the adapter and redraws every row against it.
        activityProductListAdapter.updateCartData(cartedItems);
        activityProductListAdapter.notifyDataSetChanged();
    }

    private void clearCartData() {
        // Resets every cart figure, including isSkip and discountAmount, then refreshes the
        // summary and rows through updateDataBasedOnCart.
        cartedItems.clear();
        numberOfItems = 0;
        totalAmount = 0;
        taxAmount = 0;
        costTotal = 0;
        discountAmount = 0;
        isSkip = false;
        updateDataBasedOnCart();
    }

    private void openPriceBottomSheet(ProductModel model) {
        // Each call creates a new dialog and new views, and bottomSheetDialog, etPrice,
        // cbChangePermanently and txtSave are reassigned to them, so the save branch of _click
        // always reads the latest sheet.
        bottomSheetDialog = new BottomSheetDialog(SalesActivity.this, R.style.BottomSheetDialogTheme);
        View bottomSheetView
                = LayoutInflater.from(getApplicationContext())
                .inflate(
                        R.layout.view_bottom_sheet_update_price,
                        (LinearLayout) findViewById(R.id.bottom_sheet_update_price)
                );

        bottomSheetDialog.setContentView(bottomSheetView);

        cbChangePermanently = bottomSheetDialog.findViewById(R.id.cb_change_permanently);
        txtSave = bottomSheetDialog.findViewById(R.id.txt_save);
        txtTaxType = bottomSheetDialog.findViewById(R.id.txt_tax_type);
        etProductName = bottomSheetDialog.findViewById(R.id.et_product_name);
        etPrice = bottomSheetDialog.findViewById(R.id.et_price);

        // Each new etPrice gets the shared priceTextWatcher.
        etPrice.addTextChangedListener(priceTextWatcher);

        txtTaxType.setText(AppUtils.getInstance().getTaxType(this, model.haveTax, model.taxInclude));
        etProductName.setText(model.productName);
        // Shows exactPrice, the amount as entered or received before any tax split, not the
        // derived pre-tax price.
        etPrice.setText("" + decimalFormat.format(model.exactPrice));

        txtSave.setOnClickListener(_click);
        // The tag carries the product to the save handler, which looks it up in the cart or in the
        // product list.
        txtSave.setTag(model);

        bottomSheetDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every child here is started with request code 1 and the code is not checked. Any
        // RESULT_OK, from confirmation, scanner, add or edit screens, recomputes the totals and
        // forces a server reload; RESULT_FIRST_USER empties the cart; other results change
        // nothing.
        if (resultCode == RESULT_OK) {
            updateDataBasedOnCart();
            fetchData(true);
        } else if (resultCode == RESULT_FIRST_USER) {
            clearCartData();
        }
    }

    private final View.OnClickListener _click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            double price, tax, taxable;
            switch (v.getId()) {
                case R.id.btn_proceed:
                    // Checked again although the button is disabled while the cart is empty.
                    if (numberOfItems > 0) {
                        Intent i = new Intent(SalesActivity.this, ConfirmationActivity.class);
                        // Only the page code, net total, master info and party id are put in the
                        // intent.
                        i.putExtra("page_code", pageCode);
                        i.putExtra("net_total", netTotal);
                        if (masterInfo != null) {
                            i.putExtra("master_info", masterInfo);
                        }
                        if (selectedPartyModel != null) {
                            // Only the party id is sent, under the key party.
                            i.putExtra("party", selectedPartyModel.partyId);
                        }
                        startActivityForResult(i, 1);
                    } else {
                        snackBar(rlMainLayout, getString(R.string.error_message_please_choose_atleast_one_item));
                    }
                    break;
                case R.id.btn_reset:
                    clearCartData();
                    break;
                case R.id.iv_popup_menu:
                    // The add-product and add-party items are hidden according to the add_product
                    // and add_party preferences read in initView.
                    PopupMenu popupMenu = new PopupMenu(SalesActivity.this, v, Gravity.RIGHT,
                            R.attr.actionOverflowMenuStyle, 0);
                    popupMenu.setOnMenuItemClickListener(SalesActivity.this);
                    popupMenu.inflate(R.menu.main_activity_toolbar);
                    popupMenu.getMenu().findItem(R.id.it_add_product).setVisible(itAddProductVisible);
                    popupMenu.getMenu().findItem(R.id.it_add_party).setVisible(itAddPartyVisible);
                    popupMenu.show();
                    break;
                case R.id.iv_scan:
                    Intent intent = new Intent(SalesActivity.this, ScannerActivity.class);
                    // The scanner's result data is not read; only its result code reaches
                    // onActivityResult.
                    intent.putExtra("params", "multiple");
                    startActivityForResult(intent, 1);
                    break;
                case R.id.txt_save:
                    ProductModel pModel = (ProductModel) txtSave.getTag();
                    // An empty or non-numeric field leaves the sheet open without saving.
                    try {
                        price = Double.parseDouble(etPrice.getText().toString());
                    } catch (NumberFormatException e) {
                        break;
                    }
                    // The permanent change is sent to the server with the raw field text and the
                    // selected multi-unit id, and its reply comes back as 541. The local update
                    // below happens either way.
                    if (cbChangePermanently.isChecked()) {
                        GeneralService.getInstance(_callBack).updateProductPrice(SalesActivity.this, etPrice.getText().toString(), pModel.productId, "sales", pModel.selectedMultiUnitId);
                    }
                    // Cart lines are recomputed with the product's own have_tax and tax_include,
                    // not globalTaxType. exactPrice keeps the entered amount, while price becomes
                    // pre-tax when tax is included. Example: quantity 3 at 100 without tax gives
                    // priceTotal 300, taxTotal 0 and netTotal 300.
                    if (cartedItems.contains(pModel)) {
                        cartedItems.get(cartedItems.indexOf(pModel)).exactPrice = price;
                        tax = 0;
                        double taxPercentage = pModel.taxPercentage / 100;
                        if (pModel.haveTax == 1) {
                            if (pModel.taxInclude == 1) {
                                taxable = price;
                                price = AppUtils.getInstance().calculatePriceFromTaxIncludedPrice(price, taxPercentage);
                                tax = AppUtils.getInstance().calculateInclusiveTax(taxable, taxPercentage);
                            } else {
                                tax = AppUtils.getInstance().calculateExclusiveTax(price, taxPercentage);
                            }
                        }

                        cartedItems.get(cartedItems.indexOf(pModel)).tax = tax;
                        // Line totals come from the current quantity; buyPrice and buyPriceTotal
                        // are left as they were.
                        cartedItems.get(cartedItems.indexOf(pModel)).taxTotal = cartedItems.get(cartedItems.indexOf(pModel)).quantity * cartedItems.get(cartedItems.indexOf(pModel)).tax;

                        cartedItems.get(cartedItems.indexOf(pModel)).price = price;
                        cartedItems.get(cartedItems.indexOf(pModel)).priceTotal = cartedItems.get(cartedItems.indexOf(pModel)).quantity * cartedItems.get(cartedItems.indexOf(pModel)).price;
                        cartedItems.get(cartedItems.indexOf(pModel)).subTotal = cartedItems.get(cartedItems.indexOf(pModel)).priceTotal;
                        cartedItems.get(cartedItems.indexOf(pModel)).netTotal = cartedItems.get(cartedItems.indexOf(pModel)).priceTotal + cartedItems.get(cartedItems.indexOf(pModel)).taxTotal;

                        updateDataBasedOnCart();
                    } else {
                        /** ************************************  */
                        /** update price in productList as well */
                        /** ************************************  */
                        productModelList.get(productModelList.indexOf(pModel)).exactPrice = price;
                        // For a product not in the cart, only the list entry's exactPrice, tax and
                        // price change, using the same tax split as above; no totals are computed.
                        tax = 0;
                        double taxPercentage = pModel.taxPercentage / 100;
                        if (pModel.haveTax == 1) {
                            if (pModel.taxInclude == 1) {
                                taxable = price;
                                price = AppUtils.getInstance().calculatePriceFromTaxIncludedPrice(price, taxPercentage);
                                tax = AppUtils.getInstance().calculateInclusiveTax(taxable, taxPercentage);
                            } else {
                                tax = AppUtils.getInstance().calculateExclusiveTax(price, taxPercentage);
                            }
                        }
                        productModelList.get(productModelList.indexOf(pModel)).tax = tax;
                        productModelList.get(productModelList.indexOf(pModel)).price = price;
                    }
                    // Both branches redraw the rows, close the sheet and hide the keyboard.
                    activityProductListAdapter.notifyDataSetChanged();
                    bottomSheetDialog.cancel();
                    AppUtils.hideKeyboard(SalesActivity.this);
                    break;
            }
        }
    };

    private final CallBack _callBack = new CallBack() {
        @Override
        public void onSuccess(int responseCode, ReqRes reqRes) {
            // 513 is handled as the product list, 521 as the party list and 541 as the price
            // update result; other codes are ignored.
            if (responseCode == 513) {
                try {
                    // errorCode 0 with values rebuilds the list and writes the local table.
                    // errorCode 2500 empties the local product and multi-unit tables, so later
                    // offline loads go to the server. Any other errorCode shows a generic error.
                    if (reqRes.errorCode == 0) {
                        jsonProductListArray = reqRes.resBody.has("values") ? reqRes.resBody.getJSONArray("values") : null;
                        if (jsonProductListArray != null && jsonProductListArray.length() > 0) {
                            AppLogger.log("Product List : " + jsonProductListArray);
                            AppLogger.log("CART ITEMS >> " + cartedItems.toString());
                            activityProductListAdapter.updateData(makeListFromJsonArray(jsonProductListArray, true), cartedItems);
                            cancelShimmer(true);
                            // Clears the search box, which also runs the adapter filter again with
                            // empty text.
                            etSearch.setText("");

                            if (partyLastPrice == 1) {
                                // The party list is requested after every successful product load
                                // when party_last_price is 1.
                                GeneralService.getInstance(_callBack).getPartyList(SalesActivity.this, 1, Integer.parseInt("2"));
                            }
                        } else {
                            snackBar(rlMainLayout, getString(R.string.error_message_no_records_found));
                            cancelShimmer(false);
                        }
                    } else if (reqRes.errorCode == 2500) {
                        DatabaseHandler.getInstance(SalesActivity.this).clearProductTable();
                        DatabaseHandler.getInstance(SalesActivity.this).clearMultiUnitTable();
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
            } else if (responseCode == 521) {
                try {
                    JSONArray jsonArray = null;
                    if (reqRes.resBody.has("values")) {
                        jsonArray = reqRes.resBody.getJSONArray("values");
                    }
                    if (jsonArray != null) {
                        AppLogger.log("Party List : " + jsonArray);
                        partyModelList.clear();
                        makeListFromPartyJsonArray(jsonArray);
                        // A new adapter is built over partyModelList for each reply.
                        autoCompletePartyAdapter = new AutoCompletePartyAdapter(SalesActivity.this, partyModelList);
                        acTxtPartyName.setThreshold(1);   //will start working from first character
                        acTxtPartyName.setAdapter(autoCompletePartyAdapter);
                    } else {
                        snackBar(rlMainLayout, getString(R.string.error_message_no_records_found));
                        cancelShimmer(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    cancelShimmer(false);
                    snackBar(rlMainLayout, e.getMessage());
                }
            } else if (responseCode == 541) {
                try {
                    JSONObject jsonObject = null;
                    if (reqRes.resBody.has("values")) {
                        jsonObject = reqRes.resBody.getJSONObject("values");
                    }
                    // Only a failure is shown to the user; success is just logged.
                    if (reqRes.errorCode == 0) {
                        AppLogger.log("Success");
                        AppLogger.log(jsonObject.toString());
                    } else {
                        AppLogger.log("Failed");
                        snackBar(rlMainLayout, getString(R.string.error_message_something_went_wrong));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppLogger.log("Failed > " + e.getMessage());
                }
            }
        }

        @Override
        public void onError(int responseCode, String msg) {
            // Only product-list errors are handled; errors for the other codes are not reported
            // here.
            if (responseCode == 513) {
                AppLogger.log(msg);
                cancelShimmer(false);
                snackBar(rlMainLayout, msg);
            }
        }
    };

    private final Handler _handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AppLogger.log("CLICKED >>>> ");
            // Messages carry the tapped product in obj and the action in what; a message without a
            // ProductModel is ignored.
            if (msg.obj instanceof ProductModel) {
                ProductModel tempModel = (ProductModel) msg.obj;
                // For a product already in the cart, what 2 adds one unit; 3 removes one, or drops
                // the line when quantity is 1 or less; 5 opens the price sheet; 6 opens the
                // quantity dialog when it is enabled; 7 removes the line.
                if (cartedItems.contains(tempModel)) {
                    double quantity = cartedItems.get(cartedItems.indexOf(tempModel)).quantity;
                    if (msg.what == 2) {
                        // Example: price 100, tax 18 and buyPrice 70 at quantity 2, raised by one,
                        // give priceTotal 300, buyPriceTotal 210, taxTotal 54 and netTotal 354.
                        cartedItems.get(cartedItems.indexOf(tempModel)).quantity = round(quantity + 1);
                        cartedItems.get(cartedItems.indexOf(tempModel)).priceTotal = cartedItems.get(cartedItems.indexOf(tempModel)).price * (quantity + 1);
                        cartedItems.get(cartedItems.indexOf(tempModel)).buyPriceTotal = cartedItems.get(cartedItems.indexOf(tempModel)).buyPrice * (quantity + 1);
                        cartedItems.get(cartedItems.indexOf(tempModel)).taxTotal = (quantity + 1) * cartedItems.get(cartedItems.indexOf(tempModel)).tax;
                        cartedItems.get(cartedItems.indexOf(tempModel)).subTotal = cartedItems.get(cartedItems.indexOf(tempModel)).priceTotal;
                        cartedItems.get(cartedItems.indexOf(tempModel)).netTotal = cartedItems.get(cartedItems.indexOf(tempModel)).priceTotal + cartedItems.get(cartedItems.indexOf(tempModel)).taxTotal;
                    } else if (msg.what == 3) {
                        if (quantity > 1) {
                            cartedItems.get(cartedItems.indexOf(tempModel)).quantity = round(quantity - 1);
                            cartedItems.get(cartedItems.indexOf(tempModel)).priceTotal = cartedItems.get(cartedItems.indexOf(tempModel)).price * (quantity - 1);
                            cartedItems.get(cartedItems.indexOf(tempModel)).buyPriceTotal = cartedItems.get(cartedItems.indexOf(tempModel)).buyPrice * (quantity - 1);
                            cartedItems.get(cartedItems.indexOf(tempModel)).taxTotal = (quantity - 1) * cartedItems.get(cartedItems.indexOf(tempModel)).tax;
                            cartedItems.get(cartedItems.indexOf(tempModel)).subTotal = cartedItems.get(cartedItems.indexOf(tempModel)).priceTotal;
                            cartedItems.get(cartedItems.indexOf(tempModel)).netTotal = cartedItems.get(cartedItems.indexOf(tempModel)).priceTotal + cartedItems.get(cartedItems.indexOf(tempModel)).taxTotal;
                        } else {
                            // numberOfItems is also recomputed from cartedItems by
                            // updateDataBasedOnCart below.
                            numberOfItems--;
                            cartedItems.remove(tempModel);
                        }
                    } else if (msg.what == 5) {
                        openPriceBottomSheet(tempModel);
                    } else if (msg.what == 6) {
                        if (needQtyEnterDialog.equals("1")) {
                            // On apply, qty, price and tax arrive as strings and are parsed, so
                            // they must be numeric. price and tax are line totals that go straight
                            // into priceTotal and taxTotal, while the dialog's model supplies the
                            // per-unit price, tax and chosen unit.
                            ActivityDialog activityDialog = new ActivityDialog(SalesActivity.this, tempModel, "sales");
                            activityDialog.setOnApplyClickListener(new ActivityDialog.onApplyClickListener() {
                                @Override
                                public void onApplyClickListener(String qty, String price, String tax, ProductModel model) {
                                    AppLogger.log("qty :>" + qty);
                                    AppLogger.log("price :>" + price);
                                    AppLogger.log("tax :>" + tax);
                                    AppLogger.log("unitTypeId :>" + model.unitTypeId);
                                    AppLogger.log("unitTypeName :>" + model.unitTypeName);
                                    AppLogger.log("piecesCount :>" + model.piecesCount);
                                    AppLogger.log("PRODUCT MODEL :>" + model);
                                    cartedItems.get(cartedItems.indexOf(tempModel)).quantity = Double.parseDouble(qty);
                                    cartedItems.get(cartedItems.indexOf(tempModel)).exactPrice = model.price;
                                    cartedItems.get(cartedItems.indexOf(tempModel)).price = model.price;
                                    cartedItems.get(cartedItems.indexOf(tempModel)).priceTotal = Double.parseDouble(price);
                                    // The cost total uses the new quantity and the existing
                                    // per-unit buyPrice.
                                    cartedItems.get(cartedItems.indexOf(tempModel)).buyPriceTotal = cartedItems.get(cartedItems.indexOf(tempModel)).quantity * cartedItems.get(cartedItems.indexOf(tempModel)).buyPrice;
                                    cartedItems.get(cartedItems.indexOf(tempModel)).tax = model.tax;
                                    cartedItems.get(cartedItems.indexOf(tempModel)).taxTotal = Double.parseDouble(tax);
                                    cartedItems.get(cartedItems.indexOf(tempModel)).subTotal = Double.parseDouble(price);
                                    cartedItems.get(cartedItems.indexOf(tempModel)).netTotal = Double.parseDouble(price) + Double.parseDouble(tax);
                                    cartedItems.get(cartedItems.indexOf(tempModel)).unitTypeId = model.unitTypeId;
                                    cartedItems.get(cartedItems.indexOf(tempModel)).unitTypeName = model.unitTypeName;
                                    cartedItems.get(cartedItems.indexOf(tempModel)).piecesCount = model.piecesCount;
                                    cartedItems.get(cartedItems.indexOf(tempModel)).selectedMultiUnitId = model.selectedMultiUnitId;
                                    // Runs inside the apply callback, because the dialog reports
                                    // back after the outer updateDataBasedOnCart has already run.
                                    updateDataBasedOnCart();
                                }
                            });
                            activityDialog.show(getFragmentManager(), null);
                        }
                    } else if (msg.what == 7) {
                        cartedItems.remove(tempModel);
                    }
                } else {
                    // For a product not yet in the cart, what 4 opens the edit screen and 5 opens
                    // the price sheet, both only when the edit_product preference is "1"; any
                    // other what adds the product as a new line.
                    if (msg.what == 4) {
                        if (getValuesFromSharedPref("edit_product").equals("1")) {
                            Intent i = new Intent(SalesActivity.this, AddProductActivity.class);
                            i.putExtra("product", tempModel);
                            startActivityForResult(i, 1);
                        } else {
                            snackBar(rlMainLayout, getString(R.string.error_message_permission_denied));
                        }
                    } else if (msg.what == 5) {
                        if (getValuesFromSharedPref("edit_product").equals("1")) {
                            openPriceBottomSheet(tempModel);
                        } else {
                            snackBar(rlMainLayout, getString(R.string.error_message_permission_denied));
                        }
                    } else {
                        // A line added here starts at quantity 1, so its totals equal the per-unit
                        // values: price 100, tax 18 and buyPrice 70 give priceTotal 100, taxTotal
                        // 18 and netTotal 118.
                        tempModel.quantity = 1;
                        tempModel.priceTotal = tempModel.quantity * tempModel.price;
                        tempModel.buyPriceTotal = tempModel.quantity * tempModel.buyPrice;
                        tempModel.taxTotal = tempModel.quantity * tempModel.tax;
                        tempModel.subTotal = tempModel.priceTotal;
                        tempModel.netTotal = tempModel.priceTotal + tempModel.taxTotal;
                        cartedItems.add(tempModel);
                        numberOfItems++;
                    }
                }
                // Runs for every ProductModel message, including ones that changed nothing, such
                // as an unhandled what on a carted product.
                updateDataBasedOnCart();
            }
        }
    };

    TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i2, int i3) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Filters rows on every edit and swaps the right-hand icon between clear and filter;
            // _touch treats taps on that icon as a clear.
            activityProductListAdapter.getFilter().filter(s);
            if (!TextUtils.isEmpty(etSearch.getText())) {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
            } else {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
            }
        }
    };

    TextWatcher partyTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i2, int i3) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Emptying the party field in any way clears the selected party and forces a server
            // reload, so prices fall back to values without the party.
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
        public void beforeTextChanged(CharSequence s, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i2, int i3) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // A price starting with "." gets a "0" put in front and the cursor moved to the end.
            // The insert fires this watcher again, but the text then starts with "0".
            if (s == etPrice.getEditableText()) {
                // The enclosing check ties this shared watcher to the etPrice of the latest sheet,
                // since each opening creates a new field and adds this watcher to it.
                if (!TextUtils.isEmpty(etPrice.getText())) {
                    if (("" + etPrice.getText().charAt(0)).equals(".")) {
                        s.insert(0, "0");
                        etPrice.setSelection(etPrice.getText().toString().length());
                    }
                }
            }
        }
    };

    private final View.OnTouchListener _touch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only a finger lift counts. A lift whose raw x falls within the right icon's width of
            // the field's right edge clears the field and consumes the event; other touches return
            // false so normal editing continues.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (v.getId() == R.id.et_search) {
                    if (event.getRawX() >= (etSearch.getRight() - etSearch.getCompoundDrawables()[2].getBounds().width())) {
                        etSearch.setText("");
                        etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
                        return true;
                    }
                } else if (v.getId() == R.id.ac_txt_party) {
                    if (event.getRawX() >= (acTxtPartyName.getRight() - acTxtPartyName.getCompoundDrawables()[2].getBounds().width())) {
                        // Clearing the text here also fires partyTextWatcher, which reloads
                        // products from the server.
                        selectedPartyModel = null;
                        acTxtPartyName.setText("");
                        acTxtPartyName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
                        return true;
                    }
                }
            }
            return false;
        }
    };

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.it_settings:
                // Settings is started without a result, so coming back from it does not reload
                // products.
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            case R.id.it_add_product:
                // The add screens use request code 1, so a RESULT_OK reply triggers the reload in
                // onActivityResult.
                startActivityForResult(new Intent(this, AddProductActivity.class), 1);
                return true;
            case R.id.it_add_party:
                startActivityForResult(new Intent(this, AddPartyActivity.class), 1);
                return true;
        }

        // Items not matched above are still reported as handled.
        return true;
    }
}
