/*
 * Shows the result of a finished purchase, sale or other transaction, and can export it as a PDF
 * invoice. onCreate reads a MasterModel and a page code from the launching intent. initView then
 * fills the summary labels, binds the inherited cart list to the product RecyclerView and computes
 * the balance. The popup menu opens a share sheet. Its PDF choice checks a runtime permission and
 * calls createPdf, which lays out seven iText tables from masterInfo, the cart items and values
 * read through getValuesFromSharedPref, writes the file and passes it to AppUtils.sharePDFFile.
 * Leaving by the back button or the system back key clears the shared cart totals before
 * finishing.
 */
package com.sydevia.caproerp.activities;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.itextpdf.io.image.ImageData;
import com.itextpdf.io.image.ImageDataFactory;
import com.itextpdf.kernel.colors.DeviceRgb;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfWriter;
import com.itextpdf.layout.Document;
import com.itextpdf.layout.borders.Border;
import com.itextpdf.layout.borders.SolidBorder;
import com.itextpdf.layout.element.Cell;
import com.itextpdf.layout.element.Image;
import com.itextpdf.layout.element.Paragraph;
import com.itextpdf.layout.element.Table;
import com.itextpdf.layout.property.TextAlignment;
import com.itextpdf.layout.property.VerticalAlignment;
import com.sydevia.caproerp.R;
import com.sydevia.caproerp.adapters.BilledProductListAdapter;
import com.sydevia.caproerp.bottomsheet.BottomSheetShare;
import com.sydevia.caproerp.models.MasterModel;
import com.sydevia.caproerp.models.ProductModel;
import com.sydevia.caproerp.utils.AppDateUtils;
import com.sydevia.caproerp.utils.AppLogger;
import com.sydevia.caproerp.utils.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements PopupMenu.OnMenuItemClickListener so the popup built in the click handler can pass
 * this activity as its listener. Cart state such as cartedItems, numberOfItems and totalAmount,
 * and helpers such as snackBar, toast and round, come from SuperActivity.
 */
public class MasterSuccessActivity extends SuperActivity implements PopupMenu.OnMenuItemClickListener {

    private RecyclerView rvBilledProductList;

    private BilledProductListAdapter billedProductListAdapter;

    /**
     * Anchor view for every snackBar message shown by this screen, including PDF and permission
     * errors.
     */
    private View rlMainLayout;

    /**
     * Label views looked up in initView and given their text there once; nothing later in the
     * class updates them.
     */
    private TextView txtNetTotal, txtPartyName, txtNumberOfProduct, txtDateTime, txtTransactionNo, txtPaymentMethod,
    txtUser, txtNote, txtReceiptNo, txtDate, txtTime, txtSubTotal, txtDiscountAmt, txtTaxAmt, txtNetTotalNew,
            txtCollectedAmt, txtBalance, txtDoneOnText, txtDoneByText;

    private Button btnBack, btnPrint;
    private ImageView ivPopupMenu;

