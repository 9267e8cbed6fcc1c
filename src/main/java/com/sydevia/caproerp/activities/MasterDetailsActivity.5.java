package com.sydevia.caproerp.activities;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.widget.PopupMenu;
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
import com.sydevia.caproerp.R;
import com.sydevia.caproerp.models.MasterModel;
import com.sydevia.caproerp.models.ProductModel;
import com.sydevia.caproerp.utils.AppDateUtils;
import com.sydevia.caproerp.utils.AppUtils;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Holds one master record and its product lines, plus the branch and print settings read for it,
 * and renders them into a shareable PDF invoice through createPdf.
 */
public class MasterDetailsActivity extends SuperActivity implements PopupMenu.OnMenuItemClickListener {

    /**
     * Item rows of the invoice, printed in list order with serial numbers starting at 1; an empty
     * list prints the item header with no rows and a quantity total of 0.0.
     */
    private List<ProductModel> productModelList = new ArrayList<>();
    /**
     * Starts as null and createPdf dereferences it throughout, so it must be assigned before a PDF
     * is built.
     */
    private MasterModel masterInfo = null;

    /**
     * Defaults to true, so the discount row is printed in the totals block unless something clears
     * this flag first.
     */
    private boolean discountOption = true;

    /**
     * Starts as null and formats every amount in the PDF, so it must be assigned before createPdf
     * runs or the first item row throws.
     */
    private DecimalFormat decimalFormat = null;

    /**
     * Printed as is after the invoice time label; createPdf does not compute or reformat it.
     */
    private String convertedTime;
    /**
     * Printed only when partyBalanceInPrint equals "1": the old balance above the received amount
     * and the current balance as the party's total.
     */
    private double partyOldBalance = 0, partyCurrentBalance = 0;

    /**
     * Inserted between parentheses and followed by a percent sign in the tax label, so the value
     * is shown as "(value%)" exactly as stored.
     */
    private String taxPercInWords;
    /**
     * Empty defaults mean the caption and license rows are left out unless these are set, because
     * those rows are skipped for "" and for the literal text "null".
     */
    private String branchName = "", branchCaption = "", branchLicense="", partyBalanceInPrint = "";
    /**
     * One optional header line per table code; createPdf prints at most one of these, chosen by
     * masterInfo.tableCode.
     */
    private String printerHeaderSalesText = "", printerHeaderSalesReturnText = "", printerHeaderPurchaseText = "", printerHeaderPurchaseReturnText = "";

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
        new FileOutputStream(pdfFile);
        DeviceRgb green = new DeviceRgb(51, 204, 51);
        DeviceRgb backgroundColor = new DeviceRgb(229, 229, 229);
        DeviceRgb colorBrown = new DeviceRgb(161, 121, 76);
        // Despite its name, this colour is only used for the thin row dividers and the borders
        // between the item header and the totals.
        DeviceRgb fontColorLegalDetails = new DeviceRgb(234, 234, 234);

        // The writer, PDF document and layout Document are chained; everything added to document
        // is written through to pdfFile only when document.close runs at the end.
        PdfWriter writer = new PdfWriter(pdfFile);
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
}
