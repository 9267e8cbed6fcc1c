/*
 * Shows one sales or purchase record, whether an original or a return, and runs the actions
 * offered on it: copy the invoice number, partial or full return, delete, and print or share.
 * Record details arrive in _callBack, which fills productModelList and masterInfo and then loads
 * the web view. The copy, return, print and delete handlers read those two fields, so they depend
 * on a load having finished. pageCode picks the branch in each flow. Full returns and deletes go
 * through a confirmation dialog whose result reaches confirmCallBack. Server results come back to
 * _callBack, which ends the screen through returnedAndFinish.
 */
package com.sydevia.caproerp.activities;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Switch;
import android.widget.TextView;

import androidmads.library.qrgenearator.QRGEncoder;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dantsu.escposprinter.EscPosCharsetEncoding;
import com.dantsu.escposprinter.EscPosPrinter;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothPrintersConnections;
import com.dantsu.escposprinter.connection.usb.UsbConnection;
import com.dantsu.escposprinter.connection.usb.UsbPrintersConnections;
import com.dantsu.escposprinter.exceptions.EscPosBarcodeException;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;
import com.dantsu.escposprinter.exceptions.EscPosEncodingException;
import com.dantsu.escposprinter.exceptions.EscPosParserException;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.zxing.WriterException;
import com.itextpdf.barcodes.BarcodeQRCode;
import com.itextpdf.kernel.colors.ColorConstants;
import com.itextpdf.kernel.colors.DeviceRgb;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfWriter;
import com.itextpdf.kernel.pdf.xobject.PdfFormXObject;
import com.itextpdf.layout.Document;
import com.itextpdf.layout.borders.Border;
import com.itextpdf.layout.borders.SolidBorder;
import com.itextpdf.layout.element.Cell;
import com.itextpdf.layout.element.Image;
import com.itextpdf.layout.element.Paragraph;
import com.itextpdf.layout.element.Table;
import com.itextpdf.layout.property.HorizontalAlignment;
import com.itextpdf.layout.property.TextAlignment;
import com.itextpdf.layout.property.VerticalAlignment;
import com.rt.printerlibrary.bean.BluetoothEdrConfigBean;
import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.payment.PaymentActivity;
import com.sydevia.caproerp.activities.petrolpump.DashboardPetrolPumpActivity;
import com.sydevia.caproerp.activities.settings.SettingsActivity;
import com.sydevia.caproerp.activities.utils.printer.DantsuESCPOSPrinterUtils;
import com.sydevia.caproerp.activities.utils.printer.DeviceList;
import com.sydevia.caproerp.activities.utils.printer.PrinterCommands;
import com.sydevia.caproerp.bottomsheet.BottomSheetShare;
import com.sydevia.caproerp.cons.AppCons;
import com.sydevia.caproerp.database.DatabaseHandler;
import com.sydevia.caproerp.dialogs.BluetoothDevicesChooseDialog;
import com.sydevia.caproerp.models.MasterModel;
import com.sydevia.caproerp.models.ProductModel;
import com.sydevia.caproerp.services.GeneralService;
import com.sydevia.caproerp.services.base.CallBack;
import com.sydevia.caproerp.services.base.ReqRes;
import com.sydevia.caproerp.utils.AppDateUtils;
import com.sydevia.caproerp.utils.AppLogger;
import com.sydevia.caproerp.utils.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.glxn.qrgen.android.QRCode;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the details of a sales or purchase record, with the return, delete,
 * print and share actions for it.
 */
public class MasterDetailsActivity extends SuperActivity implements PopupMenu.OnMenuItemClickListener {

    private Button btnBack, btnShare;
    //view init
    private View rlMainLayout, liNote, liReturnInvoice;
    private ImageView ivCopy,ivPopupMenu;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private BottomSheetDialog bottomSheetDialogReturn;

    private TextView txtInvoiceNo, txtDateTime, txtPartyName, txtNumberOfProduct,
            txtNetTotal, txtDoneOnText, txtDoneByText, txtReturnInvoice, txtPaymentMethod,txtNote, txtUser;

    //Arabic Conversion text
    /**
     * Receives the finished HTML. It must be initialised before the builder runs, or loadData
     * throws NullPointerException.
     */
    /**
     * Receives the finished HTML through loadData at the end of the builder, so it must already be
     * bound to a view.
     */
    /**
     * Target of both builders: each one replaces the whole page through loadData and does not add
     * to the current page.
     */
    /**
     * Target of loadData in both builders, so it must be assigned before either one runs.
     */
    /**
     * Both layouts end by loading their finished HTML into this view, so it must be set before
     * rendering.
     */
    private WebView webView;
    private Switch swLang;

    /**
     * Rebuilt from the "values" array of a record-info response, and passed whole as the
     * Serializable "carted_items" extra when starting a partial return.
     */
    /**
     * Line items printed in list order, one two-line block each; an empty list prints the column
     * header and separators with no rows.
     */
    /**
     * The one list instance that makeListFromJsonArray clears and refills on every load. Any
     * caller holding its returned reference sees later refreshes.
     */
    /**
     * Invoice lines of the shown invoice. They are passed on as "carted_items" and serialised
     * one-for-one into the return array, and start empty rather than null.
     */
    /**
     * Item rows of the invoice, printed in list order with serial numbers starting at 1; an empty
     * list prints the item header with no rows and a quantity total of 0.0.
     */
    /**
     * Each element becomes one row of the item table, in list order. An empty list still produces
     * a valid PDF, with no item rows and a total quantity of 0.0.
     */
    /**
     * The invoice lines, each printed as one table row in list order. An empty list still prints
     * the column header and the rules, just with no item rows.
     */
    /**
     * Invoice rows, printed in list order. In the HTML layout each row is numbered from 1 by its
     * index. An empty list prints only the column headings followed by the totals.
     */
    /**
     * Starts empty rather than null, so rendering with no products gives zero item rows and
     * subtotal figures of 0 instead of failing in the loop.
     */
    //lists
    /**
     * Each entry becomes one numbered row. An empty list prints only the column headings and a
     * subtotal row showing 0.0 and a zero amount.
     */
    /**
     * One entry per printed row, in list order. An empty list still prints the column headings and
     * a summary row showing 0.0 quantity and a zero net total.
     */
    /**
     * Line items printed one row each, in list order; it starts empty, so a receipt built before
     * it is filled has a header and totals but no item rows.
     */
    /**
     * Line items of the receipt. Each element gives a name, quantity, price, tax, taxTotal and
     * netTotal, printed in list order; an empty list prints no item rows but still prints the
     * totals.
     */
    /**
     * Rows are printed in list order by both layouts; an empty list still yields the column header
     * row and the totals, and the second layout then reports an items count of 0.
     */
    /**
     * Printed in list order, and serial numbers on the receipt count up from 1 in that order.
     */
    private List<ProductModel> productModelList = new ArrayList<>();
    /**
     * Stays null until a record-info response is parsed; the copy, return and delete paths
     * dereference it directly.
     */
    /**
     * Stays null until onCreate reads the intent extra; the receiver dereferences it without a
     * check.
     */
    /**
     * Stays null until set. The return, QR and balance code read its fields, and only
     * getPartyOldAndCurrentBalance checks for null.
     */
    /**
     * Starts as null and createPdf dereferences it throughout, so it must be assigned before a PDF
     * is built.
     */
    /**
     * Starts null but is dereferenced with no check throughout the PDF method (invoiceNo,
     * tableCode, totals, returnedMasterId), so it must be assigned before rendering.
     */
    /**
     * The invoice being printed. Both print methods use it without a null check, so a null value
     * throws inside the try and nothing is printed.
     */
    /**
     * Null until the invoice is loaded. Every print builder reads it without a null check, so
     * calling one before assignment throws.
     */
    //region Variables
    /**
     * Dereferenced at the start of rendering, so calling the render method while this is still
     * null throws a NullPointerException.
     */
    /**
     * Starts as null and the builder uses it everywhere without a check, so it must be assigned
     * before printing.
     */
    /**
     * Stays null until an invoice is assigned. The builder reads makedDateTime from it at the
     * start, so calling the builder before that throws.
     */
    /**
     * Stays null until it is assigned; both builders dereference it on their first uses of it, so
     * it must hold the record before either is called.
     */
    /**
     * Starts as null and both builders dereference it on their first lines, so it must be set to
     * the record being printed before either runs.
     */
    /**
     * Starts null, yet both layouts dereference it at once (tableCode, invoiceNo, partyName and so
     * on), so it must be assigned before any render call.
     */
    private MasterModel masterInfo = null;
    /**
     * itDeleteVisible and itEditVisible set the popup menu items. offlineBilling, together with
     * masterInfo.isSynced, picks a local or a server delete. isSecLangPrint picks the
     * second-language 58mm printer path. criticalPrint is re-read from preferences on every share.
     */
    /**
     * Defaults to true, so the discount line is printed unless this is cleared.
     */
    /**
     * itDeleteVisible and itEditVisible start true and are overwritten only for the four known
     * page codes, so any other page code keeps both set.
     */
    /**
     * When true, returns are written to the local database instead of being sent through
     * GeneralService.
     */
    /**
     * Defaults to true, so the discount row is printed in the totals block unless something clears
     * this flag first.
     */
    /**
     * When true, the summary gets a discount row between the CGST row and the grand total. It
     * defaults to true, so the row appears unless this is cleared first.
     */
    /**
     * When true, both layouts add a discount line with masterInfo.discountAmt after the tax lines.
     * When false that line is left out, even if the amount is non-zero.
     */
    /**
     * Starts true, so the discount line appears on both receipts unless something clears it.
     */
    /**
     * Defaults to true, which adds a discount row to the summary column.
     */
    /**
     * When false, the discount row is left out of the totals column and every other row prints
     * unchanged.
     */
    /**
     * Defaults to true, so the discount row appears unless this is cleared.
     */
    /**
     * Defaults to true, so the discount row prints unless something sets this to false.
     */
    /**
     * Defaults to true, so the discount row appears in the bilingual layout unless this is
     * cleared.
     */
    /**
     * Only the thermal layout consults this flag to show the discount line; the other layout
     * always prints the discount row.
     */
    /**
     * When false, the discount line is left out of the printed totals block.
     */
    private boolean isSecLangPrint = false, criticalPrint = false, itDeleteVisible = true, itEditVisible = true,
            offlineBilling=false,discountOption=true;

    /**
     * pageCode holds one of "SALES", "PURSE", "SALES_RETURN" or "PURSE_RETURN", and the return,
     * delete and partial-return branches compare against these exact strings.
     */
    /**
     * Printed joined to convertedTime with a dot in the date column.
     */
    /**
     * pageCode picks the record kind. The shown branches handle "PURSE", "PURSE_RETURN", "SALES"
     * and "SALES_RETURN". Any other value gets generic labels in initView and an error snackbar in
     * fetchData.
     */
    /**
     * pageCode decides the invoice kind: "SALES" and "PURSE" allow edit and return, and the
     * "_RETURN" variants change how balances are computed.
     */
    /**
     * Printed as is after the invoice time label; createPdf does not compute or reformat it.
     */
    /**
     * Inserted between parentheses and followed by a percent sign in the tax label, so the value
     * is shown as "(value%)" exactly as stored.
     */
    /**
     * Printed as it stands after the invoice time label; the PDF method never sets or formats it,
     * so whatever string is stored here appears on the page.
     */
    /**
     * Printed together as the date, a dot, then the time. The 58 mm layout replaces the date with
     * its own local value but still uses this time field.
     */
    /**
     * Inserted as it stands between the tax label and a literal percent sign, giving for example
     * TAX(5%) when it holds "5".
     */
    /**
     * Appended after the reformatted invoice date with a dot separator. It is used unchanged in
     * both the ESC/POS and HTML headers.
     */
    /**
     * Appended after the reformatted date, joined by a period, and inserted without escaping.
     */
    /**
     * Printed inside parentheses before a percent sign in the tax label of the summary column.
     */
    /**
     * Both values are put into the page raw, with no escaping or null check, so a null prints as
     * the word null. taxPercInWords appears twice in the tax label, once per language.
     */
    /**
     * convertedTime is printed unchanged beside the date. taxPercInWords is inserted twice into
     * the tax label, each time followed by a percent sign.
     */
    /**
     * Both values are joined straight into the receipt text, so they must be set before either
     * builder runs; a null prints as the word null, because Java string concatenation turns a null
     * into that text.
     */
    /**
     * Both values are concatenated as they are: convertedTime fills the invoice time cell, and
     * taxPercInWords goes inside the tax label's parentheses; a null value would print the text
     * "null".
     */
    /**
     * The thermal layout prints these two as one value, date then a dot then time.
     */
    private String pageCode, employeeId, employeeName, adminId, adminName, branchId, convertedDate,convertedTime,
            taxPercInWords;

    /**
     * Every amount on the receipt is formatted through this, so it has to be assigned before a
     * print runs.
     */
    /**
     * decimalFormat stays null until initView builds it from the "decimal_format" preference.
     * Formatting before initView would throw.
     */
    /**
     * Starts as null and formats every amount in the PDF, so it must be assigned before createPdf
     * runs or the first item row throws.
     */
    /**
     * Formats every money amount on the invoice. It starts null and is used unconditionally, so it
     * must be set before the PDF is built.
     */
    /**
     * Formats every amount on both receipts. It starts as null and must be assigned before
     * printing; otherwise the first format call throws and the print stops.
     */
    /**
     * Formats price, tax and total values on both receipts. It starts null and must be assigned
     * before any print builder calls format on it.
     */
    /**
     * Every money amount in the invoice is formatted through this, so it must be assigned before
     * rendering.
     */
    /**
     * Starts as null and formats every amount on the page, so the builder throws until a format is
     * assigned.
     */
    /**
     * Formats every money amount on the page. It starts as null, so it must be assigned before the
     * builder runs.
     */
    /**
     * Formats every money amount and the per-unit price; it must be non-null before a builder
     * runs, or the first formatted value throws.
     */
    /**
     * Starts as null; every money cell calls format on it, so it must be assigned before a builder
     * runs or the first item throws a NullPointerException.
     */
    /**
     * Every money amount in both layouts passes through this formatter; it starts null, so it has
     * to be created before rendering.
     */
    /**
     * Starts as null and must be assigned before printDirectBill runs, because every price, tax
     * and total on the receipt is formatted through it.
     */
    private DecimalFormat decimalFormat = null;
    private String defDecimalFormat = "";
    /**
     * Both are printed only when partyBalanceInPrint is "1".
     */
    /**
     * Written only by getPartyOldAndCurrentBalance, which resets both to 0.0 before each
     * computation.
     */
    /**
     * Printed only when partyBalanceInPrint equals "1": the old balance above the received amount
     * and the current balance as the party's total.
     */
    /**
     * Printed only in the balance rows, which appear only when partyBalanceInPrint equals "1";
     * otherwise this value has no effect on the output.
     */
    /**
     * Shown as the party's total balance in the last balance row; like the old balance, it is
     * printed only when partyBalanceInPrint is "1".
     */
    /**
     * These two balances are printed only inside the party-balance block: the old balance first,
     * and the total balance after the invoice's own balance line.
     */
    /**
     * Printed as the old-balance line, together with partyCurrentBalance, only when the
     * party_balance_in_print preference is exactly "1".
     */
    /**
     * The old balance is always printed. The current balance is printed only when the
     * party_balance_in_print setting is exactly "1".
     */
    /**
     * Always printed as the first row of the totals column, whatever party_balance_in_print holds.
     */
    /**
     * Printed only inside the block guarded by party_balance_in_print equal to 1.
     */
    /**
     * partyOldBalance is always printed in the totals column. partyCurrentBalance appears only
     * when the party_balance_in_print preference is "1".
     */
    /**
     * Printed only by the bilingual layout, and only when party_balance_in_print is "1".
     */
    /**
     * Both balances appear only in the thermal layout's balance block, which partyBalanceInPrint
     * gates.
     */
    private double partyOldBalance = 0.0, partyCurrentBalance = 0.0;
    /**
     * Read again on every onResume and defaults to "en" when the preference is missing.
     */
    private String localLang = "", loginType ="";
    /**
     * Empty defaults mean the optional caption and license lines are skipped until real values are
     * assigned.
     */
    /**
     * These start as empty strings so they are non-null until initView loads them from shared
     * preferences.
     */
    /**
     * Empty defaults mean the caption and license rows are left out unless these are set, because
     * those rows are skipped for "" and for the literal text "null".
     */
    /**
     * Printed as the bold 18-point brown title, but only when the printer header option is "1";
     * with any other option the branch block is left out entirely.
     */
    /**
     * Caption and license lines are printed only when the string is non-empty and not the literal
     * text "null", so a stored "null" hides the line.
     */
    /**
     * Heading values used only by the 80 mm layout. The caption and license lines are skipped when
     * the value is empty or the literal text "null".
     */
    /**
     * Logo, caption and license are treated as absent when empty or equal to the literal text
     * "null"; branchName is printed as the heading without that check.
     */
    /**
     * Besides the empty string, several of these are also compared with the literal text "null"
     * before printing, which covers values stored as that word.
     */
    private String branchName = "", branchNameLocal ="", branchLogo ="", branchCaption="",branchLicense="";
    /**
     * Only the exact string "1" turns on the four balance rows; the default empty string or any
     * other value hides them.
     */
    /**
     * partyBalanceInPrint equal to "1" turns on the balance block in the 80 mm layout.
     * taxPercInWords fills the rate in the single tax line. countryNameShort equal to "IND"
     * switches the 80 mm layout to the GST label, HSN/SAC codes and split tax lines.
     */
    /**
     * Only the exact value "1" turns on the party balance block; any other text, including empty,
     * hides it.
     */
    private String partyBalanceInPrint = "";
    /**
     * countryNameShort equal to "IND" selects the GST layout and anything else the VAT layout.
     * taxPercInWords has no initial value, so string concatenation would print the text "null" if
     * it is never set.
     */
    /**
     * The value "IND" sends PDF creation to createPdfForIndia, and any other value, including the
     * empty default, goes to createPdf.
     */
    private String branchLocation = "", branchLocationLocal = "", branchCountry = "", branchCountryLocal = "", branchState = "",
            branchStateLocal = "", branchGstIn = "", branchContactNo = "", branchWhatsappNo = "", countryNameShort = "";
    /**
     * One optional header line per document type; which one is used depends on
     * masterInfo.tableCode.
     */
    /**
     * One optional header line per table code; createPdf prints at most one of these, chosen by
     * masterInfo.tableCode.
     */
    /**
     * One of these four header texts is chosen by masterInfo.tableCode and printed under the
     * branch block, subject to the same empty and "null" checks as the caption.
     */
    /**
     * Optional header lines. Only the one matching masterInfo.tableCode is printed, and the others
     * are ignored.
     */
    /**
     * At most one of these four header texts is printed, chosen by masterInfo.tableCode, and only
     * in the thermal layout.
     */
    private String printerHeaderSalesText = "", printerHeaderSalesReturnText = "", printerHeaderPurchaseText = "",
            printerHeaderPurchaseReturnText = "", printerHeader = "";
    /**
     * Holds the most recent QR bitmap, and each QR generator overwrites it.
     */
    private Bitmap bitmap;
    private QRGEncoder qrgEncoder;
    private static final String ACTION_USB_PERMISSION = "com.sydevia.caproerp.USB_PERMISSION";
    private boolean isUsbReceiverRegistered = false;
    /**
     * Static, so these are shared by every instance of the activity rather than held per screen.
     */
    /**
     * Static and shared with btsocket; the printer helper is built on it and onDestroy closes it.
     */
    private static OutputStream outputStream;
    //DirectThermalPrinter Variables:
    private static BluetoothSocket btsocket;

