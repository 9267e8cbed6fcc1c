/*
 * Shows a saved invoice-style master record and prints it as a receipt on a USB ESC/POS thermal
 * printer. onCreate reads the page code and the MasterModel from the launching intent, then calls
 * initView. Printing runs inside usbReceiver only after a USB permission broadcast arrives
 * granted. It then reads the fields below (branch texts, balances, product list, formatter), so
 * they must already hold their values when permission is granted.
 */
package com.sydevia.caproerp.activities;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.widget.PopupMenu;
import com.dantsu.escposprinter.EscPosPrinter;
import com.dantsu.escposprinter.connection.usb.UsbConnection;
import com.dantsu.escposprinter.exceptions.EscPosBarcodeException;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;
import com.dantsu.escposprinter.exceptions.EscPosEncodingException;
import com.dantsu.escposprinter.exceptions.EscPosParserException;
import com.sydevia.caproerp.R;
import com.sydevia.caproerp.models.MasterModel;
import com.sydevia.caproerp.models.ProductModel;
import com.sydevia.caproerp.utils.AppLogger;
import com.sydevia.caproerp.utils.AppUtils;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds, as fields, every value the print receiver reads, because the receiver runs later on a
 * broadcast and cannot take parameters.
 */
public class MasterDetailsActivity extends SuperActivity implements PopupMenu.OnMenuItemClickListener {
    /**
     * Line items printed in list order, one two-line block each; an empty list prints the column
     * header and separators with no rows.
     */
    private List<ProductModel> productModelList = new ArrayList<>();

    /**
     * Stays null until onCreate reads the intent extra; the receiver dereferences it without a
     * check.
     */
    private MasterModel masterInfo = null;

