/*
 * Builds printable receipts for one master record and its product lines as HTML strings and loads
 * them into a WebView: one builder prints bilingual English and Arabic labels, the other prints
 * Arabic labels with local-language names where they exist. Both builders follow the same steps.
 * They read branch and printer settings through getValuesFromSharedPref, then read the shared
 * fields masterInfo, productModelList, decimalFormat, discountOption, convertedTime and
 * taxPercInWords. They then append header, parties, item rows, totals and an optional payment
 * section in a fixed order. Last, they swap a placeholder token for the QR image source from
 * generateQr before calling webView.loadData.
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
import com.sydevia.caproerp.utils.AppLogger;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Receipt screen whose two builders assemble the HTML from a series of string appends in a fixed
 * order; it also serves as the PopupMenu item-click listener.
 */
public class MasterDetailsActivity extends SuperActivity implements PopupMenu.OnMenuItemClickListener {
    /**
     * Both values are joined straight into the receipt text, so they must be set before either
     * builder runs; a null prints as the word null, because Java string concatenation turns a null
     * into that text.
     */
    private String convertedTime, taxPercInWords;
    /**
     * Target of both builders: each one replaces the whole page through loadData and does not add
     * to the current page.
     */
    private WebView webView;
    /**
     * Line items printed one row each, in list order; it starts empty, so a receipt built before
     * it is filled has a header and totals but no item rows.
     */
    private List<ProductModel> productModelList = new ArrayList<>();
    /**
     * Stays null until it is assigned; both builders dereference it on their first uses of it, so
     * it must hold the record before either is called.
     */
    private MasterModel masterInfo = null;
    /**
     * Defaults to true, so the discount row prints unless something sets this to false.
     */
    private boolean discountOption = true;
    /**
     * Formats every money amount and the per-unit price; it must be non-null before a builder
     * runs, or the first formatted value throws.
     */
    private DecimalFormat decimalFormat;