    /**
     * One listener serves every clickable view and dispatches on the view id.
     */
    private final View.OnClickListener _click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_copy:
                    // Copies only a non-empty invoice number, then tints the copy icon orange as
                    // visible feedback.
                    if (!masterInfo.invoiceNo.isEmpty()) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("Invoice No", masterInfo.invoiceNo);
                        clipboard.setPrimaryClip(clip);
                        ivCopy.setColorFilter(getResources().getColor(R.color.colorOrange), PorterDuff.Mode.MULTIPLY);
                    }
                    break;

                case R.id.iv_popup_menu:
                    PopupMenu popup = new PopupMenu(MasterDetailsActivity.this, v,
                            Gravity.RIGHT,
                            R.attr.actionOverflowMenuStyle, 0);
                    // This activity implements OnMenuItemClickListener
                    popup.setOnMenuItemClickListener(MasterDetailsActivity.this);
                    popup.inflate(R.menu.main_activity_details_toolbar);
                    // The menu is inflated again on every click, so the visibility flags are
                    // applied each time before it is shown.
                    popup.getMenu().findItem(R.id.it_delete).setVisible(itDeleteVisible);
                    popup.getMenu().findItem(R.id.it_edit).setVisible(itEditVisible);
                    popup.show();
                    break;

                case R.id.btn_back:
                    MasterDetailsActivity.this.finish();
                    break;

                case R.id.rl_return_fully:
                    // Confirm id 11 is routed to confirmCallBack, whose serviceId 11 branch calls
                    // submitReturnRequest; the bottom sheet is cancelled straight after the dialog
                    // opens.
                    AppUtils.getInstance().showConfirm(11,
                            getString(R.string.warning_return_text),
                            getString(R.string.warning_message_return),
                            confirmCallBack, MasterDetailsActivity.this);
                    bottomSheetDialogReturn.cancel();
                    break;

                case R.id.rl_return_partially:
                    // Only original SALES and PURSE records can be partially returned; a return
                    // record falls to the else branch and shows the already-returned message.
                    if (pageCode.equals("SALES")) {
                        // Opens the sales screen in return mode with page code "SALES_RETURN" and
                        // the current items, then finishes this screen.
                        Intent mIntent = new Intent(MasterDetailsActivity.this, SalesActivity.class);
                        mIntent.putExtra("master_info", masterInfo);
                        mIntent.putExtra("is_return", true);
                        mIntent.putExtra("carted_items", (Serializable) productModelList);
                        mIntent.putExtra("page_code", "SALES_RETURN");
                        MasterDetailsActivity.this.startActivity(mIntent);
                        MasterDetailsActivity.this.finish();
                    } else if (pageCode.equals("PURSE")) {
                        Intent mIntent = new Intent(MasterDetailsActivity.this, PurchaseActivity.class);
                        mIntent.putExtra("master_info", masterInfo);
                        mIntent.putExtra("is_return", true);
                        mIntent.putExtra("carted_items", (Serializable) productModelList);
                        mIntent.putExtra("page_code", "PURSE_RETURN");
                        MasterDetailsActivity.this.startActivity(mIntent);
                        MasterDetailsActivity.this.finish();
                    } else {
                        snackBar(rlMainLayout, getString(R.string.error_message_you_cant_return_already_returned_invoice));
                    }
                    bottomSheetDialogReturn.cancel();
                    break;

                case R.id.btn_share:
                    // Output is chosen by precedence: the PDF-printer flag wins, then the
                    // critical-print flag, then the print_type string, and the first match
                    // applies. For example, with the PDF flag true and print_type "direct-bill",
                    // pdf() runs and printDirectBill() is skipped.
                    boolean printerTypeIsPDF = prefGetBoolean("IS_PRINTER_TYPE_PDF_KEY_SHARED_PREFERENCE_KEY");
                    criticalPrint = prefGetBoolean("CRITICAL_PRINT_KEY_SHARED_PREFERENCE_KEY");

                    String printType = getValuesFromSharedPref("print_type");
                    if (printerTypeIsPDF) {
                        pdf();
                    } else if (criticalPrint) {
                        bluetooth();
                    } else if (printType.equals("critical-print")) {
                        bluetooth();
                    } else if (printType.equals("usb-critical-print")) {
                        usbPrint();
                    } else if (printType.equals("critical-print-58mm")) {
                        // For 58mm critical printing, the second-language setting picks the Arabic
                        // variant.
                        if (isSecLangPrint)
                            bluetooth58mmArabic();
                        else
                            bluetooth58mm();
                    } else if (printType.equals("pdf")) {
                        // The "pdf", "mobile-shop-pdf" and "mobile-shop-pdf-with-item-code" types
                        // all use the same web print job on webView.
                        createWebPrintJobForPDFPrinter(webView);
                    } else if (printType.equals("mobile-shop-pdf")) {
                        createWebPrintJobForPDFPrinter(webView);
                    } else if (printType.equals("mobile-shop-pdf-with-item-code")) {
                        createWebPrintJobForPDFPrinter(webView);
                    } else if (printType.equals("direct-bill")) {
                        printDirectBill();
                    } else if (printType.equals("default-image-print") || printType.equals("arabic-and-english-image-print")
                            || printType.equals("default-double-line-image-print")
                            || printType.equals("petrol-pump-image-print") || printType.equals("petrol-pump-linear-image-print")) {
                        thermalImagePrinter();
                    } else {
                        // Any other print_type value falls through to the thermal web print.
                        createWebPrintJobForThermalPrinter(webView);
                    }
                    break;
            }
        }
    };

    /**
     * Receives service responses and tells the request kinds apart only by the numeric serviceId.
     */
    private final CallBack _callBack = new CallBack() {
        @Override
        public void onSuccess(int serviceId, ReqRes reqRes) {
            // Record info requests
            if (serviceId == 538 || serviceId == 551 || serviceId == 539 || serviceId == 552) {
                if (reqRes.errorCode == 0) {
                    try {
                        // A missing "values" key or "info" key becomes null and is still passed to
                        // the parsers.
                        JSONArray jsonArray = reqRes.resBody.has("values") ? reqRes.resBody.getJSONArray("values")
                                : null;
                        AppLogger.log("Purchase Info >> " + jsonArray);
                        // Get Product Info from JSON array
                        makeListFromJsonArray(jsonArray, true);
                        JSONObject jsonObject = reqRes.resBody.has("info")
                                ? reqRes.resBody.getJSONObject("info")
                                : null;
                        // The web view is loaded only after both the item list and masterInfo have
                        // been replaced from this response.
                        masterInfo = getMasterInfoFromJsonObj(jsonObject);
                        loadWebView();
                        mSwipeRefreshLayout.setRefreshing(false);

                    } catch (Exception e) {
                        e.printStackTrace();
                        mSwipeRefreshLayout.setRefreshing(false);
                        snackBar(rlMainLayout, e.getMessage());
                    }
                } else {
                    AppLogger.log(reqRes.errorMessage);
                    mSwipeRefreshLayout.setRefreshing(false);
                    snackBar(rlMainLayout, reqRes.errorMessage);
                }
            } else if (serviceId == 548 || serviceId == 547) {
                // For ids 548 and 547, an accepted return ends the screen with the fixed
                // return-success text; a refused one shows the server's message.
                AppLogger.log(reqRes.errorMessage);
                mSwipeRefreshLayout.setRefreshing(false);
                if (reqRes.errorCode == 0) {
                    returnedAndFinish(getString(R.string.success_message_return_success));
                } else {
                    snackBar(rlMainLayout, reqRes.errorMessage);
                }

            } else if (serviceId == 544 || serviceId == 554 || serviceId == 545 || serviceId == 553) {
                // For these delete ids, the server's errorMessage is the text handed to
                // returnedAndFinish.
                AppLogger.log(reqRes.errorMessage);
                mSwipeRefreshLayout.setRefreshing(false);
                returnedAndFinish(reqRes.errorMessage);
            }
        }

        @Override
        public void onError(int serviceId, String errorMessage) {
            // Any failed request, whatever its id, stops the spinner and shows the message.
            AppLogger.log(errorMessage);
            mSwipeRefreshLayout.setRefreshing(false);
            snackBar(rlMainLayout, errorMessage);
        }
    };

    /**
     * Receives the results of the confirmation dialogs: id 10 confirms a delete and id 11 confirms
     * a full return.
     */
    private final CallBack confirmCallBack = new CallBack() {

        @Override
        public void onSuccess(int serviceId, ReqRes reqRes) {
            if (serviceId == 10) { // For Deleting
                // An offline record with isSynced 0 is handled only in the local database: its
                // master row and its product rows are deleted by masterId and tableCode, with no
                // server call.
                if (offlineBilling && masterInfo.isSynced == 0){
                    DatabaseHandler.getInstance(MasterDetailsActivity.this).deleteDataInActivityMasterTableBy(masterInfo.masterId, masterInfo.tableCode);
                    DatabaseHandler.getInstance(MasterDetailsActivity.this).deleteDataInActivityMasterProductTableBy(masterInfo.masterId, masterInfo.tableCode);
                    returnedAndFinish(getString(R.string.success_message_delete_success));
                }else{
                    // Otherwise the delete call is chosen by pageCode and given activityCode,
                    // masterId, reqId and paymentAmt; its result comes back through _callBack. A
                    // pageCode outside the four known values sends nothing.
                    if (pageCode.equals("PURSE")) {
                        GeneralService.getInstance(_callBack).deletePurchaseEntry(MasterDetailsActivity.this, masterInfo.activityCode,
                                masterInfo.masterId, masterInfo.reqId, masterInfo.paymentAmt);
                    } else if (pageCode.equals("PURSE_RETURN")) {
                        GeneralService.getInstance(_callBack).deletePurchaseReturnEntry(MasterDetailsActivity.this, masterInfo.activityCode,
                                masterInfo.masterId, masterInfo.reqId, masterInfo.paymentAmt);
                    } else if (pageCode.equals("SALES")) {
                        GeneralService.getInstance(_callBack).deleteSalesEntry(MasterDetailsActivity.this, masterInfo.activityCode,
                                masterInfo.masterId, masterInfo.reqId, masterInfo.paymentAmt);
                    } else if (pageCode.equals("SALES_RETURN")) {
                        GeneralService.getInstance(_callBack).deleteSalesReturnEntry(MasterDetailsActivity.this, masterInfo.activityCode,
                                masterInfo.masterId, masterInfo.reqId, masterInfo.paymentAmt);
                    }
                }

            } else if (serviceId == 11) { // For Return
                submitReturnRequest();
            }
        }

        // Failures reported by the confirmation dialogs are ignored.
        @Override
        public void onError(int serviceId, String error) {
        }
    };

/*
 * Shows a saved invoice-style master record and prints it as a receipt on a USB ESC/POS thermal
 * printer. onCreate reads the page code and the MasterModel from the launching intent, then calls
 * initView. Printing runs inside usbReceiver only after a USB permission broadcast arrives
 * granted. It then reads the fields below (branch texts, balances, product list, formatter), so
 * they must already hold their values when permission is granted.
 */
/**
 * Holds, as fields, every value the print receiver reads, because the receiver runs later on a
 * broadcast and cannot take parameters.
 */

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
                unregisterReceiver();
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
                            } finally {
                                printer.disconnectPrinter();
                            }
                        } catch (EscPosConnectionException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    };


/*
 * Shows one purchase, purchase-return, sale or sales-return record from masterInfo and renders a
 * printable receipt for it in a WebView. initView fills the header views from masterInfo, reads
 * branch and printer settings from shared preferences, wires the listeners and then calls
 * fetchData. fetchData either reads the line items from the local activity-master-product table or
 * asks GeneralService for them, with replies arriving through _callBack. makeListFromJsonArray
 * turns line-item JSON into productModelList, and loadWebView picks a receipt layout from the
 * "print_type" preference and the second-language switch. masterInfo and pageCode must be set
 * before initView runs, because it dereferences both at once.
 */
