/*
 * Turns one loaded invoice (masterInfo plus the rows in productModelList) into a receipt by one of
 * three routes. The first is an ESC/POS text job sent to the first paired Bluetooth printer on a
 * 58 mm, 32-column layout. The second is a USB route that only asks the system for device
 * permission, with the reply going to usbReceiver. The third is an HTML page loaded into webView.
 * Both receipt builders read branch details and print options from shared preferences on every
 * call, choose an optional header line by masterInfo.tableCode, and format every amount with the
 * shared decimalFormat.
 */
package com.sydevia.caproerp.activities;

import android.app.PendingIntent;
import com.sydevia.caproerp.cons.AppCons;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupMenu;

import com.dantsu.escposprinter.EscPosCharsetEncoding;
import com.dantsu.escposprinter.EscPosPrinter;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothPrintersConnections;
import com.dantsu.escposprinter.connection.usb.UsbConnection;
import com.dantsu.escposprinter.connection.usb.UsbPrintersConnections;
import com.sydevia.caproerp.R;
import com.sydevia.caproerp.models.MasterModel;
import com.sydevia.caproerp.models.ProductModel;
import com.sydevia.caproerp.utils.AppDateUtils;
import com.sydevia.caproerp.utils.AppUtils;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Also handles popup menu clicks. The print builders depend on masterInfo, decimalFormat, webView,
 * taxPercInWords and convertedTime being assigned before they run: masterInfo and decimalFormat
 * are dereferenced directly, and an unset string would print as the text null.
 */
public class MasterDetailsActivity extends SuperActivity implements PopupMenu.OnMenuItemClickListener {

    /**
     * Invoice rows, printed in list order. In the HTML layout each row is numbered from 1 by its
     * index. An empty list prints only the column headings followed by the totals.
     */
    private List<ProductModel> productModelList = new ArrayList<>();
    /**
     * Null until the invoice is loaded. Every print builder reads it without a null check, so
     * calling one before assignment throws.
     */
    private MasterModel masterInfo = null;
    /**
     * Starts true, so the discount line appears on both receipts unless something clears it.
     */
    private boolean discountOption = true;
    /**
     * Formats price, tax and total values on both receipts. It starts null and must be assigned
     * before any print builder calls format on it.
     */
    private DecimalFormat decimalFormat = null;

    /**
     * Printed as the old-balance line, together with partyCurrentBalance, only when the
     * party_balance_in_print preference is exactly "1".
     */
    private double partyOldBalance = 0;
    private double partyCurrentBalance = 0;

    private View rlMainLayout;

    private WebView webView;

    /**
     * Inserted as it stands between the tax label and a literal percent sign, giving for example
     * TAX(5%) when it holds "5".
     */
    private String taxPercInWords;
    /**
     * Appended after the reformatted invoice date with a dot separator. It is used unchanged in
     * both the ESC/POS and HTML headers.
     */
    private String convertedTime;

