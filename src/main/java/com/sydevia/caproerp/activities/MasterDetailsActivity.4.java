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
package com.sydevia.caproerp.activities;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Point;
import android.os.Environment;
import android.os.Handler;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import androidmads.library.qrgenearator.QRGEncoder;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.zxing.WriterException;
import com.rt.printerlibrary.bean.BluetoothEdrConfigBean;
import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.payment.PaymentActivity;
import com.sydevia.caproerp.activities.petrolpump.DashboardPetrolPumpActivity;
import com.sydevia.caproerp.activities.settings.SettingsActivity;
import com.sydevia.caproerp.bottomsheet.BottomSheetShare;
import com.sydevia.caproerp.database.DatabaseHandler;
import com.sydevia.caproerp.dialogs.BluetoothDevicesChooseDialog;
import com.sydevia.caproerp.models.MasterModel;
import com.sydevia.caproerp.models.ProductModel;
import com.sydevia.caproerp.services.GeneralService;
import com.sydevia.caproerp.utils.AppDateUtils;
import com.sydevia.caproerp.utils.AppLogger;
import com.sydevia.caproerp.utils.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.glxn.qrgen.android.QRCode;

import org.json.JSONArray;
import org.json.JSONObject;

public class MasterDetailsActivity extends SuperActivity implements PopupMenu.OnMenuItemClickListener {

    /**
     * Invoice lines of the shown invoice. They are passed on as "carted_items" and serialised
     * one-for-one into the return array, and start empty rather than null.
     */
    private List<ProductModel> productModelList = new ArrayList<>();
    /**
     * Stays null until set. The return, QR and balance code read its fields, and only
     * getPartyOldAndCurrentBalance checks for null.
     */
    private MasterModel masterInfo = null;
    /**
     * pageCode decides the invoice kind: "SALES" and "PURSE" allow edit and return, and the
     * "_RETURN" variants change how balances are computed.
     */
    private String pageCode, branchId, employeeId, employeeName, adminId, adminName;
    /**
     * When true, returns are written to the local database instead of being sent through
     * GeneralService.
     */
    private boolean offlineBilling = false;
    private BottomSheetDialog bottomSheetDialogReturn;
    /**
     * Written only by getPartyOldAndCurrentBalance, which resets both to 0.0 before each
     * computation.
     */
    private double partyOldBalance = 0.0, partyCurrentBalance = 0.0;
    private QRGEncoder qrgEncoder;
    private View rlMainLayout;
    private WebView webView;
    /**
     * Holds the most recent QR bitmap, and each QR generator overwrites it.
     */
    private Bitmap bitmap;
    /**
     * Read again on every onResume and defaults to "en" when the preference is missing.
     */
    private String localLang = "";
    private String loginType = "";
    private String branchName = "";
    /**
     * The value "IND" sends PDF creation to createPdfForIndia, and any other value, including the
     * empty default, goes to createPdf.
     */
    private String countryNameShort = "";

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

}
