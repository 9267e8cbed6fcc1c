/*
 * Builds a printable receipt for one master record as a single HTML string and shows it in a
 * WebView, in one of two layouts: a narrow one with the English label on the left, the value in
 * the middle and the Arabic label on the right, and a wider bilingual table. Both builders read
 * branch and printer settings through getValuesFromSharedPref, the header record from masterInfo
 * and its lines from productModelList. They format money with decimalFormat, splice a QR image
 * into a placeholder, then hand the page to webView.loadData. Item and party text goes through
 * escapeHtml before it enters the markup.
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

/**
 * Activity holding the receipt state shared by the two HTML builders below; the builders only read
 * these fields, so the fields must be filled before either builder is called.
 */
public class MasterDetailsActivity extends SuperActivity implements PopupMenu.OnMenuItemClickListener {

    /**
     * Target of loadData in both builders, so it must be assigned before either one runs.
     */
    private WebView webView;

    /**
     * Both values are concatenated as they are: convertedTime fills the invoice time cell, and
     * taxPercInWords goes inside the tax label's parentheses; a null value would print the text
     * "null".
     */
    private String convertedTime, taxPercInWords;

    /**
     * Line items of the receipt. Each element gives a name, quantity, price, tax, taxTotal and
     * netTotal, printed in list order; an empty list prints no item rows but still prints the
     * totals.
     */
    private List<ProductModel> productModelList = new ArrayList<>();
    /**
     * Starts as null and both builders dereference it on their first lines, so it must be set to
     * the record being printed before either runs.
     */
    private MasterModel masterInfo = null;

    /**
     * Defaults to true, so the discount row appears in the bilingual layout unless this is
     * cleared.
     */
    private boolean discountOption = true;

    /**
     * Starts as null; every money cell calls format on it, so it must be assigned before a builder
     * runs or the first item throws a NullPointerException.
     */
    private DecimalFormat decimalFormat = null;
    /**
     * Printed only by the bilingual layout, and only when party_balance_in_print is "1".
     */
    private double partyOldBalance = 0, partyCurrentBalance = 0;