    /**
     * Escapes HTML-special characters in record and product text so that a name such as A&B prints
     * as A&amp;B instead of breaking the markup; a null input stays null and then prints as null
     * when joined.
     */
    private static String htmlText(String value) {
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    /**
     * Bilingual receipt: every label pairs the English resource with its _ar twin separated by a
     * slash, and both the branch name and its local name are printed as headings.
     */
    private void loadWebViewForPetrolPumpPrinterEn() {
        // This token is written into the QR img src while building and is replaced only once the
        // whole page string is done.
        String srcCode = "{IMAGE_PLACEHOLDER}";
        // The QR source is fetched before any HTML is built, so it does not depend on anything
        // appended below.
        String base64ImgSrc = generateQr();

        // Each setting is read once into a local because several of them are checked and then
        // printed.
        String branchName = getValuesFromSharedPref("branch_name");
        String branchNameLocal = getValuesFromSharedPref("branch_name_local");
        String branchCaption = getValuesFromSharedPref("branch_caption");
        String branchLogo = getValuesFromSharedPref("branch_logo");
        String branchLicenseNo = getValuesFromSharedPref("branch_license_no");
        String headerSalesTxt = getValuesFromSharedPref("printer_header_sales_text");
        AppLogger.log(headerSalesTxt);
        String headerSalesReturnTxt = getValuesFromSharedPref("printer_header_sales_return_text");
        String headerPurchaseTxt = getValuesFromSharedPref("printer_header_purchase_text");
        String headerPurchaseReturnTxt = getValuesFromSharedPref("printer_header_purchase_return_text");

        // makedDateTime is parsed as yyyy-MM-dd hh:mm:ss and printed as dd-MM-yyyy; the time part
        // comes from the separate convertedTime field.
        AppDateUtils appDateUtils = AppDateUtils.getInstance();
        String convertedDate = appDateUtils.convertDateToOtherFormat(masterInfo.makedDateTime, "yyyy-MM-dd hh:mm:ss", "dd-MM-yyyy");

        // The payment section needs the exact text 1: an empty setting keeps the default 0, and
        // any other value such as true also hides the section.
        String balanceInPrint = "0";
        // The setting is read a second time on assignment, so the value tested and the value
        // stored come from two separate reads.
        if (!getValuesFromSharedPref("party_balance_in_print").equals(""))
            balanceInPrint = getValuesFromSharedPref("party_balance_in_print");

        String print;
        // The print CSS sets automatic page size, a 1% margin and a 10px base font for the
        // bilingual layout.
        print = "<html>" +
                "<style type='text/css'>" +
                "@page {" +
                "   size: auto;" +
                " margin: 1%;" +
                "}" +
                "@media print {" +
                "   html, body {" +
                "   font-size: 10px;" +
                "   }" +
                "}" +
                "</style>" +
                "<body>";
        // The logo block is added only when the setting is non-empty and not the literal text
        // null, which covers a value that was saved as that word; the stored file name is appended
        // to a fixed base path.
        if (!branchLogo.equals(null) && !branchLogo.equals("") && !branchLogo.equals("null"))
            print += "<div style='text-align: center; margin-bottom: 5px'><img height='80px' width='100px' src='" + AppCons.BASE_URL + branchLogo + "'></div>";
        // Both names are printed without a presence check, so an empty local name still yields an
        // empty heading element.
        print += "<h2 style='text-align: center; margin: 0px;'>"
                + branchName
                + "</h2>" +
                "<h2 style='text-align: center; margin: 0px;'>"
                + branchNameLocal
                + "</h2>";

        // The caption and the licence line use the same rule as the logo: they are skipped when
        // empty or when they hold the text null.
        if (!branchCaption.equals(null) && !branchCaption.equals("") && !branchCaption.equals("null"))
            print += "<p style='text-align: center; margin: 0px;'>"
                    + branchCaption
                    + "</p>";

        if (!branchLicenseNo.equals(null) && !branchLicenseNo.equals("") && !branchLicenseNo.equals("null"))
            print += "<p style='text-align: center; margin: 0px;'>"
                    + branchLicenseNo
                    + "</p>";

        // The address is built from location, state and country, and the VAT and mobile values are
        // added without any check, so missing settings show as blank fields after their labels.
        print += "<p style='text-align: center; margin: 0px;'>"
                + getValuesFromSharedPref("branch_location")
                + ", "
                + getValuesFromSharedPref("state_name")
                + ", "
                + getValuesFromSharedPref("country_name")
                + "</p>" +
                "<p style='text-align: center; margin: 0px;'>"
                + getString(R.string.vat_no_col_text)
                + " "
                + getValuesFromSharedPref("branch_gst_in")
                + "</p>" +
                "<p style='text-align: center; margin: 0px;'>"
                + getString(R.string.mob_text)
                + " "
                + getValuesFromSharedPref("branch_contact_no")
                + "</p>";

        // tableCode picks which header setting to print; only SL007, SL007R, PR006 and PR006R have
        // one, so any other code adds no header line.
        if (masterInfo.tableCode.equals("SL007")) {
            if (!headerSalesTxt.equals(null) && !headerSalesTxt.equals("") && !headerSalesTxt.equals("null"))
                print += "<p style='text-align: center; margin: 0px;'>"
                        + headerSalesTxt
                        + "</p>";
        } else if (masterInfo.tableCode.equals("SL007R")) {
            if (!headerSalesReturnTxt.equals(null) && !headerSalesReturnTxt.equals("") && !headerSalesReturnTxt.equals("null"))
                print += "<p style='text-align: center; margin: 0px;'>"
                        + headerSalesReturnTxt
                        + "</p>";
        } else if (masterInfo.tableCode.equals("PR006")) {
            if (!headerPurchaseTxt.equals(null) && !headerPurchaseTxt.equals("") && !headerPurchaseTxt.equals("null"))
                print += "<p style='text-align: center; margin: 0px;'>"
                        + headerPurchaseTxt
                        + "</p>";
        } else if (masterInfo.tableCode.equals("PR006R")) {
            if (!headerPurchaseReturnTxt.equals(null) && !headerPurchaseReturnTxt.equals("") && !headerPurchaseReturnTxt.equals("null"))
                print += "<p style='text-align: center; margin: 0px;'>"
                        + headerPurchaseReturnTxt
                        + "</p>";
        }
        // The hr rules divide the receipt into header, invoice line, parties, item table, totals
        // and payment sections.
        print += "<hr>";
        // When invoiceNo is empty, masterId is printed instead; the date and time are joined with
        // a dot, giving day-month-year.time.
        print += "<div style='display: flex; justify-content: space-between; font-weight: 500'>" +
                "<span>"
                + getString(R.string.invoice_no_col_text)
                + " "
                + (!masterInfo.invoiceNo.isEmpty() ? masterInfo.invoiceNo : masterInfo.masterId)
                + "</span>" +
                "<span>"
                + getString(R.string.date_col_text)
                + " "
                + convertedDate
                + "."
                + convertedTime
                + "</span>" +
                "</div>" +
                "<hr>";
        // The bill-to column holds the party and the bill-from column holds the user who added the
        // record; each 50% span lines up with the one below it.
        print += "<div style='display: flex; font-weight: bold'>" +
                "<span style='width: 50%'>"
                + getString(R.string.bill_to_text)
                + "/"
                + getString(R.string.bill_to_text_ar)
                + "</span>" +
                "<span style='width: 50%'>"
                + getString(R.string.bill_from_text)
                + "/"
                + getString(R.string.bill_from_text_ar)
                + "</span>" +
                "</div>" +
                "<div style='display: flex;'>" +
                "<span style='width: 50%'>"
                + htmlText(masterInfo.partyName)
                + "</span>" +
                "<span style='width: 50%'>"
                + htmlText(masterInfo.addedUserName)
                + "</span>" +
                "</div>" +
                "<div style='display: flex;'>" +
                "<span style='width: 50%'>"
                + getString(R.string.vat_no_col_text)
                + " "
                + htmlText(masterInfo.partyTaxNo)
                + "</span>" +
                "<span style='width: 50%'>"
                + getString(R.string.mob_text)
                + " "
                + htmlText(masterInfo.addedUserMobNo)
                + "</span>" +
                "</div>";

        // The returned-against line appears only for records that carry a returnedMasterId; the
        // second empty span keeps the two-column grid.
        if (!masterInfo.returnedMasterId.isEmpty()) {
            print += "<div style='display: flex;'>" +
                    "<span style='width: 50%'>"
                    + getString(R.string.return_against_col_text)
                    + " "
                    + htmlText(masterInfo.returnedMasterId)
                    + "</span>" +
                    "<span style='width: 50%'></span>" +
                    "</div>";
        }
        print += "<hr>";
        // Two header rows, English then Arabic, use the same 35/25/15/25 percent widths as the
        // item rows so that the columns line up.
        print += "<div style='display: flex; font-weight: 500; font-size: 14px'>" +
                "<span style='width: 35%'>"
                + getString(R.string.name_cap_text)
                + "</span>" +
                "<span style='width: 25%; text-align: center'>"
                + getString(R.string.price_cap_text)
                + "</span>" +
                "<span style='width: 15%; text-align: center'>"
                + getString(R.string.litre_cap_text)
                + "</span>" +
                "<span style='width: 25%; text-align: center'>"
                + getString(R.string.total_cap_text)
                + "</span>" +
                "</div>" +
                "<div style='display: flex; font-weight: 500; font-size: 14px'>" +
                "<span style='width: 35%'>"
                + getString(R.string.name_cap_text_ar)
                + "</span>" +
                "<span style='width: 25%; text-align: center'>"
                + getString(R.string.price_cap_text_ar)
                + "</span>" +
                "<span style='width: 15%; text-align: center'>"
                + getString(R.string.litre_cap_text_ar)
                + "</span>" +
                "<span style='width: 25%; text-align: center'>"
                + getString(R.string.total_cap_text_ar)
                + "</span>" +
                "</div>";
        print += "<hr>";
        // One flex row per product; an empty list simply leaves the table body empty between the
        // two rules.
        for (int i = 0; i < productModelList.size(); i++) {
            ProductModel model = productModelList.get(i);

            // The price column shows the unit price with tax, for example price 10 and tax 1.5
            // give 11.5 before round and decimalFormat; the quantity is printed raw, while the
            // total column is the stored netTotal and is not recomputed here.
            print += "<div style='display: flex; font-size: 14px'>" +
                    "<span style='width: 35%'>"
                    + htmlText(model.productName)
                    + "/"
                    + htmlText(model.productNameLocal)
                    + "</span>" +
                    "<span style='width: 25%; text-align: center'>"
                    + decimalFormat.format(round((model.price + model.tax)))
                    + "</span>" +
                    "<span style='width: 15%; text-align: center'>"
                    + model.quantity
                    + "</span>" +
                    "<span style='width: 25%; text-align: center'>"
                    + decimalFormat.format(model.netTotal)
                    + "</span>" +
                    "</div>";
        }
        print += "<hr>";
        // Subtotal and tax are taken from masterInfo as they are, not summed from the item rows;
        // the tax label carries taxPercInWords followed by a % sign.
        print += "<div style='display: flex; justify-content: space-between;'>" +
                "<span>"
                + getString(R.string.sub_total_cap_text)
                + "/"
                + getString(R.string.sub_total_cap_text_ar)
                + "</span>" +
                "<span>"
                + masterInfo.currencyCode
                + decimalFormat.format(masterInfo.subTotal)
                + "</span>" +
                "</div>" +

                "<div style='display: flex; justify-content: space-between;'>" +
                "<span>"
                + getString(R.string.tax_cap_text)
                + "("
                + taxPercInWords
                + "%)"
                + "/"
                + getString(R.string.tax_cap_text_ar)
                + "</span>" +
                "<span>"
                + masterInfo.currencyCode
                + decimalFormat.format(masterInfo.taxTotal)
                + "</span>" +
                "</div>";

        // The discount row depends only on discountOption, so it prints even when discountAmt is
        // zero.
        if (discountOption) {
            print += "<div style='display: flex; justify-content: space-between;'>" +
                    "<span>"
                    + getString(R.string.discount_cap_text)
                    + "/"
                    + getString(R.string.discount_cap_text_ar)
                    + "</span>" +
                    "<span>"
                    + masterInfo.currencyCode
                    + decimalFormat.format(masterInfo.discountAmt)
                    + "</span>" +
                    "</div>";
        }
        // The grand total is masterInfo.netTotal, shown in bold with the currency code placed
        // right in front of the number and no space between them.
        print += "<div style='display: flex; justify-content: space-between; font-weight: bold'>" +
                "<span>"
                + getString(R.string.grand_total_cap_text)
                + "/"
                + getString(R.string.grand_total_cap_text_ar)
                + "</span>" +
                "<span>"
                + masterInfo.currencyCode
                + decimalFormat.format(masterInfo.netTotal)
                + "</span>" +
                "</div>";

        // Received amount and balance print only when the setting is exactly 1, and both come
        // straight from masterInfo.
        if (balanceInPrint.equals("1")) {
            print += "<hr>";
            print += "<div style='display: flex; justify-content: space-between;'>" +
                    "<span>"
                    + getString(R.string.received_amt_cap_text)
                    + "/"
                    + getString(R.string.received_amt_cap_text_ar)
                    + "</span>" +
                    "<span>"
                    + masterInfo.currencyCode
                    + decimalFormat.format(masterInfo.paymentAmt)
                    + "</span>" +
                    "</div>" +
                    "<div style='display: flex; justify-content: space-between; font-weight: bold;'>" +
                    "<span>"
                    + getString(R.string.balance_cap_text)
                    + "/"
                    + getString(R.string.balance_cap_text_ar)
                    + "</span>" +
                    "<span>"
                    + masterInfo.currencyCode
                    + decimalFormat.format(masterInfo.balanceAmt)
                    + "</span>" +
                    "</div>";
        }

        // The QR image and the thank-you text close the page; page-break-after ends the printed
        // page after the final line.
        print += "<div style='text-align: center; margin: 10px 0 0 0'><img height='160px' width='160px' src='" + srcCode + "'></div>" +
                "<div style='text-align: center; page-break-after: always'>"
                + getString(R.string.thank_you_for_shopping_with_us_text)
                + "</div>" +
                "</body>" +
                "</html>";
        // the placeholder is swapped for the generated QR image source
        print = print.replace(srcCode, base64ImgSrc);
        // The finished string is passed with the text/HTML mime type and UTF-8 so that the WebView
        // renders the receipt, including the Arabic text.
        webView.loadData(print, "text/HTML", "UTF-8");
    }

    /**
     * Arabic-only receipt: it uses _ar labels only and places each value before its label, so in
     * the space-between rows the value sits on the left and the label on the right.
     */
    private void loadWebViewForPetrolPumpPrinterAr() {
        // Same token and replacement scheme as the bilingual builder.
        String srcCode = "{IMAGE_PLACEHOLDER}";

        // The local branch name is read here and is replaced by branch_name below when it is
        // empty.
        String branchNameLocal = getValuesFromSharedPref("branch_name_local");
        String branchCaption = getValuesFromSharedPref("branch_caption");
        String branchLicenseNo = getValuesFromSharedPref("branch_license_no");
        String branchLogo = getValuesFromSharedPref("branch_logo");
        String headerSalesTxt = getValuesFromSharedPref("printer_header_sales_text");
        String headerSalesReturnTxt = getValuesFromSharedPref("printer_header_sales_return_text");
        String headerPurchaseTxt = getValuesFromSharedPref("printer_header_purchase_text");
        String headerPurchaseReturnTxt = getValuesFromSharedPref("printer_header_purchase_return_text");

        // Party and user names prefer their local forms and fall back to the English names when
        // the local ones are empty, so a record with no local names still shows names.
        String partyName = masterInfo.partyNameLocal == "" || masterInfo.partyNameLocal == null || masterInfo.partyNameLocal.isEmpty() ? masterInfo.partyName : masterInfo.partyNameLocal;
        String addedUserName = masterInfo.addedUserNameLocal == "" || masterInfo.addedUserNameLocal == null || masterInfo.addedUserNameLocal.isEmpty() ? masterInfo.addedUserName : masterInfo.addedUserNameLocal;
        // Here the QR source is requested only after the names are resolved, unlike the bilingual
        // builder, where it is the first call.
        String base64ImgSrc = generateQr();

        AppDateUtils appDateUtils = AppDateUtils.getInstance();
        String convertedDate = appDateUtils.convertDateToOtherFormat(masterInfo.makedDateTime, "yyyy-MM-dd hh:mm:ss", "dd-MM-yyyy");
        // The payment-section switch works as in the bilingual builder: only the exact text 1
        // shows it.
        String balanceInPrint = "0";
        if (!getValuesFromSharedPref("party_balance_in_print").equals(""))
            balanceInPrint = getValuesFromSharedPref("party_balance_in_print");

        String print;
        // A 15px print font is used here, larger than the 10px font of the bilingual layout.
        print = "<html>" +
                "<style type='text/css'>" +
                "@page {" +
                "   size: auto;" +
                " margin: 1%;" +
                "}" +
                "@media print {" +
                "   html, body {" +
                "   font-size: 15px;" +
                "    }" +
                "}" +
                "</style>" +
                "<body>";
        // Same logo rule as above: skipped when empty or when it holds the text null.
        if (!branchLogo.equals(null) && !branchLogo.equals("") && !branchLogo.equals("null"))
            print += "<div style='text-align: center; margin-bottom: 5px'><img height='80px' width='100px' " +
                    "src='" + AppCons.BASE_URL + branchLogo + "'></div>";
        // A single h1 holds the local branch name, or branch_name when the local value is null or
        // empty.
        print += "<h1 style='text-align: center; margin: 0px;'>";
        if (branchNameLocal == null || branchNameLocal.isEmpty())
            print += getValuesFromSharedPref("branch_name");
        else
            print += branchNameLocal;
        print += "</h1>";

        // Caption and licence are printed unlabelled, each only when non-empty and not null.
        if (!branchCaption.equals(null) && !branchCaption.equals("") && !branchCaption.equals("null"))
            print += "<p style='text-align: center; margin: 0px;'>" + branchCaption + "</p>";

        if (!branchLicenseNo.equals(null) && !branchLicenseNo.equals("") && !branchLicenseNo.equals("null"))
            print += "<p style='text-align: center; margin: 0px;'>" + branchLicenseNo + "</p>";

        // The address uses the _local settings, and the VAT and mobile values come before their
        // Arabic labels with a colon between them.
        print +=
                "<p style='text-align: center; margin: 0px;'>"
                        + getValuesFromSharedPref("branch_location_local")
                        + ", "
                        + getValuesFromSharedPref("state_name_local")
                        + ", "
                        + getValuesFromSharedPref("country_name_local")
                        + "</p>" +
                        "<p style='text-align: center; margin: 0px;'>"
                        + getValuesFromSharedPref("branch_gst_in")
                        + " :" + getString(R.string.vat_no_col_text_ar)
                        + "</p>" +
                        "<p style='text-align: center; margin: 0px;'>"
                        + getValuesFromSharedPref("branch_contact_no")
                        + " :" + getString(R.string.mob_text_ar)
                        + "</p>";
        // The header text is chosen per tableCode exactly as in the bilingual builder.
        if (masterInfo.tableCode.equals("SL007")) {
            if (!headerSalesTxt.equals(null) && !headerSalesTxt.equals("") && !headerSalesTxt.equals("null"))
                print += "<p style='text-align: center; margin: 0px;'>" + headerSalesTxt + "</p>";
        } else if (masterInfo.tableCode.equals("SL007R")) {
            if (!headerSalesReturnTxt.equals(null) && !headerSalesReturnTxt.equals("") && !headerSalesReturnTxt.equals("null"))
                print += "<p style='text-align: center; margin: 0px;'>" + headerSalesReturnTxt + "</p>";
        } else if (masterInfo.tableCode.equals("PR006")) {
            if (!headerPurchaseTxt.equals(null) && !headerPurchaseTxt.equals("") && !headerPurchaseTxt.equals("null"))
                print += "<p style='text-align: center; margin: 0px;'>" + headerPurchaseTxt + "</p>";
        } else if (masterInfo.tableCode.equals("PR006R")) {
            if (!headerPurchaseReturnTxt.equals(null) && !headerPurchaseReturnTxt.equals("") && !headerPurchaseReturnTxt.equals("null"))
                print += "<p style='text-align: center; margin: 0px;'>" + headerPurchaseReturnTxt + "</p>";
        }
        print += "<hr>";
        // Invoice number, with the masterId fallback, and date are each on their own row; date and
        // time are joined by a bullet here instead of a dot.
        print += "<div style=' font-weight: 500; display: flex; justify-content: space-between;'>" +
                "<span>"
                + (!masterInfo.invoiceNo.isEmpty() ? masterInfo.invoiceNo : masterInfo.masterId)
                + "</span>" +
                "<span>" + getString(R.string.invoice_no_text_ar) + "</span>" +
                "</div>" +
                "<div style=' font-weight: 500; display: flex; justify-content: space-between;'>" +
                "<span>"
                + convertedDate
                + " "
                + "\u2022"
                + " "
                + convertedTime
                + "</span>" +
                "<span>" + getString(R.string.invoice_date_text_ar) + "</span>" +
                "</div>";

        print += "<hr>";
        // The parties use the local-first names resolved above, while the tax number and mobile
        // are printed bare, without labels.
        print += "<div style='display: flex; font-weight: bold'>" +
                "<span style='width: 50%'>" + getString(R.string.bill_to_text_ar) + "</span>" +
                "<span style='width: 50%'>" + getString(R.string.bill_from_text_ar) + "</span>" +
                "</div>" +
                "<div style='display: flex;'>" +
                "<span style='width: 50%'>" + htmlText(partyName) + "</span>" +
                "<span style='width: 50%'>" + htmlText(addedUserName) + "</span>" +
                "</div>" +
                "<div style='display: flex;'>" +
                "<span style='width: 50%'>" + htmlText(masterInfo.partyTaxNo) + "</span>" +
                "<span style='width: 50%'>" + htmlText(masterInfo.addedUserMobNo) + "</span>" +
                "</div>";
        // The return reference prints only when it is set, with the value first, then a colon and
        // the Arabic label.
        if (!masterInfo.returnedMasterId.isEmpty()) {
            print += "<div style='display: flex;'>" +
                    "<span style='width: 50%'>" + htmlText(masterInfo.returnedMasterId) + " :" + getString(R.string.return_against_col_text_ar) + "</span>" +
                    "<span style='width: 50%'></span>" +
                    "</div>";
        }
        print += "<hr>";
        // A single Arabic header row uses the same four column widths as the item rows.
        print += "<div style='display: flex; font-weight: 500'>" +
                "<span style='width: 35%'>" + getString(R.string.name_cap_text_ar) + "</span>" +
                "<span style='width: 25%; text-align: center'>" + getString(R.string.price_cap_text_ar) + "</span>" +
                "<span style='width: 15%; text-align: center'>" + getString(R.string.litre_cap_text_ar) + "</span>" +
                "<span style='width: 25%; text-align: center'>" + getString(R.string.total_cap_text_ar) + "</span>" +
                "</div>";
        print += "<hr>";
        // Product rows follow the list order, one per item.
        for (int i = 0; i < productModelList.size(); i++) {
            ProductModel model = productModelList.get(i);

            // Each row shows the local product name when non-empty, or else the English name, and
            // the unit price with tax computed as in the bilingual rows.
            print += "<div style='display: flex;'>" +
                    "<span style='width: 35%'>"
                    + htmlText(!model.productNameLocal.isEmpty() ? model.productNameLocal : model.productName)
                    + "</span>" +
                    "<span style='width: 25%; text-align: center'>"
                    + decimalFormat.format(round(model.price + model.tax))
                    + "</span>" +
                    "<span style='width: 15%; text-align: center'>"
                    + model.quantity
                    + "</span>" +
                    "<span style='width: 25%; text-align: center'>"
                    + decimalFormat.format(model.netTotal)
                    + "</span>" +
                    "</div>";
        }
        print += "<hr>";
        // Totals come from masterInfo; the tax row ends with a fixed literal label after
        // taxPercInWords and its % sign.
        print += "<div style='display: flex; justify-content: space-between;'>" +
                "<span>"
                + masterInfo.currencyCode
                + decimalFormat.format(masterInfo.subTotal)
                + "</span>" +
                "<span>" + getString(R.string.sub_total_cap_text_ar) + "</span>" +
                "</div>" +
                "<div style='display: flex; justify-content: space-between;'>" +
                "<span>"
                + masterInfo.currencyCode
                + decimalFormat.format(masterInfo.taxTotal)
                + "</span>" +
                "<span>("
                + taxPercInWords
                + "%)\u064a\u0634\u0645\u0644 \u0636\u0631\u064a\u0628\u0629 \u0642\u064a\u0645\u0629 \u0645\u0636\u0627\u0641\u0629</span>" +
                "</div>";
        // The discount row appears under the same discountOption rule as in the bilingual receipt.
        if (discountOption) {
            print += "<div style='display: flex; justify-content: space-between;'>" +
                    "<span>"
                    + masterInfo.currencyCode
                    + decimalFormat.format(masterInfo.discountAmt)
                    + "</span>" +
                    "<span>" + getString(R.string.discount_cap_text_ar) + "</span>" +
                    "</div>";
        }
        // The grand total is netTotal in bold, with the value first.
        print += "<div style='display: flex; justify-content: space-between; font-weight: bold'>" +
                "<span>"
                + masterInfo.currencyCode
                + decimalFormat.format(masterInfo.netTotal)
                + "</span>" +
                "<span>" + getString(R.string.grand_total_cap_text_ar) + "</span>" +
                "</div>";
        // Received and balance rows print only when the setting is exactly 1.
        if (balanceInPrint.equals("1")) {
            print += "<hr>";
            print += "<div style='display: flex; justify-content: space-between;'>" +
                    "<span>"
                    + masterInfo.currencyCode
                    + decimalFormat.format(masterInfo.paymentAmt)
                    + "</span>" +
                    "<span>" + getString(R.string.received_amt_cap_text_ar) + "</span>" +
                    "</div>" +
                    "<div style='display: flex; justify-content: space-between; font-weight: bold;'>" +
                    "<span>"
                    + masterInfo.currencyCode
                    + decimalFormat.format(masterInfo.balanceAmt)
                    + "</span>" +
                    "<span>" + getString(R.string.balance_cap_text_ar) + "</span>" +
                    "</div>";
        }


        // The closing QR block and the Arabic thank-you text end the page with a page break.
        print += "<div style='text-align: center; margin: 10px 0 0 0'><img height='160px' width='160px' src='" + srcCode + "'></div>" +
                "<div style='text-align: center; page-break-after: always'>" + getString(R.string.thank_you_for_shopping_with_us_text_ar)
                + "</div>" +
                "</body>" +
                "</html>";
        // the placeholder is swapped for the generated QR image source
        print = print.replace(srcCode, base64ImgSrc);
        // The page is loaded as in the bilingual builder, replacing whatever the WebView showed
        // before.
        webView.loadData(print, "text/HTML", "UTF-8");
    }
}
