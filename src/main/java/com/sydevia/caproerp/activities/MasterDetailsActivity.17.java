/*
 * Builds printable receipt HTML for one master record and its product lines, then hands the
 * finished markup to the WebView. There are two layouts. The narrow thermal layout uses the branch
 * and header-text fields and splits tax into two equal halves. The wider layout reads most branch
 * details at render time and computes each line's value as quantity times price. Both read
 * masterInfo, productModelList and decimalFormat, so those must be populated before either method
 * runs; each appends markup strictly in print order and fills in the generateQr() result at the
 * end through a placeholder.
 */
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
    /**
     * Rows are printed in list order by both layouts; an empty list still yields the column header
     * row and the totals, and the second layout then reports an items count of 0.
     */
    private List<ProductModel> productModelList = new ArrayList<>();
    /**
     * Starts null, yet both layouts dereference it at once (tableCode, invoiceNo, partyName and so
     * on), so it must be assigned before any render call.
     */
    private MasterModel masterInfo = null;
    /**
     * Only the thermal layout consults this flag to show the discount line; the other layout
     * always prints the discount row.
     */
    private boolean discountOption = true;
    /**
     * Every money amount in both layouts passes through this formatter; it starts null, so it has
     * to be created before rendering.
     */
    private DecimalFormat decimalFormat = null;
    /**
     * The thermal layout prints these two as one value, date then a dot then time.
     */
    private String convertedDate;
    private String convertedTime;
    /**
     * Both balances appear only in the thermal layout's balance block, which partyBalanceInPrint
     * gates.
     */
    private double partyOldBalance = 0;
    private double partyCurrentBalance = 0;

    /**
     * Logo, caption and license are treated as absent when empty or equal to the literal text
     * "null"; branchName is printed as the heading without that check.
     */
    private String branchName = "";
    private String branchLogo = "";
    private String branchCaption = "";
    private String branchLicense = "";

    /**
     * Only the exact value "1" turns on the party balance block; any other text, including empty,
     * hides it.
     */
    private String partyBalanceInPrint = "";
    /**
     * At most one of these four header texts is printed, chosen by masterInfo.tableCode, and only
     * in the thermal layout.
     */
    private String printerHeaderSalesText = "";
    private String printerHeaderSalesReturnText = "";
    private String printerHeaderPurchaseText = "";
    private String printerHeaderPurchaseReturnText = "";

    /**
     * Both layouts end by loading their finished HTML into this view, so it must be set before
     * rendering.
     */
    private WebView webView;

    /**
     * Renders the thermal receipt. It relies on the branch and header-text fields, convertedDate,
     * convertedTime and the two balance fields having already been filled in.
     */
    private void loadWebViewForThermalPrinterWithDoubleLineIndiaEn() {

        getValuesFromSharedPref("print_type");

        // The QR value is obtained first and substituted into the image tag only after the whole
        // document is assembled.
        String image_uri =  generateQr();

        // The print rule is split across two concatenations; the body rule opened here is closed
        // by the braces added next.
        String htmlText= "<html>" +
                "<style type='text/css'>" +
                "@page {   size: auto;" +
                " margin: 1%;" +
                "}" +
                "@media print {" +
                "   html, body {" +
                "   font-size: 8px;";

        htmlText+= "   }" +
                "}" +
                "hr {" +
                "border: 1px dashed;" +
                "}" +
                "</style>" +
                "<body>";


        // The logo is added only when a file name is present; that name is appended to a fixed
        // server path to form the image source.
        if(!branchLogo.equals(null) && !branchLogo.equals("") && !branchLogo.equals("null")) {
            htmlText += "<div style='text-align: center; margin-bottom: 5px'>" +
                    "<img height='80px' width='100px' src='" + AppCons.BASE_URL+ branchLogo + "'>" +
                    "</div>";
        }

        htmlText+="<h2 style='text-align: center; margin: 0px;'>"+branchName+"</h2>";

        if(!branchCaption.equals(null) && !branchCaption.equals("") && !branchCaption.equals("null")) {
            htmlText+= "<p style='text-align: center; margin: 0px;'>"+branchCaption+"</p>";
        }

        if(!branchLicense.equals(null) && !branchLicense.equals("") && !branchLicense.equals("null")) {
            htmlText+= "<p style='text-align: center; margin: 0px;'>"+branchLicense+"</p>";
        }

        // The address line joins three stored values with commas, and the GST and mobile lines
        // follow. Each value is looked up by key through getValuesFromSharedPref.
        htmlText+= "<p style='text-align: center; margin: 0px;'>"+getValuesFromSharedPref("branch_location")+", "+getValuesFromSharedPref("state_name")+", "+getValuesFromSharedPref("country_name")+"</p>" +
                "<p style='text-align: center; margin: 0px;'>"+getString(R.string.pr_gst_no)+": "+getValuesFromSharedPref("branch_gst_in")+"</p>"+
                "<p style='text-align: center; margin: 0px;'>"+getString(R.string.mob_text)+" "+getValuesFromSharedPref("branch_contact_no")+"</p>";

        // The comparison is exact and case sensitive; any table code other than these four prints
        // no header text at all.
        if(masterInfo.tableCode.equals("SL007")){
            if(!printerHeaderSalesText.equals(null) && !printerHeaderSalesText.equals("") && !printerHeaderSalesText.equals("null")) {
                htmlText+= "<p style='text-align: center; margin: 0px;'>"+printerHeaderSalesText+"</p>";
            }
        } else if(masterInfo.tableCode.equals("SL007R")) {
            if(!printerHeaderSalesReturnText.equals(null) && !printerHeaderSalesReturnText.equals("") && !printerHeaderSalesReturnText.equals("null")) {
                htmlText+= "<p style='text-align: center; margin: 0px;'>"+printerHeaderSalesReturnText+"</p>";
            }
        } else if(masterInfo.tableCode.equals("PR006")) {
            if(!printerHeaderPurchaseText.equals(null) && !printerHeaderPurchaseText.equals("") && !printerHeaderPurchaseText.equals("null")) {
                htmlText+= "<p style='text-align: center; margin: 0px;'>"+printerHeaderPurchaseText+"</p>";
            }
        } else if(masterInfo.tableCode.equals("PR006R")) {
            if(!printerHeaderPurchaseReturnText.equals(null) && !printerHeaderPurchaseReturnText.equals("") && !printerHeaderPurchaseReturnText.equals("null")) {
                htmlText+= "<p style='text-align: center; margin: 0px;'>"+printerHeaderPurchaseReturnText+"</p>";
            }
        }

        htmlText+="<hr>";

        // When invoiceNo is empty the masterId is shown instead, e.g. invoiceNo "" and masterId
        // "125" prints 125. invoiceNo must be non-null because isEmpty is called on it.
        htmlText+= "<div style='display: flex; justify-content: space-between; font-weight: 500'>" +
                "<span>"+getString(R.string.invoice_no_col_text)+" "+escapeHtml(!masterInfo.invoiceNo.isEmpty() ? masterInfo.invoiceNo : masterInfo.masterId)+"</span>" +
                "<span>"+getString(R.string.date_col_text)+" "+convertedDate+"."+convertedTime+"</span>" +
                "</div>" +
                "<hr>";

        htmlText+="<div style='display: flex; font-weight: bold'>" +
                "<span style='width: 50%'>"+ getString(R.string.bill_to_text)+"</span>" +
                "<span style='width: 50%'>"+ getString(R.string.bill_from_text)+"</span>" +
                "</div>";

        // Two half-width columns pair the party (bill to) with the user who added the record (bill
        // from); the next row pairs their tax number and mobile in the same way.
        htmlText+="<div style='display: flex;'>" +
                "<span style='width: 50%'>"+escapeHtml(masterInfo.partyName)+"</span>" +
                "<span style='width: 50%'>"+escapeHtml(masterInfo.addedUserName)+"</span>" +
                "</div>";

        htmlText+="<div style='display: flex;'>" +
                "<span style='width: 50%'>"+ getString(R.string.pr_gst_no)+": "+escapeHtml(masterInfo.partyTaxNo)+"</span>" +
                "<span style='width: 50%'>"+ getString(R.string.mob_text)+" "+escapeHtml(masterInfo.addedUserMobNo)+"</span>" +
                "</div>";

        // The return reference row appears only for a non-empty returnedMasterId, which must
        // therefore be non-null.
        if(!masterInfo.returnedMasterId.isEmpty()) {
            htmlText+="<div style='display: flex;'>" +
                    "<span style='width: 50%'>"+ getString(R.string.return_against_col_text)+" "+escapeHtml(masterInfo.returnedMasterId)+"</span>" +
                    "<span style='width: 50%'></span>" +
                    "</div>";
        }

        htmlText+= "<hr>";

        // The widths 10+15+12+22+18+23 add up to 100%, and each item's second row reuses them so
        // that figures line up under these headings.
        htmlText+= "<div style='display: flex; font-weight: 500'>" +
                "<span style='width: 10%'>"+getString(R.string.sl_no_cap_text)+"</span>" +
                "<span style='width: 15%'>"+getString(R.string.item_cap_text)+"</span>" +
                "<span style='width: 12%; text-align: center'>"+getString(R.string.qty_cap_text)+"</span>" +
                "<span style='width: 22%; text-align: center'>"+getString(R.string.rate_cap_text)+"</span>" +
                "<span style='width: 18%; text-align: center'>"+ getString(R.string.pr_gst)+"</span>" +
                "<span style='width: 23%; text-align: right;'>"+getString(R.string.total_cap_text)+"</span>" +
                "</div>" +
                "<hr>";

        // The serial number counts from 1 and increases once per product, independent of any id in
        // the model.
        int i = 0;
        for(ProductModel productModel : productModelList) {
            i += 1;

            // The first row of each item spans 90% for the name, with the HSN/SAC code in
            // parentheses.
            htmlText+= "<div style='display: flex;'>" +
                    "<span style='width: 10%'>"+i+"</span>" +
                    "<span style='width: 90%'>"+escapeHtml(productModel.productName)+" ("+escapeHtml(productModel.hsnSacCode)+")</span>" +
                    "</div>";

            // The second row leaves the serial and item columns blank and shows the tax amount
            // followed by its percentage, e.g. taxTotal 9 and taxPercentage 18 give the formatted
            // 9 then "(18%)".
            htmlText+= "<div style='display: flex;'>" +
                    "<span style='width: 10%'></span>" +
                    "<span style='width: 15%'></span>" +
                    "<span style='width: 12%; text-align: center'>"+productModel.quantity+"</span>" +
                    "<span style='width: 22%; text-align: center'>"+decimalFormat.format(productModel.price)+"</span>" +
                    "<span style='width: 18%; text-align: center'>"+decimalFormat.format(productModel.taxTotal)+"("+productModel.taxPercentage+"%)</span>" +
                    "<span style='width: 23%; text-align: right;'>"+decimalFormat.format(productModel.netTotal)+"</span>" +
                    "</div>";
        }

        htmlText+="<hr>";

        // Each total is prefixed with currencyCode with no separating space.
        htmlText+= "<div style='display: flex; justify-content: space-between;'>" +
                "<span>"+getString(R.string.sub_total_cap_text)+"</span>" +
                "<span>"+masterInfo.currencyCode+decimalFormat.format(masterInfo.subTotal)+"</span>" +
                "</div>";

        // SGST and CGST are each printed as exactly half of taxTotal. If taxTotal is an integer
        // type, the cast keeps the halving from truncating, so 25 gives 12.5 rather than 12.
        htmlText+= "<div style='display: flex; justify-content: space-between;'>" +
                "<span>"+ getString(R.string.pr_sgst)+"</span>" +
                "<span>"+masterInfo.currencyCode+decimalFormat.format(((double) masterInfo.taxTotal/2))+"</span>" +
                "</div>";

        htmlText+= "<div style='display: flex; justify-content: space-between;'>" +
                "<span>"+ getString(R.string.pr_cgst)+"</span>" +
                "<span>"+masterInfo.currencyCode+decimalFormat.format(((double) masterInfo.taxTotal/2))+"</span>" +
                "</div>";

        if(discountOption) {
            htmlText+= "<div style='display: flex; justify-content: space-between;'>" +
                    "<span>"+getString(R.string.discount_cap_text)+"</span>" +
                    "<span>"+masterInfo.currencyCode+decimalFormat.format(masterInfo.discountAmt)+"</span>" +
                    "</div>";
        }

        // The grand total comes straight from masterInfo.netTotal and is not recomputed from the
        // rows above.
        htmlText+= "<div style='display: flex; justify-content: space-between; font-weight: bold'>" +
                "<span>"+getString(R.string.grand_total_cap_text)+"</span>" +
                "<span>"+masterInfo.currencyCode+decimalFormat.format(masterInfo.netTotal)+"</span>" +
                "</div>";

        // The balance block mixes record values (paymentAmt, balanceAmt) with the two party
        // balances held in fields.
        if(partyBalanceInPrint.equals("1")) {

            htmlText+= "<hr>";

            htmlText+= "<div style='display: flex; justify-content: space-between;'>" +
                    "<span>"+getString(R.string.party_old_balance_cap_text)+"</span>" +
                    "<span>"+masterInfo.currencyCode+decimalFormat.format(partyOldBalance)+"</span>" +
                    "</div>";

            htmlText+= "<div style='display: flex; justify-content: space-between;'>" +
                    "<span>"+getString(R.string.received_amt_cap_text)+"</span>" +
                    "<span>"+masterInfo.currencyCode+decimalFormat.format(masterInfo.paymentAmt)+"</span>" +
                    "</div>";

            htmlText+= "<div style='display: flex; justify-content: space-between; font-weight: bold;'>" +
                    "<span>"+getString(R.string.balance_cap_text)+"</span>" +
                    "<span>"+masterInfo.currencyCode+decimalFormat.format(masterInfo.balanceAmt)+"</span>" +
                    "</div>";

            htmlText+= "<div style='display: flex; justify-content: space-between; font-weight: bold;'>" +
                    "<span>"+getString(R.string.party_total_balance_cap_text)+"</span>" +
                    "<span>"+masterInfo.currencyCode+decimalFormat.format(partyCurrentBalance)+"</span>" +
                    "</div>";

        }

        // The placeholder stays in the markup until the replace below swaps in the QR value.
        htmlText+="<div style='text-align: center; margin: 10px 0 0 0'>" +
                "<img height='150px' width='150px' src='{IMAGE_PLACEHOLDER}'>" +
                "</div>";

        // page-break-after makes each printed receipt end on its own page.
        htmlText+= "<div style='text-align: center; page-break-after: always'>"+getString(R.string.thank_you_for_shopping_with_us_text)+"</div>" +
                "</body>" +
                "</html>";

        // String.replace changes every occurrence and throws NullPointerException if image_uri is
        // null, so generateQr must return a non-null value.
        htmlText = htmlText.replace("{IMAGE_PLACEHOLDER}", image_uri);

        // The markup is passed to loadData as-is with a UTF-8 charset.
        webView.loadData(htmlText, "text/HTML", "UTF-8");
    }

    /**
     * Renders the wider receipt, reading the logo, license and sales header settings at call time
     * instead of from fields.
     */
    private void alShamalStarCold() {

        // As in the thermal layout, the QR value is produced before building and inserted at the
        // end.
        String noteImageUri =  generateQr();

        getValuesFromSharedPref("branch_name_local");
        String branch_logo = getValuesFromSharedPref("branch_logo");
        getValuesFromSharedPref("branch_caption");
        String branch_license_no = getValuesFromSharedPref("branch_license_no");
        String printer_header_sales_text = getValuesFromSharedPref("printer_header_sales_text");
        getValuesFromSharedPref("printer_header_sales_return_text");
        getValuesFromSharedPref("printer_header_purchase_text");
        getValuesFromSharedPref("printer_header_purchase_return_text");

        // Both values come from makedDateTime parsed with the same input pattern, one formatted as
        // day-month-year and the other as a 24-hour time.
        String date = AppDateUtils.getInstance().convertDateToOtherFormat(masterInfo.makedDateTime, "yyyy-MM-dd hh:mm:ss", "dd-MM-yyyy");
        String time = AppDateUtils.getInstance().convertDateToOtherFormat(masterInfo.makedDateTime, "yyyy-MM-dd hh:mm:ss", "HH:mm:ss");

        // An empty stored printer_header defaults to "1", which prints the full branch header; the
        // lookup runs twice when a value exists.
        String printer_header = !getValuesFromSharedPref("printer_header").equals("") ? getValuesFromSharedPref("printer_header") : "1";
        if(!getValuesFromSharedPref("party_balance_in_print").equals("")) {
            getValuesFromSharedPref("party_balance_in_print");
        }

        String htmlText= "<html>" +
                "<style type='text/css'>" +
                "@page {   size: auto;" +
                " margin: 3%;" +
                "}" +
                "@media print {" +
                "   html, body {" +
                "   font-size: 12px;" +
                "   }" +
                "}" +
                ".bg-div { display: flex; align-items: center; justify-content: space-between; padding: 5px 10px }" +
                "</style>" +
                "<body style='font-size: 12px;'>";

        // Any value other than "1" replaces the whole branch block, including the invoice number
        // and date, with a 100px blank spacer.
        if(printer_header.equals("1")) {

            if(!branch_logo.equals(null) && !branch_logo.equals("") && !branch_logo.equals("null")) {
                htmlText += "<div style='text-align: center; margin-bottom: 5px'>" +
                        "<img height='70px' width='150px' src='" + AppCons.BASE_URL+ branch_logo + "'>" +
                        "</div>";
            }

            // The telephone line joins the contact number and WhatsApp number with " - ".
            htmlText+= "<p style='text-align: center; margin: 5px 0px;'>Tax ID "+getValuesFromSharedPref("branch_gst_in")+"</p>" +
                    "<p style='text-align: center; margin: 5px 0px;'>Tel: "+getValuesFromSharedPref("branch_contact_no")+" - "+getValuesFromSharedPref("branch_whatsapp_no")+"</p>" +
                    "<p style='text-align: center; margin: 5px 0px;'>email: www.store.example</p>" +
                    "<p style='text-align: center; margin: 5px 0px;'>Website: info@store.example</p>";

            if(!branch_license_no.equals(null) && !branch_license_no.equals("") && !branch_license_no.equals("null")) {
                htmlText+= "<p style='text-align: center; margin: 5px 0px;'>"+branch_license_no+"</p>";
            }

            // A fixed invoice type line is printed whenever a sales header text is configured
            if(!printer_header_sales_text.equals(null) && !printer_header_sales_text.equals("") && !printer_header_sales_text.equals("null")) {
                htmlText+= "<p style='text-align: center; margin: 5px 0px; background: grey; padding: 8px 0px;'>Invoice type: Salesrep CREDIT INVOICE</p>";
            }

            // Same fallback as the thermal layout: masterId is printed when invoiceNo is empty.
            htmlText+= "<p style='text-align: center; margin: 5px 0px; font-weight: bold;'>Invoice Number "+escapeHtml(!masterInfo.invoiceNo.isEmpty() ? masterInfo.invoiceNo : masterInfo.masterId)+"</p>" +
                    "<div class='bg-div'>" +
                    "<span><strong>Date: </strong> "+date+"</span>" +
                    "<span><strong>Time: </strong>"+time+"</span>" +
                    "</div>";

        } else {

            htmlText+= "<div style='margin-top: 100px'></div>";
        }
        // The customer is shown as partyCode and partyName joined by a hyphen, both HTML-escaped.
        htmlText+= "<hr class='hr-bold-red'>" +
                "<p style='margin: 5px 0px;'><strong>Customer Name: </strong>"+escapeHtml(masterInfo.partyCode)+"-"+escapeHtml(masterInfo.partyName)+"</p>" +
                "<p style='margin: 5px 0px;'><strong>Tax ID: </strong>"+escapeHtml(masterInfo.partyTaxNo)+"</p>" +
                "<div>" +
                "<div style='display: flex; margin: 5px 0px;'><span style='width: 50%'><strong>Tel: </strong></span><span style='width: 50%'><strong>Address: </strong></span></div>" +
                "<div style='display: flex; margin: 5px 0px;'><span style='width: 50%'><strong>Sales man: </strong>"+escapeHtml(masterInfo.addedUserName)+"</span>" + "<span style='width: 50%'><strong>Area: </strong></span></div>";

        htmlText+= "<hr>";

        // The widths 15+18+17+27+23 add up to 100%; unlike the thermal layout there is no serial
        // or tax column.
        htmlText+= "<div style='display: flex; font-weight: 500'>" +
                "<span style='width: 15%'>Code</span>" +
                "<span style='width: 18%'>Name</span>" +
                "<span style='width: 17%; text-align: center'>Qty/Unit</span>" +
                "<span style='width: 27%; text-align: center'>Price</span>" +
                "<span style='width: 23%; text-align: center'>Value</span>" +
                "</div>" +
                "<hr>";

        // Each product's first row shows its barcode and name, and its second row shows the
        // figures.
        for(ProductModel productModel : productModelList) {

            htmlText+= "<div style='display: flex;'>" +
                    "<span style='width: 15%'>"+escapeHtml(productModel.barcode)+"</span>" +
                    "<span style='width: 85%'>"+escapeHtml(productModel.productName)+"</span>" +
                    "</div>";

            // The value column is computed here rather than read from the model, e.g. quantity 3
            // at price 12.5 gives 37.5 before formatting. The unit name is appended to the
            // quantity with no space.
            htmlText+= "<div style='display: flex;'>" +
                    "<span style='width: 15%'></span>" +
                    "<span style='width: 18%'></span>" +
                    "<span style='width: 17%; text-align: center'>"+productModel.quantity+escapeHtml(productModel.unitTypeName)+"</span>" +
                    "<span style='width: 27%; text-align: center'>"+decimalFormat.format(productModel.price)+"</span>" +
                    "<span style='width: 23%; text-align: center'>"+decimalFormat.format(productModel.quantity * productModel.price) +"</span>" +
                    "</div>";
        }

        // Items count is the number of product lines, not the sum of their quantities.
        htmlText+= "<hr class='hr-lightbold-red'>" +
                "<div style='display: flex; margin: 10px 0px 5px;'>" +
                "<div style='width: 50%'>" +
                "<span><strong>Items count: </strong>"+productModelList.size()+"</span>" +
                "</div>" +
                "<div style='width: 50%'>" +
                "<div style='display: flex; margin-top: 5px;'><div style='width: 70%; text-align: end;'><strong >Total Before TAX: </strong></div><div style='width: 30%; text-align: end;'><span>"+decimalFormat.format(masterInfo.subTotal)+"</span></div></div>" +
                "<div style='display: flex; margin-top: 5px;'><div style='width: 70%; text-align: end;'><strong >Discount: </strong></div><div style='width: 30%; text-align: end;'><span>"+decimalFormat.format(masterInfo.discountAmt)+"</span></div></div>" +
                "<div style='display: flex; margin-top: 5px;'><div style='width: 70%; text-align: end;'><strong >15% V.A.T tax: </strong></div><div style='width: 30%; text-align: end;'><span>"+decimalFormat.format(masterInfo.taxTotal)+"</span></div></div>";

        // Net Amount is taken from masterInfo.netTotal, so it need not equal the sum of the
        // per-row values printed above.
        htmlText+= "<hr class='hr-lightbold-red'>" +
                "<div style='display: flex; margin-top: 5px;'><div style='width: 70%; text-align: end;'><strong >Net Amount: </strong></div><div style='width: 30%; text-align: end;'><span>"+decimalFormat.format(masterInfo.netTotal)+"</span></div></div>" +
                "</div>" +
                "</div>" +
                "<div style='display: flex; justify-content: space-around; margin-top: 30px;'>" +
                "<strong>Recipient's signature</strong>" +
                "<strong>Salesman's signature</strong>" +
                "</div>" +
                "<div style='display: flex; justify-content: space-around; margin-top: 10px;'>" +
                "<strong>.............</strong>" +
                "<strong>.............</strong>" +
                "</div>" +
                "<div style='margin: 20px 70px 10px;'>" +
                "<hr class='hr-lightbold-red'>" +
                "</div>" +
                "<div style='text-align: center; font-weight: 500;'>Invoice includes value-added</div>" +
        "<div style='text-align: center; margin: 10px 0 0 0'>" +
                "<img height='230px' width='230px' src='{IMAGE_PLACEHOLDER2}'>" +
                "</div>" +
                "<div style='text-align: center; page-break-after: always'></div>" +
                "</body>" +
                "</html>";

        // This layout uses its own placeholder name, and only that name is replaced here.
        htmlText = htmlText.replace("{IMAGE_PLACEHOLDER2}", noteImageUri);

        // The result is handed to the same WebView as the thermal layout, replacing whatever it
        // showed.
        webView.loadData(htmlText, "text/HTML", "UTF-8");
    }

    /**
     * String.valueOf turns a null into the text "null" before encoding, so this never throws on
     * null, and numbers are accepted as well. htmlEncode escapes markup characters, e.g. "A&B"
     * becomes "A&amp;B".
     */
    private static String escapeHtml(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

}