/**
 * Implementing PopupMenu.OnMenuItemClickListener lets this activity receive item clicks from a
 * popup menu.
 */

    /**
     * Order matters here. Views are bound and the header is filled from masterInfo first, then
     * preferences are read, then listeners are attached. Only after that does fetchData(false)
     * start the first load, so the switch and refresh callbacks already exist when data arrives.
     */
    private void initView() {

        webView = findViewById(R.id.webview);
        rlMainLayout = findViewById(R.id.rl_main_layout);
        liNote = findViewById(R.id.li_note);
        liReturnInvoice = findViewById(R.id.li_return_invoice);
        txtNetTotal = findViewById(R.id.txt_net_total);
        txtPartyName = findViewById(R.id.txt_party_name);
        txtNumberOfProduct = findViewById(R.id.txt_number_of_products);
        txtDateTime = findViewById(R.id.txt_date_time);
        txtInvoiceNo = findViewById(R.id.txt_invoice_no);
        txtPaymentMethod = findViewById(R.id.txt_payment_method);
        txtUser = findViewById(R.id.txt_user);
        txtNote = findViewById(R.id.txt_note);
        txtReturnInvoice = findViewById(R.id.txt_return_invoice);
        txtDoneOnText = findViewById(R.id.txt_done_on_text);
        txtDoneByText = findViewById(R.id.txt_done_by_text);
        btnBack = findViewById(R.id.btn_back);
        btnShare = findViewById(R.id.btn_share);
        ivPopupMenu = findViewById(R.id.iv_popup_menu);
        ivCopy = findViewById(R.id.iv_copy);
        swLang = findViewById(R.id.sw_lang);
        mSwipeRefreshLayout = findViewById(R.id.swipe_to_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);

        // The preference is parsed with Integer.parseInt, so "offline_billing" must hold an
        // integer string. An empty or non-numeric value throws NumberFormatException. The same
        // applies to the delete_/edit_ flags below.
        offlineBilling = AppUtils.getInstance().convertIntToBool(Integer.parseInt(
                getValuesFromSharedPref("offline_billing")));

        defDecimalFormat = getValuesFromSharedPref("decimal_format");
        decimalFormat = changeDecimalFormat(defDecimalFormat);
        loginType = prefGetString("LOGIN_TYPE");
        // The net total is shown as the currency code, then the total formatted with the
        // configured pattern, then the literal suffix "/-".
        txtNetTotal.setText(masterInfo.currencyCode + decimalFormat.format(masterInfo.netTotal) + "/-");
        txtPartyName.setText(masterInfo.partyName);
        txtNumberOfProduct.setText(masterInfo.numberOfProducts + " " + getString(R.string.items_text));

        // pageCode sets both the "done on/by" labels and the edit/delete permission flags.
        // Purchase and purchase return share delete_purchase/edit_purchase, and sales and sales
        // return share delete_sales/edit_sales.
        if (pageCode.equals("PURSE")) {
            txtDoneOnText.setText(getString(R.string.purchase_done_on_text));
            txtDoneByText.setText(getString(R.string.purchase_done_by_text));
            itDeleteVisible = AppUtils.getInstance().convertIntToBool(Integer.parseInt(
                    getValuesFromSharedPref("delete_purchase")));
            itEditVisible = AppUtils.getInstance().convertIntToBool(Integer.parseInt(
                    getValuesFromSharedPref("edit_purchase")));
        } else if (pageCode.equals("PURSE_RETURN")) {
            txtDoneOnText.setText(getString(R.string.purchase_return_done_on_text));
            txtDoneByText.setText(getString(R.string.purchase_return_done_by_text));
            // Return records show their net total in red, which sets them apart from ordinary
            // purchases and sales.
            txtNetTotal.setTextColor(getResources().getColor(R.color.colorRed));
            itDeleteVisible = AppUtils.getInstance().convertIntToBool(Integer.parseInt(
                    getValuesFromSharedPref("delete_purchase")));
            itEditVisible = AppUtils.getInstance().convertIntToBool(Integer.parseInt(
                    getValuesFromSharedPref("edit_purchase")));
        } else if (pageCode.equals("SALES")) {
            txtDoneOnText.setText(getString(R.string.sale_done_on_text));
            txtDoneByText.setText(getString(R.string.sale_done_by_text));
            itDeleteVisible = AppUtils.getInstance().convertIntToBool(Integer.parseInt(
                    getValuesFromSharedPref("delete_sales")));
            itEditVisible = AppUtils.getInstance().convertIntToBool(Integer.parseInt(
                    getValuesFromSharedPref("edit_sales")));
        } else if (pageCode.equals("SALES_RETURN")) {
            txtDoneOnText.setText(getString(R.string.sale_return_done_on_text));
            txtDoneByText.setText(getString(R.string.sale_return_done_by_text));
            txtNetTotal.setTextColor(getResources().getColor(R.color.colorRed));
            itDeleteVisible = AppUtils.getInstance().convertIntToBool(Integer.parseInt(
                    getValuesFromSharedPref("delete_sales")));
            itEditVisible = AppUtils.getInstance().convertIntToBool(Integer.parseInt(
                    getValuesFromSharedPref("edit_sales")));
        } else {
            // Unknown page codes get generic labels and leave the permission flags at their
            // defaults.
            txtDoneOnText.setText(getString(R.string.done_on_text));
            txtDoneByText.setText(getString(R.string.done_by_text));
        }

        // makedDateTime is reparsed from the stored pattern into a display pattern that joins date
        // and time with a bullet.
        txtDateTime.setText(AppDateUtils.getInstance().convertDateToOtherFormat(masterInfo.makedDateTime,
                "yyyy-MM-dd HH:mm:ss",
                "d MMM, yyyy • hh:mm aa"));

        // invoiceNo must be non-null because isEmpty is called on it directly. When it is empty,
        // the masterId is shown after the "#" instead.
        if (!masterInfo.invoiceNo.isEmpty()) {
            txtInvoiceNo.setText("#" + masterInfo.invoiceNo);
        } else {
            txtInvoiceNo.setText("#" + masterInfo.masterId);
        }

        txtPaymentMethod.setText(masterInfo.payMethodName);
        txtUser.setText(masterInfo.addedUserName);

        // The note row is made visible only for a non-empty note. Otherwise it keeps whatever
        // visibility the layout gives it.
        if (masterInfo.note != null && !masterInfo.note.equals("")) {
            liNote.setVisibility(View.VISIBLE);
            txtNote.setText(masterInfo.note);
        }

        // A non-empty returnedMasterId shows the linked-invoice row. Like the main invoice, it
        // prefers the returned invoice number and falls back to the returned master id.
        if (!masterInfo.returnedMasterId.isEmpty()) {
            liReturnInvoice.setVisibility(View.VISIBLE);

            if (!masterInfo.returnedInvoiceNo.isEmpty()) {
                txtReturnInvoice.setText("#" + masterInfo.returnedInvoiceNo);
            } else {
                txtReturnInvoice.setText("#" + masterInfo.returnedMasterId);
            }
        }

        // These identity and branch values are kept in fields so the receipt builders can put them
        // into the rendered page.
        adminId = getValuesFromSharedPref("admin_id");
        adminName = getValuesFromSharedPref("admin_name");
        branchId = getValuesFromSharedPref("branch_id");
        employeeId = getValuesFromSharedPref("employee_id");
        employeeName = getValuesFromSharedPref("employee_name");
        branchName = getValuesFromSharedPref("branch_name");
        branchNameLocal = getValuesFromSharedPref("branch_name_local");
        branchLogo = getValuesFromSharedPref("branch_logo");
        branchCaption = getValuesFromSharedPref("branch_caption");
        branchLicense = getValuesFromSharedPref("branch_license_no");
        branchLocation = getValuesFromSharedPref("branch_location");
        branchLocationLocal = getValuesFromSharedPref("branch_location_local");
        branchState = getValuesFromSharedPref("state_name");
        branchStateLocal = getValuesFromSharedPref("state_name_local");
        branchCountry = getValuesFromSharedPref("country_name");
        branchCountryLocal = getValuesFromSharedPref("country_name_local");
        branchGstIn = getValuesFromSharedPref("branch_gst_in");
        branchContactNo = getValuesFromSharedPref("branch_contact_no");

        printerHeaderSalesText = getValuesFromSharedPref("printer_header_sales_text");
        printerHeaderSalesReturnText = getValuesFromSharedPref("printer_header_sales_return_text");
        printerHeaderPurchaseText = getValuesFromSharedPref("printer_header_purchase_text");
        printerHeaderPurchaseReturnText = getValuesFromSharedPref("printer_header_purchase_return_text");

        // The preference is read twice: once to test for emptiness and once to use it. An unset
        // printer_header becomes "1" and an unset party_balance_in_print becomes "0".
        printerHeader = !getValuesFromSharedPref("printer_header").equals("") ?
                getValuesFromSharedPref("printer_header") : "1";
        partyBalanceInPrint = !getValuesFromSharedPref("party_balance_in_print").equals("") ?
                getValuesFromSharedPref("party_balance_in_print") : "0";

        // The date and the time are also formatted separately, because receipt layouts place them
        // in different spots.
        convertedDate = AppDateUtils.getInstance().convertDateToOtherFormat(masterInfo.makedDateTime,
                "yyyy-MM-dd HH:mm:ss",
                "d MMM, yyyy");
        convertedTime = AppDateUtils.getInstance().convertDateToOtherFormat(masterInfo.makedDateTime,
                "yyyy-MM-dd HH:mm:ss",
                "hh:mm a");
        criticalPrint = prefGetBoolean("CRITICAL_PRINT_KEY_SHARED_PREFERENCE_KEY");
        taxPercInWords = getValuesFromSharedPref("tax_in_words");
        countryNameShort = getValuesFromSharedPref("country_name_short");

        // The switch is set from the stored preference before its listener is attached, so this
        // initial setChecked neither writes the preference nor triggers a reload.
        swLang.setChecked(prefGetBoolean("IS_SECOND_LANG_PRINT_KEY_SHARED_PREFERENCE_KEY"));
        swLang.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The preference must be written before loadWebView runs, because loadWebView
                // reads the language flag from preferences rather than from the switch.
                prefSetBoolean("IS_SECOND_LANG_PRINT_KEY_SHARED_PREFERENCE_KEY", isChecked);
                loadWebView();
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh passes true, which forces the network path even when cached rows
                // exist (see fetchData).
                fetchData(true);
            }
        });

        fetchData(false);

        // Called with the balance already carried by masterInfo, before any network reply has come
        // back.
        getPartyOldAndCurrentBalance(masterInfo.partyBalanceAmt);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Share is enabled once the page reports full progress. Nothing here disables it
                // again on later reloads.
                if (newProgress == 100) {
                    btnShare.setEnabled(true);
                }
            }
        });

        // All four buttons share the single _click listener, which tells them apart by view.
        btnBack.setOnClickListener(_click);
        btnShare.setOnClickListener(_click);
        ivPopupMenu.setOnClickListener(_click);
        ivCopy.setOnClickListener(_click);
    }

    /**
     * Chooses between the local cache and the server for the line items of masterInfo. Rows are
     * keyed by masterId together with tableCode.
     */
    private void fetchData(boolean isFromPullToRefresh) {

        boolean showProgressDialog = true;

        // Both key values are turned into strings and quoted with sqlEscapeString, which wraps
        // them in single quotes and doubles any embedded quotes.
        long getCountInActivityMasterProductTable = DatabaseHandler.
                getInstance(MasterDetailsActivity.this).getCountInActivityMasterProductTable(
                " WHERE master_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(masterInfo.masterId)) +
                        " AND table_code=" + DatabaseUtils.sqlEscapeString(String.valueOf(masterInfo.tableCode)));

        // The local path is taken only when all three hold. For example, offline on with 3 cached
        // rows on first open reads locally, while the same state on pull-to-refresh goes to the
        // server.
        if (offlineBilling && !isFromPullToRefresh && getCountInActivityMasterProductTable > 0) {
            JSONArray jsonArray = DatabaseHandler.getInstance(MasterDetailsActivity.this).
                    getAllDataInActivityMasterProductTableBy(" WHERE master_id=" +
                            DatabaseUtils.sqlEscapeString(String.valueOf(masterInfo.masterId)) +
                            " AND table_code=" + DatabaseUtils.sqlEscapeString(String.valueOf(masterInfo.tableCode)));

            // If the local read comes back empty, nothing is rendered and the server is not asked
            // instead.
            if (jsonArray != null && jsonArray.length() > 0) {
                makeListFromJsonArray(jsonArray, false);
                loadWebView();
            }
        } else {
            // When cached rows already exist, the server request runs without a progress dialog.
            // This happens, for instance, on pull-to-refresh or when offline billing is off.
            if (getCountInActivityMasterProductTable > 0) {
                showProgressDialog = false;
            }

            // Each page code has its own service call. The result comes back asynchronously
            // through _callBack, not as a return value.
            if (pageCode.equals("PURSE")) {
                GeneralService.getInstance(_callBack).getPurchaseInfo(MasterDetailsActivity.this,
                        masterInfo.masterId, showProgressDialog);
            } else if (pageCode.equals("PURSE_RETURN")) {
                GeneralService.getInstance(_callBack).getPurchaseReturnInfo(MasterDetailsActivity.this,
                        masterInfo.masterId, showProgressDialog);
            } else if (pageCode.equals("SALES")) {
                GeneralService.getInstance(_callBack).getSalesInfo(MasterDetailsActivity.this,
                        masterInfo.masterId, showProgressDialog);
            } else if (pageCode.equals("SALES_RETURN")) {
                GeneralService.getInstance(_callBack).getSalesReturnInfo(MasterDetailsActivity.this,
                        masterInfo.masterId, showProgressDialog);
            } else {
                // An unknown page code sends no request and only shows a generic error.
                snackBar(rlMainLayout, getString(R.string.error_message_something_went_wrong));
            }
        }
    }

    /**
     * Reads the language flag and "print_type" again on every call, so a changed preference takes
     * effect on the next render.
     */
    private void loadWebView() {

        isSecLangPrint = prefGetBoolean("IS_SECOND_LANG_PRINT_KEY_SHARED_PREFERENCE_KEY");
        String printType = getValuesFromSharedPref("print_type");

        AppLogger.log("............PRINT TYPE...........");
        AppLogger.log(printType);

        // Each "-image-print" variant shares its layout with the plain type. Only pdf,
        // petrol-pump, default-double-line and default/default-image-print have separate
        // second-language builders; the other types ignore the switch.
        if (printType.equals("pdf")) {
            if (isSecLangPrint) {
                loadWebViewForPDFPrinterAr();
            } else {
                loadWebViewForPDFPrinterEn();
            }
        } else if (printType.equals("petrol-pump") || printType.equals("petrol-pump-image-print")) {
            if (isSecLangPrint) {
                loadWebViewForPetrolPumpPrinterAr();
            } else {
                loadWebViewForPetrolPumpPrinterEn();
            }
        } else if (printType.equals("mobile-shop-pdf")) {
            loadWebViewForMobileShopPDFPrinter();
        } else if (printType.equals("mobile-shop-pdf-with-item-code")) {
            loadWebViewForMobileShopPDFWithItemCodePrinter();
        } else if (printType.equals("default-double-line") || printType.equals("default-double-line-image-print")) {
            if (isSecLangPrint) {
                loadWebViewForThermalPrinterWithDoubleLineAr();
            } else {
                loadWebViewForThermalPrinterWithDoubleLineEn();
            }
        } else if (printType.equals("arabic-and-english") || printType.equals("arabic-and-english-image-print")) {
            loadWebViewForArabicAndEnglishPrinter();
        } else if (printType.equals("alshamal-star-code")) {
            // "alshamal-star-code" is routed to alShamalStarCold.
            alShamalStarCold();
        } else if (printType.equals("default-double-line-india")) {
            loadWebViewForThermalPrinterWithDoubleLineIndiaEn();
        } else if (printType.equals("default-image-print")) {
            if (isSecLangPrint) {
                loadWebViewForThermalPrinterAr();
            } else {
                loadWebViewForThermalPrinterEn();
            }
        } else if (printType.equals("petrol-pump-linear") || printType.equals("petrol-pump-linear-image-print")) {
            loadWebViewForPetrolPumpLinearPrinter();
        } else {
            // Any unmatched print type, including an empty preference, falls back to the thermal
            // layout.
            if (isSecLangPrint) {
                loadWebViewForThermalPrinterAr();
            } else {
                loadWebViewForThermalPrinterEn();
            }
        }
    }

    /**
     * Maps server and cache keys to ProductModel fields: "cost" becomes buyPrice, "unit_amt"
     * becomes price, "tax_amt" becomes tax and "exact_amt" becomes exactPrice. Null or empty input
     * returns the list empty.
     */
    private List<ProductModel> makeListFromJsonArray(JSONArray jsonArray, boolean insertInLocalDb) {
        // The list is cleared first so that a refresh replaces the previous rows instead of adding
        // to them.
        productModelList.clear();

        if (jsonArray != null && jsonArray.length() > 0) {

            for (int i = 0; i < jsonArray.length(); i++) {

                ProductModel productModel;

                // The try sits inside the loop, so a row that fails to parse is skipped and the
                // remaining rows are still added.
                try {

                    productModel = new ProductModel();
                    JSONObject jsonObjectInfo = jsonArray.getJSONObject(i);

                    productModel.productId = AppUtils.getLongValueFromJson(jsonObjectInfo, "product_id");
                    productModel.productName = AppUtils.getStringValueFromJson(jsonObjectInfo, "product_name");
                    productModel.productNameLocal = AppUtils.getStringValueFromJson(jsonObjectInfo, "product_name_local");
                    productModel.barcode = AppUtils.getStringValueFromJson(jsonObjectInfo, "barcode");
                    productModel.hsnSacCode = AppUtils.getStringValueFromJson(jsonObjectInfo, "hsn_sac_code");
                    productModel.serialNo = AppUtils.getStringValueFromJson(jsonObjectInfo, "serial_no");
                    productModel.unitTypeId = AppUtils.getLongValueFromJson(jsonObjectInfo, "unit_type_id");
                    productModel.unitTypeName = AppUtils.getStringValueFromJson(jsonObjectInfo, "unit_type_name");
                    productModel.piecesCount = AppUtils.getDoubleValueFromJson(jsonObjectInfo, "pieces_count");
                    productModel.quantity = AppUtils.getDoubleValueFromJson(jsonObjectInfo, "quantity");
                    productModel.buyPrice = AppUtils.getDoubleValueFromJson(jsonObjectInfo, "cost");
                    productModel.price = AppUtils.getDoubleValueFromJson(jsonObjectInfo, "unit_amt");
                    productModel.tax = AppUtils.getDoubleValueFromJson(jsonObjectInfo, "tax_amt");
                    productModel.priceTotal = AppUtils.getDoubleValueFromJson(jsonObjectInfo, "unit_total");
                    productModel.buyPriceTotal = AppUtils.getDoubleValueFromJson(jsonObjectInfo, "cost_total");
                    productModel.taxTotal = AppUtils.getDoubleValueFromJson(jsonObjectInfo, "tax_amt_total");
                    productModel.netTotal = AppUtils.getDoubleValueFromJson(jsonObjectInfo, "net_total");
                    productModel.subTotal = AppUtils.getDoubleValueFromJson(jsonObjectInfo, "sub_total");
                    productModel.exactPrice = AppUtils.getDoubleValueFromJson(jsonObjectInfo, "exact_amt");

                    // Recompute totals when the source did not supply them
                    if (productModel.netTotal == 0 || productModel.subTotal == 0 || productModel.exactPrice == 0) {
                        // If any one of the three values is zero, all three are recomputed, which
                        // overwrites the other two even when they are non-zero. Example: quantity
                        // 2, price 10, tax 1.5 gives subTotal 20, netTotal 20 + 3 = 23 and
                        // exactPrice 11.5.
                        productModel.subTotal = productModel.quantity * productModel.price;
                        productModel.netTotal = (productModel.quantity * productModel.price) +
                                (productModel.quantity * productModel.tax);
                        productModel.exactPrice = productModel.tax + productModel.price;
                    }

                    productModel.taxPercentage = AppUtils.getDoubleValueFromJson(jsonObjectInfo, "tax_percentage");
                    // Each row takes its currency from the master record, since it is not read
                    // from the row's JSON.
                    productModel.currencyCode = masterInfo.currencyCode;

                    productModelList.add(productModel);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Rows are written back only when offline billing is on and the caller asks for it.
            // The local-read path passes false so it does not rewrite rows it has just read.
            if (offlineBilling && insertInLocalDb) {

                // Existing rows for this masterId and tableCode are deleted before the insert, so
                // a refresh does not duplicate them. If every row failed to parse, this still
                // clears the cache.
                DatabaseHandler.getInstance(MasterDetailsActivity.this).
                        deleteDataInActivityMasterProductTableBy(masterInfo.masterId, masterInfo.tableCode);

                // Insert Data in Local DB
                DatabaseHandler.getInstance(MasterDetailsActivity.this)
                        .insertBulkDataToActivityMasterProductTableByUsingCustomModal(
                                productModelList, masterInfo.tableCode, masterInfo.masterId,
                                Integer.valueOf(masterInfo.masterId));
            }
        }

        // Returns the shared field itself, not a copy.
        return productModelList;
    }

    /**
     * jsonObject must be non-null, because length() is called outside the try. An empty object
     * returns null.
     */
    private MasterModel getMasterInfoFromJsonObj(JSONObject jsonObject) {
        MasterModel masterModel = null;

        if (jsonObject.length() > 0) {
            try {

                masterModel = makeMasterModelFromJsonObj(jsonObject);

                // balanceAmt is what remains unpaid. For example, netTotal 500 and paymentAmt 350
                // give 150, and an overpayment gives a negative value.
                masterModel.balanceAmt = masterModel.netTotal - masterModel.paymentAmt;

                getPartyOldAndCurrentBalance(masterInfo.partyBalanceAmt);

            } catch (Exception e) {
                // If makeMasterModelFromJsonObj throws, null is returned. If a later step throws,
                // the model already built is returned anyway.
                e.printStackTrace();
            }
        }

        return masterModel;
    }


/*
 * Shows one saved invoice with its product lines and offers a popup menu to edit, delete, return,
 * pay, share or open settings. Menu choices either start other screens, passing masterInfo and
 * productModelList as intent extras, or open bottom sheets whose choices call back into this
 * activity. A full return builds a JSON header and a per-product array from masterInfo and
 * productModelList. It then sends them through GeneralService, or in offline billing writes them
 * to the local database and finishes with RESULT_OK. Sharing turns the invoice rendered in webView
 * into a JPEG, or sends it down a country-specific PDF path after a permission check, and the QR
 * helpers encode invoice details as base64 PNG data URIs.
 */

    /**
     * Always returns true, so the click counts as handled for every item, including ids not
     * matched by the switch.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.it_edit:
                AppLogger.log(loginType);
                // A petrol_pump login opens the petrol-pump dashboard for any pageCode and also
                // passes page_code, which the other edit branches do not. finish() removes this
                // screen so Back does not return to details that may be out of date after editing.
                if (loginType.equals("petrol_pump")) {
                    Intent i = new Intent(MasterDetailsActivity.this, DashboardPetrolPumpActivity.class);
                    i.putExtra("master_info", masterInfo);
                    i.putExtra("carted_items", (Serializable) productModelList);
                    i.putExtra("page_code", pageCode);
                    startActivity(i);
                    finish();
                } else {
                    // Outside petrol pump, editing is only possible for SALES or PURSE invoices,
                    // and any other page code shows a snackbar instead.
                    if (pageCode.equals("SALES")) {
                        Intent i = new Intent(MasterDetailsActivity.this, SalesActivity.class);
                        i.putExtra("master_info", masterInfo);
                        i.putExtra("carted_items", (Serializable) productModelList);
                        startActivity(i);
                        finish();
                    } else if (pageCode.equals("PURSE")) {
                        Intent i = new Intent(MasterDetailsActivity.this, PurchaseActivity.class);
                        i.putExtra("master_info", masterInfo);
                        i.putExtra("carted_items", (Serializable) productModelList);
                        startActivity(i);
                        finish();
                    } else {
                        snackBar(rlMainLayout, getString(R.string.error_message_you_cant_return_already_returned_invoice));
                    }
                }
                break;
            case R.id.it_delete:
                // Nothing is deleted here. Deletion waits for the confirmation dialog with request
                // code 10, whose answer goes to confirmCallBack.
                AppUtils.getInstance().showConfirm(10, getString(R.string.warning_delete_text), getString(R.string.warning_message_delete), confirmCallBack, this);
                break;
            case R.id.it_return:
                // A return is offered only for SALES or PURSE invoices whose isReturn is 0. A
                // return document or an invoice already marked as returned therefore cannot be
                // returned again.
                if (pageCode.equals("PURSE") || pageCode.equals("SALES")) {
                    if (masterInfo.isReturn == 0) {
                        openReturnBottomSheet();
                    } else {
                        snackBar(rlMainLayout, getString(R.string.error_message_you_cant_return_already_returned_invoice));
                    }
                } else {
                    snackBar(rlMainLayout, getString(R.string.error_message_you_cant_return_already_returned_invoice));
                }
                break;
            case R.id.it_make_payment:
                // Unlike edit, this does not finish, so the details screen stays underneath the
                // payment screen.
                Intent i = new Intent(MasterDetailsActivity.this, PaymentActivity.class);
                i.putExtra("master_info", masterInfo);
                startActivity(i);
                break;
            case R.id.it_share:
                openShareBottomSheet();
                break;
            case R.id.it_settings:
                startActivity(new Intent(MasterDetailsActivity.this, SettingsActivity.class));
                break;
        }

        return true;
    }

    /**
     * Shows the Bluetooth device chooser and, when a device is picked, builds a
     * BluetoothEdrConfigBean from it.
     */
    private void showBluetoothDevices() {
        BluetoothDevicesChooseDialog bluetoothDevicesChooseDialog = new BluetoothDevicesChooseDialog();
        bluetoothDevicesChooseDialog.setOnDeviceItemClickListener(new BluetoothDevicesChooseDialog.onDeviceItemClickListener() {
            @Override
            public void onDeviceItemClick(BluetoothDevice bluetoothDevice) {
                new BluetoothEdrConfigBean(bluetoothDevice);
            }
        });
        bluetoothDevicesChooseDialog.show(getFragmentManager(), null);

    }

    /**
     * The BottomSheetShare flags are passed exactly as written. The tags "IMAGE" and "PDF" are
     * routed, and any other tag is ignored.
     */
    public void openShareBottomSheet() {
        BottomSheetShare bottomSheetPreviewChooser = new BottomSheetShare(MasterDetailsActivity.this, true, false, true);
        bottomSheetPreviewChooser.setOnApplyClickListener(new BottomSheetShare.onApplyClickListener() {
            @Override
            public void onApplyClickListener(String getTag) {
                switch (getTag) {
                    case "IMAGE":
                        webViewImage();
                        break;
                    case "PDF":
                        pdf();
                        break;
                }
            }
        });
        bottomSheetPreviewChooser.show(getSupportFragmentManager(), null);

    }

    /**
     * Both rows share the _click listener, which tells them apart by view. The dialog is kept in a
     * field so it can be dismissed outside this method.
     */
    public void openReturnBottomSheet() {
        bottomSheetDialogReturn = new BottomSheetDialog(this, R.style.BottomSheetDialogTheme);
        View bottomSheetView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_bottom_sheet_return,
                (LinearLayout) findViewById(R.id.bottom_sheet_return));
        View rlReturnFully = bottomSheetView.findViewById(R.id.rl_return_fully);
        View rlReturnPartially = bottomSheetView.findViewById(R.id.rl_return_partially);
        rlReturnFully.setOnClickListener(_click);
        rlReturnPartially.setOnClickListener(_click);
        bottomSheetDialogReturn.setContentView(bottomSheetView);
        bottomSheetDialogReturn.show();
    }

    /**
     * Builds and submits a full return of the whole invoice. The header copies the original totals
     * unchanged and each product line keeps its full quantity, because return_type is always
     * "fully".
     */
    private void submitReturnRequest() {
        try {
            String ipAddress = AppUtils.getIPAddress(true);
            String currentDate = AppDateUtils.getInstance().getCurrentDateAndTime("yyyy-MM-dd");
            String currentDateTime = currentDate + " " + AppDateUtils.getInstance().getCurrentDateAndTime("HH:mm:ss");
            String actualPageCode = "";
            // The return takes its number from the return series. A SALES invoice, for example,
            // gets the next number for the table code of "SALES_RETURN", not of "SALES".
            if (pageCode.equals("SALES")) {
                actualPageCode = "SALES_RETURN";
            } else if (pageCode.equals("PURSE")) {
                actualPageCode = "PURSE_RETURN";
            } else {
                actualPageCode = pageCode;
            }
            String formatTableCode = AppUtils.getInstance().getTableCodeFromPageCode(actualPageCode);
            String actualInvoiceNo = DatabaseHandler.getInstance(MasterDetailsActivity.this).getInvoiceNo(branchId, employeeId, formatTableCode);
            JSONObject jsonObjectSubmit = new JSONObject();
            // master_id, req_id and activity_id start blank. Only the offline branch fills
            // master_id and activity_id, after creating the activity row.
            jsonObjectSubmit.put("master_id", "");
            jsonObjectSubmit.put("invoice_no", actualInvoiceNo);
            jsonObjectSubmit.put("req_id", "");
            jsonObjectSubmit.put("activity_id", "");
            // The returned_ fields link the new return to the original invoice by id and by
            // number.
            jsonObjectSubmit.put("returned_master_id", masterInfo.masterId);
            jsonObjectSubmit.put("returned_invoice_no", masterInfo.invoiceNo);
            jsonObjectSubmit.put("net_total", masterInfo.netTotal);
            jsonObjectSubmit.put("sub_total", masterInfo.subTotal);
            jsonObjectSubmit.put("cost_total", masterInfo.costTotal);
            jsonObjectSubmit.put("tax_total", masterInfo.taxTotal);
            jsonObjectSubmit.put("discount_amount", masterInfo.discountAmt);
            jsonObjectSubmit.put("payment_amount", masterInfo.paymentAmt);
            jsonObjectSubmit.put("number_of_products", cartedItems.size());
            jsonObjectSubmit.put("party_id", masterInfo.partyId);
            jsonObjectSubmit.put("party_name", masterInfo.partyName);
            jsonObjectSubmit.put("party_balance", masterInfo.partyCurrentBalanceAmt);
            jsonObjectSubmit.put("pay_method_id", masterInfo.payMethodId);
            jsonObjectSubmit.put("pay_method_name", masterInfo.payMethodName);
            jsonObjectSubmit.put("admin_id", adminId);
            jsonObjectSubmit.put("admin_name", adminName);
            jsonObjectSubmit.put("branch_id", branchId);
            jsonObjectSubmit.put("branch_name", branchName);
            jsonObjectSubmit.put("employee_id", employeeId);
            jsonObjectSubmit.put("employee_name", employeeName);
            jsonObjectSubmit.put("currency_code", masterInfo.currencyCode);
            jsonObjectSubmit.put("npurchase_invoice_no", masterInfo.nInvoiceNo);
            jsonObjectSubmit.put("npurchase_date", masterInfo.nPurchaseDate);
            jsonObjectSubmit.put("note", masterInfo.note);
            jsonObjectSubmit.put("date", currentDate);
            jsonObjectSubmit.put("date_time", currentDateTime);
            jsonObjectSubmit.put("is_return", 1);
            jsonObjectSubmit.put("return_type", "fully");
            jsonObjectSubmit.put("is_skip", masterInfo.isSkip);
            jsonObjectSubmit.put("ip_address", ipAddress);
            // Coordinates are added only when both latitude and longitude are present, so a
            // half-filled location is never sent.
            if (!locationObj.isNull("latitude") && !locationObj.isNull("longitude")) {
                jsonObjectSubmit.put("latitude", locationObj.getString("latitude"));
                jsonObjectSubmit.put("longitude", locationObj.getString("longitude"));
            }

            //---convert Object into json array
            JSONArray jsonArraySubmit = new JSONArray();
            for (ProductModel pInfo : productModelList) {
                JSONObject jb = new JSONObject();
                jb.put("product_id", pInfo.productId);
                jb.put("product_name", pInfo.productName);
                jb.put("barcode", pInfo.barcode);
                jb.put("hsn_sac_code", pInfo.hsnSacCode);
                jb.put("serial_no", pInfo.serialNo);
                jb.put("unit_type_id", pInfo.unitTypeId);
                jb.put("unit_type_name", pInfo.unitTypeName);
                jb.put("pieces_count", pInfo.piecesCount);
                jb.put("cost", pInfo.buyPrice);
                jb.put("unit_amt", pInfo.price);
                jb.put("quantity", pInfo.quantity);
                jb.put("tax_amt", pInfo.tax);
                jb.put("unit_total", pInfo.priceTotal);
                jb.put("cost_total", pInfo.buyPriceTotal);
                jb.put("tax_amt_total", pInfo.taxTotal);
                jb.put("tax_percentage", pInfo.taxPercentage);
                jb.put("sub_total", pInfo.subTotal);
                jb.put("net_total", pInfo.netTotal);
                jb.put("exact_amt", pInfo.exactPrice);
                jsonArraySubmit.put(jb);
            }

            // Online, the call goes by the original pageCode and its outcome arrives at _callBack,
            // so this method does not finish the screen on that path.
            if (!offlineBilling) {
                switch (pageCode) {
                    case "PURSE":
                        GeneralService.getInstance(_callBack).makePurchaseReturn(MasterDetailsActivity.this, jsonObjectSubmit, jsonArraySubmit, true);
                        break;
                    case "SALES":
                        GeneralService.getInstance(_callBack).makeSaleReturn(MasterDetailsActivity.this, jsonObjectSubmit, jsonArraySubmit, true);
                        break;
                    default:
                        snackBar(rlMainLayout, getString(R.string.error_message_you_cant_return_already_returned_invoice));
                }
            } else {
                // Offline records carry the extra party, location and status fields that the local
                // tables store. is_synced "0" marks the record as not yet synced.
                jsonObjectSubmit.put("party_name_local", masterInfo.partyNameLocal);
                jsonObjectSubmit.put("party_current_balance", masterInfo.partyCurrentBalanceAmt);
                jsonObjectSubmit.put("party_type_id", masterInfo.partyTypeId);
                jsonObjectSubmit.put("party_type_name", masterInfo.payTypeName);
                jsonObjectSubmit.put("party_type_name_local", masterInfo.partyTypeNameLocal);
                jsonObjectSubmit.put("country_id", masterInfo.partyCountryId);
                jsonObjectSubmit.put("country_name", masterInfo.partyCountry);
                jsonObjectSubmit.put("country_name_local", masterInfo.partyCountryLocal);
                jsonObjectSubmit.put("state_id", masterInfo.partyStateId);
                jsonObjectSubmit.put("state_name", masterInfo.partyState);
                jsonObjectSubmit.put("state_name_local", masterInfo.partyStateLocal);
                jsonObjectSubmit.put("location", masterInfo.partyLocation);
                jsonObjectSubmit.put("party_tax_no", masterInfo.partyTaxNo);
                jsonObjectSubmit.put("employee_contact_no", masterInfo.addedUserMobNo);
                jsonObjectSubmit.put("master_status", "1");
                jsonObjectSubmit.put("is_synced", "0");
                jsonObjectSubmit.put("is_updated", "0");
                jsonObjectSubmit.put("maked_date", currentDate);
                jsonObjectSubmit.put("maked_date_time", currentDateTime);
                // The activity row is inserted first so its id can form the master id, for example
                // an id of 57 gives "M57".
                long activityId = DatabaseHandler.getInstance(this).insertDataToActivityTable(formatTableCode);
                jsonObjectSubmit.put("master_id", "M" + activityId);
                jsonObjectSubmit.put("activity_id", activityId);
                // The returned id of the inserted master row is used below to read that row back.
                long totalInserted = DatabaseHandler.getInstance(this).insertDataToActivityMasterTable(jsonObjectSubmit, jsonArraySubmit, formatTableCode, false);
                // The invoice number is advanced only after the insert, so the next bill of this
                // type gets the following number.
                DatabaseHandler.getInstance(this).incrementInvoiceNo(formatTableCode);
                // Marks the original invoice as returned "fully", which is what the isReturn check
                // in the menu later uses to block a second return.
                DatabaseHandler.getInstance(this).updateReturnBillToTrueInActivityMasterTable("1", "fully", masterInfo.invoiceNo, masterInfo.masterId);

                // Reads the just-inserted row back by its id, ordered by master_id.
                JSONArray jsonArray = DatabaseHandler.getInstance(this).getAllDataInActivityMasterTableBy(" WHERE id=" + totalInserted + " ORDER BY master_id ASC");
                JSONObject jsonObject = jsonArray.getJSONObject(0);// this is the latest added invoice

                returnedAndFinish(getString(R.string.success_message_return_success));
            }

        } catch (Exception ea) {
            // Any JSON or database exception is only printed, so the user gets no message and the
            // screen stays open.
            ea.printStackTrace();
        }
    }

    /**
     * Shows the message, then after 1000 ms sets RESULT_OK and finishes. The snackbar therefore
     * stays visible for about a second, and the calling screen can refresh.
     */
    private void returnedAndFinish(final String message) {
        snackBar(rlMainLayout, message);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                Intent returnIntent = new Intent();
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        }, 1000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reacts only to request code 102. A grant value of 0 is
        // PackageManager.PERMISSION_GRANTED, and the same "IND" branching as pdf() then runs.
        if (requestCode == 102 && grantResults.length > 0) {
            if (grantResults[0] == 0) {
                try {
                    if (countryNameShort.equals("IND")) {
                        createPdfForIndia();
                    } else {
                        createPdf();
                    }
                } catch (FileNotFoundException e) {
                    AppLogger.log(e.toString());
                    e.printStackTrace();
                }
            } else {
                snackBar(rlMainLayout, getString(R.string.error_message_permission_denied));
                AppLogger.log(getString(R.string.error_message_permission_denied));
            }

        }
    }

    /**
     * The client is installed before loadWebView so that its onPageFinished fires for this load,
     * where the fully rendered page is captured and shared.
     */
    private void webViewImage() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                //create a bitmap screen capture

                Picture picture = view.capturePicture();
                // The bitmap covers the whole captured page, not just the visible part. ARGB_8888
                // uses 4 bytes per pixel, so a 1080×3000 page takes about 13 MB.
                Bitmap b = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(b);
                picture.draw(c);


                FileOutputStream fos = null;
                try {
                    // Files go under the app's external Downloads directory in a folder named by
                    // R.string.folder_name, which mkdirs creates along with any missing parents.
                    String extr = getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + getString(R.string.folder_name) + "/Documents";
                    File mFolder = new File(extr);
                    if (!mFolder.exists()) {
                        mFolder.mkdirs();
                    }

                    // The fixed name means each share overwrites the previous invoice.jpg.
                    File filePic = new File(extr, "invoice" + ".jpg");
                    fos = new FileOutputStream(filePic);
                    b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    // The stream is closed before sharing so the file is complete when another app
                    // reads it. Errors are only printed to standard output.
                    fos.close();
                    AppUtils.shareImageFile(MasterDetailsActivity.this, filePic);
                } catch (Exception e) {
                    System.out.println("-----error--" + e);

                }
            }
        });
        loadWebView();

    }

    /*
     * Sets partyOldBalance and partyCurrentBalance from the given balance and the current invoice.
     */
    private void getPartyOldAndCurrentBalance(double balance) {

        // Worked example: with a balance of 500, a netTotal of 200 and a paymentAmt of 50, a
        // normal invoice gives an old balance of 500 and a current balance of 650. A return gives
        // 500 − 200 = 300 and ignores the payment. With a null masterInfo both stay 0.0.
        AppLogger.log("BALANCE >>>> " + balance);
        partyOldBalance = 0.0;
        partyCurrentBalance = 0.0;
        if (masterInfo != null) {
            AppLogger.log("FIRST STEP");
            partyOldBalance = balance;
            if(pageCode.equals("PURSE_RETURN") || pageCode.equals("SALES_RETURN")){
                partyCurrentBalance = balance - masterInfo.netTotal ;
            }else{
                partyCurrentBalance = balance + masterInfo.netTotal - masterInfo.paymentAmt;

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-applied on every resume, so a language changed in settings takes effect when the user
        // comes back. A missing preference falls back to "en".
        localLang = prefGetString("LOCAL_LANGUAGE") != null ? prefGetString("LOCAL_LANGUAGE") : "en";
        changeLocalLanguage(localLang);
    }

    private void pdf() {
        // Checks permission under request code 101 and creates the PDF directly if it is already
        // granted. Otherwise it requests the permission, and the result arrives in
        // onRequestPermissionsResult.
        if (checkRunTimePermission(101)) {
            try {
                if (countryNameShort.equals("IND")) {
                    createPdfForIndia();
                } else {
                    createPdf();
                }
            } catch (FileNotFoundException e) {
                AppLogger.log(e.toString());
                e.printStackTrace();
            }

        } else {
            requestRunTimePermission(101);
        }
    }

    /**
     * Prints whatever the given WebView currently shows, so it must already be loaded. It uses no
     * margins and the small ISO A10 page size for thermal paper.
     */
    private void createWebPrintJobForThermalPrinter(WebView webView) {

        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();
        String jobName = getString(R.string.app_name) + " Print Test";
        PrintAttributes.Builder builder = new PrintAttributes.Builder();
        builder.setMinMargins(PrintAttributes.Margins.NO_MARGINS);
        builder.setMediaSize(PrintAttributes.MediaSize.ISO_A10);
        printManager.print(jobName, printAdapter, builder.build());
    }

    /**
     * Identical to the thermal job except for the ISO A4 page size, which suits a PDF or full-page
     * printer.
     */
    private void createWebPrintJobForPDFPrinter(WebView webView) {

        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();
        String jobName = getString(R.string.app_name) + " Print Test";
        PrintAttributes.Builder builder = new PrintAttributes.Builder();
        builder.setMinMargins(PrintAttributes.Margins.NO_MARGINS);
        builder.setMediaSize(PrintAttributes.MediaSize.ISO_A4);
        printManager.print(jobName, printAdapter, builder.build());
    }

    private String generateQRCode() {
        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        int height = point.y;
        // The QR code is sized to three quarters of the smaller screen side, for example 1080×2340
        // gives 1080 * 3 / 4 = 810 px. Multiplying before dividing avoids integer truncation.
        int smallerDimension = width < height ? width : height;
        smallerDimension = smallerDimension * 3 / 4;
        String qrCodeBase64 = "";
        //generate qr code
        String text = AppUtils.getInstance().generateQrCode(getValuesFromSharedPref("branch_name"), getValuesFromSharedPref("branch_gst_in"), masterInfo);
        AppLogger.log(text);
        //Initializing the QR Encoder with the value to be encoded, its type and dimension
        qrgEncoder = new QRGEncoder(text, null, "TEXT_TYPE", smallerDimension);
        try {
            //Getting QR-Code as Bitmap
            bitmap = qrgEncoder.encodeAsBitmap();
            // Converting bitmap into base64
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            // The data URI prefix lets the result be placed directly as an HTML image source. On a
            // WriterException the method returns an empty string.
            qrCodeBase64 = "data:image/png;base64," + Base64.encodeToString(byteArray, Base64.DEFAULT);
        } catch (WriterException e) {
            Log.e("Tag", e.toString());
        }
        return qrCodeBase64;
    }

    /**
     * Encodes the same QR text with QRGen at its default size instead of a screen-based one. No
     * exception is caught here, and the bitmap field is overwritten.
     */
    private String generateQr() {
        String qrCode = "";
        String text = AppUtils.getInstance().generateQrCode(getValuesFromSharedPref("branch_name"), getValuesFromSharedPref("branch_gst_in"), masterInfo);
        AppLogger.log(text);
        bitmap = QRCode.from(text).bitmap();
        // Converting bitmap into base64
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        // Returns the PNG as a base64 data URI, in the same format as generateQRCode.
        qrCode = "data:image/png;base64," + Base64.encodeToString(byteArray, Base64.DEFAULT);

        return qrCode;
    }


/**
 * Holds one master record and its product lines, plus the branch and print settings read for it,
 * and renders them into a shareable PDF invoice through createPdf.
 */

    /**
     * Builds the invoice PDF from the branch and print settings, lays out the header, party,
     * item and totals tables, and shares the generated file.
     */
    private void createPdf() throws FileNotFoundException {

        prefGetBoolean("IS_SECOND_LANG_PRINT_KEY_SHARED_PREFERENCE_KEY");
        // Defaults to "1" when the stored value is empty, so the branch header block prints by
        // default; "0" instead pushes the first table down 60 points, and any other value does
        // neither.
        String getPrinterHeaderVal="1";
        if (!getValuesFromSharedPref("printer_header").equals("")) {
            getPrinterHeaderVal = getValuesFromSharedPref("printer_header");
        }

        // The file name comes from this time at minute precision, so two PDFs made within the same
        // minute get the same name and the second replaces the first.
        Calendar calendar = Calendar.getInstance();
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy hh:mm aa");
        String currentDateTime = format.format(calendar.getTime());

        // Builds a Documents folder under the app's external Downloads directory, inside a
        // subfolder named by the folder_name string resource.
        String filepath = this.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + this.getString(R.string.folder_name) + "/Documents";
        File newFile = new File(filepath);
        // Creates the whole folder chain on first use, so the PdfWriter below can open a file in
        // it.
        if (!newFile.exists()) {
            newFile.mkdirs();
        }

        File pdfFile = new File(filepath, currentDateTime + ".pdf");
        FileOutputStream fOut = new FileOutputStream(pdfFile);
        DeviceRgb green = new DeviceRgb(51, 204, 51);
        DeviceRgb backgroundColor = new DeviceRgb(229, 229, 229);
        DeviceRgb colorBrown = new DeviceRgb(161, 121, 76);
        // Despite its name, this colour is only used for the thin row dividers and the borders
        // between the item header and the totals.
        DeviceRgb fontColorLegalDetails = new DeviceRgb(234, 234, 234);

        // The writer, PDF document and layout Document are chained; everything added to document
        // is written through to pdfFile only when document.close runs at the end.
        PdfWriter writer = new PdfWriter(fOut);
        PdfDocument pdf = new PdfDocument(writer);
        Document document = new Document(pdf);

        // Sets a 20 point margin on every side of each page.
        document.setMargins(20, 20, 20, 20);

        // Fourteen equal columns of 40 points, 560 in all; every header row added below spans all
        // 14, so each is one full-width line.
        Table table = new Table(new float[]{40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40});
        if (getPrinterHeaderVal.equals("0")) {
            table.setMarginTop(60);
        }
        // Alignment set on the table applies to its cells unless a cell sets its own, as every
        // header cell here does with CENTER.
        table.setTextAlignment(TextAlignment.LEFT).setVerticalAlignment(VerticalAlignment.MIDDLE);

        //QR Code
        String qrContent = AppUtils.getInstance().generateQrCode(getValuesFromSharedPref("branch_name"), getValuesFromSharedPref("branch_gst_in"), masterInfo);
        // The QR content comes from the branch name, the branch tax number and the master record,
        // and is drawn in black as a form XObject tied to this pdf.
        BarcodeQRCode qrCode = new BarcodeQRCode(qrContent);
        PdfFormXObject qrObject = qrCode.createFormXObject(ColorConstants.BLACK, pdf);
        // Scaled to 80 points wide and centred; it is placed later in the totals block, in a cell
        // spanning five rows.
        Image qrImage = new Image(qrObject).setWidth(80).setHorizontalAlignment(HorizontalAlignment.CENTER);

        // Only the value "1" prints the branch header; with "0" or any other value these rows are
        // left out and only the margin rule above may apply.
        if (getPrinterHeaderVal.equals("1")) {
            table.addCell(new Cell(1, 14).add(new Paragraph(branchName).setBold().setFontSize(18).setPaddingTop(0).setPaddingBottom(0).setFontColor(colorBrown))
                    .setTextAlignment(TextAlignment.CENTER).setBorder(Border.NO_BORDER));
            // Skips the caption row when it is empty or holds the literal text "null", so an unset
            // value never prints as the word null.
            if (!(branchCaption.equals(null) || branchCaption.equals("") || branchCaption.equals("null"))) {
                table.addCell(new Cell(1, 14).add(new Paragraph(branchCaption).setFontSize(8).setPaddingTop(0).setPaddingBottom(0))
                        .setTextAlignment(TextAlignment.CENTER).setBorder(Border.NO_BORDER));
            }
            // Same rule as the caption: an empty or "null" license value adds no row.
            if (!(branchLicense.equals(null) || branchLicense.equals("") || branchLicense.equals("null"))) {
                table.addCell(new Cell(1, 14).add(new Paragraph(branchLicense).setFontSize(8).setPaddingTop(0).setPaddingBottom(0))
                        .setTextAlignment(TextAlignment.CENTER).setBorder(Border.NO_BORDER));
            }
                // Always printed in the header block, joining location, state and country with
                // commas even when one of them is empty.
                table.addCell(new Cell(1, 14).add(new Paragraph(getValuesFromSharedPref("branch_location") + ", " + getValuesFromSharedPref("state_name") + ", " + getValuesFromSharedPref("country_name")).setFontSize(8).setPaddingTop(0).setPaddingBottom(0))
                        .setTextAlignment(TextAlignment.CENTER).setBorder(Border.NO_BORDER));
            table.addCell(new Cell(1, 14).add(new Paragraph("VAT NO: " + getValuesFromSharedPref("branch_gst_in")).setFontSize(8).setPaddingTop(0).setPaddingBottom(0))
                    .setTextAlignment(TextAlignment.CENTER).setBorder(Border.NO_BORDER));
            table.addCell(new Cell(1, 14).add(new Paragraph("Mobile: " + getValuesFromSharedPref("branch_contact_no")).setFontSize(8).setPaddingTop(0).setPaddingBottom(0))
                    .setTextAlignment(TextAlignment.CENTER).setBorder(Border.NO_BORDER));
            // The table code picks which header text is used: SL007, SL007R, PR006 and PR006R each
            // map to their own field, and any other code adds no extra line.
            if (masterInfo.tableCode.equals("SL007")) {
                if (!(printerHeaderSalesText.equals(null) || printerHeaderSalesText.equals("") || printerHeaderSalesText.equals("null"))) {
                    table.addCell(new Cell(1, 14).add(new Paragraph(printerHeaderSalesText).setFontSize(8).setPaddingTop(0).setPaddingBottom(0))
                            .setTextAlignment(TextAlignment.CENTER).setBorder(Border.NO_BORDER));
                }
            } else if (masterInfo.tableCode.equals("SL007R")) {
                if (!(printerHeaderSalesReturnText.equals(null) || printerHeaderSalesReturnText.equals("") || printerHeaderSalesReturnText.equals("null"))) {
                    table.addCell(new Cell(1, 14).add(new Paragraph(printerHeaderSalesReturnText).setFontSize(8).setPaddingTop(0).setPaddingBottom(0))
                            .setTextAlignment(TextAlignment.CENTER).setBorder(Border.NO_BORDER));
                }
            } else if (masterInfo.tableCode.equals("PR006")) {
                if (!(printerHeaderPurchaseText.equals(null) || printerHeaderPurchaseText.equals("") || printerHeaderPurchaseText.equals("null"))) {
                    table.addCell(new Cell(1, 14).add(new Paragraph(printerHeaderPurchaseText).setFontSize(8).setPaddingTop(0).setPaddingBottom(0))
                            .setTextAlignment(TextAlignment.CENTER).setBorder(Border.NO_BORDER));
                }
            } else if (masterInfo.tableCode.equals("PR006R")) {
                if (!(printerHeaderPurchaseReturnText.equals(null) || printerHeaderPurchaseReturnText.equals("") || printerHeaderPurchaseReturnText.equals("null"))) {
                    table.addCell(new Cell(1, 14).add(new Paragraph(printerHeaderPurchaseReturnText).setFontSize(8).setPaddingTop(0).setPaddingBottom(0))
                            .setTextAlignment(TextAlignment.CENTER).setBorder(Border.NO_BORDER));
                }
            }
        }

        // Three columns of 186 points, 558 in all, so this band lines up with the 560 point header
        // and item tables.
        Table tableTwo = new Table(new float[]{186, 186, 186});
        // A 7 point top border in brown marks the start of the invoice number, date and time band.
        SolidBorder colorTopBorder = new SolidBorder(colorBrown, 7);
        tableTwo.setBackgroundColor(backgroundColor).setMarginTop(5).setVerticalAlignment(VerticalAlignment.MIDDLE).setBorderTop(colorTopBorder);
        // Falls back to masterId when invoiceNo is empty; invoiceNo must be non-null since isEmpty
        // is called on it directly.
        tableTwo.addCell(new Cell(1, 1).add(new Paragraph(getString(R.string.invoice_no_col_text) + " " + ((!masterInfo.invoiceNo.isEmpty()) ? masterInfo.invoiceNo : masterInfo.masterId)).setFontSize(10).setBold().setPaddingTop(5).setPaddingBottom(5).setPaddingLeft(5))
                .setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.LEFT));
        // Reads makedDateTime with the pattern yyyy-MM-dd hh:mm:ss and prints only the date part
        // as dd-MM-yyyy.
        tableTwo.addCell(new Cell(1, 1).add(new Paragraph(getString(R.string.invoice_date_text) + " " + AppDateUtils.getInstance().convertDateToOtherFormat(masterInfo.makedDateTime, "yyyy-MM-dd hh:mm:ss", "dd-MM-yyyy")).setFontSize(10).setBold().setPaddingTop(5).setPaddingBottom(5)).setBorder(Border.NO_BORDER)
                .setTextAlignment(TextAlignment.CENTER));
        tableTwo.addCell(new Cell(1, 1).add(new Paragraph(getString(R.string.invoice_time_text) + " " + convertedTime).setFontSize(10).setBold().setPaddingTop(5).setPaddingBottom(5).setPaddingRight(5)).setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.RIGHT));

        // Three columns with a blank middle column, so bill-to details sit on the left and
        // bill-from details on the right.
        Table tableThree = new Table(new float[]{186, 186, 186});
        tableThree.setMarginTop(5);
        // Each row is built by chaining three addCell calls: party side, empty spacer, then the
        // user side.
        tableThree.addCell(new Cell(1, 1).add(new Paragraph(getString(R.string.bill_to_text)).setFontSize(8).setBold()).setBorder(Border.NO_BORDER)).addCell(new Cell(1, 1).add(new Paragraph("").setFontSize(8)).setBorder(Border.NO_BORDER)
                .setTextAlignment(TextAlignment.CENTER)).addCell(new Cell(1, 1).add(new Paragraph(getString(R.string.bill_from_text)).setFontSize(8).setBold()).setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.LEFT));
        // The bill-to side shows the party name; the bill-from side shows the user who added the
        // record.
        tableThree.addCell(new Cell(1, 1).add(new Paragraph(masterInfo.partyName).setFontSize(8)).setBorder(Border.NO_BORDER)).addCell(new Cell(1, 1).add(new Paragraph("").setFontSize(8)).setBorder(Border.NO_BORDER)
                .setTextAlignment(TextAlignment.CENTER)).addCell(new Cell(1, 1).add(new Paragraph(masterInfo.addedUserName).setFontSize(8)).setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.LEFT));
        // A negative top padding of 5 pulls these lines closer to the row above, so the address
        // reads as one block.
        tableThree.addCell(new Cell(1, 1).add(new Paragraph(getString(R.string.vat_no_col_text) + " " + masterInfo.partyTaxNo).setFontSize(8).setPaddingTop(-5)).setBorder(Border.NO_BORDER)).addCell(new Cell(1, 1).add(new Paragraph("").setFontSize(8)).setBorder(Border.NO_BORDER)
                .setTextAlignment(TextAlignment.CENTER)).addCell(new Cell(1, 1).add(new Paragraph(getString(R.string.mob_text) + " " + masterInfo.addedUserMobNo).setFontSize(8).setPaddingTop(-5)).setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.LEFT));
        // Spans all three columns, so the party state and location take a full row.
        tableThree.addCell(new Cell(1, 3).add(new Paragraph(masterInfo.partyState + ", " + masterInfo.partyLocation).setFontSize(8).setPaddingTop(-5)).setBorder(Border.NO_BORDER));
        tableThree.addCell(new Cell(1,1).add(new Paragraph("").setFontSize(8)).setBorder(Border.NO_BORDER)
                .setTextAlignment(TextAlignment.CENTER)).addCell(new Cell(1,3).add(new Paragraph("").setFontSize(8).setPaddingTop(-5)).setBorder(Border.NO_BORDER)
                .setTextAlignment(TextAlignment.LEFT));

        // Column widths 62+150+84+84+84+96 add to 560, and tableFive, table2 and table3 reuse the
        // same widths, so the item header, item rows and totals line up column for column.
        Table tableFour = new Table(new float[]{62, 150, 84, 84, 84, 96});
        SolidBorder colorTopBrownBorder = new SolidBorder(colorBrown, 4);
        SolidBorder colorTopLegalDetailsBorder = new SolidBorder(fontColorLegalDetails, 4);
        // Brown above and a light border below frame the header row of the item table.
        tableFour.setMarginTop(5).setBorderTop(colorTopBrownBorder).setBorderBottom(colorTopLegalDetailsBorder);
        tableFour.addCell(new Cell().add(new Paragraph(getString(R.string.sl_no_cap_text)).setFontSize(8).setBold().setPaddingTop(0).setPaddingBottom(0)).setBorder(Border.NO_BORDER))
                .addCell(new Cell().add(new Paragraph(getString(R.string.item_cap_text)).setFontSize(8).setBold().setPaddingTop(0).setPaddingBottom(0)).setBorder(Border.NO_BORDER))
                .addCell(new Cell().add(new Paragraph(getString(R.string.qty_cap_text)).setFontSize(8).setBold().setPaddingTop(0).setPaddingBottom(0)).setTextAlignment(TextAlignment.CENTER).setBorder(Border.NO_BORDER))
                .addCell(new Cell().add(new Paragraph(getString(R.string.rate_cap_text)).setFontSize(8).setBold().setPaddingTop(0).setPaddingBottom(0)).setTextAlignment(TextAlignment.CENTER).setBorder(Border.NO_BORDER))
                .addCell(new Cell().add(new Paragraph(getString(R.string.tax_cap_text)).setFontSize(8).setBold().setPaddingTop(0).setPaddingBottom(0)).setTextAlignment(TextAlignment.CENTER).setBorder(Border.NO_BORDER))
                .addCell(new Cell().add(new Paragraph(getString(R.string.amount_cap_text)).setFontSize(8).setBold().setPaddingTop(0).setPaddingBottom(0)).setTextAlignment(TextAlignment.RIGHT).setBorder(Border.NO_BORDER));

        // One six-cell row is added per product, so rows fill the table in list order.
        Table tableFive = new Table(new float[]{62, 150, 84, 84, 84, 96});
        SolidBorder colorBottom = new SolidBorder(fontColorLegalDetails, 1);
        // Kept as a double, so the subtotal row prints it with a decimal part: quantities 2 and
        // 3.5 give "5.5", and an empty list gives "0.0".
        double totalQty = 0;
        for (int i = 0; i < productModelList.size(); i++) {
            ProductModel productModel = productModelList.get(i);
            // The serial number is the list index plus one, so the first product shows 1.
            tableFive.addCell(new Cell().add(new Paragraph(String.valueOf(i+1)).setFontSize(8).setPaddingTop(0).setPaddingBottom(0)).setBorder(Border.NO_BORDER).setBorderBottom(colorBottom));
            tableFive.addCell(new Cell().add(new Paragraph(productModel.productName).setFontSize(8).setPaddingTop(0).setPaddingBottom(0)).setBorder(Border.NO_BORDER).setBorderBottom(colorBottom));
            tableFive.addCell(new Cell().add(new Paragraph(productModel.quantity + "").setFontSize(8).setPaddingTop(0).setPaddingBottom(0)).setTextAlignment(TextAlignment.CENTER).setBorder(Border.NO_BORDER).setBorderBottom(colorBottom));
            // Price, tax and net total are each prefixed by the master record's currency code with
            // no space, and use the shared decimalFormat.
            tableFive.addCell(new Cell().add(new Paragraph(masterInfo.currencyCode + decimalFormat.format(productModel.price)).setFontSize(8).setPaddingTop(0).setPaddingBottom(0)).setTextAlignment(TextAlignment.CENTER).setBorder(Border.NO_BORDER).setBorderBottom(colorBottom));
            tableFive.addCell(new Cell().add(new Paragraph(masterInfo.currencyCode + decimalFormat.format(productModel.tax)).setFontSize(8).setPaddingTop(0).setPaddingBottom(0)).setTextAlignment(TextAlignment.CENTER).setBorder(Border.NO_BORDER).setBorderBottom(colorBottom));
            tableFive.addCell(new Cell().add(new Paragraph(masterInfo.currencyCode + decimalFormat.format(productModel.netTotal)).setFontSize(8).setPaddingTop(0).setPaddingBottom(0)).setTextAlignment(TextAlignment.RIGHT).setBorder(Border.NO_BORDER).setBorderBottom(colorBottom));

            // Adds this product's quantity into the total printed in the subtotal row.
            totalQty += productModel.quantity;

        }

        // The subtotal row fills six columns as 2+1+1+1+1: label, quantity total, blank rate cell,
        // tax total and the subtotal amount.
        Table table2 = new Table(new float[]{62, 150, 84, 84, 84, 96});
        SolidBorder colorTopLegalDetailsBorder2 = new SolidBorder(fontColorLegalDetails, 4);
        SolidBorder colorBottomBrownBorder = new SolidBorder(colorBrown, 4);
        table2.setMarginTop(5).setBorderTop(colorTopLegalDetailsBorder2).setBorderBottom(colorBottomBrownBorder);
        table2.addCell(new Cell(1, 2).add(new Paragraph(getString(R.string.sub_total_cap_text)).setFontSize(8).setBold().setPaddingTop(0).setPaddingBottom(0)).setBorder(Border.NO_BORDER));
        table2.addCell(new Cell().add(new Paragraph(totalQty+"").setFontSize(8).setBold().setPaddingTop(0).setPaddingBottom(0)).setTextAlignment(TextAlignment.CENTER).setBorder(Border.NO_BORDER));
        table2.addCell(new Cell().add(new Paragraph("").setFontSize(8).setBold().setPaddingTop(0).setPaddingBottom(0)).setTextAlignment(TextAlignment.CENTER).setBorder(Border.NO_BORDER));
        // The tax column shows the master record's tax total, not a sum of the item tax values
        // printed above.
        table2.addCell(new Cell().add(new Paragraph(masterInfo.currencyCode+decimalFormat.format(masterInfo.taxTotal)).setFontSize(8).setBold().setPaddingTop(0).setPaddingBottom(0)).setTextAlignment(TextAlignment.CENTER).setBorder(Border.NO_BORDER));
        table2.addCell(new Cell().add(new Paragraph(masterInfo.currencyCode+decimalFormat.format(masterInfo.subTotal)).setFontSize(8).setBold().setPaddingTop(0).setPaddingBottom(0)).setTextAlignment(TextAlignment.RIGHT).setBorder(Border.NO_BORDER));

        // The right margin of 10 points keeps the totals column clear of the page edge.
        Table table3 = new Table(new float[]{62, 150, 84, 84, 84, 96});
        table3.setMarginTop(5).setMarginRight(10);
        table3.addCell(new Cell(1, 2).add(new Paragraph(getString(R.string.bank_details_text)).setFontSize(8).setBold()).setBorder(Border.NO_BORDER));
        table3.addCell(new Cell().add(new Paragraph("").setFontSize(8)).setBorder(Border.NO_BORDER));
        table3.addCell(new Cell(1, 2).add(new Paragraph(getString(R.string.sub_total_cap_text)).setFontSize(8)).setTextAlignment(TextAlignment.RIGHT).setBorder(Border.NO_BORDER));
        // This label reads as the subtotal but shows subTotal plus taxTotal, while the taxable
        // amount row below shows subTotal alone; with 100 and 15 these print as 115 and 100.
        table3.addCell(new Cell().add(new Paragraph(masterInfo.currencyCode+decimalFormat.format(masterInfo.subTotal+masterInfo.taxTotal)).setFontSize(8)).setTextAlignment(TextAlignment.RIGHT).setBorder(Border.NO_BORDER));
        table3.addCell(new Cell(1, 2).add(new Paragraph(getString(R.string.pr_payment_method_text)+": "+masterInfo.payMethodName).setFontSize(8)).setBorder(Border.NO_BORDER));
        table3.addCell(new Cell().add(new Paragraph("").setFontSize(8)).setBorder(Border.NO_BORDER));
        // Fills the row as payment method (2) + blank (1) + label (2) + amount (1), the same split
        // as the first totals row.
        table3.addCell(new Cell(1,2).add(new Paragraph(getString(R.string.taxable_amt_cap_text)).setFontSize(8)).setTextAlignment(TextAlignment.RIGHT).setBorder(Border.NO_BORDER));
        table3.addCell(new Cell().add(new Paragraph(masterInfo.currencyCode+decimalFormat.format(masterInfo.subTotal)).setFontSize(8)).setTextAlignment(TextAlignment.RIGHT).setBorder(Border.NO_BORDER));
        // The QR cell takes the first column of five rows; with the discount and balance rows both
        // shown, those five rows are tax, discount, grand total, old balance and received, each
        // filling the remaining five columns as blank (2) + label (2) + amount (1).
        table3.addCell(new Cell(5, 1).add(qrImage).setBorder(Border.NO_BORDER));
        table3.addCell(new Cell(1, 2).add(new Paragraph("").setFontSize(8)).setBorder(Border.NO_BORDER));
        table3.addCell(new Cell(1, 2).add(new Paragraph(getString(R.string.tax_cap_text).toUpperCase() + "(" + taxPercInWords + "%)").setFontSize(8)).setTextAlignment(TextAlignment.RIGHT).setBorder(Border.NO_BORDER));
        table3.addCell(new Cell().add(new Paragraph(masterInfo.currencyCode+decimalFormat.format(masterInfo.taxTotal)).setFontSize(8)).setTextAlignment(TextAlignment.RIGHT).setBorder(Border.NO_BORDER));
        // When discountOption is true the discount row is added with a light bottom border.
        if (discountOption) {
            table3.addCell(new Cell(1, 2).add(new Paragraph("").setFontSize(8)).setBorder(Border.NO_BORDER));
            table3.addCell(new Cell(1, 2).add(new Paragraph(getString(R.string.discount_cap_text)).setFontSize(8).setPaddingBottom(0)).setTextAlignment(TextAlignment.RIGHT).setBorder(Border.NO_BORDER).setBorderBottom(colorBottom));
            table3.addCell(new Cell().add(new Paragraph(masterInfo.currencyCode+decimalFormat.format(masterInfo.discountAmt)).setFontSize(8).setPaddingBottom(0)).setTextAlignment(TextAlignment.RIGHT).setBorder(Border.NO_BORDER).setBorderBottom(colorBottom));
        }
        table3.addCell(new Cell(1, 2).add(new Paragraph("").setFontSize(8)).setBorder(Border.NO_BORDER));
        // The grand total is the master record's own netTotal, not a sum computed here from
        // subtotal, tax and discount.
        table3.addCell(new Cell(1, 2).add(new Paragraph(getString(R.string.grand_total_cap_text)).setFontSize(8).setPaddingBottom(0).setPaddingTop(0).setBold()).setTextAlignment(TextAlignment.RIGHT).setBorder(Border.NO_BORDER).setBorderBottom(colorBottom));
        table3.addCell(new Cell().add(new Paragraph(masterInfo.currencyCode+decimalFormat.format(masterInfo.netTotal)).setFontSize(8).setPaddingBottom(0).setPaddingTop(0).setBold()).setTextAlignment(TextAlignment.RIGHT).setBorder(Border.NO_BORDER).setBorderBottom(colorBottom));

        // Only the text "1" enables the balance block; any other value, including the empty
        // default, prints none of these rows.
        if (partyBalanceInPrint.equals("1")) {
            table3.addCell(new Cell(1, 2).add(new Paragraph("")).setBorder(Border.NO_BORDER));
            table3.addCell(new Cell(1, 2).add(new Paragraph(getString(R.string.party_old_balance_cap_text)).setFontSize(8).setPaddingBottom(0).setPaddingTop(0)).setTextAlignment(TextAlignment.RIGHT).setBorder(Border.NO_BORDER).setBorderBottom(colorBottom));
            table3.addCell(new Cell().add(new Paragraph(masterInfo.currencyCode+decimalFormat.format(partyOldBalance)).setFontSize(8).setPaddingBottom(0).setPaddingTop(0)).setTextAlignment(TextAlignment.RIGHT).setBorder(Border.NO_BORDER).setBorderBottom(colorBottom));

            table3.addCell(new Cell(1, 2).add(new Paragraph("")).setBorder(Border.NO_BORDER));
            table3.addCell(new Cell(1, 2).add(new Paragraph(getString(R.string.received_amt_cap_text)).setFontSize(8).setPaddingBottom(0).setPaddingTop(0)).setTextAlignment(TextAlignment.RIGHT).setBorder(Border.NO_BORDER).setBorderBottom(colorBottom));
            table3.addCell(new Cell().add(new Paragraph(masterInfo.currencyCode+decimalFormat.format(masterInfo.paymentAmt)).setFontSize(8).setPaddingBottom(0).setPaddingTop(0)).setTextAlignment(TextAlignment.RIGHT).setBorder(Border.NO_BORDER).setBorderBottom(colorBottom));
            // The balance rows use a five-column label plus one amount cell, filling all six
            // columns once the QR cell's rows are used up.
            table3.addCell(new Cell(1, 5).add(new Paragraph(getString(R.string.balance_cap_text)).setFontSize(8).setPaddingBottom(0).setPaddingTop(0).setBold()).setTextAlignment(TextAlignment.RIGHT).setBorder(Border.NO_BORDER).setBorderBottom(colorBottom));
            table3.addCell(new Cell().add(new Paragraph(masterInfo.currencyCode+decimalFormat.format(masterInfo.balanceAmt)).setFontSize(8).setPaddingBottom(0).setPaddingTop(0).setBold()).setTextAlignment(TextAlignment.RIGHT).setBorder(Border.NO_BORDER).setBorderBottom(colorBottom));

            table3.addCell(new Cell(1, 5).add(new Paragraph(getString(R.string.party_total_balance_cap_text)).setFontSize(8).setPaddingBottom(0).setPaddingTop(0).setBold()).setTextAlignment(TextAlignment.RIGHT).setBorder(Border.NO_BORDER).setBorderBottom(colorBottom));
            // Prints the party's current balance, the stored partyCurrentBalance field, in bold as
            // the party's total balance.
            table3.addCell(new Cell().add(new Paragraph(masterInfo.currencyCode+decimalFormat.format(partyCurrentBalance)).setFontSize(8).setPaddingBottom(0).setPaddingTop(0).setBold()).setTextAlignment(TextAlignment.RIGHT).setBorder(Border.NO_BORDER).setBorderBottom(colorBottom));
        }
        // The notes heading spans all six columns; the thank-you line after it takes two, with a
        // four-column blank cell completing the row.
        table3.addCell(new Cell(1, 6).add(new Paragraph(getString(R.string.notes_text)).setFontSize(8).setBold()).setBorder(Border.NO_BORDER));
        table3.addCell(new Cell(1, 2).add(new Paragraph(getString(R.string.thank_you_for_shopping_with_us_text)).setFontSize(8)).setBorder(Border.NO_BORDER));
        table3.addCell(new Cell(1, 4).add(new Paragraph("").setFontSize(8)).setBorder(Border.NO_BORDER));

        // Adds a return invoice line only when returnedMasterId is not empty; it must be non-null
        // because isEmpty is called on it.
        if (!masterInfo.returnedMasterId.isEmpty()) {
            table3.addCell(new Cell(1, 6).add(new Paragraph(getString(R.string.return_invoice_no_text)+": "+masterInfo.returnedMasterId).setFontSize(8)).setBorder(Border.NO_BORDER));
        }

        table3.addCell(new Cell(1, 6).add(new Paragraph(getString(R.string.authorised_signatory_text)).setFontSize(8).setBold()).setTextAlignment(TextAlignment.RIGHT).setBorder(Border.NO_BORDER));
        table3.addCell(new Cell(1, 4).add(new Paragraph("").setFontSize(8)).setBorder(Border.NO_BORDER));


        // Tables are added in top-to-bottom order: branch header, invoice band, parties, item
        // header, item rows, subtotal, then totals and footer.
        document.add(table);
        document.add(tableTwo);
        document.add(tableThree);
        document.add(tableFour);
        document.add(tableFive);
        document.add(table2);
        document.add(table3);
        // Closing the document writes and closes the file; sharing must come after this, or the
        // shared file would be incomplete.
        document.close();

        // Hands the finished file to AppUtils.sharePDFFile along with this activity.
        AppUtils.sharePDFFile(this, pdfFile);
    }

