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

    //region Variables
    private MasterModel masterInfo = null;
    private List<ProductModel> productModelList = new ArrayList<>();
    private DecimalFormat decimalFormat = null;
    private String convertedTime;
    private String taxPercInWords;
    private boolean discountOption = true;
    private double partyOldBalance = 0.0;
    private double partyCurrentBalance = 0.0;
    private WebView webView;
    //endregion

    //region Ar_thermal_print
    // Builds the Arabic thermal-print HTML for the invoice and loads it into the web view.
    private void loadWebViewForThermalPrinterAr() {
        String printType = getValuesFromSharedPref("print_type");
        String qrCode = "";
        if (!(printType.equals("critical-print") || printType.equals("critical-print-58mm")))
            qrCode = generateQr();

        String branchNameLocal = getValuesFromSharedPref("branch_name_local");
        String branchLogo = getValuesFromSharedPref("branch_logo");
        String branchCaption = getValuesFromSharedPref("branch_caption");
        String branchLicenseNo = getValuesFromSharedPref("branch_license_no");
        String printerSalesHeaderText = getValuesFromSharedPref("printer_header_sales_text");
        String printerSalesReturnHeaderText = getValuesFromSharedPref("printer_header_sales_return_text");
        String printerPurchaseHeaderText = getValuesFromSharedPref("printer_header_purchase_text");
        String printerPurchaseReturnHeaderText = getValuesFromSharedPref("printer_header_purchase_return_text");

        String partyNameToPrint = (masterInfo.partyNameLocal == null || masterInfo.partyNameLocal == "" || masterInfo.partyNameLocal.isEmpty()) ? masterInfo.partyName : masterInfo.partyNameLocal;
        String addedUserNameToPrint = (masterInfo.addedUserNameLocal == null || masterInfo.addedUserNameLocal == "" || masterInfo.addedUserNameLocal.isEmpty()) ? masterInfo.addedUserName : masterInfo.addedUserNameLocal;
        String invoiceDate = AppDateUtils.getInstance().convertDateToOtherFormat(masterInfo.makedDateTime, "yyyy-MM-dd hh:mm:ss", "dd-MM-yyyy");
        String balanceInPrint = !getValuesFromSharedPref("party_balance_in_print").equals("") ? getValuesFromSharedPref("party_balance_in_print") : "0";
        String currencyCode = escapeHtml(masterInfo.currencyCode);

        String html = "<html><style type='text/css'>" + "@page {" + "   size: auto; margin: 1%;" + "}" + "@media print {" + "   html, body {";
        if (printType.equals("58mm-default")) html += "   font-size: 9px;";
        else html += "   font-size: 10px;";
        html += "   }" + "}" + "</style>" + "<body>";

        if (!(branchLogo.equals(null) || branchLogo.equals("") || (branchLogo.equals("null")))) {
            html += "<div style='text-align: center; margin-bottom: 5px'>" +
                    "<img height='80px' width='100px' src='" + AppCons.BASE_URL + escapeHtml(branchLogo) + "'></div>";
        }

        if (branchNameLocal == null || branchNameLocal.isEmpty()) {
            html += "<h2 style='text-align: center; margin: 0px;'>" +
                    escapeHtml(getValuesFromSharedPref("branch_name")) +
                    "</h2>";
        } else {
            html += "<h2 style='text-align: center; margin: 0px;'>" + escapeHtml(branchNameLocal) + "</h2>";
        }

        if (!(branchCaption.equals(null) || branchCaption.equals("") || (branchCaption.equals("null")))) {
            html += "<p style='text-align: center; margin: 0px;'>" + escapeHtml(branchCaption) + "</p>";
        }

        if (!(branchLicenseNo.equals(null) || branchLicenseNo.equals("") || (branchLicenseNo.equals("null")))) {
            html += "<p style='text-align: center; margin: 0px;'>"
                    + escapeHtml(branchLicenseNo) + "</p>";
        }
        html += "<p style='text-align: center; margin: 0px;'>"
                + escapeHtml(getValuesFromSharedPref("branch_location_local")) + ", "
                + escapeHtml(getValuesFromSharedPref("state_name_local")) + ", "
                + escapeHtml(getValuesFromSharedPref("country_name_local"))
                + "</p>"
                + "<p style='text-align: center; margin: 0px;'>"
                + escapeHtml(getValuesFromSharedPref("branch_gst_in"))
                + " :"
                + getString(R.string.vat_no_col_text_ar) + ""
                + "</p>"
                + "<p style='text-align: center; margin: 0px;'>"
                + escapeHtml(getValuesFromSharedPref("branch_contact_no"))
                + " :"
                + getString(R.string.mob_text_ar) + "" + "</p>";

        //Header texts added here.
        //<editor-fold desc="printer_header_text">
        if (masterInfo.tableCode.equals("SL007")) { //Sales invoice
            if (!(printerSalesHeaderText.equals(null) || printerSalesHeaderText.equals("") || (printerSalesHeaderText.equals("null")))) {
                html += "<p style='text-align: center; margin: 0px;'>"
                        + printerSalesHeaderText + "</p>";
            }
        } else if (masterInfo.tableCode.equals("SL007R")) { //Sales return
            if (!(printerSalesReturnHeaderText.equals(null) || printerSalesReturnHeaderText.equals("") || (printerSalesReturnHeaderText.equals("null")))) {
                html += "<p style='text-align: center; margin: 0px;'>"
                        + printerSalesReturnHeaderText + "</p>";
            }
        } else if (masterInfo.tableCode.equals("PR006")) { //Purchase
            if (!(printerPurchaseHeaderText.equals(null) || printerPurchaseHeaderText.equals("") || (printerPurchaseHeaderText.equals("null")))) {
                html += "<p style='text-align: center; margin: 0px;'>"
                        + printerPurchaseHeaderText + "</p>";
            }
        } else if (masterInfo.tableCode.equals("PR006R")) {
            if (!(printerPurchaseReturnHeaderText.equals(null) || printerPurchaseReturnHeaderText.equals("") || (printerPurchaseReturnHeaderText.equals("null")))) {
                html += "<p style='text-align: center; margin: 0px;'>"
                        + printerPurchaseReturnHeaderText + "</p>";
            }
        }
        //</editor-fold>
        html += "<hr>"
                + "<div style='" +
                " font-weight: 500; display: flex; justify-content: space-between;'><span>"
                + escapeHtml(!(masterInfo.invoiceNo.isEmpty()) ? masterInfo.invoiceNo : masterInfo.masterId)
                + "</span><span>"
                + getString(R.string.invoice_no_text_ar)
                + "</span></div>"
                + "<div style='" +
                " font-weight: 500; display: flex; justify-content: space-between;'><span>"
                + invoiceDate + " \u2022 " + convertedTime
                + "</span><span>"
                + getString(R.string.invoice_date_text_ar)
                + "</span></div>"
                + "<hr>"
                + "<div style='display: flex; font-weight: bold'><span style='width: 50%'>"
                + getString(R.string.bill_to_text_ar)
                + "</span><span style='width: 50%'>"
                + getString(R.string.bill_from_text_ar)
                + "</span></div>"
                + "<div style='display: flex;'><span style='width: 50%'>"
                + escapeHtml(partyNameToPrint)
                + "</span><span style='width: 50%'>"
                + escapeHtml(addedUserNameToPrint)
                + "</span></div>"
                + "<div style='display: flex;'><span style='width: 50%'>"
                + escapeHtml(masterInfo.partyTaxNo)
                + "</span><span style='width: 50%'>"
                + escapeHtml(masterInfo.addedUserMobNo)
                + "</span></div>";

        if (!masterInfo.returnedMasterId.isEmpty()) {
            html += "<div style='display: flex;'><span style='width: 50%'>"
                    + escapeHtml(masterInfo.returnedMasterId)
                    + " :"
                    + getString(R.string.return_against_col_text_ar)
                    + "</span><span style='width: 50%'>"
                    + "</span></div>";
        }

        html += "<hr>"
                + "<div style='display: flex; font-weight: 500'>"
                + "<span style='width: 10%'>" + getString(R.string.sl_no_cap_text_ar) + "</span>"
                + "<span style='width: 25%'>" + getString(R.string.item_cap_text_ar) + "</span>"
                + "<span style='width: 10%; text-align: center'>" + getString(R.string.qty_cap_text_ar) + "</span>"
                + "<span style='width: 20%; text-align: center'>" + getString(R.string.rate_cap_text_ar) + "</span>"
                + "<span style='width: 15%; text-align: center'>" + getString(R.string.tax_cap_text_ar) + "</span>"
                + "<span style='width: 20%'>" + getString(R.string.total_cap_text_ar) + "</span>"
                + "</div><hr>";

        int i = 1;
        for (ProductModel p : productModelList) {
            String productNameToPrint = !p.productNameLocal.isEmpty() ? p.productNameLocal : p.productName;

            html += "<div style='display: flex;'>"
                    + "<span style='width: 10%'>" + i++ + "</span>"
                    + "<span style='width: 25%'>" + escapeHtml(productNameToPrint) + "</span>"
                    + "<span style='width: 10%; text-align: center'>" + escapeHtml(p.quantity) + "</span>"
                    + "<span style='width: 20%; text-align: center'>" + decimalFormat.format(p.price) + "</span>"
                    + "<span style='width: 15%; text-align: center'>" + decimalFormat.format(p.taxTotal) + "</span>"
                    + "<span style='width: 20%'>" + decimalFormat.format(p.netTotal) + "</span>"
                    + "</div>";
        }

        html += "<hr>"
                + "<div style='display: flex; justify-content: space-between;'>"
                + "<span>" + currencyCode + decimalFormat.format(masterInfo.subTotal) + "</span>"
                + "<span>" + getString(R.string.sub_total_cap_text_ar) + "</span>"
                + "</div>"
                + "<div style='display: flex; justify-content: space-between;'>"
                + "<span>" + currencyCode + decimalFormat.format(masterInfo.taxTotal) + "</span>"
                + "<span>(" + taxPercInWords + "%)" + getString(R.string.tax_cap_text_ar) + "</span>"
                + "</div>";

        if (discountOption) {
            html += "<div style='display: flex; justify-content: space-between;'>"
                    + "<span>" + currencyCode + decimalFormat.format(masterInfo.discountAmt) + "</span>"
                    + "<span>" + getString(R.string.discount_cap_text_ar) + "</span>"
                    + "</div>";
        }

        html += "<div style='display: flex; justify-content: space-between; font-weight: bold'>"
                + "<span>" + currencyCode + decimalFormat.format(masterInfo.netTotal) + "</span>"
                + "<span>" + getString(R.string.grand_total_cap_text_ar) + "</span>"
                + "</div>";

        if (balanceInPrint.equals("1")) {
            html += "<hr>"
                    + "<div style='display: flex; justify-content: space-between;'>"
                    + "<span>" + currencyCode + decimalFormat.format(partyOldBalance) + "</span>"
                    + "<span>" + getString(R.string.party_old_balance_cap_text_ar) + "</span>"
                    + "</div>"
                    + "<div style='display: flex; justify-content: space-between;'>"
                    + "<span>" + currencyCode + decimalFormat.format(masterInfo.paymentAmt) + "</span>"
                    + "<span>" + getString(R.string.received_amt_cap_text_ar) + "</span>"
                    + "</div>"
                    + "<div style='display: flex; justify-content: space-between; font-weight: bold;'>"
                    + "<span>" + currencyCode + decimalFormat.format(masterInfo.balanceAmt) + "</span>"
                    + "<span>" + getString(R.string.balance_cap_text_ar) + "</span>"
                    + "</div>"
                    + "<div style='display: flex; justify-content: space-between; font-weight: bold;'>"
                    + "<span>" + currencyCode + decimalFormat.format(partyCurrentBalance) + "</span>"
                    + "<span>" + getString(R.string.party_total_balance_cap_text_ar) + "</span>"
                    + "</div>";
        }

        if (!(printType.equals("critical-print") || printType.equals("critical-print-58mm"))) {
            if (printType.equals("58mm-default")) {
                html += "<div style='text-align: center; margin: 10px 0 0 0'>"
                        + "<img height='90px' width='90px' src='{IMAGE_PLACEHOLDER}'>"
                        + "</div>";
            } else {
                html += "<div style='text-align: center; margin: 10px 0 0 0'>"
                        + "<img height='130px' width='130px' src='{IMAGE_PLACEHOLDER}'>"
                        + "</div>";
            }
        }

        html += "<div style='text-align: center; page-break-after: always'>"
                + getString(R.string.thank_you_for_shopping_with_us_text_ar)
                + "</div>"
                + "</body>"
                + "</html>";

        html = html.replace("{IMAGE_PLACEHOLDER}", qrCode);
        webView.loadData(html, "text/HTML", "UTF-8");
    }

    private static String escapeHtml(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    //endregion
}
