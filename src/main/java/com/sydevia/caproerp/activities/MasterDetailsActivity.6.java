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
package com.sydevia.caproerp.activities;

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
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Activity that keeps one invoice's data in fields and renders it to a PDF; the render method
 * reads these fields rather than taking parameters, so they act as its shared input state.
 */
public class MasterDetailsActivity extends SuperActivity implements PopupMenu.OnMenuItemClickListener{

    /**
     * Printed as it stands after the invoice time label; the PDF method never sets or formats it,
     * so whatever string is stored here appears on the page.
     */
    private String convertedTime;

    /**
     * Each element becomes one row of the item table, in list order. An empty list still produces
     * a valid PDF, with no item rows and a total quantity of 0.0.
     */
    private List<ProductModel> productModelList = new ArrayList<>();
    /**
     * Starts null but is dereferenced with no check throughout the PDF method (invoiceNo,
     * tableCode, totals, returnedMasterId), so it must be assigned before rendering.
     */
    private MasterModel masterInfo = null;

    /**
     * When true, the summary gets a discount row between the CGST row and the grand total. It
     * defaults to true, so the row appears unless this is cleared first.
     */
    private boolean discountOption = true;
    /**
     * Formats every money amount on the invoice. It starts null and is used unconditionally, so it
     * must be set before the PDF is built.
     */
    private DecimalFormat decimalFormat = null;
    /**
     * Printed only in the balance rows, which appear only when partyBalanceInPrint equals "1";
     * otherwise this value has no effect on the output.
     */
    private double partyOldBalance = 0.0;
    /**
     * Shown as the party's total balance in the last balance row; like the old balance, it is
     * printed only when partyBalanceInPrint is "1".
     */
    private double partyCurrentBalance = 0.0;
    /**
     * Printed as the bold 18-point brown title, but only when the printer header option is "1";
     * with any other option the branch block is left out entirely.
     */
    private String branchName = "";
    /**
     * Caption and license lines are printed only when the string is non-empty and not the literal
     * text "null", so a stored "null" hides the line.
     */
    private String branchCaption = "";
    private String branchLicense = "";
    /**
     * Only the exact string "1" turns on the four balance rows; the default empty string or any
     * other value hides them.
     */
    private String partyBalanceInPrint = "";
    /**
     * One of these four header texts is chosen by masterInfo.tableCode and printed under the
     * branch block, subject to the same empty and "null" checks as the caption.
     */
    private String printerHeaderSalesText = "";
    private String printerHeaderSalesReturnText = "";
    private String printerHeaderPurchaseText = "";
    private String printerHeaderPurchaseReturnText = "";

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

        // The writer targets the file directly; content is written as tables are added, and the
        // file is complete only after document.close().
        PdfWriter pdfWriter = new PdfWriter(file);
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

}