/*
 * Builds an invoice PDF for one master record and its product lines, then hands the finished file
 * to a share helper. Everything printed comes from the activity's fields (masterInfo,
 * productModelList, branch strings, balances, the DecimalFormat) plus a few shared-preference
 * values, so those fields must be filled before createPdfForIndia runs. The method lays out seven
 * iText tables in a fixed order: branch header, invoice number/date/time strip, bill-to/bill-from
 * block, item column headings, one row per product, a subtotal line, and a summary with totals, a
 * QR code, optional discount and balance rows, and notes. Each table's column widths add up to
 * about 560 points, close to the text width between the 20-point margins on the default page, so
 * the tables line up under each other.
 */
/**
 * Activity that keeps one invoice's data in fields and renders it to a PDF; the render method
 * reads these fields rather than taking parameters, so they act as its shared input state.
 */

    /**
     * Writes the invoice to a timestamp-named file under the app's external Downloads folder and
     * then shares it. Throws FileNotFoundException when the output file cannot be opened;
     * masterInfo, decimalFormat and the field strings must already be set.
     */
    private void createPdfForIndia() throws FileNotFoundException {
        // Defaults to "1" (full branch header) when no preference has been stored.
        String printerHeaderOption = "1";

        // An empty preference keeps the default; any stored value replaces it, including values
        // other than "0" and "1", which give a header table with no cells and no extra margin.
        if(!getValuesFromSharedPref("printer_header").equals(""))
            printerHeaderOption = getValuesFromSharedPref("printer_header");

        Calendar calendar = Calendar.getInstance();
        // The pattern uses a 12-hour clock with an AM/PM marker and stops at minutes; the
        // formatted value becomes the PDF file name.
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm aa");
        final String currentTime = simpleDateFormat.format(calendar.getTime());
        // The path combines the app-specific external Downloads directory, the folder_name string
        // resource and a fixed Documents subfolder.
        String paymentsPdfPath = getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + getString(R.string.folder_name) + "/Documents";
        File dir = new File(paymentsPdfPath);
        // mkdirs also creates any missing parent folders; its result is not checked, so a failure
        // here shows up as FileNotFoundException when the file is opened below.
        if (!dir.exists())
            dir.mkdirs();
        // The file name is the formatted current time plus ".pdf", so each generated invoice is
        // named by the minute it was created.
        File file = new File(paymentsPdfPath, currentTime + ".pdf");
        OutputStream outputStream = new FileOutputStream(file);

        // brown is used for the branch title and the thick rules, grey for the invoice strip
        // background, and paleGrey for the thin row separators and the lighter rules.
        DeviceRgb green = new DeviceRgb(51, 204, 51);
        DeviceRgb grey = new DeviceRgb(229, 229, 229);
        DeviceRgb brown = new DeviceRgb(161, 121, 76);
        DeviceRgb paleGrey = new DeviceRgb(234, 234, 234);

        // The writer writes through outputStream; content is written as tables are added, and the
        // file is complete (and the stream closed) only after document.close().
        PdfWriter pdfWriter = new PdfWriter(outputStream);
        PdfDocument pdfDocument = new PdfDocument(pdfWriter);

        Document document = new Document(pdfDocument);

        // With 20-point margins on all four sides, the table widths below are sized to fill the
        // remaining text width.
        document.setMargins(20, 20, 20, 20);

        //header -------------------------------------------------------------------------------------------------------------

        Table table = new Table(new float[]{40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40});
        // Option "0" adds no branch cells but pushes the header table down 60 points, leaving
        // blank space at the top of the page.
        if(printerHeaderOption.equals("0"))
            table.setMarginTop((float) 60);
        table.setTextAlignment(TextAlignment.LEFT);
        table.setVerticalAlignment(VerticalAlignment.MIDDLE);

        //QR code content for the invoice
        String qrText = AppUtils.getInstance().generateQrCode(getValuesFromSharedPref("branch_name"), getValuesFromSharedPref("branch_gst_in"), masterInfo);
        // The QR payload is built from the branch name, the branch_gst_in preference and the
        // master record, then drawn as a black vector form on this same PdfDocument, which the
        // form must belong to.
        BarcodeQRCode barcodeQRCode = new BarcodeQRCode(qrText);
        PdfFormXObject pdfFormXObject = barcodeQRCode.createFormXObject(ColorConstants.BLACK , pdfDocument);//black color
        // The form is scaled to 80 points wide and centered, and later placed in the summary
        // table's first column.
        Image image = new Image(pdfFormXObject).setWidth(80).setHorizontalAlignment(HorizontalAlignment.CENTER);

        //cells
        if(printerHeaderOption.equals("1")) {

            //Branch name & details ----------------------------------------------------------------------------------------------
            Cell cellBranchNameAndDetails = new Cell(1, 14).add(new Paragraph(branchName).setBold().setFontSize(18).setPaddingTop((float) 0.0).setPaddingBottom((float) 0.0).setFontColor(brown));
            // Every header cell spans all 14 columns (14 × 40 = 560), so each cell becomes its own
            // centered full-width line with no border.
            table.addCell(cellBranchNameAndDetails.setTextAlignment(TextAlignment.CENTER).setBorder(Border.NO_BORDER));

            // Same visibility rule as the license and printer-header checks: the line is skipped
            // for an empty string or the literal "null".
            if(branchCaption.equals(null)==false && branchCaption.equals("")==false && branchCaption.equals("null")==false) {
                Cell cellBranchCaption = new Cell(1, 14).add(new Paragraph(branchCaption).setFontSize(8).setPaddingTop((float) 0.0).setPaddingBottom((float) 0.0));
                table.addCell(cellBranchCaption.setTextAlignment(TextAlignment.CENTER).setBorder(Border.NO_BORDER));
            }

            if(branchLicense.equals(null)==false && branchLicense.equals("")==false && branchLicense.equals("null")==false) {
                Cell cellBranchLicense = new Cell(1, 14).add(new Paragraph(branchLicense).setFontSize(8).setPaddingTop((float) 0.0).setPaddingBottom((float) 0.0));
                table.addCell(cellBranchLicense.setTextAlignment(TextAlignment.CENTER).setBorder(Border.NO_BORDER));
            }

            // Joins location, state and country with ", "; empty preferences still print the
            // separators, e.g. ", , " when all three are empty.
            Cell cellBranchAddress = new Cell(1, 14).add(new Paragraph(getValuesFromSharedPref("branch_location") + ", " + getValuesFromSharedPref("state_name") + ", " + getValuesFromSharedPref("country_name")).setFontSize(8).setPaddingTop((float) 0.0).setPaddingBottom((float) 0.0));
            table.addCell(cellBranchAddress.setTextAlignment(TextAlignment.CENTER).setBorder(Border.NO_BORDER));

            // The value shown after the "VAT NO:" label is read from the branch_gst_in preference,
            // the same key passed to the QR generator.
            Cell cellBranchGstNo = new Cell(1, 14).add(new Paragraph("VAT NO: " + getValuesFromSharedPref("branch_gst_in")).setFontSize(8).setPaddingTop((float) 0.0).setPaddingBottom((float) 0.0));
            table.addCell(cellBranchGstNo.setTextAlignment(TextAlignment.CENTER).setBorder(Border.NO_BORDER));

            Cell cellBranchPhoneNo = new Cell(1, 14).add(new Paragraph("Mobile: " + getValuesFromSharedPref("branch_contact_no")).setFontSize(8).setPaddingTop((float) 0.0).setPaddingBottom((float) 0.0));
            table.addCell(cellBranchPhoneNo.setTextAlignment(TextAlignment.CENTER).setBorder(Border.NO_BORDER));

            //Printer Header ----------------------------------------------------------------------------------------------
            if (masterInfo.tableCode.equals("SL007")) {
                // Only the four table codes checked in this chain add a printer-header line; any
                // other tableCode adds nothing under the branch block.
                if (printerHeaderSalesText.equals(null) == false && printerHeaderSalesText.equals("") == false && printerHeaderSalesText.equals("null") == false) {
                    Cell cellPrinterHeader = new Cell(1, 14).add(new Paragraph(printerHeaderSalesText).setFontSize(8).setPaddingTop((float) 0.0).setPaddingBottom((float) 0.0));
                    table.addCell(cellPrinterHeader.setTextAlignment(TextAlignment.CENTER).setBorder(Border.NO_BORDER));
                }
            } else if (masterInfo.tableCode.equals("SL007R")) {
                if (printerHeaderSalesReturnText.equals(null) == false && printerHeaderSalesReturnText.equals("") == false && printerHeaderSalesReturnText.equals("null") == false) {
                    Cell cellPrinterHeader = new Cell(1, 14).add(new Paragraph(printerHeaderSalesReturnText).setFontSize(8).setPaddingTop((float) 0.0).setPaddingBottom((float) 0.0));
                    table.addCell(cellPrinterHeader.setTextAlignment(TextAlignment.CENTER).setBorder(Border.NO_BORDER));
                }
            } else if (masterInfo.tableCode.equals("PR006")) {
                if (printerHeaderPurchaseText.equals(null) == false && printerHeaderPurchaseText.equals("") == false && printerHeaderPurchaseText.equals("null") == false) {
                    Cell cellPrinterHeader = new Cell(1, 14).add(new Paragraph(printerHeaderPurchaseText).setFontSize(8).setPaddingTop((float) 0.0).setPaddingBottom((float) 0.0));
                    table.addCell(cellPrinterHeader.setTextAlignment(TextAlignment.CENTER).setBorder(Border.NO_BORDER));
                }
            } else if (masterInfo.tableCode.equals("PR006R")) {
                if (printerHeaderPurchaseReturnText.equals(null) == false && printerHeaderPurchaseReturnText.equals("") == false && printerHeaderPurchaseReturnText.equals("null") == false) {
                    Cell cellPrinterHeader = new Cell(1, 14).add(new Paragraph(printerHeaderPurchaseReturnText).setFontSize(8).setPaddingTop((float) 0.0).setPaddingBottom((float) 0.0));
                    table.addCell(cellPrinterHeader.setTextAlignment(TextAlignment.CENTER).setBorder(Border.NO_BORDER));
                }
            }
        }
        //header -------------------------------------------------------------------------------------------------------------

        //invoice details
        Table invoiceDetailsPart = new Table(new float[]{186,186,186});
        // A 7-point brown rule on the grey invoice strip separates it from the branch header.
        Border gb = new SolidBorder(brown, 7);
        invoiceDetailsPart.setBackgroundColor(grey).setMarginTop((float) 5.0).setVerticalAlignment(VerticalAlignment.MIDDLE).setBorderTop(gb);
        // When invoiceNo is empty the master ID is printed instead, so the label is never followed
        // by a blank; invoiceNo must not be null, since isEmpty is called on it.
        Cell cellInvoiceNo = new Cell(1,1).add(new Paragraph(getString(R.string.invoice_no_col_text)+" "+(masterInfo.invoiceNo.isEmpty()?masterInfo.masterId:masterInfo.invoiceNo)).setFontSize(10).setBold().setPaddingTop((float) 5.0).setPaddingBottom((float) 5.0).setPaddingLeft((float) 5.0));
        invoiceDetailsPart.addCell(cellInvoiceNo.setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.LEFT));

        // Reformats makedDateTime from "yyyy-MM-dd hh:mm:ss" to "dd-MM-yyyy", so only the date is
        // shown here and the time comes from convertedTime.
        Cell cellInvoiceDate = new Cell(1,1).add(new Paragraph(getString(R.string.invoice_date_text)+" "+AppDateUtils.getInstance().convertDateToOtherFormat(masterInfo.makedDateTime, "yyyy-MM-dd hh:mm:ss", "dd-MM-yyyy")).setFontSize(10).setBold().setPaddingTop((float) 5.0).setPaddingBottom((float) 5.0));
        invoiceDetailsPart.addCell(cellInvoiceDate.setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.CENTER));//alignment is the middle of the page

        // Right padding mirrors the invoice number's left padding so the strip's outer texts sit 5
        // points in from each edge.
        Cell cellInvoiceTime = new Cell(1,1).add(new Paragraph(getString(R.string.invoice_time_text)+" "+convertedTime).setFontSize(10).setBold().setPaddingTop((float) 5.0).setPaddingBottom((float) 5.0).setPaddingRight((float) 5.0));
        invoiceDetailsPart.addCell(cellInvoiceTime.setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.RIGHT));

        //bill details
        Table billDetailsPart = new Table(new float[]{186,186,186});
        // Three equal columns: the party on the left, an empty spacer in the middle, and the user
        // who added the record on the right under the bill-from label.
        billDetailsPart.setMarginTop((float) 5.0);

        Cell cellBillTo = new Cell(1,1).add(new Paragraph(getString(R.string.bill_to_text)).setFontSize(8).setBold());
        billDetailsPart.addCell(cellBillTo.setBorder(Border.NO_BORDER));

        Cell cellBillLabel = new Cell(1,1).add(new Paragraph("").setFontSize(8));
        billDetailsPart.addCell(cellBillLabel.setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.CENTER));

        Cell cellBillFrom = new Cell(1,1).add(new Paragraph(getString(R.string.bill_from_text)).setFontSize(8).setBold());
        billDetailsPart.addCell(cellBillFrom.setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.LEFT));

        //next line
        Cell cellBillToRightPartPartyName = new Cell(1,1).add(new Paragraph(masterInfo.partyName).setFontSize(8));
        billDetailsPart.addCell(cellBillToRightPartPartyName.setBorder(Border.NO_BORDER));

        Cell cellPartyNameLabel = new Cell(1,1).add(new Paragraph("").setFontSize(8));
        billDetailsPart.addCell(cellPartyNameLabel.setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.CENTER));

        Cell cellBillFromRightPartSupplierName = new Cell(1,1).add(new Paragraph(masterInfo.addedUserName).setFontSize(8));
        billDetailsPart.addCell(cellBillFromRightPartSupplierName.setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.LEFT));

        //next line
        Cell cellGstNo = new Cell(1,1).add(new Paragraph(getString(R.string.pr_gst_no) + " " + masterInfo.partyTaxNo).setFontSize(8).setPaddingTop((float) -5.0 ));
        billDetailsPart.addCell(cellGstNo.setBorder(Border.NO_BORDER));

        Cell cellGstNoLabel = new Cell(1,1).add(new Paragraph("").setFontSize(8));
        billDetailsPart.addCell(cellGstNoLabel.setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.CENTER));

        Cell cellBillFromRightPartSupName = new Cell(1,1).add(new Paragraph(getString(R.string.mob_text) + " " + masterInfo.addedUserMobNo).setFontSize(8).setPaddingTop((float) -5.0 ));
        billDetailsPart.addCell(cellBillFromRightPartSupName.setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.LEFT));

        //next line
        Cell cellStateLocationRightPartParty = new Cell(1,3).add(new Paragraph(masterInfo.partyState + ", " + masterInfo.partyLocation).setFontSize(8).setPaddingTop((float) -5.0 ));
        billDetailsPart.addCell(cellStateLocationRightPartParty.setBorder(Border.NO_BORDER));

        Cell cellStateNameLabel = new Cell(1,1).add(new Paragraph("").setFontSize(8));
        billDetailsPart.addCell(cellStateNameLabel.setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.CENTER));

        Cell cellStateLocationRightPartSupplier = new Cell(1,3).add(new Paragraph("").setFontSize(8).setPaddingTop((float) -5.0 ));
        billDetailsPart.addCell(cellStateLocationRightPartSupplier.setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.LEFT));
        //bill details

        //item header part
        Table itemHeaderPart = new Table(new float[]{40,130,74,74,74,84,84});
        itemHeaderPart.setMarginTop((float) 5.0);

        Border gbItemHeader = new SolidBorder(brown, 4);
        Border gbItemHeaderDown = new SolidBorder(paleGrey, 4);

        // Brown rule on top, pale grey underneath; the subtotal table below reverses the pair so
        // the two rules frame the item rows.
        itemHeaderPart.setBorderTop(gbItemHeader).setBorderBottom(gbItemHeaderDown);

        Cell cellSNo = new Cell().add(new Paragraph(getString(R.string.sl_no_cap_text)).setFontSize(8).setBold().setPaddingTop((float) 0.0).setPaddingBottom((float) 0.0));
        itemHeaderPart.addCell(cellSNo.setBorder(Border.NO_BORDER));

        Cell cellItem = new Cell().add(new Paragraph(getString(R.string.item_cap_text)).setFontSize(8).setBold().setPaddingTop((float) 0.0).setPaddingBottom((float) 0.0));
        itemHeaderPart.addCell(cellItem.setBorder(Border.NO_BORDER));

        Cell cellHsnSac = new Cell().add(new Paragraph(getString(R.string.hsn_sac_code_cap_text)).setFontSize(8).setBold().setPaddingTop((float) 0.0).setPaddingBottom((float) 0.0));
        itemHeaderPart.addCell(cellHsnSac.setBorder(Border.NO_BORDER));

        Cell cellQuantity = new Cell().add(new Paragraph(getString(R.string.qty_cap_text)).setFontSize(8).setBold().setPaddingTop((float) 0.0).setPaddingBottom((float) 0.0));
        itemHeaderPart.addCell(cellQuantity.setTextAlignment(TextAlignment.CENTER).setBorder(Border.NO_BORDER));

        Cell cellRate = new Cell().add(new Paragraph(getString(R.string.rate_cap_text)).setFontSize(8).setBold().setPaddingTop((float) 0.0).setPaddingBottom((float) 0.0));
        itemHeaderPart.addCell(cellRate.setTextAlignment(TextAlignment.CENTER).setBorder(Border.NO_BORDER));

        Cell cellTax = new Cell().add(new Paragraph(getString(R.string.tax_cap_text)).setFontSize(8).setBold().setPaddingTop((float) 0.0).setPaddingBottom((float) 0.0));
        itemHeaderPart.addCell(cellTax.setTextAlignment(TextAlignment.CENTER).setBorder(Border.NO_BORDER));

        Cell cellAmount = new Cell().add(new Paragraph(getString(R.string.amount_cap_text)).setFontSize(8).setBold().setPaddingTop((float) 0.0).setPaddingBottom((float) 0.0));
        itemHeaderPart.addCell(cellAmount.setTextAlignment(TextAlignment.RIGHT).setBorder(Border.NO_BORDER));


        //item data part
        Table itemDataPart = new Table(new float[]{40,130,74,74,74,84,84});

        // Pre-incremented before use, so the first row shows 1 and the last shows the list size.
        int snoCounter=0;
        double totalQty = 0;
        // Each pass adds exactly seven cells, matching the seven columns, so every product fills
        // one complete row.
        for (ProductModel productModel : productModelList) {
            Cell cellSerialNo = new Cell().add(new Paragraph(String.valueOf(++snoCounter)).setFontSize(8).setPaddingTop((float) 0.0).setPaddingBottom((float) 0.0));
            itemDataPart.addCell(cellSerialNo.setBorder(Border.NO_BORDER).setBorderBottom(new SolidBorder(paleGrey, 1)));

            Cell cellProductName = new Cell().add(new Paragraph(productModel.productName).setFontSize(8).setPaddingTop((float) 0.0).setPaddingBottom((float) 0.0));
            itemDataPart.addCell(cellProductName.setBorder(Border.NO_BORDER).setBorderBottom(new SolidBorder(paleGrey, 1)));

            Cell cellHsnCode = new Cell().add(new Paragraph(productModel.hsnSacCode).setFontSize(8).setPaddingTop((float) 0.0).setPaddingBottom((float) 0.0));
            itemDataPart.addCell(cellHsnCode.setTextAlignment(TextAlignment.CENTER).setBorder(Border.NO_BORDER).setBorderBottom(new SolidBorder(paleGrey, 1)));

            Cell cellQty = new Cell().add(new Paragraph("" + productModel.quantity).setFontSize(8).setPaddingTop((float) 0.0).setPaddingBottom((float) 0.0));
            itemDataPart.addCell(cellQty.setTextAlignment(TextAlignment.CENTER).setBorder(Border.NO_BORDER).setBorderBottom(new SolidBorder(paleGrey, 1)));

            // The currency code is concatenated directly before the formatted number with no space
            // in between; the same prefix is used for every amount below.
            Cell cellRateValue = new Cell().add(new Paragraph(masterInfo.currencyCode + decimalFormat.format(productModel.price)).setFontSize(8).setPaddingTop((float) 0.0).setPaddingBottom((float) 0.0));
            itemDataPart.addCell(cellRateValue.setTextAlignment(TextAlignment.CENTER).setBorder(Border.NO_BORDER).setBorderBottom(new SolidBorder(paleGrey, 1)));

            // Shows the line's tax amount followed by taxPercentage in parentheses with a percent
            // sign, e.g. a tax amount and then "(18%)" when taxPercentage prints as 18.
            Cell cellTaxValue = new Cell().add(new Paragraph(masterInfo.currencyCode + decimalFormat.format(productModel.taxTotal)+"("+productModel.taxPercentage+"%)").setFontSize(8).setPaddingTop((float) 0.0).setPaddingBottom((float) 0.0));
            itemDataPart.addCell(cellTaxValue.setTextAlignment(TextAlignment.CENTER).setBorder(Border.NO_BORDER).setBorderBottom(new SolidBorder(paleGrey, 1)));

            Cell cellAmountValue = new Cell().add(new Paragraph(masterInfo.currencyCode + decimalFormat.format(productModel.netTotal)).setFontSize(8).setPaddingTop((float) 0.0).setPaddingBottom((float) 0.0));
            itemDataPart.addCell(cellAmountValue.setTextAlignment(TextAlignment.RIGHT).setBorder(Border.NO_BORDER).setBorderBottom(new SolidBorder(paleGrey, 1)));

            // Quantities are summed as a double whatever type quantity has, so the total keeps a
            // decimal part.
            totalQty+=productModel.quantity;
        }

        // Same seven widths as the item tables; the rules are swapped (pale grey top, brown
        // bottom) so this line closes the item list.
        Table subTotalCaptionPart = new Table(new float[]{40,130,74,74,74,84,84});
        subTotalCaptionPart.setMarginTop((float) 5.0);
        subTotalCaptionPart.setBorderTop(gbItemHeaderDown).setBorderBottom(gbItemHeader);

        // Spans the first three columns (serial number, item, HSN), so the quantity total lands
        // directly under the quantity heading.
        Cell cellSubTotalCaptionText = new Cell(1,3).add(new Paragraph(getString(R.string.sub_total_cap_text)).setFontSize(8).setBold().setPaddingTop((float) 0.0).setPaddingBottom((float) 0.0));
        subTotalCaptionPart.addCell(cellSubTotalCaptionText.setBorder(Border.NO_BORDER));

        // String concatenation of a double always shows a decimal point, e.g. quantities 2, 1 and
        // 1 give "4.0".
        Cell cellTotalQty = new Cell().add(new Paragraph("" + totalQty).setFontSize(8).setBold().setPaddingTop((float) 0.0).setPaddingBottom((float) 0.0));
        subTotalCaptionPart.addCell(cellTotalQty.setTextAlignment(TextAlignment.CENTER).setBorder(Border.NO_BORDER));

        Cell rate = new Cell().add(new Paragraph("").setFontSize(8).setBold().setPaddingTop((float) 0.0).setPaddingBottom((float) 0.0));
        subTotalCaptionPart.addCell(rate.setTextAlignment(TextAlignment.CENTER).setBorder(Border.NO_BORDER));

        // The tax and subtotal figures come from masterInfo, not from summing the product rows, so
        // they are printed as stored even if they differ from the line totals.
        Cell cellTaxTotal = new Cell().add(new Paragraph(masterInfo.currencyCode + decimalFormat.format(masterInfo.taxTotal)).setFontSize(8).setBold().setPaddingTop((float) 0.0).setPaddingBottom((float) 0.0));
        subTotalCaptionPart.addCell(cellTaxTotal.setTextAlignment(TextAlignment.CENTER).setBorder(Border.NO_BORDER));

        Cell cellSubTotalValue = new Cell().add(new Paragraph(masterInfo.currencyCode + decimalFormat.format(masterInfo.subTotal)).setFontSize(8).setBold().setPaddingTop((float) 0.0).setPaddingBottom((float) 0.0));
        subTotalCaptionPart.addCell(cellSubTotalValue.setTextAlignment(TextAlignment.RIGHT).setBorder(Border.NO_BORDER));


        //summary part -------------------------------------------------------------------------------------
        Table summaryPart = new Table(new float[]{62, 150, 84, 84, 84, 96});
        summaryPart.setMarginTop((float) 5.0).setMarginRight((float) 10.0);

        /*row 1*/
        Cell cellBankDetails = new Cell(1,2).add(new Paragraph(getString(R.string.bank_details_text)).setFontSize(8).setBold());
        summaryPart.addCell(cellBankDetails.setBorder(Border.NO_BORDER));

        Cell cellBankDetailsLabel = new Cell().add(new Paragraph("").setFontSize(8));
        summaryPart.addCell(cellBankDetailsLabel.setBorder(Border.NO_BORDER));

        //subtotal including tax
        Cell cellSubTotal = new Cell(1,2).add(new Paragraph(getString(R.string.sub_total_cap_text)).setFontSize(8));
        summaryPart.addCell(cellSubTotal.setTextAlignment(TextAlignment.RIGHT).setBorder(Border.NO_BORDER));

        // Labelled as subtotal but printed as subTotal plus taxTotal, e.g. 100 + 18 shows 118.
        Cell cellSubTotalWithTaxValue = new Cell().add(new Paragraph(masterInfo.currencyCode + decimalFormat.format(masterInfo.subTotal+masterInfo.taxTotal)).setFontSize(8));
        summaryPart.addCell(cellSubTotalWithTaxValue.setTextAlignment(TextAlignment.RIGHT).setBorder(Border.NO_BORDER));


        /*row 2*/
        //payment method name
        Cell cellPaymentMethodName = new Cell(1,2).add(new Paragraph(getString(R.string.pr_payment_method_text)+": " + masterInfo.payMethodName).setFontSize(8));
        summaryPart.addCell(cellPaymentMethodName.setBorder(Border.NO_BORDER));

        Cell cellPMnameLabel = new Cell().add(new Paragraph("").setFontSize(8));
        summaryPart.addCell(cellPMnameLabel.setBorder(Border.NO_BORDER));

        Cell cellTaxableAmt = new Cell(1,2).add(new Paragraph(getString(R.string.taxable_amt_cap_text)).setFontSize(8));
        summaryPart.addCell(cellTaxableAmt.setTextAlignment(TextAlignment.RIGHT).setBorder(Border.NO_BORDER));

        // The taxable amount is subTotal alone, e.g. 100 for the example above, so this row and
        // the row above differ by exactly taxTotal.
        Cell cellTaxableAmtValue = new Cell().add(new Paragraph(masterInfo.currencyCode + decimalFormat.format(masterInfo.subTotal)).setFontSize(8));
        summaryPart.addCell(cellTaxableAmtValue.setTextAlignment(TextAlignment.RIGHT).setBorder(Border.NO_BORDER));


        /*row 3*/
        //qr code spanning five rows
        Cell cellQrCode = new Cell(5,1).add(image);
        summaryPart.addCell(cellQrCode.setBorder(Border.NO_BORDER));

        Cell cellSgstLabel = new Cell(1,2).add(new Paragraph("").setFontSize(8));
        summaryPart.addCell(cellSgstLabel.setBorder(Border.NO_BORDER));

        Cell cellSgst = new Cell(1,2).add(new Paragraph(getString(R.string.pr_sgst).toUpperCase()).setFontSize(8));
        summaryPart.addCell(cellSgst.setTextAlignment(TextAlignment.RIGHT).setBorder(Border.NO_BORDER));

        // The total tax is split evenly between SGST and CGST, e.g. taxTotal 18 gives 9 on each
        // row; rounding of each half is left to decimalFormat.
        Cell cellSgstTax = new Cell().add(new Paragraph(masterInfo.currencyCode + decimalFormat.format(masterInfo.taxTotal/2)).setFontSize(8));
        summaryPart.addCell(cellSgstTax.setTextAlignment(TextAlignment.RIGHT).setBorder(Border.NO_BORDER));


        /*row 4*/
        Cell cellCgstLabel = new Cell(1,2).add(new Paragraph("").setFontSize(8));
        summaryPart.addCell(cellCgstLabel.setBorder(Border.NO_BORDER));

        Cell cellCgst = new Cell(1,2).add(new Paragraph(getString(R.string.pr_cgst)).setFontSize(8).setPaddingBottom((float) 0.0));
        summaryPart.addCell(cellCgst.setTextAlignment(TextAlignment.RIGHT).setBorder(Border.NO_BORDER).setBorderBottom(new SolidBorder(paleGrey, 1)));

        Cell cellCgstTax = new Cell().add(new Paragraph(masterInfo.currencyCode +decimalFormat.format(masterInfo.taxTotal/2)).setFontSize(8).setPaddingBottom((float) 0.0));
        summaryPart.addCell(cellCgstTax.setTextAlignment(TextAlignment.RIGHT).setBorder(Border.NO_BORDER).setBorderBottom(new SolidBorder(paleGrey, 1)));


        // When discountOption is false the grid loses this row, so the rows below move up beside
        // the QR code.
        if(discountOption) {
            /*row 5*/
            Cell cellDiscLabel = new Cell(1, 2).add(new Paragraph("").setFontSize(8));
            summaryPart.addCell(cellDiscLabel.setBorder(Border.NO_BORDER));

            Cell cellDisc = new Cell(1, 2).add(new Paragraph(getString(R.string.discount_cap_text)).setFontSize(8).setPaddingBottom((float) 0.0));
            summaryPart.addCell(cellDisc.setTextAlignment(TextAlignment.RIGHT).setBorder(Border.NO_BORDER).setBorderBottom(new SolidBorder(paleGrey, 1)));

            // Prints masterInfo.discountAmt as stored; the grand total below is not recomputed
            // from it.
            Cell cellDiscTotal = new Cell().add(new Paragraph(masterInfo.currencyCode + decimalFormat.format(masterInfo.discountAmt)).setFontSize(8).setPaddingBottom((float) 0.0));
            summaryPart.addCell(cellDiscTotal.setTextAlignment(TextAlignment.RIGHT).setBorder(Border.NO_BORDER).setBorderBottom(new SolidBorder(paleGrey, 1)));
        }

        /*row 6*/
        Cell cellGrandTotalLabel = new Cell(1,2).add(new Paragraph("").setFontSize(8));
        summaryPart.addCell(cellGrandTotalLabel.setBorder(Border.NO_BORDER));

        Cell cellGrandTotal = new Cell(1,2).add(new Paragraph(getString(R.string.grand_total_cap_text)).setFontSize(8).setPaddingBottom((float) 0.0).setPaddingTop((float) 0.0).setBold());
        summaryPart.addCell(cellGrandTotal.setTextAlignment(TextAlignment.RIGHT).setBorder(Border.NO_BORDER).setBorderBottom(new SolidBorder(paleGrey, 1)));

        // The grand total is masterInfo.netTotal as stored, not derived from the subtotal, tax and
        // discount rows shown above it.
        Cell cellGrandTotalValue = new Cell().add(new Paragraph(masterInfo.currencyCode + decimalFormat.format(masterInfo.netTotal)).setFontSize(8).setPaddingBottom((float) 0.0).setPaddingTop((float) 0.0).setBold());
        summaryPart.addCell(cellGrandTotalValue.setTextAlignment(TextAlignment.RIGHT).setBorder(Border.NO_BORDER).setBorderBottom(new SolidBorder(paleGrey, 1)));


        // Adds the old balance, received amount, invoice balance and party total balance rows only
        // when partyBalanceInPrint is exactly "1".
        if(partyBalanceInPrint.equals("1")) {

            /*row 7*/
            Cell cellEmpty1 = new Cell(1, 2).add(new Paragraph(""));
            summaryPart.addCell(cellEmpty1.setBorder(Border.NO_BORDER));

            Cell cellPartyOldBalance = new Cell(1, 2).add(new Paragraph(getString(R.string.party_old_balance_cap_text)).setFontSize(8).setPaddingBottom((float) 0.0).setPaddingTop((float) 0.0));
            summaryPart.addCell(cellPartyOldBalance.setTextAlignment(TextAlignment.RIGHT).setBorder(Border.NO_BORDER).setBorderBottom(new SolidBorder(paleGrey, 1)));

            Cell cellPartyOldBalanceValue = new Cell().add(new Paragraph(masterInfo.currencyCode + decimalFormat.format(partyOldBalance)).setFontSize(8).setPaddingBottom((float) 0.0).setPaddingTop((float) 0.0));
            summaryPart.addCell(cellPartyOldBalanceValue.setTextAlignment(TextAlignment.RIGHT).setBorder(Border.NO_BORDER).setBorderBottom(new SolidBorder(paleGrey, 1)));


            /*row 8*/
            Cell cellEmpty2 = new Cell(1, 2).add(new Paragraph(""));
            summaryPart.addCell(cellEmpty2.setBorder(Border.NO_BORDER));

            Cell cellPaymentAmt = new Cell(1, 2).add(new Paragraph(getString(R.string.received_amt_cap_text)).setFontSize(8).setPaddingBottom((float) 0.0).setPaddingTop((float) 0.0));
            summaryPart.addCell(cellPaymentAmt.setTextAlignment(TextAlignment.RIGHT).setBorder(Border.NO_BORDER).setBorderBottom(new SolidBorder(paleGrey, 1)));

            Cell cellPaymentAmtValue = new Cell().add(new Paragraph(masterInfo.currencyCode + decimalFormat.format(masterInfo.paymentAmt)).setFontSize(8).setPaddingBottom((float) 0.0).setPaddingTop((float) 0.0));
            summaryPart.addCell(cellPaymentAmtValue.setTextAlignment(TextAlignment.RIGHT).setBorder(Border.NO_BORDER).setBorderBottom(new SolidBorder(paleGrey, 1)));


            /*row 9*/
            Cell cellBalance = new Cell(1, 5).add(new Paragraph(getString(R.string.balance_cap_text)).setFontSize(8).setPaddingBottom((float) 0.0).setPaddingTop((float) 0.0).setBold());
            summaryPart.addCell(cellBalance.setTextAlignment(TextAlignment.RIGHT).setBorder(Border.NO_BORDER).setBorderBottom(new SolidBorder(paleGrey, 1)));

            Cell cellBalanceValue = new Cell().add(new Paragraph(masterInfo.currencyCode + decimalFormat.format(masterInfo.balanceAmt)).setFontSize(8).setPaddingBottom((float) 0.0).setPaddingTop((float) 0.0).setBold());
            summaryPart.addCell(cellBalanceValue.setTextAlignment(TextAlignment.RIGHT).setBorder(Border.NO_BORDER).setBorderBottom(new SolidBorder(paleGrey, 1)));


            /*row 10*/
            Cell cellPartyCurrentBalance = new Cell(1, 5).add(new Paragraph(getString(R.string.party_total_balance_cap_text)).setFontSize(8).setPaddingBottom((float) 0.0).setPaddingTop((float) 0.0).setBold());
            summaryPart.addCell(cellPartyCurrentBalance.setTextAlignment(TextAlignment.RIGHT).setBorder(Border.NO_BORDER).setBorderBottom(new SolidBorder(paleGrey, 1)));

            Cell cellPartyCurrentBalanceValue = new Cell().add(new Paragraph(masterInfo.currencyCode + decimalFormat.format(partyCurrentBalance)).setFontSize(8).setPaddingBottom((float) 0.0).setPaddingTop((float) 0.0).setBold());
            summaryPart.addCell(cellPartyCurrentBalanceValue.setTextAlignment(TextAlignment.RIGHT).setBorder(Border.NO_BORDER).setBorderBottom(new SolidBorder(paleGrey, 1)));
        }


        /*row 11*/
        Cell cellNotes = new Cell(1,6).add(new Paragraph("").setFontSize(8).setBold());
        summaryPart.addCell(cellNotes.setBorder(Border.NO_BORDER));

        /*row 12*/
        Cell cellNotesLabel = new Cell(1,6).add(new Paragraph(getString(R.string.notes_text)).setFontSize(8).setBold());
        summaryPart.addCell(cellNotesLabel.setBorder(Border.NO_BORDER));


        /*row 13*/
        Cell cellNotesDetails = new Cell(1,2).add(new Paragraph(getString(R.string.thank_you_for_shopping_with_us_text)).setFontSize(8));
        summaryPart.addCell(cellNotesDetails.setBorder(Border.NO_BORDER));

        Cell cellEmpty = new Cell(1,4).add(new Paragraph("").setFontSize(8));
        summaryPart.addCell(cellEmpty.setBorder(Border.NO_BORDER));


        /*row 14*/
        //returned invoice no
        if(!masterInfo.returnedMasterId.isEmpty()) {
            Cell cellReturnInvoiceNo = new Cell(1,6).add(new Paragraph(getString(R.string.return_invoice_no_text)+": "+masterInfo.returnedMasterId).setFontSize(8));
            summaryPart.addCell(cellReturnInvoiceNo.setBorder(Border.NO_BORDER));
        }

        // Full-width, right-aligned, so the signatory caption sits at the right edge of the page.
        Cell cellAuthorisedSignatory = new Cell(1,6).add(new Paragraph(getString(R.string.authorised_signatory_text)).setFontSize(8).setBold());
        summaryPart.addCell(cellAuthorisedSignatory.setTextAlignment(TextAlignment.RIGHT).setBorder(Border.NO_BORDER));

        // Starts a final row that covers four of the six columns, leaving blank space below the
        // signatory caption.
        Cell cellEmpty3 = new Cell(1,4).add(new Paragraph("").setFontSize(8));
        summaryPart.addCell(cellEmpty3.setBorder(Border.NO_BORDER));

        //summary part -------------------------------------------------------------------------------------



        //add 7 tables here ---------------------------------------------------------------------------------
        document.add(table);
        document.add(invoiceDetailsPart);
        document.add(billDetailsPart);

        document.add(itemHeaderPart);
        document.add(itemDataPart);

        document.add(subTotalCaptionPart);

        document.add(summaryPart);

        // Closing flushes the remaining content and closes the writer, so the file is complete
        // only after this call and must be closed before it is shared.
        document.close();
        // Shares the finished file with this activity as the context; it runs after close so the
        // file being shared is fully written.
        AppUtils.sharePDFFile(this, file);

    }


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
/**
 * As a PopupMenu.OnMenuItemClickListener, this activity receives popup menu item clicks through
 * onMenuItemClick.
 */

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


