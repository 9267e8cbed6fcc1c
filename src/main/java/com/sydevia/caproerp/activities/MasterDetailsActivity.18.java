/*
 * Prints one invoice, held as a master record plus its product lines, in three ways: as ESC/POS
 * text and a QR image streamed over a Bluetooth socket, as a bitmap of the web view handed to the
 * Dantsu helper, or through Android's print framework. Direct printing needs a connected socket.
 * When there is none, printDirectBill opens DeviceList, and onActivityResult takes the socket from
 * DeviceList.getSocket() and calls printDirectBill again. The socket and its stream are static, so
 * they outlive one instance until onDestroy closes them. The branch and header strings default to
 * empty and are read when printing.
 */
package com.sydevia.caproerp.activities;

import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.webkit.WebView;
import android.widget.PopupMenu;
import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.utils.printer.DantsuESCPOSPrinterUtils;
import com.sydevia.caproerp.activities.utils.printer.DeviceList;
import com.sydevia.caproerp.activities.utils.printer.PrinterCommands;
import com.sydevia.caproerp.models.MasterModel;
import com.sydevia.caproerp.models.ProductModel;
import com.sydevia.caproerp.utils.AppDateUtils;
import com.sydevia.caproerp.utils.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.glxn.qrgen.android.QRCode;

/**
 * Also acts as the popup menu listener, so menu item clicks are delivered to this activity.
 */
public class MasterDetailsActivity extends SuperActivity implements PopupMenu.OnMenuItemClickListener {
    private WebView webView;
    /**
     * Printed in list order, and serial numbers on the receipt count up from 1 in that order.
     */
    private List<ProductModel> productModelList = new ArrayList<>();
    private MasterModel masterInfo = null;
    /**
     * When false, the discount line is left out of the printed totals block.
     */
    private boolean discountOption = true;
    /**
     * Starts as null and must be assigned before printDirectBill runs, because every price, tax
     * and total on the receipt is formatted through it.
     */
    private DecimalFormat decimalFormat = null;

    //DirectThermalPrinter Variables:
    private static BluetoothSocket btsocket;
    /**
     * Static and shared with btsocket; the printer helper is built on it and onDestroy closes it.
     */
    private static OutputStream outputStream;
    private Bitmap bitmap;

    /**
     * Besides the empty string, several of these are also compared with the literal text "null"
     * before printing, which covers values stored as that word.
     */
    private String branchName = "", branchNameLocal = "", branchCaption = "", branchLicense = "";
    private String branchLocation = "", branchCountry = "", branchCountryLocal = "", branchState = "";
    private String branchStateLocal = "", branchGstIn = "", branchContactNo = "";
    private String printerHeaderSalesText = "", printerHeaderSalesReturnText = "";
    private String printerHeaderPurchaseText = "", printerHeaderPurchaseReturnText = "";

