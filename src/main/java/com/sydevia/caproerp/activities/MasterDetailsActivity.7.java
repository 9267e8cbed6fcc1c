/*
 * Builds a formatted receipt for one invoice and sends it to the first paired Bluetooth ESC/POS
 * printer, in one of two layouts. The 80 mm layout is driven by fields on the activity; the 58 mm
 * layout re-reads most branch settings from shared preferences. Both methods follow the same path:
 * check the runtime permission, pick a printer, then build the heading, invoice block, item table,
 * totals, optional party-balance block and a QR code into one markup string, and print it in a
 * single call. The fields must be filled before either method runs, because both read masterInfo,
 * productModelList, decimalFormat and the balance values directly. Any exception is caught inside
 * the method, so a failure leaves nothing printed and the method still returns normally.
 */
package com.sydevia.caproerp.activities;

import android.view.View;
import android.widget.PopupMenu;

import com.dantsu.escposprinter.EscPosCharsetEncoding;
import com.dantsu.escposprinter.EscPosPrinter;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothPrintersConnections;
import com.sydevia.caproerp.R;
import com.sydevia.caproerp.models.MasterModel;
import com.sydevia.caproerp.models.ProductModel;
import com.sydevia.caproerp.utils.AppDateUtils;
import com.sydevia.caproerp.utils.AppUtils;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * As a PopupMenu.OnMenuItemClickListener, this activity receives popup menu item clicks through
 * onMenuItemClick.
 */
public class MasterDetailsActivity extends SuperActivity implements PopupMenu.OnMenuItemClickListener {

    /**
     * The invoice lines, each printed as one table row in list order. An empty list still prints
     * the column header and the rules, just with no item rows.
     */
    private List<ProductModel> productModelList = new ArrayList<>();
    /**
     * The invoice being printed. Both print methods use it without a null check, so a null value
     * throws inside the try and nothing is printed.
     */
    private MasterModel masterInfo = null;

    /**
     * When true, both layouts add a discount line with masterInfo.discountAmt after the tax lines.
     * When false that line is left out, even if the amount is non-zero.
     */
    private boolean discountOption = true;
    /**
     * These two balances are printed only inside the party-balance block: the old balance first,
     * and the total balance after the invoice's own balance line.
     */
    private double partyOldBalance = 0;
    private double partyCurrentBalance = 0;

    /**
     * Printed together as the date, a dot, then the time. The 58 mm layout replaces the date with
     * its own local value but still uses this time field.
     */
    private String convertedDate, convertedTime;
    /**
     * Heading values used only by the 80 mm layout. The caption and license lines are skipped when
     * the value is empty or the literal text "null".
     */
    private String branchName = "", branchCaption = "", branchLicense = "";
    /**
     * partyBalanceInPrint equal to "1" turns on the balance block in the 80 mm layout.
     * taxPercInWords fills the rate in the single tax line. countryNameShort equal to "IND"
     * switches the 80 mm layout to the GST label, HSN/SAC codes and split tax lines.
     */
    private String partyBalanceInPrint = "", taxPercInWords, countryNameShort = "";
    /**
     * Optional header lines. Only the one matching masterInfo.tableCode is printed, and the others
     * are ignored.
     */
    private String printerHeaderSalesText = "", printerHeaderSalesReturnText = "";
    private String printerHeaderPurchaseText = "", printerHeaderPurchaseReturnText = "";

    /**
     * Formats every amount on both receipts. It starts as null and must be assigned before
     * printing; otherwise the first format call throws and the print stops.
     */
    private DecimalFormat decimalFormat = null;

    //view init
    private View rlMainLayout;

