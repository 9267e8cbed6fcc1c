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

    //lists
    private List<ProductModel> productModelList = new ArrayList<>();

    private MasterModel masterInfo = null;

    private boolean discountOption = true;
    private DecimalFormat decimalFormat = null;

    //Arabic Conversion text
    private WebView webView;
    private String taxPercInWords, convertedTime;
    private double partyOldBalance = 0.0, partyCurrentBalance = 0.0;

    // Builds the Arabic invoice HTML from the saved branch settings and the master and product
    // data, then loads it into the web view.
    private void loadWebViewForPDFPrinterAr() {
        String branchNameLocal = getValuesFromSharedPref("branch_name_local");
        String branchCaption = getValuesFromSharedPref("branch_caption");
        String branchLogo = getValuesFromSharedPref("branch_logo");
        String branchLicenseNo = getValuesFromSharedPref("branch_license_no");
        String salesHeaderText = getValuesFromSharedPref("printer_header_sales_text");
        String salesReturnHeaderText = getValuesFromSharedPref("printer_header_sales_return_text");
        String purchaseHeaderText = getValuesFromSharedPref("printer_header_purchase_text");
        String purchaseReturnHeaderText = getValuesFromSharedPref("printer_header_purchase_return_text");

        String partyName = (masterInfo.partyNameLocal == "" || masterInfo.partyNameLocal == null || masterInfo.partyNameLocal.isEmpty()) ? masterInfo.partyName : masterInfo.partyNameLocal;

        String addedUserName = (masterInfo.addedUserNameLocal == "" || masterInfo.addedUserNameLocal == null || masterInfo.addedUserNameLocal.isEmpty()) ? masterInfo.addedUserName : masterInfo.addedUserNameLocal;

        String qrCode = generateQr();

        // const values
        String imagePlaceHolder = "{IMAGE_PLACEHOLDER}";
        String getBranchLogoUrl = AppCons.BASE_URL;

        String makedDate = AppDateUtils.getInstance().convertDateToOtherFormat(masterInfo.makedDateTime, "yyyy-MM-dd hh:mm:ss", "dd-MM-yyyy");

        String printerHeader = !getValuesFromSharedPref("printer_header").equals("") ? getValuesFromSharedPref("printer_header") : "1";
        String partyBalancePrint = !getValuesFromSharedPref("party_balance_in_print").equals("") ? getValuesFromSharedPref("party_balance_in_print") : "0";

        String htmlHead = "<html><style type='text/css'>" +
                "@page {   size: auto; margin: 3%;}" +
                "@media print {   html, body {   font-size: 13px;    }}" +

                //css
                ".hr-bold-red { height: 7px; border: none; background: darkred; margin-bottom: 0; margin-top: 5px; }" +
                ".hr-lightbold-red { height: 4px; border: none; background: darkred; margin-bottom: 0; margin-top: 5px; }" +
                ".hr-lightbold-grey { height: 4px; border: none; background: lightgray; margin-bottom: 5px; }" +
                ".bg-div { display: flex; align-items: center; justify-content: space-between; font-weight: 500; height: 20px; background: lightgrey; padding: 10px }" +
                "</style><body style='font-size: 11px;'>";

        String header;

        if (printerHeader.equals("1")) {

            //branch logo
            String logoHeader = ((!branchLogo.equals(null) && !branchLogo.equals("") && !branchLogo.equals("null")) ? ("<html><style type='text/css'>" +
                    "@page {   size: auto; margin: 3%;}" +
                    "@media print {   html, body {   font-size: 13px;    }}" +

                    //css
                    ".hr-bold-red { height: 7px; border: none; background: darkred; margin-bottom: 0; margin-top: 5px; }" +
                    ".hr-lightbold-red { height: 4px; border: none; background: darkred; margin-bottom: 0; margin-top: 5px; }" +
                    ".hr-lightbold-grey { height: 4px; border: none; background: lightgray; margin-bottom: 5px; }" +
                    ".bg-div { display: flex; align-items: center; justify-content: space-between; font-weight: 500; height: 20px; background: lightgrey; padding: 10px }" +
                    "</style><body style='font-size: 11px;'>" +
                    "<div style='text-align: center; margin-bottom: 5px'><img height='80px' width='100px' src='" + getBranchLogoUrl + branchLogo + "'></div>") : htmlHead);

            //branch name
            header = logoHeader + (
                    "<h2 style='text-align: center; margin: 0px; color: darkred'>" + ((branchNameLocal == null || branchNameLocal == "") ? getValuesFromSharedPref("branch_name") : branchNameLocal) + "</h2>"
            );

            //branch caption
            if (!branchCaption.equals(null) && !branchCaption.equals("") && !branchCaption.equals("null")) {
                header += "<h3 style='text-align: center; margin: 0px;'>" + branchCaption + "</h3>";
            }

            //branch license no
            if (!branchLicenseNo.equals(null) && !branchLicenseNo.equals("") && !branchLicenseNo.equals("null")) {
                header += "<h3 style='text-align: center; margin: 0px;'>" + branchLicenseNo + "</h3>";
            }

            header += "<h3 style='text-align: center; margin: 0px;'>" + getValuesFromSharedPref("branch_location_local") + ", " + getValuesFromSharedPref("state_name_local") + ", " + getValuesFromSharedPref("country_name_local") + "</h3>" +
                    "<h3 style='text-align: center; margin: 0px;'>" + getValuesFromSharedPref("branch_gst_in") + " :" + getString(R.string.vat_no_col_text_ar) + "</h3>" +
                    "<h3 style='text-align: center; margin: 0px;'>" + getValuesFromSharedPref("branch_contact_no") + " :" + getString(R.string.mob_text_ar) + "</h3>";

            if (masterInfo.tableCode.equals("SL007")) {
                if (!salesHeaderText.equals(null) && !salesHeaderText.equals("") && !salesHeaderText.equals("null")) {
                    header += "<h3 style='text-align: center; margin: 0px;'>" + salesHeaderText + "</h3>";
                }
            } else if (masterInfo.tableCode.equals("SL007R")) {
                if (!salesReturnHeaderText.equals(null) && !salesReturnHeaderText.equals("") && !salesReturnHeaderText.equals("null")) {
                    header += "<h3 style='text-align: center; margin: 0px;'>" + salesReturnHeaderText + "</h3>";
                }
            } else if (masterInfo.tableCode.equals("PR006")) {
                if (!purchaseHeaderText.equals(null) && !purchaseHeaderText.equals("") && !purchaseHeaderText.equals("null")) {
                    header += "<h3 style='text-align: center; margin: 0px;'>" + purchaseHeaderText + "</h3>";
                }
            } else if (masterInfo.tableCode.equals("PR006R")) {
                if (!purchaseReturnHeaderText.equals(null) && !purchaseReturnHeaderText.equals("") && !purchaseReturnHeaderText.equals("null")) {
                    header += "<h3 style='text-align: center; margin: 0px;'>" + purchaseReturnHeaderText + "</h3>";
                }
            }

        } else {
            header = "<html><style type='text/css'>" +
                    "@page {   size: auto; margin: 3%;}" +
                    "@media print {   html, body {   font-size: 13px;    }}" +

                    //css
                    ".hr-bold-red { height: 7px; border: none; background: darkred; margin-bottom: 0; margin-top: 5px; }" +
                    ".hr-lightbold-red { height: 4px; border: none; background: darkred; margin-bottom: 0; margin-top: 5px; }" +
                    ".hr-lightbold-grey { height: 4px; border: none; background: lightgray; margin-bottom: 5px; }" +
                    ".bg-div { display: flex; align-items: center; justify-content: space-between; font-weight: 500; height: 20px; background: lightgrey; padding: 10px }" +
                    "</style><body style='font-size: 11px;'>" +
                    "<div style='margin-top: 100px'></div>";
        }

        String html = header +
                "<hr class='hr-bold-red'>" +

                //bg div
                "<div class='bg-div'><span>" + getString(R.string.invoice_no_text_ar).toUpperCase() + ":" + htmlText((!masterInfo.invoiceNo.isEmpty()) ? masterInfo.invoiceNo : masterInfo.masterId) + "</span><span>" + makedDate + "." + convertedTime + "</span></div>" +

                "<div style='padding: 10px'>" +

                "<div style='display: flex; font-weight: bold;'><span style='width: 50%'>" + getString(R.string.bill_to_text_ar) + "</span><span style='width: 50%'>" + getString(R.string.bill_from_text_ar) + "</span></div>" +
                "<div style='display: flex;'><span style='width: 50%'>" + htmlText(partyName) + "</span><span style='width: 50%'>" + htmlText(addedUserName) + "</span></div>" +
                "<div style='display: flex;'><span style='width: 50%'>" + htmlText(masterInfo.partyTaxNo) + "</span><span style='width: 50%'>" + htmlText(masterInfo.addedUserMobNo) + "</span></div>";

        if (!masterInfo.returnedMasterId.isEmpty()) {
            html += "<div style='display: flex;'><span style='width: 50%'>" + htmlText(masterInfo.returnedMasterId) + " :" + getString(R.string.return_against_col_text_ar) + "</span><span style='width: 50%'></span></div>";
        }

        html += "</div>" +

                "<hr class='hr-lightbold-red'>" +
                //inner table heading
                "<div style='display: flex; font-weight: bold; margin-top: 5px; padding: 0 10px; font-size: 11px'><span style='width: 10%'>" + getString(R.string.sl_no_cap_text_ar) + "</span><span style='width: 25%'>" + getString(R.string.item_cap_text_ar) + "</span><span style='width: 10%; text-align: center'>" + getString(R.string.qty_cap_text_ar) + "</span><span style='width: 20%; text-align: center'>" + getString(R.string.rate_cap_text_ar) + "</span><span style='width: 15%; text-align: center'>" + getString(R.string.tax_cap_text_ar) + "</span><span style='width: 20%; text-align: right'>" + getString(R.string.total_cap_text_ar) + "</span></div>" +
                "<hr class='hr-lightbold-grey'>";

        //productList
        double totalQty = 0.0, totalNet = 0.0, totalTax = 0.0;

        for (int i = 0; i < productModelList.size(); i++) {

            ProductModel productModel = productModelList.get(i);
            totalQty += productModel.quantity;
            totalTax += productModel.taxTotal;
            totalNet += productModel.netTotal;
            html += "<div style='display: flex; align-items: center; padding: 0 10px; font-size: 9px'><span style='width: 10%'>" + (i + 1) + "</span><span style='width: 25%;'>" + htmlText(productModel.productName) + " (" + htmlText(productModel.productNameLocal) + ")</span><span style='width: 10%; text-align: center'>" + productModel.quantity + "</span><span style='width: 20%; text-align: center'>" + decimalFormat.format(productModel.price) + "</span><span style='width: 15%; text-align: center'>" + decimalFormat.format(productModel.taxTotal) + "</span><span style='width: 20%; text-align: right'>" + decimalFormat.format(productModel.netTotal) + "</span></div><hr style='background: lightgrey; border: none; height: 1px'>";
        }

        //sub total
        html += "<hr class='hr-lightbold-grey'>" +
                "<div style='display: flex; font-weight: bold; padding: 0 10px; font-size: 10px;'><span style='width: 35%'>" + getString(R.string.sub_total_cap_text_ar) + "</span><span style='width: 10%; text-align: center'>" + totalQty + "</span><span style='width: 20%; text-align: center'></span><span style='width: 15%; text-align: center'>" + masterInfo.currencyCode + decimalFormat.format(totalTax) + "</span><span style='width: 20%; text-align: right'>" + masterInfo.currencyCode + decimalFormat.format(totalNet) + "</span></div>" +

                "<hr class='hr-lightbold-red'>" +

                //details
                "<div style='display: flex; justify-content: space-between; margin-top: 5px; padding: 0 10px;'>" +

                //left part
                "<div style='display: flex; flex-direction: column; width: 50%'>" +
                "<span style='font-weight: bold;'>" + getString(R.string.bank_details_text_ar) + "</span>" +
                "<span style='font-weight: 400; margin-top: 3px;'>" + getString(R.string.pr_payment_method_text_ar) + ":" + htmlText(masterInfo.payMethodName) + "</span>" +
                //qrcode
                "<div style='margin-bottom: 5px; margin-top: 5px;'><img height='110px' width='110px' src='" + imagePlaceHolder + "'></div>" +
                "<span style='font-weight: bold; margin-top: 5px;'>" + getString(R.string.notes_text_ar) + "</span>" +
                "<span style='font-weight: 400; margin-top: 3px;'>" + getString(R.string.thank_you_for_shopping_with_us_text_ar) + "</span>" +
                "</div>" +

                //right part
                "<div style='display: flex; flex-direction: column; width: 50%;'>"
                + "<div style='display: flex; justify-content: space-between; margin-top: 3px;'><span>" + getString(R.string.party_old_balance_cap_text_ar) + "</span><span>" + masterInfo.currencyCode + decimalFormat.format(partyOldBalance) + "</span></div>" +
                "<div style='display: flex; justify-content: space-between; margin-top: 3px;'><span>" + getString(R.string.sub_total_cap_text_ar) + "</span><span>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.subTotal) + "</span></div>" +
                "<div style='display: flex; justify-content: space-between; margin-top: 3px;'><span>(" + taxPercInWords + "%)" + getString(R.string.tax_cap_text_ar).toUpperCase() + "</span><span>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.taxTotal) + "</span></div>";

        //discount
        if (discountOption) {
            html += "<div style='display: flex; justify-content: space-between; margin-top: 3px;'><span>" + getString(R.string.discount_cap_text_ar) + "</span><span>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.discountAmt) + "</span></div>";
        }

        html += "<hr style='background: lightgrey; width: 100%; border: none; height: 1px'>" +
                "<div style='display: flex; justify-content: space-between; margin-top: 3px; font-weight: bold;'><span>" + getString(R.string.grand_total_cap_text_ar) + "</span><span>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.netTotal) + "</span></div>";

        //received amount, balance and party total balance

        if (partyBalancePrint.equals("1")) {
            html += "<hr style='background: lightgrey; width: 100%; border: none; height: 1px'>" +
                    "<div style='display: flex; justify-content: space-between; margin-top: 3px;'><span>" + getString(R.string.received_amt_cap_text_ar) + "</span><span>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.paymentAmt) + "</span></div>" +
                    "<hr style='background: lightgrey; width: 100%; border: none; height: 1px'>" +
                    "<div style='display: flex; justify-content: space-between; margin-top: 3px; font-weight: bold;'><span>" + getString(R.string.balance_cap_text_ar) + "</span><span>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.balanceAmt) + "</span></div>" +
                    "<hr style='background: lightgrey; width: 100%; border: none; height: 1px'>" +
                    "<div style='display: flex; justify-content: space-between; margin-top: 3px; font-weight: bold;'><span>" + getString(R.string.party_total_balance_cap_text_ar) + "</span><span>" + masterInfo.currencyCode + decimalFormat.format(partyCurrentBalance) + "</span></div>";
        }

        html += "</div>"

                //### right child end here ###
                + "</div>"
                //### main div end here ###

                + "<span style='float: right'>" + getString(R.string.authorised_signatory_text_ar) + "</span>"
                + "</body></html>";

        html = html.replace(imagePlaceHolder, qrCode);

        webView.loadData(html, "text/HTML", "UTF-8");
    }

    private static String htmlText(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

}