/*
 * Turns one loaded invoice (masterInfo plus the rows in productModelList) into a receipt by one of
 * three routes. The first is an ESC/POS text job sent to the first paired Bluetooth printer on a
 * 58 mm, 32-column layout. The second is a USB route that only asks the system for device
 * permission, with the reply going to usbReceiver. The third is an HTML page loaded into webView.
 * Both receipt builders read branch details and print options from shared preferences on every
 * call, choose an optional header line by masterInfo.tableCode, and format every amount with the
 * shared decimalFormat.
 */
/**
 * Also handles popup menu clicks. The print builders depend on masterInfo, decimalFormat, webView,
 * taxPercInWords and convertedTime being assigned before they run: masterInfo and decimalFormat
 * are dereferenced directly, and an unset string would print as the text null.
 */

    /**
     * String.valueOf makes a null argument print as the text null instead of throwing. htmlEncode
     * then escapes markup characters, so a party name such as A&B reaches the WebView as A&amp;B
     * and cannot break the page layout. Only the HTML builder uses this; the ESC/POS builder
     * inserts values raw.
     */
    /**
     * String.valueOf turns null into the text "null", so a null field prints as "null".
     * TextUtils.htmlEncode then escapes markup characters such as the angle brackets, ampersand
     * and quotes.
     */
    /**
     * Accepts any object: String.valueOf turns null into "null" and numbers into their text.
     * htmlEncode then escapes characters such as <, >, & and quotes so the value cannot break the
     * markup.
     */
    /**
     * String.valueOf turns a null field into the text "null" rather than failing.
     * TextUtils.htmlEncode then escapes characters such as <, > and &, so a name like "A&B"
     * renders literally instead of being read as markup.
     */
    /**
     * Converts any value to text with String.valueOf, so null becomes "null", then encodes HTML
     * special characters, e.g. "A&B" becomes "A&amp;B" and "<" becomes "&lt;".
     */
    /**
     * String.valueOf turns a null into the text "null" before encoding, so this never throws on
     * null, and numbers are accepted as well. htmlEncode escapes markup characters, e.g. "A&B"
     * becomes "A&amp;B".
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
                if (!isUsbReceiverRegistered){
                    registerReceiver(usbReceiver, filter);
                    isUsbReceiverRegistered = true;
                }

                usbManager.requestPermission(usbConnection.getDevice(), permissionIntent);
            }

        }
        catch (Exception e){
            e.printStackTrace();
            snackBar(rlMainLayout, getString(R.string.error_message_something_went_wrong));
        }
    }

    //  FOR UNREGISTER BROAD RECEIVER
    private void unregisterReceiver(){
        if (isUsbReceiverRegistered){
            unregisterReceiver(usbReceiver);
            isUsbReceiverRegistered = false;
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

    //endregion

    //region Ar_thermal_print
    // Builds the Arabic thermal-print HTML for the invoice and loads it into the web view.
    private void loadWebViewForThermalPrinterAr() {
        String printType = getValuesFromSharedPref("print_type");
        String qrCode = "";
        if (!(printType.equals("critical-print") || printType.equals("critical-print-58mm")))
            qrCode = generateQr();

        String branchNameLocal = getValuesFromSharedPref("branch_name_local");
        String branchLogo = getValuesFromSharedPref("branch_logo");
        String branchCaption = getValuesFromSharedPref("branch_caption");
        String branchLicenseNo = getValuesFromSharedPref("branch_license_no");
        String printerSalesHeaderText = getValuesFromSharedPref("printer_header_sales_text");
        String printerSalesReturnHeaderText = getValuesFromSharedPref("printer_header_sales_return_text");
        String printerPurchaseHeaderText = getValuesFromSharedPref("printer_header_purchase_text");
        String printerPurchaseReturnHeaderText = getValuesFromSharedPref("printer_header_purchase_return_text");

        String partyNameToPrint = (masterInfo.partyNameLocal == null || masterInfo.partyNameLocal == "" || masterInfo.partyNameLocal.isEmpty()) ? masterInfo.partyName : masterInfo.partyNameLocal;
        String addedUserNameToPrint = (masterInfo.addedUserNameLocal == null || masterInfo.addedUserNameLocal == "" || masterInfo.addedUserNameLocal.isEmpty()) ? masterInfo.addedUserName : masterInfo.addedUserNameLocal;
        String invoiceDate = AppDateUtils.getInstance().convertDateToOtherFormat(masterInfo.makedDateTime, "yyyy-MM-dd hh:mm:ss", "dd-MM-yyyy");
        String balanceInPrint = !getValuesFromSharedPref("party_balance_in_print").equals("") ? getValuesFromSharedPref("party_balance_in_print") : "0";
        String currencyCode = escapeHtml(masterInfo.currencyCode);

        String html = "<html><style type='text/css'>" + "@page {" + "   size: auto; margin: 1%;" + "}" + "@media print {" + "   html, body {";
        if (printType.equals("58mm-default")) html += "   font-size: 9px;";
        else html += "   font-size: 10px;";
        html += "   }" + "}" + "</style>" + "<body>";

        if (!(branchLogo.equals(null) || branchLogo.equals("") || (branchLogo.equals("null")))) {
            html += "<div style='text-align: center; margin-bottom: 5px'>" +
                    "<img height='80px' width='100px' src='" + AppCons.BASE_URL + escapeHtml(branchLogo) + "'></div>";
        }

        if (branchNameLocal == null || branchNameLocal.isEmpty()) {
            html += "<h2 style='text-align: center; margin: 0px;'>" +
                    escapeHtml(getValuesFromSharedPref("branch_name")) +
                    "</h2>";
        } else {
            html += "<h2 style='text-align: center; margin: 0px;'>" + escapeHtml(branchNameLocal) + "</h2>";
        }

        if (!(branchCaption.equals(null) || branchCaption.equals("") || (branchCaption.equals("null")))) {
            html += "<p style='text-align: center; margin: 0px;'>" + escapeHtml(branchCaption) + "</p>";
        }

        if (!(branchLicenseNo.equals(null) || branchLicenseNo.equals("") || (branchLicenseNo.equals("null")))) {
            html += "<p style='text-align: center; margin: 0px;'>"
                    + escapeHtml(branchLicenseNo) + "</p>";
        }
        html += "<p style='text-align: center; margin: 0px;'>"
                + escapeHtml(getValuesFromSharedPref("branch_location_local")) + ", "
                + escapeHtml(getValuesFromSharedPref("state_name_local")) + ", "
                + escapeHtml(getValuesFromSharedPref("country_name_local"))
                + "</p>"
                + "<p style='text-align: center; margin: 0px;'>"
                + escapeHtml(getValuesFromSharedPref("branch_gst_in"))
                + " :"
                + getString(R.string.vat_no_col_text_ar) + ""
                + "</p>"
                + "<p style='text-align: center; margin: 0px;'>"
                + escapeHtml(getValuesFromSharedPref("branch_contact_no"))
                + " :"
                + getString(R.string.mob_text_ar) + "" + "</p>";

        //Header texts added here.
        //<editor-fold desc="printer_header_text">
        if (masterInfo.tableCode.equals("SL007")) { //Sales invoice
            if (!(printerSalesHeaderText.equals(null) || printerSalesHeaderText.equals("") || (printerSalesHeaderText.equals("null")))) {
                html += "<p style='text-align: center; margin: 0px;'>"
                        + printerSalesHeaderText + "</p>";
            }
        } else if (masterInfo.tableCode.equals("SL007R")) { //Sales return
            if (!(printerSalesReturnHeaderText.equals(null) || printerSalesReturnHeaderText.equals("") || (printerSalesReturnHeaderText.equals("null")))) {
                html += "<p style='text-align: center; margin: 0px;'>"
                        + printerSalesReturnHeaderText + "</p>";
            }
        } else if (masterInfo.tableCode.equals("PR006")) { //Purchase
            if (!(printerPurchaseHeaderText.equals(null) || printerPurchaseHeaderText.equals("") || (printerPurchaseHeaderText.equals("null")))) {
                html += "<p style='text-align: center; margin: 0px;'>"
                        + printerPurchaseHeaderText + "</p>";
            }
        } else if (masterInfo.tableCode.equals("PR006R")) {
            if (!(printerPurchaseReturnHeaderText.equals(null) || printerPurchaseReturnHeaderText.equals("") || (printerPurchaseReturnHeaderText.equals("null")))) {
                html += "<p style='text-align: center; margin: 0px;'>"
                        + printerPurchaseReturnHeaderText + "</p>";
            }
        }
        //</editor-fold>
        html += "<hr>"
                + "<div style='" +
                " font-weight: 500; display: flex; justify-content: space-between;'><span>"
                + escapeHtml(!(masterInfo.invoiceNo.isEmpty()) ? masterInfo.invoiceNo : masterInfo.masterId)
                + "</span><span>"
                + getString(R.string.invoice_no_text_ar)
                + "</span></div>"
                + "<div style='" +
                " font-weight: 500; display: flex; justify-content: space-between;'><span>"
                + invoiceDate + " \u2022 " + convertedTime
                + "</span><span>"
                + getString(R.string.invoice_date_text_ar)
                + "</span></div>"
                + "<hr>"
                + "<div style='display: flex; font-weight: bold'><span style='width: 50%'>"
                + getString(R.string.bill_to_text_ar)
                + "</span><span style='width: 50%'>"
                + getString(R.string.bill_from_text_ar)
                + "</span></div>"
                + "<div style='display: flex;'><span style='width: 50%'>"
                + escapeHtml(partyNameToPrint)
                + "</span><span style='width: 50%'>"
                + escapeHtml(addedUserNameToPrint)
                + "</span></div>"
                + "<div style='display: flex;'><span style='width: 50%'>"
                + escapeHtml(masterInfo.partyTaxNo)
                + "</span><span style='width: 50%'>"
                + escapeHtml(masterInfo.addedUserMobNo)
                + "</span></div>";

        if (!masterInfo.returnedMasterId.isEmpty()) {
            html += "<div style='display: flex;'><span style='width: 50%'>"
                    + escapeHtml(masterInfo.returnedMasterId)
                    + " :"
                    + getString(R.string.return_against_col_text_ar)
                    + "</span><span style='width: 50%'>"
                    + "</span></div>";
        }

        html += "<hr>"
                + "<div style='display: flex; font-weight: 500'>"
                + "<span style='width: 10%'>" + getString(R.string.sl_no_cap_text_ar) + "</span>"
                + "<span style='width: 25%'>" + getString(R.string.item_cap_text_ar) + "</span>"
                + "<span style='width: 10%; text-align: center'>" + getString(R.string.qty_cap_text_ar) + "</span>"
                + "<span style='width: 20%; text-align: center'>" + getString(R.string.rate_cap_text_ar) + "</span>"
                + "<span style='width: 15%; text-align: center'>" + getString(R.string.tax_cap_text_ar) + "</span>"
                + "<span style='width: 20%'>" + getString(R.string.total_cap_text_ar) + "</span>"
                + "</div><hr>";

        int i = 1;
        for (ProductModel p : productModelList) {
            String productNameToPrint = !p.productNameLocal.isEmpty() ? p.productNameLocal : p.productName;

            html += "<div style='display: flex;'>"
                    + "<span style='width: 10%'>" + i++ + "</span>"
                    + "<span style='width: 25%'>" + escapeHtml(productNameToPrint) + "</span>"
                    + "<span style='width: 10%; text-align: center'>" + escapeHtml(p.quantity) + "</span>"
                    + "<span style='width: 20%; text-align: center'>" + decimalFormat.format(p.price) + "</span>"
                    + "<span style='width: 15%; text-align: center'>" + decimalFormat.format(p.taxTotal) + "</span>"
                    + "<span style='width: 20%'>" + decimalFormat.format(p.netTotal) + "</span>"
                    + "</div>";
        }

        html += "<hr>"
                + "<div style='display: flex; justify-content: space-between;'>"
                + "<span>" + currencyCode + decimalFormat.format(masterInfo.subTotal) + "</span>"
                + "<span>" + getString(R.string.sub_total_cap_text_ar) + "</span>"
                + "</div>"
                + "<div style='display: flex; justify-content: space-between;'>"
                + "<span>" + currencyCode + decimalFormat.format(masterInfo.taxTotal) + "</span>"
                + "<span>(" + taxPercInWords + "%)" + getString(R.string.tax_cap_text_ar) + "</span>"
                + "</div>";

        if (discountOption) {
            html += "<div style='display: flex; justify-content: space-between;'>"
                    + "<span>" + currencyCode + decimalFormat.format(masterInfo.discountAmt) + "</span>"
                    + "<span>" + getString(R.string.discount_cap_text_ar) + "</span>"
                    + "</div>";
        }

        html += "<div style='display: flex; justify-content: space-between; font-weight: bold'>"
                + "<span>" + currencyCode + decimalFormat.format(masterInfo.netTotal) + "</span>"
                + "<span>" + getString(R.string.grand_total_cap_text_ar) + "</span>"
                + "</div>";

        if (balanceInPrint.equals("1")) {
            html += "<hr>"
                    + "<div style='display: flex; justify-content: space-between;'>"
                    + "<span>" + currencyCode + decimalFormat.format(partyOldBalance) + "</span>"
                    + "<span>" + getString(R.string.party_old_balance_cap_text_ar) + "</span>"
                    + "</div>"
                    + "<div style='display: flex; justify-content: space-between;'>"
                    + "<span>" + currencyCode + decimalFormat.format(masterInfo.paymentAmt) + "</span>"
                    + "<span>" + getString(R.string.received_amt_cap_text_ar) + "</span>"
                    + "</div>"
                    + "<div style='display: flex; justify-content: space-between; font-weight: bold;'>"
                    + "<span>" + currencyCode + decimalFormat.format(masterInfo.balanceAmt) + "</span>"
                    + "<span>" + getString(R.string.balance_cap_text_ar) + "</span>"
                    + "</div>"
                    + "<div style='display: flex; justify-content: space-between; font-weight: bold;'>"
                    + "<span>" + currencyCode + decimalFormat.format(partyCurrentBalance) + "</span>"
                    + "<span>" + getString(R.string.party_total_balance_cap_text_ar) + "</span>"
                    + "</div>";
        }

        if (!(printType.equals("critical-print") || printType.equals("critical-print-58mm"))) {
            if (printType.equals("58mm-default")) {
                html += "<div style='text-align: center; margin: 10px 0 0 0'>"
                        + "<img height='90px' width='90px' src='{IMAGE_PLACEHOLDER}'>"
                        + "</div>";
            } else {
                html += "<div style='text-align: center; margin: 10px 0 0 0'>"
                        + "<img height='130px' width='130px' src='{IMAGE_PLACEHOLDER}'>"
                        + "</div>";
            }
        }

        html += "<div style='text-align: center; page-break-after: always'>"
                + getString(R.string.thank_you_for_shopping_with_us_text_ar)
                + "</div>"
                + "</body>"
                + "</html>";

        html = html.replace("{IMAGE_PLACEHOLDER}", qrCode);
        webView.loadData(html, "text/HTML", "UTF-8");
    }


    //endregion



    private static String htmlText(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    private void loadWebViewForThermalPrinterWithDoubleLineEn() {

        String printType = getValuesFromSharedPref("print_type");
        String barcode = generateQr();

        String branchCaption = getValuesFromSharedPref("branch_caption");
        String branchLogo = getValuesFromSharedPref("branch_logo");
        String branchLicenseNo = getValuesFromSharedPref("branch_license_no");
        String printerHeaderSalesText = getValuesFromSharedPref("printer_header_sales_text");
        String printerHeaderSalesReturnText = getValuesFromSharedPref("printer_header_sales_return_text");
        String printerHeaderPurchaseText = getValuesFromSharedPref("printer_header_purchase_text");
        String printerHeaderPurchaseReturnText = getValuesFromSharedPref("printer_header_purchase_return_text");

        String date = AppDateUtils.getInstance().convertDateToOtherFormat(masterInfo.makedDateTime, "yyyy-MM-dd hh:mm:ss", "dd-MM-yyyy");

        String showPartyBalance = getValuesFromSharedPref("party_balance_in_print").equals("") ? "0" : getValuesFromSharedPref("party_balance_in_print");

        String html = printType.equals("58mm-default") ? "<html><style type='text/css'>@page {   size: auto; margin: 1%;}@media print {   html, body {   font-size: 7px;" : "<html><style type='text/css'>@page {   size: auto; margin: 1%;}@media print {   html, body {   font-size: 9px;";

        html += "   }}hr {border: 1px dashed;}</style><body>";

        // Small header
        if (!branchLogo.equals(null) && !branchLogo.equals("") && !branchLogo.equals("null")) {
            html += "<div style='text-align: center; margin-bottom: 5px'><img height='80px' width='100px' src='" + AppCons.BASE_URL + branchLogo + "'></div>";
        }
        html += "<h2 style='text-align: center; margin: 0px;'>" + getValuesFromSharedPref("branch_name") + "</h2>";

        if (!branchCaption.equals(null) && !branchCaption.equals("") && !branchCaption.equals("null")) {
            html += "<p style='text-align: center; margin: 0px;'>" + branchCaption + "</p>";
        }
        if (!branchLicenseNo.equals(null) && !branchLicenseNo.equals("") && !branchLicenseNo.equals("null")) {
            html += "<p style='text-align: center; margin: 0px;'>" + branchLicenseNo + "</p>";
        }
        html += "<p style='text-align: center; margin: 0px;'>" + getValuesFromSharedPref("branch_location") + ", " + getValuesFromSharedPref("state_name") + ", " + getValuesFromSharedPref("country_name") + "</p>";
        html += "<p style='text-align: center; margin: 0px;'>" + getString(R.string.vat_no_col_text) + " " + getValuesFromSharedPref("branch_gst_in") + "</p>";
        html += "<p style='text-align: center; margin: 0px;'>" + getString(R.string.mob_text) + " " + getValuesFromSharedPref("branch_contact_no") + "</p>";

        // Header
        if (masterInfo.tableCode.equals("SL007")) {
            //Sales Invoice
            if (!printerHeaderSalesText.equals(null) && !printerHeaderSalesText.equals("") && !printerHeaderSalesText.equals("null")) {
                html += "<p style='text-align: center; margin: 0px;'>" + printerHeaderSalesText + "</p>";
            }
        } else if (masterInfo.tableCode.equals("SL007R")) {
            //Sales Return
            if (!printerHeaderSalesReturnText.equals(null) && !printerHeaderSalesReturnText.equals("") && !printerHeaderSalesReturnText.equals("null")) {
                html += "<p style='text-align: center; margin: 0px;'>" + printerHeaderSalesReturnText + "</p>";
            }
        } else if (masterInfo.tableCode.equals("PR006")) {
            //Purchase Invoice
            if (!printerHeaderPurchaseText.equals(null) && !printerHeaderPurchaseText.equals("") && !printerHeaderPurchaseText.equals("null")) {
                html += "<p style='text-align: center; margin: 0px;'>" + printerHeaderPurchaseText + "</p>";
            }
        } else if (masterInfo.tableCode.equals("PR006R")) {
            //Purchase Return
            if (!printerHeaderPurchaseReturnText.equals(null) && !printerHeaderPurchaseReturnText.equals("") && !printerHeaderPurchaseReturnText.equals("null")) {
                html += "<p style='text-align: center; margin: 0px;'>" + printerHeaderPurchaseReturnText + "</p>";
            }
        }
        //Horizontal Dotted Line
        html += "<hr><div style='display: flex; justify-content: space-between; font-weight: 500'>";

        String invoiceNo = !masterInfo.invoiceNo.isEmpty() ? masterInfo.invoiceNo : masterInfo.masterId;
        html += "<span>" + getString(R.string.invoice_no_col_text) + " " + htmlText(invoiceNo) + "</span>";
        html += "<span>" + getString(R.string.date_col_text) + " " + date + "." + convertedTime + "</span></div>";

        //Horizontal Dotted Line
        html += "<hr><div style='display: flex; font-weight: bold'>";
        html += "<span style='width: 50%'>" + getString(R.string.bill_to_text) + "</span>";
        html += "<span style='width: 50%'>" + getString(R.string.bill_from_text) + "</span></div>";
        html += "<div style='display: flex;'><span style='width: 50%'>" + htmlText(masterInfo.partyName) + "</span>";
        html += "<span style='width: 50%'>" + htmlText(masterInfo.addedUserName) + "</span></div>";
        html += "<div style='display: flex;'><span style='width: 50%'>" + getString(R.string.vat_no_col_text) + " " + htmlText(masterInfo.partyTaxNo) + "</span>";
        html += "<span style='width: 50%'>" + getString(R.string.mob_text) + " " + htmlText(masterInfo.addedUserMobNo) + "</span></div>";

        if (!masterInfo.returnedMasterId.isEmpty()) {
            html += "<div style='display: flex;'>" +
                    "<span style='width: 50%'>" + getString(R.string.return_against_col_text) + " " + masterInfo.returnedMasterId + "</span>" +
                    "<span style='width: 50%'></span>" +
                    "</div>";
        }

        // Table
        //Horizontal Dotted Line
        html += "<hr><div style='display: flex; font-weight: 500'><span style='width: 10%'>" + getString(R.string.sl_no_cap_text) + "</span><span style='width: 15%'>" + getString(R.string.item_cap_text) + "</span><span style='width: 12%; text-align: center'>" + getString(R.string.qty_cap_text) + "</span><span style='width: 22%; text-align: center'>" + getString(R.string.rate_cap_text) + "</span><span style='width: 18%; text-align: center'>" + getString(R.string.tax_cap_text) + "</span><span style='width: 23%; text-align: right;'>" + getString(R.string.total_cap_text) + "</span></div>";
        //Horizontal Dotted Line
        html += "<hr>";

        int tempCount = 0;
        for (ProductModel productModel : productModelList) {
            tempCount++;
            html += "<div style='display: flex;'><span style='width: 10%'>" + tempCount + "</span><span style='width: 90%'>" + htmlText(productModel.productName) + "</span></div>";

            html += "<div style='display: flex;'><span style='width: 10%'></span>" +
                    "<span style='width: 15%'></span>" +
                    "<span style='width: 12%; text-align: center'>" + productModel.quantity + "</span>" +
                    "<span style='width: 22%; text-align: center'>" + decimalFormat.format(productModel.price) + "</span><span style='width: 18%; text-align: center'>" + decimalFormat.format(productModel.taxTotal) + "</span><span style='width: 23%; text-align: right;'>" + decimalFormat.format(productModel.netTotal) + "</span></div>";
        }

        //Horizontal Dotted Line
        html += "<hr>";
        html += "<div style='display: flex; justify-content: space-between;'><span>" + getString(R.string.sub_total_cap_text) + "</span><span>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.subTotal) + "</span></div>";

        html += "<div style='display: flex; justify-content: space-between;'><span>" + getString(R.string.tax_cap_text) + "(" + taxPercInWords + "%)" + "</span><span>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.taxTotal) + "</span></div>";

        if (discountOption) {
            html += "<div style='display: flex; justify-content: space-between;'><span>" + getString(R.string.discount_cap_text) + "</span><span>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.discountAmt) + "</span></div>";
        }

        html += "<div style='display: flex; justify-content: space-between; font-weight: bold'><span>" + getString(R.string.grand_total_cap_text) + "</span><span>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.netTotal) + "</span></div>";

        if (showPartyBalance.equals("1")) {
            html += printType.equals("58mm-default") ? "<hr>" : "<hr>";
            html += "<div style='display: flex; justify-content: space-between;'><span>" + getString(R.string.party_old_balance_cap_text) + "</span><span>" + masterInfo.currencyCode + decimalFormat.format(partyOldBalance) + "</span></div>";
            html += "<div style='display: flex; justify-content: space-between;'><span>" + getString(R.string.received_amt_cap_text) + "</span><span>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.paymentAmt) + "</span></div>";
            html += "<div style='display: flex; justify-content: space-between; font-weight: bold;'><span>" + getString(R.string.balance_cap_text) + "</span><span>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.balanceAmt) + "</span></div>";
            html += "<div style='display: flex; justify-content: space-between; font-weight: bold;'><span>" + getString(R.string.party_total_balance_cap_text) + "</span><span>" + masterInfo.currencyCode + decimalFormat.format(partyCurrentBalance) + "</span></div>";
        }

        html += printType.equals("58mm-default") ? "<div style='text-align: center; margin: 10px 0 0 0'><img height='90px' width='90px' src='{IMAGE_PLACEHOLDER}'></div>" : "<div style='text-align: center; margin: 10px 0 0 0'><img height='130px' width='130px' src='{IMAGE_PLACEHOLDER}'></div>";
        html += "<div style='text-align: center; page-break-after: always'>" + getString(R.string.thank_you_for_shopping_with_us_text) + "</div></body></html>";

        html = html.replace("{IMAGE_PLACEHOLDER}", barcode);
        webView.loadData(html, "text/HTML", "UTF-8");
    }

    private void loadWebViewForThermalPrinterWithDoubleLineAr() {
        String printType = getValuesFromSharedPref("print_type");
        String branchNameLocal = getValuesFromSharedPref("branch_name_local");
        String branchLogo = getValuesFromSharedPref("branch_logo");
        String branchCaption = getValuesFromSharedPref("branch_caption");
        String branchLicenseNo = getValuesFromSharedPref("branch_license_no");
        String printerHeaderSalesText = getValuesFromSharedPref("printer_header_sales_text");
        String printerHeaderSalesReturnText = getValuesFromSharedPref("printer_header_sales_return_text");
        String printerHeaderPurchaseText = getValuesFromSharedPref("printer_header_purchase_text");
        String printerHeaderPurchaseReturnText = getValuesFromSharedPref("printer_header_purchase_return_text");
        String partyName = (masterInfo.partyNameLocal != "" && masterInfo.partyNameLocal != null && !masterInfo.partyNameLocal.isEmpty()) ? masterInfo.partyNameLocal : masterInfo.partyName;
        String addedUserName = (masterInfo.addedUserNameLocal != "" && masterInfo.addedUserNameLocal != null && !masterInfo.addedUserNameLocal.isEmpty()) ? masterInfo.addedUserNameLocal : masterInfo.addedUserName;

        String barcode = generateQr();
        String date = AppDateUtils.getInstance().convertDateToOtherFormat(masterInfo.makedDateTime, "yyyy-MM-dd hh:mm:ss", "dd-MM-yyyy");
        String showPartyBalance = getValuesFromSharedPref("party_balance_in_print").equals("") ? "0" : getValuesFromSharedPref("party_balance_in_print");

        String html = printType.equals("58mm-default") ? "<html><style type='text/css'>@page {   size: auto; margin: 1%;}@media print {   html, body {   font-size: 7px;" : "<html><style type='text/css'>@page {   size: auto; margin: 1%;}@media print {   html, body {   font-size: 9px;";

        html += "   }}hr {border: 1px dashed;}</style><body>";

        // Small header
        if (!branchLogo.equals(null) && !branchLogo.equals("") && !branchLogo.equals("null")) {
            html += "<div style='text-align: center; margin-bottom: 5px'><img height='80px' width='100px' src='" + AppCons.BASE_URL + branchLogo + "'></div>";
        }
        html += "<h2 style='text-align: center; margin: 0px;'>" + ((branchNameLocal == null || branchNameLocal.isEmpty()) ? getValuesFromSharedPref("branch_name") : branchNameLocal) + "</h2>";

        if (!branchCaption.equals(null) && !branchCaption.equals("") && !branchCaption.equals("null")) {
            html += "<p style='text-align: center; margin: 0px;'>" + branchCaption + "</p>";
        }
        if (!branchLicenseNo.equals(null) && !branchLicenseNo.equals("") && !branchLicenseNo.equals("null")) {
            html += "<p style='text-align: center; margin: 0px;'>" + branchLicenseNo + "</p>";
        }

        html += "<p style='text-align: center; margin: 0px;'>" + getValuesFromSharedPref("branch_location_local") + ", " + getValuesFromSharedPref("state_name_local") + ", " + getValuesFromSharedPref("country_name_local") + "</p>";
        html += "<p style='text-align: center; margin: 0px;'>" + getValuesFromSharedPref("branch_gst_in") + " :" + getString(R.string.vat_no_col_text_ar) + "</p>";
        html += "<p style='text-align: center; margin: 0px;'>" + getValuesFromSharedPref("branch_contact_no") + " :" + getString(R.string.mob_text_ar) + "</p>";

        // Header
        if (masterInfo.tableCode.equals("SL007")) {
            //Sales Invoice
            if (!printerHeaderSalesText.equals(null) && !printerHeaderSalesText.equals("") && !printerHeaderSalesText.equals("null")) {
                html += "<p style='text-align: center; margin: 0px;'>" + printerHeaderSalesText + "</p>";
            }
        } else if (masterInfo.tableCode.equals("SL007R")) {
            //Sales Return
            if (!printerHeaderSalesReturnText.equals(null) && !printerHeaderSalesReturnText.equals("") && !printerHeaderSalesReturnText.equals("null")) {
                html += "<p style='text-align: center; margin: 0px;'>" + printerHeaderSalesReturnText + "</p>";
            }
        } else if (masterInfo.tableCode.equals("PR006")) {
            //Purchase Invoice
            if (!printerHeaderPurchaseText.equals(null) && !printerHeaderPurchaseText.equals("") && !printerHeaderPurchaseText.equals("null")) {
                html += "<p style='text-align: center; margin: 0px;'>" + printerHeaderPurchaseText + "</p>";
            }
        } else if (masterInfo.tableCode.equals("PR006R")) {
            //Purchase Return
            if (!printerHeaderPurchaseReturnText.equals(null) && !printerHeaderPurchaseReturnText.equals("") && !printerHeaderPurchaseReturnText.equals("null")) {
                html += "<p style='text-align: center; margin: 0px;'>" + printerHeaderPurchaseReturnText + "</p>";
            }
        }
        //Horizontal Dotted Line
        html += "<hr><div style=' font-weight: 500; display: flex; justify-content: space-between;'>";

        String invoiceNo = !masterInfo.invoiceNo.isEmpty() ? masterInfo.invoiceNo : masterInfo.masterId;
        html += "<span>" + htmlText(invoiceNo) + "</span>";
        html += "<span>" + getString(R.string.invoice_no_text_ar) + "</span></div>";
        html += "<div style=' font-weight: 500; display: flex; justify-content: space-between;'>";
        html += "<span>" + date + " \u2022 " + convertedTime + "</span>";
        html += "<span>" + getString(R.string.invoice_date_text_ar) + "</span></div>";

        //Horizontal Dotted Line
        html += "<hr><div style='display: flex; font-weight: bold'>";
        html += "<span style='width: 50%'>" + getString(R.string.bill_to_text_ar) + "</span>";
        html += "<span style='width: 50%'>" + getString(R.string.bill_from_text_ar) + "</span></div>";
        html += "<div style='display: flex;'><span style='width: 50%'>" + htmlText(partyName) + "</span>";
        html += "<span style='width: 50%'>" + htmlText(addedUserName) + "</span></div>";
        html += "<div style='display: flex;'><span style='width: 50%'>" + htmlText(masterInfo.partyTaxNo) + "</span>";
        html += "<span style='width: 50%'>" + htmlText(masterInfo.addedUserMobNo) + "</span></div>";

        if (!masterInfo.returnedMasterId.isEmpty()) {
            html += "<div style='display: flex;'>" +
                    "<span style='width: 50%'>" + masterInfo.returnedMasterId + " :" + getString(R.string.return_against_col_text_ar) + "</span>" +
                    "<span style='width: 50%'></span>" +
                    "</div>";
        }

        // Table
        //Horizontal Dotted Line
        html += "<hr><div style='display: flex; font-weight: 500'><span style='width: 10%'>" + getString(R.string.sl_no_cap_text_ar) + "</span><span style='width: 15%'>" + getString(R.string.item_cap_text_ar) + "</span><span style='width: 12%; text-align: center'>" + getString(R.string.qty_cap_text_ar) + "</span><span style='width: 22%; text-align: center'>" + getString(R.string.rate_cap_text_ar) + "</span><span style='width: 18%; text-align: center'>" + getString(R.string.tax_cap_text_ar) + "</span><span style='width: 23%; text-align: right;'>" + getString(R.string.total_cap_text_ar) + "</span></div>";
        //Horizontal Dotted Line
        html += "<hr>";

        int tempCount = 0;

        for (ProductModel productModel : productModelList) {
            tempCount++;
            String productNameLocal = (!productModel.productNameLocal.isEmpty()) ? productModel.productNameLocal : productModel.productName;
            html += "<div style='display: flex;'><span style='width: 10%'>" + tempCount + "</span><span style='width: 90%'>" + htmlText(productNameLocal) + "</span></div>";

            html += "<div style='display: flex;'><span style='width: 10%'></span>" +
                    "<span style='width: 15%'></span>" +
                    "<span style='width: 12%; text-align: center'>" + productModel.quantity + "</span>" +
                    "<span style='width: 22%; text-align: center'>" + decimalFormat.format(productModel.price) + "</span><span style='width: 18%; text-align: center'>" + decimalFormat.format(productModel.taxTotal) + "</span><span style='width: 23%; text-align: right;'>" + decimalFormat.format(productModel.netTotal) + "</span></div>";
        }

        //Horizontal Dotted Line
        html += "<hr>";
        html += "<div style='display: flex; justify-content: space-between;'><span>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.subTotal) + "</span><span>" + getString(R.string.sub_total_cap_text_ar) + "</span></div>";

        html += "<div style='display: flex; justify-content: space-between;'><span>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.taxTotal) + "</span><span>(" + taxPercInWords + "%)" + getString(R.string.tax_cap_text_ar) + "</span></div>";

        if (discountOption) {
            html += "<div style='display: flex; justify-content: space-between;'><span>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.discountAmt) + "</span><span>" + getString(R.string.discount_cap_text_ar) + "</span></div>";
        }

        html += "<div style='display: flex; justify-content: space-between; font-weight: bold'><span>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.netTotal) + "</span><span>" + getString(R.string.grand_total_cap_text_ar) + "</span></div>";

        if (showPartyBalance.equals("1")) {
            html += "<hr>";
            html += "<div style='display: flex; justify-content: space-between;'><span>" + masterInfo.currencyCode + decimalFormat.format(partyOldBalance) + "</span><span>" + getString(R.string.party_old_balance_cap_text_ar) + "</span></div>";
            html += "<div style='display: flex; justify-content: space-between;'><span>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.paymentAmt) + "</span><span>" + getString(R.string.received_amt_cap_text_ar) + "</span></div>";
            html += "<div style='display: flex; justify-content: space-between; font-weight: bold;'><span>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.balanceAmt) + "</span><span>" + getString(R.string.balance_cap_text_ar) + "</span></div>";
            html += "<div style='display: flex; justify-content: space-between; font-weight: bold;'><span>" + masterInfo.currencyCode + decimalFormat.format(partyCurrentBalance) + "</span><span>" + getString(R.string.party_total_balance_cap_text_ar) + "</span></div>";
        }

        html += printType.equals("58mm-default") ? "<div style='text-align: center; margin: 10px 0 0 0'><img height='90px' width='90px' src='{IMAGE_PLACEHOLDER}'></div>" : "<div style='text-align: center; margin: 10px 0 0 0'><img height='130px' width='130px' src='{IMAGE_PLACEHOLDER}'></div>";
        html += "<div style='text-align: center; page-break-after: always'>" + getString(R.string.thank_you_for_shopping_with_us_text_ar) + "</div></body></html>";

        html = html.replace("{IMAGE_PLACEHOLDER}", barcode);
        webView.loadData(html, "text/HTML", "UTF-8");
    }


/*
 * Builds a printable invoice as one HTML string and loads it into the activity's WebView. The
 * render method reads branch settings from shared preferences and invoice data from masterInfo and
 * productModelList. Those fields, plus decimalFormat, convertedTime and taxPercInWords, must be
 * set before it runs. Markup is appended in page order: styles, an optional branch header, the
 * invoice and party block, one row per product with running totals, then a summary column. Most
 * interpolated text passes through escapeHtml, and the QR value is substituted into an image
 * placeholder as the very last edit.
 */
