/*
 * Builds a printable HTML invoice for one master record and its product lines, then loads it into
 * a WebView. Branch details and print options come from shared preferences. Document data comes
 * from masterInfo and productModelList, and decimalFormat, taxPercInWords and convertedTime shape
 * the output, so all of these must be set before the builder runs. The page is built by chained
 * string appends: each stage variable starts as the previous stage plus new markup, running from
 * header, invoice bar, billing block and item rows to the totals footer and closing tags. Text
 * from preferences and records goes through escapeHtml before it is inserted.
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
 * Acts as the PopupMenu click listener. The print builder below takes all of its inputs from the
 * instance fields rather than from parameters.
 */
public class MasterDetailsActivity extends SuperActivity implements PopupMenu.OnMenuItemClickListener {
    
    /**
     * Receives the finished HTML. It must be initialised before the builder runs, or loadData
     * throws NullPointerException.
     */
    private WebView webView;
    /**
     * Both values are put into the page raw, with no escaping or null check, so a null prints as
     * the word null. taxPercInWords appears twice in the tax label, once per language.
     */
    private String taxPercInWords, convertedTime;
    /**
     * Each entry becomes one numbered row. An empty list prints only the column headings and a
     * subtotal row showing 0.0 and a zero amount.
     */
    private List<ProductModel> productModelList = new ArrayList<>();
    /**
     * Starts as null and the builder uses it everywhere without a check, so it must be assigned
     * before printing.
     */
    private MasterModel masterInfo = null;
    /**
     * When false, the discount row is left out of the totals column and every other row prints
     * unchanged.
     */
    private boolean discountOption = true;
    /**
     * Starts as null and formats every amount on the page, so the builder throws until a format is
     * assigned.
     */
    private DecimalFormat decimalFormat = null;
    /**
     * Always printed as the first row of the totals column, whatever party_balance_in_print holds.
     */
    private double partyOldBalance = 0.00;
    /**
     * Printed only inside the block guarded by party_balance_in_print equal to 1.
     */
    private double partyCurrentBalance = 0.00;
    
