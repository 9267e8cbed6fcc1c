package com.sydevia.caproerp.activities;
import android.text.TextUtils;
import com.sydevia.caproerp.cons.AppCons;
import android.webkit.WebView;
import android.widget.PopupMenu;
import com.sydevia.caproerp.R;
import com.sydevia.caproerp.models.MasterModel;
import com.sydevia.caproerp.models.ProductModel;
import com.sydevia.caproerp.utils.AppDateUtils;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MasterDetailsActivity extends SuperActivity implements PopupMenu.OnMenuItemClickListener {

    private String taxPercInWords;
    private String convertedTime;
    private List<ProductModel> productModelList = new ArrayList<>();
    private MasterModel masterInfo = null;
    private boolean discountOption = true;
    private DecimalFormat decimalFormat = null;
    private double partyOldBalance = 0, partyCurrentBalance = 0;
    private WebView webView;

    private static String htmlText(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    private void loadWebViewForThermalPrinterWithDoubleLineEn() {

        String printType = getValuesFromSharedPref("print_type");
        String barcode = generateQr();

        String branchCaption = getValuesFromSharedPref("branch_caption");
        String branchLogo = getValuesFromSharedPref("branch_logo");
        String branchLicenseNo = getValuesFromSharedPref("branch_license_no");
        String printerHeaderSalesText = getValuesFromSharedPref("printer_header_sales_text");
        String printerHeaderSalesReturnText = getValuesFromSharedPref("printer_header_sales_return_text");
        String printerHeaderPurchaseText = getValuesFromSharedPref("printer_header_purchase_text");
        String printerHeaderPurchaseReturnText = getValuesFromSharedPref("printer_header_purchase_return_text");

        String date = AppDateUtils.getInstance().convertDateToOtherFormat(masterInfo.makedDateTime, "yyyy-MM-dd hh:mm:ss", "dd-MM-yyyy");

        String showPartyBalance = getValuesFromSharedPref("party_balance_in_print").equals("") ? "0" : getValuesFromSharedPref("party_balance_in_print");

        String html = printType.equals("58mm-default") ? "<html><style type='text/css'>@page {   size: auto; margin: 1%;}@media print {   html, body {   font-size: 7px;" : "<html><style type='text/css'>@page {   size: auto; margin: 1%;}@media print {   html, body {   font-size: 9px;";

        html += "   }}hr {border: 1px dashed;}</style><body>";

        // Small header
        if (!branchLogo.equals(null) && !branchLogo.equals("") && !branchLogo.equals("null")) {
            html += "<div style='text-align: center; margin-bottom: 5px'><img height='80px' width='100px' src='" + AppCons.BASE_URL + branchLogo + "'></div>";
        }
        html += "<h2 style='text-align: center; margin: 0px;'>" + getValuesFromSharedPref("branch_name") + "</h2>";

        if (!branchCaption.equals(null) && !branchCaption.equals("") && !branchCaption.equals("null")) {
            html += "<p style='text-align: center; margin: 0px;'>" + branchCaption + "</p>";
        }
        if (!branchLicenseNo.equals(null) && !branchLicenseNo.equals("") && !branchLicenseNo.equals("null")) {
            html += "<p style='text-align: center; margin: 0px;'>" + branchLicenseNo + "</p>";
        }
        html += "<p style='text-align: center; margin: 0px;'>" + getValuesFromSharedPref("branch_location") + ", " + getValuesFromSharedPref("state_name") + ", " + getValuesFromSharedPref("country_name") + "</p>";
        html += "<p style='text-align: center; margin: 0px;'>" + getString(R.string.vat_no_col_text) + " " + getValuesFromSharedPref("branch_gst_in") + "</p>";
        html += "<p style='text-align: center; margin: 0px;'>" + getString(R.string.mob_text) + " " + getValuesFromSharedPref("branch_contact_no") + "</p>";

        // Header
        if (masterInfo.tableCode.equals("SL007")) {
            //Sales Invoice
            if (!printerHeaderSalesText.equals(null) && !printerHeaderSalesText.equals("") && !printerHeaderSalesText.equals("null")) {
                html += "<p style='text-align: center; margin: 0px;'>" + printerHeaderSalesText + "</p>";
            }
        } else if (masterInfo.tableCode.equals("SL007R")) {
            //Sales Return
            if (!printerHeaderSalesReturnText.equals(null) && !printerHeaderSalesReturnText.equals("") && !printerHeaderSalesReturnText.equals("null")) {
                html += "<p style='text-align: center; margin: 0px;'>" + printerHeaderSalesReturnText + "</p>";
            }
        } else if (masterInfo.tableCode.equals("PR006")) {
            //Purchase Invoice
            if (!printerHeaderPurchaseText.equals(null) && !printerHeaderPurchaseText.equals("") && !printerHeaderPurchaseText.equals("null")) {
                html += "<p style='text-align: center; margin: 0px;'>" + printerHeaderPurchaseText + "</p>";
            }
        } else if (masterInfo.tableCode.equals("PR006R")) {
            //Purchase Return
            if (!printerHeaderPurchaseReturnText.equals(null) && !printerHeaderPurchaseReturnText.equals("") && !printerHeaderPurchaseReturnText.equals("null")) {
                html += "<p style='text-align: center; margin: 0px;'>" + printerHeaderPurchaseReturnText + "</p>";
            }
        }
        //Horizontal Dotted Line
        html += "<hr><div style='display: flex; justify-content: space-between; font-weight: 500'>";

        String invoiceNo = !masterInfo.invoiceNo.isEmpty() ? masterInfo.invoiceNo : masterInfo.masterId;
        html += "<span>" + getString(R.string.invoice_no_col_text) + " " + htmlText(invoiceNo) + "</span>";
        html += "<span>" + getString(R.string.date_col_text) + " " + date + "." + convertedTime + "</span></div>";

        //Horizontal Dotted Line
        html += "<hr><div style='display: flex; font-weight: bold'>";
        html += "<span style='width: 50%'>" + getString(R.string.bill_to_text) + "</span>";
        html += "<span style='width: 50%'>" + getString(R.string.bill_from_text) + "</span></div>";
        html += "<div style='display: flex;'><span style='width: 50%'>" + htmlText(masterInfo.partyName) + "</span>";
        html += "<span style='width: 50%'>" + htmlText(masterInfo.addedUserName) + "</span></div>";
        html += "<div style='display: flex;'><span style='width: 50%'>" + getString(R.string.vat_no_col_text) + " " + htmlText(masterInfo.partyTaxNo) + "</span>";
        html += "<span style='width: 50%'>" + getString(R.string.mob_text) + " " + htmlText(masterInfo.addedUserMobNo) + "</span></div>";

        if (!masterInfo.returnedMasterId.isEmpty()) {
            html += "<div style='display: flex;'>" +
                    "<span style='width: 50%'>" + getString(R.string.return_against_col_text) + " " + masterInfo.returnedMasterId + "</span>" +
                    "<span style='width: 50%'></span>" +
                    "</div>";
        }

        // Table
        //Horizontal Dotted Line
        html += "<hr><div style='display: flex; font-weight: 500'><span style='width: 10%'>" + getString(R.string.sl_no_cap_text) + "</span><span style='width: 15%'>" + getString(R.string.item_cap_text) + "</span><span style='width: 12%; text-align: center'>" + getString(R.string.qty_cap_text) + "</span><span style='width: 22%; text-align: center'>" + getString(R.string.rate_cap_text) + "</span><span style='width: 18%; text-align: center'>" + getString(R.string.tax_cap_text) + "</span><span style='width: 23%; text-align: right;'>" + getString(R.string.total_cap_text) + "</span></div>";
        //Horizontal Dotted Line
        html += "<hr>";

        int tempCount = 0;
        for (ProductModel productModel : productModelList) {
            tempCount++;
            html += "<div style='display: flex;'><span style='width: 10%'>" + tempCount + "</span><span style='width: 90%'>" + htmlText(productModel.productName) + "</span></div>";

            html += "<div style='display: flex;'><span style='width: 10%'></span>" +
                    "<span style='width: 15%'></span>" +
                    "<span style='width: 12%; text-align: center'>" + productModel.quantity + "</span>" +
                    "<span style='width: 22%; text-align: center'>" + decimalFormat.format(productModel.price) + "</span><span style='width: 18%; text-align: center'>" + decimalFormat.format(productModel.taxTotal) + "</span><span style='width: 23%; text-align: right;'>" + decimalFormat.format(productModel.netTotal) + "</span></div>";
        }

        //Horizontal Dotted Line
        html += "<hr>";
        html += "<div style='display: flex; justify-content: space-between;'><span>" + getString(R.string.sub_total_cap_text) + "</span><span>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.subTotal) + "</span></div>";

        html += "<div style='display: flex; justify-content: space-between;'><span>" + getString(R.string.tax_cap_text) + "(" + taxPercInWords + "%)" + "</span><span>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.taxTotal) + "</span></div>";

        if (discountOption) {
            html += "<div style='display: flex; justify-content: space-between;'><span>" + getString(R.string.discount_cap_text) + "</span><span>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.discountAmt) + "</span></div>";
        }

        html += "<div style='display: flex; justify-content: space-between; font-weight: bold'><span>" + getString(R.string.grand_total_cap_text) + "</span><span>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.netTotal) + "</span></div>";

        if (showPartyBalance.equals("1")) {
            html += printType.equals("58mm-default") ? "<hr>" : "<hr>";
            html += "<div style='display: flex; justify-content: space-between;'><span>" + getString(R.string.party_old_balance_cap_text) + "</span><span>" + masterInfo.currencyCode + decimalFormat.format(partyOldBalance) + "</span></div>";
            html += "<div style='display: flex; justify-content: space-between;'><span>" + getString(R.string.received_amt_cap_text) + "</span><span>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.paymentAmt) + "</span></div>";
            html += "<div style='display: flex; justify-content: space-between; font-weight: bold;'><span>" + getString(R.string.balance_cap_text) + "</span><span>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.balanceAmt) + "</span></div>";
            html += "<div style='display: flex; justify-content: space-between; font-weight: bold;'><span>" + getString(R.string.party_total_balance_cap_text) + "</span><span>" + masterInfo.currencyCode + decimalFormat.format(partyCurrentBalance) + "</span></div>";
        }

        html += printType.equals("58mm-default") ? "<div style='text-align: center; margin: 10px 0 0 0'><img height='90px' width='90px' src='{IMAGE_PLACEHOLDER}'></div>" : "<div style='text-align: center; margin: 10px 0 0 0'><img height='130px' width='130px' src='{IMAGE_PLACEHOLDER}'></div>";
        html += "<div style='text-align: center; page-break-after: always'>" + getString(R.string.thank_you_for_shopping_with_us_text) + "</div></body></html>";

        html = html.replace("{IMAGE_PLACEHOLDER}", barcode);
        webView.loadData(html, "text/HTML", "UTF-8");
    }

    private void loadWebViewForThermalPrinterWithDoubleLineAr() {
        String printType = getValuesFromSharedPref("print_type");
        String branchNameLocal = getValuesFromSharedPref("branch_name_local");
        String branchLogo = getValuesFromSharedPref("branch_logo");
        String branchCaption = getValuesFromSharedPref("branch_caption");
        String branchLicenseNo = getValuesFromSharedPref("branch_license_no");
        String printerHeaderSalesText = getValuesFromSharedPref("printer_header_sales_text");
        String printerHeaderSalesReturnText = getValuesFromSharedPref("printer_header_sales_return_text");
        String printerHeaderPurchaseText = getValuesFromSharedPref("printer_header_purchase_text");
        String printerHeaderPurchaseReturnText = getValuesFromSharedPref("printer_header_purchase_return_text");
        String partyName = (masterInfo.partyNameLocal != "" && masterInfo.partyNameLocal != null && !masterInfo.partyNameLocal.isEmpty()) ? masterInfo.partyNameLocal : masterInfo.partyName;
        String addedUserName = (masterInfo.addedUserNameLocal != "" && masterInfo.addedUserNameLocal != null && !masterInfo.addedUserNameLocal.isEmpty()) ? masterInfo.addedUserNameLocal : masterInfo.addedUserName;

        String barcode = generateQr();
        String date = AppDateUtils.getInstance().convertDateToOtherFormat(masterInfo.makedDateTime, "yyyy-MM-dd hh:mm:ss", "dd-MM-yyyy");
        String showPartyBalance = getValuesFromSharedPref("party_balance_in_print").equals("") ? "0" : getValuesFromSharedPref("party_balance_in_print");

        String html = printType.equals("58mm-default") ? "<html><style type='text/css'>@page {   size: auto; margin: 1%;}@media print {   html, body {   font-size: 7px;" : "<html><style type='text/css'>@page {   size: auto; margin: 1%;}@media print {   html, body {   font-size: 9px;";

        html += "   }}hr {border: 1px dashed;}</style><body>";

        // Small header
        if (!branchLogo.equals(null) && !branchLogo.equals("") && !branchLogo.equals("null")) {
            html += "<div style='text-align: center; margin-bottom: 5px'><img height='80px' width='100px' src='" + AppCons.BASE_URL + branchLogo + "'></div>";
        }
        html += "<h2 style='text-align: center; margin: 0px;'>" + ((branchNameLocal == null || branchNameLocal.isEmpty()) ? getValuesFromSharedPref("branch_name") : branchNameLocal) + "</h2>";

        if (!branchCaption.equals(null) && !branchCaption.equals("") && !branchCaption.equals("null")) {
            html += "<p style='text-align: center; margin: 0px;'>" + branchCaption + "</p>";
        }
        if (!branchLicenseNo.equals(null) && !branchLicenseNo.equals("") && !branchLicenseNo.equals("null")) {
            html += "<p style='text-align: center; margin: 0px;'>" + branchLicenseNo + "</p>";
        }

        html += "<p style='text-align: center; margin: 0px;'>" + getValuesFromSharedPref("branch_location_local") + ", " + getValuesFromSharedPref("state_name_local") + ", " + getValuesFromSharedPref("country_name_local") + "</p>";
        html += "<p style='text-align: center; margin: 0px;'>" + getValuesFromSharedPref("branch_gst_in") + " :" + getString(R.string.vat_no_col_text_ar) + "</p>";
        html += "<p style='text-align: center; margin: 0px;'>" + getValuesFromSharedPref("branch_contact_no") + " :" + getString(R.string.mob_text_ar) + "</p>";

        // Header
        if (masterInfo.tableCode.equals("SL007")) {
            //Sales Invoice
            if (!printerHeaderSalesText.equals(null) && !printerHeaderSalesText.equals("") && !printerHeaderSalesText.equals("null")) {
                html += "<p style='text-align: center; margin: 0px;'>" + printerHeaderSalesText + "</p>";
            }
        } else if (masterInfo.tableCode.equals("SL007R")) {
            //Sales Return
            if (!printerHeaderSalesReturnText.equals(null) && !printerHeaderSalesReturnText.equals("") && !printerHeaderSalesReturnText.equals("null")) {
                html += "<p style='text-align: center; margin: 0px;'>" + printerHeaderSalesReturnText + "</p>";
            }
        } else if (masterInfo.tableCode.equals("PR006")) {
            //Purchase Invoice
            if (!printerHeaderPurchaseText.equals(null) && !printerHeaderPurchaseText.equals("") && !printerHeaderPurchaseText.equals("null")) {
                html += "<p style='text-align: center; margin: 0px;'>" + printerHeaderPurchaseText + "</p>";
            }
        } else if (masterInfo.tableCode.equals("PR006R")) {
            //Purchase Return
            if (!printerHeaderPurchaseReturnText.equals(null) && !printerHeaderPurchaseReturnText.equals("") && !printerHeaderPurchaseReturnText.equals("null")) {
                html += "<p style='text-align: center; margin: 0px;'>" + printerHeaderPurchaseReturnText + "</p>";
            }
        }
        //Horizontal Dotted Line
        html += "<hr><div style=' font-weight: 500; display: flex; justify-content: space-between;'>";

        String invoiceNo = !masterInfo.invoiceNo.isEmpty() ? masterInfo.invoiceNo : masterInfo.masterId;
        html += "<span>" + htmlText(invoiceNo) + "</span>";
        html += "<span>" + getString(R.string.invoice_no_text_ar) + "</span></div>";
        html += "<div style=' font-weight: 500; display: flex; justify-content: space-between;'>";
        html += "<span>" + date + " \u2022 " + convertedTime + "</span>";
        html += "<span>" + getString(R.string.invoice_date_text_ar) + "</span></div>";

        //Horizontal Dotted Line
        html += "<hr><div style='display: flex; font-weight: bold'>";
        html += "<span style='width: 50%'>" + getString(R.string.bill_to_text_ar) + "</span>";
        html += "<span style='width: 50%'>" + getString(R.string.bill_from_text_ar) + "</span></div>";
        html += "<div style='display: flex;'><span style='width: 50%'>" + htmlText(partyName) + "</span>";
        html += "<span style='width: 50%'>" + htmlText(addedUserName) + "</span></div>";
        html += "<div style='display: flex;'><span style='width: 50%'>" + htmlText(masterInfo.partyTaxNo) + "</span>";
        html += "<span style='width: 50%'>" + htmlText(masterInfo.addedUserMobNo) + "</span></div>";

        if (!masterInfo.returnedMasterId.isEmpty()) {
            html += "<div style='display: flex;'>" +
                    "<span style='width: 50%'>" + masterInfo.returnedMasterId + " :" + getString(R.string.return_against_col_text_ar) + "</span>" +
                    "<span style='width: 50%'></span>" +
                    "</div>";
        }

        // Table
        //Horizontal Dotted Line
        html += "<hr><div style='display: flex; font-weight: 500'><span style='width: 10%'>" + getString(R.string.sl_no_cap_text_ar) + "</span><span style='width: 15%'>" + getString(R.string.item_cap_text_ar) + "</span><span style='width: 12%; text-align: center'>" + getString(R.string.qty_cap_text_ar) + "</span><span style='width: 22%; text-align: center'>" + getString(R.string.rate_cap_text_ar) + "</span><span style='width: 18%; text-align: center'>" + getString(R.string.tax_cap_text_ar) + "</span><span style='width: 23%; text-align: right;'>" + getString(R.string.total_cap_text_ar) + "</span></div>";
        //Horizontal Dotted Line
        html += "<hr>";

        int tempCount = 0;

        for (ProductModel productModel : productModelList) {
            tempCount++;
            String productNameLocal = (!productModel.productNameLocal.isEmpty()) ? productModel.productNameLocal : productModel.productName;
            html += "<div style='display: flex;'><span style='width: 10%'>" + tempCount + "</span><span style='width: 90%'>" + htmlText(productNameLocal) + "</span></div>";

            html += "<div style='display: flex;'><span style='width: 10%'></span>" +
                    "<span style='width: 15%'></span>" +
                    "<span style='width: 12%; text-align: center'>" + productModel.quantity + "</span>" +
                    "<span style='width: 22%; text-align: center'>" + decimalFormat.format(productModel.price) + "</span><span style='width: 18%; text-align: center'>" + decimalFormat.format(productModel.taxTotal) + "</span><span style='width: 23%; text-align: right;'>" + decimalFormat.format(productModel.netTotal) + "</span></div>";
        }

        //Horizontal Dotted Line
        html += "<hr>";
        html += "<div style='display: flex; justify-content: space-between;'><span>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.subTotal) + "</span><span>" + getString(R.string.sub_total_cap_text_ar) + "</span></div>";

        html += "<div style='display: flex; justify-content: space-between;'><span>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.taxTotal) + "</span><span>(" + taxPercInWords + "%)" + getString(R.string.tax_cap_text_ar) + "</span></div>";

        if (discountOption) {
            html += "<div style='display: flex; justify-content: space-between;'><span>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.discountAmt) + "</span><span>" + getString(R.string.discount_cap_text_ar) + "</span></div>";
        }

        html += "<div style='display: flex; justify-content: space-between; font-weight: bold'><span>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.netTotal) + "</span><span>" + getString(R.string.grand_total_cap_text_ar) + "</span></div>";

        if (showPartyBalance.equals("1")) {
            html += "<hr>";
            html += "<div style='display: flex; justify-content: space-between;'><span>" + masterInfo.currencyCode + decimalFormat.format(partyOldBalance) + "</span><span>" + getString(R.string.party_old_balance_cap_text_ar) + "</span></div>";
            html += "<div style='display: flex; justify-content: space-between;'><span>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.paymentAmt) + "</span><span>" + getString(R.string.received_amt_cap_text_ar) + "</span></div>";
            html += "<div style='display: flex; justify-content: space-between; font-weight: bold;'><span>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.balanceAmt) + "</span><span>" + getString(R.string.balance_cap_text_ar) + "</span></div>";
            html += "<div style='display: flex; justify-content: space-between; font-weight: bold;'><span>" + masterInfo.currencyCode + decimalFormat.format(partyCurrentBalance) + "</span><span>" + getString(R.string.party_total_balance_cap_text_ar) + "</span></div>";
        }

        html += printType.equals("58mm-default") ? "<div style='text-align: center; margin: 10px 0 0 0'><img height='90px' width='90px' src='{IMAGE_PLACEHOLDER}'></div>" : "<div style='text-align: center; margin: 10px 0 0 0'><img height='130px' width='130px' src='{IMAGE_PLACEHOLDER}'></div>";
        html += "<div style='text-align: center; page-break-after: always'>" + getString(R.string.thank_you_for_shopping_with_us_text_ar) + "</div></body></html>";

        html = html.replace("{IMAGE_PLACEHOLDER}", barcode);
        webView.loadData(html, "text/HTML", "UTF-8");
    }

}
