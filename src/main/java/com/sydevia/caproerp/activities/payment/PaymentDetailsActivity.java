/*
 * Shows one payment record passed in through the intent, as labelled fields and as an HTML receipt
 * in a WebView that can be sent to the Android print service. onCreate reads the record, and
 * initView fills the views, works out the party's old and current balance, and then calls
 * loadWebView. loadWebView picks one of three receipt builders by the "print_type" preference:
 * PDF, India thermal or plain thermal. Each builder writes a complete HTML string into the same
 * WebView, which the share button prints and the language switch rebuilds. A popup menu leads to
 * edit, settings, image sharing or a confirmed delete. After a successful delete the screen closes
 * with RESULT_OK.
 */
package com.sydevia.caproerp.activities.payment;

import android.content.Intent;
import com.sydevia.caproerp.cons.AppCons;
import android.os.Bundle;
import android.os.Handler;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.activities.settings.SettingsActivity;
import com.sydevia.caproerp.bottomsheet.BottomSheetShare;
import com.sydevia.caproerp.models.MasterModel;
import com.sydevia.caproerp.services.GeneralService;
import com.sydevia.caproerp.services.base.CallBack;
import com.sydevia.caproerp.services.base.ReqRes;
import com.sydevia.caproerp.utils.AppDateUtils;
import com.sydevia.caproerp.utils.AppLogger;
import com.sydevia.caproerp.utils.AppUtils;

import java.text.DecimalFormat;

/**
 * Handles its own popup-menu clicks through onMenuItemClick, so the popup built in _click uses the
 * activity as its listener. Every method reads the masterInfo record, so the activity only works
 * when started with the "master_info" extra.
 */
public class PaymentDetailsActivity extends SuperActivity implements PopupMenu.OnMenuItemClickListener {

    /**
     * Holds the current receipt HTML. The share button prints whatever page this view has loaded
     * last, and each switch toggle replaces that page.
     */
    private WebView webView;

    private Button btnBack, btnShare;
    private Switch swLang;
    private ImageView ivPopupMenu;

    private TextView txtPayAmount, txtPartyName, txtPayDoneOn;
    private TextView txtTransactionNo, txtTransactionID, txtBillNo, txtPayType, txtPayMethod, txtPayDoneBy, txtNote;

    /**
     * rlMainLayout is the anchor for snackbar messages. nsShareLayout is the view that gets turned
     * into an image when the user shares as "IMAGE".
     */
    private View rlMainLayout, nsShareLayout;

    /**
     * convertedTime ("hh:mm a") is shared by all three receipt builders, each of which adds it
     * after the receipt date.
     */
    private String pageCode, convertedDate, convertedTime;

    private BottomSheetDialog bottomSheetDialog;
    private MasterModel masterInfo = null;
    /**
     * itDeleteVisible and itEditVisible come from the "delete_payment" and "edit_payment"
     * preferences in initView, and they decide whether the popup shows those two menu items.
     * isSecLangPrint is read again from preferences on every loadWebView call.
     */
    private boolean isSecLangPrint = false, itDeleteVisible = true, itEditVisible = true;
    /**
     * Built once in initView from the "decimal_format" preference. All receipt amounts go through
     * it, but the on-screen amount label does not.
     */
    private DecimalFormat decimalFormat = null;
    /**
     * printType picks both the receipt layout in loadWebView and the paper size in
     * createWebPrintJob. localLang is set again on each onResume.
     */
    private String defDecimalFormat = "", printType = "", localLang = "";
    /**
     * Filled in by getPartyOldAndCurrentBalance before the first loadWebView. Only
     * partyCurrentBalance is printed, and only on the India thermal receipt.
     */
    private double partyOldBalance = 0, partyCurrentBalance = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The super call comes first so the base activity is set up before the layout is set and
        // the preference helpers are used.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payment_details);

        // The extra must be present and must be a MasterModel. The toString call on the next line
        // and every method after it dereference masterInfo without a null check.
        masterInfo = (MasterModel) getIntent().getSerializableExtra("master_info");

        AppLogger.log("PAYMENT INFO >> " + masterInfo.toString());