    ////////////// Mobile Printer Related
    private void loadWebViewForMobileShopPDFPrinter() {
        // The result becomes the src of the QR image in the footer. It is put in at the very end,
        // replacing the {IMAGE_PLACEHOLDER} marker.
        String qrText = generateQr();
        // Each stage string is reassigned below to the previous stage plus its own markup, so
        // footerRight ends up holding the whole document.
        String headerLeft = "";
        String bodyHeader = "";
        String billingDetails = "";
        String itemsList = "";
        String footerLeft = "";
        String footerRight = "";
        // escapeHtml converts through String.valueOf, so a null preference becomes the text null.
        // That is why the optional fields below are compared against "null" as well as the empty
        // string.
        String branchName_local = escapeHtml(getValuesFromSharedPref("branch_name_local"));
        String branchLogo = escapeHtml(getValuesFromSharedPref("branch_logo"));
        String branchCaption = escapeHtml(getValuesFromSharedPref("branch_caption"));
        String branchLicense = escapeHtml(getValuesFromSharedPref("branch_license_no"));
        
        // Four alternative header lines; exactly one, or none, is chosen below by
        // masterInfo.tableCode.
        String printerHeaderText1 = escapeHtml(getValuesFromSharedPref("printer_header_sales_text"));
        String printerHeaderText2 = escapeHtml(getValuesFromSharedPref("printer_header_sales_return_text"));
        String printerHeaderText3 = escapeHtml(getValuesFromSharedPref("printer_header_purchase_text"));
        String printerHeaderText4 = escapeHtml(getValuesFromSharedPref("printer_header_purchase_return_text"));
        
        // Reparses the record timestamp from the yyyy-MM-dd hh:mm:ss pattern into dd-MM-yyyy. Only
        // the date goes into the invoice bar; the time is printed separately from convertedTime.
        String invoice_date = AppDateUtils.getInstance().convertDateToOtherFormat(masterInfo.makedDateTime, "yyyy-MM-dd hh:mm:ss", "dd-MM-yyyy");
        
        // An empty printer_header preference falls back to 1, so the branch header prints by
        // default. Any other non-empty value such as 0 takes the else branch, which prints only
        // blank space.
        String printerHeader = !getValuesFromSharedPref("printer_header").equals("") ? getValuesFromSharedPref("printer_header") : "1";
        
        String partyBalanceInPrint;
        // An empty preference falls back to 0, which hides the received, balance and party total
        // rows.
        if (!getValuesFromSharedPref("party_balance_in_print").equals("")) {
            partyBalanceInPrint = getValuesFromSharedPref("party_balance_in_print");
        } else {
            partyBalanceInPrint = "0";
        }
        
        // Sets a 3% page margin and a 12px print font, while the body itself uses 11px. The
        // .bg-div class lays out the invoice-number bar as a spaced flex row.
        headerLeft = "<html><style type='text/css'>" + "@page { " + "  size: auto; margin: 3%;" + "}" + "@media print { " + "  html, body { " + "  font-size: 12px; " + "  }" + "}" + ".bg-div { " + "display: flex; " + "align-items: center; " + "justify-content: space-between; " + "font-weight: 500; " +
                "padding: 5px 10px" + " }" +
                
                "</style><body style='font-size: 11px;'>";
        
        // The header is two 50% columns. The left column uses the default-language branch fields
        // and labels; the right column uses the _local fields and _ar labels.
        if (printerHeader.equals("1")) {
            // The logo is added only when the value is non-empty and not "null". The file name is
            // appended to a fixed absolute server path.
            if (!branchLogo.equals(null) && !branchLogo.equals("") && !branchLogo.equals("null")) {
                headerLeft = headerLeft + "<div style='text-align: center; margin-bottom: 5px'><img height='80px' width='100px' src='" + AppCons.BASE_URL + branchLogo + "'></div>";
            }
            headerLeft = headerLeft + "<div style='display: flex; justify-content: space-between; padding: 0 10px;'>" + "<div style='display: flex; flex-direction: column; justify-content: left; width: 50%'><h2 style='margin: 0px; color: black'>" + escapeHtml(getValuesFromSharedPref("branch_name")) + "</h2>";
            if (!branchCaption.equals(null) && !branchCaption.equals("") && !branchCaption.equals("null")) {
                headerLeft = headerLeft + "<h3 style='margin: 0px;'>" + branchCaption + "</h3>";
            }
            if (!branchLicense.equals(null) && !branchLicense.equals("") && !branchLicense.equals("null")) {
                headerLeft = headerLeft + "<h3 style='margin: 0px;'>" + branchLicense + "</h3>";
            }
            headerLeft = headerLeft + "<h3 style='margin: 0px;'>" + escapeHtml(getValuesFromSharedPref("branch_location")) + ", " + escapeHtml(getValuesFromSharedPref("state_name")) + ", " + escapeHtml(getValuesFromSharedPref("country_name")) + "</h3>" + "<h3 style='margin: 0px;'>" + getString(R.string.vat_no_col_text) + " " + escapeHtml(getValuesFromSharedPref("branch_gst_in")) + "</h3>" + "<h3 style='margin: 0px;'>" + getString(R.string.mob_text) + " " + escapeHtml(getValuesFromSharedPref("branch_contact_no")) + "</h3>";
            
            // Chooses by exact tableCode: SL007 uses printer_header_sales_text, SL007R the sales
            // return text, PR006 the purchase text and PR006R the purchase return text. Any other
            // code adds nothing.
            if (masterInfo.tableCode.equals("SL007")) {
                if (!printerHeaderText1.equals(null) && !printerHeaderText1.equals("") && !printerHeaderText1.equals("null")) {
                    headerLeft = headerLeft + "<h3 style='margin: 0px;'>" + printerHeaderText1 + "</h3>";
                }
            } else if (masterInfo.tableCode.equals("SL007R")) {
                if (!printerHeaderText2.equals(null) && !printerHeaderText2.equals("") && !printerHeaderText2.equals("null")) {
                    headerLeft = headerLeft + "<h3 style='margin: 0px;'>" + printerHeaderText2 + "</h3>";
                }
            } else if (masterInfo.tableCode.equals("PR006")) {
                if (!printerHeaderText3.equals(null) && !printerHeaderText3.equals("") && !printerHeaderText3.equals("null")) {
                    headerLeft = headerLeft + "<h3 style='margin: 0px;'>" + printerHeaderText3 + "</h3>";
                }
            } else if (masterInfo.tableCode.equals("PR006R")) {
                if (!printerHeaderText4.equals(null) && !printerHeaderText4.equals("") && !printerHeaderText4.equals("null")) {
                    headerLeft = headerLeft + "<h3 style='margin: 0px;'>" + printerHeaderText4 + "</h3>";
                }
            }
            
            // Closes the left column and opens the right one, headed by the local branch name.
            headerLeft = headerLeft + "</div>" + "<div style='display: flex; flex-direction: column; text-align: right; width: 50%'><h2 style='margin: 0px; color: black'>" + branchName_local + "</h2>";
            // The licence line is repeated in the right column, but the caption is not.
            if (!branchLicense.equals(null) && !branchLicense.equals("") && !branchLicense.equals("null")) {
                headerLeft = headerLeft + "<h3 style='margin: 0px;'>" + branchLicense + "</h3>";
            }
            // In the right column each value comes before its label, for example the GST number
            // followed by " :" and the _ar label.
            headerLeft = headerLeft + "<h3 style='margin: 0px;'>" + escapeHtml(getValuesFromSharedPref("branch_location_local")) + ", " + escapeHtml(getValuesFromSharedPref("state_name_local")) + ", " + escapeHtml(getValuesFromSharedPref("country_name_local")) + "</h3>" + "<h3 style='margin: 0px;'>" + escapeHtml(getValuesFromSharedPref("branch_gst_in")) + " :" + getString(R.string.vat_no_col_text_ar) + "</h3>" + "<h3 style='margin: 0px;'>" + escapeHtml(getValuesFromSharedPref("branch_contact_no")) + " :" + getString(R.string.mob_text_ar) + "</h3>";
            
            // Repeats the same tableCode choice, so the chosen header line appears in both
            // columns.
            if (masterInfo.tableCode.equals("SL007")) {
                if (!printerHeaderText1.equals(null) && !printerHeaderText1.equals("") && !printerHeaderText1.equals("null")) {
                    headerLeft = headerLeft + "<h3 style='margin: 0px;'>" + printerHeaderText1 + "</h3>";
                }
            } else if (masterInfo.tableCode.equals("SL007R")) {
                if (!printerHeaderText2.equals(null) && !printerHeaderText2.equals("") && !printerHeaderText2.equals("null")) {
                    headerLeft = headerLeft + "<h3 style='margin: 0px;'>" + printerHeaderText2 + "</h3>";
                }
            } else if (masterInfo.tableCode.equals("PR006")) {
                if (!printerHeaderText3.equals(null) && !printerHeaderText3.equals("") && !printerHeaderText3.equals("null")) {
                    headerLeft = headerLeft + "<h3 style='margin: 0px;'>" + printerHeaderText3 + "</h3>";
                }
            } else if (masterInfo.tableCode.equals("PR006R")) {
                if (!printerHeaderText4.equals(null) && !printerHeaderText4.equals("") && !printerHeaderText4.equals("null")) {
                    headerLeft = headerLeft + "<h3 style='margin: 0px;'>" + printerHeaderText4 + "</h3>";
                }
            }
            
            headerLeft = headerLeft + "</div>" + "</div>";
        } else {
            // With the header off, a 100px blank block keeps the invoice bar lower on the page and
            // prints no branch details.
            headerLeft = headerLeft + "<div style='margin-top: 100px'></div>";
        }
        
        // The invoice number falls back to masterId when invoiceNo is empty. The bar shows the
        // number, the reformatted date and convertedTime, spread apart by .bg-div.
        bodyHeader = headerLeft + "<hr class='hr-bold-red'>" + "<div class='bg-div'><span>" + getString(R.string.invoice_no_col_text).toUpperCase() + " " + escapeHtml((!masterInfo.invoiceNo.isEmpty()) ? masterInfo.invoiceNo : masterInfo.masterId) + "</span>" + "<span>" + getString(R.string.date_col_text).toUpperCase() + " " + invoice_date + "</span>" + "<span>" + convertedTime + "</span>" + "</div>";
        
        ///////////// Billing Details
        billingDetails = bodyHeader + "<div style='padding: 5px 10px'>" + "<div style='display: flex; font-weight: bold;'>" + "<span style='width: 50%'>" + getString(R.string.bill_to_text) + "</span>" + "<span style='width: 50%'>" + getString(R.string.bill_from_text) + "</span>" + "</div>" + "<div style='display: flex;'>" + "<span style='width: 50%'>" + escapeHtml(masterInfo.partyName) + "</span>" + "<span style='width: 50%'>" + escapeHtml(masterInfo.addedUserName) + "</span>" + "</div>" + "<div style='display: flex;'>" + "<span style='width: 50%'>" + getString(R.string.vat_no_col_text) + " " + escapeHtml(masterInfo.partyTaxNo) + "</span>" + "<span style='width: 50%'>" + getString(R.string.mob_text) + " " + escapeHtml(masterInfo.addedUserMobNo) + "</span>" + "</div>";
        
        // The return reference row appears only when returnedMasterId is non-empty. Its empty
        // second span keeps the two-column alignment.
        if (!masterInfo.returnedMasterId.isEmpty()) {
            billingDetails = billingDetails + "<div style='display: flex;'>" + "<span style='width: 50%'>" + getString(R.string.return_against_col_text) + " " + escapeHtml(masterInfo.returnedMasterId) + "</span>" + "<span style='width: 50%'>" + "</span>" + "</div>";
        }
        
        // Closes the padded wrapper that opens at the start of billingDetails.
        billingDetails = billingDetails + "</div>";
        ///////////// Billing Details End
        
        ///////////// Items List
        itemsList = billingDetails + "<hr class='hr-lightbold-red'>" + "<div style='display: flex; font-weight: bold; margin-top: 5px; padding: 0 10px; font-size: 11px'>" + "<span style='width: 5%'>" + getString(R.string.sl_no_cap_text) + "</span>" + "<span style='width: 25%'>" + getString(R.string.item_cap_text) + "/" + getString(R.string.item_cap_text_ar) + "</span>" + "<span style='width: 10%; text-align: center'>" + getString(R.string.unit_cap_text) + "/" + getString(R.string.unit_cap_text_ar) + "</span>" + "<span style='width: 10%; text-align: center'>" + getString(R.string.qty_cap_text) + "/" + getString(R.string.qty_cap_text_ar) + "</span>" + "<span style='width: 12%; text-align: center'>" + getString(R.string.rate_cap_text) + "/" + getString(R.string.rate_cap_text_ar) + "</span>" + "<span style='width: 13%; text-align: center'>" + getString(R.string.unit_total_cap_text) + "/" + getString(R.string.unit_total_cap_text_ar) + "</span>" + "<span style='width: 12%; text-align: center'>" + getString(R.string.tax_cap_text) + "/" + getString(R.string.tax_cap_text_ar) + "</span>" + "<span style='width: 13%; text-align: right'>" + getString(R.string.total_cap_text) + "/" + getString(R.string.total_cap_text_ar) + "</span>" + "</div>" + "<hr class='hr-lightbold-grey'>";
        
        // Running totals for the subtotal row. Their widths match the heading spans, which add up
        // to 5+25+10+10+12+13+12+13 = 100%.
        int sl_no = 0;
        double qty = 0.00;
        double amt = 0.00;
        // Numbers the rows from 1 and sums quantity and netTotal. For example, quantities 2 and
        // 1.5 with net totals 10.50 and 4.25 give qty 3.5 and amt 14.75.
        for (ProductModel product : productModelList) {
            sl_no++;
            qty = qty + product.quantity;
            amt = amt + product.netTotal;
            // Quantity is printed by plain concatenation, so 2 shows as 2.0. Price, line total,
            // tax and net total go through decimalFormat.
            itemsList = itemsList + "<div style='display: flex; padding: 0 10px; font-size: 9px'>" + "<span style='width: 5%'>" + sl_no + "</span>" + "<span style='width: 25%'>" + escapeHtml(product.productName) + "/" + escapeHtml(product.productNameLocal) + "</span>" + "<span style='width: 10%; text-align: center'>" + escapeHtml(product.unitTypeName) + "</span>" + "<span style='width: 10%; text-align: center'>" + product.quantity + "</span>" + "<span style='width: 12%; text-align: center'>" + decimalFormat.format(product.price) + "</span>" + "<span style='width: 13%; text-align: center'>" + decimalFormat.format(product.priceTotal) + "</span>" + "<span style='width: 12%; text-align: center'>" + decimalFormat.format(product.taxTotal) + "</span>" + "<span style='width: 13%; text-align: right'>" + decimalFormat.format(product.netTotal) + "</span>" + "</div>" + "<hr style='background: lightgrey; border: none; height: 1px'>";
        }
        ///////////// Items List End
        
        //////////// Billing Footer
        footerLeft = itemsList + "<hr class='hr-lightbold-grey'>" + "<div style='display: flex; font-weight: bold;padding: 0 10px; font-size: 10px'>" + "<span style='width: 40%'>" + getString(R.string.sub_total_cap_text) + "</span>" + "<span style='width: 10%; text-align: center'>" + qty + "</span>" + "<span style='width: 50%; text-align: right'>" + escapeHtml(masterInfo.currencyCode) + decimalFormat.format(amt) + "</span>" + "</div>" + "<hr class='hr-lightbold-red'>" + "<div style='display: flex; justify-content: space-between; margin-top: 5px; padding: 0 10px;'>" + "<div style='display: flex; flex-direction: column; width: 50%'>" + "<span style='font-weight: bold;'>" + getString(R.string.bank_details_text) + "</span>" + "<span style='font-weight: 400; margin-top: 3px;'>" + getString(R.string.pr_payment_method_text) + ":" + escapeHtml(masterInfo.payMethodName) + "</span>" + "<div style='margin-bottom: 5px; margin-top: 5px;'><img height='110px' width='110px' src='{IMAGE_PLACEHOLDER}'></div>" + "<span style='font-weight: bold; margin-top: 5px;'>" + getString(R.string.notes_text) + "</span>" + "<span style='font-weight: 400; margin-top: 3px;'>" + getString(R.string.thank_you_for_shopping_with_us_text) + "</span>" + "</div>";
        
        // The previous statement opened the outer footer row and the left column (bank details, QR
        // image and notes) and closed that column. This one opens the right totals column. Here
        // subTotal and taxTotal come from masterInfo, not from the summed rows.
        footerLeft = footerLeft + "<div style='display: flex; flex-direction: column; width: 50%;'>" + "<div style='display: flex; justify-content: space-between; margin-top: 3px;'>" + "<span>" + getString(R.string.party_old_balance_cap_text) + "/" + getString(R.string.party_old_balance_cap_text_ar) + "</span>" + "<span>" + masterInfo.currencyCode + decimalFormat.format(partyOldBalance) + "</span>" + "</div>" + "<div style='display: flex; justify-content: space-between; margin-top: 3px;'>" + "<span>" + getString(R.string.sub_total_cap_text) + "/" + getString(R.string.sub_total_cap_text_ar) + "</span>" + "<span>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.subTotal) + "</span>" + "</div>" + "<div style='display: flex; justify-content: space-between; margin-top: 3px;'>" + "<span>" + getString(R.string.tax_cap_text) + "(" + taxPercInWords + "%)" + "/" + "(" + taxPercInWords + "%)" + getString(R.string.tax_cap_text_ar) + "</span>" + "<span>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.taxTotal) + "</span>" + "</div>";
        