    /**
     * Narrow layout: every item becomes five stacked label/value rows (item, qty, price, amount,
     * VAT) instead of a table row. Only the local-language branch name and address are used here.
     */
    private void loadWebViewForPetrolPumpLinearPrinter() {
        String qrBase64 = generateQr();

        getValuesFromSharedPref("branch_name");
        String branchNameArabic = getValuesFromSharedPref("branch_name_local");

        String branchCaption = getValuesFromSharedPref("branch_caption");
        String branchLogo = getValuesFromSharedPref("branch_logo");
        getValuesFromSharedPref("branch_license_no");


        String headerTextSl = getValuesFromSharedPref("printer_header_sales_text");
        String headerTextSlR = getValuesFromSharedPref("printer_header_sales_return_text");
        String headerTextPr = getValuesFromSharedPref("printer_header_purchase_text");
        String headerTextPrR = getValuesFromSharedPref("printer_header_purchase_return_text");


        // Reformats the stored timestamp from "yyyy-MM-dd hh:mm:ss" to "dd-MM-yyyy"; time of day
        // is shown separately from convertedTime.
        String madeDate = AppDateUtils.getInstance().convertDateToOtherFormat(masterInfo.makedDateTime, "yyyy-MM-dd hh:mm:ss", "dd-MM-yyyy");
        if (!(getValuesFromSharedPref("party_balance_in_print").equals(""))) {
            getValuesFromSharedPref("party_balance_in_print");
        }


        String logo = "";
        String itemsList = "";

        // Opens the page with a small stylesheet; the @page margin of 1% and 10px print font keep
        // the narrow receipt compact.
        String content = "<html><style type='text/css'>" +
                "p {   font-size: 17px;}" +
                "span {   font-size: 16px;}" +
                "@page {   size: auto; margin: 1%;}" +
                "@media print {   html, body {   font-size: 10px;   }}" +
                "</style><body>";

        // logo included
        if (!(branchLogo.equals(null)) && !branchLogo.equals("") && !(branchLogo.equals("null"))) {
            // The logo is shown only when branch_logo is not empty and not the literal text
            // "null". Its file name is appended to a fixed server path and the image is fetched at
            // render time.
            logo = "<div style='text-align: center; margin-bottom: 5px'><img height='80px' " + "width='100px" + "' src='" + AppCons.BASE_URL + branchLogo + "'></div>";
        }

        // brand name included
        String brandName = "<h2 style='text-align: center; margin: 0px;'>" + branchNameArabic + "</h2>";

        //branch caption included
        if (!(branchCaption.equals(null)) && !branchCaption.equals("") && !(branchCaption.equals("null"))) {
            // The caption follows the same empty and "null" test as the logo, and is added under
            // the brand name only when a real value is stored.
            brandName += "<p style='text-align: center; margin: 0px; font-size: 19px;'>" + branchCaption + "</p>";
        }


        // branch address included
        String address = "<p style='text-align: center; margin: 0px;'>" + getValuesFromSharedPref("branch_location_local") + "</p>" + "<p style='text-align: center; margin: 0px;'>" + getValuesFromSharedPref("state_name_local") + ", " + getValuesFromSharedPref("country_name_local") + "</p>";

        // branch vat no included
        String vat = "<p style='text-align: center; margin: 0px;'>" + getValuesFromSharedPref("branch_gst_in") + " :" + getString(R.string.vat_no_col_text_ar) + "</p>";


        // PRINTER HEADER
        String printerHeaderMsg = "";


        // The table code picks which stored header text is printed: SL007 uses the sales text,
        // SL007R the sales-return text, PR006 the purchase text and PR006R the purchase-return
        // text. Any other code, or an empty or "null" text, leaves printerHeaderMsg empty.
        if (masterInfo.tableCode.equals("SL007")) {
            if (!(headerTextSl.equals(null)) && !headerTextSl.equals("") && !(headerTextSl.equals("null"))) {
                printerHeaderMsg = "<p style='text-align: center; margin: 0px;'>" + headerTextSl + "</p>";
            }
        } else if (masterInfo.tableCode.equals("SL007R")) {
            // Sales Return
            if (!(headerTextSlR.equals(null)) && !headerTextSlR.equals("") && !(headerTextSlR.equals("null"))) {
                printerHeaderMsg = "<p style='text-align: center; margin: 0px;'>" + headerTextSlR + "</p>";
            }

        } else if (masterInfo.tableCode.equals("PR006")) {
            // Purchase
            if (!(headerTextPr.equals(null)) && !headerTextPr.equals("") && !(headerTextPr.equals("null"))) {
                printerHeaderMsg = "<p style='text-align: center; margin: 0px;'>" + headerTextPr + "</p>";
            }

        } else if (masterInfo.tableCode.equals("PR006R")) {
            // Purchase Return
            if (!(headerTextPrR.equals(null)) && !headerTextPrR.equals("") && !(headerTextPrR.equals("null"))) {
                printerHeaderMsg = "<p style='text-align: center; margin: 0px;'>" + headerTextPrR + "</p>";
            }

        }


        // The invoice number cell falls back to masterId when invoiceNo is empty. Date and time
        // rows use the 30/40/30 split, so the value sits centred between the English and Arabic
        // labels.
        String invoiceInfo = "<hr><div style='display: flex; justify-content: space-between; font-weight: 400'><span>" + (!masterInfo.invoiceNo.isEmpty() ? masterInfo.invoiceNo : masterInfo.masterId) + "</span><span>" + getString(R.string.invoice_no_text_ar) + "</span></div>" + "<div style='display: flex; font-weight: 400'><span style='width: 30%;'>" + getString(R.string.invoice_date_text) + "</span><span style='width: 40%; text-align: center;'>" + madeDate + "</span><span style='width: 30%; text-align: end;'>" + getString(R.string.invoice_date_text_ar) + "</span></div>" + "<div style='display: flex; font-weight: 400'><span style='width: 30%;'>" + getString(R.string.invoice_time_text) + "</span><span style='width: 40%; text-align: center;'>" + convertedTime + "</span><span style='width: 30%; text-align: end;'>" + getString(R.string.invoice_time_text_ar) + "</span></div>";


        // Builds five rows per product; with three products the loop appends fifteen rows, all in
        // one growing string.
        for (int i = 0; i < productModelList.size(); i++) {

            // The price cell shows unit price plus tax, passed through round before formatting;
            // for example, price 10 and tax 1.5 print the rounded value of 11.5. Amount and VAT
            // show the stored netTotal and taxTotal.
            itemsList += "<div style='display: flex; font-weight: 400'><span style='width: 30%;'>" + getString(R.string.item_cap_text) + "</span><span style='width: 40%; text-align: center;'>" + escapeHtml(productModelList.get(i).productName) + "</span><span style='width: 30%; text-align: end;'>" + getString(R.string.item_cap_text_ar) + "</span></div>" +

                    "<div style='display: flex; font-weight: 400'><span style='width: 30%;'>" + getString(R.string.qty_cap_text) + "</span><span style='width: 40%; text-align: center;'>" + productModelList.get(i).quantity + "</span><span style='width: 30%; text-align: end;'>" + getString(R.string.qty_cap_text_ar) + "</span></div>" +

                    "<div style='display: flex; font-weight: 400'><span style='width: 30%;'>" + getString(R.string.price_cap_text) + "</span><span style='width: 40%; text-align: center;'>" + decimalFormat.format(round(productModelList.get(i).price + productModelList.get(i).tax)) + "</span><span style='width: 30%; text-align: end;'>" + getString(R.string.price_cap_text_ar) + "</span></div>" +

                    "<div style='display: flex; font-weight: 400'><span style='width: 30%;'>" + getString(R.string.amount_cap_text) + "</span><span style='width: 40%; text-align: center;'>" + decimalFormat.format(productModelList.get(i).netTotal) + "</span><span style='width: 30%; text-align: end;'>" + getString(R.string.amount_text_ar) + "</span></div>" +

                    "<div style='display: flex; font-weight: 400'><span style='width: 30%;'>" + getString(R.string.vat_no_col_text) + "</span><span style='width: 40%; text-align: center;'>" + decimalFormat.format(productModelList.get(i).taxTotal) + "</span><span style='width: 30%; text-align: end;'>" + getString(R.string.vat_no_col_text_ar) + "</span></div>";
        }


        // The payment method row is added once, after the loop, so it closes the item block even
        // when there are no items.
        itemsList += "<div style='display: flex; font-weight: 400'><span style='width: 30%;'>" + getString(R.string.pr_payment_text) + "</span><span style='width: 40%; text-align: center;'>" + escapeHtml(masterInfo.payMethodName) + "</span><span style='width: 30%; text-align: end;'>" + getString(R.string.pr_payment_text_ar) + "</span></div>";

        // Closes body and html here, so nothing can be appended after the QR block.
        // page-break-after on the thank-you line ends the receipt's page.
        String qr_available = "<hr><div style='text-align: center; margin: 10px 0 0 0'>" + "<img height='160px' width='160px' src='{IMAGE_PLACEHOLDER}'></div>" + "<div style='text-align: center; page-break-after: always'>" + getString(R.string.thank_you_for_shopping_with_us_text) + "</div></body></html>";

        // Fixed print order: logo, brand name, address, VAT, header message, invoice info, items,
        // QR/footer. An empty logo or header string simply drops out.
        content = content + logo + brandName + address + vat + printerHeaderMsg + invoiceInfo + itemsList + qr_available;
        // The single {IMAGE_PLACEHOLDER} token becomes the img src, holding whatever string
        // generateQr returned; the token is swapped only after concatenation because it lives
        // inside qr_available.
        content = content.replace("{IMAGE_PLACEHOLDER}", qrBase64);

        webView.loadData(content, "text/HTML", "UTF-8");
    }