/**
 * The fields below are only read by the render method, so whatever fills them has to finish before
 * that method is called.
 */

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

    // Builds the Arabic invoice HTML from the saved branch settings and the master and product
    // data, then loads it into the web view.
    private void loadWebViewForPDFPrinterAr() {
        String branchNameLocal = getValuesFromSharedPref("branch_name_local");
        String branchCaption = getValuesFromSharedPref("branch_caption");
        String branchLogo = getValuesFromSharedPref("branch_logo");
        String branchLicenseNo = getValuesFromSharedPref("branch_license_no");
        String salesHeaderText = getValuesFromSharedPref("printer_header_sales_text");
        String salesReturnHeaderText = getValuesFromSharedPref("printer_header_sales_return_text");
        String purchaseHeaderText = getValuesFromSharedPref("printer_header_purchase_text");
        String purchaseReturnHeaderText = getValuesFromSharedPref("printer_header_purchase_return_text");

        String partyName = (masterInfo.partyNameLocal == "" || masterInfo.partyNameLocal == null || masterInfo.partyNameLocal.isEmpty()) ? masterInfo.partyName : masterInfo.partyNameLocal;

        String addedUserName = (masterInfo.addedUserNameLocal == "" || masterInfo.addedUserNameLocal == null || masterInfo.addedUserNameLocal.isEmpty()) ? masterInfo.addedUserName : masterInfo.addedUserNameLocal;

        String qrCode = generateQr();

        // const values
        String imagePlaceHolder = "{IMAGE_PLACEHOLDER}";
        String getBranchLogoUrl = AppCons.BASE_URL;

        String makedDate = AppDateUtils.getInstance().convertDateToOtherFormat(masterInfo.makedDateTime, "yyyy-MM-dd hh:mm:ss", "dd-MM-yyyy");

        String printerHeader = !getValuesFromSharedPref("printer_header").equals("") ? getValuesFromSharedPref("printer_header") : "1";
        String partyBalancePrint = !getValuesFromSharedPref("party_balance_in_print").equals("") ? getValuesFromSharedPref("party_balance_in_print") : "0";

        String htmlHead = "<html><style type='text/css'>" +
                "@page {   size: auto; margin: 3%;}" +
                "@media print {   html, body {   font-size: 13px;    }}" +

                //css
                ".hr-bold-red { height: 7px; border: none; background: darkred; margin-bottom: 0; margin-top: 5px; }" +
                ".hr-lightbold-red { height: 4px; border: none; background: darkred; margin-bottom: 0; margin-top: 5px; }" +
                ".hr-lightbold-grey { height: 4px; border: none; background: lightgray; margin-bottom: 5px; }" +
                ".bg-div { display: flex; align-items: center; justify-content: space-between; font-weight: 500; height: 20px; background: lightgrey; padding: 10px }" +
                "</style><body style='font-size: 11px;'>";

        String header;

        if (printerHeader.equals("1")) {

            //branch logo
            String logoHeader = ((!branchLogo.equals(null) && !branchLogo.equals("") && !branchLogo.equals("null")) ? ("<html><style type='text/css'>" +
                    "@page {   size: auto; margin: 3%;}" +
                    "@media print {   html, body {   font-size: 13px;    }}" +

                    //css
                    ".hr-bold-red { height: 7px; border: none; background: darkred; margin-bottom: 0; margin-top: 5px; }" +
                    ".hr-lightbold-red { height: 4px; border: none; background: darkred; margin-bottom: 0; margin-top: 5px; }" +
                    ".hr-lightbold-grey { height: 4px; border: none; background: lightgray; margin-bottom: 5px; }" +
                    ".bg-div { display: flex; align-items: center; justify-content: space-between; font-weight: 500; height: 20px; background: lightgrey; padding: 10px }" +
                    "</style><body style='font-size: 11px;'>" +
                    "<div style='text-align: center; margin-bottom: 5px'><img height='80px' width='100px' src='" + getBranchLogoUrl + branchLogo + "'></div>") : htmlHead);

            //branch name
            header = logoHeader + (
                    "<h2 style='text-align: center; margin: 0px; color: darkred'>" + ((branchNameLocal == null || branchNameLocal == "") ? getValuesFromSharedPref("branch_name") : branchNameLocal) + "</h2>"
            );

            //branch caption
            if (!branchCaption.equals(null) && !branchCaption.equals("") && !branchCaption.equals("null")) {
                header += "<h3 style='text-align: center; margin: 0px;'>" + branchCaption + "</h3>";
            }

            //branch license no
            if (!branchLicenseNo.equals(null) && !branchLicenseNo.equals("") && !branchLicenseNo.equals("null")) {
                header += "<h3 style='text-align: center; margin: 0px;'>" + branchLicenseNo + "</h3>";
            }

            header += "<h3 style='text-align: center; margin: 0px;'>" + getValuesFromSharedPref("branch_location_local") + ", " + getValuesFromSharedPref("state_name_local") + ", " + getValuesFromSharedPref("country_name_local") + "</h3>" +
                    "<h3 style='text-align: center; margin: 0px;'>" + getValuesFromSharedPref("branch_gst_in") + " :" + getString(R.string.vat_no_col_text_ar) + "</h3>" +
                    "<h3 style='text-align: center; margin: 0px;'>" + getValuesFromSharedPref("branch_contact_no") + " :" + getString(R.string.mob_text_ar) + "</h3>";

            if (masterInfo.tableCode.equals("SL007")) {
                if (!salesHeaderText.equals(null) && !salesHeaderText.equals("") && !salesHeaderText.equals("null")) {
                    header += "<h3 style='text-align: center; margin: 0px;'>" + salesHeaderText + "</h3>";
                }
            } else if (masterInfo.tableCode.equals("SL007R")) {
                if (!salesReturnHeaderText.equals(null) && !salesReturnHeaderText.equals("") && !salesReturnHeaderText.equals("null")) {
                    header += "<h3 style='text-align: center; margin: 0px;'>" + salesReturnHeaderText + "</h3>";
                }
            } else if (masterInfo.tableCode.equals("PR006")) {
                if (!purchaseHeaderText.equals(null) && !purchaseHeaderText.equals("") && !purchaseHeaderText.equals("null")) {
                    header += "<h3 style='text-align: center; margin: 0px;'>" + purchaseHeaderText + "</h3>";
                }
            } else if (masterInfo.tableCode.equals("PR006R")) {
                if (!purchaseReturnHeaderText.equals(null) && !purchaseReturnHeaderText.equals("") && !purchaseReturnHeaderText.equals("null")) {
                    header += "<h3 style='text-align: center; margin: 0px;'>" + purchaseReturnHeaderText + "</h3>";
                }
            }

        } else {
            header = "<html><style type='text/css'>" +
                    "@page {   size: auto; margin: 3%;}" +
                    "@media print {   html, body {   font-size: 13px;    }}" +

                    //css
                    ".hr-bold-red { height: 7px; border: none; background: darkred; margin-bottom: 0; margin-top: 5px; }" +
                    ".hr-lightbold-red { height: 4px; border: none; background: darkred; margin-bottom: 0; margin-top: 5px; }" +
                    ".hr-lightbold-grey { height: 4px; border: none; background: lightgray; margin-bottom: 5px; }" +
                    ".bg-div { display: flex; align-items: center; justify-content: space-between; font-weight: 500; height: 20px; background: lightgrey; padding: 10px }" +
                    "</style><body style='font-size: 11px;'>" +
                    "<div style='margin-top: 100px'></div>";
        }

        String html = header +
                "<hr class='hr-bold-red'>" +

                //bg div
                "<div class='bg-div'><span>" + getString(R.string.invoice_no_text_ar).toUpperCase() + ":" + htmlText((!masterInfo.invoiceNo.isEmpty()) ? masterInfo.invoiceNo : masterInfo.masterId) + "</span><span>" + makedDate + "." + convertedTime + "</span></div>" +

                "<div style='padding: 10px'>" +

                "<div style='display: flex; font-weight: bold;'><span style='width: 50%'>" + getString(R.string.bill_to_text_ar) + "</span><span style='width: 50%'>" + getString(R.string.bill_from_text_ar) + "</span></div>" +
                "<div style='display: flex;'><span style='width: 50%'>" + htmlText(partyName) + "</span><span style='width: 50%'>" + htmlText(addedUserName) + "</span></div>" +
                "<div style='display: flex;'><span style='width: 50%'>" + htmlText(masterInfo.partyTaxNo) + "</span><span style='width: 50%'>" + htmlText(masterInfo.addedUserMobNo) + "</span></div>";

        if (!masterInfo.returnedMasterId.isEmpty()) {
            html += "<div style='display: flex;'><span style='width: 50%'>" + htmlText(masterInfo.returnedMasterId) + " :" + getString(R.string.return_against_col_text_ar) + "</span><span style='width: 50%'></span></div>";
        }

        html += "</div>" +

                "<hr class='hr-lightbold-red'>" +
                //inner table heading
                "<div style='display: flex; font-weight: bold; margin-top: 5px; padding: 0 10px; font-size: 11px'><span style='width: 10%'>" + getString(R.string.sl_no_cap_text_ar) + "</span><span style='width: 25%'>" + getString(R.string.item_cap_text_ar) + "</span><span style='width: 10%; text-align: center'>" + getString(R.string.qty_cap_text_ar) + "</span><span style='width: 20%; text-align: center'>" + getString(R.string.rate_cap_text_ar) + "</span><span style='width: 15%; text-align: center'>" + getString(R.string.tax_cap_text_ar) + "</span><span style='width: 20%; text-align: right'>" + getString(R.string.total_cap_text_ar) + "</span></div>" +
                "<hr class='hr-lightbold-grey'>";

        //productList
        double totalQty = 0.0, totalNet = 0.0, totalTax = 0.0;

        for (int i = 0; i < productModelList.size(); i++) {

            ProductModel productModel = productModelList.get(i);
            totalQty += productModel.quantity;
            totalTax += productModel.taxTotal;
            totalNet += productModel.netTotal;
            html += "<div style='display: flex; align-items: center; padding: 0 10px; font-size: 9px'><span style='width: 10%'>" + (i + 1) + "</span><span style='width: 25%;'>" + htmlText(productModel.productName) + " (" + htmlText(productModel.productNameLocal) + ")</span><span style='width: 10%; text-align: center'>" + productModel.quantity + "</span><span style='width: 20%; text-align: center'>" + decimalFormat.format(productModel.price) + "</span><span style='width: 15%; text-align: center'>" + decimalFormat.format(productModel.taxTotal) + "</span><span style='width: 20%; text-align: right'>" + decimalFormat.format(productModel.netTotal) + "</span></div><hr style='background: lightgrey; border: none; height: 1px'>";
        }

        //sub total
        html += "<hr class='hr-lightbold-grey'>" +
                "<div style='display: flex; font-weight: bold; padding: 0 10px; font-size: 10px;'><span style='width: 35%'>" + getString(R.string.sub_total_cap_text_ar) + "</span><span style='width: 10%; text-align: center'>" + totalQty + "</span><span style='width: 20%; text-align: center'></span><span style='width: 15%; text-align: center'>" + masterInfo.currencyCode + decimalFormat.format(totalTax) + "</span><span style='width: 20%; text-align: right'>" + masterInfo.currencyCode + decimalFormat.format(totalNet) + "</span></div>" +

                "<hr class='hr-lightbold-red'>" +

                //details
                "<div style='display: flex; justify-content: space-between; margin-top: 5px; padding: 0 10px;'>" +

                //left part
                "<div style='display: flex; flex-direction: column; width: 50%'>" +
                "<span style='font-weight: bold;'>" + getString(R.string.bank_details_text_ar) + "</span>" +
                "<span style='font-weight: 400; margin-top: 3px;'>" + getString(R.string.pr_payment_method_text_ar) + ":" + htmlText(masterInfo.payMethodName) + "</span>" +
                //qrcode
                "<div style='margin-bottom: 5px; margin-top: 5px;'><img height='110px' width='110px' src='" + imagePlaceHolder + "'></div>" +
                "<span style='font-weight: bold; margin-top: 5px;'>" + getString(R.string.notes_text_ar) + "</span>" +
                "<span style='font-weight: 400; margin-top: 3px;'>" + getString(R.string.thank_you_for_shopping_with_us_text_ar) + "</span>" +
                "</div>" +

                //right part
                "<div style='display: flex; flex-direction: column; width: 50%;'>"
                + "<div style='display: flex; justify-content: space-between; margin-top: 3px;'><span>" + getString(R.string.party_old_balance_cap_text_ar) + "</span><span>" + masterInfo.currencyCode + decimalFormat.format(partyOldBalance) + "</span></div>" +
                "<div style='display: flex; justify-content: space-between; margin-top: 3px;'><span>" + getString(R.string.sub_total_cap_text_ar) + "</span><span>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.subTotal) + "</span></div>" +
                "<div style='display: flex; justify-content: space-between; margin-top: 3px;'><span>(" + taxPercInWords + "%)" + getString(R.string.tax_cap_text_ar).toUpperCase() + "</span><span>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.taxTotal) + "</span></div>";

        //discount
        if (discountOption) {
            html += "<div style='display: flex; justify-content: space-between; margin-top: 3px;'><span>" + getString(R.string.discount_cap_text_ar) + "</span><span>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.discountAmt) + "</span></div>";
        }

        html += "<hr style='background: lightgrey; width: 100%; border: none; height: 1px'>" +
                "<div style='display: flex; justify-content: space-between; margin-top: 3px; font-weight: bold;'><span>" + getString(R.string.grand_total_cap_text_ar) + "</span><span>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.netTotal) + "</span></div>";

        //received amount, balance and party total balance

        if (partyBalancePrint.equals("1")) {
            html += "<hr style='background: lightgrey; width: 100%; border: none; height: 1px'>" +
                    "<div style='display: flex; justify-content: space-between; margin-top: 3px;'><span>" + getString(R.string.received_amt_cap_text_ar) + "</span><span>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.paymentAmt) + "</span></div>" +
                    "<hr style='background: lightgrey; width: 100%; border: none; height: 1px'>" +
                    "<div style='display: flex; justify-content: space-between; margin-top: 3px; font-weight: bold;'><span>" + getString(R.string.balance_cap_text_ar) + "</span><span>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.balanceAmt) + "</span></div>" +
                    "<hr style='background: lightgrey; width: 100%; border: none; height: 1px'>" +
                    "<div style='display: flex; justify-content: space-between; margin-top: 3px; font-weight: bold;'><span>" + getString(R.string.party_total_balance_cap_text_ar) + "</span><span>" + masterInfo.currencyCode + decimalFormat.format(partyCurrentBalance) + "</span></div>";
        }

        html += "</div>"

                //### right child end here ###
                + "</div>"
                //### main div end here ###

                + "<span style='float: right'>" + getString(R.string.authorised_signatory_text_ar) + "</span>"
                + "</body></html>";

        html = html.replace(imagePlaceHolder, qrCode);

        webView.loadData(html, "text/HTML", "UTF-8");
    }



