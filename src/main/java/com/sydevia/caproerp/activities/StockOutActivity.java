/*
 * Shows a product list for a stock-out screen, lets the user build a cart from it, and keeps a
 * running summary of item count, total, tax and net total. Products come either from the server
 * through GeneralService or from the local product table, and both paths pass through
 * makeListFromJsonArray before reaching the adapter. The adapter reports taps to _handler as
 * messages, _handler changes the shared cartedItems list, and updateDataBasedOnCart then redraws
 * the summary and pushes the cart back to the adapter. A bottom sheet edits one product's price,
 * and its save button is handled in _click using fields that openPriceBottomSheet rebinds on every
 * opening.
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
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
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
 * The screen reads and writes the cart state cartedItems, numberOfItems, totalAmount, taxAmount,
 * costTotal, discountAmount and isSkip, which this class uses but does not declare. It also
 * receives popup menu picks through onMenuItemClick.
 */
public class StockOutActivity extends SuperActivity implements PopupMenu.OnMenuItemClickListener {

    private RecyclerView rvStockOutProductList;
    private TextView txtNumberOfProducts;
    private TextView txtTotal;
    private TextView txtTax;
    private TextView txtDiscount;
    private TextView txtNetTotal;
    private Button btnProceed;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ActivityProductListAdapter activityProductListAdapter;
    private Button btnReset;
    private EditText etSearch;
    /**
     * Holds the list built by the last parse. makeListFromJsonArray clears and refills this same
     * instance on every load, and cancelShimmer(false) hands it to the adapter again.
     */
    private List<ProductModel> productModelList = new ArrayList<>();
    /**
     * Set to totalAmount plus taxAmount each time updateDataBasedOnCart runs.
     */
    private double netTotal = 0;
    /**
     * When non-null, makeListFromJsonArray tries party_price before the other prices for each
     * product.
     */
    private PartyModel selectedPartyModel = null;
    private ArrayList<PartyModel> partyModelList = new ArrayList<>();
    private View rlMainLayout;
    private View liSummary;
    private View liErrorLayout;
    /**
     * The quantity dialog for a carted product opens only when this equals "1". The value is
     * overwritten from shared preferences in initView.
     */
    private String needQtyEnterDialog = "0";
    private MasterModel masterInfo = null;
    /**
     * Products handed in by the calling screen. It is null if the caller sent no carted_items, and
     * the parser checks for null before matching against it.
     */
    private List<ProductModel> selProductList = new ArrayList<>();
    private DecimalFormat decimalFormat = null;
    private String defDecimalFormat = "";
    private ImageView ivPopupMenu;
    private String localLang = "";
    private String globalTaxType = "";
    /**
     * This default is replaced in onCreate by the page_code extra when the intent carries one.
     */
    private String pageCode = "STOCK_TRANSFER";
    private String userType;
    private String defaultCurrency;
    /**
     * When true, loads may come from the local product table and server results are written back
     * to it. When false, every fetch goes to the server.
     */
    private boolean offlineBilling = true;
    private boolean itAddProductVisible = true;
    private boolean itAddPartyVisible = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Calling the superclass first lets the inherited preference and locale helpers work
        // before initView reads settings.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_out);
        // get data passed by the calling screen
        masterInfo = (MasterModel) getIntent().getSerializableExtra("master_info");
        // The unchecked cast assumes the extra was put as an ArrayList of ProductModel. A
        // different Serializable type would throw ClassCastException here.
        selProductList = (ArrayList<ProductModel>) getIntent().getSerializableExtra("carted_items");