    /**
     * Bilingual layout: the header can be turned off, and it adds party details, a six-column item
     * table, totals, optional discount and party balance rows, then the QR image.
     */
    private void loadWebViewForArabicAndEnglishPrinter() {
        String qrBase64 = generateQr();

        String branchNameArabic = getValuesFromSharedPref("branch_name_local");
        String branchLogo = getValuesFromSharedPref("branch_logo");
        String branchCaption = getValuesFromSharedPref("branch_caption");
        String branchLicenseNo = getValuesFromSharedPref("branch_license_no");

        String headerTextSl = getValuesFromSharedPref("printer_header_sales_text");
        String headerTextSlR = getValuesFromSharedPref("printer_header_sales_return_text");
        String headerTextPr = getValuesFromSharedPref("printer_header_purchase_text");
        String headerTextPrR = getValuesFromSharedPref("printer_header_purchase_return_text");


        String madeDate = AppDateUtils.getInstance().convertDateToOtherFormat(masterInfo.makedDateTime, "yyyy-MM-dd hh:mm:ss", "dd-MM-yyyy");
        // An empty printer_header preference counts as "1", so the branch header prints by
        // default; any other value except "1" replaces it with blank space.
        String printerHeader = !(getValuesFromSharedPref("printer_header").equals("")) ? getValuesFromSharedPref("printer_header") : "1";
        // An empty party_balance_in_print preference counts as "0", so balance rows are hidden
        // unless the value is exactly "1".
        String partyBalanceInPrint = !(getValuesFromSharedPref("party_balance_in_print").equals("")) ? getValuesFromSharedPref("party_balance_in_print") : "0";

        String logo = "";
        // Despite its name, this string is the HTML head and opening body tag; the logo is
        // appended to it below, so the logo lands before the header text.
        String thermalPrinterWidth = "<html><style type='text/css'>" + "@page {   size: auto; margin: 3%;}" + "@media print {   html, body {   font-size: 12px;   }}" + ".bg-div { display: flex; align-items: center; justify-content: space-between; font-weight: 500; padding: 5px 10px }" + "</style><body style='font-size: 12px;'>";
        // Built before the logo is appended, so the header-off variant never carries a logo; it is
        // only the opening markup plus a 100px empty gap.
        String printerBlankImg = thermalPrinterWidth + "<div style='margin-top: 100px'></div>";
        String content;

        // CHECK WHETHER THE PRINTER HEADER IS ON OR OFF
        if (printerHeader.equals("1")) {
            // logo included
            if (!(branchLogo.equals(null)) && !branchLogo.equals("") && !(branchLogo.equals("null"))) {
                // Same rule as the narrow layout: the image is included only for a non-empty value
                // that is not "null", here at a smaller 80x60 size.
                logo = "<div style='text-align: center; margin-bottom: 5px'><img height='60px' width='80px' src='" + AppCons.BASE_URL + branchLogo + "'></div>";
                thermalPrinterWidth += logo;
            }

            // brand name included
            String brandNameHeader = "<h2 style='text-align: center; margin: 0px;'>" + getValuesFromSharedPref("branch_name") + "</h2>" + "<h2 style='text-align: center; margin: 0px;'>" + branchNameArabic + "</h2>";
            //branch caption included
            if (!(branchCaption.equals(null)) && !branchCaption.equals("") && !(branchCaption.equals("null"))) {
                // Caption and licence number are each added only when their stored value is
                // neither empty nor "null", so either line can be missing on its own.
                brandNameHeader += "<p style='text-align: center; margin: 0px;'>" + branchCaption + "</p>";
            }

            // branch license included
            if (!(branchLicenseNo.equals(null)) && !branchLicenseNo.equals("") && !(branchLicenseNo.equals("null"))) {
                // The licence line is printed in this layout only; the narrow layout reads the
                // value and does not show it.
                brandNameHeader += "<p style='text-align: center; margin: 0px;'>" + branchLicenseNo + "</p>";
            }

            // branch address included
            String branchAddress = "<p style='text-align: center; margin: 0px;'>" + getValuesFromSharedPref("branch_location") + ", " + getValuesFromSharedPref("state_name") + ", " + getValuesFromSharedPref("country_name") + "</p>";

            // branch vat no included
            String branchVat = "<p style='text-align: center; margin: 0px;'>" + getString(R.string.vat_no_col_text) + " " + getValuesFromSharedPref("branch_gst_in") + "</p>";
            // branch contact no included
            String branchContact = "<p style='text-align: center; margin: 0px;'>" + getString(R.string.mob_text) + " " + getValuesFromSharedPref("branch_contact_no") + "</p>";


            // PRINTER HEADER
            String printerHeaderMsg = "";
            // Same table-code mapping as the narrow layout; an unmatched code prints no header
            // message.
            if (masterInfo.tableCode.equals("SL007")) {
                if (!(headerTextSl.equals(null)) && !headerTextSl.equals("") && !(headerTextSl.equals("null"))) {
                    printerHeaderMsg = "<p style='text-align: center; margin: 0px;'>" + headerTextSl + "</p>";
                }
            } else if (masterInfo.tableCode.equals("SL007R")) {
                // Sales Return
                if (!(headerTextSlR.equals(null)) && !headerTextSlR.equals("") && !(headerTextSlR.equals("null"))) {
                    printerHeaderMsg = "<p style='text-align: center; margin: 0px;'>" + headerTextSlR + "</p>";
                }

            } else if (masterInfo.tableCode.equals("PR006")) {
                // Purchase
                if (!(headerTextPr.equals(null)) && !headerTextPr.equals("") && !(headerTextPr.equals("null"))) {
                    printerHeaderMsg = "<p style='text-align: center; margin: 0px;'>" + headerTextPr + "</p>";
                }

            } else if (masterInfo.tableCode.equals("PR006R")) {
                // Purchase Return
                if (!(headerTextPrR.equals(null)) && !headerTextPrR.equals("") && !(headerTextPrR.equals("null"))) {
                    printerHeaderMsg = "<p style='text-align: center; margin: 0px;'>" + headerTextPrR + "</p>";
                }

            }

            // HEADER
            String header = brandNameHeader + branchAddress + branchVat + branchContact + printerHeaderMsg;
            // The header path uses the markup that includes the logo; content is then extended by
            // everything that follows, whichever branch was taken.
            content = thermalPrinterWidth + header;
        } else {
            // With the header off, the page starts with only the 100px gap, and invoice info
            // follows directly.
            content = printerBlankImg;
        }


        // INVOICE INFO
        String invoiceInfo = "<hr class='hr-bold-red'><div class='bg-div'><span>" + getString(R.string.invoice_no_col_text).toUpperCase() + " " + (!masterInfo.invoiceNo.isEmpty() ? masterInfo.invoiceNo : masterInfo.masterId) + "</span><span>" + getString(R.string.date_col_text).toUpperCase() + " " + madeDate + "</span><span>" + convertedTime + "</span></div>";

        // PARTY INFO
        String partyInfo = "<div style='padding: 5px 10px'>" + "<div style='display: flex; font-weight: bold;'><span style='width: 50%'>" + getString(R.string.bill_to_text) + "/" + getString(R.string.bill_to_text_ar) + "</span><span style='width: 50%'>" + getString(R.string.bill_from_text) + "/" + getString(R.string.bill_from_text_ar) + "</span></div>" + "<div style='display: flex;'><span style='width: 50%'>" + escapeHtml(masterInfo.partyName) + "</span><span style='width: 50%'>" + escapeHtml(masterInfo.addedUserName) + "</span></div>" + "<div style='display: flex;'><span style='width: 50%'>" + getString(R.string.vat_no_col_text) + " " + escapeHtml(masterInfo.partyTaxNo) + "</span><span style='width: 50%'>" + getString(R.string.mob_text) + " " + escapeHtml(masterInfo.addedUserMobNo) + "</span></div>";

        // A "return against" line is added only when returnedMasterId is non-empty. The empty
        // right span keeps the two 50% columns aligned with the rows above.
        if (!masterInfo.returnedMasterId.isEmpty()) {
            partyInfo += "<div style='display: flex;'><span style='width: 50%'>" + getString(R.string.return_against_col_text) + " " + masterInfo.returnedMasterId + "</span><span style='width: 50%'></span></div>";
        }
        // Closes the padded wrapper div opened at the start of partyInfo, whether or not the
        // return line was added.
        partyInfo += "</div>";

        // ITEMS HEADING
        String priceHeading = "<hr class='hr-lightbold-red'>" + "<div style='display: flex; font-weight: bold; margin-top: 5px; font-size: 12px'><span style='width: 8%'>" + getString(R.string.sl_no_cap_text) + "</span><span style='width: 20%'>" + getString(R.string.item_cap_text) + "</span><span style='width: 13%; text-align: center'>" + getString(R.string.qty_cap_text) + "</span><span style='width: 20%; text-align: center'>" + getString(R.string.rate_cap_text) + "</span><span style='width: 17%; text-align: center'>" + getString(R.string.tax_cap_text) + "</span><span style='width: 22%; text-align: right'>" + getString(R.string.total_cap_text) + "</span></div>" +
                "<div style='display: flex; font-weight: bold; margin-bottom: 5px; font-size: 12px'><span style='width: 8%'>" + getString(R.string.sl_no_cap_text_ar) + "</span><span style='width: 20%'>" + getString(R.string.item_cap_text_ar) + "</span><span style='width: 13%; text-align: center'>" + getString(R.string.qty_cap_text_ar) + "</span><span style='width: 20%; text-align: center'>" + getString(R.string.rate_cap_text_ar) + "</span><span style='width: 17%; text-align: center'>" + getString(R.string.tax_cap_text_ar) + "</span><span style='width: 22%; text-align: right'>" + getString(R.string.total_cap_text_ar) + "</span></div>" + "<hr class='hr-lightbold-grey'>";

        // Item widths match the heading's six columns: 8+20+13+20+17+22 = 100%. Each product takes
        // two rows: serial number plus both names, then the numbers under their columns.
        String items = "";
        for (int i = 0; i < productModelList.size(); i++) {
            double quantity = productModelList.get(i).quantity;
            double taxTotal = productModelList.get(i).taxTotal;
            double subTotal = productModelList.get(i).netTotal;
            // Serial numbers are i + 1, so the first product prints as 1. The name row spans 90%,
            // and English and local names are joined with "/".
            items += "<div style='display: flex; font-size: 12px'><span style='width: 8%'>" + (i + 1) + "</span><span style='width: 90%'>" + escapeHtml(productModelList.get(i).productName) + "/" + escapeHtml(productModelList.get(i).productNameLocal) + "</span></div>" + "<div style='display: flex; font-size: 12px'><span style='width: 8%'></span><span style='width: 20%'></span><span style='width: 13%; text-align: center'>" + productModelList.get(i).quantity + "</span><span style='width: 20%; text-align: center'>" + decimalFormat.format(productModelList.get(i).price) + "</span><span style='width: 17%; text-align: center'>" + decimalFormat.format(productModelList.get(i).taxTotal) + "</span><span style='width: 22%; text-align: right'>" + decimalFormat.format(productModelList.get(i).netTotal) + "</span></div>";
        }


        // BILL INFO
        String billInfo = "<hr class='hr-lightbold-red'><div style='display: flex; justify-content: space-between;'><span>" + getString(R.string.payment_method_text) + "/" + getString(R.string.payment_method_text_ar) + "</span><span>" + escapeHtml(masterInfo.payMethodName) + "</span></div>" + "<div style='display: flex; justify-content: space-between;'><span>" + getString(R.string.sub_total_cap_text) + "/" + getString(R.string.sub_total_cap_text_ar) + "</span><span>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.subTotal) + "</span></div>" + "<div style='display: flex; justify-content: space-between;'><span>" + getString(R.string.tax_cap_text) + "(" + taxPercInWords + "%)" + "/" + getString(R.string.tax_cap_text_ar) + "</span><span>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.taxTotal) + "</span></div>";
        // BILL INFO (DISCOUNT)
        if (discountOption) {
            // Discount uses masterInfo.discountAmt with the currency code prefixed, e.g. code
            // "SAR" and 5 print as SAR followed by the formatted 5.
            billInfo += "<div style='display: flex; justify-content: space-between;'><span>" + getString(R.string.discount_cap_text) + "/" + getString(R.string.discount_cap_text_ar) + "</span><span>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.discountAmt) + "</span></div>";
        }
        // Grand total is masterInfo.netTotal as stored; it is not recomputed from subtotal, tax
        // and discount here.
        billInfo += "<div style='display: flex; justify-content: space-between; font-weight: bold'><span>" + getString(R.string.grand_total_cap_text) + "/" + getString(R.string.grand_total_cap_text_ar) + "</span><span>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.netTotal) + "</span></div>";

