/*
 * Builds a printable invoice as one HTML string and loads it into the activity's WebView. The
 * render method reads branch settings from shared preferences and invoice data from masterInfo and
 * productModelList. Those fields, plus decimalFormat, convertedTime and taxPercInWords, must be
 * set before it runs. Markup is appended in page order: styles, an optional branch header, the
 * invoice and party block, one row per product with running totals, then a summary column. Most
 * interpolated text passes through escapeHtml, and the QR value is substituted into an image
 * placeholder as the very last edit.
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
 * The fields below are only read by the render method, so whatever fills them has to finish before
 * that method is called.
 */
public class MasterDetailsActivity extends SuperActivity implements PopupMenu.OnMenuItemClickListener {

    private WebView webView;
    /**
     * Starts empty rather than null, so rendering with no products gives zero item rows and
     * subtotal figures of 0 instead of failing in the loop.
     */
    private List<ProductModel> productModelList = new ArrayList<>();
    /**
     * Dereferenced at the start of rendering, so calling the render method while this is still
     * null throws a NullPointerException.
     */
    private MasterModel masterInfo = null;
    /**
     * Defaults to true, which adds a discount row to the summary column.
     */
    private boolean discountOption = true;
    /**
     * Every money amount in the invoice is formatted through this, so it must be assigned before
     * rendering.
     */
    private DecimalFormat decimalFormat = null;
    /**
     * The old balance is always printed. The current balance is printed only when the
     * party_balance_in_print setting is exactly "1".
     */
    private double partyOldBalance = 0, partyCurrentBalance = 0;
    /**
     * Appended after the reformatted date, joined by a period, and inserted without escaping.
     */
    private String convertedTime;
    /**
     * Printed inside parentheses before a percent sign in the tax label of the summary column.
     */
    private String taxPercInWords;