        pageCode = getIntent().hasExtra("page_code") ? getIntent().getStringExtra("page_code") : "STOCK_TRANSFER";
        // The extras must be read before initView, because the first fetch and parse use
        // selProductList to restore quantities.
        initView();
    }

    /**
     * Binds the views, reads the settings, resets the cart, starts the first load and attaches the
     * listeners. The steps run in that order, so the summary views exist before clearCartData
     * writes to them.
     */
    private void initView() {
        rvStockOutProductList = findViewById(R.id.rv_stock_out_product_list);
        // The adapter gets _handler so that row taps come back as Message objects with the product
        // in obj and the action in what.
        activityProductListAdapter = new ActivityProductListAdapter(this, null, _handler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvStockOutProductList.setLayoutManager(layoutManager);
        rvStockOutProductList.setAdapter(activityProductListAdapter);

        txtNumberOfProducts = findViewById(R.id.txt_number_of_products);
        txtTotal = findViewById(R.id.txt_total);
        txtTax = findViewById(R.id.txt_tax);
        txtDiscount = findViewById(R.id.txt_discount);
        txtNetTotal = findViewById(R.id.txt_net_total);
        btnProceed = findViewById(R.id.btn_proceed);
        btnReset = findViewById(R.id.btn_reset);
        etSearch = findViewById(R.id.et_search);
        rlMainLayout = findViewById(R.id.rl_main_layout);
        liSummary = findViewById(R.id.li_summary);
        liErrorLayout = findViewById(R.id.li_error_layout);
        mSwipeRefreshLayout = findViewById(R.id.swipe_to_refresh);
        ivPopupMenu = findViewById(R.id.iv_popup_menu);

        // Integer.parseInt throws NumberFormatException if the offline_billing preference is empty
        // or not an integer, and the same holds for add_product and add_party below.
        offlineBilling = AppUtils.getInstance().convertIntToBool(Integer.parseInt(getValuesFromSharedPref("offline_billing")));

        defDecimalFormat = getValuesFromSharedPref("decimal_format");
        userType = getValuesFromSharedPref("user_type");

        // decimalFormat formats every amount on the screen and in the price sheet, so it must be
        // set before the first call to updateDataBasedOnCart.
        decimalFormat = changeDecimalFormat(defDecimalFormat);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);

        defaultCurrency = getValuesFromSharedPref("currency_code");
        needQtyEnterDialog = getValuesFromSharedPref("need_qty_enter_dialog");

        // An empty global_tax_type falls back to "based_on_product", which lets each product's own
        // taxInclude flag decide how its price is split.
        globalTaxType = !TextUtils.isEmpty(getValuesFromSharedPref("global_tax_type")) ? getValuesFromSharedPref("global_tax_type") : "based_on_product";

        itAddProductVisible = AppUtils.getInstance().convertIntToBool(Integer.parseInt(getValuesFromSharedPref("add_product")));
        itAddPartyVisible = AppUtils.getInstance().convertIntToBool(Integer.parseInt(getValuesFromSharedPref("add_party")));

        // The labels get placeholder zero amounts until the first updateDataBasedOnCart replaces
        // them.
        txtTotal.setText(" " + defaultCurrency + "0.00/-");
        txtTax.setText(" " + defaultCurrency + "0.00/-");
        txtDiscount.setText(" " + defaultCurrency + "0.00/-");
        txtNetTotal.setText(" " + defaultCurrency + "0.00/-");

        // The cart is emptied before the first fetch, so any items restored during parsing come
        // only from selProductList.
        clearCartData();

        // This first load uses the local cache when offline billing is on and the product table
        // has rows.
        fetchData(false);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // While the search box holds text, the pull is cancelled at once so that a reload
                // does not replace the filtered rows. Clearing the search makes refresh work
                // again.
                if (etSearch.getText().toString().length() > 0) {
                    mSwipeRefreshLayout.setRefreshing(false);
                } else {
                    mSwipeRefreshLayout.setRefreshing(true);
                    fetchData(false);
                }
            }
        });

        btnProceed.setOnClickListener(_click);
        btnReset.setOnClickListener(_click);
        ivPopupMenu.setOnClickListener(_click);
        etSearch.addTextChangedListener(searchTextWatcher);
        // The touch listener detects taps on the right-hand icon of the search box. Taps on the
        // clear icon empty the field.
        etSearch.setOnTouchListener(_touch);
    }

    /**
     * Chooses where the products come from. The server is used when offline billing is off, when
     * serverCall is true, or when the cached count is zero or less; otherwise the local table is
     * read sorted by name. The server result arrives later in _callBack, request 513, while the
     * local result is applied right away.
     */
    public void fetchData(boolean serverCall) {
        if (activityProductListAdapter.isShimmer) {
            // The shimmer state belongs to the adapter. This method only freezes the list and
            // hides the summary while the adapter shows it.
            showShimmer();
        }

        long countInProductTable = DatabaseHandler.getInstance(this).getCountInProductTable(true, 1);
        if (!offlineBilling || serverCall || countInProductTable <= 0) {
            GeneralService.getInstance(_callBack).getProductList(this, false, 1, "", 0);
        }  else {
            JSONArray localDBResponse = DatabaseHandler.getInstance(this).getAllDataInProductTableBy(" ORDER BY product_name ASC");
            if (localDBResponse != null && localDBResponse.length() > 0) {
                // The local path passes false so that data read from the table is not written back
                // to it again.
                activityProductListAdapter.updateData(makeListFromJsonArray(localDBResponse, false), cartedItems);
                cancelShimmer(true);
            }
        }
    }

    private void showShimmer() {
        rvStockOutProductList.setLayoutFrozen(true);
        liSummary.setVisibility(View.GONE);
    }

    /**
     * Ends the loading state for both outcomes. On success it shows the list and the summary. On
     * failure it pushes the last parsed list to the adapter and switches to the error layout.
     */
    private void cancelShimmer(boolean success) {
        activityProductListAdapter.isShimmer = false;
        mSwipeRefreshLayout.setRefreshing(false);
        rvStockOutProductList.setLayoutFrozen(false);
        if (success) {
            liSummary.setVisibility(View.VISIBLE);
            rvStockOutProductList.setVisibility(View.VISIBLE);
            liErrorLayout.setVisibility(View.GONE);
            return;
        }
        activityProductListAdapter.updateData(productModelList, cartedItems);
        liSummary.setVisibility(View.GONE);
        rvStockOutProductList.setVisibility(View.GONE);
        liErrorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Turns a JSON array of products into ProductModel objects, working out each product's
     * effective price, per-unit tax and multi-unit options. It also restores cart values from
     * selProductList and, when asked, replaces the cached tables with the new list. It returns
     * productModelList itself, not a copy.
     */
    private List<ProductModel> makeListFromJsonArray(JSONArray productList, boolean inserToDb) {
        productModelList.clear();
        if (productList != null && productList.length() > 0) {
            for (int i = 0; i < productList.length(); i++) {
                // a broken entry is skipped, the rest of the list is still read
                try {
                    ProductModel productModel = new ProductModel();
                    JSONObject data = productList.getJSONObject(i);

                    AppLogger.log(data.toString());

                    // The AppUtils getters take a JSON object and a key. Each product that throws
                    // while being read is dropped by the outer catch, and the loop goes on with
                    // the next one.
                    productModel.productId = AppUtils.getLongValueFromJson(data, "product_id");
                    productModel.productName = AppUtils.getStringValueFromJson(data, "product_name");
                    productModel.productNameLocal = AppUtils.getStringValueFromJson(data, "product_name_local");
                    productModel.barcode = AppUtils.getStringValueFromJson(data, "barcode");
                    productModel.hsnSacCode = AppUtils.getStringValueFromJson(data, "hsn_sac_code");
                    productModel.serialNo = AppUtils.getStringValueFromJson(data, "serial_no");
                    productModel.categoryId = AppUtils.getLongValueFromJson(data, "category_id");
                    productModel.categoryName = AppUtils.getStringValueFromJson(data, "category_name");
                    productModel.brandId = AppUtils.getLongValueFromJson(data, "brand_id");
                    productModel.brandName = AppUtils.getStringValueFromJson(data, "brand_name");
                    productModel.unitTypeId = AppUtils.getLongValueFromJson(data, "unit_type_id");
                    productModel.unitTypeName = AppUtils.getStringValueFromJson(data, "unit_type_name");
                    // stock and tempStockUserWise both read stock_user_wise. openingStock reads
                    // its own key.
                    productModel.stock = AppUtils.getDoubleValueFromJson(data, "stock_user_wise");
                    productModel.openingStock = AppUtils.getDoubleValueFromJson(data, "opening_stock");
                    productModel.productType = AppUtils.getStringValueFromJson(data, "product_type");
                    productModel.entityType = AppUtils.getStringValueFromJson(data, "entity_type");
                    productModel.taxPercentage = AppUtils.getDoubleValueFromJson(data, "tax_percentage");
                    productModel.discountValue = AppUtils.getDoubleValueFromJson(data, "discount_value");
                    productModel.discountType = AppUtils.getStringValueFromJson(data, "discount_type");
                    productModel.haveTax = AppUtils.getIntegerValueFromJson(data, "have_tax");
                    productModel.taxInclude = AppUtils.getIntegerValueFromJson(data, "tax_include");
                    productModel.tempPurchasePriceUserWise = AppUtils.getDoubleValueFromJson(data, "purchase_price_user_wise");
                    productModel.tempSalePriceUserWise = AppUtils.getDoubleValueFromJson(data, "sale_price_user_wise");
                    productModel.tempPartyPrice = AppUtils.getDoubleValueFromJson(data, "party_price");
                    productModel.tempStockUserWise = AppUtils.getDoubleValueFromJson(data, "stock_user_wise");

                    // The user-wise purchase price wins, and buy_price is used only when that
                    // value is 0. For example, a user-wise price of 0 and a buy_price of 40 give a
                    // buyPrice of 40.
                    productModel.buyPrice = AppUtils.getDoubleValueFromJson(data, "purchase_price_user_wise");
                    if (productModel.buyPrice == 0) {
                        productModel.buyPrice = AppUtils.getDoubleValueFromJson(data, "buy_price");
                    }

                    // The selling price is picked in order: party_price (only when a party is
                    // set), then sale_price_user_wise, then price. Each step runs only while the
                    // value so far is exactly 0.0.
                    if (selectedPartyModel != null) {
                        productModel.exactPrice = AppUtils.getDoubleValueFromJson(data, "party_price");
                    }

                    if (productModel.exactPrice == 0.0) {
                        productModel.exactPrice = AppUtils.getDoubleValueFromJson(data, "sale_price_user_wise");
                    }
                    if (productModel.exactPrice == 0.0) {
                        productModel.exactPrice = AppUtils.getDoubleValueFromJson(data, "price");
                    }

                    // Calculate exclusive and inclusive amount
                    double initialTax = 0;
                    double calculatePrice = 0;
                    // The percentage becomes a fraction before it goes to the AppUtils tax
                    // helpers. For example, 18 becomes 0.18.
                    double actualPercentage = productModel.taxPercentage / 100;

                    // With haveTax 1, the helpers fill price and tax from exactPrice according to
                    // the global tax type, or the product's taxInclude flag under
                    // "based_on_product". With haveTax not 1, price equals exactPrice and tax
                    // stays 0.
                    if (productModel.haveTax == 1) {
                        if (globalTaxType.equals("based_on_product")) {
                            if (productModel.taxInclude == 1) {
                                calculatePrice = AppUtils.getInstance().calculatePriceFromTaxIncludedPrice(productModel.exactPrice, actualPercentage);
                                initialTax = AppUtils.getInstance().calculateInclusiveTax(productModel.exactPrice, actualPercentage);
                            } else {
                                calculatePrice = productModel.exactPrice;
                                initialTax = AppUtils.getInstance().calculateExclusiveTax(productModel.exactPrice, actualPercentage);
                            }
                        } else {
                            if (globalTaxType.equals("tax_exclude")) {
                                calculatePrice = AppUtils.getInstance().calculatePriceFromTaxIncludedPrice(productModel.exactPrice, actualPercentage);
                                initialTax = AppUtils.getInstance().calculateInclusiveTax(productModel.exactPrice, actualPercentage);
                            } else if (globalTaxType.equals("tax_include")) {
                                calculatePrice = productModel.exactPrice;
                                initialTax = AppUtils.getInstance().calculateExclusiveTax(productModel.exactPrice, actualPercentage);

                            }
                        }
                    } else {
                        calculatePrice = productModel.exactPrice;
                        productModel.tax = 0;
                    }
                    // price holds the per-unit amount used for line totals, and tax holds the
                    // per-unit tax. Both are multiplied by quantity when an item goes into the
                    // cart.
                    productModel.tax = initialTax;
                    productModel.price = calculatePrice;
                    // Calculation finish

                    productModel.currencyCode = getValuesFromSharedPref("currency_code");
                    // image url
                    productModel.nImageUrl = AppUtils.getStringValueFromJson(data, "product_image");
                    // A relative product_image path is joined to the base URL only when it is not
                    // empty. Otherwise imageUrl is left unset.
                    if (!productModel.nImageUrl.isEmpty()) {
                        productModel.imageUrl = AppCons.BASE_URL + productModel.nImageUrl;
                    }
                    productModel.statusId = AppUtils.getLongValueFromJson(data, "product_status");
                    productModel.isMultiUnit = AppUtils.getLongValueFromJson(data, "is_multi_unit");

                    // Each product starts on its base unit: selectedMultiUnitId 0 and one piece
                    // per unit.
                    productModel.selectedMultiUnitId = 0;
                    productModel.piecesCount = 1;

                    // For multi-unit products, a base-unit entry built from the product's own
                    // unit, buyPrice and price is placed first, and the server units follow it.
                    // Two server units therefore give three choices. A bad multi_units array is
                    // only logged, and the product is still kept.
                    if (productModel.isMultiUnit == 1) {
                        try {
                            JSONArray multiUnits = data.has("multi_units") ? data.getJSONArray("multi_units") : null;
                            if (multiUnits != null && multiUnits.length() > 0) {
                                productModel.multiUnitsList.clear();

                                MultiUnitModel multiUnitModel = new MultiUnitModel();
                                multiUnitModel.multiUnitId = 0;
                                multiUnitModel.productId = productModel.productId;
                                multiUnitModel.productName = productModel.productName;
                                multiUnitModel.unitTypeId = productModel.unitTypeId;
                                multiUnitModel.unitTypeName = productModel.unitTypeName;
                                multiUnitModel.quantity = productModel.piecesCount;
                                multiUnitModel.cost = productModel.buyPrice;
                                multiUnitModel.price = productModel.price;
                                multiUnitModel.currencyCode = getValuesFromSharedPref("currency_code");
                                productModel.multiUnitsList.add(multiUnitModel);

                                for (int p = 0; p < multiUnits.length(); p++) {
                                    MultiUnitModel multiUnitModelNext = new MultiUnitModel();
                                    JSONObject multiUnit = multiUnits.getJSONObject(p);

                                    multiUnitModelNext.multiUnitId = AppUtils.getLongValueFromJson(multiUnit, "multi_unit_id");
                                    multiUnitModelNext.productId = AppUtils.getLongValueFromJson(multiUnit, "product_id");
                                    multiUnitModelNext.productName = AppUtils.getStringValueFromJson(multiUnit, "product_name");
                                    multiUnitModelNext.unitTypeId = AppUtils.getLongValueFromJson(multiUnit, "unit_type_id");
                                    multiUnitModelNext.unitTypeName = AppUtils.getStringValueFromJson(multiUnit, "unit_type_name");
                                    multiUnitModelNext.quantity = AppUtils.getDoubleValueFromJson(multiUnit, "quantity");
                                    multiUnitModelNext.cost = AppUtils.getDoubleValueFromJson(multiUnit, "cost");
                                    multiUnitModelNext.price = AppUtils.getDoubleValueFromJson(multiUnit, "price");
                                    multiUnitModelNext.currencyCode = getValuesFromSharedPref("currency_code");
                                    productModel.multiUnitsList.add(multiUnitModelNext);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // restore values of products already selected by the caller
                    if (selProductList != null && selProductList.size() > 0 && selProductList.contains(productModel) && !cartedItems.contains(productModel)) {
                        // The restored fields overwrite the values just parsed, so a price the
                        // caller set is kept over the server or cache price.
                        ProductModel temp = selProductList.get(selProductList.indexOf(productModel));
                        productModel.quantity = temp.quantity;
                        productModel.price = temp.price;
                        productModel.priceTotal = temp.priceTotal;
                        productModel.buyPrice = temp.buyPrice;
                        productModel.buyPriceTotal = temp.buyPriceTotal;
                        productModel.tax = temp.tax;
                        productModel.taxTotal = temp.taxTotal;
                        productModel.unitTypeId = temp.unitTypeId;
                        productModel.unitTypeName = temp.unitTypeName;
                        productModel.piecesCount = temp.piecesCount;
                        cartedItems.add(productModel);
                        // The summary is redrawn each time a product is restored, so the totals
                        // grow as the list is parsed.
                        updateDataBasedOnCart();
                    }

                    productModelList.add(productModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Only server responses pass true here. The product and multi-unit tables are cleared and
        // then refilled from productModelList, which holds only the products that parsed.
        if (offlineBilling && inserToDb) {
            DatabaseHandler.getInstance(this).clearProductTable();
            DatabaseHandler.getInstance(this).clearMultiUnitTable();
            DatabaseHandler.getInstance(this).insertBulkDataToProductTable(productModelList);
        }
        return productModelList;
    }

    /**
     * Recomputes the summary from the line totals of the cart. For example, lines with priceTotal
     * 100 and 50 and taxTotal 18 and 9 give a total of 150, a tax of 27 and a net of 177.
     * costTotal is summed from buyPriceTotal but is not shown here.
     */
    private void updateDataBasedOnCart() {
        totalAmount = 0;
        taxAmount = 0;
        costTotal = 0;

        // numberOfItems is reset from the cart size on every call, so the adjustments made in
        // _handler are replaced here.
        numberOfItems = cartedItems.size();
        for (int i = 0; i < cartedItems.size(); i++) {
            totalAmount += cartedItems.get(i).priceTotal;
            costTotal += cartedItems.get(i).buyPriceTotal;
            taxAmount += cartedItems.get(i).taxTotal;
        }
        txtNumberOfProducts.setText(" " + numberOfItems + " " + getString(R.string.items_text));
        txtTotal.setText(" " + defaultCurrency + decimalFormat.format(totalAmount) + "/-");
        txtTax.setText(" " + defaultCurrency + decimalFormat.format(taxAmount) + "/-");
        netTotal = totalAmount + taxAmount;
        txtNetTotal.setText(" " + defaultCurrency + decimalFormat.format(netTotal) + "/-");
        // An empty cart turns off Proceed and hides Reset. Any item turns the first on and shows
        // the second.
        if (numberOfItems > 0) {
            btnProceed.setEnabled(true);
            btnReset.setVisibility(View.VISIBLE);
        } else {
            btnProceed.setEnabled(false);
            btnReset.setVisibility(View.GONE);
        }

        AppLogger.log("CART LIST >>> " + cartedItems.toString());
        // The adapter needs the cart again after every change, so the rows show current
        // quantities.
        activityProductListAdapter.updateCartData(cartedItems);
        activityProductListAdapter.notifyDataSetChanged();
    }

    /**
     * Zeroes every cart counter and then redraws through updateDataBasedOnCart, so the summary
     * shows zeros and the buttons return to their empty-cart state.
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
     * One listener serves the popup icon, the Reset button and the price sheet's save action. Each
     * case is chosen by the view id.
     */
    private final View.OnClickListener _click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_popup_menu:
                    PopupMenu menus = new PopupMenu(StockOutActivity.this, v);
                    menus.setOnMenuItemClickListener(StockOutActivity.this);
                    menus.inflate(R.menu.main_activity_toolbar);
                    // The add-product and add-party menu entries follow the permission flags read
                    // from preferences in initView.
                    menus.getMenu().findItem(R.id.it_add_product).setVisible(itAddProductVisible);
                    menus.getMenu().findItem(R.id.it_add_party).setVisible(itAddPartyVisible);
                    menus.show();
                    break;
                case R.id.txt_save:
                    // The product being edited travels as the tag of the save view, set in
                    // openPriceBottomSheet.
                    ProductModel productModels = (ProductModel) txtSave.getTag();

                    double newPrice;
                    try {
                        // Text that is not a number ends the case with nothing changed, and the
                        // sheet stays open.
                        newPrice =  Double.parseDouble(etPrice.getText().toString());
                    } catch (NumberFormatException e) {
                        break;
                    }

                    // The server update uses the raw text, sent only after it parses as a number.
                    if (cbChangePermanently.isChecked()) {
                        GeneralService.getInstance(_callBack).updateProductPrice(StockOutActivity.this, etPrice.getText().toString(), productModels.productId, "sales", productModels.selectedMultiUnitId);
                    }

                    // Stays 0 for products with haveTax not 1, so saving a price for such a
                    // product sets its tax to 0.
                    double newTaxTotal = 0;

                    // A carted product gets its line totals rebuilt from the new price. A product
                    // that is not in the cart only has its list entry updated.
                    if (cartedItems.contains(productModels)) {
                        // exactPrice keeps the price as typed. price may be reduced below to the
                        // amount without tax.
                        cartedItems.get(cartedItems.indexOf(productModels)).exactPrice = newPrice;

                        if (productModels.haveTax == 1) {
                            if (productModels.taxInclude == 1) {
                                // The price sheet uses the product's tax percentage divided by
                                // 100, as in the list parser.
                                double priceWithoutTax = AppUtils.getInstance().calculatePriceFromTaxIncludedPrice(newPrice, productModels.taxPercentage / 100);
                                newTaxTotal = AppUtils.getInstance().calculateInclusiveTax(newPrice, productModels.taxPercentage / 100);
                                newPrice = priceWithoutTax;
                            } else {
                                newTaxTotal = AppUtils.getInstance().calculateExclusiveTax(newPrice, productModels.taxPercentage / 100);
                            }
                        }

                        cartedItems.get(cartedItems.indexOf(productModels)).tax = newTaxTotal;
                        // Line totals scale with quantity. For example, quantity 3 and a per-unit
                        // tax of 9 give a taxTotal of 27.
                        cartedItems.get(cartedItems.indexOf(productModels)).taxTotal = (cartedItems.get(cartedItems.indexOf(productModels))).quantity * (cartedItems.get(cartedItems.indexOf(productModels))).tax;
                        cartedItems.get(cartedItems.indexOf(productModels)).price = newPrice;
                        cartedItems.get(cartedItems.indexOf(productModels)).priceTotal = (cartedItems.get(cartedItems.indexOf(productModels))).quantity * (cartedItems.get(cartedItems.indexOf(productModels))).price;
                        updateDataBasedOnCart();

                    } else {
                        // indexOf relies on ProductModel's equals to find the list entry for the
                        // tagged product.
                        productModelList.get(productModelList.indexOf(productModels)).exactPrice = newPrice;
                        if (productModels.haveTax == 1) {
                            if (productModels.taxInclude == 1) {
                                double priceWithoutTax = AppUtils.getInstance().calculatePriceFromTaxIncludedPrice(newPrice, productModels.taxPercentage / 100);
                                newTaxTotal = AppUtils.getInstance().calculateInclusiveTax(newPrice, productModels.taxPercentage / 100);
                                newPrice = priceWithoutTax;
                            } else {
                                newTaxTotal = AppUtils.getInstance().calculateExclusiveTax(newPrice, productModels.taxPercentage / 100);
                            }
                        }

                        productModelList.get(productModelList.indexOf(productModels)).tax = newTaxTotal;
                        productModelList.get(productModelList.indexOf(productModels)).price = newPrice;
                    }
                    activityProductListAdapter.notifyDataSetChanged();
                    // The sheet closes and the keyboard is hidden only after a successful parse.
                    bottomSheetDialog.cancel();
                    AppUtils.hideKeyboard(StockOutActivity.this);
                    break;
                case R.id.btn_reset:
                    clearCartData();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles taps reported by the adapter, with the product in obj and the action in what. For a
     * carted product, 2 adds one, 3 takes one away or removes the product at quantity 1, 5 opens
     * the price sheet, 6 opens the quantity dialog, and 7 removes it. For a product not in the
     * cart, 4 and 5 need the edit_product permission, and any other value adds it with quantity 1.
     */
    private final Handler _handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AppLogger.log("CLICKED >>>> ");
            // If current msg is from product adapter
            if (msg.obj instanceof ProductModel) {
                final ProductModel productModel = (ProductModel) msg.obj;
                if (cartedItems.contains(productModel)) {
                    // Product is already in the cart
                    double quantity = cartedItems.get(cartedItems.indexOf(productModel)).quantity;
                    if (msg.what == 1) {
                        // click on product item

                    } else if (msg.what == 2) {
                        // For example, quantity 2 at price 10 becomes 3, with priceTotal 30.
                        cartedItems.get(cartedItems.indexOf(productModel)).quantity = round(quantity + 1);
                        cartedItems.get(cartedItems.indexOf(productModel)).priceTotal = (cartedItems.get(cartedItems.indexOf(productModel))).price * (quantity + 1);
                        cartedItems.get(cartedItems.indexOf(productModel)).buyPriceTotal = (cartedItems.get(cartedItems.indexOf(productModel))).buyPrice * (quantity + 1);
                        cartedItems.get(cartedItems.indexOf(productModel)).taxTotal = (quantity + 1) * (cartedItems.get(cartedItems.indexOf(productModel))).tax;
                    } else if (msg.what == 3) {
                        // Decreasing never goes below 1. At quantity 1 or less, the product is
                        // taken out of the cart.
                        if (quantity > 1) {
                            cartedItems.get(cartedItems.indexOf(productModel)).quantity = round(quantity - 1);
                            cartedItems.get(cartedItems.indexOf(productModel)).priceTotal = (cartedItems.get(cartedItems.indexOf(productModel))).price * (quantity - 1);
                            cartedItems.get(cartedItems.indexOf(productModel)).buyPriceTotal = (cartedItems.get(cartedItems.indexOf(productModel))).buyPrice * (quantity - 1);
                            cartedItems.get(cartedItems.indexOf(productModel)).taxTotal = (quantity - 1) * (cartedItems.get(cartedItems.indexOf(productModel))).tax;
                        } else {
                            numberOfItems = numberOfItems - 1;
                            cartedItems.remove(productModel);
                        }
                    } else if (msg.what == 5) {
                        // Update price overall
                        openPriceBottomSheet(productModel);
                    } else if (msg.what == 6) {
                        // Nothing happens unless the quantity-dialog setting is "1".
                        if (needQtyEnterDialog.equals("1")) {
                            ActivityDialog activityDialog = new ActivityDialog(StockOutActivity.this, productModel, "sales");
                            activityDialog.setOnApplyClickListener(new ActivityDialog.onApplyClickListener() {
                                @Override
                                public void onApplyClickListener(String stockValue, String newValue, String tax, ProductModel model) {
                                    AppLogger.log("qty :>" + stockValue);
                                    AppLogger.log("price :>" + newValue);
                                    AppLogger.log("tax :>" + tax);
                                    AppLogger.log("unitTypeId :>"+model.unitTypeId);
                                    AppLogger.log("unitTypeName :>"+model.unitTypeName);
                                    AppLogger.log("piecesCount :>"+model.piecesCount);
                                    AppLogger.log("PRODUCT MODEL :>"+model);

                                    // The dialog gives quantity, line price and tax total as
                                    // strings. A value that is not a number throws
                                    // NumberFormatException inside the callback.
                                    cartedItems.get(cartedItems.indexOf(productModel)).quantity = Double.parseDouble(stockValue);
                                    cartedItems.get(cartedItems.indexOf(productModel)).exactPrice = model.price;
                                    cartedItems.get(cartedItems.indexOf(productModel)).price = model.price;
                                    // priceTotal and taxTotal are taken directly from the dialog.
                                    // buyPriceTotal is worked out again from the new quantity.
                                    cartedItems.get(cartedItems.indexOf(productModel)).priceTotal = Double.parseDouble(newValue);
                                    cartedItems.get(cartedItems.indexOf(productModel)).buyPriceTotal = (cartedItems.get(cartedItems.indexOf(productModel))).quantity * (cartedItems.get(cartedItems.indexOf(productModel))).buyPrice;
                                    cartedItems.get(cartedItems.indexOf(productModel)).tax = model.tax;
                                    cartedItems.get(cartedItems.indexOf(productModel)).taxTotal = Double.parseDouble(tax);

                                    // Multi unit
                                    cartedItems.get(cartedItems.indexOf(productModel)).unitTypeId = model.unitTypeId;
                                    cartedItems.get(cartedItems.indexOf(productModel)).unitTypeName = model.unitTypeName;
                                    cartedItems.get(cartedItems.indexOf(productModel)).piecesCount = model.piecesCount;
                                    cartedItems.get(cartedItems.indexOf(productModel)).selectedMultiUnitId = model.selectedMultiUnitId;

                                    updateDataBasedOnCart();
                                }
                            });
                            activityDialog.show(getFragmentManager(), null);
                        }
                    } else if (msg.what == 7) {
                        cartedItems.remove(productModel);
                    }
                } else {
                    // Product is not in the cart yet
                    if (msg.what == 4) {

                        // The edit_product preference must be exactly "1" to open the editor. Any
                        // other value shows the permission-denied message.
                        if (getValuesFromSharedPref("edit_product").equals("1")) {
                            Intent intentO = new Intent(StockOutActivity.this, AddProductActivity.class);
                            intentO.putExtra("product", productModel);
                            startActivityForResult(intentO, 1);
                        } else {
                            snackBar(rlMainLayout, getString(R.string.error_message_permission_denied));
                        }

                    } else if (msg.what == 5) {
                        if (getValuesFromSharedPref("edit_product").equals("1")) {
                            openPriceBottomSheet(productModel);
                        } else {
                            snackBar(rlMainLayout, getString(R.string.error_message_permission_denied));
                        }

                    } else {
                        // A new cart line starts at quantity 1, so each total equals the matching
                        // per-unit value.
                        productModel.quantity = 1;
                        productModel.priceTotal = (productModel.quantity) * (productModel.price);
                        productModel.buyPriceTotal = (productModel.quantity) * (productModel.buyPrice);
                        productModel.taxTotal = (productModel.quantity) * (productModel.tax);
                        cartedItems.add(productModel);
                        numberOfItems = numberOfItems + 1;
                    }
                }
                // Runs after every product message, including cases that change nothing, so the
                // summary always matches the cart.
                updateDataBasedOnCart();
            }
        }
    };

    /**
     * Receives the results of GeneralService calls started with this callback.
     */
    private final CallBack _callBack = new CallBack() {
        @Override
        public void onSuccess(int requestCode, ReqRes response) {
            JSONArray values = null;
            JSONObject valuesObject = null;
            try {
                // Request 513 loads the product list; request 541 logs its result and shows a refusal.
                if (requestCode == 513) {
                    if (response.errorCode == 0) {
                        // A missing values array leaves values null, which is reported as no
                        // records and sends the screen to the error layout.
                        if (response.resBody.has("values")) {
                            values = response.resBody.getJSONArray("values");
                        }
                        if (values != null) {
                            AppLogger.log("Product List : " + values);
                            AppLogger.log("CART ITEMS >> " + cartedItems.toString());
                            // Server data is parsed with inserToDb true, so the local cache is
                            // replaced when offline billing is on.
                            activityProductListAdapter.updateData(makeListFromJsonArray(values, true), cartedItems);
                            cancelShimmer(true);
                        } else {
                            snackBar(rlMainLayout, getString(R.string.error_message_no_records_found));
                            cancelShimmer(false);
                        }
                    } else if (response.errorCode == 2500) {
                        DatabaseHandler.getInstance(StockOutActivity.this).clearProductTable();
                        DatabaseHandler.getInstance(StockOutActivity.this).clearMultiUnitTable();
                        cancelShimmer(false);
                        snackBar(rlMainLayout, getString(R.string.error_message_no_records_found));
                    } else {
                        cancelShimmer(false);
                        snackBar(rlMainLayout, getString(R.string.error_message_something_went_wrong));
                    }
                } else if (requestCode == 541) {
                    if (response.resBody.has("values")) {
                        valuesObject = response.resBody.getJSONObject("values");
                    }

                    if (response.errorCode == 0) {
                        AppLogger.log("Success");
                        // valuesObject stays null when the response has no values object. The
                        // toString call then throws, and the catch below only logs it for this
                        // request.
                        AppLogger.log(valuesObject.toString());
                    } else {
                        AppLogger.log("Failed");
                        snackBar(rlMainLayout, getString(R.string.error_message_something_went_wrong));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while handling the product list ends the loading state and shows the
                // exception message.
                if (requestCode == 513) {
                    cancelShimmer(false);
                    snackBar(rlMainLayout, e.getMessage());
                } else if (requestCode == 541) {
                    AppLogger.log("Failed > " + e.getMessage());
                }
            }
        }

        @Override
        public void onError(int requestCode, String message) {
            // Errors are acted on only for the product list request. Errors for other request
            // codes are ignored.
            if (requestCode == 513) {
                AppLogger.log(message);
                cancelShimmer(false);
                snackBar(rlMainLayout, message);
            }
        }
    };

    /**
     * These views are rebound each time the price sheet opens. The save case in _click reads them,
     * so it always acts on the sheet opened most recently.
     */
    private BottomSheetDialog bottomSheetDialog;
    private CheckBox cbChangePermanently;
    private TextView txtSave;
    private TextView txtTaxType;
    private EditText etProductName;
    private EditText etPrice;

    /**
     * Builds and shows the price sheet for one product. It fills in the tax type label, the name
     * and the current exactPrice formatted with decimalFormat, and it ties the save view to _click
     * with the product as its tag.
     */
    private void openPriceBottomSheet(ProductModel producModel) {
        bottomSheetDialog = new BottomSheetDialog(StockOutActivity.this, R.style.BottomSheetDialogTheme);
        View bottomSheetView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_bottom_sheet_update_price, (LinearLayout) findViewById(R.id.bottom_sheet_update_price));
        bottomSheetDialog.setContentView(bottomSheetView);
        cbChangePermanently = bottomSheetDialog.findViewById(R.id.cb_change_permanently);
        txtSave = bottomSheetDialog.findViewById(R.id.txt_save);
        txtTaxType = bottomSheetDialog.findViewById(R.id.txt_tax_type);
        etProductName = bottomSheetDialog.findViewById(R.id.et_product_name);
        etPrice = bottomSheetDialog.findViewById(R.id.et_price);
        // A new watcher is not made here. The same priceTextWatcher instance is added to each new
        // price field.
        etPrice.addTextChangedListener(priceTextWatcher);

        txtTaxType.setText(AppUtils.getInstance().getTaxType(StockOutActivity.this, producModel.haveTax, producModel.taxInclude));
        etProductName.setText(producModel.productName);
        etPrice.setText("" + decimalFormat.format(producModel.exactPrice));

        txtSave.setOnClickListener(_click);
        txtSave.setTag(producModel);

        bottomSheetDialog.show();
    }

    TextWatcher priceTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        // For example, typing ".5" becomes "0.5". The check on the first character stops the
        // insert from firing again, because the text then starts with "0".
        @Override
        public void afterTextChanged(Editable editable) {
            // Only reacts to edits of the current price field; a leading dot gets a "0" in front and the
            // cursor moves to the end.
            if (editable == etPrice.getEditableText()) {

                if (!TextUtils.isEmpty(etPrice.getText())) {
                    String firstChar = "" + etPrice.getText().charAt(0);
                    if (firstChar.equals(".")) {
                        editable.insert(0, "0");
                        etPrice.setSelection(etPrice.getText().toString().length());
                    }
                }
            }
        }
    };

    /**
     * Filters the adapter on every edit and swaps the right-hand icon, showing a clear icon while
     * there is text and a filter icon when empty.
     */
    TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            activityProductListAdapter.getFilter().filter(s);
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
                if (v.getId() == R.id.et_search) {
                    // Uses index 2, the right-hand drawable set by searchTextWatcher. For example,
                    // with a right edge of 1000 and an icon 48 wide, a release at raw x 952 or
                    // more clears the text.
                    if (event.getRawX() >= (etSearch.getRight() - etSearch.getCompoundDrawables()[2].getBounds().width())) {
                        etSearch.setText("");
                        etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
                        return true;
                    }
                }
            }
            // Returning false for other touches lets the EditText handle them as usual.
            return false;
        }
    };

    /**
     * On request code 11, asks the server through _callBack for the selected party's last sale
     * price, using the selected party's id. Errors are ignored.
     */
    private final CallBack confirmCallBack = new CallBack() {
        @Override
        public void onSuccess(int requestCode, ReqRes response) {
            if (requestCode == 11) {
                GeneralService.getInstance(_callBack).fetchLastSalePriceOfParty(StockOutActivity.this, selectedPartyModel.partyId, "SL007");
            }
        }

        @Override
        public void onError(int requestCode, String message) {
        }
    };

    /**
     * The request code is not checked. RESULT_OK redraws the summary and forces a server fetch so
     * new or edited products appear, and a result code of 1 empties the cart.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            updateDataBasedOnCart();
            fetchData(true);
        } else if (resultCode == 1) {
            clearCartData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateDataBasedOnCart();
        // set current locale
        String getLocal = prefGetString("LOCAL_LANGUAGE") != null ? prefGetString("LOCAL_LANGUAGE") : "en";
        localLang = getLocal;
        changeLocalLanguage(localLang);
    }

    /**
     * Always returns true, so every item counts as handled. Adding a party or product uses request
     * code 1, which brings the refresh in onActivityResult, while Settings is opened without
     * waiting for a result.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.it_add_party:
                startActivityForResult(new Intent(StockOutActivity.this, AddPartyActivity.class), 1);
                break;
            case R.id.it_add_product:
                startActivityForResult(new Intent(StockOutActivity.this, AddProductActivity.class), 1);
                break;
            case R.id.it_settings:
                startActivity(new Intent(StockOutActivity.this, SettingsActivity.class));
                break;
            default:
                break;
        }
        return true;
    }
}