        // PAYMENT INFO
        String paymentInfo = "";
        // party balance info if enabled
        if (partyBalanceInPrint.equals("1")) {
            // Four rows: old party balance, received amount (paymentAmt), bill balance
            // (balanceAmt) and the party's current total balance. The values are printed as given,
            // with no arithmetic between them.
            paymentInfo = "<hr><div style='display: flex; justify-content: space-between;'><span>" + getString(R.string.party_old_balance_cap_text) + "/" + getString(R.string.party_old_balance_cap_text_ar) + "</span><span>" + masterInfo.currencyCode + decimalFormat.format(partyOldBalance) + "</span></div>" + "<div style='display: flex; justify-content: space-between;'><span>" + getString(R.string.received_amt_cap_text) + "/" + getString(R.string.received_amt_cap_text_ar) + "</span><span>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.paymentAmt) + "</span></div>" + "<div style='display: flex; justify-content: space-between; font-weight: bold;'><span>" + getString(R.string.balance_cap_text) + "/" + getString(R.string.balance_cap_text_ar) + "</span><span>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.balanceAmt) + "</span></div>" + "<div style='display: flex; justify-content: space-between; font-weight: bold;'><span>" + getString(R.string.party_total_balance_cap_text) + "/" + getString(R.string.party_total_balance_cap_text_ar) + "</span><span>" + masterInfo.currencyCode + decimalFormat.format(partyCurrentBalance) + "</span></div>";
        }
        // QR CODE
        String qr_available = "<div style='text-align: center; margin: 10px 0 0 0'>" + "<img height='230px' width='230px' src='{IMAGE_PLACEHOLDER}'></div>";
        // Content Combined
        content += invoiceInfo + partyInfo + priceHeading + items + billInfo + paymentInfo + qr_available;
        // Thank You
        content += "<div style='text-align: center; page-break-after: always'>" + getString(R.string.thank_you_for_shopping_with_us_text) + "</div></body></html>";

        // Swaps the lone placeholder in the QR div for generateQr's string after all parts are
        // joined; the image here is larger, at 230px.
        content = content.replace("{IMAGE_PLACEHOLDER}", qrBase64);
        // The whole receipt is handed to the WebView as inline data, so the page is rebuilt from
        // scratch on every call.
        webView.loadData(content, "text/HTML", "UTF-8");
    }

    /**
     * Converts any value to text with String.valueOf, so null becomes "null", then encodes HTML
     * special characters, e.g. "A&B" becomes "A&amp;B" and "<" becomes "&lt;".
     */
    private static String escapeHtml(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

}