    private void printDirectBill() {
        // With no socket yet, device selection starts first, and printing resumes from
        // onActivityResult once a socket exists.
        if (btsocket == null) {
            Intent BTIntent = new Intent(getApplicationContext(), DeviceList.class);
            startActivityForResult(BTIntent, 0);

        } else {
            // Both values parse the same stored timestamp, one giving only the day-month-year part
            // and the other only the 24-hour time.
            String rcptDate = AppDateUtils.getInstance().convertDateToOtherFormat(masterInfo.makedDateTime, "yyyy-MM-dd hh:mm:ss", "dd-MM-yyyy");
            String rcptTime = AppDateUtils.getInstance().convertDateToOtherFormat(masterInfo.makedDateTime, "yyyy-MM-dd hh:mm:ss", "HH:mm:ss");

            String billTitle = getPrinterTitleBasedOnActivity();

            // The QR payload is built from the branch name and tax number kept in shared
            // preferences, together with the master record.
            String upiUri = AppUtils.getInstance().generateQrCode(getValuesFromSharedPref("branch_name"), getValuesFromSharedPref("branch_gst_in"), masterInfo);
            QRCode qrCode = QRCode.from(upiUri);
            bitmap = qrCode.bitmap();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

            OutputStream opstream = null;
            try {
                opstream = btsocket.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The static field is replaced on every print, so onDestroy closes the stream from the
            // most recent print.
            outputStream = opstream;

            PrinterCommands printer = new PrinterCommands(outputStream, MasterDetailsActivity.this);
            //print command
            try {
                try {
                    // Waits one second before the first write to the socket.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Reads the socket's stream again, overwriting the value set just above, and the
                // rest of the receipt writes to it.
                outputStream = btsocket.getOutputStream();
                // ESC ! print mode selection
                byte[] printformat = new byte[]{0x1B, 0x21, 0x03};
                outputStream.write(printformat);

                printer.printCustom(branchName, 2, 1);

                // The local-language name is drawn as an image 350 wide and 25 high rather than as
                // printer text.
                if (!branchNameLocal.isEmpty() && !branchNameLocal.equals("null")) {
                    printer.printPhotoText(branchNameLocal, 350, 25);
                }

                if (!branchCaption.equals("") && !branchCaption.equals("null")) {
                    printer.printCustom(branchCaption, 0, 1);
                }

                if (!branchLicense.equals("") && !branchLicense.equals("null")) {
                    printer.printCustom(branchLicense, 0, 1);
                }

                printer.printCustom(branchLocation + ", " + branchState + ", " + branchCountry, 0, 1);

                // Unlike the check above, this local-language address line is drawn even when its
                // parts are empty, so it can print as ", , ".
                printer.printPhotoText(branchNameLocal + ", " + branchStateLocal + ", " + branchCountryLocal, 350, 25);

                printer.printCustom(getString(R.string.vat_no_col_text) + " " + branchGstIn, 0, 1);
                printer.printCustom(getString(R.string.mob_text) + " " + branchContactNo, 0, 1);

                // The title comes from the table code and is an empty string when no code matches
                // or the matching header is unset.
                printer.printPhotoText(billTitle, 350, 25);
                printer.printHRLine();
                //invoice no, date
                printer.printCustomText(printer.leftRightAlign(
                        getString(R.string.invoice_no_col_text) + " " + masterInfo.invoiceNo,
                        " " + getString(R.string.date_col_text) + " " + rcptDate + " " + rcptTime)
                );
                printer.printNewLine();
                // The return reference line is added only when returnedMasterId is non-empty; an
                // empty value skips it.
                if (!masterInfo.returnedMasterId.isEmpty()) {
                    printer.printCustom(getString(R.string.return_against_col_text) + " " + masterInfo.returnedMasterId, 0, 1);
                }
                // bill to, bill from
                printer.printCustomText(printer.leftRightAlign(
                        getString(R.string.bill_to_text), getString(R.string.bill_from_text))
                );

                //Bill To: Recipient name, bill From : Sender name
                printer.printCustomText(printer.leftRightAlign(masterInfo.partyName, masterInfo.addedUserName));

                //Bill To vat no, bill From contact no
                printer.printCustomText(printer.leftRightAlign(
                        getString(R.string.vat_no_col_text) + " " + masterInfo.partyTaxNo, getString(R.string.mob_text) + " " + masterInfo.addedUserMobNo)
                );

                printer.printHRLine();

                //columns
                printer.printCustomText(printer.rowAlign(
                        getString(R.string.sl_no_cap_text),
                        getString(R.string.item_cap_text),
                        getString(R.string.qty_cap_text),
                        getString(R.string.rate_cap_text),
                        getString(R.string.tax_cap_text),
                        getString(R.string.total_cap_text)
                ));

                printer.printHRLine();
                //items

                int slNo = 0;
                // Each product takes two lines: the serial number and name first, then the numeric
                // columns.
                for (ProductModel prodModel : productModelList) {
                    slNo = slNo + 1;

                    double quantity = prodModel.quantity;
                    double taxTotal = prodModel.taxTotal;
                    double netTotal = prodModel.netTotal;

                    printer.printCustomText(printer.rowAlignTwoText(
                            slNo + "",
                            prodModel.productName
                    ));

                    // Passes the serial and item captions for the first two columns, with the raw
                    // quantity followed by price, tax and net total through decimalFormat.
                    printer.printCustomText(printer.rowAlignAfterTwoText(
                            getString(R.string.sl_no_cap_text),
                            getString(R.string.item_cap_text),
                            String.valueOf(prodModel.quantity),
                            decimalFormat.format(prodModel.price),
                            decimalFormat.format(prodModel.taxTotal),
                            decimalFormat.format(prodModel.netTotal)
                    ));
                }

                printer.printHRLine();
                //payment method
                printer.printCustomText(printer.leftRightAlign(
                        getString(R.string.payment_method_text), masterInfo.payMethodName));

                //subTotal, taxTotal, discountAmt, net total
                printer.printCustomText(printer.leftRightAlign(
                        getString(R.string.sub_total_cap_text), masterInfo.currencyCode + decimalFormat.format(masterInfo.subTotal)));

                printer.printCustomText(printer.leftRightAlign(
                        getString(R.string.tax_total_cap_text), masterInfo.currencyCode + decimalFormat.format(masterInfo.taxTotal)));

                // For example, with discountOption false the receipt goes straight from tax total
                // to net total.
                if (discountOption) {
                    printer.printCustomText(printer.leftRightAlign(
                            getString(R.string.discount_cap_text), masterInfo.currencyCode + decimalFormat.format(masterInfo.discountAmt)));
                }

                printer.printCustomText(printer.leftRightAlign(
                        getString(R.string.cap_net_total_text), masterInfo.currencyCode + decimalFormat.format(masterInfo.netTotal)));

                printer.printNewLine();
                // scale your bitmap to fit it into the thermal printer paper width
                Bitmap bmpScaled = Bitmap.createScaledBitmap(bitmap, 250, 250, false);
                printer.printPhotoBitmap(bmpScaled);

                printer.printNewLine();
                // Flushes so buffered bytes reach the printer. An IOException at any step stops
                // the rest of the receipt and is only logged.
                outputStream.flush();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Renders the current web view to a bitmap and passes it with this activity to the Dantsu
     * helper, so the printout matches what the page shows.
     */
    private void thermalImagePrinter() {
        DantsuESCPOSPrinterUtils dantsuESCPOSPrinterUtils = DantsuESCPOSPrinterUtils.getInstance();
        AppUtils.getInstance();
        Bitmap bmp = AppUtils.webViewToImage(webView);
        dantsuESCPOSPrinterUtils.printDensu(MasterDetailsActivity.this, bmp);
    }

    /**
     * Picks the header text for the master's table code. For example, code "PR006" with
     * printerHeaderPurchaseText "Tax Invoice" returns "Tax Invoice", while the same code with that
     * header set to "null" returns "".
     */
    private String getPrinterTitleBasedOnActivity() {
        String titleText = "";
        if (masterInfo.tableCode.equals("SL007")) {
            if (!printerHeaderSalesText.equals(null) && !printerHeaderSalesText.equals("") && !printerHeaderSalesText.equals("null")) {
                titleText = printerHeaderSalesText;
            }
        } else if (masterInfo.tableCode.equals("SL007R")) {
            if (!printerHeaderSalesReturnText.equals(null) && !printerHeaderSalesReturnText.equals("") && !printerHeaderSalesReturnText.equals("null")) {
                titleText = printerHeaderSalesReturnText;
            }
        } else if (masterInfo.tableCode.equals("PR006")) {
            if (!printerHeaderPurchaseText.equals(null) && !printerHeaderPurchaseText.equals("") && !printerHeaderPurchaseText.equals("null")) {
                titleText = printerHeaderPurchaseText;
            }
        } else if (masterInfo.tableCode.equals("PR006R")) {
            if (!printerHeaderPurchaseReturnText.equals(null) && !printerHeaderPurchaseReturnText.equals("") && !printerHeaderPurchaseReturnText.equals("null")) {
                titleText = printerHeaderPurchaseReturnText;
            }
        }

        return titleText;
    }

    /**
     * Closes the stream before the socket and clears the static reference, so the next print asks
     * for a device again.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (btsocket != null) {
                outputStream.close();
                btsocket.close();
                btsocket = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores the request and result codes; any return, including a cancelled picker, checks
     * DeviceList for a socket and prints only if one exists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            btsocket = DeviceList.getSocket();
            if (btsocket != null) {
                printDirectBill();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the page to the system print service as a job named after the app with the suffix "
     * Document", using zero minimum margins; nothing happens when the service is unavailable.
     */
    private void createWebPrintJob(WebView webView) {

        PrintManager printManager = (PrintManager) this.getSystemService(Context.PRINT_SERVICE);

        if (printManager != null) {
            PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();
            printManager.print(getString(R.string.app_name) + " Document", printAdapter, new PrintAttributes.Builder().setMinMargins(new PrintAttributes.Margins(0, 0, 0, 0)).build());
        }
    }
}
