/*
 * Runs a point-of-sale sales screen. It loads active products, their categories and the payment
 * methods from the local database, lets the user build a cart by tapping product tiles, then saves
 * the cart as a sales bill and prints it on a USB ESC/POS printer. All three adapters send taps
 * back through one Handler, which edits the cart list and calls updateDataBasedOnCart to recompute
 * totals and redraw the product grid and the cart list. Print runs validateAndSubmit, which writes
 * the activity and master rows, reads the stored bill back into billedJsonObject and then asks for
 * USB permission. The permission broadcast prints header and totals from that stored bill but
 * product lines from the live cart, then empties the cart, so both must still match the saved bill
 * when the reply arrives.
 */
package com.sydevia.caproerp.activities.pos;

import android.app.PendingIntent;
import com.sydevia.caproerp.cons.AppCons;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dantsu.escposprinter.EscPosPrinter;
import com.dantsu.escposprinter.connection.usb.UsbConnection;
import com.dantsu.escposprinter.connection.usb.UsbPrintersConnections;
import com.dantsu.escposprinter.exceptions.EscPosBarcodeException;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;
import com.dantsu.escposprinter.exceptions.EscPosEncodingException;
import com.dantsu.escposprinter.exceptions.EscPosParserException;
import com.dantsu.escposprinter.textparser.PrinterTextParserImg;
import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.adapters.pos.PosCategoryListAdapter;
import com.sydevia.caproerp.adapters.pos.PosProductGridListAdapter;
import com.sydevia.caproerp.adapters.pos.PosSelectedProductListAdapter;
import com.sydevia.caproerp.database.DatabaseHandler;
import com.sydevia.caproerp.models.ItemFilterModel;
import com.sydevia.caproerp.models.KeyValueModel;
import com.sydevia.caproerp.models.MasterModel;
import com.sydevia.caproerp.models.MultiUnitModel;
import com.sydevia.caproerp.models.PartyModel;
import com.sydevia.caproerp.models.PaymentMethodModel;
import com.sydevia.caproerp.models.ProductModel;
import com.sydevia.caproerp.utils.AppDateUtils;
import com.sydevia.caproerp.utils.AppLogger;
import com.sydevia.caproerp.utils.AppUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PosSalesActivity extends SuperActivity {

    /**
     * Refilled in place by makeListFromJsonArray on every load or category change. The conversion
     * returns this same list object each time, so any holder of it sees its contents replaced.
     */
    private List<ProductModel> productModelList = new ArrayList<>();  //  ALL PRODUCT LIST
    /**
     * Read only by makeListFromJsonArray. A freshly built product equal to an entry here takes
     * that entry's quantity, prices, totals and unit, and is appended to the cart.
     */
    private List<ProductModel> selProductList = new ArrayList<>();  //  SELECTED PRODUCT LIST
    /**
     * Index 0 is always the synthetic ALL entry with id 0, followed by one entry per category row
     * in query order.
     */
    private List<ItemFilterModel> categoryModelList = new ArrayList<>();  //  LIST FOR CATEGORY MODEL
    /**
     * Backing list for the payment spinner. Each entry holds the method name as its key and
     * pay_method_id as a string value. It is cleared and refilled in place, so the ArrayAdapter
     * built on it keeps pointing at the same object.
     */
    private ArrayList<KeyValueModel> payMethodList = new ArrayList<>();  //  LIST FOR PAYMENT METHOD MODEL

    private PosProductGridListAdapter posProductGridListAdapter;  //  ADAPTER FOR PRODUCT LIST
    private PosCategoryListAdapter posCategoryListAdapter;  //  ADAPTER FOR CATEGORY LIST
    private PosSelectedProductListAdapter posSelectedProductListAdapter;  //  CART ADAPTER

    /**
     * Holds a copy of the last tapped category, not the adapter's own instance.
     */
    private ItemFilterModel selectedCategory = null;  //  SELECTED CATEGORY
    private ArrayAdapter<KeyValueModel> payMethodListAdapter;  //  ADAPTER FOR PAYMENT METHOD MODEL

    /**
     * Branch, user and print settings read once from shared preferences in initView. Several are
     * compared with "" before a default is applied, so an unset preference is treated as an empty
     * string. Many of these values are written into every saved bill.
     */
    private String adminId = "", adminName = "", branchId = "", employeeId = "", employeeName = "", employeeContactNo = "", branchName = "", branchNameLocal = "", branchLogo = "",
            branchCaption = "", branchLicense = "", partyBalanceInPrint = "", branchLocation = "", branchLocationLocal = "", branchCountry = "", branchCountryLocal = "", branchState = "",
            branchStateLocal = "", branchGstIn = "", branchContactNo = "", branchWhatsappNo = "", countryNameShort = "", taxPercInWords = "", printerHeaderSalesText = "",
            printerHeaderSalesReturnText = "", printerHeaderPurchaseText = "", printerHeaderPurchaseReturnText = "", printerHeader = "", defaultCurrency, defDecimalFormat = "", localLang = "";
    /**
     * Must be one of based_on_product, tax_exclude or tax_include to give a non-zero price in
     * makeListFromJsonArray. It is read before any product conversion, because price and tax are
     * split once per conversion and not on later cart changes.
     */
    private String globalTaxType = "";
    /**
     * When non-null, validateAndSubmit either reuses this bill's ids and invoice number (edit) or
     * refers to it as the original (return). makeListFromPaymentMethodJsonArray preselects its
     * payment method.
     */
    private MasterModel masterInfo = null;
    /**
     * Set by the spinner's selection listener and null before the first callback.
     * validateAndSubmit refuses to bill while it is null or while its value is "0".
     */
    private KeyValueModel selPaymentMethodModel = null;
    /**
     * With no party selected, the bill is saved under a name built from the payment method, and
     * all party ids stay 0.
     */
    private PartyModel selectedPartyModel = null;

    /**
     * priceTotal plus taxTotal summed over the cart, recomputed by updateDataBasedOnCart and saved
     * as the bill's net_total.
     */
    private double netTotal = 0;
    private Button btnPrint, btnReset;
    private EditText etInvoiceNo, etDate;
    private TextView txtNumberOfProducts, txtTotal, txtTax, txtDiscount, txtNetTotal;

    /**
     * Holds the bill as stored after saving. The USB receiver prints invoice number, date and
     * totals from it, so it must be filled before the permission reply arrives.
     */
    private JSONObject billedJsonObject = new JSONObject();

    private View rlMainLayout, liSummary, liPreview, liErrorLayout;
    private Spinner spPaymentMethod;
    private RecyclerView rvCategoryList, rvProductList, rvSelectedProductList;

    /**
     * Built from the decimal_format preference and used for every amount shown or printed.
     * onCreate runs initView before onResume calls updateDataBasedOnCart, so it is set by the time
     * totals are formatted.
     */
    private DecimalFormat decimalFormat = null;

    /**
     * One custom action serves as both the PendingIntent's broadcast and the receiver's filter, so
     * UsbManager's permission reply reaches usbReceiver.
     */
    private static final String ACTION_USB_PERMISSION = "com.sydevia.caproerp.USB_PERMISSION";
    /**
     * Keeps usbReceiver from being registered twice or unregistered while not registered; Android
     * rejects the latter with an IllegalArgumentException.
     */
    private boolean isUsbReceiverRegistered = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pos_sales);
        // initView binds views before reading preferences and finally calls fetchData, so the
        // layout has to be set first.
        initView();
    }

    //  INITIALISATION OF ALL VARIABLES AND UI COMPONENTS
    private void initView(){
        rvCategoryList = findViewById(R.id.rv_category_list);
        // Every adapter starts with no data and shares _handler. The type of the Message's obj
        // tells the handler whether a category or a product was tapped.
        posCategoryListAdapter = new PosCategoryListAdapter(this, null, _handler);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvCategoryList.setLayoutManager(layoutManager);
        rvCategoryList.setAdapter(posCategoryListAdapter);

        rvProductList = findViewById(R.id.rv_product_list);
        // Products are laid out as a three-column grid.
        rvProductList.setLayoutManager(new GridLayoutManager(this, 3));
        posProductGridListAdapter = new PosProductGridListAdapter(this, null, _handler);
        rvProductList.setAdapter(posProductGridListAdapter);

        rvSelectedProductList = findViewById(R.id.rv_selected_product_list);
        posSelectedProductListAdapter = new PosSelectedProductListAdapter(this, null, _handler);
        RecyclerView.LayoutManager layoutSelectedProductManager = new LinearLayoutManager(this);
        rvSelectedProductList.setLayoutManager(layoutSelectedProductManager);
        rvSelectedProductList.setAdapter(posSelectedProductListAdapter);

        spPaymentMethod = findViewById(R.id.sp_type);
        rlMainLayout = findViewById(R.id.rl_main_layout);
        liSummary = findViewById(R.id.li_summary);
        liPreview = findViewById(R.id.li_preview);
        liErrorLayout = findViewById(R.id.li_error_layout);
        txtNumberOfProducts = findViewById(R.id.txt_number_of_products);
        txtTotal = findViewById(R.id.txt_total);
        txtTax = findViewById(R.id.txt_tax);
        txtDiscount = findViewById(R.id.txt_discount);
        txtNetTotal = findViewById(R.id.txt_net_total);
        btnReset = findViewById(R.id.btn_reset);
        btnPrint = findViewById(R.id.btn_print);

        // Preferences are read after the views are bound but before fetchData. The product
        // conversion depends on globalTaxType, the decimal format and the currency code.
        defDecimalFormat = getValuesFromSharedPref("decimal_format");
        decimalFormat = changeDecimalFormat(defDecimalFormat);
        defaultCurrency = getValuesFromSharedPref("currency_code");
        // An empty global_tax_type falls back to per-product handling, where each product's own
        // tax_include flag decides the split.
        globalTaxType = !getValuesFromSharedPref("global_tax_type").equals("") ? getValuesFromSharedPref("global_tax_type") : "based_on_product";
        adminId = getValuesFromSharedPref("admin_id");
        adminName = getValuesFromSharedPref("admin_name");
        branchId = getValuesFromSharedPref("branch_id");
        employeeId = getValuesFromSharedPref("employee_id");
        employeeName = getValuesFromSharedPref("employee_name");
        branchName = getValuesFromSharedPref("branch_name");
        branchNameLocal = getValuesFromSharedPref("branch_name_local");
        branchLogo = getValuesFromSharedPref("branch_logo");
        branchCaption = getValuesFromSharedPref("branch_caption");
        branchLicense = getValuesFromSharedPref("branch_license_no");
        branchLocation = getValuesFromSharedPref("branch_location");
        branchLocationLocal = getValuesFromSharedPref("branch_location_local");
        branchState = getValuesFromSharedPref("state_name");
        branchStateLocal = getValuesFromSharedPref("state_name_local");
        branchCountry = getValuesFromSharedPref("country_name");
        branchCountryLocal = getValuesFromSharedPref("country_name_local");
        branchGstIn = getValuesFromSharedPref("branch_gst_in");
        branchContactNo = getValuesFromSharedPref("branch_contact_no");
        printerHeaderSalesText = getValuesFromSharedPref("printer_header_sales_text");
        printerHeaderSalesReturnText = getValuesFromSharedPref("printer_header_sales_return_text");
        printerHeaderPurchaseText = getValuesFromSharedPref("printer_header_purchase_text");
        printerHeaderPurchaseReturnText = getValuesFromSharedPref("printer_header_purchase_return_text");
        // printer_header falls back to "1" and party_balance_in_print to "0" when the stored
        // preference is empty.
        printerHeader = !getValuesFromSharedPref("printer_header").equals("") ? getValuesFromSharedPref("printer_header") : "1";
        partyBalanceInPrint = !getValuesFromSharedPref("party_balance_in_print").equals("") ? getValuesFromSharedPref("party_balance_in_print") : "0";
        taxPercInWords = getValuesFromSharedPref("tax_in_words");
        countryNameShort = getValuesFromSharedPref("country_name_short");
        // Both lists are still empty here because fetchData has not run yet, so the error layout
        // starts visible. cancelShimmer(true) hides it once categories or products load.
        if (categoryModelList.size() <= 0 && productModelList.size() <= 0){
            liErrorLayout.setVisibility(View.VISIBLE);
        } else {
            liErrorLayout.setVisibility(View.GONE);
        }

        spPaymentMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // getSelectedItem returns the KeyValueModel from payMethodList. validateAndSubmit
                // later uses its value as pay_method_id and its keyName as the walk-in party name.
                selPaymentMethodModel = (KeyValueModel) parent.getSelectedItem();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // One listener handles both buttons and tells them apart by view id.
        View.OnClickListener _click = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()){
                    case R.id.btn_reset:
                        clearCartData();
                        break;
                    case R.id.btn_print:
                        // Printing with an empty cart only shows a generic message.
                        // updateDataBasedOnCart also disables this button whenever the cart is
                        // empty.
                        if (cartedItems.size() > 0){
                            validateAndSubmit();
                        } else {
                            snackBar(rlMainLayout, getString(R.string.error_message_something_went_wrong));
                        }
                        break;
                }
            }
        };

        btnReset.setOnClickListener(_click);
        btnPrint.setOnClickListener(_click);

        // Loading last means the adapters, listeners and preferences the conversion relies on are
        // all in place.
        fetchData();
    }



    //  FETCH ALL DATA
    public void fetchData(){
        // Nothing loads unless there is at least one active product, one payment method and one
        // invoice-number generator row. Saving a bill takes its invoice number from that generator
        // and then advances it.
        long totalProducts = DatabaseHandler.getInstance(this).getCountInProductTable(true, 1);
        long totalPaymentMethods = DatabaseHandler.getInstance(this).getCountInPaymentMethodTable();
        long totalInvoiceNo = DatabaseHandler.getInstance(this).getCountInInvoiceNoGeneratorTable();
        if (totalProducts > 0 && totalPaymentMethods > 0 && totalInvoiceNo > 0){
            // Grouping product rows by category_id gives one row per category, and only
            // category_id and category_name are read from it. Categories therefore come from the
            // product table, ordered by name.
            JSONArray productCategoryList = DatabaseHandler.getInstance(this).getAllDataInProductTableBy(" GROUP BY category_id ORDER BY category_name ASC");
            if (productCategoryList != null && productCategoryList.length() > 0){
                // The adapter receives the category list, which already starts with ALL, plus a
                // separate fresh ALL entry as its second argument.
                posCategoryListAdapter.updateData(makeCategoryListFromJsonArray(productCategoryList), addInitialCategory());
                cancelShimmer(true);
            }

            // The SQL suffix is built by concatenation. Only rows with product_status 1 are
            // loaded, sorted by product name, and each row gets its price and tax split during
            // conversion.
            JSONArray productList = DatabaseHandler.getInstance(this).getAllDataInProductTableBy(" WHERE product_status="+1+" ORDER BY product_name ASC");
            if (productList != null && productList.length() > 0){
                posProductGridListAdapter.updateData(makeListFromJsonArray(productList, false), cartedItems);
                cancelShimmer(true);
            }

            // Methods load in ascending id order, so the first spinner entry, which is selected
            // when nothing is preselected, is the lowest id.
            JSONArray payMethodList = DatabaseHandler.getInstance(this).getAllDataInPaymentMethodTableBy(" ORDER BY id ASC");
            if (payMethodList != null && payMethodList.length() > 0){
               // Fills payMethodList in place before the adapter is built on it, so the returned
               // reference is not needed.
               makeListFromPaymentMethodJsonArray(payMethodList, false);
                initialisePaymentMethodAdapter();
            }
        } else {
            // Shown when any of the three counts is zero; the lists and the spinner stay empty.
            snackBar(rlMainLayout, getString(R.string.error_message_something_went_wrong));
        }
    }



    //  FETCH CATEGORY WISE DATA
    public void fetchCategoryWiseData(ItemFilterModel itemFilterModel){
        JSONArray productList;
        // A null model or the ALL entry (id 0) reloads every active product. Any other id adds a
        // category_id condition; the id is a long, so a number goes into the SQL.
        if (itemFilterModel != null && itemFilterModel.itemFilterId != 0L) {
            productList = DatabaseHandler.getInstance(this).getAllDataInProductTableBy(" WHERE product_status="+1+" AND category_id="+itemFilterModel.itemFilterId+" ORDER BY product_name ASC");
        } else {
            productList = DatabaseHandler.getInstance(this).getAllDataInProductTableBy(" WHERE product_status="+1+" ORDER BY product_name ASC");
        }
        // When the query returns nothing, the grid is cleared.
        if (productList != null && productList.length() > 0){
            // Each reload builds new ProductModel objects and recomputes their price and tax with
            // the current globalTaxType.
            posProductGridListAdapter.updateData(makeListFromJsonArray(productList, false), cartedItems);
            posCategoryListAdapter.notifyDataSetChanged();
        } else {
            // With a null or empty array, the conversion only clears productModelList and hands
            // that empty list to the grid.
            posProductGridListAdapter.updateData(makeListFromJsonArray(productList, false), cartedItems);
        }
    }



    //  ADD INITIAL CATEGORY TO CATEGORY LIST
    private ItemFilterModel addInitialCategory(){
        // Id 0 is what fetchCategoryWiseData treats as "no category filter".
        ItemFilterModel itemFilterModel = new ItemFilterModel();
        itemFilterModel.itemFilterName = "ALL";
        itemFilterModel.itemFilterId = 0;
        return itemFilterModel;
    }



    //  SHOW PRODUCT LIST OR ERROR LAYOUT
    private void cancelShimmer(boolean state){
        // The grid is unfrozen in both cases so it can lay out and scroll again.
        rvProductList.setLayoutFrozen(false);
        if (state){
            //  SHOW PRODUCT LIST
            rvProductList.setVisibility(View.VISIBLE);
            liErrorLayout.setVisibility(View.GONE);
        } else {
            //  NO DATA, SHOW ERROR LAYOUT
            posProductGridListAdapter.updateData(productModelList, cartedItems);
            rvProductList.setVisibility(View.GONE);
            liErrorLayout.setVisibility(View.VISIBLE);
        }
    }



    //  RESET CART DATA
    private void clearCartData(){
        // Every running total and the skip flag are zeroed before recomputing.
        // updateDataBasedOnCart then shows zero totals, disables Print and Reset, and hides the
        // summary and preview panels.
        cartedItems.clear();  //  CLEAR SELECTED PRODUCT ALL DATA
        numberOfItems = 0;
        totalAmount = 0;
        taxAmount = 0;
        costTotal = 0;
        discountAmount = 0;
        isSkip = false;
        updateDataBasedOnCart();
    }



    //  FOR UNREGISTER BROAD RECEIVER
    private void unregisterReceiver(){
        // Unregisters only when the flag says registered, then clears it so the next print
        // registers the receiver again.
        if (isUsbReceiverRegistered){
            unregisterReceiver(usbReceiver);
            isUsbReceiverRegistered = false;
        }
    }



    //  INITIALISE SPINNER ADAPTER | ADAPTER FOR PAYMENT METHOD
    private void initialisePaymentMethodAdapter(){
        // ArrayAdapter shows each KeyValueModel through its toString, using view_spinner_text for
        // the closed spinner and view_spinner_drop_down for the list.
        payMethodListAdapter = new ArrayAdapter<>(this, R.layout.view_spinner_text, payMethodList);
        payMethodListAdapter.setDropDownViewResource(R.layout.view_spinner_drop_down);
        spPaymentMethod.setAdapter(payMethodListAdapter);
        // Reselects the remembered method, such as the one preselected from a loaded bill. With
        // nothing remembered, the first method is chosen.
        if (selPaymentMethodModel != null){
            spPaymentMethod.setSelection(payMethodList.indexOf(selPaymentMethodModel));
        } else {
            spPaymentMethod.setSelection(0);
        }
    }



    //  VALIDATE DATA, SUBMIT DATA TO LOCAL DATABASE AND PRINT
    public void validateAndSubmit(){
        // The checks are chained with else-if, so at most one error is reported per tap: empty
        // cart first, then payment method.
        boolean isError = false;
        Object errorView = null;
        // The cast relies on the spinner item layout's root being a TextView. setError on it marks
        // the payment field as required.
        TextView txtErrorView = (TextView) spPaymentMethod.getSelectedView(); //  TYPE TEXT VIEW

        //  CLEAR ERROR FROM SPINNER VIEW (there is none while the spinner has no items)
        if (txtErrorView != null) txtErrorView.setError(null);

        try {
            // An empty cart is rejected before the payment method is checked.
            if (cartedItems.size() <= 0){
                isError = true;

                // show error
                snackBar(rlMainLayout, getString(R.string.error_message_item_empty));
            } else if (selPaymentMethodModel == null || "0".equals(selPaymentMethodModel.getValue())) {
                isError = true;
                // Falls back to the spinner itself when it has no selected view, so focus still
                // goes to the payment field.
                errorView = txtErrorView != null ? txtErrorView : spPaymentMethod;
                if (txtErrorView != null) txtErrorView.setError(getString(R.string.error_field_required));

                // show error
                snackBar(rlMainLayout, getString(R.string.error_field_please_choose_payment_method));
            }

            if (isError){
                ((View)errorView).requestFocus();
            } else {
                AppUtils.hideKeyboard(PosSalesActivity.this);
                // For a new bill these stay empty. returnType stays null except on the return
                // branch, where it becomes "partially".
                String returnInvoiceNo = "", returnedMasterId = "", reqId = "", returnType = null, masterId = "";
                String invoiceNo;
                long activityId = 0L;
                boolean isUpdate = false;

                String ipAddress = AppUtils.getIPAddress(true);
                // The return and skip flags are stored in the bill as 0 or 1 integers.
                int isReturnInvoice = isReturn ? 1 : 0;
                int isSkipBill = isSkip == true ? 1 : 0;
                AppDateUtils appDateUtils = AppDateUtils.getInstance();
                // The current date is taken as dd-MM-yyyy and rewritten as yyyy-MM-dd. The time is
                // taken as 12-hour hh:mm aa and rewritten as 24-hour HH:mm:ss, so 03:45 PM becomes
                // 15:45:00; the seconds are always 00 because the source has none.
                String date = appDateUtils.convertDateToOtherFormat(appDateUtils.getCurrentDateAndTime("dd-MM-yyyy"), "dd-MM-yyyy", "yyyy-MM-dd");
                String dateTime = date+" "+appDateUtils.convertDateToOtherFormat(appDateUtils.getCurrentDateAndTime("hh:mm aa"), "hh:mm aa", "HH:mm:ss");
                String partyName, partyNameLocal = "", partyTypeName = "", partyTypeNameLocal = "", countryName = "", countryNameLocal = "", stateName = "", stateNameLocal = "", location = "", partyTaxNo = "";
                long partyId = 0L, partyTypeId = 0L, countryId = 0L, stateId = 0L;
                double currentPartyBalance = 0.00;

                //  PARTY DATA
                if (selectedPartyModel != null){
                    partyId = selectedPartyModel.partyId;
                    partyName = selectedPartyModel.partyName;
                    currentPartyBalance = selectedPartyModel.balanceAmt;
                    partyNameLocal = selectedPartyModel.partyNameLocal;
                    partyTypeId = selectedPartyModel.partyTypeId;
                    partyTypeName = selectedPartyModel.partyTypeName;
                    partyTypeNameLocal = selectedPartyModel.partyTypeName;
                    countryId = selectedPartyModel.countryId;
                    countryName = selectedPartyModel.countryName;
                    countryNameLocal = selectedPartyModel.countryName;
                    stateId = selectedPartyModel.stateId;
                    stateName = selectedPartyModel.stateName;
                    stateNameLocal = selectedPartyModel.stateName;
                    location = selectedPartyModel.location;
                    partyTaxNo = selectedPartyModel.taxNo;
                } else {
                    // A method named Cash, for example, yields the party name "Cash Party".
                    partyName = selPaymentMethodModel.keyName+" Party";
                }
                // Editing a loaded bill (not a return) reuses its master id, request id, invoice
                // number and activity id, and marks the save as an update. A return keeps the
                // original's master id and invoice number as references but draws a fresh invoice
                // number. A new bill only draws a fresh invoice number.
                if (masterInfo != null && !isReturn){
                    masterId = masterInfo.masterId;
                    reqId = masterInfo.reqId;
                    invoiceNo = masterInfo.invoiceNo;
                    activityId = masterInfo.activityId;
                    isUpdate = true;
                } else if (masterInfo != null && isReturn){
                    masterId = masterInfo.masterId;
                    returnedMasterId = masterInfo.masterId;
                    returnInvoiceNo = masterInfo.invoiceNo;
                    // Returns draw their invoice number from the same SALES table code as ordinary
                    // sales.
                    String tableCode = AppUtils.getInstance().getTableCodeFromPageCode("SALES");
                    invoiceNo = DatabaseHandler.getInstance(this).getInvoiceNo(branchId, employeeId, tableCode);
                    returnType = "partially";
                } else {
                    String tableCode = AppUtils.getInstance().getTableCodeFromPageCode("SALES");
                    // getInvoiceNo only reads the next number; incrementInvoiceNo advances it
                    // after the bill is saved.
                    invoiceNo = DatabaseHandler.getInstance(this).getInvoiceNo(branchId, employeeId, tableCode);
                }

                // For a new bill, master_id starts empty and activity_id starts at 0; both are
                // replaced below once the activity row supplies an id.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("master_id", masterId);
                jsonObject.put("req_id", reqId);
                jsonObject.put("invoice_no", invoiceNo);
                jsonObject.put("activity_id", activityId);
                jsonObject.put("returned_master_id", returnedMasterId);
                jsonObject.put("returned_invoice_no", returnInvoiceNo);
                // The totals come from the last updateDataBasedOnCart run, so they match what the
                // summary panel shows.
                jsonObject.put("net_total", netTotal);
                jsonObject.put("sub_total", totalAmount);
                jsonObject.put("cost_total", costTotal);
                jsonObject.put("tax_total", taxAmount);
                jsonObject.put("discount_amount", discountAmount);
                jsonObject.put("payment_amount", 00.00);
                // Counts distinct cart lines, not units: three of one product plus one of another
                // gives 2.
                jsonObject.put("number_of_products", cartedItems.size());
                jsonObject.put("party_id", partyId);
                jsonObject.put("party_name", partyName);
                jsonObject.put("party_balance", currentPartyBalance);
                jsonObject.put("pay_method_id", selPaymentMethodModel.getValue());
                jsonObject.put("pay_method_name", selPaymentMethodModel.getKeyName());
                jsonObject.put("admin_id", adminId);
                jsonObject.put("admin_name", adminName);
                jsonObject.put("branch_id", branchId);
                jsonObject.put("branch_name", branchName);
                jsonObject.put("employee_id", employeeId);
                jsonObject.put("employee_name", employeeName);
                jsonObject.put("currency_code", defaultCurrency);
                jsonObject.put("npurchase_invoice_no", "");
                jsonObject.put("npurchase_date", "");
                jsonObject.put("note", "");
                jsonObject.put("date", date);
                jsonObject.put("date_time", dateTime);
                jsonObject.put("is_return", isReturnInvoice);
                jsonObject.put("return_type", returnType);
                jsonObject.put("is_skip", isSkipBill);
                jsonObject.put("ip_address", ipAddress);
                //  IF LOCATION ISN'T NULL THEN ADD TO JSON
                if (!locationObj.isNull("latitude") && !locationObj.isNull("longitude")){
                    jsonObject.put("latitude", locationObj.getString("latitude"));
                    jsonObject.put("longitude", locationObj.getString("longitude"));
                }

                //  PRODUCT DATA
                JSONArray productsList = new JSONArray();
                // Each line stores unit values plus totals. unit_total and sub_total both carry
                // priceTotal, and net_total adds taxTotal: price 100, tax 5 and quantity 2 give
                // 200, 10 and 210.
                for(ProductModel item : cartedItems){
                    JSONObject productsObject = new JSONObject();
                    productsObject.put("product_id", item.productId);
                    productsObject.put("product_name", item.productName);
                    productsObject.put("product_name_local", item.productNameLocal);
                    productsObject.put("barcode", item.barcode);
                    productsObject.put("hsn_sac_code", item.hsnSacCode);
                    productsObject.put("serial_no", item.serialNo);
                    productsObject.put("unit_type_id", item.unitTypeId);
                    productsObject.put("unit_type_name", item.unitTypeName);
                    productsObject.put("pieces_count", item.piecesCount);
                    productsObject.put("cost", item.buyPrice);
                    productsObject.put("unit_amt", item.price);
                    productsObject.put("quantity", item.quantity);
                    productsObject.put("tax_amt", item.tax);
                    productsObject.put("unit_total", item.priceTotal);
                    productsObject.put("cost_total", item.buyPriceTotal);
                    productsObject.put("tax_amt_total", item.taxTotal);
                    productsObject.put("tax_percentage", item.taxPercentage);
                    productsObject.put("sub_total", item.priceTotal);
                    productsObject.put("net_total", item.priceTotal + item.taxTotal);
                    // exact_amt is the selling price as read from the database, before the tax
                    // split applied to unit_amt and tax_amt.
                    productsObject.put("exact_amt", item.exactPrice);
                    productsList.put(productsObject);
                }

                //  ADDITIONAL PARTY DETAILS AND STATUS FLAGS
                jsonObject.put("party_name_local", partyNameLocal);
                jsonObject.put("party_current_balance", currentPartyBalance);
                jsonObject.put("party_type_id", partyTypeId);
                jsonObject.put("party_type_name", partyTypeName);
                jsonObject.put("party_type_name_local", partyTypeNameLocal);
                jsonObject.put("country_id", countryId);
                jsonObject.put("country_name", countryName);
                jsonObject.put("country_name_local", countryNameLocal);
                jsonObject.put("state_id", stateId);
                jsonObject.put("state_name", stateName);
                jsonObject.put("state_name_local", stateNameLocal);
                jsonObject.put("location", location);
                jsonObject.put("party_tax_no", partyTaxNo);
                jsonObject.put("employee_contact_no", employeeContactNo);
                jsonObject.put("master_status", "1");
                jsonObject.put("is_synced", "0");
                // is_updated is "1" only when an existing bill is being edited. Every saved bill
                // starts with master_status "1" and is_synced "0".
                jsonObject.put("is_updated", (!isUpdate)?  "0" : "1");
                jsonObject.put("maked_date", date);
                jsonObject.put("maked_date_time", dateTime);

                String tableCode = AppUtils.getInstance().getTableCodeFromPageCode("SALES");
                // A new bill first inserts an activity row. Its id becomes activity_id and, with
                // an M prefix, master_id, so id 42 gives "M42". This must run before the master
                // insert so that row carries the final ids.
                if (!isUpdate){
                    long lastId = DatabaseHandler.getInstance(this).insertDataToActivityTable(tableCode); //  INSERT TABLE CODE AND RECEIVE MASTER ID
                    masterId = "M" + lastId;
                    jsonObject.put("master_id", masterId);
                    jsonObject.put("activity_id", lastId);
                }

                // Master and product rows are written together. The invoice counter is advanced
                // afterwards so the next bill gets the next number.
                DatabaseHandler.getInstance(this).insertDataToActivityMasterTable(jsonObject, productsList, tableCode, isUpdate);
                DatabaseHandler.getInstance(this).incrementInvoiceNo(tableCode);
                if (isReturnInvoice == 1 && tableCode.equals("SL007R") || tableCode.equals("PR006R")){
                    // Marks the original bill as returned, using the return flag, type, invoice
                    // number and master id gathered above.
                    DatabaseHandler.getInstance(this).updateReturnBillToTrueInActivityMasterTable(""+isReturnInvoice, returnType, returnInvoiceNo, returnedMasterId);
                }
                // Reads the bill back by master_id and table_code, quoted into the SQL, and keeps
                // only the first matching row. usbPrint is the last step inside the try, so any
                // failure while building, saving or reading back stops before printing.
                billedJsonObject = DatabaseHandler.getInstance(this).getAllDataInActivityMasterTableBy(" WHERE master_id='"+masterId+"' AND table_code='"+tableCode+"'").getJSONObject(0);
                usbPrint();
            }
        } catch (Exception e){
            // Failures are only logged: no message appears, and the cart stays as it was.
            e.printStackTrace();
        }
    }



    //  FOR INITIATING USB LIBRARY PRINT
    private void usbPrint(){
        try {
            // Uses the first USB printer the library finds connected. With none connected, nothing
            // happens and no message is shown.
            final UsbConnection usbConnection = UsbPrintersConnections.selectFirstConnected(this);
            UsbManager usbManager = (UsbManager) getSystemService(this.USB_SERVICE);

            if (usbConnection != null && usbManager != null) {
                // UsbManager sends this PendingIntent's broadcast with the device and the grant
                // result as extras once the permission request is resolved.
                PendingIntent permissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), 0);
                IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
                // The receiver is registered before permission is requested so the reply is not
                // missed. The flag stops a second print from registering it again.
                if (!isUsbReceiverRegistered){
                    registerReceiver(usbReceiver, filter);
                    isUsbReceiverRegistered = true;
                }
                usbManager.requestPermission(usbConnection.getDevice(), permissionIntent);
            }
        } catch (Exception e){
            e.printStackTrace();
            // Any failure while finding the printer or requesting permission shows a generic
            // error; the bill is already saved by then.
            snackBar(rlMainLayout, getString(R.string.error_message_something_went_wrong));
        }
    }



    //  ON CLICK LISTENER HANDLER
    private final Handler _handler = new Handler() {
        // The Handler is created with the activity on the main thread, so messages run there. For
        // a category, what 1 selects it. For a product, what 1 adds one unit and what 2 removes
        // the whole line.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AppLogger.log("CLICKED >>>> ");
            if (msg.obj instanceof  ItemFilterModel) {
                ItemFilterModel itemFilterModel = (ItemFilterModel) msg.obj;
                if (msg.what == 1) {
                    AppLogger.log("MSG 1 >>>> "+itemFilterModel);
                    // The copy keeps selectedCategory independent of later changes to the
                    // adapter's object. The adapter gets it as the highlighted entry, then the
                    // grid reloads for that category.
                    selectedCategory = new ItemFilterModel();
                    selectedCategory.itemFilterId = itemFilterModel.itemFilterId;
                    selectedCategory.itemFilterName = itemFilterModel.itemFilterName;
                    posCategoryListAdapter.updateSelectedData(selectedCategory);
                    posCategoryListAdapter.notifyDataSetChanged();
                    fetchCategoryWiseData(selectedCategory);
                }
            } else if (msg.obj instanceof ProductModel) {
                ProductModel productModel = (ProductModel) msg.obj;

                // contains and indexOf locate the cart line through ProductModel equality.
                if (cartedItems.contains(productModel)){
                    if (msg.what == 1){
                        // Adds one unit and recomputes every line total from the unit values.
                        // Price 50, buyPrice 30 and tax 2.5 at new quantity 3 give priceTotal 150,
                        // buyPriceTotal 90, taxTotal 7.5 and netTotal 157.5.
                        double quantity = cartedItems.get(cartedItems.indexOf(productModel)).quantity + 1;
                        cartedItems.get(cartedItems.indexOf(productModel)).quantity = round(quantity);
                        cartedItems.get(cartedItems.indexOf(productModel)).priceTotal = (cartedItems.get(cartedItems.indexOf(productModel)).price * quantity);
                        cartedItems.get(cartedItems.indexOf(productModel)).buyPriceTotal = (cartedItems.get(cartedItems.indexOf(productModel)).buyPrice * quantity);
                        cartedItems.get(cartedItems.indexOf(productModel)).taxTotal = quantity * cartedItems.get(cartedItems.indexOf(productModel)).tax;
                        cartedItems.get(cartedItems.indexOf(productModel)).subTotal = cartedItems.get(cartedItems.indexOf(productModel)).priceTotal;
                        cartedItems.get(cartedItems.indexOf(productModel)).netTotal = cartedItems.get(cartedItems.indexOf(productModel)).priceTotal + cartedItems.get(cartedItems.indexOf(productModel)).taxTotal;
                    } else if (msg.what == 2){
                        // Removes the whole line whatever its quantity.
                        cartedItems.remove(productModel);
                    }
                } else {
                    // A product not yet in the cart enters with quantity 1, so its totals equal
                    // its unit values. The message's own object is added to the cart.
                    if (msg.what == 1){
                        productModel.quantity = 1;
                        productModel.priceTotal = (productModel.price * productModel.quantity);
                        productModel.buyPriceTotal = (productModel.buyPrice * productModel.quantity);
                        productModel.taxTotal = (productModel.quantity * productModel.tax);
                        productModel.subTotal = productModel.priceTotal;
                        productModel.netTotal = productModel.priceTotal + productModel.taxTotal;
                        cartedItems.add(productModel);
                        // updateDataBasedOnCart right after resets this count to the cart size.
                        numberOfItems++;  //  INCREMENT ITEM COUNT BY ONE
                    }
                }
                // Every product message, even one that changed nothing (what 2 for an uncarted
                // product), recomputes the totals and redraws both lists.
                updateDataBasedOnCart();
            }
        }
    };



    //  MAKE PRODUCT LIST FROM JSON ARRAY
    private List<ProductModel> makeListFromJsonArray(JSONArray jArray, boolean insertToDB){
        // Clearing first means the returned list holds only this call's rows. A null or empty
        // array returns the list empty.
        productModelList.clear();

        if (jArray != null && jArray.length() > 0) {
            for (int i = 0; i < jArray.length(); i++) {
                // Each row is converted inside its own try, so a bad row is skipped and the rest
                // still load.
                try {
                    ProductModel productModel = new ProductModel();

                    JSONObject jObject = jArray.getJSONObject(i);

                    productModel.productId = AppUtils.getLongValueFromJson(jObject, "product_id");
                    productModel.productName = AppUtils.getStringValueFromJson(jObject, "product_name");
                    productModel.productNameLocal = AppUtils.getStringValueFromJson(jObject, "product_name_local");
                    productModel.barcode = AppUtils.getStringValueFromJson(jObject, "barcode");
                    productModel.hsnSacCode = AppUtils.getStringValueFromJson(jObject, "hsn_sac_code");
                    productModel.serialNo = AppUtils.getStringValueFromJson(jObject, "serial_no");
                    productModel.categoryId = AppUtils.getLongValueFromJson(jObject, "category_id");
                    productModel.categoryName = AppUtils.getStringValueFromJson(jObject, "category_name");
                    productModel.brandId = AppUtils.getLongValueFromJson(jObject, "brand_id");
                    productModel.brandName = AppUtils.getStringValueFromJson(jObject, "brand_name");
                    productModel.unitTypeId = AppUtils.getLongValueFromJson(jObject, "unit_type_id");
                    productModel.unitTypeName = AppUtils.getStringValueFromJson(jObject, "unit_type_name");
                    productModel.stock = AppUtils.getDoubleValueFromJson(jObject, "stock_user_wise");
                    productModel.openingStock = AppUtils.getDoubleValueFromJson(jObject, "opening_stock");
                    productModel.productType = AppUtils.getStringValueFromJson(jObject, "product_type");
                    productModel.entityType = AppUtils.getStringValueFromJson(jObject, "entity_type");
                    productModel.taxPercentage = AppUtils.getDoubleValueFromJson(jObject, "tax_percentage");
                    productModel.discountValue = AppUtils.getDoubleValueFromJson(jObject, "discount_value");
                    productModel.discountType = AppUtils.getStringValueFromJson(jObject, "discount_type");
                    productModel.haveTax = AppUtils.getIntegerValueFromJson(jObject, "have_tax");
                    productModel.taxInclude = AppUtils.getIntegerValueFromJson(jObject, "tax_include");
                    productModel.tempPurchasePriceUserWise = AppUtils.getDoubleValueFromJson(jObject, "purchase_price_user_wise");
                    productModel.tempSalePriceUserWise = AppUtils.getDoubleValueFromJson(jObject, "sale_price_user_wise");
                    productModel.tempPartyPrice = AppUtils.getDoubleValueFromJson(jObject, "party_price");
                    productModel.tempStockUserWise = AppUtils.getDoubleValueFromJson(jObject, "stock_user_wise");
                    // Buy price prefers purchase_price_user_wise and falls back to buy_price when
                    // that is 0. The selling base exactPrice likewise prefers
                    // sale_price_user_wise, then price.
                    productModel.buyPrice = AppUtils.getDoubleValueFromJson(jObject, "purchase_price_user_wise");
                    if (productModel.buyPrice == 0) productModel.buyPrice = AppUtils.getDoubleValueFromJson(jObject, "buy_price");
                    if (productModel.exactPrice == 0) productModel.exactPrice = AppUtils.getDoubleValueFromJson(jObject, "sale_price_user_wise");
                    if (productModel.exactPrice == 0) productModel.exactPrice = AppUtils.getDoubleValueFromJson(jObject, "price");

                    // The percentage becomes a fraction for the tax helpers: 5 becomes 0.05.
                    double perc = productModel.taxPercentage / 100;
                    // A product without the tax flag keeps its price and gets no tax. Otherwise a
                    // global type other than based_on_product overrides the product's tax_include
                    // flag: tax_exclude uses the included-price helpers, tax_include keeps the
                    // price and adds exclusive tax, and any other value zeroes both. Under
                    // based_on_product, tax_include 1 splits the stored price into price and tax;
                    // otherwise tax is added on top.
                    double calPrice = 0, calTax = 0;
                    //  FIRST CHECK IS TAX IS APPLIABLE FOR PRODUCT
                    if (productModel.haveTax == 1){
                        //  CHECK WHETHER GLOBAL TAX TYPE IS APPLIED OR NOT
                        if (!globalTaxType.equals("based_on_product")){
                            // Here the global setting decides, and the product's own tax_include
                            // flag is not read.
                            if (globalTaxType.equals("tax_exclude")){
                                //  PRICE
                                calPrice = AppUtils.getInstance().calculatePriceFromTaxIncludedPrice(productModel.exactPrice, perc);
                                //  TAX
                                calTax = AppUtils.getInstance().calculateInclusiveTax(productModel.exactPrice, perc);
                            } else if (globalTaxType.equals("tax_include")) {
                                //  PRICE
                                calPrice = productModel.exactPrice;
                                //  TAX
                                calTax = AppUtils.getInstance().calculateExclusiveTax(productModel.exactPrice, perc);
                            } else {
                                // An unrecognised global tax type prices the product at 0 with no
                                // tax.
                                calPrice = 0;
                                calTax = 0;
                            }
                        } else {
                            //  CHECK IS TAX IS INCLUDED FOR PRODUCT OR NOT
                            if (productModel.taxInclude == 1){
                                //  PRICE
                                calPrice = AppUtils.getInstance().calculatePriceFromTaxIncludedPrice(productModel.exactPrice, perc);
                                //  TAX
                                calTax = AppUtils.getInstance().calculateInclusiveTax(productModel.exactPrice, perc);
                            } else {
                                //  PRICE
                                calPrice = productModel.exactPrice;
                                //  TAX
                                calTax = AppUtils.getInstance().calculateExclusiveTax(productModel.exactPrice, perc);
                            }
                        }
                    } else {
                        // A product not subject to tax keeps its stored selling price, with zero
                        // tax.
                        calPrice = productModel.exactPrice;
                        calTax = 0;
                    }

                    AppLogger.log("CALC PRICE >>>>>>> "+calPrice);
                    AppLogger.log("CALC TAX >>>>>>> "+calTax);
                    // price holds the unit price and tax the unit tax. Cart totals later multiply
                    // both by quantity.
                    productModel.tax = calTax;
                    productModel.price = calPrice;

                    // The currency code is read from preferences again for every product row.
                    productModel.currencyCode = getValuesFromSharedPref("currency_code");

                    productModel.nImageUrl = AppUtils.getStringValueFromJson(jObject, "product_image");

                    // imageUrl is built only for a non-empty relative path, by prefixing the app's
                    // base URL; otherwise it is left unset.
                    if (!productModel.nImageUrl.isEmpty())
                        productModel.imageUrl = AppCons.BASE_URL + productModel.nImageUrl;

                    productModel.statusId = AppUtils.getLongValueFromJson(jObject, "product_status");

                    productModel.isMultiUnit = AppUtils.getLongValueFromJson(jObject, "is_multi_unit");
                    // Every product starts on its base unit, with no multi unit selected and one
                    // piece per unit.
                    productModel.selectedMultiUnitId = 0L;
                    productModel.piecesCount = 1;
                    //  CHECK MULTI UNIT PRICE AND ADD TO LIST
                    if (productModel.isMultiUnit == 1){
                        try {
                            JSONArray arrMultiUnits = null;
                            if (jObject.has("multi_units")){
                                arrMultiUnits = jObject.getJSONArray("multi_units");
                            }
                            if (arrMultiUnits != null && arrMultiUnits.length() > 0){
                                //  CLEAR ALL
                                productModel.multiUnitsList.clear();
                                //  SET FIRST UNIT DETAILS
                                MultiUnitModel firstMultiUnitModel = new MultiUnitModel();
                                firstMultiUnitModel.multiUnitId = 0;
                                firstMultiUnitModel.productId = productModel.productId;
                                firstMultiUnitModel.productName = productModel.productName;
                                firstMultiUnitModel.unitTypeId = productModel.unitTypeId;
                                firstMultiUnitModel.unitTypeName = productModel.unitTypeName;
                                firstMultiUnitModel.quantity = productModel.piecesCount;
                                firstMultiUnitModel.cost = productModel.buyPrice;
                                // The base entry takes the tax-adjusted price computed above,
                                // while the other entries take price as stored in their rows.
                                firstMultiUnitModel.price = productModel.price;
                                firstMultiUnitModel.currencyCode = getValuesFromSharedPref("currency_code");

                                productModel.multiUnitsList.add(firstMultiUnitModel);

                                for (int j = 0; j < arrMultiUnits.length(); j++){
                                    MultiUnitModel muModel = new MultiUnitModel();
                                    JSONObject object = arrMultiUnits.getJSONObject(j);
                                    muModel.multiUnitId = AppUtils.getLongValueFromJson(object, "multi_unit_id");
                                    muModel.productId = AppUtils.getLongValueFromJson(object, "product_id");
                                    muModel.productName = AppUtils.getStringValueFromJson(object, "product_name");
                                    muModel.unitTypeId = AppUtils.getLongValueFromJson(object, "unit_type_id");
                                    muModel.unitTypeName = AppUtils.getStringValueFromJson(object, "unit_type_name");
                                    muModel.quantity = AppUtils.getDoubleValueFromJson(object, "quantity");
                                    muModel.cost = AppUtils.getDoubleValueFromJson(object, "cost");
                                    muModel.price = AppUtils.getDoubleValueFromJson(object, "price");
                                    muModel.currencyCode = getValuesFromSharedPref("currency_code");

                                    productModel.multiUnitsList.add(muModel);
                                }
                            }
                        } catch (JSONException ex){
                            ex.printStackTrace();
                        }
                    }

                    //  CHECKING IF CURRENT PRODUCT ALREADY EXISTS IN CART ITEMS, IF EXISTS THEN SET QUANTITY AND ITS OTHER DETAILS
                    if (selProductList != null && selProductList.size() > 0 && selProductList.contains(productModel)){
                        ProductModel item = selProductList.get(selProductList.indexOf(productModel));
                        productModel.quantity = item.quantity;
                        productModel.price = item.price;
                        productModel.priceTotal = item.priceTotal;
                        productModel.buyPrice = item.buyPrice;
                        productModel.buyPriceTotal = item.buyPriceTotal;
                        productModel.tax = item.tax;
                        productModel.taxTotal = item.taxTotal;
                        productModel.subTotal = item.subTotal;
                        productModel.netTotal = item.netTotal;
                        productModel.unitTypeId = item.unitTypeId;
                        productModel.unitTypeName = item.unitTypeName;
                        productModel.piecesCount = item.piecesCount;
                        cartedItems.add(productModel);
                        updateDataBasedOnCart();
                    }
                    // Every row that parsed is listed, whether or not its cart state was restored.
                    productModelList.add(productModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return productModelList;
    }



    //  FOR FETCHING CATEGORY DATA AND CONVERSE TO CATEGORY MODEL LIST FOR FURTHER COMPUTATIONS
    private List<ItemFilterModel> makeCategoryListFromJsonArray(JSONArray jArray){
        // Reseeded with the ALL entry on each call, so ALL is always at index 0, followed by the
        // rows in query order.
        categoryModelList.clear();
        categoryModelList.add(addInitialCategory());

        if (jArray != null && jArray.length() > 0) {
            for (int i = 0; i < jArray.length(); i++) {
                try {
                    ItemFilterModel itemFilterModel = new ItemFilterModel();

                    JSONObject jObject = jArray.getJSONObject(i);

                    itemFilterModel.itemFilterId = AppUtils.getLongValueFromJson(jObject, "category_id");
                    itemFilterModel.itemFilterName = AppUtils.getStringValueFromJson(jObject, "category_name");

                    categoryModelList.add(itemFilterModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return categoryModelList;
    }



    //  MAKE PAYMENT METHOD LIST FROM JSON ARRAY
    private List<KeyValueModel> makeListFromPaymentMethodJsonArray(JSONArray jArray, boolean insertToDB){
        // Cleared first, so a null or empty array leaves the spinner with no methods.
        payMethodList.clear();
        if (jArray != null && jArray.length() > 0){
            for (int i = 0; i < jArray.length(); i++) {
                try {
                    KeyValueModel keyValueModel = new KeyValueModel();
                    JSONObject jObject = jArray.getJSONObject(i);

                    PaymentMethodModel paymentMethodModel = new PaymentMethodModel();
                    paymentMethodModel.paymentMethodId = AppUtils.getLongValueFromJson(jObject, "pay_method_id");
                    paymentMethodModel.paymentMethodName = AppUtils.getStringValueFromJson(jObject, "pay_method_name");
                    paymentMethodModel.paymentMethodNameLocal = AppUtils.getStringValueFromJson(jObject, "pay_method_name_local");
                    paymentMethodModel.paymentMethodStatus = AppUtils.getLongValueFromJson(jObject, "pay_method_status");

                    // The numeric id becomes the model's string value. That value is checked
                    // against "0" during validation and saved as pay_method_id.
                    String payMethodId = String.valueOf(paymentMethodModel.paymentMethodId);
                    keyValueModel = new KeyValueModel(paymentMethodModel.paymentMethodName, payMethodId);

                    //  PRESELECT THE PAYMENT METHOD OF THE LOADED BILL
                    if (masterInfo != null && Integer.parseInt(payMethodId) == masterInfo.payMethodId){
                        selPaymentMethodModel = keyValueModel;
                    }

                    payMethodList.add(keyValueModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return payMethodList;
    }



    //  FOR UPDATING DATA BASED ON CART ITEMS | UPDATE ALL ITEMS DATA WHICH ARE ADDED IN CART
    private void updateDataBasedOnCart(){
        // Totals are rebuilt from zero on every call by summing each line's priceTotal,
        // buyPriceTotal and taxTotal. Lines of 150 with tax 7.5 and 40 with tax 2 give total 190,
        // tax 9.5 and net 199.5; discount is not part of this sum.
        totalAmount =0;
        taxAmount = 0;
        costTotal = 0;
        numberOfItems = cartedItems.size();
        for (int i=0; i<cartedItems.size(); i++){
            ProductModel productModel = cartedItems.get(i);
            totalAmount += productModel.priceTotal;
            costTotal += productModel.buyPriceTotal;
            taxAmount += productModel.taxTotal;
        }

        // Amounts show as the currency code, the formatted number and "/-", each with a leading
        // space.
        txtNumberOfProducts.setText(" "+numberOfItems+" "+getString(R.string.items_text));
        txtTotal.setText(" "+defaultCurrency+decimalFormat.format(totalAmount)+"/-");
        txtTax.setText(" "+defaultCurrency+decimalFormat.format(taxAmount)+"/-");
        netTotal = totalAmount + taxAmount;
        txtNetTotal.setText(" "+defaultCurrency+decimalFormat.format(netTotal)+"/-");
        // Print, Reset and the summary and preview panels are available only while the cart holds
        // at least one line.
        if (numberOfItems > 0){
            btnPrint.setEnabled(true);
            btnReset.setEnabled(true);
            liSummary.setVisibility(View.VISIBLE);
            liPreview.setVisibility(View.VISIBLE);
        } else {
            btnPrint.setEnabled(false);
            btnReset.setEnabled(false);
            liSummary.setVisibility(View.GONE);
            liPreview.setVisibility(View.GONE);
        }

        // Both adapters get the same cart list and are fully redrawn.
        posProductGridListAdapter.updateCartData(cartedItems);
        posSelectedProductListAdapter.updateData(cartedItems);
        posProductGridListAdapter.notifyDataSetChanged();
        posSelectedProductListAdapter.notifyDataSetChanged();
    }



    //  BROADCAST RECEIVER FOR USB
    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        // Handles only the permission action and unregisters at once, so one request gets one
        // answer. The header values are read from billedJsonObject as strings and parsed again
        // when printed.
        public void onReceive(Context context, Intent intent) {
            if (ACTION_USB_PERMISSION.equals(intent.getAction())) {
                unregisterReceiver();
                String invoiceNo, makedDateTime, subTotal, taxTotal, grandTotal, discountAmount;
                makedDateTime = AppUtils.getStringValueFromJson(billedJsonObject, "maked_date_time");
                invoiceNo = AppUtils.getStringValueFromJson(billedJsonObject, "invoice_no");
                subTotal = AppUtils.getStringValueFromJson(billedJsonObject, "sub_total");
                taxTotal = AppUtils.getStringValueFromJson(billedJsonObject, "tax_total");
                discountAmount = AppUtils.getStringValueFromJson(billedJsonObject, "discount_amount");
                grandTotal = AppUtils.getStringValueFromJson(billedJsonObject, "net_total");
                synchronized (this) {

                        UsbManager usbManager = (UsbManager) getSystemService(USB_SERVICE);
                        UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                        // Prints only if permission was granted and both the manager and the
                        // device are present. A denial leaves the cart intact for another attempt.
                        if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                            if (usbManager != null && usbDevice != null) {
                                try {
                                    // Printer settings: 203 dpi, 80 mm paper width and 45
                                    // characters per line.
                                    EscPosPrinter printer = new EscPosPrinter(new UsbConnection(usbManager, usbDevice), 203, 80f, 45);
                                    try {
                                        AppLogger.log("PRINTING ....................");

                                        // The library's markup aligns columns with [L], [C] and
                                        // [R], and styles text with tags such as <b>, <u> and
                                        // <font size='big'>.
                                        String textServiceBill = "[C]<u><b><font size='big'>"+branchName+"</font></b></u>\n\n";
                                        // The address parts are read from preferences here rather
                                        // than from the fields loaded in initView.
                                        textServiceBill += "[C]<font size='normal'>"+getValuesFromSharedPref("branch_location")
                                                +", "+getValuesFromSharedPref("state_name")+", "+getValuesFromSharedPref("country_name")+"</font>\n";
                                        textServiceBill += "[C]<font size='normal'>"+getString(R.string.upi)+" "+getValuesFromSharedPref("branch_contact_no")+"</font>\n";

                                        //  HEADER
                                        textServiceBill += "[C]===============================================\n";
                                        // Invoice number and maked_date_time come from the stored
                                        // bill, so the receipt shows the values actually saved.
                                        textServiceBill += "[L]<font size='normal'>"+getString(R.string.invoice_no_col_text)+" <b>"+invoiceNo+"</b>"+"[R]"+getString(R.string.date_col_text)+"<b>"+makedDateTime+"</b>"+"</font>\n";
                                        textServiceBill += "[C]===============================================\n";

                                        //  TABLE HEADER
                                        textServiceBill += "[L]<b>"+getString(R.string.item_cap_text)+"</b>"+"[C]<b>"+getString(R.string.qty_cap_text)+"</b>"+
                                                "[C]<b>"+getString(R.string.rate_cap_text)+"</b>"+"[C]<b>"+getString(R.string.tax_cap_text)+"</b>"+
                                                "[C]<b>"+getString(R.string.total_cap_text)+"</b>\n";
                                        textServiceBill += "[C]-----------------------------------------------\n";

                                        //  PRODUCT TABLE
                                        for (ProductModel book : cartedItems) {
                                            String name = book.productName;
                                            textServiceBill += "[L]<b>" + name + "</b>\n";
                                            textServiceBill += "[L]<b>" + "" + "</b>" + "[C]<b>" + book.quantity + "</b>" +
                                                    "[C]<b>" + decimalFormat.format(book.price) + "</b>" + "[C]<b>" + decimalFormat.format(book.taxTotal) + "</b>" +
                                                    "[C]<b>" + decimalFormat.format(book.netTotal) + "</b>\n";
                                        }
                                        textServiceBill += "[C]-----------------------------------------------\n";

                                        //  BOTTOM BILLS
                                        textServiceBill += "[L]<font size='normal'>" + getString(R.string.sub_total_cap_text) + "[R]<b>" + defaultCurrency+decimalFormat.format(Double.parseDouble(subTotal)) + "</b></font>\n";
                                        // The stored tax total prints as two equal halves under
                                        // the SGST and CGST labels: a tax total of 9.50 prints
                                        // 4.75 twice.
                                        textServiceBill += "[L]<font size='normal'>" + getString(R.string.pr_sgst).toUpperCase() + "[R]<b>" + defaultCurrency+decimalFormat.format(Double.parseDouble(taxTotal) / 2) + "</b></font>\n";
                                        textServiceBill += "[L]<font size='normal'>" + getString(R.string.pr_cgst).toUpperCase() + "[R]<b>" + defaultCurrency+decimalFormat.format(Double.parseDouble(taxTotal) / 2) + "</b></font>\n";
                                        textServiceBill += "[L]<font size='normal'>" + getString(R.string.discount_cap_text) + "[R]<b>" + defaultCurrency+decimalFormat.format(Double.parseDouble(discountAmount)) + "</b></font>\n";
                                        textServiceBill += "[L]<b>" + getString(R.string.grand_total_cap_text) + "[R]" + defaultCurrency+decimalFormat.format(Double.parseDouble(grandTotal)) + "</b>\n";
                                        textServiceBill += "[C]-----------------------------------------------\n";

                                        //  FOOTER
                                        textServiceBill += "[L]\n";
                                        //  UPI IMAGE
                                        textServiceBill += "[C]<img>"+ PrinterTextParserImg.bitmapToHexadecimalString(printer, getResources().getDrawableForDensity(R.drawable.img_shawarmila_upi, 160))+"</img>\n\n";


                                        //  THANKS MESSAGE
                                        textServiceBill += "[C]<font size='normal'>" + getString(R.string.thanks_for_shopping) + "</font>\n" ;

                                        // The run of blank lines feeds paper before the separate
                                        // cut command below.
                                        textServiceBill += "\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n";

                                        printer.printFormattedText(textServiceBill);

                                        // Printing an empty text with a cut sends the cut after
                                        // the receipt, with 250 as the paper feed in millimetres.
                                        printer.printFormattedTextAndCut("", 250);



                                        //  RESETTING CART
                                        clearCartData();
                                        // The receiver is already removed when the permission
                                        // reply arrives, so this call finds nothing left to
                                        // remove.
                                        unregisterReceiver();
                                    } catch (EscPosParserException e) {
                                        // Parser, encoding and barcode errors are only logged. The
                                        // cart is kept because clearCartData comes after the print
                                        // calls.
                                        e.printStackTrace();
                                    } catch (EscPosEncodingException e) {
                                        e.printStackTrace();
                                    } catch (EscPosBarcodeException e) {
                                        e.printStackTrace();
                                    } finally {
                                        // Runs whether printing succeeded or threw, so the USB
                                        // connection is released either way.
                                        printer.disconnectPrinter();
                                    }
                                } catch (EscPosConnectionException e) {
                                    // If the printer cannot be reached, the error is only logged
                                    // and the cart is kept.
                                    e.printStackTrace();
                                }
                            }

                        }
                    }

                }

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the totals and lists each time the screen returns. On first start it runs
        // after initView, so the views and decimalFormat are ready.
        updateDataBasedOnCart();
    }

    @Override
    protected void onDestroy() {
        // Removes usbReceiver if a permission reply is still pending before the activity goes
        // away.
        unregisterReceiver();
        super.onDestroy();
    }
}