    /**
     * String.valueOf makes a null argument print as the text null instead of throwing. htmlEncode
     * then escapes markup characters, so a party name such as A&B reaches the WebView as A&amp;B
     * and cannot break the page layout. Only the HTML builder uses this; the ESC/POS builder
     * inserts values raw.
     */
    private static String escapeHtml(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    /**
     * Builds and sends the whole receipt in one printFormattedText call, using the library's
     * [L]/[C]/[R] alignment prefixes and tags. Local-language preferences and the _ar string
     * resources supply most of the text.
     */
    private void bluetooth58mmArabic(){
        try {
            // Only goes on when checkRunTimePermission(106) passes. Otherwise it requests
            // permission under the same code 106, and nothing is printed during this call.
            if(checkRunTimePermission(106)){
                // The library returns the first paired Bluetooth device that looks like a printer,
                // or null when none does. The null case is handled by the else branch.
                BluetoothConnection printerConnection = BluetoothPrintersConnections.selectFirstPaired();
                if(printerConnection != null){

                    // Per the library's constructor, the arguments are printer DPI 210, paper
                    // width 58 mm and 32 characters per line, with UTF-8 text mapped to ESC/POS
                    // charset table 16. The divider rules and column tags below fit the paper only
                    // while they match this 32-column width.
                    EscPosPrinter printer = new EscPosPrinter(printerConnection,
                            210, 58f, 32,
                            new EscPosCharsetEncoding("UTF-8", 16));


                    String branchCapionStr = getValuesFromSharedPref("branch_caption");
                    String branchLicenseInNo = getValuesFromSharedPref("branch_license_no");

                    String headerTextForSales = getValuesFromSharedPref("printer_header_sales_text");
                    String headerTextForSalesReturn = getValuesFromSharedPref("printer_header_sales_return_text");
                    String headerTextForPurchase = getValuesFromSharedPref("printer_header_purchase_text");
                    String headerTextForPurchaseReturn = getValuesFromSharedPref("printer_header_purchase_return_text");

                    // Reparses the stored timestamp from the yyyy-MM-dd hh:mm:ss pattern and keeps
                    // only the day-month-year part. The time of day comes from convertedTime
                    // instead.
                    String invoiceDate = AppDateUtils.getInstance().convertDateToOtherFormat(masterInfo.makedDateTime,
                            "yyyy-MM-dd hh:mm:ss", "dd-MM-yyyy");

                    // Unlike the HTML route, the QR payload here is always produced. It is built
                    // from branch name, branch tax number and the invoice, and is printed by the
                    // library's qrcode tag near the end of the receipt.
                    String qr_code = AppUtils.getInstance().generateQrCode(getValuesFromSharedPref("branch_name"),
                            getValuesFromSharedPref("branch_gst_in"),
                            masterInfo);

                    // An empty preference falls back to "0". Only the exact value "1" adds the
                    // balance block further down, so any other stored value, such as "true",
                    // leaves that block out.
                    String balanceInPrint = !getValuesFromSharedPref("party_balance_in_print").equals("")
                            ? getValuesFromSharedPref("party_balance_in_print") : "0";

                    String htmlBody = "[C]<u><b><font size='big'>" + getValuesFromSharedPref("branch_name_local") + "</font></b></u>\n";
                    // A caption line is printed only when the stored text is neither empty nor the
                    // literal word null, since a missing value may have been stored as that word.
                    if (!branchCapionStr.equals(null) && !branchCapionStr.equals("") && !branchCapionStr.equals("null")) {
                        htmlBody += "[C]<font size='normal'>" + branchCapionStr + "</font>\n";
                    }
                    if (!branchLicenseInNo.equals(null) && !branchLicenseInNo.equals("") && !branchLicenseInNo.equals("null")) {
                        htmlBody += "[C]<font size='normal'>" + branchLicenseInNo + "</font>\n";
                    }
                    htmlBody += "[C]<font size='normal'>" + getValuesFromSharedPref("branch_location_local") + ", " + getValuesFromSharedPref("state_name_local")
                            + ", " + getValuesFromSharedPref("country_name_local") + "</font>\n[C]<font size='normal'>"+getString(R.string.vat_no_col_text_ar)+" " + getValuesFromSharedPref("branch_gst_in") + "</font>\n[C]<font size='normal'>"+ getString(R.string.mob_text_ar)+" " + getValuesFromSharedPref("branch_contact_no") + "</font>\n";
                    // Exactly one of four table codes selects which header preference is printed;
                    // each branch reads its own key. Any other tableCode, or a header that is
                    // empty or "null", leaves the header line out.
                    if(masterInfo.tableCode.equals("SL007")){
                        if (!headerTextForSales.equals(null) && !headerTextForSales.equals("") && !headerTextForSales.equals("null")) {
                            htmlBody += "[C]<font size='normal'>" + headerTextForSales + "</font>\n";
                        }
                    }else if(masterInfo.tableCode.equals("SL007R")){
                        if (!headerTextForSalesReturn.equals(null) && !headerTextForSalesReturn.equals("") && !headerTextForSalesReturn.equals("null")) {
                            htmlBody += "[C]<font size='normal'>" + headerTextForSalesReturn + "</font>\n";
                        }
                    }else if(masterInfo.tableCode.equals("PR006")){
                        if (!headerTextForPurchase.equals(null) && !headerTextForPurchase.equals("") && !headerTextForPurchase.equals("null")) {
                            htmlBody += "[C]<font size='normal'>" + headerTextForPurchase + "</font>\n";
                        }
                    }else if(masterInfo.tableCode.equals("PR006R")){
                        if (!headerTextForPurchaseReturn.equals(null) && !headerTextForPurchaseReturn.equals("") && !headerTextForPurchaseReturn.equals("null")) {
                            htmlBody += "[C]<font size='normal'>" + headerTextForPurchaseReturn + "</font>\n";
                        }
                    }


                    // When invoiceNo is empty, the receipt shows masterId as the invoice number
                    // instead. The date line joins the reformatted date and convertedTime with a
                    // dot.
                    htmlBody += "[C]================================\n" +
                            "[L]<font size='normal'>"+ getString(R.string.invoice_no_text_ar)+" <b>" + (!masterInfo.invoiceNo.isEmpty() ? masterInfo.invoiceNo : masterInfo.masterId) + "</b></font>\n" +
                            "[L]<font size='normal'>"+ getString(R.string.invoice_date_text_ar)+" <b>" + invoiceDate + "." + convertedTime + "</b></font>\n";

                    // The return-against line appears only when returnedMasterId is non-empty. An
                    // invoice with no linked original prints nothing here.
                    if (!masterInfo.returnedMasterId.isEmpty()) {
                        htmlBody += "[L]<font size='normal'>"+ getString(R.string.return_against_col_text_ar)+" " + masterInfo.returnedMasterId + "[L][L]</font>\n\n";
                    }

                    htmlBody += "[C]================================\n" +
                            "[L]<font size='normal'><b>"+ getString(R.string.bill_from_text_ar)+"</b></font>\n" +
                            "[L]<font size='normal'>" + masterInfo.addedUserName + "</font>\n[L]<font size='normal'>"+ getString(R.string.mob_text)+" " + masterInfo.addedUserMobNo + "</font>\n\n" +
                            "[L]<font size='normal'><b>"+ getString(R.string.bill_to_text_ar)+"</b></font>\n" +
                            "[L]<font size='normal'>" + masterInfo.partyName + "</font>\n[L]<font size='normal'>"+ getString(R.string.vat_no_col_text)+" " + masterInfo.partyTaxNo + "</font>\n\n";

                    // Column headings are spread across the 32 columns by one left tag and four
                    // centre tags. Each item row below follows the same pattern.
                    htmlBody += "[L]<b>"+ getString(R.string.item_cap_text_ar)+"</b>[C]<b>"+ getString(R.string.qty_cap_text_ar)+"</b>[C]<b>"+ getString(R.string.rate_cap_text_ar)+"</b>[C]<b>"+ getString(R.string.tax_cap_text_ar)+"</b>[C]<b>"+ getString(R.string.total_cap_text_ar)+"</b>\n" +
                            "[C]--------------------------------\n";

                    for (int i=0; i < productModelList.size(); i++) {
                        ProductModel pm = productModelList.get(i);
                        // The product name gets a full line of its own, since it may be long.
                        // Quantity, rate, tax and total then follow on the next line under the
                        // matching headings.
                        htmlBody += "[L]"+pm.productName+"\n" +
                                "[L][C]"+pm.quantity+"[C]"+decimalFormat.format(pm.price)+"[C]"+decimalFormat.format(pm.taxTotal)+"[C]"+ decimalFormat.format(pm.netTotal) +"\n";

                    }


                    htmlBody += "[C]--------------------------------\n"+
                            "[R]<font size='normal'>"+ getString(R.string.sub_total_cap_text_ar)+"[L]<b>"+ masterInfo.currencyCode + decimalFormat.format(masterInfo.subTotal)+"</b></font>\n" +
                            "[L]<font size='normal'>"+ getString(R.string.tax_cap_text_ar).toUpperCase()+"("+ taxPercInWords +"%)[R]<b>"+ masterInfo.currencyCode + decimalFormat.format(masterInfo.taxTotal) +"</b></font>\n";
                    // Uses the discountOption field, so both receipt layouts include or omit the
                    // discount line together.
                    if (discountOption) {
                        htmlBody += "[L]<font size='normal'>"+ getString(R.string.discount_cap_text_ar)+"[R]<b>"+ masterInfo.currencyCode + decimalFormat.format(masterInfo.discountAmt) +"</b></font>\n";
                    }

                    htmlBody += "[L]<b>"+ getString(R.string.grand_total_cap_text_ar)+"[R]"+ masterInfo.currencyCode + decimalFormat.format(masterInfo.netTotal)+"</b>\n" +
                            "[C]--------------------------------\n";

                    // Prints old balance, amount received, this invoice's balance and the party's
                    // running total. The two party figures come from fields, while the other two
                    // come from masterInfo.
                    if (balanceInPrint.equals("1")) {
                        htmlBody += "[L]<font size='normal'>"+ getString(R.string.party_old_balance_cap_text_ar)+"[R]<b>"+ masterInfo.currencyCode + decimalFormat.format(partyOldBalance) +"</b></font>\n" +
                                "[L]<font size='normal'>"+ getString(R.string.received_amt_cap_text_ar)+"[R]<b>"+ masterInfo.currencyCode + decimalFormat.format(masterInfo.paymentAmt) +"</b></font>\n" +
                                "[L]<b>"+ getString(R.string.balance_cap_text_ar)+"[R]"+ masterInfo.currencyCode + decimalFormat.format(masterInfo.balanceAmt) +"</b>\n" +
                                "[L]<b>"+ getString(R.string.party_total_balance_cap_text_ar)+"[R]"+ masterInfo.currencyCode + decimalFormat.format(partyCurrentBalance) + "</b>\n" +
                                "[C]--------------------------------\n" ;
                    }
                    // After the QR code and thank-you line, the long run of blank lines feeds the
                    // paper forward before the job ends.
                    htmlBody += "[L]\n[C]<qrcode>"+qr_code+"</qrcode>\n[C]<font size='normal'>"+ getString(R.string.thank_you_for_shopping_with_us_text_ar)+"</font>\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n";

                    printer.printFormattedText(htmlBody);
                }
                else{
                    snackBar(rlMainLayout, "No printer was connected!");
                    showBluetoothDevices();
                }
            }
            else{
                requestRunTimePermission(106);
            }
        }
        catch (Exception e){
            // Any exception from the connection, formatting or printing is caught here. The method
            // then returns without rethrowing or telling the user.
            e.getMessage();
        }
    }


    /**
     * Nothing is printed here. It picks the first connected USB printer and asks UsbManager for
     * permission to use it, and the answer arrives as a broadcast with the custom permission
     * action. When no printer is found, or the system service is unavailable, the method does
     * nothing.
     */
    private void usbPrint(){
        try{


            UsbConnection usbConnection = UsbPrintersConnections.selectFirstConnected(MasterDetailsActivity.this);
            UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);

            if (usbConnection != null && usbManager != null) {
                PendingIntent permissionIntent = PendingIntent.getBroadcast(this, 0, new Intent("com.sydevia.caproerp.USB_PERMISSION"), 0);
                IntentFilter filter = new IntentFilter("com.sydevia.caproerp.USB_PERMISSION");
                // usbReceiver is registered for the permission action before requestPermission is
                // called, so the system's reply broadcast has a listener when it is sent.
                registerReceiver(usbReceiver, filter);

                usbManager.requestPermission(usbConnection.getDevice(), permissionIntent);
            }

        }
        catch (Exception e){
            e.getMessage();
        }
    }