        initView();
    }

    /**
     * Runs once from onCreate. The order matters: preferences and decimalFormat are read first,
     * then the balances are computed, and only then is the first receipt loaded, because the
     * builders use decimalFormat, printType and partyCurrentBalance.
     */
    private void initView() {

        //BIND XML WITH JAVA

        webView = findViewById(R.id.webview);

        txtPayAmount = findViewById(R.id.txt_payment_amt);
        txtPartyName = findViewById(R.id.txt_party_name);
        txtPayDoneOn = findViewById(R.id.txt_date_time);
        txtTransactionNo = findViewById(R.id.txt_transaction_no);
        txtTransactionID = findViewById(R.id.txt_transaction_id);
        txtBillNo = findViewById(R.id.txt_bill_no);
        txtPayType = findViewById(R.id.txt_payment_type);
        txtPayMethod = findViewById(R.id.txt_payment_method);
        txtPayDoneBy = findViewById(R.id.txt_user);
        txtNote = findViewById(R.id.txt_note);

        rlMainLayout = findViewById(R.id.rl_main_layout);
        nsShareLayout = findViewById(R.id.ns_share_layout);

        btnBack = findViewById(R.id.btn_back);
        btnShare = findViewById(R.id.btn_share);

        ivPopupMenu = findViewById(R.id.iv_popup_menu);

        swLang = findViewById(R.id.sw_lang);

        //GET APP CONFIG VALUES FROM SHARED PREFERENCES
        defDecimalFormat = getValuesFromSharedPref("decimal_format");
        // Both preferences must hold integer text. Integer.parseInt throws NumberFormatException
        // on anything else, including an empty string, and that would stop initView.
        itDeleteVisible = AppUtils.getInstance().convertIntToBool(Integer.parseInt(getValuesFromSharedPref("delete_payment")));
        itEditVisible = AppUtils.getInstance().convertIntToBool(Integer.parseInt(getValuesFromSharedPref("edit_payment")));

        //CHANGE DECIMAL FORMAT
        decimalFormat = changeDecimalFormat(defDecimalFormat);

        // makedDateTime is parsed with a 24-hour "HH" pattern here. The receipt builders parse the
        // same field with "hh" for their dd-MM-yyyy date.
        convertedDate = AppDateUtils.getInstance().convertDateToOtherFormat(masterInfo.makedDateTime, "yyyy-MM-dd HH:mm:ss", "d MMM, yyyy");
        convertedTime = AppDateUtils.getInstance().convertDateToOtherFormat(masterInfo.makedDateTime, "yyyy-MM-dd HH:mm:ss", "hh:mm a");

        // Read before loadWebView is called below. The same value also picks the A4 or A10 page in
        // createWebPrintJob.
        printType = getValuesFromSharedPref("print_type");

        //SET DATA TO VIEW

        txtPayAmount.setText(masterInfo.currencyCode + masterInfo.netTotal + "/-");
        // The amount label just above joins currencyCode, the raw netTotal double and "/-". It is
        // not passed through decimalFormat, so a value such as 250.0 keeps Java's default double
        // text.
        txtPartyName.setText(masterInfo.partyName);

        // A single label shows date and time together, split by a bullet. For example, 2024-03-05
        // 14:30:00 would come out as "5 Mar, 2024 • 02:30 PM".
        txtPayDoneOn.setText(AppDateUtils.getInstance().convertDateToOtherFormat(masterInfo.makedDateTime, "yyyy-MM-dd HH:mm:ss", "d MMM, yyyy \u2022 hh:mm aa"));

        txtTransactionNo.setText(masterInfo.activityCode);
        txtTransactionID.setText(masterInfo.reqId);
        txtBillNo.setText("#" + masterInfo.parentInvoiceNo);
        txtPayType.setText(masterInfo.payTypeName);
        txtPayMethod.setText(masterInfo.payMethodName);
        txtPayDoneBy.setText(masterInfo.addedUserName);
        txtNote.setText(masterInfo.note);

        // The switch starts from the stored preference. Setting it here, before the listener is
        // attached below, means this initial state does not save again or reload the WebView.
        swLang.setChecked(prefGetBoolean("IS_SECOND_LANG_PRINT_KEY_SHARED_PREFERENCE_KEY"));

        //----------------- CLICK EVENT LISTENERS ----------------------------

        //SWITCH CHANGE LISTENER
        swLang.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The new value is saved first because loadWebView reads the preference back, not
                // the switch itself. Each toggle then rebuilds the receipt from scratch.
                prefSetBoolean("IS_SECOND_LANG_PRINT_KEY_SHARED_PREFERENCE_KEY", b);
                loadWebView();
            }
        });

        // Turns on the share button once the page reports progress 100, so a print job is made
        // from a fully loaded receipt. Each reload from the switch fires this again.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    btnShare.setEnabled(true);
                }
            }
        });

        // Must run before loadWebView, because the India thermal receipt prints
        // partyCurrentBalance. partyBalanceAmt is taken to be the party's balance as held on the
        // record.
        getPartyOldAndCurrentBalance(masterInfo.partyBalanceAmt);

        // Builds the first receipt. Later rebuilds only happen when the language switch changes.
        loadWebView();

        //CLICK LISTENER
        btnBack.setOnClickListener(_click);
        // All three clickable views share the one _click listener, which tells them apart by view
        // id.
        btnShare.setOnClickListener(_click);
        ivPopupMenu.setOnClickListener(_click);
    }

    /**
     * Dispatches on view id. Back closes the activity with no result set, the menu icon builds a
     * new PopupMenu on every tap, and share starts a print job from the WebView.
     */
    private final View.OnClickListener _click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_back:
                    finish();
                    break;

                case R.id.iv_popup_menu:
                    PopupMenu popupMenuEvent = new PopupMenu(PaymentDetailsActivity.this, view);
                    popupMenuEvent.setOnMenuItemClickListener(PaymentDetailsActivity.this);
                    popupMenuEvent.inflate(R.menu.payment_details_toolbar);
                    // Visibility is applied after inflating and before show, from the flags read
                    // in initView. Both it_delete and it_edit must exist in
                    // payment_details_toolbar, or findItem returns null.
                    popupMenuEvent.getMenu().findItem(R.id.it_delete).setVisible(itDeleteVisible);
                    popupMenuEvent.getMenu().findItem(R.id.it_edit).setVisible(itEditVisible);
                    popupMenuEvent.show();
                    break;

                // Prints the WebView as it stands. If the switch has just started a reload, the
                // page that gets printed is whatever the WebView holds at that moment.
                case R.id.btn_share:
                    createWebPrintJob(webView);
                    break;
            }
        }
    };

    /**
     * Chooses the receipt layout. "pdf" and "mobile-shop-pdf" get the PDF builder,
     * "default-double-line-india" gets the India thermal builder, and any other value, including
     * empty, gets the plain thermal builder. printType must be non-null for equals to work.
     */
    private void loadWebView() {
        // Refreshed on every rebuild so the field matches the preference the switch has just
        // written.
        isSecLangPrint = prefGetBoolean("IS_SECOND_LANG_PRINT_KEY_SHARED_PREFERENCE_KEY");

        if (printType.equals("pdf") || printType.equals("mobile-shop-pdf")) {
            loadWebViewReceiptPDF();
        } else if (printType.equals("default-double-line-india")) {
            loadWebViewReceiptThermalIndia();
        } else {
            loadWebViewReceiptThermal();
        }
    }

    /**
     * Sends the WebView page to the system print dialog. The job name is the app name plus " Print
     * Test".
     */
    private void createWebPrintJob(WebView webView) {
        PrintManager printManager = (PrintManager) this.getSystemService(PRINT_SERVICE);
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();
        String jobName = getString(R.string.app_name) + " Print Test";

        PrintAttributes.Builder builder = new PrintAttributes.Builder();
        // No minimum margins, so the page margins come from the receipt's own CSS @page rule (3%).
        builder.setMinMargins(PrintAttributes.Margins.NO_MARGINS);

        // Uses the same "pdf"/"mobile-shop-pdf" test as loadWebView, so PDF layouts print on A4
        // and every other layout prints on the small ISO A10 page.
        if (printType.equals("pdf") || printType.equals("mobile-shop-pdf")) {
            builder.setMediaSize(PrintAttributes.MediaSize.ISO_A4);
        } else {
            builder.setMediaSize(PrintAttributes.MediaSize.ISO_A10);
        }

        // Hands the adapter and attributes to PrintManager. The print service then drives the
        // adapter, and the user picks a printer or saves as PDF.
        printManager.print(jobName, printAdapter,
                builder.build());
    }

    /**
     * Sets both balance fields from the party balance on the record and the payment's netTotal.
     * The branches are checked in order, so payMethodId "1" wins even when payTypeId is also "1"
     * or "2".
     */
    private void getPartyOldAndCurrentBalance(double totalPartyBalance) {

        AppLogger.log("++++++++++ BALANCE ++++++++++ " + totalPartyBalance);

        // Reset first so that a second call, or a record that matches no branch, never keeps
        // balances from an earlier run.
        partyOldBalance = 0;
        partyCurrentBalance = 0;

        // A payment that matches no branch leaves both balances at 0, and the India receipt
        // prints a balance of 0.
        if (masterInfo != null) {
            //CASH SALE ENTRY

            if (String.valueOf(masterInfo.payMethodId).equals("1")) {
                // When payMethodId is "1" both balances equal the given total, so this payment
                // leaves the printed balance unchanged. String.valueOf lets the test work whether
                // the id field is numeric or text.
                partyOldBalance = totalPartyBalance;
                partyCurrentBalance = totalPartyBalance;
            }

            else if (String.valueOf(masterInfo.payTypeId).equals("2")) {
                // Payment type "2" adds this payment's net total. An old balance of 500 and a net
                // total of 200 give a current balance of 700.
                partyOldBalance = totalPartyBalance;
                partyCurrentBalance = totalPartyBalance + masterInfo.netTotal;
            }

            else if (String.valueOf(masterInfo.payTypeId).equals("1")) {
                partyOldBalance = totalPartyBalance;
                // Payment type "1" subtracts this payment's net total, so an old balance of 500
                // and a net total of 200 give a current balance of 300.
                partyCurrentBalance = totalPartyBalance - masterInfo.netTotal;
            }

        }

        // Both values are logged even though only partyCurrentBalance reaches a receipt.
        AppLogger.log("++++++++++ OLD BALANCE ++++++++++ " + partyOldBalance);
        AppLogger.log("++++++++++ CURRENT BALANCE ++++++++++ " + partyCurrentBalance);

    }

    /**
     * Builds the narrow, centred thermal receipt with labels in both languages ("X/X_ar"). Its
     * closing balance line prints masterInfo.balanceAmt, not the computed partyCurrentBalance.
     */
    private void loadWebViewReceiptThermal() {
        getValuesFromSharedPref("branch_name_local");
        String branchlogo = getValuesFromSharedPref("branch_logo");
        String branchCaption = getValuesFromSharedPref("branch_caption");
        String branchLicenseNo = getValuesFromSharedPref("branch_license_no");

        // Parses the creation date with "hh" and turns it into dd-MM-yyyy. The time shown next to
        // it comes from convertedTime, set in initView.
        String convertedCreatedDate = AppDateUtils.getInstance().convertDateToOtherFormat(masterInfo.makedDateTime, "yyyy-MM-dd hh:mm:ss", "dd-MM-yyyy");
        String convertedParentCreatedDate = "";

        // The parent date is only converted when present. It stays "" otherwise, and the invoice
        // row then shows "N/A". parentMakedDateTime must be non-null for isEmpty to work.
        if (!masterInfo.parentMakedDateTime.isEmpty()) {
            convertedParentCreatedDate = AppDateUtils.getInstance().convertDateToOtherFormat(masterInfo.parentMakedDateTime, "yyyy-MM-dd hh:mm:ss", "dd-MM-yyyy");
        }

        // A missing "printer_header" preference defaults to "1", which means the branch header is
        // shown. The preference is read a second time for its value.
        String headerContent = "";
        if (getValuesFromSharedPref("printer_header") != null) {
            headerContent = getValuesFromSharedPref("printer_header");
        } else {
            headerContent = "1";
        }

        // The CSS is shared by all layouts. .bg-div here stacks the receipt number and date in a
        // column. The hr classes used below have no style rules in this sheet.
        String html = "<html>" +
                "<style type='text/css'>" +
                "@page {   size: auto; margin: 3%;}" +
                "@media print {   html, body {   font-size: 11px;   }}" +
                ".bg-div { display: flex; flex-direction: column; align-items: start; justify-content: space-between; font-weight: 500; padding: 5px 10px }" +
                "</style>" +
                "<body style='font-size: 11px;'>";

        // Any header value other than "1" replaces the whole branch header with a 100px blank gap,
        // keeping the body at the same height on the page.
        if (headerContent.equals("1")) {
            // The logo is only added when the stored path is non-empty and not the literal text
            // "null". Its URL is AppCons.BASE_URL followed by the stored path.
            if (!branchlogo.equals(null) && !branchlogo.equals("") && !branchlogo.equals("null")) {
                html = html + "<div style='text-align: center; margin-bottom: 5px'><img height='80px' width='100px' src='" + AppCons.BASE_URL + branchlogo + "'></div>";
            }

            html = html + "<h2 style='text-align: center; margin: 0px;'>" + getValuesFromSharedPref("branch_name") + "</h2>";

            if (!branchCaption.equals(null) && !branchCaption.equals("") && !branchCaption.equals("null")) {
                html = html + "<p style='text-align: center; margin: 0px;'>" + branchCaption + "</p>";
            }

            if (!branchLicenseNo.equals(null) && !branchLicenseNo.equals("") && !branchLicenseNo.equals("null")) {
                html = html + "<p style='text-align: center; margin: 0px;'>" + branchLicenseNo + "</p>";
            }

            html = html + "<p style='text-align: center; margin: 0px;'>" + getValuesFromSharedPref("branch_location") + ", " + getValuesFromSharedPref("state_name") + ", " + getValuesFromSharedPref("country_name") + "</p>"
                    + "<p style='text-align: center; margin: 0px;'>" + getString(R.string.vat_no_col_text) + " " + getValuesFromSharedPref("branch_gst_in") + "</p>"
                    + "<p style='text-align: center; margin: 0px;'>" + getString(R.string.mob_text) + " " + getValuesFromSharedPref("branch_contact_no") + "</p>";

        } else {
            // Gap used when the header is turned off. It takes the place of the logo, name and
            // address block.
            html = html + "<div style='margin-top: 100px'></div>";
        }

        // The receipt number is masterId, and the date line is the dd-MM-yyyy creation date
        // followed by convertedTime.
        html = html + "<hr class='hr-bold-red'>" +
                "<div class='bg-div'><span>" + getString(R.string.receipt_no_col_text).toUpperCase() + " " + masterInfo.masterId + "</span>" +
                "<span style='padding-top: 3px'>" + getString(R.string.date_col_text).toUpperCase() + " " + convertedCreatedDate + " " + convertedTime + "</span></div>";

        // Party and salesman sit in two half-width columns, with the party tax number and salesman
        // mobile on the row below. The party block's outer div stays open until the next part adds
        // "</div>".
        html = html + "<hr class='hr-bold-red'>" +
                "<div style='padding: 5px 10px'><div style='display: flex; font-weight: bold;'>" +
                "<span style='width: 50%'>" + getString(R.string.pr_party_text).toUpperCase() + "/" + getString(R.string.pr_party_text_ar) + "</span>" +
                "<span style='width: 50%'>" + getString(R.string.sales_man_text).toUpperCase() + "/" + getString(R.string.sales_man_text_ar) + "</span>" +
                "</div><div style='display: flex;'><span style='width: 50%'>" + masterInfo.partyName + "</span><span style='width: 50%'>" + masterInfo.addedUserName + "</span></div>" +
                "<div style='display: flex;'><span style='width: 50%'>" + getString(R.string.vat_no_col_text) + " " + masterInfo.partyTaxNo + "</span><span style='width: 50%'>" + getString(R.string.mob_text) + " " + masterInfo.addedUserMobNo + "</span></div>";

        // A "return against" row is added only when returnedMasterId is non-empty. It must be
        // non-null for isEmpty to work.
        if (!masterInfo.returnedMasterId.isEmpty()) {
            html = html + "<div style='display: flex;'><span style='width: 50%'>" + getString(R.string.return_against_col_text).toUpperCase() + " " + masterInfo.returnedMasterId + "</span><span style='width: 50%'></span></div>";
        }

        // Five-column invoice row. The due column is parentNetTotal minus parentPaymentAmount, so
        // 1000 and 600 print 400. It only appears when parentId parses to a number above 0,
        // otherwise "N/A". parentId must be numeric text, or Double.parseDouble throws.
        html = html + "</div><hr class='hr-lightbold-red'>" +
                "<div style='display: flex; font-weight: bold; margin-top: 5px; padding: 0 10px; font-size: 11px'>" +
                "<span style='width: 20%'>" + getString(R.string.pr_invoice_no_text).toUpperCase() + "/" + getString(R.string.pr_invoice_no_text_ar) + "</span>" +
                "<span style='width: 20%'>" + getString(R.string.pr_date_text).toUpperCase() + "/" + getString(R.string.pr_date_text_ar) + "</span>" +
                "<span style='width: 20%; text-align: center'>" + getString(R.string.amount_text).toUpperCase() + "/" + getString(R.string.amount_text_ar) + "</span>" +
                "<span style='width: 20%; text-align: center'>" + getString(R.string.paid_text).toUpperCase() + "/" + getString(R.string.paid_text_ar) + "</span>" +
                "<span style='width: 20%; text-align: right'>" + getString(R.string.pr_balance_text).toUpperCase() + "/" + getString(R.string.pr_balance_text_ar) + "</span></div>" +
                "<hr class='hr-lightbold-grey'>" +
                "<div style='display: flex; margin-top: 5px; padding: 0 10px; font-size: 11px'>" +
                "<span style='width: 20%'>" + (!masterInfo.parentInvoiceNo.isEmpty() ? masterInfo.parentInvoiceNo : masterInfo.parentId) + "</span>" +
                "<span style='width: 20%'>" + (masterInfo.parentMakedDateTime.isEmpty() ? "N/A" : convertedParentCreatedDate) + "</span>" +
                "<span style='width: 20%; text-align: center'>" + decimalFormat.format(masterInfo.parentNetTotal) + "</span>" +
                "<span style='width: 20%; text-align: center'>" + decimalFormat.format(masterInfo.netTotal) + "</span>" +
                "<span style='width: 20%; text-align: right'>" + (Double.parseDouble(masterInfo.parentId) > 0 ? decimalFormat.format(masterInfo.parentNetTotal - masterInfo.parentPaymentAmount) : "N/A") + "</span>" +
                "</div>" +
                "<hr class='hr-lightbold-grey'>" +
                "<div style='display: flex; justify-content: space-between; margin-top: 3px;'>" +
                "<span>" + getString(R.string.pr_payment_method_text).toUpperCase() + "/" + getString(R.string.pr_payment_method_text_ar) + "</span>" +
                "<span>" + masterInfo.payMethodName + "</span>" +
                "</div>" +
                "<div style='display: flex; justify-content: space-between; margin-top: 3px;'>" +
                "<span>" + getString(R.string.paid_text).toUpperCase() + "/" + getString(R.string.paid_text_ar) + "</span>" +
                "<span>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.parentPaymentAmount) + "</span>" +
                "</div>" +
                "<div style='display: flex; justify-content: space-between; margin-top: 3px; font-weight: bold;'>" +
                "<span>" + getString(R.string.pr_balance_text).toUpperCase() + "/" + getString(R.string.pr_balance_text_ar) + "</span>" +
                "<span>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.balanceAmt) + "</span>" +
                "</div>" +
                "</body></html>";

        // Replaces the WebView content. The WebChromeClient then reports progress up to 100, which
        // turns on the share button.
        webView.loadData(html, "text/HTML", "UTF-8");
    }

    /**
     * Builds the wide A4-style receipt. The header has two halves: the left holds branch details
     * in the primary language, and the right holds branch_name_local and the *_local address
     * preferences with _ar labels. The closing balance prints masterInfo.balanceAmt.
     */
    private void loadWebViewReceiptPDF() {
        String branchNameLocal = getValuesFromSharedPref("branch_name_local");
        String branchlogo = getValuesFromSharedPref("branch_logo");
        String branchCaption = getValuesFromSharedPref("branch_caption");
        String branchLicenseNo = getValuesFromSharedPref("branch_license_no");

        String convertedCreatedDate = AppDateUtils.getInstance().convertDateToOtherFormat(masterInfo.makedDateTime, "yyyy-MM-dd hh:mm:ss", "dd-MM-yyyy");
        String convertedParentCreatedDate = "";

        if (!masterInfo.parentMakedDateTime.isEmpty()) {
            convertedParentCreatedDate = AppDateUtils.getInstance().convertDateToOtherFormat(masterInfo.parentMakedDateTime, "yyyy-MM-dd hh:mm:ss", "dd-MM-yyyy");
        }

        String headerContent = "";
        if (getValuesFromSharedPref("printer_header") != null) {
            headerContent = getValuesFromSharedPref("printer_header");
        } else {
            headerContent = "1";
        }

        // Unlike the thermal layouts, .bg-div here lays the receipt number, date and time out in a
        // single row.
        String html = "<html>" +
                "<style type='text/css'>" +
                "@page {   size: auto; margin: 3%;}" +
                "@media print {   html, body {   font-size: 11px;   }}" +
                ".bg-div { display: flex; align-items: center; justify-content: space-between; font-weight: 500; padding: 5px 10px }" +
                "</style>" +
                "<body style='font-size: 11px;'>";

        // Same header rule as the thermal layout: "1" or a missing preference shows the header,
        // and anything else leaves a 100px gap.
        if (headerContent.equals("1")) {
            if (!branchlogo.equals(null) && !branchlogo.equals("") && !branchlogo.equals("null")) {
                html = html + "<div style='text-align: center; margin-bottom: 5px'><img height='80px' width='100px' src='" + AppCons.BASE_URL + branchlogo + "'></div>";
            }

            // Opens the left column and the outer flex row. Both divs are closed after the right
            // column is built, so the parts have to be joined in this order.
            html = html + "<div style='display: flex; justify-content: space-between; padding: 0 10px;'>" +
                    "<div style='display: flex; flex-direction: column; justify-content: left; width: 50%'>" +
                    "<h2 style='margin: 0px;'>" + getValuesFromSharedPref("branch_name") + "</h2>";

            if (!branchCaption.equals(null) && !branchCaption.equals("") && !branchCaption.equals("null")) {
                html = html + "<h3 style='margin: 0px;'>" + branchCaption + "</h3>";
            }

            if (!branchLicenseNo.equals(null) && !branchLicenseNo.equals("") && !branchLicenseNo.equals("null")) {
                html = html + "<h3 style='margin: 0px;'>" + branchLicenseNo + "</h3>";
            }

            html = html +
                    "<h3 style='margin: 0px;'>" + getValuesFromSharedPref("branch_location") + ", " + getValuesFromSharedPref("state_name") + ", " + getValuesFromSharedPref("country_name") + "</h3>" +
                    "<h3 style='margin: 0px;'>" + getString(R.string.vat_no_col_text) + " " + getValuesFromSharedPref("branch_gst_in") + "</h3>" +
                    "<h3 style='margin: 0px;'>" + getString(R.string.mob_text) + " " + getValuesFromSharedPref("branch_contact_no") + "</h3>";

            // The right column repeats the license number but not the caption. Its tax and mobile
            // lines put the value first and the _ar label after it.
            html = html +
                    "</div>" +
                    "<div style='display: flex; flex-direction: column; text-align: right; width: 50%'>" +
                    "<h2 style='margin: 0px;'>" + branchNameLocal + "</h2>";

            if (!branchLicenseNo.equals(null) && !branchLicenseNo.equals("") && !branchLicenseNo.equals("null")) {
                html = html + "<h3 style='margin: 0px;'>" + branchLicenseNo + "</h3>";
            }

            html = html +
                    "<h3 style='margin: 0px;'>" + getValuesFromSharedPref("branch_location_local") + ", " + getValuesFromSharedPref("state_name_local") + ", " + getValuesFromSharedPref("country_name_local") + "</h3>" +
                    "<h3 style='margin: 0px;'>" + getValuesFromSharedPref("branch_gst_in") + " :" + getString(R.string.vat_no_col_text_ar) + "</h3>" +
                    "<h3 style='margin: 0px;'>" + getValuesFromSharedPref("branch_contact_no") + " :" + getString(R.string.mob_text_ar) + "</h3>";
            html = html +
                    "</div>" +
                    "</div>";
        } else {
            html = html + "<div style='margin-top: 100px'></div>";
        }

        // The receipt number, date and time are three separate spans, spread across the row by
        // .bg-div.
        html = html + "<hr class='hr-bold-red'>" +
                "<div class='bg-div'><span>" + getString(R.string.receipt_no_col_text).toUpperCase() + " " + masterInfo.masterId + "</span>" +
                "<span>" + getString(R.string.date_col_text).toUpperCase() + " " + convertedCreatedDate + "</span>" +
                "<span>" + convertedTime + "</span></div>";

        html = html + "<hr class='hr-bold-red'>" +
                "<div style='padding: 5px 10px'><div style='display: flex; font-weight: bold;'>" +
                "<span style='width: 50%'>" + getString(R.string.pr_party_text).toUpperCase() + "/" + getString(R.string.party_text_ar) + "</span>" +
                "<span style='width: 50%'>" + getString(R.string.sales_man_text).toUpperCase() + "/" + getString(R.string.sales_man_text_ar) + "</span>" +
                "</div><div style='display: flex;'><span style='width: 50%'>" + masterInfo.partyName + "</span><span style='width: 50%'>" + masterInfo.addedUserName + "</span></div>" +
                "<div style='display: flex;'><span style='width: 50%'>" + getString(R.string.vat_no_col_text) + " " + masterInfo.partyTaxNo + "</span><span style='width: 50%'>" + getString(R.string.mob_text) + " " + masterInfo.addedUserMobNo + "</span></div>";

        if (!masterInfo.returnedMasterId.isEmpty()) {
            html = html + "<div style='display: flex;'><span style='width: 50%'>" + getString(R.string.return_against_col_text).toUpperCase() + " " + masterInfo.returnedMasterId + "</span><span style='width: 50%'></span></div>";
        }

        // The invoice table matches the thermal layout, including the parentId > 0 rule for the
        // due column. Below it, a bank-details block sits beside the paid and balance totals
        // instead of the full-width rows of the thermal layout.
        html = html + "</div><hr class='hr-lightbold-red'>" +
                "<div style='display: flex; font-weight: bold; margin-top: 5px; padding: 0 10px; font-size: 11px'>" +
                "<span style='width: 20%'>" + getString(R.string.pr_invoice_no_text).toUpperCase() + "/" + getString(R.string.pr_invoice_no_text_ar) + "</span>" +
                "<span style='width: 20%'>" + getString(R.string.pr_date_text).toUpperCase() + "/" + getString(R.string.pr_date_text_ar) + "</span>" +
                "<span style='width: 20%; text-align: center'>" + getString(R.string.amount_text).toUpperCase() + "/" + getString(R.string.amount_text_ar) + "</span>" +
                "<span style='width: 20%; text-align: center'>" + getString(R.string.paid_text).toUpperCase() + "/" + getString(R.string.paid_text_ar) + "</span>" +
                "<span style='width: 20%; text-align: right'>" + getString(R.string.pr_balance_text).toUpperCase() + "/" + getString(R.string.pr_balance_text_ar) + "</span></div>" +
                "<hr class='hr-lightbold-grey'>" +
                "<div style='display: flex; margin-top: 5px; padding: 0 10px; font-size: 11px'>" +
                "<span style='width: 20%'>" + (!masterInfo.parentInvoiceNo.isEmpty() ? masterInfo.parentInvoiceNo : masterInfo.parentId) + "</span>" +
                "<span style='width: 20%'>" + (masterInfo.parentMakedDateTime.isEmpty() ? "N/A" : convertedParentCreatedDate) + "</span>" +
                "<span style='width: 20%; text-align: center'>" + decimalFormat.format(masterInfo.parentNetTotal) + "</span>" +
                "<span style='width: 20%; text-align: center'>" + decimalFormat.format(masterInfo.netTotal) + "</span>" +
                "<span style='width: 20%; text-align: right'>" + (Double.parseDouble(masterInfo.parentId) > 0 ? decimalFormat.format(masterInfo.parentNetTotal - masterInfo.parentPaymentAmount) : "N/A") + "</span>" +
                "</div>" +
                "<hr class='hr-lightbold-grey'>" +
                "<div style='display: flex; justify-content: space-between; margin-top: 5px; padding: 0 10px;'>" +
                "<div style='display: flex; flex-direction: column; width: 50%'><span style='font-weight: bold;'>" + getString(R.string.bank_details_text).toUpperCase() + "</span>" +
                "<span style='font-weight: 400; margin-top: 3px;'>" + getString(R.string.payment_method_text).toUpperCase() + ":" + masterInfo.payMethodName.toUpperCase() + "</span>" +
                "</div>" +
                "<div style='display: flex; flex-direction: column; width: 50%;'>" +
                "<div style='display: flex; justify-content: space-between; margin-top: 3px;'>" +
                "<span>" + getString(R.string.paid_text).toUpperCase() + "/" + getString(R.string.paid_text_ar) + "</span>" +
                "<span>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.parentPaymentAmount) + "</span>" +
                "</div>" +
                "<div style='display: flex; justify-content: space-between; margin-top: 3px; font-weight: bold;'>" +
                "<span>" + getString(R.string.pr_balance_text).toUpperCase() + "/" + getString(R.string.pr_balance_text_ar) + "</span>" +
                "<span>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.balanceAmt) + "</span>" +
                "</div>" +
                "</div>" +
                "</div>" +
                "</body></html>";

        // Loads the PDF layout into the same WebView. createWebPrintJob prints this layout on A4.
        webView.loadData(html, "text/HTML", "UTF-8");
    }

    /**
     * Builds the single-language thermal receipt. It uses the pr_gst_no label for the branch tax
     * line, and its closing balance is partyCurrentBalance from getPartyOldAndCurrentBalance,
     * which is why that method has to run before the first load.
     */
    private void loadWebViewReceiptThermalIndia() {
        getValuesFromSharedPref("branch_name_local");
        String branchlogo = getValuesFromSharedPref("branch_logo");
        String branchCaption = getValuesFromSharedPref("branch_caption");
        String branchLicenseNo = getValuesFromSharedPref("branch_license_no");

        String convertedCreatedDate = AppDateUtils.getInstance().convertDateToOtherFormat(masterInfo.makedDateTime, "yyyy-MM-dd hh:mm:ss", "dd-MM-yyyy");
        String convertedParentCreatedDate = "";

        if (!masterInfo.parentMakedDateTime.isEmpty()) {
            convertedParentCreatedDate = AppDateUtils.getInstance().convertDateToOtherFormat(masterInfo.parentMakedDateTime, "yyyy-MM-dd hh:mm:ss", "dd-MM-yyyy");
        }

        String headerContent = "";
        if (getValuesFromSharedPref("printer_header") != null) {
            headerContent = getValuesFromSharedPref("printer_header");
        } else {
            headerContent = "1";
        }

        String html = "<html>" +
                "<style type='text/css'>" +
                "@page {   size: auto; margin: 3%;}" +
                "@media print {   html, body {   font-size: 11px;   }}" +
                ".bg-div { display: flex; flex-direction: column; align-items: start; justify-content: space-between; font-weight: 500; padding: 5px 10px }" +
                "</style>" +
                "<body style='font-size: 11px;'>";

        if (headerContent.equals("1")) {
            if (!branchlogo.equals(null) && !branchlogo.equals("") && !branchlogo.equals("null")) {
                html = html + "<div style='text-align: center; margin-bottom: 5px'><img height='80px' width='100px' src='" + AppCons.BASE_URL + branchlogo + "'></div>";
            }

            html = html + "<h2 style='text-align: center; margin: 0px;'>" + getValuesFromSharedPref("branch_name") + "</h2>";

            if (!branchCaption.equals(null) && !branchCaption.equals("") && !branchCaption.equals("null")) {
                html = html + "<p style='text-align: center; margin: 0px;'>" + branchCaption + "</p>";
            }

            if (!branchLicenseNo.equals(null) && !branchLicenseNo.equals("") && !branchLicenseNo.equals("null")) {
                html = html + "<p style='text-align: center; margin: 0px;'>" + branchLicenseNo + "</p>";
            }

            // The tax line reads "<pr_gst_no>: <branch_gst_in>". The other layouts use
            // vat_no_col_text for this line.
            html = html + "<p style='text-align: center; margin: 0px;'>" + getValuesFromSharedPref("branch_location") + ", " + getValuesFromSharedPref("state_name") + ", " + getValuesFromSharedPref("country_name") + "</p>"
                    + "<p style='text-align: center; margin: 0px;'>" + getString(R.string.pr_gst_no) + ": " + getValuesFromSharedPref("branch_gst_in") + "</p>"
                    + "<p style='text-align: center; margin: 0px;'>" + getString(R.string.mob_text) + " " + getValuesFromSharedPref("branch_contact_no") + "</p>";

        } else {
            html = html + "<div style='margin-top: 100px'></div>";
        }

        // Same stacked receipt-number and date block as the plain thermal layout.
        html = html + "<hr class='hr-bold-red'>" +
                "<div class='bg-div'><span>" + getString(R.string.receipt_no_col_text).toUpperCase() + " " + masterInfo.masterId + "</span>" +
                "<span style='padding-top: 3px'>" + getString(R.string.date_col_text).toUpperCase() + " " + convertedCreatedDate + " " + convertedTime + "</span></div>";

        // The labels carry no _ar second-language part. The party tax number line still uses the
        // vat_no_col_text label.
        html = html + "<hr class='hr-bold-red'>" +
                "<div style='padding: 5px 10px'><div style='display: flex; font-weight: bold;'>" +
                "<span style='width: 50%'>" + getString(R.string.pr_party_text).toUpperCase() + "</span>" +
                "<span style='width: 50%'>" + getString(R.string.sales_man_text).toUpperCase() + "</span>" +
                "</div><div style='display: flex;'><span style='width: 50%'>" + masterInfo.partyName + "</span><span style='width: 50%'>" + masterInfo.addedUserName + "</span></div>" +
                "<div style='display: flex;'><span style='width: 50%'>" + getString(R.string.vat_no_col_text) + " " + masterInfo.partyTaxNo + "</span><span style='width: 50%'>" + getString(R.string.mob_text) + " " + masterInfo.addedUserMobNo + "</span></div>";

        if (!masterInfo.returnedMasterId.isEmpty()) {
            html = html + "<div style='display: flex;'><span style='width: 50%'>" + getString(R.string.return_against_col_text).toUpperCase() + " " + masterInfo.returnedMasterId + "</span><span style='width: 50%'></span></div>";
        }

        // Same invoice row rules as the other layouts. Only the closing balance line differs: with
        // payment type "1", an old balance of 500 and a net total of 200, it prints 300.
        html = html + "</div><hr class='hr-lightbold-red'>" +
                "<div style='display: flex; font-weight: bold; margin-top: 5px; padding: 0 10px; font-size: 11px'>" +
                "<span style='width: 20%'>" + getString(R.string.pr_invoice_no_text).toUpperCase() + "</span>" +
                "<span style='width: 20%'>" + getString(R.string.pr_date_text).toUpperCase() + "</span>" +
                "<span style='width: 20%; text-align: center'>" + getString(R.string.amount_text).toUpperCase() + "</span>" +
                "<span style='width: 20%; text-align: center'>" + getString(R.string.paid_text).toUpperCase() + "</span>" +
                "<span style='width: 20%; text-align: right'>" + getString(R.string.pr_balance_text).toUpperCase() + "</span></div>" +
                "<hr class='hr-lightbold-grey'>" +
                "<div style='display: flex; margin-top: 5px; padding: 0 10px; font-size: 11px'>" +
                "<span style='width: 20%'>" + (!masterInfo.parentInvoiceNo.isEmpty() ? masterInfo.parentInvoiceNo : masterInfo.parentId) + "</span>" +
                "<span style='width: 20%'>" + (masterInfo.parentMakedDateTime.isEmpty() ? "N/A" : convertedParentCreatedDate) + "</span>" +
                "<span style='width: 20%; text-align: center'>" + decimalFormat.format(masterInfo.parentNetTotal) + "</span>" +
                "<span style='width: 20%; text-align: center'>" + decimalFormat.format(masterInfo.netTotal) + "</span>" +
                "<span style='width: 20%; text-align: right'>" + (Double.parseDouble(masterInfo.parentId) > 0 ? decimalFormat.format(masterInfo.parentNetTotal - masterInfo.parentPaymentAmount) : "N/A") + "</span>" +
                "</div>" +
                "<hr class='hr-lightbold-grey'>" +
                "<div style='display: flex; justify-content: space-between; margin-top: 3px;'>" +
                "<span>" + getString(R.string.pr_payment_method_text).toUpperCase() + "</span>" +
                "<span>" + masterInfo.payMethodName + "</span>" +
                "</div>" +
                "<div style='display: flex; justify-content: space-between; margin-top: 3px;'>" +
                "<span>" + getString(R.string.paid_text).toUpperCase() + "</span>" +
                "<span>" + masterInfo.currencyCode + decimalFormat.format(masterInfo.parentPaymentAmount) + "</span>" +
                "</div>" +
                "<div style='display: flex; justify-content: space-between; margin-top: 3px; font-weight: bold;'>" +
                "<span>" + getString(R.string.pr_balance_text).toUpperCase() + "</span>" +
                "<span>" + masterInfo.currencyCode + decimalFormat.format(partyCurrentBalance) + "</span>" +
                "</div>" +
                "</body></html>";

        // Loads the India layout. Printing uses A10, because this print type is not one of the PDF
        // types.
        webView.loadData(html, "text/HTML", "UTF-8");
    }

    /**
     * Returns true for every item, so the popup counts any tap as handled, even on ids not listed
     * here.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.it_delete:
                // parentPaymentMethodId must be non-null. When it is "1", both delete and edit are
                // refused with the same warning snackbar.
                if (masterInfo.parentPaymentMethodId.equals("1")) {
                    snackBar(rlMainLayout, getString(R.string.warning_message_cant_delete_cash_sale_payment_entry));
                } else {
                    // Code 10 ties this dialog to confirmCallBack, which only acts when it gets
                    // back that same code.
                    AppUtils.getInstance().showConfirm(10, getString(R.string.warning_delete_text), getString(R.string.warning_message_delete), confirmCallBack, PaymentDetailsActivity.this);
                }

                break;

            case R.id.it_edit:
                if (masterInfo.parentPaymentMethodId.equals("1")) {
                    snackBar(rlMainLayout, getString(R.string.warning_message_cant_delete_cash_sale_payment_entry));
                } else {
                    // Opens the payment form in edit mode with the same record. This screen stays
                    // open and does not reload the record when the user comes back.
                    Intent i = new Intent(this, PaymentActivity.class);
                    i.putExtra("master_info", masterInfo);
                    i.putExtra("params", "edit");
                    startActivity(i);
                }

                break;

            // Opens settings. Language changes made there take effect through onResume when the
            // user comes back, but printType and the other preferences read in initView are not
            // read again.
            case R.id.it_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;

            // Offers sharing the details layout as an image. This is separate from the print flow
            // started by the share button.
            case R.id.it_share:
                openShareBottomSheet();
                break;
        }
        return true;
    }

    /**
     * Receives the delete confirmation. When the code is 10 it asks GeneralService to delete the
     * entry using the activity code, master id and payment amount, and the result arrives in
     * _callBack. Errors are ignored.
     */
    private final CallBack confirmCallBack = new CallBack() {
        @Override
        public void onSuccess(int callbackCode, ReqRes req) {
            if (callbackCode == 10) {
                GeneralService.getInstance(_callBack).deletePaymentEntry(PaymentDetailsActivity.this, masterInfo.activityCode, masterInfo.masterId, masterInfo.paymentAmt);
            }
        }

        @Override
        public void onError(int callbackCode, String msg) {

        }
    };


    /**
     * Handles the delete request's result. Success code 546 shows the message and closes the
     * screen, and any error is logged and shown in a snackbar while the screen stays open.
     */
    private final CallBack _callBack = new CallBack() {
        @Override
        public void onSuccess(int callbackCode, ReqRes req) {

            if (callbackCode == 546) {

                AppLogger.log(req.errorMessage);
                snackBar(rlMainLayout, req.errorMessage);

                // After a one-second delay the activity sets RESULT_OK and finishes, so the caller
                // learns the record changed and the message stays visible before the screen
                // closes.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setResult(RESULT_OK, new Intent());
                        finish();
                    }
                }, 1000);
            }
        }

        @Override
        public void onError(int callbackCode, String msg) {
            AppLogger.log(msg);
            snackBar(rlMainLayout, msg);

        }
    };

    /**
     * Opens the share sheet with this activity's fragment manager. Only the "IMAGE" choice is
     * handled: it renders nsShareLayout to an image and shares it. Any other share type does
     * nothing.
     */
    public void openShareBottomSheet() {

        BottomSheetShare bottomSheetShare = new BottomSheetShare(this, true, false, true);

        bottomSheetShare.setOnApplyClickListener(new BottomSheetShare.onApplyClickListener() {
            @Override
            public void onApplyClickListener(String shareType) {
                switch (shareType) {
                    case "IMAGE":
                        AppUtils.convertLayoutToImageAndShare(PaymentDetailsActivity.this, nsShareLayout);
                        break;
                }
            }
        });

        bottomSheetShare.show(getSupportFragmentManager(), null);
    }

    /**
     * Runs on every return to the screen. It reapplies the stored language, or "en" when no
     * language is stored, so a change made in settings shows up here.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // The preference is read once to check for null and a second time for its value.
        if (prefGetString("LOCAL_LANGUAGE") != null) {
            localLang = prefGetString("LOCAL_LANGUAGE");
        } else {
            localLang = "en";
        }

        changeLocalLanguage(localLang);
    }

}