/*
 * Builds a printable HTML invoice for one master record and its product lines, then loads it into
 * a WebView. Branch details and print options come from shared preferences. Document data comes
 * from masterInfo and productModelList, and decimalFormat, taxPercInWords and convertedTime shape
 * the output, so all of these must be set before the builder runs. The page is built by chained
 * string appends: each stage variable starts as the previous stage plus new markup, running from
 * header, invoice bar, billing block and item rows to the totals footer and closing tags. Text
 * from preferences and records goes through escapeHtml before it is inserted.
 */
/**
 * Acts as the PopupMenu click listener. The print builder below takes all of its inputs from the
 * instance fields rather than from parameters.
 */
    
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
    
/*
 * Builds a printable invoice as one HTML page and shows it in the activity's WebView. Branch
 * details and print switches come from shared preferences, the header and party data from
 * masterInfo, and the item rows from productModelList. Most captions pair an English string
 * resource with its _ar counterpart. The row loop adds up line quantities, tax and net amounts for
 * a summary row, while the totals column on the right reads masterInfo and the two stored party
 * balances instead. The page body is built first, dropped into a fixed template, and then the QR
 * image string from generateQr replaces its placeholder.
 */
/**
 * Holds the invoice state that the print builder reads; each field below must be set before the
 * builder runs, because none of them is checked there.
 */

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
/**
 * Receipt screen whose two builders assemble the HTML from a series of string appends in a fixed
 * order; it also serves as the PopupMenu item-click listener.
 */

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