    // Prints the receipt on an 80 mm Bluetooth printer; 106 is the runtime permission request code.
    private void bluetooth() {

        try {

            // Without the permission nothing prints on this call; the else branch only requests
            // it, using the same code 106.
            if (checkRunTimePermission(106)) {

                // The library returns the first paired Bluetooth device that reports itself as a
                // printer, or null when there is none; null sends control to the snackbar branch.
                BluetoothConnection bluetoothConnection = BluetoothPrintersConnections.selectFirstPaired();
                if (bluetoothConnection != null) {

                    // The arguments are the connection, the printer resolution in DPI, the paper
                    // width in millimetres, the characters per line and the charset encoding. The
                    // characters-per-line value sets how wide the aligned columns are laid out.
                    EscPosPrinter printer = new EscPosPrinter(
                            bluetoothConnection,
                            210,
                            80f,
                            45,
                            new EscPosCharsetEncoding("UTF-8", 16));

                    String companyName = getValuesFromSharedPref("branch_name");
                    String companyBranchGst = getValuesFromSharedPref("branch_gst_in");

                    // The QR payload is built from the branch name, the branch GST number and the
                    // invoice, and is placed inside a qrcode tag at the foot of the receipt.
                    String qrCodeData = AppUtils.getInstance().generateQrCode(companyName, companyBranchGst, masterInfo);

                    // The GST label is followed by a colon, the VAT label already carries its own
                    String taxHeading;
                    if (countryNameShort.equals("IND")) {
                        taxHeading = getString(R.string.pr_gst_no) + ":";
                    } else {
                        taxHeading = getString(R.string.vat_no_col_text);
                    }

                    // The text uses the library's markup: [L], [C] and [R] align a cell left,
                    // centre or right, and the b, u and font tags set bold, underline and size.
                    // Each row must end with a newline to print as its own line.
                    String billHeadingContent = "[C]<u><b><font size='big'>" + branchName + "</font></b></u>\n";

                    // The same three-way test (not null, not empty, not the string "null") guards
                    // the caption, the license and every header-text line, so a blank value adds
                    // no empty row.
                    if (!branchCaption.equals(null) && !branchCaption.equals("") && !branchCaption.equals("null")) {
                        billHeadingContent += "[C]<font size='normal'>" + branchCaption + "</font>\n";
                    }

                    if (!branchLicense.equals(null) && !branchLicense.equals("") && !branchLicense.equals("null")) {
                        billHeadingContent += "[C]<font size='normal'>" + branchLicense + "</font>\n";
                    }

                    // Location, state and country are always joined on one centred line, so an
                    // empty preference still leaves its comma and space.
                    billHeadingContent += "[C]<font size='normal'>"
                            + getValuesFromSharedPref("branch_location") + ", "
                            + getValuesFromSharedPref("state_name") + ", "
                            + getValuesFromSharedPref("country_name")
                            + "</font>\n";

                    billHeadingContent += "[C]<font size='normal'>" + taxHeading + " "
                            + getValuesFromSharedPref("branch_gst_in") + "</font>\n";

                    billHeadingContent += "[C]<font size='normal'>" + getString(R.string.mob_text) + " "
                            + getValuesFromSharedPref("branch_contact_no") + "</font>\n";

                    // tableCode selects which one of the four header texts is printed, and any
                    // other code adds none. For example, "SL007R" adds only
                    // printerHeaderSalesReturnText, and only if it passes the blank test.
                    if (masterInfo.tableCode.equals("SL007")) {
                        if (!printerHeaderSalesText.equals(null) && !printerHeaderSalesText.equals("") && !printerHeaderSalesText.equals("null")) {
                            billHeadingContent += "[C]<font size='normal'>" + printerHeaderSalesText + "</font>\n";
                        }
                    } else if (masterInfo.tableCode.equals("SL007R")) {
                        if (!printerHeaderSalesReturnText.equals(null) && !printerHeaderSalesReturnText.equals("") && !printerHeaderSalesReturnText.equals("null")) {
                            billHeadingContent += "[C]<font size='normal'>" + printerHeaderSalesReturnText + "</font>\n";
                        }
                    } else if (masterInfo.tableCode.equals("PR006")) {
                        if (!printerHeaderPurchaseText.equals(null) && !printerHeaderPurchaseText.equals("") && !printerHeaderPurchaseText.equals("null")) {
                            billHeadingContent += "[C]<font size='normal'>" + printerHeaderPurchaseText + "</font>\n";
                        }
                    } else if (masterInfo.tableCode.equals("PR006R")) {
                        if (!printerHeaderPurchaseReturnText.equals(null) && !printerHeaderPurchaseReturnText.equals("") && !printerHeaderPurchaseReturnText.equals("null")) {
                            billHeadingContent += "[C]<font size='normal'>" + printerHeaderPurchaseReturnText + "</font>\n";
                        }
                    }

                    String invoiceNumber;
                    // The invoice number falls back to masterId when invoiceNo is empty. A null
                    // invoiceNo would throw here and end the print in the catch.
                    if (!masterInfo.invoiceNo.isEmpty()) {
                        invoiceNumber = masterInfo.invoiceNo;
                    } else {
                        invoiceNumber = masterInfo.masterId;
                    }

                    // The invoice number sits on the left and the date on the right of one line.
                    // Below that, two side-by-side columns show the party under the bill-to label
                    // and the user who added the invoice under the bill-from label.
                    StringBuilder text = new StringBuilder(billHeadingContent +
                            "[C]===============================================\n"
                            + "[L]<font size='normal'>" + getString(R.string.invoice_no_col_text) + " <b>" + invoiceNumber + "</b>"
                            + "[R]" + getString(R.string.date_col_text) + "<b>" + convertedDate + "." + convertedTime + "</b></font>\n"
                            + "[C]===============================================\n"
                            + "[L]<font size='normal'><b>" + getString(R.string.bill_to_text) + "</b>"
                            + "[L][L]<b>" + getString(R.string.bill_from_text) + "</b></font>\n"
                            + "[L]<font size='normal'>" + masterInfo.partyName
                            + "[L][L]" + masterInfo.addedUserName
                            + "</font>\n"
                            + "[L]<font size='normal'>" + taxHeading + " " + masterInfo.partyTaxNo
                            + "[L][L]" + getString(R.string.mob_text) + " " + masterInfo.addedUserMobNo
                            + "</font>\n\n");

                    // The "return against" line is added only when returnedMasterId is not empty;
                    // otherwise the item table follows directly.
                    if (!masterInfo.returnedMasterId.isEmpty()) {
                        text.append("[L]<font size='normal'>"
                                + getString(R.string.return_against_col_text) + " " + masterInfo.returnedMasterId
                                + "[L][L]</font>\n\n");
                    }

                    // The header row has five columns (item, quantity, rate, tax, total) and is
                    // followed by a dashed rule.
                    text.append("[L]<b>" + getString(R.string.item_cap_text) + "</b>"
                            + "[C]<b>" + getString(R.string.qty_cap_text) + "</b>"
                            + "[C]<b>" + getString(R.string.rate_cap_text) + "</b>"
                            + "[C]<b>" + getString(R.string.tax_cap_text) + "</b>"
                            + "[C]<b>" + getString(R.string.total_cap_text) + "</b>\n"
                            + "[C]-----------------------------------------------\n");

                    for (ProductModel productModel : productModelList) {

                        // Each item takes two lines: the name alone, then an empty left cell and
                        // four centred values. For IND the name carries the HSN/SAC code in
                        // parentheses, and the tax amount is followed by the item's tax percentage
                        // and a percent sign.
                        if (countryNameShort.equals("IND")) {

                            text.append("[L]<b>" + productModel.productName + " ("+ productModel.hsnSacCode + ")" + "</b>\n"
                                    + "[L]<b>" + "" + "</b>[C]<b>" + productModel.quantity + "</b>"
                                    + "[C]<b>" + decimalFormat.format(productModel.price) + "</b>"
                                    + "[C]<b>" + decimalFormat.format(productModel.taxTotal) + "(" + productModel.taxPercentage + "%)" + "</b>"
                                    + "[C]<b>" + decimalFormat.format(productModel.netTotal) + "</b>\n");

                        } else {

                            text.append("[L]<b>" + productModel.productName + "</b>\n"
                                    + "[L]<b>" + "" + "</b>[C]<b>" + productModel.quantity + "</b>"
                                    + "[C]<b>" + decimalFormat.format(productModel.price) + "</b>"
                                    + "[C]<b>" + decimalFormat.format(productModel.taxTotal) + "</b>"
                                    + "[C]<b>" + decimalFormat.format(productModel.netTotal) + "</b>\n");
                        }
                    }

                    // Totals are read from masterInfo, not summed from the item rows. Each amount
                    // is prefixed with masterInfo.currencyCode with no space between them.
                    text.append("[C]-----------------------------------------------\n"
                            + "[L]<font size='normal'>" + getString(R.string.sub_total_cap_text) + "[R]<b>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.subTotal) + "</b></font>\n");

                    // For IND the tax total is halved into an SGST line and a CGST line, so a
                    // taxTotal of 18.0 prints 9.0 on each, as formatted by decimalFormat. Other
                    // countries get one tax line with taxPercInWords as the rate.
                    if (countryNameShort.equals("IND")) {
                        text.append("[L]<font size='normal'>" + getString(R.string.pr_sgst).toUpperCase() + "[R]<b>" + masterInfo.currencyCode + decimalFormat.format((masterInfo.taxTotal / 2.0)) + "</b></font>\n");
                        text.append("[L]<font size='normal'>" + getString(R.string.pr_cgst).toUpperCase() + "[R]<b>" + masterInfo.currencyCode + decimalFormat.format((masterInfo.taxTotal / 2.0)) + "</b></font>\n");
                    } else {
                        text.append("[L]<font size='normal'>"+ getString(R.string.tax_cap_text).toUpperCase() + "(" + taxPercInWords + "%)" + "[R]<b>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.taxTotal) + "</b></font>\n");
                    }

                    if (discountOption) {
                        text.append("[L]<font size='normal'>" + getString(R.string.discount_cap_text) + "[R]<b>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.discountAmt) + "</b></font>\n");
                    }

                    // The grand total is masterInfo.netTotal, printed in bold on its own line.
                    text.append("[L]<b>" + getString(R.string.grand_total_cap_text) + "[R]" + masterInfo.currencyCode + decimalFormat.format(masterInfo.netTotal) + "</b>\n");

                    text.append("[C]-----------------------------------------------\n");

                    // The balance block prints the party's old balance, the amount received, the
                    // invoice's balance and the party's total balance. It appears only when the
                    // setting is exactly "1".
                    if (partyBalanceInPrint.equals("1")) {
                        text.append("[L]<font size='normal'>" + getString(R.string.party_old_balance_cap_text) + "[R]<b>" + masterInfo.currencyCode + decimalFormat.format(partyOldBalance) + "</b></font>\n"
                                + "[L]<font size='normal'>" + getString(R.string.received_amt_cap_text) + "[R]<b>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.paymentAmt) + "</b></font>\n");
                        text.append("[L]<b>" + getString(R.string.balance_cap_text) + "[R]" + masterInfo.currencyCode + decimalFormat.format(masterInfo.balanceAmt) + "</b>\n");
                        text.append("[L]<b>" + getString(R.string.party_total_balance_cap_text) + "[R]" + masterInfo.currencyCode + decimalFormat.format(partyCurrentBalance) + "</b>\n");
                        text.append("[C]-----------------------------------------------\n");
                    }

                    // The QR code and thank-you line close the receipt, and the long run of
                    // newlines advances the paper past the last printed line.
                    text.append("[L]\n"
                            + "[C]<qrcode>" + qrCodeData + "</qrcode>\n"
                            + "[C]<font size='normal'>" + getString(R.string.thanks_for_shopping) + "</font>\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

                    // The whole receipt goes out in one call; the library parses the markup and
                    // sends ESC/POS commands over the Bluetooth connection.
                    printer.printFormattedText(text.toString());

                } else {
                    // With no paired printer found, a message is shown and showBluetoothDevices is
                    // called; nothing is printed on this call.
                    snackBar(rlMainLayout, "No printer was connected!");
                    showBluetoothDevices();
                }

            } else requestRunTimePermission(106);

        } catch (Exception e) {
            // Any failure in the permission check, the connection, the formatting or the printing
            // ends here. The message is fetched but neither shown nor logged, so the user gets no
            // feedback.
            e.getMessage();
        }
    }

    // Prints the receipt on a 58 mm Bluetooth printer, reading the branch details from shared preferences.
    private void bluetooth58mm() {

        try {

            if (checkRunTimePermission(106)) {

                BluetoothConnection bluetoothConnection = BluetoothPrintersConnections.selectFirstPaired();
                if (bluetoothConnection != null) {

                    // This uses the same resolution and charset as the 80 mm layout, but 58 mm
                    // paper with 32 characters per line. That is why its rules are shorter and its
                    // invoice details are stacked rather than side by side.
                    EscPosPrinter printer = new EscPosPrinter(
                            bluetoothConnection,
                            210,
                            58f,
                            32,
                            new EscPosCharsetEncoding("UTF-8", 16));

                    // These locals shadow the fields with the same names, so this layout takes the
                    // caption, license and header texts straight from shared preferences and
                    // ignores the activity's values.
                    String branchCaption = getValuesFromSharedPref("branch_caption");
                    String branchLicenseNo = getValuesFromSharedPref("branch_license_no");
                    String printerHeaderSalesText = getValuesFromSharedPref("printer_header_sales_text");
                    String printerHeaderSalesReturnText = getValuesFromSharedPref("printer_header_sales_return_text");
                    String printerHeaderPurchaseText = getValuesFromSharedPref("printer_header_purchase_text");
                    String printerHeaderPurchaseReturnText = getValuesFromSharedPref("printer_header_purchase_return_text");

                    // The date is parsed from masterInfo.makedDateTime using the pattern
                    // yyyy-MM-dd hh:mm:ss and printed as dd-MM-yyyy. This local hides the
                    // convertedDate field, while convertedTime below still comes from the field.
                    String convertedDate = AppDateUtils.getInstance().convertDateToOtherFormat(masterInfo.makedDateTime, "yyyy-MM-dd hh:mm:ss", "dd-MM-yyyy");

                    String companyName = getValuesFromSharedPref("branch_name");
                    String companyBranchGst = getValuesFromSharedPref("branch_gst_in");

                    String qrCodeData = AppUtils.getInstance().generateQrCode(companyName, companyBranchGst, masterInfo);

                    // An empty stored setting becomes "0", which keeps the balance block off. Any
                    // other value is read again unchanged, and only "1" turns the block on.
                    String partyBalanceInPrint = getValuesFromSharedPref("party_balance_in_print");

                    if (!partyBalanceInPrint.equals("")) {
                        partyBalanceInPrint = getValuesFromSharedPref("party_balance_in_print");
                    } else {
                        partyBalanceInPrint = "0";
                    }

                    // This layout always uses the VAT label; it makes none of the country check
                    // the 80 mm layout makes.
                    String taxHeading = getString(R.string.vat_no_col_text);

                    // The branch name comes from shared preferences rather than the branchName
                    // field.
                    String billHeadingContent = "[C]<u><b><font size='big'>" + getValuesFromSharedPref("branch_name") + "</font></b></u>\n";

                    if (!branchCaption.equals(null) && !branchCaption.equals("") && !branchCaption.equals("null")) {
                        billHeadingContent += "[C]<font size='normal'>" + branchCaption + "</font>\n";
                    }

                    if (!branchLicenseNo.equals(null) && !branchLicenseNo.equals("") && !branchLicenseNo.equals("null")) {
                        billHeadingContent += "[C]<font size='normal'>" + branchLicenseNo + "</font>\n";
                    }

                    billHeadingContent += "[C]<font size='normal'>"
                            + getValuesFromSharedPref("branch_location") + ", "
                            + getValuesFromSharedPref("state_name") + ", "
                            + getValuesFromSharedPref("country_name")
                            + "</font>\n";

                    billHeadingContent += "[C]<font size='normal'>" + taxHeading + " "
                            + getValuesFromSharedPref("branch_gst_in") + "</font>\n";

                    billHeadingContent += "[C]<font size='normal'>" + getString(R.string.mob_text) + " "
                            + getValuesFromSharedPref("branch_contact_no") + "</font>\n";

                    if (masterInfo.tableCode.equals("SL007")) {
                        if (!printerHeaderSalesText.equals(null) && !printerHeaderSalesText.equals("") && !printerHeaderSalesText.equals("null")) {
                            billHeadingContent += "[C]<font size='normal'>" + printerHeaderSalesText + "</font>\n";
                        }
                    } else if (masterInfo.tableCode.equals("SL007R")) {
                        if (!printerHeaderSalesReturnText.equals(null) && !printerHeaderSalesReturnText.equals("") && !printerHeaderSalesReturnText.equals("null")) {
                            billHeadingContent += "[C]<font size='normal'>" + printerHeaderSalesReturnText + "</font>\n";
                        }
                    } else if (masterInfo.tableCode.equals("PR006")) {
                        if (!printerHeaderPurchaseText.equals(null) && !printerHeaderPurchaseText.equals("") && !printerHeaderPurchaseText.equals("null")) {
                            billHeadingContent += "[C]<font size='normal'>" + printerHeaderPurchaseText + "</font>\n";
                        }
                    } else if (masterInfo.tableCode.equals("PR006R")) {
                        if (!printerHeaderPurchaseReturnText.equals(null) && !printerHeaderPurchaseReturnText.equals("") && !printerHeaderPurchaseReturnText.equals("null")) {
                            billHeadingContent += "[C]<font size='normal'>" + printerHeaderPurchaseReturnText + "</font>\n";
                        }
                    }

                    String invoiceNumber;
                    if (!masterInfo.invoiceNo.isEmpty()) {
                        invoiceNumber = masterInfo.invoiceNo;
                    } else {
                        invoiceNumber = masterInfo.masterId;
                    }

                    // The invoice number and the date get a line each, instead of sharing one line
                    // as in the 80 mm layout.
                    StringBuilder text = new StringBuilder(billHeadingContent +
                            "[C]================================\n"
                            + "[L]<font size='normal'>" + getString(R.string.invoice_no_col_text) + " <b>" + invoiceNumber + "</b></font>\n"
                            + "[L]<font size='normal'>" + getString(R.string.date_col_text) + " <b>" + convertedDate + "." + convertedTime + "</b></font>\n");

                    if (!masterInfo.returnedMasterId.isEmpty()) {
                        text.append("[L]<font size='normal'>"
                                + getString(R.string.return_against_col_text) + " " + masterInfo.returnedMasterId
                                + "[L][L]</font>\n\n");
                    }

                    // The bill-from block comes before the bill-to block here, each stacked as its
                    // own lines, which is the reverse of the 80 mm left-to-right order.
                    text.append("[C]================================\n"
                            + "[L]<font size='normal'><b>" + getString(R.string.bill_from_text) + "</b></font>\n"
                            + "[L]<font size='normal'>" + masterInfo.addedUserName + "</font>\n"
                            + "[L]<font size='normal'>" + getString(R.string.mob_text) + " " + masterInfo.addedUserMobNo + "</font>\n\n"
                            + "[L]<font size='normal'><b>" + getString(R.string.bill_to_text) + "</b></font>\n"
                            + "[L]<font size='normal'>" + masterInfo.partyName + "</font>\n"
                            + "[L]<font size='normal'>" + taxHeading + " " + masterInfo.partyTaxNo + "</font>\n\n");

                    text.append("[L]<b>" + getString(R.string.item_cap_text) + "</b>"
                            + "[C]<b>" + getString(R.string.qty_cap_text) + "</b>"
                            + "[C]<b>" + getString(R.string.rate_cap_text) + "</b>"
                            + "[C]<b>" + getString(R.string.tax_cap_text) + "</b>"
                            + "[C]<b>" + getString(R.string.total_cap_text) + "</b>\n"
                            + "[C]--------------------------------\n");

                    // Item rows here have no bold, no HSN/SAC code and no tax percentage for any
                    // country. The second line starts with an empty left cell so the four values
                    // fall under the centred header columns.
                    for (ProductModel productModel : productModelList) {

                        text.append("[L]" + productModel.productName + "\n"
                                + "[L][C]" + productModel.quantity
                                + "[C]" + decimalFormat.format(productModel.price)
                                + "[C]" + decimalFormat.format(productModel.taxTotal)
                                + "[C]" + decimalFormat.format(productModel.netTotal) + "\n");
                    }

                    // Only a single tax line using taxPercInWords is printed here; this layout has
                    // no SGST/CGST split, whatever countryNameShort holds.
                    text.append("[C]--------------------------------\n"
                            + "[L]<font size='normal'>" + getString(R.string.sub_total_cap_text) + "[R]<b>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.subTotal) + "</b></font>\n"
                            + "[L]<font size='normal'>" + getString(R.string.tax_cap_text).toUpperCase() + "(" + taxPercInWords + "%)" + "[R]<b>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.taxTotal) + "</b></font>\n");

                    if (discountOption) {
                        text.append("[L]<font size='normal'>" + getString(R.string.discount_cap_text) + "[R]<b>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.discountAmt) + "</b></font>\n");
                    }

                    text.append("[L]<b>" + getString(R.string.grand_total_cap_text) + "[R]" + masterInfo.currencyCode + decimalFormat.format(masterInfo.netTotal) + "</b>\n");

                    text.append("[C]--------------------------------\n");

                    // The local setting read above decides this block, not the field, so the
                    // activity's partyBalanceInPrint has no effect on this layout.
                    if (partyBalanceInPrint.equals("1")) {
                        text.append("[L]<font size='normal'>" + getString(R.string.party_old_balance_cap_text) + "[R]<b>" + masterInfo.currencyCode + decimalFormat.format(partyOldBalance) + "</b></font>\n"
                                + "[L]<font size='normal'>" + getString(R.string.received_amt_cap_text) + "[R]<b>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.paymentAmt) + "</b></font>\n");
                        text.append("[L]<b>" + getString(R.string.balance_cap_text) + "[R]" + masterInfo.currencyCode + decimalFormat.format(masterInfo.balanceAmt) + "</b>\n");
                        text.append("[L]<b>" + getString(R.string.party_total_balance_cap_text) + "[R]" + masterInfo.currencyCode + decimalFormat.format(partyCurrentBalance) + "</b>\n");
                        text.append("[C]--------------------------------\n");
                    }

                    text.append("[L]\n"
                            + "[C]<qrcode>" + qrCodeData + "</qrcode>\n"
                            + "[C]<font size='normal'>" + getString(R.string.thanks_for_shopping) + "</font>\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

                    // The receipt is sent in a single call, exactly as in the 80 mm layout.
                    printer.printFormattedText(text.toString());

                } else {
                    // When no paired printer is found, the user is told and showBluetoothDevices
                    // is called, with nothing printed.
                    snackBar(rlMainLayout, "No printer was connected!");
                    showBluetoothDevices();
                }

            } else requestRunTimePermission(106);

        } catch (Exception e) {
            // As in the 80 mm layout, the exception's message is read and then dropped, so any
            // error ends the print silently.
            e.getMessage();
        }
    }

}