    /**
     * Builds a complete HTML receipt as one string and loads it into webView. The page carries
     * print CSS (1% page margins and a small body font) and flex rows standing in for table
     * columns.
     */
    private void loadWebViewForThermalPrinterEn(){

        String printType = getValuesFromSharedPref("print_type");

        // The two critical-print types skip QR generation entirely and get an empty string. Every
        // other print type gets generateQr's result, which later becomes the src of the QR img
        // tag.
        String QRStr = !printType.equals("critical-print") && !printType.equals("critical-print-58mm") ? generateQr() : "";

        String branchCapionStr = getValuesFromSharedPref("branch_caption");
        String branchLogo = getValuesFromSharedPref("branch_logo");
        String branchLicenseInNo = getValuesFromSharedPref("branch_license_no");

        String headerTextForSales = getValuesFromSharedPref("printer_header_sales_text");
        String headerTextForSalesReturn = getValuesFromSharedPref("printer_header_sales_return_text");
        String headerTextForPurchase = getValuesFromSharedPref("printer_header_purchase_text");
        String headerTextForPurchaseReturn = getValuesFromSharedPref("printer_header_purchase_return_text");

        String invoiceDate = AppDateUtils.getInstance().convertDateToOtherFormat(masterInfo.makedDateTime,
                "yyyy-MM-dd hh:mm:ss", "dd-MM-yyyy");

        String balanceInPrint = !getValuesFromSharedPref("party_balance_in_print").equals("")
                ? getValuesFromSharedPref("party_balance_in_print") : "0";

        // The 58mm-default type uses a 9px print font and every other type uses 10px. Only the
        // font-size declaration differs; the rest of the stylesheet is shared.
        String htmlBody = printType.equals("58mm-default") ? "<html><style type='text/css'>@page {   size: auto; margin: 1%;}@media print {   html, body {   font-size: 9px;" :
                "<html><style type='text/css'>@page {   size: auto; margin: 1%;}@media print {   html, body {   font-size: 10px;" ;
        htmlBody += "   }}</style><body>";

        // The logo image is added only when branch_logo is neither empty nor "null". Its value is
        // appended to a fixed server path to form the image URL, which the WebView loads.
        if (!branchLogo.equals(null) && !branchLogo.equals("") && !branchLogo.equals("null")) {
            htmlBody += "<div style='text-align: center; margin-bottom: 5px'><img height='80px' width='100px' src='" + AppCons.BASE_URL + branchLogo + "'></div>";
        }
        htmlBody += "<h2 style='text-align: center; margin: 0px;'>" + getValuesFromSharedPref("branch_name") + "</h2>";
        if (!branchCapionStr.equals(null) && !branchCapionStr.equals("") && !branchCapionStr.equals("null")) {
            htmlBody += "<p style='text-align: center; margin: 0px;'>" + branchCapionStr + "</p>";
        }
        if (!branchLicenseInNo.equals(null) && !branchLicenseInNo.equals("") && !branchLicenseInNo.equals("null")) {
            htmlBody += "<p style='text-align: center; margin: 0px;'>" + branchLicenseInNo + "</p>";
        }
        htmlBody += "<p style='text-align: center; margin: 0px;'>" + getValuesFromSharedPref("branch_location") + ", " + getValuesFromSharedPref("state_name")
                + ", " + getValuesFromSharedPref("country_name") +
                "</p><p style='text-align: center; margin: 0px;'>"+ getString(R.string.vat_no_col_text)+" " + getValuesFromSharedPref("branch_gst_in") + "</p><p style='text-align: center; margin: 0px;'>"+ getString(R.string.mob_text)+" " + getValuesFromSharedPref("branch_contact_no") + "</p>";
        // Same four-way header choice as the ESC/POS receipt, but it reads the non-local
        // preferences and English resources. An unmatched tableCode prints no header line.
        if(masterInfo.tableCode.equals("SL007")){
            if (!headerTextForSales.equals(null) && !headerTextForSales.equals("") && !headerTextForSales.equals("null")) {
                htmlBody += "<p style='text-align: center; margin: 0px;'>" + headerTextForSales + "</p>";
            }
        }else if(masterInfo.tableCode.equals("SL007R")){
            if (!headerTextForSalesReturn.equals(null) && !headerTextForSalesReturn.equals("") && !headerTextForSalesReturn.equals("null")) {
                htmlBody += "<p style='text-align: center; margin: 0px;'>" + headerTextForSalesReturn + "</p>";
            }
        }else if(masterInfo.tableCode.equals("PR006")){
            if (!headerTextForPurchase.equals(null) && !headerTextForPurchase.equals("") && !headerTextForPurchase.equals("null")) {
                htmlBody += "<p style='text-align: center; margin: 0px;'>" + headerTextForPurchase + "</p>";
            }
        }else if(masterInfo.tableCode.equals("PR006R")){
            if (!headerTextForPurchaseReturn.equals(null) && !headerTextForPurchaseReturn.equals("") && !headerTextForPurchaseReturn.equals("null")) {
                htmlBody += "<p style='text-align: center; margin: 0px;'>" + headerTextForPurchaseReturn + "</p>";
            }
        }

        // Party and user fields pass through escapeHtml, as does the invoice number, with masterId
        // used when invoiceNo is empty. Branch preferences and header texts above are inserted
        // without escaping.
        htmlBody += "<hr><div style='display: flex; justify-content: space-between; font-weight: 500'><span>"+ getString(R.string.invoice_no_col_text)+" " + escapeHtml(!masterInfo.invoiceNo.isEmpty() ? masterInfo.invoiceNo : masterInfo.masterId) + "</span><span>"+ getString(R.string.date_col_text)+" " + invoiceDate + "." + convertedTime + "</span></div>" +
                "<hr><div style='display: flex; font-weight: bold'><span style='width: 50%'>"+ getString(R.string.bill_to_text)+"</span><span style='width: 50%'>"+ getString(R.string.bill_from_text)+"</span></div>" +
                "<div style='display: flex;'><span style='width: 50%'>" + escapeHtml(masterInfo.partyName) + "</span><span style='width: 50%'>" + escapeHtml(masterInfo.addedUserName) + "</span></div>" +
                "<div style='display: flex;'><span style='width: 50%'>"+ getString(R.string.vat_no_col_text)+" " + escapeHtml(masterInfo.partyTaxNo) + "</span><span style='width: 50%'>"+ getString(R.string.mob_text)+" " + escapeHtml(masterInfo.addedUserMobNo) + "</span></div>";

        if (!masterInfo.returnedMasterId.isEmpty()) {
            htmlBody += "<div style='display: flex;'><span style='width: 50%'>"+ getString(R.string.return_against_col_text)+" " + escapeHtml(masterInfo.returnedMasterId) + "</span><span style='width: 50%'></span></div>";
        }

        // The column widths of 10, 25, 10, 20, 15 and 20 percent add up to 100. Each item row
        // below repeats the same widths so its values line up under the headings.
        htmlBody += "<hr><div style='display: flex; font-weight: 500'><span style='width: 10%'>"+ getString(R.string.sl_no_cap_text)+"</span><span style='width: 25%'>"+ getString(R.string.item_cap_text)+"</span><span style='width: 10%; text-align: center'>"+ getString(R.string.qty_cap_text)+"</span><span style='width: 20%; text-align: center'>"+ getString(R.string.rate_cap_text)+"</span>" +
                "<span style='width: 15%; text-align: center'>"+ getString(R.string.tax_cap_text)+"</span><span style='width: 20%; text-align: right;'>"+ getString(R.string.total_cap_text)+"</span></div><hr>";

        for (int i=0; i < productModelList.size(); i++) {
            ProductModel pm = productModelList.get(i);
            htmlBody += "<div style='display: flex;'><span style='width: 10%'>" + (i + 1) + "</span><span style='width: 25%'>" + escapeHtml(pm.productName) + "</span>" +
                    "<span style='width: 10%; text-align: center'>" + pm.quantity + "</span><span style='width: 20%; text-align: center'>" + decimalFormat.format(pm.price) + "</span>" +
                    "<span style='width: 15%; text-align: center'>" + decimalFormat.format(pm.taxTotal) + "</span><span style='width: 20%; text-align: right;'>" + decimalFormat.format(pm.netTotal) + "</span></div>";
        }

        htmlBody += "<hr><div style='display: flex; justify-content: space-between;'><span>"+ getString(R.string.sub_total_cap_text)+"</span><span>" + masterInfo.currencyCode  + decimalFormat.format(masterInfo.subTotal) + "</span></div>" +
                "<div style='display: flex; justify-content: space-between;'><span>"+ getString(R.string.tax_cap_text)+"("+ taxPercInWords +"%)</span><span>" + masterInfo.currencyCode  + decimalFormat.format(masterInfo.taxTotal) + "</span></div>";

        if (discountOption) {
            htmlBody += "<div style='display: flex; justify-content: space-between;'><span>"+ getString(R.string.discount_cap_text)+"</span><span>" + masterInfo.currencyCode  + decimalFormat.format(masterInfo.discountAmt) + "</span></div>";
        }

        htmlBody += "<div style='display: flex; justify-content: space-between; font-weight: bold'><span>"+ getString(R.string.grand_total_cap_text)+"</span><span>" + masterInfo.currencyCode  + decimalFormat.format(masterInfo.netTotal) + "</span></div>";

        // Prints the same four balance lines as the ESC/POS receipt, under the same rule that the
        // preference must be exactly "1".
        if (balanceInPrint.equals("1")) {
            htmlBody += "<hr><div style='display: flex; justify-content: space-between;'><span>"+ getString(R.string.party_old_balance_cap_text)+"</span><span>" + masterInfo.currencyCode + decimalFormat.format(partyOldBalance) + "</span></div>" +
                    "<div style='display: flex; justify-content: space-between;'><span>"+ getString(R.string.received_amt_cap_text)+"</span><span>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.paymentAmt) + "</span></div>" +
                    "<div style='display: flex; justify-content: space-between; font-weight: bold;'><span>"+ getString(R.string.balance_cap_text)+"</span><span>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.balanceAmt) + "</span></div>" +
                    "<div style='display: flex; justify-content: space-between; font-weight: bold;'><span>"+ getString(R.string.party_total_balance_cap_text)+"</span><span>" + masterInfo.currencyCode + decimalFormat.format(partyCurrentBalance)  + "</span></div>";
        }
        // The QR image source is filled in below once the whole page is built
        if (!printType.equals("critical-print") && !printType.equals("critical-print-58mm")) {
            // The QR image is 90px square on the 58mm-default type and 130px on the other
            // non-critical types. The critical types add no image, so the placeholder never
            // appears in their page.
            if (printType.equals("58mm-default")) {
                htmlBody += "<div style='text-align: center; margin: 10px 0 0 0'><img height='90px' width='90px' src='{IMAGE_PLACEHOLDER}'></div>";
            }
            else {
                htmlBody += "<div style='text-align: center; margin: 10px 0 0 0'><img height='130px' width='130px' src='{IMAGE_PLACEHOLDER}'></div>";
            }
        }
        // page-break-after ends the printed page after the thank-you line, so the next print job
        // starts on fresh paper.
        htmlBody += "<div style='text-align: center; page-break-after: always'>"+ getString(R.string.thank_you_for_shopping_with_us_text)+"</div>";

        htmlBody += "</body></html>";
        // Replaces every placeholder with QRStr. For the critical types there is no placeholder in
        // the page, so this step changes nothing.
        htmlBody = htmlBody.replace("{IMAGE_PLACEHOLDER}", QRStr);
        // loadData receives the page as a plain string with the given MIME type and UTF-8
        // encoding.
        webView.loadData(htmlBody, "text/HTML", "UTF-8");
    }

}