    /**
     * Printed joined to convertedTime with a dot in the date column.
     */
    private String convertedDate;
    private String convertedTime;
    private String pageCode;
    /**
     * Defaults to true, so the discount line is printed unless this is cleared.
     */
    private boolean discountOption = true;
    /**
     * Every amount on the receipt is formatted through this, so it has to be assigned before a
     * print runs.
     */
    private DecimalFormat decimalFormat = null;
    /**
     * Both are printed only when partyBalanceInPrint is "1".
     */
    private double partyOldBalance = 0, partyCurrentBalance = 0;
    /**
     * Empty defaults mean the optional caption and license lines are skipped until real values are
     * assigned.
     */
    private String branchName = "", branchCaption = "", branchLicense = "", partyBalanceInPrint = "";
    /**
     * countryNameShort equal to "IND" selects the GST layout and anything else the VAT layout.
     * taxPercInWords has no initial value, so string concatenation would print the text "null" if
     * it is never set.
     */
    private String countryNameShort = "", taxPercInWords;
    /**
     * One optional header line per document type; which one is used depends on
     * masterInfo.tableCode.
     */
    private String printerHeaderSalesText = "", printerHeaderSalesReturnText = "", printerHeaderPurchaseText = "", printerHeaderPurchaseReturnText = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master_details);
        // Kept in a field for use outside onCreate.
        pageCode = getIntent().getStringExtra("page_code");
        // The launching intent must carry a MasterModel under "master_info", since the next line
        // calls toString on it.
        masterInfo = (MasterModel) getIntent().getSerializableExtra("master_info");
        AppLogger.log(masterInfo.toString());
        initView();
    }
    
    
    // Prints the invoice on the USB printer once the user grants USB permission
    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts with any other action are ignored.
            if ("com.sydevia.caproerp.USB_PERMISSION".equals(intent.getAction())) {
                // Locks on the receiver object, so two deliveries cannot build and send print jobs
                // at the same time.
                synchronized (this) {
                    UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
                    UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                    // The permission flag defaults to false when absent, so a denied or malformed
                    // broadcast prints nothing and gives no message.
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)
                            && usbManager != null && usbDevice != null) {
                        try {
                            // Printer set up for 203 dpi, 80 mm paper and 45 characters per line,
                            // per the library's constructor.
                            EscPosPrinter printer = new EscPosPrinter(
                                    new UsbConnection(usbManager, usbDevice),
                                    203,
                                    80.0f,
                                    45
                            );

                            try {
                                // The QR payload is built from the branch name, the branch tax
                                // number and the whole master record, then embedded near the end
                                // of the receipt.
                                String qrDataWithLineBreaks = AppUtils.getInstance().generateQrCode(
                                        getValuesFromSharedPref("branch_name"),
                                        getValuesFromSharedPref("branch_gst_in"),
                                        masterInfo
                                );

                                // [C], [L] and [R] are the library's centre, left and right column
                                // markers; the text between tags is laid out on the paper width
                                // given above.
                                String printText = "[C]<u><b><font size='big'>" + branchName + "</font></b></u>\n";
                                // The caption line is added only when the text is neither empty
                                // nor the literal string "null".
                                if (!branchCaption.equals(null) && !branchCaption.equals("") && !branchCaption.equals("null"))
                                    printText += "[C]<font size='normal'>" + branchCaption + "</font>\n";
                                if (!branchLicense.equals(null) && !branchLicense.equals("") && !branchLicense.equals("null"))
                                    printText += "[C]<font size='normal'>" + branchLicense + "</font>\n";
                                printText += "[C]<font size='normal'>" + getValuesFromSharedPref("branch_location") + ", " + getValuesFromSharedPref("state_name") + ", " + getValuesFromSharedPref("country_name") + "</font>\n";

                                // The same stored branch tax number is labelled GST for "IND" and
                                // VAT for every other country.
                                if (countryNameShort.equals("IND")) {
                                    printText += "[C]<font size='normal'>" + getString(R.string.pr_gst_no) + ": " + getValuesFromSharedPref("branch_gst_in") + "</font>\n";
                                } else {
                                    printText += "[C]<font size='normal'>" + getString(R.string.vat_no_col_text) + " " + getValuesFromSharedPref("branch_gst_in") + "</font>\n";
                                }
                                printText += "[C]<font size='normal'>" + getString(R.string.mob_text) + " " + getValuesFromSharedPref("branch_contact_no") + "</font>\n";
                                // Picks one of the four configured header texts by table code; any
                                // other code adds no header line.
                                if (masterInfo.tableCode.equals("SL007")) {
                                    if (!printerHeaderSalesText.equals(null) && !printerHeaderSalesText.equals("") && !printerHeaderSalesText.equals("null"))
                                        printText += "[C]<font size='normal'>" + printerHeaderSalesText + "</font>\n";
                                } else if (masterInfo.tableCode.equals("SL007R")) {
                                    if (!printerHeaderSalesReturnText.equals(null) && !printerHeaderSalesReturnText.equals("") && !printerHeaderSalesReturnText.equals("null"))
                                        printText += "[C]<font size='normal'>" + printerHeaderSalesReturnText + "</font>\n";
                                } else if (masterInfo.tableCode.equals("PR006")) {
                                    if (!printerHeaderPurchaseText.equals(null) && !printerHeaderPurchaseText.equals("") && !printerHeaderPurchaseText.equals("null"))
                                        printText += "[C]<font size='normal'>" + printerHeaderPurchaseText + "</font>\n";
                                } else if (masterInfo.tableCode.equals("PR006R")) {
                                    if (!printerHeaderPurchaseReturnText.equals(null) && !printerHeaderPurchaseReturnText.equals("") && !printerHeaderPurchaseReturnText.equals("null"))
                                        printText += "[C]<font size='normal'>" + printerHeaderPurchaseReturnText + "</font>\n";
                                }

                                printText += "[C]===============================================\n";
                                // Falls back to masterId when invoiceNo is empty, e.g. invoiceNo
                                // "" and masterId "42" prints 42. The font tag opened here closes
                                // on the next line.
                                printText += "[L]<font size='normal'>" + getString(R.string.invoice_no_col_text) + " <b>" + (!masterInfo.invoiceNo.isEmpty() ? masterInfo.invoiceNo : masterInfo.masterId) + "</b>";
                                // The date sits right-aligned on the same printed line as the
                                // invoice number.
                                printText += "[R]" + getString(R.string.date_col_text) + "<b>" + convertedDate + "." + convertedTime + "</b></font>\n";

                                printText += "[C]===============================================\n";
                                // Two columns, bill-to and bill-from, with the party on the left
                                // and the user who added the record on the right.
                                printText += "[L]<font size='normal'><b>" + getString(R.string.bill_to_text) + "</b>[L][L]<b>" + getString(R.string.bill_from_text) + "</b></font>\n";
                                printText += "[L]<font size='normal'>" + masterInfo.partyName + "[L][L]" + masterInfo.addedUserName + "</font>\n";
                                if (countryNameShort.equals("IND")) {
                                    printText += "[L]<font size='normal'>" + getString(R.string.pr_gst_no) + ": " + masterInfo.partyTaxNo + "[L][L]" + getString(R.string.mob_text) + " " + masterInfo.addedUserMobNo + "</font>\n\n";
                                } else {
                                    printText += "[L]<font size='normal'>" + getString(R.string.vat_no_col_text) + " " + masterInfo.partyTaxNo + "[L][L]" + getString(R.string.mob_text) + " " + masterInfo.addedUserMobNo + "</font>\n\n";
                                }
                                // The reference line appears only for records that point back to
                                // another master.
                                if (!masterInfo.returnedMasterId.isEmpty()) {
                                    printText += "[L]<font size='normal'>" + getString(R.string.return_against_col_text) + " " + masterInfo.returnedMasterId + "[L][L]</font>\n\n";
                                }
                                printText += "[L]<b>" + getString(R.string.item_cap_text) + "</b>[C]<b>" + getString(R.string.qty_cap_text) + "</b>[C]<b>" + getString(R.string.rate_cap_text) + "</b>[C]<b>" + getString(R.string.tax_cap_text) + "</b>[C]<b>" + getString(R.string.total_cap_text) + "</b>\n[C]-----------------------------------------------\n";
                                // Each item prints its name on one line, then a row whose empty
                                // first cell lines up quantity, rate, tax and total under the
                                // header columns.
                                for (int i = 0; i < productModelList.size(); i++) {
                                    ProductModel productModel = productModelList.get(i);
                                    if (countryNameShort.equals("IND")) {
                                        // The GST layout also shows the HSN/SAC code after the
                                        // name and the tax percentage after the tax amount.
                                        printText += "[L]<b>" + productModel.productName + " (" + productModel.hsnSacCode + ")</b>\n" + "[L]<b></b>" + "[C]<b>" + productModel.quantity + "</b>" + "[C]<b>" + decimalFormat.format(productModel.price) + "</b>" + "[C]<b>" + decimalFormat.format(productModel.taxTotal) + "(" + productModel.taxPercentage + "%)</b>" + "[C]<b>" + decimalFormat.format(productModel.netTotal) + "</b>\n";
                                    } else {
                                        printText += "[L]<b>" + productModel.productName + "</b>\n" + "[L]<b></b>" + "[C]<b>" + productModel.quantity + "</b>" + "[C]<b>" + decimalFormat.format(productModel.price) + "</b>" + "[C]<b>" + decimalFormat.format(productModel.taxTotal) + "</b>" + "[C]<b>" + decimalFormat.format(productModel.netTotal) + "</b>\n";
                                    }
                                }
                                // Closes the item table before the totals block.
                                printText += "[C]-----------------------------------------------\n";

                                printText += "[L]<font size='normal'>" + getString(R.string.sub_total_cap_text) + "[R]<b>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.subTotal) + "</b></font>\n";
                                if (countryNameShort.equals("IND")) {
                                    // The GST layout splits the total tax evenly into SGST and
                                    // CGST. For example, a taxTotal of 18.0 prints 9.0 on each
                                    // line, formatted by decimalFormat.
                                    printText += "[L]<font size='normal'>" + getString(R.string.pr_sgst).toUpperCase() + "[R]<b>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.taxTotal / 2.0) + "</b></font>\n";
                                    printText += "[L]<font size='normal'>" + getString(R.string.pr_cgst).toUpperCase() + "[R]<b>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.taxTotal / 2.0) + "</b></font>\n";
                                } else {
                                    // Other countries print the whole tax as one line, labelled
                                    // with taxPercInWords.
                                    printText += "[L]<font size='normal'>" + getString(R.string.tax_cap_text).toUpperCase() + "(" + taxPercInWords + "%)[R]<b>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.taxTotal) + "</b></font>\n";
                                }
                                if (discountOption)
                                    printText += "[L]<font size='normal'>" + getString(R.string.discount_cap_text) + "[R]<b>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.discountAmt) + "</b></font>\n";
                                // The grand total is the record's own netTotal and is not
                                // recomputed from the lines above.
                                printText += "[L]<b>" + getString(R.string.grand_total_cap_text) + "[R]" + masterInfo.currencyCode + decimalFormat.format(masterInfo.netTotal) + "</b>\n";
                                printText += "[C]-----------------------------------------------\n";
                                // The balance block prints only for the exact value "1", so the
                                // empty default leaves it out.
                                if (partyBalanceInPrint.equals("1")) {
                                    printText += "[L]<font size='normal'>" + getString(R.string.party_old_balance_cap_text) + "[R]<b>" + masterInfo.currencyCode + decimalFormat.format(partyOldBalance) + "</b></font>\n";
                                    printText += "[L]<font size='normal'>" + getString(R.string.received_amt_cap_text) + "[R]<b>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.paymentAmt) + "</b></font>\n";
                                    printText += "[L]<b>" + getString(R.string.balance_cap_text) + "[R]" + masterInfo.currencyCode + decimalFormat.format(masterInfo.balanceAmt) + "</b>\n";
                                    // Shows the stored partyCurrentBalance rather than a value
                                    // derived from the lines above.
                                    printText += "[L]<b>" + getString(R.string.party_total_balance_cap_text) + "[R]" + masterInfo.currencyCode + decimalFormat.format(partyCurrentBalance) + "</b>\n";
                                    printText += "[C]-----------------------------------------------\n";
                                }
                                printText += "[L]\n";
                                // The QR code is centred and built from the payload computed at
                                // the start of the job.
                                printText += "[C]<qrcode>" + qrDataWithLineBreaks + "</qrcode>\n";
                                printText += "[C]<font size='normal'>" + getString(R.string.thanks_for_shopping) + "</font>\n";
                                // Blank lines feed the paper past the footer before the cut call
                                // below.
                                printText += "\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n";

                                // Sends the whole receipt in one call; connection failures here
                                // reach the outer catch.
                                printer.printFormattedText(printText);

                                // Empty text is printed only to trigger the library's feed of the
                                // given millimetres and the paper cut.
                                printer.printFormattedTextAndCut("", 250);
                            } catch (EscPosParserException e) {
                                e.printStackTrace();
                            } catch (EscPosEncodingException e) {
                                e.printStackTrace();
                            } catch (EscPosBarcodeException e) {
                                e.printStackTrace();
                            }
                        } catch (EscPosConnectionException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    };

}
