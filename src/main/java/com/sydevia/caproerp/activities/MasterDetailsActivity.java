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

import android.bluetooth.BluetoothSocket;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Switch;
import android.widget.TextView;

import androidmads.library.qrgenearator.QRGEncoder;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sydevia.caproerp.R;
import com.sydevia.caproerp.database.DatabaseHandler;
import com.sydevia.caproerp.models.MasterModel;
import com.sydevia.caproerp.models.ProductModel;
import com.sydevia.caproerp.services.GeneralService;
import com.sydevia.caproerp.services.base.CallBack;
import com.sydevia.caproerp.services.base.ReqRes;
import com.sydevia.caproerp.utils.AppLogger;
import com.sydevia.caproerp.utils.AppUtils;
import java.io.OutputStream;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the details of a sales or purchase record, with the return, delete,
 * print and share actions for it.
 */
public class MasterDetailsActivity extends SuperActivity implements PopupMenu.OnMenuItemClickListener {

    private Button btnBack, btnShare;
    private View rlMainLayout, liNote, liReturnInvoice;
    private ImageView ivCopy,ivPopupMenu;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private BottomSheetDialog bottomSheetDialogReturn;

    private TextView txtInvoiceNo, txtDateTime, txtPartyName, txtNumberOfProduct,
            txtNetTotal, txtDoneOnText, txtDoneByText, txtReturnInvoice, txtPaymentMethod,txtNote, txtUser;

    private WebView webView;
    private Switch swLang;

    /**
     * Rebuilt from the "values" array of a record-info response, and passed whole as the
     * Serializable "carted_items" extra when starting a partial return.
     */
    private List<ProductModel> productModelList = new ArrayList<>();
    /**
     * Stays null until a record-info response is parsed; the copy, return and delete paths
     * dereference it directly.
     */
    private MasterModel masterInfo = null;
    /**
     * itDeleteVisible and itEditVisible set the popup menu items. offlineBilling, together with
     * masterInfo.isSynced, picks a local or a server delete. isSecLangPrint picks the
     * second-language 58mm printer path. criticalPrint is re-read from preferences on every share.
     */
    private boolean isSecLangPrint = false, criticalPrint = false, itDeleteVisible = true, itEditVisible = true,
            offlineBilling=false,discountOption=true;

    /**
     * pageCode holds one of "SALES", "PURSE", "SALES_RETURN" or "PURSE_RETURN", and the return,
     * delete and partial-return branches compare against these exact strings.
     */
    private String pageCode, employeeId, employeeName, adminId, adminName, branchId, convertedDate,convertedTime,
            taxPercInWords;

    private DecimalFormat decimalFormat = null;
    private String defDecimalFormat = "";
    private double partyOldBalance = 0.0, partyCurrentBalance = 0.0;
    private String localLang = "", loginType ="";
    private String branchName = "", branchNameLocal ="", branchLogo ="", branchCaption="",branchLicense="";
    private String partyBalanceInPrint = "";
    private String branchLocation = "", branchLocationLocal = "", branchCountry = "", branchCountryLocal = "", branchState = "",
            branchStateLocal = "", branchGstIn = "", branchContactNo = "", branchWhatsappNo = "", countryNameShort = "";
    private String printerHeaderSalesText = "", printerHeaderSalesReturnText = "", printerHeaderPurchaseText = "",
            printerHeaderPurchaseReturnText = "", printerHeader = "";
    private Bitmap bitmap;
    private QRGEncoder qrgEncoder;
    private static final String ACTION_USB_PERMISSION = "com.sydevia.caproerp.USB_PERMISSION";
    /**
     * Static, so these are shared by every instance of the activity rather than held per screen.
     */
    private static OutputStream outputStream;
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
                // For ids 548 and 547, the screen always ends with the fixed return-success text,
                // whatever errorCode holds.
                AppLogger.log(reqRes.errorMessage);
                mSwipeRefreshLayout.setRefreshing(false);
                returnedAndFinish(getString(R.string.success_message_return_success));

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
}
