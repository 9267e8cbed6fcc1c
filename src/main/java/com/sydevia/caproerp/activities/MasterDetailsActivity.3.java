/*
 * Shows one purchase, purchase-return, sale or sales-return record from masterInfo and renders a
 * printable receipt for it in a WebView. initView fills the header views from masterInfo, reads
 * branch and printer settings from shared preferences, wires the listeners and then calls
 * fetchData. fetchData either reads the line items from the local activity-master-product table or
 * asks GeneralService for them, with replies arriving through _callBack. makeListFromJsonArray
 * turns line-item JSON into productModelList, and loadWebView picks a receipt layout from the
 * "print_type" preference and the second-language switch. masterInfo and pageCode must be set
 * before initView runs, because it dereferences both at once.
 */
package com.sydevia.caproerp.activities;

import android.database.DatabaseUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Switch;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.sydevia.caproerp.R;
import com.sydevia.caproerp.database.DatabaseHandler;
import com.sydevia.caproerp.models.MasterModel;
import com.sydevia.caproerp.models.ProductModel;
import com.sydevia.caproerp.services.GeneralService;
import com.sydevia.caproerp.utils.AppDateUtils;
import com.sydevia.caproerp.utils.AppLogger;
import com.sydevia.caproerp.utils.AppUtils;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implementing PopupMenu.OnMenuItemClickListener lets this activity receive item clicks from a
 * popup menu.
 */
public class MasterDetailsActivity extends SuperActivity implements PopupMenu.OnMenuItemClickListener {

