/*
 * Builds a printable invoice as one HTML page and shows it in the activity's WebView. Branch
 * details and print switches come from shared preferences, the header and party data from
 * masterInfo, and the item rows from productModelList. Most captions pair an English string
 * resource with its _ar counterpart. The row loop adds up line quantities, tax and net amounts for
 * a summary row, while the totals column on the right reads masterInfo and the two stored party
 * balances instead. The page body is built first, dropped into a fixed template, and then the QR
 * image string from generateQr replaces its placeholder.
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
 * Holds the invoice state that the print builder reads; each field below must be set before the
 * builder runs, because none of them is checked there.
 */
public class MasterDetailsActivity extends SuperActivity implements PopupMenu.OnMenuItemClickListener {

    /**
     * Receives the finished HTML through loadData at the end of the builder, so it must already be
     * bound to a view.
     */
    private WebView webView;
    /**
     * One entry per printed row, in list order. An empty list still prints the column headings and
     * a summary row showing 0.0 quantity and a zero net total.
     */
    private List<ProductModel> productModelList = new ArrayList<>();
    /**
     * Stays null until an invoice is assigned. The builder reads makedDateTime from it at the
     * start, so calling the builder before that throws.
     */
    private MasterModel masterInfo = null;
    /**
     * convertedTime is printed unchanged beside the date. taxPercInWords is inserted twice into
     * the tax label, each time followed by a percent sign.
     */
    private String convertedTime, taxPercInWords;
    /**
     * Defaults to true, so the discount row appears unless this is cleared.
     */
    private boolean discountOption = true;
    /**
     * Formats every money amount on the page. It starts as null, so it must be assigned before the
     * builder runs.
     */
    private DecimalFormat decimalFormat = null;

    /**
     * partyOldBalance is always printed in the totals column. partyCurrentBalance appears only
     * when the party_balance_in_print preference is "1".
     */
    private double partyOldBalance = 0.0, partyCurrentBalance = 0.0;