/*
 * Builds a printable receipt for one master record as a single HTML string and shows it in a
 * WebView, in one of two layouts: a narrow one with the English label on the left, the value in
 * the middle and the Arabic label on the right, and a wider bilingual table. Both builders read
 * branch and printer settings through getValuesFromSharedPref, the header record from masterInfo
 * and its lines from productModelList. They format money with decimalFormat, splice a QR image
 * into a placeholder, then hand the page to webView.loadData. Item and party text goes through
 * escapeHtml before it enters the markup.
 */
/**
 * Activity holding the receipt state shared by the two HTML builders below; the builders only read
 * these fields, so the fields must be filled before either builder is called.
 */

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

/*
 * Builds printable receipt HTML for one master record and its product lines, then hands the
 * finished markup to the WebView. There are two layouts. The narrow thermal layout uses the branch
 * and header-text fields and splits tax into two equal halves. The wider layout reads most branch
 * details at render time and computes each line's value as quantity times price. Both read
 * masterInfo, productModelList and decimalFormat, so those must be populated before either method
 * runs; each appends markup strictly in print order and fills in the generateQr() result at the
 * end through a placeholder.
 */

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
        String time = AppDateUtils.getInstance().convertDateToOtherFormat(masterInfo.makedDateTime, "yyyy-MM-dd HH:mm:ss", "HH:mm:ss");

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

/*
 * Prints one invoice, held as a master record plus its product lines, in three ways: as ESC/POS
 * text and a QR image streamed over a Bluetooth socket, as a bitmap of the web view handed to the
 * Dantsu helper, or through Android's print framework. Direct printing needs a connected socket.
 * When there is none, printDirectBill opens DeviceList, and onActivityResult takes the socket from
 * DeviceList.getSocket() and calls printDirectBill again. The socket and its stream are static, so
 * they outlive one instance until onDestroy closes them. The branch and header strings default to
 * empty and are read when printing.
 */
/**
 * Also acts as the popup menu listener, so menu item clicks are delivered to this activity.
 */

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
            String rcptTime = AppDateUtils.getInstance().convertDateToOtherFormat(masterInfo.makedDateTime, "yyyy-MM-dd HH:mm:ss", "HH:mm:ss");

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
        unregisterReceiver();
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