    private WebView webView;
    /**
     * The one list instance that makeListFromJsonArray clears and refills on every load. Any
     * caller holding its returned reference sees later refreshes.
     */
    private List<ProductModel> productModelList = new ArrayList<>();
    private View rlMainLayout, liNote, liReturnInvoice;
    private TextView txtNetTotal, txtPartyName, txtNumberOfProduct, txtDateTime, txtInvoiceNo;
    private TextView txtPaymentMethod, txtUser, txtNote, txtReturnInvoice, txtDoneOnText, txtDoneByText;
    private Button btnBack, btnShare;
    private Switch swLang;
    private ImageView ivPopupMenu, ivCopy;
    /**
     * pageCode picks the record kind. The shown branches handle "PURSE", "PURSE_RETURN", "SALES"
     * and "SALES_RETURN". Any other value gets generic labels in initView and an error snackbar in
     * fetchData.
     */
    private String adminId, adminName, branchId, employeeId, employeeName, pageCode,
            convertedDate, convertedTime, taxPercInWords;
    /**
     * These start as empty strings so they are non-null until initView loads them from shared
     * preferences.
     */
    private String branchName = "", branchNameLocal = "", branchLogo = "", branchCaption = "", branchLicense = "",
            branchLocation = "", branchLocationLocal = "", branchState = "", branchStateLocal = "",
            branchCountry = "", branchCountryLocal = "", branchGstIn = "", branchContactNo = "",
            printerHeaderSalesText = "", printerHeaderSalesReturnText = "", printerHeaderPurchaseText = "",
            printerHeaderPurchaseReturnText = "", printerHeader = "", countryNameShort = "";
    private MasterModel masterInfo = null;
    /**
     * itDeleteVisible and itEditVisible start true and are overwritten only for the four known
     * page codes, so any other page code keeps both set.
     */
    private boolean isSecLangPrint = false, criticalPrint = false, itDeleteVisible = true, itEditVisible = true,
            offlineBilling = false;
    /**
     * decimalFormat stays null until initView builds it from the "decimal_format" preference.
     * Formatting before initView would throw.
     */
    private DecimalFormat decimalFormat = null;
    private String defDecimalFormat = "", loginType = "", partyBalanceInPrint = "";
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Order matters here. Views are bound and the header is filled from masterInfo first, then
     * preferences are read, then listeners are attached. Only after that does fetchData(false)
     * start the first load, so the switch and refresh callbacks already exist when data arrives.
     */
    private void initView() {

        webView = findViewById(R.id.webview);
        rlMainLayout = findViewById(R.id.rl_main_layout);
        liNote = findViewById(R.id.li_note);
        liReturnInvoice = findViewById(R.id.li_return_invoice);
        txtNetTotal = findViewById(R.id.txt_net_total);
        txtPartyName = findViewById(R.id.txt_party_name);
        txtNumberOfProduct = findViewById(R.id.txt_number_of_products);
        txtDateTime = findViewById(R.id.txt_date_time);
        txtInvoiceNo = findViewById(R.id.txt_invoice_no);
        txtPaymentMethod = findViewById(R.id.txt_payment_method);
        txtUser = findViewById(R.id.txt_user);
        txtNote = findViewById(R.id.txt_note);
        txtReturnInvoice = findViewById(R.id.txt_return_invoice);
        txtDoneOnText = findViewById(R.id.txt_done_on_text);
        txtDoneByText = findViewById(R.id.txt_done_by_text);
        btnBack = findViewById(R.id.btn_back);
        btnShare = findViewById(R.id.btn_share);
        ivPopupMenu = findViewById(R.id.iv_popup_menu);
        ivCopy = findViewById(R.id.iv_copy);
        swLang = findViewById(R.id.sw_lang);
        mSwipeRefreshLayout = findViewById(R.id.swipe_to_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);

        // The preference is parsed with Integer.parseInt, so "offline_billing" must hold an
        // integer string. An empty or non-numeric value throws NumberFormatException. The same
        // applies to the delete_/edit_ flags below.
        offlineBilling = AppUtils.getInstance().convertIntToBool(Integer.parseInt(
                getValuesFromSharedPref("offline_billing")));

        defDecimalFormat = getValuesFromSharedPref("decimal_format");
        decimalFormat = changeDecimalFormat(defDecimalFormat);
        loginType = prefGetString("LOGIN_TYPE");
        // The net total is shown as the currency code, then the total formatted with the
        // configured pattern, then the literal suffix "/-".
        txtNetTotal.setText(masterInfo.currencyCode + decimalFormat.format(masterInfo.netTotal) + "/-");
        txtPartyName.setText(masterInfo.partyName);
        txtNumberOfProduct.setText(masterInfo.numberOfProducts + " " + getString(R.string.items_text));

        // pageCode sets both the "done on/by" labels and the edit/delete permission flags.
        // Purchase and purchase return share delete_purchase/edit_purchase, and sales and sales
        // return share delete_sales/edit_sales.
        if (pageCode.equals("PURSE")) {
            txtDoneOnText.setText(getString(R.string.purchase_done_on_text));
            txtDoneByText.setText(getString(R.string.purchase_done_by_text));
            itDeleteVisible = AppUtils.getInstance().convertIntToBool(Integer.parseInt(
                    getValuesFromSharedPref("delete_purchase")));
            itEditVisible = AppUtils.getInstance().convertIntToBool(Integer.parseInt(
                    getValuesFromSharedPref("edit_purchase")));
        } else if (pageCode.equals("PURSE_RETURN")) {
            txtDoneOnText.setText(getString(R.string.purchase_return_done_on_text));
            txtDoneByText.setText(getString(R.string.purchase_return_done_by_text));
            // Return records show their net total in red, which sets them apart from ordinary
            // purchases and sales.
            txtNetTotal.setTextColor(getResources().getColor(R.color.colorRed));
            itDeleteVisible = AppUtils.getInstance().convertIntToBool(Integer.parseInt(
                    getValuesFromSharedPref("delete_purchase")));
            itEditVisible = AppUtils.getInstance().convertIntToBool(Integer.parseInt(
                    getValuesFromSharedPref("edit_purchase")));
        } else if (pageCode.equals("SALES")) {
            txtDoneOnText.setText(getString(R.string.sale_done_on_text));
            txtDoneByText.setText(getString(R.string.sale_done_by_text));
            itDeleteVisible = AppUtils.getInstance().convertIntToBool(Integer.parseInt(
                    getValuesFromSharedPref("delete_sales")));
            itEditVisible = AppUtils.getInstance().convertIntToBool(Integer.parseInt(
                    getValuesFromSharedPref("edit_sales")));
        } else if (pageCode.equals("SALES_RETURN")) {
            txtDoneOnText.setText(getString(R.string.sale_return_done_on_text));
            txtDoneByText.setText(getString(R.string.sale_return_done_by_text));
            txtNetTotal.setTextColor(getResources().getColor(R.color.colorRed));
            itDeleteVisible = AppUtils.getInstance().convertIntToBool(Integer.parseInt(
                    getValuesFromSharedPref("delete_sales")));
            itEditVisible = AppUtils.getInstance().convertIntToBool(Integer.parseInt(
                    getValuesFromSharedPref("edit_sales")));
        } else {
            // Unknown page codes get generic labels and leave the permission flags at their
            // defaults.
            txtDoneOnText.setText(getString(R.string.done_on_text));
            txtDoneByText.setText(getString(R.string.done_by_text));
        }

        // makedDateTime is reparsed from the stored pattern into a display pattern that joins date
        // and time with a bullet.
        txtDateTime.setText(AppDateUtils.getInstance().convertDateToOtherFormat(masterInfo.makedDateTime,
                "yyyy-MM-dd hh:mm:ss",
                "d MMM, yyyy • hh:mm aa"));

        // invoiceNo must be non-null because isEmpty is called on it directly. When it is empty,
        // the masterId is shown after the "#" instead.
        if (!masterInfo.invoiceNo.isEmpty()) {
            txtInvoiceNo.setText("#" + masterInfo.invoiceNo);
        } else {
            txtInvoiceNo.setText("#" + masterInfo.masterId);
        }

        txtPaymentMethod.setText(masterInfo.payMethodName);
        txtUser.setText(masterInfo.addedUserName);

        // The note row is made visible only for a non-empty note. Otherwise it keeps whatever
        // visibility the layout gives it.
        if (masterInfo.note != null && !masterInfo.note.equals("")) {
            liNote.setVisibility(View.VISIBLE);
            txtNote.setText(masterInfo.note);
        }

        // A non-empty returnedMasterId shows the linked-invoice row. Like the main invoice, it
        // prefers the returned invoice number and falls back to the returned master id.
        if (!masterInfo.returnedMasterId.isEmpty()) {
            liReturnInvoice.setVisibility(View.VISIBLE);

            if (!masterInfo.returnedInvoiceNo.isEmpty()) {
                txtReturnInvoice.setText("#" + masterInfo.returnedInvoiceNo);
            } else {
                txtReturnInvoice.setText("#" + masterInfo.returnedMasterId);
            }
        }

        // These identity and branch values are kept in fields so the receipt builders can put them
        // into the rendered page.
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

        // The preference is read twice: once to test for emptiness and once to use it. An unset
        // printer_header becomes "1" and an unset party_balance_in_print becomes "0".
        printerHeader = !getValuesFromSharedPref("printer_header").equals("") ?
                getValuesFromSharedPref("printer_header") : "1";
        partyBalanceInPrint = !getValuesFromSharedPref("party_balance_in_print").equals("") ?
                getValuesFromSharedPref("party_balance_in_print") : "0";

        // The date and the time are also formatted separately, because receipt layouts place them
        // in different spots.
        convertedDate = AppDateUtils.getInstance().convertDateToOtherFormat(masterInfo.makedDateTime,
                "yyyy-MM-dd hh:mm:ss",
                "d MMM, yyyy");
        convertedTime = AppDateUtils.getInstance().convertDateToOtherFormat(masterInfo.makedDateTime,
                "yyyy-MM-dd hh:mm:ss",
                "hh:mm a");
        criticalPrint = prefGetBoolean("CRITICAL_PRINT_KEY_SHARED_PREFERENCE_KEY");
        taxPercInWords = getValuesFromSharedPref("tax_in_words");
        countryNameShort = getValuesFromSharedPref("country_name_short");

        // The switch is set from the stored preference before its listener is attached, so this
        // initial setChecked neither writes the preference nor triggers a reload.
        swLang.setChecked(prefGetBoolean("IS_SECOND_LANG_PRINT_KEY_SHARED_PREFERENCE_KEY"));
        swLang.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The preference must be written before loadWebView runs, because loadWebView
                // reads the language flag from preferences rather than from the switch.
                prefSetBoolean("IS_SECOND_LANG_PRINT_KEY_SHARED_PREFERENCE_KEY", isChecked);
                loadWebView();
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh passes true, which forces the network path even when cached rows
                // exist (see fetchData).
                fetchData(true);
            }
        });

        fetchData(false);

        // Called with the balance already carried by masterInfo, before any network reply has come
        // back.
        getPartyOldAndCurrentBalance(masterInfo.partyBalanceAmt);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Share is enabled once the page reports full progress. Nothing here disables it
                // again on later reloads.
                if (newProgress == 100) {
                    btnShare.setEnabled(true);
                }
            }
        });

        // All four buttons share the single _click listener, which tells them apart by view.
        btnBack.setOnClickListener(_click);
        btnShare.setOnClickListener(_click);
        ivPopupMenu.setOnClickListener(_click);
        ivCopy.setOnClickListener(_click);
    }

    /**
     * Chooses between the local cache and the server for the line items of masterInfo. Rows are
     * keyed by masterId together with tableCode.
     */
    private void fetchData(boolean isFromPullToRefresh) {

        boolean showProgressDialog = true;

        // Both key values are turned into strings and quoted with sqlEscapeString, which wraps
        // them in single quotes and doubles any embedded quotes.
        long getCountInActivityMasterProductTable = DatabaseHandler.
                getInstance(MasterDetailsActivity.this).getCountInActivityMasterProductTable(
                " WHERE master_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(masterInfo.masterId)) +
                        " AND table_code=" + DatabaseUtils.sqlEscapeString(String.valueOf(masterInfo.tableCode)));

        // The local path is taken only when all three hold. For example, offline on with 3 cached
        // rows on first open reads locally, while the same state on pull-to-refresh goes to the
        // server.
        if (offlineBilling && !isFromPullToRefresh && getCountInActivityMasterProductTable > 0) {
            JSONArray jsonArray = DatabaseHandler.getInstance(MasterDetailsActivity.this).
                    getAllDataInActivityMasterProductTableBy(" WHERE master_id=" +
                            DatabaseUtils.sqlEscapeString(String.valueOf(masterInfo.masterId)) +
                            " AND table_code=" + DatabaseUtils.sqlEscapeString(String.valueOf(masterInfo.tableCode)));

            // If the local read comes back empty, nothing is rendered and the server is not asked
            // instead.
            if (jsonArray != null && jsonArray.length() > 0) {
                makeListFromJsonArray(jsonArray, false);
                loadWebView();
            }
        } else {
            // When cached rows already exist, the server request runs without a progress dialog.
            // This happens, for instance, on pull-to-refresh or when offline billing is off.
            if (getCountInActivityMasterProductTable > 0) {
                showProgressDialog = false;
            }

            // Each page code has its own service call. The result comes back asynchronously
            // through _callBack, not as a return value.
            if (pageCode.equals("PURSE")) {
                GeneralService.getInstance(_callBack).getPurchaseInfo(MasterDetailsActivity.this,
                        masterInfo.masterId, showProgressDialog);
            } else if (pageCode.equals("PURSE_RETURN")) {
                GeneralService.getInstance(_callBack).getPurchaseReturnInfo(MasterDetailsActivity.this,
                        masterInfo.masterId, showProgressDialog);
            } else if (pageCode.equals("SALES")) {
                GeneralService.getInstance(_callBack).getSalesInfo(MasterDetailsActivity.this,
                        masterInfo.masterId, showProgressDialog);
            } else if (pageCode.equals("SALES_RETURN")) {
                GeneralService.getInstance(_callBack).getSalesReturnInfo(MasterDetailsActivity.this,
                        masterInfo.masterId, showProgressDialog);
            } else {
                // An unknown page code sends no request and only shows a generic error.
                snackBar(rlMainLayout, getString(R.string.error_message_something_went_wrong));
            }
        }
    }

    /**
     * Reads the language flag and "print_type" again on every call, so a changed preference takes
     * effect on the next render.
     */
    private void loadWebView() {

        isSecLangPrint = prefGetBoolean("IS_SECOND_LANG_PRINT_KEY_SHARED_PREFERENCE_KEY");
        String printType = getValuesFromSharedPref("print_type");

        AppLogger.log("............PRINT TYPE...........");
        AppLogger.log(printType);

        // Each "-image-print" variant shares its layout with the plain type. Only pdf,
        // petrol-pump, default-double-line and default/default-image-print have separate
        // second-language builders; the other types ignore the switch.
        if (printType.equals("pdf")) {
            if (isSecLangPrint) {
                loadWebViewForPDFPrinterAr();
            } else {
                loadWebViewForPDFPrinterEn();
            }
        } else if (printType.equals("petrol-pump") || printType.equals("petrol-pump-image-print")) {
            if (isSecLangPrint) {
                loadWebViewForPetrolPumpPrinterAr();
            } else {
                loadWebViewForPetrolPumpPrinterEn();
            }
        } else if (printType.equals("mobile-shop-pdf")) {
            loadWebViewForMobileShopPDFPrinter();
        } else if (printType.equals("mobile-shop-pdf-with-item-code")) {
            loadWebViewForMobileShopPDFWithItemCodePrinter();
        } else if (printType.equals("default-double-line") || printType.equals("default-double-line-image-print")) {
            if (isSecLangPrint) {
                loadWebViewForThermalPrinterWithDoubleLineAr();
            } else {
                loadWebViewForThermalPrinterWithDoubleLineEn();
            }
        } else if (printType.equals("arabic-and-english") || printType.equals("arabic-and-english-image-print")) {
            loadWebViewForArabicAndEnglishPrinter();
        } else if (printType.equals("alshamal-star-code")) {
            // "alshamal-star-code" is routed to alShamalStarCold.
            alShamalStarCold();
        } else if (printType.equals("default-double-line-india")) {
            loadWebViewForThermalPrinterWithDoubleLineIndiaEn();
        } else if (printType.equals("default-image-print")) {
            if (isSecLangPrint) {
                loadWebViewForThermalPrinterAr();
            } else {
                loadWebViewForThermalPrinterEn();
            }
        } else if (printType.equals("petrol-pump-linear") || printType.equals("petrol-pump-linear-image-print")) {
            loadWebViewForPetrolPumpLinearPrinter();
        } else {
            // Any unmatched print type, including an empty preference, falls back to the thermal
            // layout.
            if (isSecLangPrint) {
                loadWebViewForThermalPrinterAr();
            } else {
                loadWebViewForThermalPrinterEn();
            }
        }
    }

    /**
     * Maps server and cache keys to ProductModel fields: "cost" becomes buyPrice, "unit_amt"
     * becomes price, "tax_amt" becomes tax and "exact_amt" becomes exactPrice. Null or empty input
     * returns the list empty.
     */
    private List<ProductModel> makeListFromJsonArray(JSONArray jsonArray, boolean insertInLocalDb) {
        // The list is cleared first so that a refresh replaces the previous rows instead of adding
        // to them.
        productModelList.clear();

        if (jsonArray != null && jsonArray.length() > 0) {

            for (int i = 0; i < jsonArray.length(); i++) {

                ProductModel productModel;

                // The try sits inside the loop, so a row that fails to parse is skipped and the
                // remaining rows are still added.
                try {

                    productModel = new ProductModel();
                    JSONObject jsonObjectInfo = jsonArray.getJSONObject(i);

                    productModel.productId = AppUtils.getLongValueFromJson(jsonObjectInfo, "product_id");
                    productModel.productName = AppUtils.getStringValueFromJson(jsonObjectInfo, "product_name");
                    productModel.productNameLocal = AppUtils.getStringValueFromJson(jsonObjectInfo, "product_name_local");
                    productModel.barcode = AppUtils.getStringValueFromJson(jsonObjectInfo, "barcode");
                    productModel.hsnSacCode = AppUtils.getStringValueFromJson(jsonObjectInfo, "hsn_sac_code");
                    productModel.serialNo = AppUtils.getStringValueFromJson(jsonObjectInfo, "serial_no");
                    productModel.unitTypeId = AppUtils.getLongValueFromJson(jsonObjectInfo, "unit_type_id");
                    productModel.unitTypeName = AppUtils.getStringValueFromJson(jsonObjectInfo, "unit_type_name");
                    productModel.piecesCount = AppUtils.getDoubleValueFromJson(jsonObjectInfo, "pieces_count");
                    productModel.quantity = AppUtils.getDoubleValueFromJson(jsonObjectInfo, "quantity");
                    productModel.buyPrice = AppUtils.getDoubleValueFromJson(jsonObjectInfo, "cost");
                    productModel.price = AppUtils.getDoubleValueFromJson(jsonObjectInfo, "unit_amt");
                    productModel.tax = AppUtils.getDoubleValueFromJson(jsonObjectInfo, "tax_amt");
                    productModel.priceTotal = AppUtils.getDoubleValueFromJson(jsonObjectInfo, "unit_total");
                    productModel.buyPriceTotal = AppUtils.getDoubleValueFromJson(jsonObjectInfo, "cost_total");
                    productModel.taxTotal = AppUtils.getDoubleValueFromJson(jsonObjectInfo, "tax_amt_total");
                    productModel.netTotal = AppUtils.getDoubleValueFromJson(jsonObjectInfo, "net_total");
                    productModel.subTotal = AppUtils.getDoubleValueFromJson(jsonObjectInfo, "sub_total");
                    productModel.exactPrice = AppUtils.getDoubleValueFromJson(jsonObjectInfo, "exact_amt");

                    // Recompute totals when the source did not supply them
                    if (productModel.netTotal == 0 || productModel.subTotal == 0 || productModel.exactPrice == 0) {
                        // If any one of the three values is zero, all three are recomputed, which
                        // overwrites the other two even when they are non-zero. Example: quantity
                        // 2, price 10, tax 1.5 gives subTotal 20, netTotal 20 + 3 = 23 and
                        // exactPrice 11.5.
                        productModel.subTotal = productModel.quantity * productModel.price;
                        productModel.netTotal = (productModel.quantity * productModel.price) +
                                (productModel.quantity * productModel.tax);
                        productModel.exactPrice = productModel.tax + productModel.price;
                    }

                    productModel.taxPercentage = AppUtils.getDoubleValueFromJson(jsonObjectInfo, "tax_percentage");
                    // Each row takes its currency from the master record, since it is not read
                    // from the row's JSON.
                    productModel.currencyCode = masterInfo.currencyCode;

                    productModelList.add(productModel);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Rows are written back only when offline billing is on and the caller asks for it.
            // The local-read path passes false so it does not rewrite rows it has just read.
            if (offlineBilling && insertInLocalDb) {

                // Existing rows for this masterId and tableCode are deleted before the insert, so
                // a refresh does not duplicate them. If every row failed to parse, this still
                // clears the cache.
                DatabaseHandler.getInstance(MasterDetailsActivity.this).
                        deleteDataInActivityMasterProductTableBy(masterInfo.masterId, masterInfo.tableCode);

                // Insert Data in Local DB
                DatabaseHandler.getInstance(MasterDetailsActivity.this)
                        .insertBulkDataToActivityMasterProductTableByUsingCustomModal(
                                productModelList, masterInfo.tableCode, masterInfo.masterId,
                                Integer.valueOf(masterInfo.masterId));
            }
        }

        // Returns the shared field itself, not a copy.
        return productModelList;
    }

    /**
     * jsonObject must be non-null, because length() is called outside the try. An empty object
     * returns null.
     */
    private MasterModel getMasterInfoFromJsonObj(JSONObject jsonObject) {
        MasterModel masterModel = null;

        if (jsonObject.length() > 0) {
            try {

                masterModel = makeMasterModelFromJsonObj(jsonObject);

                // balanceAmt is what remains unpaid. For example, netTotal 500 and paymentAmt 350
                // give 150, and an overpayment gives a negative value.
                masterModel.balanceAmt = masterModel.netTotal - masterModel.paymentAmt;

                getPartyOldAndCurrentBalance(masterInfo.partyBalanceAmt);

            } catch (Exception e) {
                // If makeMasterModelFromJsonObj throws, null is returned. If a later step throws,
                // the model already built is returned anyway.
                e.printStackTrace();
            }
        }

        return masterModel;
    }

}