    private JSONObject profileDetails;
    private List<ProductModel> productModelList = new ArrayList<>();
    /**
     * Null until onCreate reads it from the intent. initView and createPdf both dereference it, so
     * the intent must carry a "master_info" extra.
     */
    private MasterModel masterInfo = null;
    /**
     * pageCode picks the label wording. convertedDate and convertedTime are set in initView, and
     * createPdf reuses convertedTime for the invoice header, so createPdf relies on initView
     * having run first.
     */
    private String pageCode, convertedDate, convertedTime;
    /**
     * Net total minus the collected amount. It is computed once in initView and printed both on
     * screen and in the PDF's BALANCE row, so the two always match.
     */
    private double balanceAmt = 0d;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master_success);

        // Both extras are required. pageCode is compared with equals in initView, and masterInfo
        // is dereferenced on the log line just below.
        pageCode = getIntent().getStringExtra("page_code");
        masterInfo = (MasterModel) getIntent().getSerializableExtra("master_info");
        AppLogger.log("P INFO >> "+masterInfo.toString());
        // Must run after masterInfo is assigned, because initView reads it immediately.
        initView();
    }

    private void initView(){

        rvBilledProductList = findViewById(R.id.rv_billed_product_list);
        billedProductListAdapter = new BilledProductListAdapter(this, null, null);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rvBilledProductList.setLayoutManager(linearLayoutManager);
        rvBilledProductList.setAdapter(billedProductListAdapter);
        // The list shows the inherited cartedItems, not products carried in masterInfo, so its
        // rows reflect the cart as it stands when this screen opens.
        billedProductListAdapter.updateData(cartedItems);
        rlMainLayout = findViewById(R.id.rl_main_layout);
        txtNetTotal = findViewById(R.id.txt_net_total);
        txtPartyName = findViewById(R.id.txt_party_name);
        txtNumberOfProduct = findViewById(R.id.txt_number_of_products);
        txtDateTime = findViewById(R.id.txt_date_time);
        txtTransactionNo = findViewById(R.id.txt_transaction_no);
        txtPaymentMethod = findViewById(R.id.txt_payment_method);
        txtUser = findViewById(R.id.txt_user);
        txtNote = findViewById(R.id.txt_note);
        txtReceiptNo = findViewById(R.id.txt_receipt_no);
        txtDate = findViewById(R.id.txt_date);
        txtTime = findViewById(R.id.txt_time);
        txtSubTotal = findViewById(R.id.txt_sub_total);
        txtDiscountAmt = findViewById(R.id.txt_discount_amount);
        txtTaxAmt = findViewById(R.id.txt_tax_amount);
        txtNetTotalNew = findViewById(R.id.txt_net_total_new);
        txtCollectedAmt = findViewById(R.id.txt_collected_amt);
        txtBalance = findViewById(R.id.txt_balance_amt);
        txtDoneOnText = findViewById(R.id.txt_done_on_text);
        txtDoneByText = findViewById(R.id.txt_done_by_text);
        btnBack = findViewById(R.id.btn_back);
        btnPrint = findViewById(R.id.btn_print);
        ivPopupMenu = findViewById(R.id.iv_popup_menu);

        // Amounts are built by plain concatenation: the currency code, the number as Java prints
        // it, then "/-", with no separator. A code "Rs" and a net total of 250.0 show as
        // "Rs250.0/-".
        txtNetTotal.setText(masterInfo.currencyCode+masterInfo.netTotal+"/-");
        txtPartyName.setText(masterInfo.partyName);
        txtNumberOfProduct.setText(masterInfo.numberOfProducts+" "+getString(R.string.items_text));

        // pageCode chooses the wording of the two labels: "PURSE" gets purchase text, "SALES" gets
        // sale text, and any other code gets neutral text.
        if (pageCode.equals("PURSE")){
            txtDoneOnText.setText(getString(R.string.purchase_done_on_text));
            txtDoneByText.setText(getString(R.string.purchase_done_by_text));
        }else if (pageCode.equals("SALES")){
            txtDoneOnText.setText(getString(R.string.sale_done_on_text));
            txtDoneByText.setText(getString(R.string.sale_done_by_text));
        }else {
            txtDoneOnText.setText(getString(R.string.done_on_text));
            txtDoneByText.setText(getString(R.string.done_by_text));
        }

        // The stored timestamp is parsed with the pattern "yyyy-MM-dd HH:mm:ss". The same input
        // pattern is used for the date, the time and the PDF date below, so all of them must
        // change together if the stored format changes.
        txtDateTime.setText(AppDateUtils.getInstance().convertDateToOtherFormat(masterInfo.makedDateTime,"yyyy-MM-dd HH:mm:ss","d MMM, yyyy \u2022 hh:mm aa"));
        txtTransactionNo.setText(masterInfo.activityCode);
        txtPaymentMethod.setText(masterInfo.payMethodName);
        txtUser.setText(masterInfo.addedUserName);
        txtNote.setText(masterInfo.note);
        // Concatenating with an empty string always passes text, so the call resolves to
        // setText(CharSequence) and never to setText(int), which would treat the value as a string
        // resource id.
        txtReceiptNo.setText(""+masterInfo.masterId);

        // Date and time are kept in fields as well as shown, so createPdf can print convertedTime
        // without parsing the timestamp again.
        convertedDate = AppDateUtils.getInstance().convertDateToOtherFormat(masterInfo.makedDateTime,"yyyy-MM-dd HH:mm:ss","d MMM, yyyy");
        convertedTime = AppDateUtils.getInstance().convertDateToOtherFormat(masterInfo.makedDateTime,"yyyy-MM-dd HH:mm:ss","hh:mm aa");
        txtDate.setText(convertedDate);
        txtTime.setText(convertedTime);

        txtSubTotal.setText(masterInfo.currencyCode+masterInfo.subTotal+"/-");
        txtDiscountAmt.setText(masterInfo.currencyCode+masterInfo.discountAmt+"/-");
        txtTaxAmt.setText(masterInfo.currencyCode+masterInfo.taxTotal+"/-");
        txtNetTotalNew.setText(masterInfo.currencyCode+masterInfo.netTotal+"/-");
        txtCollectedAmt.setText(masterInfo.currencyCode+masterInfo.paymentAmt+"/-");

        // Balance is net total minus collected amount. A payment of 300 against a net total of
        // 1000 leaves 700, and overpayment gives a negative balance. round is applied before
        // display because subtracting doubles can leave long binary fractions in the printed text.
        balanceAmt = masterInfo.netTotal-masterInfo.paymentAmt;
        balanceAmt = round(balanceAmt);
        txtBalance.setText(masterInfo.currencyCode+balanceAmt+"/-");

        // ========== OnClickListeners ========== //

        btnBack.setOnClickListener(_click);
        // All three clickable views share the single _click listener, which switches on the
        // clicked view's id.
        btnPrint.setOnClickListener(_click);
        ivPopupMenu.setOnClickListener(_click);
    }

    /**
     * Resets the cart state held in the superclass: it empties cartedItems and zeroes the item
     * count and running totals, then finishes. The reset must happen before leaving; otherwise any
     * later screen reading these fields would still see this transaction's items and totals.
     */
    private void clearAllAndFinish(){
        cartedItems.clear();
        numberOfItems=0;
        totalAmount=0;
        taxAmount=0;
        discountAmount=0;

        finish();
    }

    /**
     * One listener for all clickable views, dispatched on view id. Clicks from any other id fall
     * through the switch and do nothing.
     */
    private final View.OnClickListener _click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_back:
                    clearAllAndFinish();
                    break;

                case R.id.btn_print:
                    snackBar(rlMainLayout,getString(R.string.error_message_not_implemented));
                    break;

                // A new PopupMenu is built on each tap, anchored to the tapped icon. Its item
                // clicks go to onMenuItemClick on this activity.
                case R.id.iv_popup_menu:
                    PopupMenu el_popup = new PopupMenu(MasterSuccessActivity.this, v);
                    el_popup.setOnMenuItemClickListener(MasterSuccessActivity.this);
                    el_popup.inflate(R.menu.main_activity_details_toolbar);
                    el_popup.show();
                    break;
            }
        }
    };

    /**
     * Opens the share sheet and receives the chosen format as a string in the callback. For "PDF",
     * a permission that is already granted leads straight to createPdf. Otherwise a permission
     * request is raised, and its result arrives in onRequestPermissionsResult.
     */
    public void openShareBottomSheet(){
        BottomSheetShare bottomSheetShare = new BottomSheetShare(this,true,false,true);
        bottomSheetShare.setOnApplyClickListener(new BottomSheetShare.onApplyClickListener() {
            @Override
            public void onApplyClickListener(String value) {
                switch (value){
                    case "PDF":
                        if (checkRunTimePermission(101)){
                            try {
                                createPdf();
                            } catch (FileNotFoundException e) {
                                snackBar(rlMainLayout, e.toString());
                                AppLogger.log(e.toString());
                                e.printStackTrace();
                            }
                        }else {
                            requestRunTimePermission(101);
                        }
                        break;

                    case "EXCEL":
                        break;

                    case "IMAGE":
                        break;
                }
            }
        });
        bottomSheetShare.show(getSupportFragmentManager(), null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 102:
                if (grantResults.length > 0) {
                    boolean permissionToWrite = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                    if (permissionToWrite) {
                        try {
                            createPdf();
                        } catch (FileNotFoundException e) {
                            snackBar(rlMainLayout, e.toString());
                            AppLogger.log(e.toString());
                            e.printStackTrace();
                        }
                    } else {
                        // A denial is shown and logged, and nothing is retried. The user has to
                        // choose PDF again from the share sheet.
                        snackBar(rlMainLayout, getString(R.string.error_message_permission_denied));
                        AppLogger.log(getString(R.string.error_message_permission_denied));
                    }
                }
                break;
        }
    }

    /**
     * Builds the invoice and shares it. Tables are filled cell by cell, and iText starts a new row
     * whenever the current row's columns are used up, so the column spans in each row must add up
     * to the table's column count. The file is opened with FileOutputStream before any layout, so
     * a path that cannot be written fails here with FileNotFoundException, which the callers
     * catch.
     */
    private void createPdf() throws FileNotFoundException {

        Calendar cal = Calendar.getInstance();
        // The file name is the current local time to the minute: day-month-year, hours, minutes
        // and an AM/PM marker. Two exports within the same minute get the same name, and the
        // second overwrites the first, because FileOutputStream truncates an existing file.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh:mm aa");
        String file_name = sdf.format(cal.getTime());
        // App-specific external Downloads directory, with the folder_name string resource and a
        // Documents folder appended as subdirectories.
        String filePath = getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + getString(R.string.folder_name) + "/Documents";
        File dir = new File(filePath);

        // The result of mkdirs is not checked. If the directories cannot be created, the
        // FileOutputStream below throws FileNotFoundException to the caller.
        if (!dir.exists())
            dir.mkdirs();

        File file = new File(dir, file_name + ".pdf");

        FileOutputStream fOut = new FileOutputStream(file);

        // RGB components run from 0 to 255. brown_color drives the header text and the thick
        // borders, dark_gray the background of the invoice band, and lighter_gray the thin
        // separators.
        DeviceRgb gray = new DeviceRgb(51, 204, 51);
        DeviceRgb dark_gray = new DeviceRgb(229,229,229);
        DeviceRgb brown_color = new DeviceRgb(161,121, 76);
        DeviceRgb lighter_gray = new DeviceRgb(234, 234, 234);

        // PdfWriter writes through fOut. The bytes are flushed and the file is closed by
        // document.close(), which must run before the file is shared.
        PdfWriter pdfWriter = new PdfWriter(fOut);
        PdfDocument pdfDocument = new PdfDocument(pdfWriter);
        Document document = new Document(pdfDocument);

        // Fourteen columns of 40 points, 560 in all, the same total width as the item tables.
        // Every cell below spans all 14 columns, so each line forms a row of its own.
        Table table_1 = new Table(new float[]{40f, 40f, 40f, 40f, 40f, 40f, 40f, 40f, 40f, 40f, 40f, 40f, 40f, 40f});
        table_1.setTextAlignment(TextAlignment.LEFT);
        table_1.setVerticalAlignment(VerticalAlignment.MIDDLE);

        Bitmap bitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.img_certified)).getBitmap();
        ByteArrayOutputStream  bitmapData = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.PNG, 100 , bitmapData);
        ImageData data = ImageDataFactory.createRawImage(bitmapData.toByteArray());
        Image imageCert = new Image(data);
        imageCert.setWidth(100f);

        // The branch name is the bold, enlarged title line at the top of the invoice.
        Cell cell = new Cell(1, 14).add(new Paragraph(getValuesFromSharedPref("branch_name"))
                .setBold().setFontSize(22).setFontColor(brown_color))
                .setTextAlignment(TextAlignment.CENTER)
                .setBorder(Border.NO_BORDER);
        table_1.addCell(cell);

        // The address line joins four stored values with ", " in a fixed order: address, location,
        // state, country.
        cell = new Cell(1, 14).add(new Paragraph(
                getValuesFromSharedPref("branch_address") + ", " +
                        getValuesFromSharedPref("branch_location") + ", " +
                        getValuesFromSharedPref("state_name") + ", " +
                        getValuesFromSharedPref("country_name")
                        ))
                .setTextAlignment(TextAlignment.CENTER)
                .setBorder(Border.NO_BORDER);
        table_1.addCell(cell);

        cell = new Cell(1, 14).add(new Paragraph("Mobile: "+getValuesFromSharedPref("branch_contact_no")+"     GSTIN: "+getValuesFromSharedPref("branch_gst_in")))
                .setTextAlignment(TextAlignment.CENTER)
                .setBorder(Border.NO_BORDER);
        table_1.addCell(cell);


        // Three 186-point columns, 558 in all, hold the invoice number on the left, the date in
        // the centre and the time on the right. They sit on a shaded band with a 7-point brown top
        // border.
        Table table_invoice_details = new Table(new float[]{186f, 186f, 186f});
        SolidBorder border_top = new SolidBorder(brown_color, 7);
        table_invoice_details.setBackgroundColor(dark_gray).setMarginTop(10f).setVerticalAlignment(VerticalAlignment.MIDDLE).setBorderTop(border_top);

        cell = new Cell(1, 1).add(new Paragraph("Invoice No: "+masterInfo.masterId).setPaddingTop(8).setPaddingBottom(8).setPaddingLeft(5))
                .setBorder(Border.NO_BORDER)
                .setTextAlignment(TextAlignment.LEFT);
        table_invoice_details.addCell(cell);

        // The date is reformatted from the same stored pattern used on screen, but into
        // day-month-year digits. The time cell below reuses convertedTime from initView.
        cell = new Cell(1, 1).add(new Paragraph("Invoice Date: "+AppDateUtils.getInstance().convertDateToOtherFormat(masterInfo.makedDateTime,"yyyy-MM-dd HH:mm:ss","dd-MM-yyyy")).setPaddingTop(8).setPaddingBottom(8))
                .setBorder(Border.NO_BORDER)
                .setTextAlignment(TextAlignment.CENTER);
        table_invoice_details.addCell(cell);

        cell = new Cell(1, 1).add(new Paragraph("Time: "+convertedTime).setPaddingTop(8).setPaddingBottom(8).setPaddingRight(5))
                .setBorder(Border.NO_BORDER)
                .setTextAlignment(TextAlignment.RIGHT);
        table_invoice_details.addCell(cell);

        // A single 560-point column, with one row for the "Bill To," label and one for the party
        // name.
        Table table_party_details = new Table(new float[]{560f});
        table_party_details.setMarginTop(10f);

        cell = new Cell().add(new Paragraph("Bill To,"))
                .setBold()
                .setBorder(Border.NO_BORDER);
        table_party_details.addCell(cell);

        cell = new Cell().add(new Paragraph(masterInfo.partyName))
                .setBorder(Border.NO_BORDER);
        table_party_details.addCell(cell);

        // Six columns totalling 560 points. table_4, table_5 and table_6 repeat exactly these
        // widths, so item rows, totals and summary line up under these headings, and the four
        // arrays must change together.
        Table table_3 = new Table(new float[]{62f, 150f, 84f, 84f, 84f, 96f});

        SolidBorder line_separator = new SolidBorder(brown_color, 4);
        SolidBorder line_separator_gray = new SolidBorder(lighter_gray, 4);

        // A heavy brown line runs above the headings and a lighter gray line below them.
        table_3.setMarginTop(10f).setBorderTop(line_separator).setBorderBottom(line_separator_gray);

        cell = new Cell().add(new Paragraph("SL NO.").setBold().setPaddingTop(7).setPaddingBottom(7))
                .setBorder(Border.NO_BORDER);
        table_3.addCell(cell);

        cell = new Cell().add(new Paragraph("ITEMS").setBold().setPaddingTop(7).setPaddingBottom(7))
                .setBorder(Border.NO_BORDER);
        table_3.addCell(cell);

        cell = new Cell().add(new Paragraph("QTY.").setBold().setPaddingTop(7).setPaddingBottom(7))
                .setTextAlignment(TextAlignment.CENTER)
                .setBorder(Border.NO_BORDER);
        table_3.addCell(cell);

        cell = new Cell().add(new Paragraph("RATE").setBold().setPaddingTop(7).setPaddingBottom(7))
                .setTextAlignment(TextAlignment.CENTER)
                .setBorder(Border.NO_BORDER);
        table_3.addCell(cell);

        cell = new Cell().add(new Paragraph("TAX").setBold().setPaddingTop(7).setPaddingBottom(7))
                .setTextAlignment(TextAlignment.CENTER)
                .setBorder(Border.NO_BORDER);
        table_3.addCell(cell);

        cell = new Cell().add(new Paragraph("AMOUNT").setBold().setPaddingTop(7).setPaddingBottom(7))
                .setTextAlignment(TextAlignment.RIGHT)
                .setBorder(Border.NO_BORDER);
        table_3.addCell(cell);

        Table table_4 = new Table(new float[]{62f, 150f, 84f, 84f, 84f, 96f});
        SolidBorder light_gray_separator = new SolidBorder(lighter_gray, 1);
        // Sums item quantities for the totals row. Because it is a double, quantities 2, 1 and 4
        // print as "7.0".
        double totalQty = 0;

        // Adds one six-cell row per cart item, in cart order, numbered from 1. The rows come from
        // cartedItems, so the PDF must be built before clearAllAndFinish empties the cart. An
        // empty cart gives no rows and a total quantity of 0.0.
        for (int i=0; i < cartedItems.size(); i++){

            ProductModel p = cartedItems.get(i);
            cell = new Cell().add(new Paragraph(String.valueOf(i+1)).setPaddingTop(5).setPaddingBottom(5))
                    .setBorder(Border.NO_BORDER)
                    .setBorderBottom(light_gray_separator);
            table_4.addCell(cell);

            cell = new Cell().add(new Paragraph(p.productName).setPaddingTop(5).setPaddingBottom(5))
                    .setBorder(Border.NO_BORDER)
                    .setBorderBottom(light_gray_separator);
            table_4.addCell(cell);

            cell = new Cell().add(new Paragraph(p.quantity+"").setPaddingTop(5).setPaddingBottom(5))
                    .setTextAlignment(TextAlignment.CENTER)
                    .setBorder(Border.NO_BORDER)
                    .setBorderBottom(light_gray_separator);
            table_4.addCell(cell);

            cell = new Cell().add(new Paragraph( masterInfo.currencyCode +p.price).setPaddingTop(5).setPaddingBottom(5))
                    .setTextAlignment(TextAlignment.CENTER)
                    .setBorder(Border.NO_BORDER)
                    .setBorderBottom(light_gray_separator);
            table_4.addCell(cell);

            cell = new Cell().add(new Paragraph( masterInfo.currencyCode +p.tax).setPaddingTop(5).setPaddingBottom(5))
                    .setTextAlignment(TextAlignment.CENTER)
                    .setBorder(Border.NO_BORDER)
                    .setBorderBottom(light_gray_separator);
            table_4.addCell(cell);

            // The row amount is quantity times price, with tax not included. A quantity of 3 at a
            // price of 20 gives an amount of 60.
            cell = new Cell().add(new Paragraph( masterInfo.currencyCode +(p.quantity*p.price)).setPaddingTop(5).setPaddingBottom(5))
                    .setTextAlignment(TextAlignment.RIGHT)
                    .setBorder(Border.NO_BORDER)
                    .setBorderBottom(light_gray_separator);
            table_4.addCell(cell);

            totalQty += p.quantity;
        }

        // Spans 2+1+1+1+1 fill the six columns: the label sits over SL NO. and ITEMS, then come
        // the quantity total, a blank under RATE, the tax total under TAX and masterInfo.subTotal
        // under AMOUNT. The subtotal is taken from masterInfo, not summed from the rows above.
        Table table_5 = new Table(new float[]{62f, 150f, 84f, 84f, 84f, 96f});
        table_5.setMarginTop(20f).setBorderTop(line_separator_gray).setBorderBottom(line_separator);

        cell = new Cell(1, 2).add(new Paragraph("SUB TOTAL").setBold().setPaddingTop(7).setPaddingBottom(7))
                .setBorder(Border.NO_BORDER);
        table_5.addCell(cell);

        cell = new Cell().add(new Paragraph(""+totalQty).setBold().setPaddingTop(7).setPaddingBottom(7))
                .setTextAlignment(TextAlignment.CENTER)
                .setBorder(Border.NO_BORDER);
        table_5.addCell(cell);

        cell = new Cell().add(new Paragraph("").setBold().setPaddingTop(7).setPaddingBottom(7))
                .setTextAlignment(TextAlignment.CENTER)
                .setBorder(Border.NO_BORDER);
        table_5.addCell(cell);

        cell = new Cell().add(new Paragraph( masterInfo.currencyCode +masterInfo.taxTotal).setBold().setPaddingTop(7).setPaddingBottom(7))
                .setTextAlignment(TextAlignment.CENTER)
                .setBorder(Border.NO_BORDER);
        table_5.addCell(cell);

        cell = new Cell().add(new Paragraph( masterInfo.currencyCode +masterInfo.subTotal).setBold().setPaddingTop(7).setPaddingBottom(7))
                .setTextAlignment(TextAlignment.RIGHT)
                .setBorder(Border.NO_BORDER);
        table_5.addCell(cell);

        // Each summary row is a blank span over the first two columns, a blank third column, a
        // label spanning RATE and TAX, and a value under AMOUNT. The first row puts "Bank Details"
        // in the leading span instead of a blank.
        Table table_6 = new Table(new float[]{62f, 150f, 84f, 84f, 84f, 96f});
        table_6.setMarginTop(10f);

        cell = new Cell(1, 2).add(new Paragraph("Bank Details").setBold())
                .setBorder(Border.NO_BORDER);
        table_6.addCell(cell);

        cell = new Cell().add(new Paragraph(""))
                .setBorder(Border.NO_BORDER);
        table_6.addCell(cell);

        cell = new Cell(1, 2).add(new Paragraph("NO. ITEMS"))
                .setTextAlignment(TextAlignment.RIGHT)
                .setBorder(Border.NO_BORDER);
        table_6.addCell(cell);

        cell = new Cell().add(new Paragraph(""+masterInfo.numberOfProducts))
                .setTextAlignment(TextAlignment.RIGHT)
                .setBorder(Border.NO_BORDER);
        table_6.addCell(cell);

        cell = new Cell(1, 2).add(new Paragraph(""))
                .setBorder(Border.NO_BORDER);
        table_6.addCell(cell);

        cell = new Cell().add(new Paragraph(""))
                .setBorder(Border.NO_BORDER);
        table_6.addCell(cell);

        cell = new Cell(1, 2).add(new Paragraph("SUB TOTAL"))
                .setTextAlignment(TextAlignment.RIGHT)
                .setBorder(Border.NO_BORDER);
        table_6.addCell(cell);

        // This SUB TOTAL includes tax. A subTotal of 200 and a taxTotal of 36 show as 236, while
        // TAXABLE AMOUNT below shows the 200 alone.
        cell = new Cell().add(new Paragraph( masterInfo.currencyCode +(masterInfo.subTotal+masterInfo.taxTotal)))
                .setTextAlignment(TextAlignment.RIGHT)
                .setBorder(Border.NO_BORDER);
        table_6.addCell(cell);

        cell = new Cell(1, 2).add(new Paragraph(""))
                .setBorder(Border.NO_BORDER);
        table_6.addCell(cell);

        cell = new Cell().add(new Paragraph(""))
                .setBorder(Border.NO_BORDER);
        table_6.addCell(cell);

        cell = new Cell(1, 2).add(new Paragraph("TAXABLE AMOUNT"))
                .setTextAlignment(TextAlignment.RIGHT)
                .setBorder(Border.NO_BORDER);
        table_6.addCell(cell);

        cell = new Cell().add(new Paragraph( masterInfo.currencyCode + masterInfo.subTotal))
                .setTextAlignment(TextAlignment.RIGHT)
                .setBorder(Border.NO_BORDER);
        table_6.addCell(cell);

        cell = new Cell(1, 2).add(new Paragraph(""))
                .setBorder(Border.NO_BORDER);
        table_6.addCell(cell);

        cell = new Cell().add(new Paragraph(""))
                .setBorder(Border.NO_BORDER);
        table_6.addCell(cell);

        cell = new Cell(1, 2).add(new Paragraph("TAX AMOUNT"))
                .setTextAlignment(TextAlignment.RIGHT)
                .setBorder(Border.NO_BORDER);
        table_6.addCell(cell);

        cell = new Cell().add(new Paragraph( masterInfo.currencyCode +masterInfo.taxTotal))
                .setTextAlignment(TextAlignment.RIGHT)
                .setBorder(Border.NO_BORDER);
        table_6.addCell(cell);

        cell = new Cell(1, 2).add(new Paragraph(""))
                .setBorder(Border.NO_BORDER);
        table_6.addCell(cell);

        cell = new Cell().add(new Paragraph(""))
                .setBorder(Border.NO_BORDER);
        table_6.addCell(cell);

        cell = new Cell(1, 2).add(new Paragraph("DISCOUNT").setPaddingBottom(7))
                .setTextAlignment(TextAlignment.RIGHT)
                .setBorder(Border.NO_BORDER)
                .setBorderBottom(light_gray_separator);
        table_6.addCell(cell);

        cell = new Cell().add(new Paragraph( masterInfo.currencyCode +masterInfo.discountAmt).setPaddingBottom(7))
                .setTextAlignment(TextAlignment.RIGHT)
                .setBorder(Border.NO_BORDER)
                .setBorderBottom(light_gray_separator);
        table_6.addCell(cell);

        cell = new Cell(1, 2).add(new Paragraph(""))
                .setBorder(Border.NO_BORDER);
        table_6.addCell(cell);

        cell = new Cell().add(new Paragraph(""))
                .setBorder(Border.NO_BORDER);
        table_6.addCell(cell);

        cell = new Cell(1, 2).add(new Paragraph("GRAND TOTAL").setPaddingBottom(7).setPaddingTop(7).setBold())
                .setTextAlignment(TextAlignment.RIGHT)
                .setBorder(Border.NO_BORDER)
                .setBorderBottom(light_gray_separator);
        table_6.addCell(cell);

        cell = new Cell().add(new Paragraph( masterInfo.currencyCode +masterInfo.netTotal).setPaddingBottom(7).setPaddingTop(7).setBold())
                .setTextAlignment(TextAlignment.RIGHT)
                .setBorder(Border.NO_BORDER)
                .setBorderBottom(light_gray_separator);
        table_6.addCell(cell);

        cell = new Cell(1, 2).add(new Paragraph(""))
                .setBorder(Border.NO_BORDER);
        table_6.addCell(cell);

        cell = new Cell().add(new Paragraph(""))
                .setBorder(Border.NO_BORDER);
        table_6.addCell(cell);

        cell = new Cell(1, 2).add(new Paragraph("RECEIVED AMOUNT").setPaddingBottom(7).setPaddingTop(7))
                .setTextAlignment(TextAlignment.RIGHT)
                .setBorder(Border.NO_BORDER)
                .setBorderBottom(light_gray_separator);
        table_6.addCell(cell);

        cell = new Cell().add(new Paragraph( masterInfo.currencyCode +masterInfo.paymentAmt).setPaddingBottom(7).setPaddingTop(7))
                .setTextAlignment(TextAlignment.RIGHT)
                .setBorder(Border.NO_BORDER)
                .setBorderBottom(light_gray_separator);
        table_6.addCell(cell);

        cell = new Cell(1, 2).add(new Paragraph(""))
                .setBorder(Border.NO_BORDER);
        table_6.addCell(cell);

        cell = new Cell().add(new Paragraph(""))
                .setBorder(Border.NO_BORDER);
        table_6.addCell(cell);

        cell = new Cell(1, 2).add(new Paragraph("BALANCE").setPaddingBottom(7).setPaddingTop(7).setBold())
                .setTextAlignment(TextAlignment.RIGHT)
                .setBorder(Border.NO_BORDER)
                .setBorderBottom(light_gray_separator);
        table_6.addCell(cell);

        // balanceAmt comes from initView, so the printed balance matches the on-screen balance.
        cell = new Cell().add(new Paragraph( masterInfo.currencyCode +balanceAmt).setPaddingBottom(7).setPaddingTop(7).setBold())
                .setTextAlignment(TextAlignment.RIGHT)
                .setBorder(Border.NO_BORDER)
                .setBorderBottom(light_gray_separator);
        table_6.addCell(cell);

        // Spans of 6, then 2+4, then 6: a notes heading, a thank-you line followed by a blank
        // filler, and a right-aligned signatory line.
        cell = new Cell(1, 6).add(new Paragraph("Notes").setBold())
                .setBorder(Border.NO_BORDER);
        table_6.addCell(cell);

        cell = new Cell(1, 2).add(new Paragraph("Thank you for shopping with us."))
                .setBorder(Border.NO_BORDER);
        table_6.addCell(cell);

        cell = new Cell(1, 4).add(new Paragraph(""))
                .setBorder(Border.NO_BORDER);
        table_6.addCell(cell);

        cell = new Cell(1, 6).add(new Paragraph("(Authorised Signatory)").setBold())
                .setTextAlignment(TextAlignment.RIGHT)
                .setBorder(Border.NO_BORDER);
        table_6.addCell(cell);

        cell = new Cell(1, 4).add(new Paragraph(""))
                .setBorder(Border.NO_BORDER);
        table_6.addCell(cell);

        // The order of these add calls sets the vertical order on the page. Each table flows after
        // the previous one, separated by its top margin.
        document.add(table_1);
        document.add(table_invoice_details);
        document.add(table_party_details);
        document.add(table_3);
        document.add(table_4);
        document.add(table_5);
        document.add(table_6);

        //close document
        document.close();

        // The file is shared only after document.close, so the file on disk is complete when
        // another app reads it.
        AppUtils.sharePDFFile(this,file);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Running this after the default back handling makes a system back press reset the cart
        // just as btn_back does.
        clearAllAndFinish();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch(menuItem.getItemId()) {

            case R.id.it_edit:
                toast("item2");
                break;

            case R.id.it_delete:
                toast("item3");
                break;

            case R.id.it_share:
                openShareBottomSheet();
                break;
        }
        return true;
    }
}