        // The discount row goes between tax and grand total when discountOption is set.
        if (discountOption) {
            footerLeft = footerLeft + "<div style='display: flex; justify-content: space-between; margin-top: 3px;'>" + "<span>" + getString(R.string.discount_cap_text) + "/" + getString(R.string.discount_cap_text_ar) + "</span>" + "<span>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.discountAmt) + "</span>" + "</div>";
        }
        
        // The grand total always prints, in bold, from masterInfo.netTotal.
        footerLeft = footerLeft + "<hr style='background: lightgrey; width: 100%; border: none; height: 1px'>" + "<div style='display: flex; justify-content: space-between; margin-top: 3px; font-weight: bold;'>" + "<span>" + getString(R.string.grand_total_cap_text) + "/" + getString(R.string.grand_total_cap_text_ar) + "</span>" + "<span>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.netTotal) + "</span>" + "</div>";
        
        // Only the exact value 1 adds the received amount, this bill's balance and the party's
        // current total balance.
        if (partyBalanceInPrint.equals("1")) {
            footerLeft = footerLeft + "<hr style='background: lightgrey; width: 100%; border: none; height: 1px'>" + "<div style='display: flex; justify-content: space-between; margin-top: 3px;'>" + "<span>" + getString(R.string.received_amt_cap_text) + "/" + getString(R.string.received_amt_cap_text_ar) + "</span>" + "<span>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.paymentAmt) + "</span>" + "</div>" + "<hr style='background: lightgrey; width: 100%; border: none; height: 1px'>" + "<div style='display: flex; justify-content: space-between; margin-top: 3px; font-weight: bold;'>" + "<span>" + getString(R.string.balance_cap_text) + "/" + getString(R.string.balance_cap_text_ar) + "</span>" + "<span>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.balanceAmt) + "</span>" + "</div>" + "<hr style='background: lightgrey; width: 100%; border: none; height: 1px'>" + "<div style='display: flex; justify-content: space-between; margin-top: 3px; font-weight: bold;'>" + "<span>" + getString(R.string.party_total_balance_cap_text) + "/" + getString(R.string.party_total_balance_cap_text_ar) + "</span>" + "<span>" + masterInfo.currencyCode + decimalFormat.format(partyCurrentBalance) + "</span>" + "</div>";
        }
        ////////////// Billing Footer End
        
        footerRight = footerLeft + "</div>" + "</div>" + "<span style='float: right'>" + getString(R.string.authorised_signatory_text) + "</span>" + "</body></html>";
        // Replaces every occurrence of the marker with qrText. This happens after all text has
        // been escaped, so qrText is inserted as given.
        footerRight = footerRight.replace("{IMAGE_PLACEHOLDER}", qrText);
        // Loads the whole page as a data string with no base URL, so the logo only loads through
        // its absolute address.
        webView.loadData(footerRight, "text/HTML", "UTF-8");
    }
    
    /**
     * Accepts any object: String.valueOf turns null into "null" and numbers into their text.
     * htmlEncode then escapes characters such as <, >, & and quotes so the value cannot break the
     * markup.
     */
    private static String escapeHtml(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }
   
}