    /**
     * Appends to one StringBuilder in a fixed order: an optional two-column branch header, invoice
     * and party details, the item table, the summary row, then a footer with payment details and
     * totals. Tags opened in one step are closed in a later one, so blocks cannot be reordered
     * without moving their closing tags too.
     */
    private void loadWebViewForMobileShopPDFWithItemCodePrinter() {
        String image = generateQr();
        String companyName = getValuesFromSharedPref("branch_name_local");
        String logo = getValuesFromSharedPref("branch_logo");
        String companySlogan = getValuesFromSharedPref("branch_caption");
        String licenceNumber = getValuesFromSharedPref("branch_license_no");
        String salesHeaderCaption = getValuesFromSharedPref("printer_header_sales_text");
        String salesReturnHeaderCaption = getValuesFromSharedPref("printer_header_sales_return_text");
        String purchaseHeaderCaption = getValuesFromSharedPref("printer_header_purchase_text");
        String purchaseReturnHeaderCaption = getValuesFromSharedPref("printer_header_purchase_return_text");
        // Reformats the stored timestamp from the "yyyy-MM-dd hh:mm:ss" pattern into
        // day-month-year for display; only the date part is printed.
        String masterDate = AppDateUtils.getInstance().convertDateToOtherFormat(masterInfo.makedDateTime, "yyyy-MM-dd hh:mm:ss", "dd-MM-yyyy");

        // app header on print defaults to enabled
        String printerHeader;
        if(!getValuesFromSharedPref("printer_header").equals("")) {
            printerHeader = getValuesFromSharedPref("printer_header");
        } else {
            printerHeader = "1";
        }

        // party balance on print defaults to disabled
        String partyBalanceInPrint;
        if(!getValuesFromSharedPref("party_balance_in_print").equals("")) {
            partyBalanceInPrint = getValuesFromSharedPref("party_balance_in_print");
        } else {
            partyBalanceInPrint = "0";
        }

        // The {CONTENT} marker is replaced with the built body at the end. The @page and @media
        // print rules set paper margins and font size when the page is printed.
        String baseTemplate = "<html><style type='text/css'>@page {   size: auto; margin: 3%;}@media print {   html, body {   font-size: 12px;   }}.bg-div { display: flex; align-items: center; justify-content: space-between; font-weight: 500; padding: 5px 10px }</style><body style='font-size: 11px;'>{CONTENT}</body></html>";
        // Collects the whole page body; the template replacement below inserts it.
        StringBuilder loginContent = new StringBuilder();

        // check wheather appHeader enabled on printer or not
        if(printerHeader.equals("1")) {
            // check logoImage is available or not
            if (!logo.equals(null) && !logo.equals("") && !logo.equals("null")) {
                // The logo preference value is joined to a fixed base path to form the image
                // source. A blank value, or the literal text "null", leaves the header without a
                // logo.
                loginContent.append("<div style='text-align: center; margin-bottom: 5px'><img height='80px' width='100px' src='" + AppCons.BASE_URL).append(logo).append("'></div>");
            }

            // Opens a flex row with two half-width columns. This left column carries branch_name,
            // the optional slogan and licence number, the address, the VAT number and the mobile
            // number.
            loginContent.append("<div style='display: flex; justify-content: space-between; padding: 0 10px;'><div style='display: flex; flex-direction: column; justify-content: left; width: 50%'><h2 style='margin: 0px; color: black'>").append(getValuesFromSharedPref("branch_name"))
                    .append("</h2>");

            // As with the logo, an empty slogan or the text "null" counts as absent.
            if (!companySlogan.equals(null) && !companySlogan.equals("") && !companySlogan.equals("null"))
                loginContent.append("<h3 style='margin: 0px;'>").append(companySlogan).append("</h3>");

            // check licenceNumber is available or not
            if (!licenceNumber.equals(null) && !licenceNumber.equals("") && !licenceNumber.equals("null"))
                loginContent.append("<h3 style='margin: 0px;'>").append(licenceNumber).append("</h3>");

            loginContent.append("<h3 style='margin: 0px;'>").append(getValuesFromSharedPref("branch_location"))
                    .append(", ").append(getValuesFromSharedPref("state_name"))
                    .append(", ").append(getValuesFromSharedPref("country_name")).append("</h3>")
                    .append("<h3 style='margin: 0px;'>").append(getString(R.string.vat_no_col_text)).append(" ").append(getValuesFromSharedPref("branch_gst_in")).append("</h3>")
                    .append("<h3 style='margin: 0px;'>").append(getString(R.string.mob_text)).append(" ").append(getValuesFromSharedPref("branch_contact_no")).append("</h3>");

            // check any header captions are added or not
            if (masterInfo.tableCode.equals("SL007")) {
                // The extra caption depends on tableCode. SL007 uses the sales caption, SL007R the
                // sales-return caption, PR006 the purchase caption and PR006R the purchase-return
                // caption. Any other code adds no caption line.
                if (!salesHeaderCaption.equals(null) && !salesHeaderCaption.equals("") && !salesHeaderCaption.equals("null"))
                    loginContent.append("<h3 style='margin: 0px;'>").append(salesHeaderCaption).append("</h3>");
            } else if (masterInfo.tableCode.equals("SL007R")) {
                if (!salesReturnHeaderCaption.equals(null) && !salesReturnHeaderCaption.equals("") && !salesReturnHeaderCaption.equals("null"))
                    loginContent.append("<h3 style='margin: 0px;'>").append(salesReturnHeaderCaption).append("</h3>");
            } else if (masterInfo.tableCode.equals("PR006")) {
                if (!purchaseHeaderCaption.equals(null) && !purchaseHeaderCaption.equals("") && !purchaseHeaderCaption.equals("null"))
                    loginContent.append("<h3 style='margin: 0px;'>").append(purchaseHeaderCaption).append("</h3>");
            } else if (masterInfo.tableCode.equals("PR006R")) {
                if (!purchaseReturnHeaderCaption.equals(null) && !purchaseReturnHeaderCaption.equals("") && !purchaseReturnHeaderCaption.equals("null"))
                    loginContent.append("<h3 style='margin: 0px;'>").append(purchaseReturnHeaderCaption).append("</h3>");
            }

            // Closes the left column and opens the right-aligned column, headed by companyName,
            // which was read from branch_name_local.
            loginContent.append("</div>")
                    .append("<div style='display: flex; flex-direction: column; text-align: right; width: 50%'><h2 style='margin: 0px; color: black'>").append(companyName)
                    .append("</h2>");

            // check licenceNumber is available or not
            if (!licenceNumber.equals(null) && !licenceNumber.equals("") && !licenceNumber.equals("null"))
                loginContent.append("<h3 style='margin: 0px;'>").append(licenceNumber).append("</h3>");

            // local address, VAT number and contact number
            loginContent.append("<h3 style='margin: 0px;'>").append(getValuesFromSharedPref("branch_location_local"))
                    .append(", ").append(getValuesFromSharedPref("state_name_local"))
                    .append(", ").append(getValuesFromSharedPref("country_name_local")).append("</h3>")
                    .append("<h3 style='margin: 0px;'>")
                    .append(getValuesFromSharedPref("branch_gst_in")).append(" :")
                    .append(getString(R.string.vat_no_col_text_ar)).append("</h3>")
                    .append("<h3 style='margin: 0px;'>").append(getValuesFromSharedPref("branch_contact_no")).append(" :")
                    .append(getString(R.string.mob_text_ar)).append("</h3>");

            // check any header captions are added or not
            if (masterInfo.tableCode.equals("SL007")) {
                // Repeats the caption selection from the left column, so the same caption text
                // appears on both sides of the header.
                if (!salesHeaderCaption.equals(null) && !salesHeaderCaption.equals("") && !salesHeaderCaption.equals("null"))
                    loginContent.append("<h3 style='margin: 0px;'>").append(salesHeaderCaption).append("</h3>");
            } else if (masterInfo.tableCode.equals("SL007R")) {
                if (!salesReturnHeaderCaption.equals(null) && !salesReturnHeaderCaption.equals("") && !salesReturnHeaderCaption.equals("null"))
                    loginContent.append("<h3 style='margin: 0px;'>").append(salesReturnHeaderCaption).append("</h3>");
            } else if (masterInfo.tableCode.equals("PR006")) {
                if (!purchaseHeaderCaption.equals(null) && !purchaseHeaderCaption.equals("") && !purchaseHeaderCaption.equals("null"))
                    loginContent.append("<h3 style='margin: 0px;'>").append(purchaseHeaderCaption).append("</h3>");
            } else if (masterInfo.tableCode.equals("PR006R")) {
                if (!purchaseReturnHeaderCaption.equals(null) && !purchaseReturnHeaderCaption.equals("") && !purchaseReturnHeaderCaption.equals("null"))
                    loginContent.append("<h3 style='margin: 0px;'>").append(purchaseReturnHeaderCaption).append("</h3>");
            }

            // Closes the right column and the two-column row.
            loginContent.append("</div></div>");
        } else {
            // Any printer_header value other than "1" takes this branch, which leaves a 100px
            // blank gap instead of the header.
            loginContent.append("<div style='margin-top: 100px'></div>");
        }

        // The invoice number falls back to masterId when invoiceNo is empty. For example, an empty
        // invoiceNo with masterId 42 prints the label followed by 42. Invoice and party values
        // pass through escapeHtml, so markup characters in them print as text.
        loginContent.append("<hr class='hr-bold-red'>")
                .append("<div class='bg-div'><span>").append(getString(R.string.invoice_no_col_text).toUpperCase()).append(" ").append(escapeHtml(!masterInfo.invoiceNo.isEmpty() ? masterInfo.invoiceNo : masterInfo.masterId)).append("</span>")
                .append("<span>").append(getString(R.string.date_col_text).toUpperCase()).append(" ").append(masterDate).append("</span>")
                .append("<span>").append(convertedTime).append("</span></div>")
                .append("<div style='padding: 5px 10px'><div style='display: flex; font-weight: bold;'>")
                .append("<span style='width: 50%'>").append(getString(R.string.bill_to_text)).append("</span>")
                .append("<span style='width: 50%'>").append(getString(R.string.bill_from_text)).append("</span></div>")
                .append("<div style='display: flex;'>")
                .append("<span style='width: 50%'>").append(escapeHtml(masterInfo.partyName)).append("</span>")
                .append("<span style='width: 50%'>").append(escapeHtml(masterInfo.addedUserName)).append("</span></div>")
                .append("<div style='display: flex;'>")
                .append("<span style='width: 50%'>").append(getString(R.string.vat_no_col_text)).append(" ").append(escapeHtml(masterInfo.partyTaxNo)).append("</span>")
                .append("<span style='width: 50%'>").append(getString(R.string.mob_text)).append(" ").append(escapeHtml(masterInfo.addedUserMobNo)).append("</span></div>");

        // check wheather current master returned any reference invoice
        if (!masterInfo.returnedMasterId.isEmpty()) {
            // The "return against" line appears only when returnedMasterId is non-empty, and it
            // leaves the right half of its row blank.
            loginContent.append("<div style='display: flex;'>")
                    .append("<span style='width: 50%'>").append(getString(R.string.return_against_col_text)).append(" ").append(escapeHtml(masterInfo.returnedMasterId)).append("</span>")
                    .append("<span style='width: 50%'></span></div>");
        }

        // The column widths add up to 100%: 5 + 10 + 25 + 10 × 6. The rows in the loop use the
        // same widths so that they line up under these headings.
        loginContent.append("</div>")
                .append("<hr class='hr-lightbold-red'>")
                .append("<div style='display: flex; font-weight: bold; margin-top: 5px; padding: 0 10px; font-size: 11px'>")
                .append("<span style='width: 5%'>").append(getString(R.string.sl_no_cap_text)).append("</span>")
                .append("<span style='width: 10%'>").append(getString(R.string.item_code_cap_text)).append("/").append(getString(R.string.item_code_cap_text_ar)).append("</span>")
                .append("<span style='width: 25%'>").append(getString(R.string.item_cap_text)).append("/").append(getString(R.string.item_cap_text_ar)).append("</span>")
                .append("<span style='width: 10%; text-align: center'>").append(getString(R.string.unit_cap_text)).append("/").append(getString(R.string.unit_cap_text_ar)).append("</span>")
                .append("<span style='width: 10%; text-align: center'>").append(getString(R.string.qty_cap_text)).append("/").append(getString(R.string.qty_cap_text_ar)).append("</span>")
                .append("<span style='width: 10%; text-align: center'>").append(getString(R.string.rate_cap_text)).append("/").append(getString(R.string.rate_cap_text_ar)).append("</span>")
                .append("<span style='width: 10%; text-align: center'>").append(getString(R.string.unit_total_cap_text)).append("/").append(getString(R.string.unit_total_cap_text_ar)).append("</span>")
                .append("<span style='width: 10%; text-align: center'>").append(getString(R.string.tax_cap_text)).append("/").append(getString(R.string.tax_cap_text_ar)).append("</span>")
                .append("<span style='width: 10%; text-align: right'>").append(getString(R.string.total_cap_text)).append("/").append(getString(R.string.total_cap_text_ar)).append("</span></div>")
                .append("<hr class='hr-lightbold-grey'>");

        // subTotal sums the quantities shown in the summary row
        double subTotal = 0.0, taxTotal = 0.0, netTotal = 0.0;

        // Sums run in the same pass that writes the rows. For two items with quantities 2 and 3
        // and net totals 50 and 30, the summary row shows 5.0 and 80 formatted by decimalFormat.
        for(int i = 0; i < productModelList.size(); i++) {
            ProductModel productModel = productModelList.get(i);

            subTotal = subTotal + productModel.quantity;
            taxTotal = taxTotal + productModel.taxTotal;
            netTotal = netTotal + productModel.netTotal;

           // Quantity is appended as a raw double, so 2 prints as 2.0. Price, line total, tax and
           // net go through decimalFormat.
           loginContent.append("<div style='display: flex; padding: 0 10px; font-size: 9px'>")
                    .append("<span style='width: 5%'>").append((i+1)).append("</span>")
                    .append("<span style='width: 10%'>").append(escapeHtml(productModel.barcode)).append("</span>")
                    .append("<span style='width: 25%'>").append(escapeHtml(productModel.productName)).append("/").append(escapeHtml(productModel.productNameLocal)).append("</span>")
                    .append("<span style='width: 10%; text-align: center'>").append(escapeHtml(productModel.unitTypeName)).append("</span>")
                    .append("<span style='width: 10%; text-align: center'>").append(productModel.quantity).append("</span>")
                    .append("<span style='width: 10%; text-align: center'>").append(decimalFormat.format(productModel.price)).append("</span>")
                    .append("<span style='width: 10%; text-align: center'>").append(decimalFormat.format(productModel.priceTotal)).append("</span>")
                    .append("<span style='width: 10%; text-align: center'>").append(decimalFormat.format(productModel.taxTotal)).append("</span>")
                    .append("<span style='width: 10%; text-align: right'>").append(decimalFormat.format(productModel.netTotal)).append("</span>")
                    .append("</div>")
                    .append("<hr style='background: lightgrey; border: none; height: 1px'>");
        }

        // Of the footer texts, only the payment method name comes from the invoice, and only that
        // value is escaped.
        String bankDetails = getString(R.string.bank_details_text);
        String paymentMethodInfo = getString(R.string.pr_payment_method_text) + ":" + escapeHtml(masterInfo.payMethodName);
        String notesInfo = getString(R.string.notes_text);
        String notes = getString(R.string.thank_you_for_shopping_with_us_text);

        // The summary row prints the quantity sum and the loop's net total. The currency code is
        // placed directly before the amount with no space between them.
        loginContent.append("<hr class='hr-lightbold-grey'>")
                .append("<div style='display: flex; font-weight: bold;padding: 0 10px; font-size: 10px'>")
                .append("<span style='width: 40%'>").append(getString(R.string.sub_total_cap_text)).append("</span>")
                .append("<span style='width: 10%; text-align: center'>").append(subTotal).append("</span>")
                .append("<span style='width: 50%; text-align: right'>").append(masterInfo.currencyCode).append(decimalFormat.format(netTotal)).append("</span>")
                .append("</div>")
                .append("<hr class='hr-lightbold-red'>")
                .append("<div style='display: flex; justify-content: space-between; margin-top: 5px; padding: 0 10px;'>")
                .append("<div style='display: flex; flex-direction: column; width: 50%'>")
                .append("<span style='font-weight: bold;'>").append(bankDetails).append("</span>")
                .append("<span style='font-weight: 400; margin-top: 3px;'>").append(paymentMethodInfo).append("</span>")
                .append("<div style='margin-bottom: 5px; margin-top: 5px;'><img height='110px' width='110px' src='").append("{IMAGE_PLACEHOLDER}").append("'></div>")
                .append("<span style='font-weight: bold; margin-top: 5px;'>").append(notesInfo).append("</span>")
                .append("<span style='font-weight: 400; margin-top: 3px;'>").append(notes).append("</span>")
                .append("</div>")
                .append("<div style='display: flex; flex-direction: column; width: 50%;'>");

        // The old balance row is printed whatever the party_balance_in_print setting is.
        loginContent.append("<div style='display: flex; justify-content: space-between; margin-top: 3px;'><span>").append(getString(R.string.party_old_balance_cap_text)).append("/").append(getString(R.string.party_old_balance_cap_text_ar)).append("</span><span>").append(masterInfo.currencyCode).append(decimalFormat.format(partyOldBalance)).append("</span></div>");

        // These amounts come from masterInfo, not from the loop sums. With taxPercInWords set to
        // "15", the tax label reads "(15%)/(15%)" around the English and _ar captions.
        loginContent.append("<div style='display: flex; justify-content: space-between; margin-top: 3px;'><span>").append(getString(R.string.sub_total_cap_text)).append("/").append(getString(R.string.sub_total_cap_text_ar)).append("</span><span>").append(masterInfo.currencyCode).append(decimalFormat.format(masterInfo.subTotal)).append("</span></div>")
                .append("<div style='display: flex; justify-content: space-between; margin-top: 3px;'><span>").append(getString(R.string.tax_cap_text)).append("(").append(taxPercInWords).append("%)/(").append(taxPercInWords).append("%)").append(getString(R.string.tax_cap_text_ar)).append("</span><span>").append(masterInfo.currencyCode).append(decimalFormat.format(masterInfo.taxTotal)).append("</span></div>");

        // The discount row is skipped entirely when discountOption is false, and the grand total
        // below is printed either way.
        if(discountOption) {
            loginContent.append("<div style='display: flex; justify-content: space-between; margin-top: 3px;'><span>").append(getString(R.string.discount_cap_text)).append("/").append(getString(R.string.discount_cap_text_ar)).append("</span><span>").append(masterInfo.currencyCode).append(decimalFormat.format(masterInfo.discountAmt)).append("</span></div>");
        }

        // The grand total is masterInfo.netTotal. It is not recomputed from the rows.
        loginContent.append("<hr style='background: lightgrey; width: 100%; border: none; height: 1px'>")
                .append("<div style='display: flex; justify-content: space-between; margin-top: 3px; font-weight: bold;'><span>").append(getString(R.string.grand_total_cap_text)).append("/").append(getString(R.string.grand_total_cap_text_ar)).append("</span><span>").append(masterInfo.currencyCode).append(decimalFormat.format(masterInfo.netTotal)).append("</span></div>");

        // Only the exact value "1" adds the received amount, the invoice balance and
        // partyCurrentBalance. The default "0", or any other value, omits all three rows.
        if(partyBalanceInPrint.equals("1")) {
            loginContent.append("<hr style='background: lightgrey; width: 100%; border: none; height: 1px'>")
                    .append("<div style='display: flex; justify-content: space-between; margin-top: 3px;'><span>").append(getString(R.string.received_amt_cap_text)).append("/").append(getString(R.string.received_amt_cap_text_ar)).append("</span><span>").append(masterInfo.currencyCode).append(decimalFormat.format(masterInfo.paymentAmt)).append("</span></div>")
                    .append("<hr style='background: lightgrey; width: 100%; border: none; height: 1px'>")
                    .append("<div style='display: flex; justify-content: space-between; margin-top: 3px; font-weight: bold;'><span>").append(getString(R.string.balance_cap_text)).append("/").append(getString(R.string.balance_cap_text_ar)).append("</span><span>").append(masterInfo.currencyCode).append(decimalFormat.format(masterInfo.balanceAmt)).append("</span></div>")
                    .append("<hr style='background: lightgrey; width: 100%; border: none; height: 1px'>")
                    .append("<div style='display: flex; justify-content: space-between; margin-top: 3px; font-weight: bold;'><span>").append(getString(R.string.party_total_balance_cap_text)).append("/").append(getString(R.string.party_total_balance_cap_text_ar)).append("</span><span>").append(masterInfo.currencyCode).append(decimalFormat.format(partyCurrentBalance)).append("</span></div>");
        }

        // Closes the totals column and the footer row, then floats the signatory caption to the
        // right below them.
        loginContent.append("</div>")
                .append("</div>")
                .append("<span style='float: right'>").append(getString(R.string.authorised_signatory_text)).append("</span>");

        // The content must be inserted before the image replacement, because {IMAGE_PLACEHOLDER}
        // exists only inside the built content and not in the template itself.
        baseTemplate = baseTemplate.replace("{CONTENT}", loginContent);
        baseTemplate = baseTemplate.replace("{IMAGE_PLACEHOLDER}", image);
        // Loads the page as an inline string with UTF-8 encoding, so the _ar captions in the page
        // keep their characters.
        webView.loadData(baseTemplate, "text/HTML", "UTF-8");
    }

    /**
     * String.valueOf turns a null field into the text "null" rather than failing.
     * TextUtils.htmlEncode then escapes characters such as <, > and &, so a name like "A&B"
     * renders literally instead of being read as markup.
     */
    private static String escapeHtml(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

}