    private void loadWebViewForPDFPrinterEn() {

        // Generated up front and held until the end, where it replaces the image placeholder in
        // the bank details block.
        String qrCode = generateQr();

        // Each optional value below is later treated as absent when it is empty or holds the
        // literal text "null".
        String branchCaption = getValuesFromSharedPref("branch_caption");
        String branchLogo = getValuesFromSharedPref("branch_logo");
        String branchLicenseNo = getValuesFromSharedPref("branch_license_no");
        String printerHeaderSales = getValuesFromSharedPref("printer_header_sales_text");
        String printerHeaderSalesReturn = getValuesFromSharedPref("printer_header_sales_return_text");
        String printerHeaderPurchase = getValuesFromSharedPref("printer_header_purchase_text");
        String printerHeaderPurchaseReturn = getValuesFromSharedPref("printer_header_purchase_return_text");

        // Keeps only the day-month-year date; the time part of the invoice line comes from
        // convertedTime instead.
        String makeDateTime = AppDateUtils.getInstance().convertDateToOtherFormat(masterInfo.makedDateTime, "yyyy-MM-dd hh:mm:ss", "dd-MM-yyyy");
        // Escaped once and prefixed directly to every amount with no space.
        String currencyCode = escapeHtml(masterInfo.currencyCode);

        // Defaults: the header is shown ("1") and party balances are hidden ("0"). A stored empty
        // string keeps the default.
        String printerHeader = "1";
        String partyBalanceSetting = "0";

        // Any non-empty stored value replaces the default, but later checks enable the feature
        // only for the exact text "1".
        if (!getValuesFromSharedPref("printer_header").equals("")) {
            printerHeader = getValuesFromSharedPref("printer_header");
        }

        if (!getValuesFromSharedPref("party_balance_in_print").equals("")) {
            partyBalanceSetting = getValuesFromSharedPref("party_balance_in_print");
        }

        // Accumulates the document head and branch block; it becomes the start of
        // footerumBottomHeader below.
        String htmlWelcome = "<html>";
        // Page rules give an automatic page size with 3% margins. This string also opens the style
        // element that is closed after the class rules.
        String style = "<style type='text/css'>@page {" +
                "   size: auto; margin: 3%;" +
                "}" +
                "@media print {" +
                "   html, body {" +
                "   font-size: 13px;" +
                "   }" +
                "}";
        // Thick and medium dark-red rules and a grey rule, used as separators between the invoice
        // sections.
        String hrBoldRed = ".hr-bold-red { height: 7px; border: none; background: darkred; margin-bottom: 0; margin-top: 5px; }";
        String hrLightBoldRed = ".hr-lightbold-red { height: 4px; border: none; background: darkred; margin-bottom: 0; margin-top: 5px; }";
        String hrLightBoldGrey = ".hr-lightbold-grey { height: 4px; border: none; background: lightgray; margin-bottom: 5px; }";
        // Flex row that puts the invoice number and the date at opposite ends of a grey banner.
        String bgRowGrey = ".bg-div { display: flex; align-items: center; justify-content: space-between; font-weight: 500; height: 20px; background: lightgrey; padding: 10px }";


        String mainStyle = style + hrBoldRed + hrLightBoldRed + hrLightBoldGrey + bgRowGrey;

        htmlWelcome += mainStyle;


        htmlWelcome += "</style><body style='font-size: 11px;'>";
        // Branch header block, shown only when the printer header setting is on
        if (printerHeader.equals("1")) {
            // The logo URL is a fixed base path followed by the escaped stored file name.
            if (!branchLogo.equals(null) && !branchLogo.equals("") && !branchLogo.equals("null")) {
                htmlWelcome += "<div style='text-align: center; margin-bottom: 5px'><img height='80px' width='100px' src='" + AppCons.BASE_URL + escapeHtml(branchLogo) + "'></div>";
            }

            // Builds a copy that includes the branch name, then writes it back to htmlWelcome once
            // the address, VAT and mobile lines are added.
            String latestInfo = htmlWelcome + "<h2 style='text-align: center; margin: 0px; color: darkred'>" + escapeHtml(getValuesFromSharedPref("branch_name")) + "</h2>";

            if (!branchCaption.equals(null) && !branchCaption.equals("") && !branchCaption.equals("null")) {
                latestInfo += "<h3 style='text-align: center; margin: 0px;'>" + escapeHtml(branchCaption) + "</h3>";
            }

            if (!branchLicenseNo.equals(null) && !branchLicenseNo.equals("") && !branchLicenseNo.equals("null")) {
                latestInfo += "<h3 style='text-align: center; margin: 0px;'>" + escapeHtml(branchLicenseNo) + "</h3>";
            }

            // Location, state and country are always joined with ", ", so an empty state still
            // leaves two adjacent separators.
            latestInfo +=  "<h3 style='text-align: center; margin: 0px;'>" + escapeHtml(getValuesFromSharedPref("branch_location")) + ", " +
                    escapeHtml(getValuesFromSharedPref("state_name")) + ", " + escapeHtml(getValuesFromSharedPref("country_name")) + "</h3>" +
                    "<h3 style='text-align: center; margin: 0px;'>" +
                    getString(R.string.vat_no_col_text) + " " + escapeHtml(getValuesFromSharedPref("branch_gst_in")) +
                    "</h3><h3 style='text-align: center; margin: 0px;'>" + getString(R.string.mob_text) + " " +
                    escapeHtml(getValuesFromSharedPref("branch_contact_no")) + "</h3>";

            htmlWelcome = latestInfo;

            // The table code selects which stored printer header text is added. SL007, SL007R,
            // PR006 and PR006R each map to their own preference, and any other code adds no extra
            // line.
            if (masterInfo.tableCode.equals("SL007")) {
                if (!printerHeaderSales.equals(null) && !printerHeaderSales.equals("") && !printerHeaderSales.equals("null")) {
                    htmlWelcome += "<h3 style='text-align: center; margin: 0px;'>" + escapeHtml(printerHeaderSales) + "</h3>";
                }
            } else if (masterInfo.tableCode.equals("SL007R")) {
                if (!printerHeaderSalesReturn.equals(null) && !printerHeaderSalesReturn.equals("") && !printerHeaderSalesReturn.equals("null")) {
                    htmlWelcome += "<h3 style='text-align: center; margin: 0px;'>" + escapeHtml(printerHeaderSalesReturn) + "</h3>";
                }
            } else if (masterInfo.tableCode.equals("PR006")) {
                if (!printerHeaderPurchase.equals(null) && !printerHeaderPurchase.equals("") && !printerHeaderPurchase.equals("null")) {
                    htmlWelcome += "<h3 style='text-align: center; margin: 0px;'>" + escapeHtml(printerHeaderPurchase) + "</h3>";
                }
            } else if (masterInfo.tableCode.equals("PR006R")) {
                if (!printerHeaderPurchaseReturn.equals(null) && !printerHeaderPurchaseReturn.equals("") && !printerHeaderPurchaseReturn.equals("null")) {
                    htmlWelcome += "<h3 style='text-align: center; margin: 0px;'>" + escapeHtml(printerHeaderPurchaseReturn) + "</h3>";
                }
            }
        } else {
            // With the header turned off, a 100px blank block takes the place of the branch
            // details.
            htmlWelcome += "<div style='margin-top: 100px'></div>";
        }

        // The invoice number falls back to masterId when invoiceNo is empty. Bill-to shows the
        // party and bill-from shows the user who added the record.
        String footerumBottomHeader = htmlWelcome + "<hr class='hr-bold-red'><div class='bg-div'><span>" + getString(R.string.invoice_no_col_text).toUpperCase() + " " +
                escapeHtml(masterInfo.invoiceNo.isEmpty() ? masterInfo.masterId : masterInfo.invoiceNo) +
                "</span><span>" + getString(R.string.date_col_text).toUpperCase() + " " + makeDateTime + "." + convertedTime + "</span></div><div style='padding: 10px'>" +
                "<div style='display: flex; font-weight: bold;'><span style='width: 50%'>" + getString(R.string.bill_to_text) + "</span><span style='width: 50%'>" +
                getString(R.string.bill_from_text) + "</span></div><div style='display: flex;'><span style='width: 50%'>" +
                escapeHtml(masterInfo.partyName) + "</span><span style='width: 50%'>" + escapeHtml(masterInfo.addedUserName) + "</span></div><div style='display: flex;'><span style='width: 50%'>" +
                getString(R.string.vat_no_col_text) + " " + escapeHtml(masterInfo.partyTaxNo) + "</span><span style='width: 50%'>" + getString(R.string.mob_text) +
                " " + escapeHtml(masterInfo.addedUserMobNo) + "</span></div>";

        // Both branches close the padded div opened above; a returned invoice first adds a row
        // naming the master it was returned against.
        if (!masterInfo.returnedMasterId.isEmpty()) {
            footerumBottomHeader += "<div style='display: flex;'><span style='width: 50%'>" + getString(R.string.return_against_col_text) + " "
                    + escapeHtml(masterInfo.returnedMasterId) + "</span><span style='width: 50%'></span></div></div>";
        } else {
            footerumBottomHeader += "</div>";
        }

        // Column widths of 10, 25, 10, 20, 15 and 20 percent add up to 100%, and each item row
        // repeats them so the columns line up.
        footerumBottomHeader += "<hr class='hr-lightbold-red'><div style='display: flex; font-weight: bold; margin-top: 5px; padding: 0 10px; font-size: 11px'>" +
                "<span style='width: 10%'>" + getString(R.string.sl_no_cap_text) + "</span><span style='width: 25%'>" + getString(R.string.item_cap_text) + "</span>" +
                "<span style='width: 10%; text-align: center'>" + getString(R.string.qty_cap_text) + "</span>" +
                "<span style='width: 20%; text-align: center'>" + getString(R.string.rate_cap_text) + "</span>" +
                "<span style='width: 15%; text-align: center'>" + getString(R.string.tax_cap_text) + "</span>" +
                "<span style='width: 20%; text-align: right'>" + getString(R.string.total_cap_text) + "</span></div><hr class='hr-lightbold-grey'>";

        // count gives a 1-based serial number; the three totals are summed over the item lines.
        int count = 0;
        double totalQty = 0, totalTax = 0, totalNet = 0;
        for (ProductModel productModel : productModelList) {
            count += 1;
            totalQty += productModel.quantity;
            totalTax += productModel.taxTotal;
            totalNet += productModel.netTotal;

            // Quantity is concatenated as a raw double, while price, tax and net go through
            // decimalFormat.
            footerumBottomHeader += "<div style='display: flex; padding: 0 10px; font-size: 9px'><span style='width: 10%'>" + count + "</span><span style='width: 25%'>"
                    + escapeHtml(productModel.productName) + "</span><span style='width: 10%; text-align: center'>" + productModel.quantity +
                    "</span><span style='width: 20%; text-align: center'>" + decimalFormat.format(productModel.price) + "</span><span style='width: 15%; text-align: center'>"
                    + decimalFormat.format(productModel.taxTotal) + "</span><span style='width: 20%; text-align: right'>" + decimalFormat.format(productModel.netTotal)
                    + "</span></div><hr style='background: lightgrey; border: none; height: 1px'>";
        }

        // The label spans 35%, the width of the first two columns. Tax and net come from the loop
        // sums, so lines netting 100 and 50 show currencyCode followed by 150 formatted. The
        // summary column further down uses masterInfo's own subTotal, taxTotal and netTotal
        // instead.
        footerumBottomHeader += "<hr class='hr-lightbold-grey'><div style='display: flex; font-weight: bold;padding: 0 10px; font-size: 10px;'>" +
                "<span style='width: 35%'>" + getString(R.string.sub_total_cap_text) + "</span><span style='width: 10%; text-align: center'>" + totalQty + "</span>" +
                "<span style='width: 20%; text-align: center'></span><span style='width: 15%; text-align: center'>" + currencyCode + decimalFormat.format(totalTax) + "</span>" +
                "<span style='width: 20%; text-align: right'>" + currencyCode + decimalFormat.format(totalNet) + "</span></div><hr class='hr-lightbold-red'>" +
                "<div style='display: flex; justify-content: space-between; margin-top: 5px; padding: 0 10px;'><div style='display: flex; flex-direction: column; width: 50%'>" +
                "<span style='font-weight: bold;'>" + getString(R.string.bank_details_text) + "</span><span style='font-weight: 400; margin-top: 3px;'>" + getString(R.string.pr_payment_method_text) + ":" + escapeHtml(masterInfo.payMethodName) + "</span>" +
                "<div style='margin-bottom: 5px; margin-top: 5px;'><img height='130px' width='130px' src='{IMAGE_PLACEHOLDER}'></div><span style='font-weight: bold; margin-top: 5px;'>" + getString(R.string.notes_text) + "</span>" +
                "<span style='font-weight: 400; margin-top: 3px;'>" + getString(R.string.thank_you_for_shopping_with_us_text) + "</span></div><div style='display: flex; flex-direction: column; width: 50%;'>" +
                "<div style='display: flex; justify-content: space-between; margin-top: 3px;'><span>" + getString(R.string.party_old_balance_cap_text) + "</span>" +
                "<span>" + currencyCode + decimalFormat.format(partyOldBalance) +
                "</span></div><div style='display: flex; justify-content: space-between; margin-top: 3px;'><span>" + getString(R.string.sub_total_cap_text) + "</span>" +
                "<span>" + currencyCode + decimalFormat.format(masterInfo.subTotal) +
                "</span></div><div style='display: flex; justify-content: space-between; margin-top: 3px;'><span>" + getString(R.string.tax_cap_text) + "(" + taxPercInWords + "%)</span>" +
                "<span>" + currencyCode + decimalFormat.format(masterInfo.taxTotal) + "</span></div>";
        // With discountOption off, the summary goes straight from tax to the grand total.
        if (discountOption) {
            footerumBottomHeader += "<div style='display: flex; justify-content: space-between; margin-top: 3px;'>" +
                    "<span>" + getString(R.string.discount_cap_text) + "</span><span>" + currencyCode + decimalFormat.format(masterInfo.discountAmt) + "</span></div>";
        }
        footerumBottomHeader += "<hr style='background: lightgrey; width: 100%; border: none; height: 1px'>" +
                "<div style='display: flex; justify-content: space-between; margin-top: 3px; font-weight: bold;'><span>" + getString(R.string.grand_total_cap_text) + "</span>" +
                "<span>" + currencyCode + decimalFormat.format(masterInfo.netTotal) + "</span></div>";
        // Adds received amount, invoice balance and the party's current total balance, only for
        // the setting value "1".
        if (partyBalanceSetting.equals("1")) {
            footerumBottomHeader += "<hr style='background: lightgrey; width: 100%; border: none; height: 1px'>" +
                    "<div style='display: flex; justify-content: space-between; margin-top: 3px;'><span>" + getString(R.string.received_amt_cap_text) + "</span>" +
                    "<span>" + currencyCode + decimalFormat.format(masterInfo.paymentAmt) + "</span></div>" +
                    "<hr style='background: lightgrey; width: 100%; border: none; height: 1px'><div style='display: flex; justify-content: space-between; margin-top: 3px; font-weight: bold;'>" +
                    "<span>" + getString(R.string.balance_cap_text) + "</span><span>" + currencyCode + decimalFormat.format(masterInfo.balanceAmt) + "</span></div>" +
                    "<hr style='background: lightgrey; width: 100%; border: none; height: 1px'><div style='display: flex; justify-content: space-between; margin-top: 3px; font-weight: bold;'>" +
                    "<span>" + getString(R.string.party_total_balance_cap_text) + "</span><span>" + currencyCode + decimalFormat.format(partyCurrentBalance) + "</span></div>";
        }
        // Closes the right-hand summary column and the two-column container that holds the bank
        // details and the summary.
        footerumBottomHeader += "</div></div>";
        footerumBottomHeader += "<span style='float: right'>" + getString(R.string.authorised_signatory_text) + "</span></body></html>";
        // Runs after all markup is built, so the placeholder in the bank details image is replaced
        // with the unescaped QR value.
        footerumBottomHeader = footerumBottomHeader.replace("{IMAGE_PLACEHOLDER}", qrCode);

        String data = footerumBottomHeader;
        // Hands the finished HTML to the WebView with UTF-8 encoding; no other page content is
        // loaded.
        webView.loadData(data, "text/HTML", "UTF-8");
    }

    /**
     * String.valueOf turns null into the text "null", so a null field prints as "null".
     * TextUtils.htmlEncode then escapes markup characters such as the angle brackets, ampersand
     * and quotes.
     */
    private static String escapeHtml(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

}
