/*
 * Shows a tax report list for one kind of document (sales, purchase, or either kind of return)
 * with on-screen totals, and exports the held list as a shared PDF. Rows and totals arrive from
 * outside through applyData, which swaps the adapter data and redraws the summary. cancelShimmer
 * then ends the loading state and shows either the list with its summary or the error layout,
 * while onSearch filters only through the adapter. onViewCreated must run first, since applyData,
 * cancelShimmer, onSearch and shareList all use the views, adapter and number format it sets up.
 * The PDF recomputes its totals from the held list instead of using the totals given to applyData.
 */
package com.sydevia.caproerp.fragments;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.itextpdf.kernel.colors.DeviceRgb;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfWriter;
import com.itextpdf.layout.Document;
import com.itextpdf.layout.borders.Border;
import com.itextpdf.layout.borders.SolidBorder;
import com.itextpdf.layout.element.Cell;
import com.itextpdf.layout.element.Paragraph;
import com.itextpdf.layout.element.Table;
import com.itextpdf.layout.property.TextAlignment;
import com.itextpdf.layout.property.VerticalAlignment;
import com.sydevia.caproerp.R;
import com.sydevia.caproerp.adapters.TaxReportListAdapter;
import com.sydevia.caproerp.models.MasterModel;
import com.sydevia.caproerp.utils.AppDateUtils;
import com.sydevia.caproerp.utils.AppLogger;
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

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class TaxReportFragment extends SuperFragment {
    private RecyclerView rvTaxList;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TaxReportListAdapter taxReportListAdapter;
    /**
     * cancelShimmer shows liErrorLayout or liSummary depending on whether loading succeeded.
     */
    private View liErrorLayout,liSummary,rlMainLayout;
    /**
     * Reference to the rows last given to applyData. It starts empty, so a PDF made before any
     * data has only headers and zero totals, and cancelShimmer(false) rebinds the adapter to it.
     */
    private List<MasterModel> invoiceModelList = new ArrayList<>();
    private TextView txtSubTotal,txtTaxTotal,txtDiscount,txtNetTotal;
    /**
     * currencyCode prefixes each on-screen total. startDate and endDate are both set to today in
     * onViewCreated and printed as the PDF's date range.
     */
    private String currencyCode = "",startDate,endDate;
    /**
     * Totals supplied by the caller of applyData and shown by setCalculation; the PDF footer does
     * not read them.
     */
    private double totalSubTotal = 0,totalTax=0,totalDiscount=0,totalNetTotal=0;
    private String type;
    /**
     * Built in onViewCreated from the saved decimal_format setting and used for every amount on
     * screen and in the PDF; it is null before that.
     */
    private DecimalFormat decimalFormat = null;
    private String defDecimalFormat = "";

    /**
     * Passed to the list adapter in onViewCreated; each message it receives is logged with its
     * what code.
     */
    private final Handler _handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AppLogger.log("CLICKED >>>> "+msg.what);
            if (msg.obj instanceof MasterModel) {
                MasterModel model = (MasterModel) msg.obj;
                switch (msg.what) {

                }
            }
        }
    };

    /**
     * Type is taken through a constructor argument and kept in the arguments, so a fragment
     * recreated by the system with the no-argument constructor gets it back.
     */
    public TaxReportFragment(String type){
        this.type = type;
        Bundle arguments = new Bundle();
        arguments.putString("type", type);
        setArguments(arguments);
    }

    public TaxReportFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // createPdf picks its title and party column heading from this value.
        type = getArguments().getString("type");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_tax_report, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rvTaxList       = view.findViewById(R.id.rv_tax_list);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_to_refresh);
        liErrorLayout   = view.findViewById(R.id.li_error_layout);
        rlMainLayout    = view.findViewById(R.id.rl_main_layout);
        txtSubTotal     = view.findViewById(R.id.txt_sub_total);
        txtTaxTotal     = view.findViewById(R.id.txt_tax_total);
        txtDiscount     = view.findViewById(R.id.txt_discount);
        txtNetTotal     = view.findViewById(R.id.txt_net_total);
        liSummary       = view.findViewById(R.id.li_summary);

        // The adapter starts with no rows. The handler lets it send messages back here, and
        // cancelShimmer clears its shimmer flag.
        taxReportListAdapter = new TaxReportListAdapter(getMActivity(),null,_handler);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());

        rvTaxList.setLayoutManager(manager);
        rvTaxList.setAdapter(taxReportListAdapter);

        // The saved decimal_format setting becomes the DecimalFormat used for all amounts, so the
        // screen and the PDF round the same way.
        defDecimalFormat = getMActivity().getValuesFromSharedPref("decimal_format");
        decimalFormat = getMActivity().changeDecimalFormat(defDecimalFormat);

        // Both ends of the range are today's date in yyyy-MM-dd form. Nothing here changes them,
        // so the PDF header reads today - To - today.
        startDate   = AppDateUtils.getInstance().getCurrentDateAndTime("yyyy-MM-dd");
        endDate     = AppDateUtils.getInstance().getCurrentDateAndTime("yyyy-MM-dd");
        currencyCode = getMActivity().getValuesFromSharedPref("currency_code");

        // Pulling to refresh only hides the spinner again; no reload is started from here.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });


    }

    /**
     * Keeps the given list reference for later PDF export, hands it to the adapter and redraws,
     * then stores and displays the totals. The totals are taken as given and not checked against
     * the list.
     */
    public void applyData(List<MasterModel> _invoiceModelList,double _totalSubTotal,double _totalTax,double _totalDiscount,double _totalNetTotal){
        this.invoiceModelList = _invoiceModelList;
        taxReportListAdapter.updateData(_invoiceModelList);
        taxReportListAdapter.notifyDataSetChanged();

        this.totalSubTotal = _totalSubTotal;
        this.totalTax = _totalTax;
        this.totalDiscount = _totalDiscount;
        this.totalNetTotal = _totalNetTotal;

        setCalculation();
    }

    /**
     * Passes the search text to the adapter's Filter. Under the Android Filter contract, filtering
     * runs off the main thread and results are published later.
     */
    public void onSearch(String key){
        taxReportListAdapter.getFilter().filter(key);

    }

    /**
     * Each total is the currency code joined directly to the formatted number with no separator.
     * For example, a code of "$" and a DecimalFormat of 0.00 turn 1234.5 into "$1234.50".
     */
    private void setCalculation(){
        txtSubTotal.setText(currencyCode + decimalFormat.format(totalSubTotal));
        txtTaxTotal.setText(currencyCode + decimalFormat.format(totalTax));
        txtDiscount.setText(currencyCode + decimalFormat.format(totalDiscount));
        txtNetTotal.setText(currencyCode + decimalFormat.format(totalNetTotal));
    }

    /**
     * Resets only the stored totals; the TextViews keep their old text until setCalculation runs
     * again.
     */
    private void clearCalculation(){
        totalSubTotal = 0;
        totalTax = 0;
        totalDiscount = 0;
        totalNetTotal = 0;
    }

    /**
     * Ends the loading state by stopping the refresh spinner, clearing the adapter's shimmer flag
     * and unfreezing the list. It then shows the list and summary on success, or the error layout
     * on failure.
     */
    public void cancelShimmer(boolean isSuccess){
        mSwipeRefreshLayout.setRefreshing(false);
        taxReportListAdapter.isShimmer = false;
        // Unfreezing lets the RecyclerView lay out and scroll again.
        rvTaxList.setLayoutFrozen(false);
        if(isSuccess)
        {
            rvTaxList.setVisibility(View.VISIBLE);
            liErrorLayout.setVisibility(View.GONE);
            liSummary.setVisibility(View.VISIBLE);
        }
        else
        {
            // On failure the adapter is rebound to the rows from the last applyData, or to the
            // initial empty list if none came.
            taxReportListAdapter.updateData(invoiceModelList);
            rvTaxList.setVisibility(View.GONE);
            liErrorLayout.setVisibility(View.VISIBLE);
            liSummary.setVisibility(View.GONE);
        }
    }

    /**
     * Builds and shares the PDF. If the file cannot be opened, the exception is only printed, so
     * nothing is shared and the user sees no message.
     */
    public void shareList() {
        try {
            createPdf();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Lays out four tables in one PDF: a branch header, a column header row, one row per held
     * invoice, and a footer of summed amounts. It writes the result under the app's downloads
     * folder and passes the file to AppUtils for sharing.
     */
    private void createPdf() throws FileNotFoundException {
        AppLogger.log(invoiceModelList.toString());

        String partyCapText = "";
        String title = "";

        // Any other type leaves the title and party heading as empty strings, so those cells print
        // blank.
        if(type.equals("sales")) {
            partyCapText = getString(R.string.customer_cap_text);
            title        = getString(R.string.sales_tax_report_cap_text);
        }else if(type.equals("purchase")) {
            partyCapText = getString(R.string.supplier_cap_text);
            title        = getString(R.string.purchase_tax_report_cap_text);
        }else if(type.equals("sales_return")){
            partyCapText = getString(R.string.customer_cap_text);
            title        = getString(R.string.sales_return_tax_report_cap_text);
        }else if(type.equals("purchase_return")){
            partyCapText = getString(R.string.supplier_cap_text);
            title        = getString(R.string.purchase_return_tax_report_cap_text);
        }

        Calendar calendar = Calendar.getInstance();
        // The timestamp goes into the file name at minute resolution. Two exports in the same
        // minute get the same name, and the second overwrites the first because FileOutputStream
        // truncates an existing file.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh:mm aa");
        String _date = sdf.format(calendar.getTime());

        // App-specific external storage from getExternalFilesDir: the downloads folder, then the
        // app's folder name, then Documents.
        String path = getMActivity().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + getString(R.string.folder_name) + "/Documents";
        // Create dir
        File dir = new File(path);
        // mkdirs also creates any missing parent folders.
        if (!dir.exists())
            dir.mkdirs();

        File file = new File(path, "tax_report_" + _date + ".pdf");
        // The PdfWriter writes through this stream, and document.close() closes it.
        OutputStream outputStream = new FileOutputStream(file);

        // lightBrown colours the branch name and the thick border above the header row.
        // backgroundBrown colours the separators under the header row, between body rows and above
        // the footer.
        DeviceRgb lightGreen = new DeviceRgb(51, 204, 51);
        DeviceRgb backgroundGrey = new DeviceRgb(229, 229, 229);
        DeviceRgb lightBrown = new DeviceRgb(161, 121, 76);
        DeviceRgb backgroundBrown = new DeviceRgb(234, 234, 234);

        // Each object wraps the one before: PdfWriter writes into the stream, PdfDocument holds
        // the pages, and Document lays elements out onto them.
        PdfWriter writer = new PdfWriter(outputStream);

        PdfDocument pdf = new PdfDocument(writer);
        Document document = new Document(pdf);

        // Fourteen equal 40-unit columns. The branch name spans all 14, and each later row pairs a
        // 7-column left cell (address, then contact and VAT number) with a 7-column right cell
        // (title, then the date range).
        float[] units = new float[]{40f, 40f, 40f,40f, 40f, 40f,40f, 40f, 40f,40f, 40f, 40f,40f, 40f};
        Table balanceSheetTable = new Table(units).setTextAlignment(TextAlignment.LEFT).setVerticalAlignment(VerticalAlignment.MIDDLE);
        balanceSheetTable.setMarginTop(0);

        // Branch name, address, state, country, contact number and VAT number are read from shared
        // preferences each time the PDF is built.
        balanceSheetTable.addCell(new  Cell(1,14).add(
                        new Paragraph(getMActivity().getValuesFromSharedPref("branch_name")).setBold().setFontSize(15).setFontColor(lightBrown)
                )
                .setTextAlignment(TextAlignment.LEFT)
                .setBorder(Border.NO_BORDER));

        balanceSheetTable.addCell(new  Cell(1,7).add(
                        new Paragraph(getMActivity().getValuesFromSharedPref("branch_address")+", "+
                                getMActivity().getValuesFromSharedPref("state_name")+", "+
                                getMActivity().getValuesFromSharedPref("country_name")).setFontSize(11).setPaddingTop(0).setPaddingBottom(0)
                )
                .setTextAlignment(TextAlignment.LEFT)
                .setBorder(Border.NO_BORDER));

        balanceSheetTable.addCell(new  Cell(1,7).add(
                        new Paragraph(title).setFontSize(11).setPaddingTop(0).setPaddingBottom(0)
                )
                .setTextAlignment(TextAlignment.RIGHT)
                .setBorder(Border.NO_BORDER));

        balanceSheetTable.addCell(new  Cell(1,7).add(
                        new Paragraph(getString(R.string.mob_text)+getMActivity().getValuesFromSharedPref("branch_contact_no")+" "+getString(R.string.vat_no_col_text)+getMActivity().getValuesFromSharedPref("branch_gst_in")).setFontSize(11).setPaddingTop(0).setPaddingBottom(0)
                )
                .setTextAlignment(TextAlignment.LEFT)
                .setBorder(Border.NO_BORDER));

        balanceSheetTable.addCell(new  Cell(1,7).add(
                        new Paragraph(startDate+" - To - "+endDate).setFontSize(11).setPaddingTop(0).setPaddingBottom(0)
                )
                .setTextAlignment(TextAlignment.RIGHT)
                .setBorder(Border.NO_BORDER));

        // The header, body and footer tables share these eight relative widths so their columns
        // line up: serial number, date, invoice number, party, VAT number, before tax, tax, after
        // tax.
        float[] columnWidth = new float[]{40f, 60f, 70f,110f,100f,60f,60f,60f};
        Table table = new Table(columnWidth);
        // A 4-point lightBrown border tops the header row and a 4-point backgroundBrown border
        // closes it; the same light border opens the footer.
        SolidBorder border = new SolidBorder(lightBrown,4);
        SolidBorder localSolid = new SolidBorder(backgroundBrown,4);

        table.setMarginTop(5);
        table.setBorderTop(border);
        table.setBorderBottom(localSolid);

        // Header cells are added in column order, because a Table fills cells left to right and
        // wraps after its eighth column.
        table.addCell(new Cell().add(
                        new Paragraph(getString(R.string.sl_no_cap_text)).setFontSize(8).setBold().setPaddingTop(3).setPaddingBottom(3)
                )
                .setBorder(Border.NO_BORDER));
        table.addCell(new Cell()
                .add(new Paragraph(getString(R.string.date_cap_text)).setFontSize(8).setBold().setPaddingTop(3).setPaddingBottom(3))
                .setBorder(Border.NO_BORDER));
        table.addCell(new Cell()
                .add(new Paragraph(getString(R.string.invoice_no_cap_text)).setFontSize(8).setBold().setPaddingTop(3).setPaddingBottom(3))
                .setTextAlignment(TextAlignment.LEFT)
                .setBorder(Border.NO_BORDER));
        table.addCell(new Cell()
                .add(new Paragraph(partyCapText).setFontSize(8).setBold().setPaddingTop(3).setPaddingBottom(3))
                .setTextAlignment(TextAlignment.LEFT)
                .setBorder(Border.NO_BORDER));
        table.addCell(new Cell()
                .add(new Paragraph(getString(R.string.vat_no_cap_text)).setFontSize(8).setBold().setPaddingTop(3).setPaddingBottom(3))
                .setTextAlignment(TextAlignment.LEFT)
                .setBorder(Border.NO_BORDER));
        table.addCell(new Cell()
                .add(new Paragraph(getString(R.string.before_tax_cap_text)).setFontSize(8).setBold().setPaddingTop(3).setPaddingBottom(3))
                .setTextAlignment(TextAlignment.CENTER)
                .setBorder(Border.NO_BORDER));
        table.addCell(new Cell()
                .add(new Paragraph(getString(R.string.tax_cap_text)).setFontSize(8).setBold().setPaddingTop(3).setPaddingBottom(3))
                .setTextAlignment(TextAlignment.CENTER)
                .setBorder(Border.NO_BORDER));
        table.addCell(new Cell()
                .add(new Paragraph(getString(R.string.after_tax_cap_text)).setFontSize(8).setBold().setPaddingTop(3).setPaddingBottom(3))
                .setTextAlignment(TextAlignment.RIGHT)
                .setBorder(Border.NO_BORDER));

        // Builds one body row per held invoice while summing the three amounts for the footer.
        Table table2 = new Table(columnWidth);
        SolidBorder topBorder = new SolidBorder(backgroundBrown,1);
        // Running totals start at zero and come only from the rows below, so an empty list gives a
        // footer of three zeros formatted by decimalFormat.
        double upSubTotal = 0.0;
        double upTaxTotal = 0.0;
        double upNetTotal = 0.0;
        for (int i = 0; i < invoiceModelList.size(); i++) {
            MasterModel item = invoiceModelList.get(i);

            // A null or empty tax number prints as N/A.
            String partyTaxNo = (item.partyTaxNo == null || item.partyTaxNo.isEmpty())? "N/A" : item.partyTaxNo;

            upSubTotal = upSubTotal + item.subTotal;
            upTaxTotal = upTaxTotal + item.taxTotal;
            upNetTotal = upNetTotal + item.netTotal;

            // Serial numbers are 1-based: the first item, at i = 0, prints 1.
            table2.addCell(new Cell()
                    .add(new Paragraph(""+(i + 1)).setFontSize(8).setPaddingTop(3).setPaddingBottom(3))
                    .setBorder(Border.NO_BORDER)
                    .setBorderBottom(topBorder));

            // Stored date-times in yyyy-MM-dd hh:mm:ss are reprinted as dd-MM-yyyy, so the time
            // part is dropped.
            table2.addCell(new Cell()
                    .add(new Paragraph(AppDateUtils.getInstance().convertDateToOtherFormat(item.makedDateTime,"yyyy-MM-dd hh:mm:ss","dd-MM-yyyy")).setFontSize(8).setPaddingTop(3).setPaddingBottom(3))
                    .setBorder(Border.NO_BORDER)
                    .setBorderBottom(topBorder));

            // String concatenation turns the invoice number into text whatever its type.
            table2.addCell(new Cell()
                    .add(new Paragraph(""+item.invoiceNo).setFontSize(8).setPaddingTop(3).setPaddingBottom(3))
                    .setTextAlignment(TextAlignment.LEFT)
                    .setBorder(Border.NO_BORDER)
                    .setBorderBottom(topBorder));

            table2.addCell(new Cell()
                    .add(new Paragraph(item.partyName).setFontSize(8).setPaddingTop(3).setPaddingBottom(3))
                    .setTextAlignment(TextAlignment.LEFT)
                    .setBorder(Border.NO_BORDER)
                    .setBorderBottom(topBorder));

            table2.addCell(new Cell()
                    .add(new Paragraph(partyTaxNo).setFontSize(8).setPaddingTop(3).setPaddingBottom(3))
                    .setTextAlignment(TextAlignment.LEFT)
                    .setBorder(Border.NO_BORDER)
                    .setBorderBottom(topBorder));

            // Amounts here are printed without the currency code, unlike the on-screen totals.
            table2.addCell(new Cell()
                    .add(new Paragraph(""+ (decimalFormat.format(item.subTotal))).setFontSize(8).setPaddingTop(3).setPaddingBottom(3))
                    .setTextAlignment(TextAlignment.CENTER)
                    .setBorder(Border.NO_BORDER)
                    .setBorderBottom(topBorder));

            table2.addCell(new Cell()
                    .add(new Paragraph( ""+ (decimalFormat.format(item.taxTotal))).setFontSize(8).setPaddingTop(3).setPaddingBottom(3))
                    .setTextAlignment(TextAlignment.CENTER)
                    .setBorder(Border.NO_BORDER)
                    .setBorderBottom(topBorder));

            table2.addCell(new Cell()
                    .add(new Paragraph( ""+ (decimalFormat.format(item.netTotal))).setFontSize(8).setPaddingTop(3).setPaddingBottom(3))
                    .setTextAlignment(TextAlignment.RIGHT)
                    .setBorder(Border.NO_BORDER)
                    .setBorderBottom(topBorder));

        }

        // The footer also has eight columns. Five empty cells fill the first five, so the three
        // sums fall under before tax, tax and after tax.
        Table table3 = new Table(columnWidth);
        table3.setMarginTop(5);
        table3.setBorderTop(localSolid);

        table3.addCell(new Cell()
                .add(new Paragraph().setFontSize(8).setBold().setPaddingTop(3).setPaddingBottom(3))
                .setBorder(Border.NO_BORDER));
        table3.addCell(new Cell()
                .add(new Paragraph().setFontSize(8).setBold().setPaddingTop(3).setPaddingBottom(3))
                .setBorder(Border.NO_BORDER));
        table3.addCell(new Cell()
                .add(new Paragraph().setFontSize(8).setBold().setPaddingTop(3).setPaddingBottom(3))
                .setBorder(Border.NO_BORDER));
        table3.addCell(new Cell()
                .add(new Paragraph().setFontSize(8).setBold().setPaddingTop(3).setPaddingBottom(3))
                .setBorder(Border.NO_BORDER));
        table3.addCell(new Cell()
                .add(new Paragraph().setFontSize(8).setBold().setPaddingTop(3).setPaddingBottom(3))
                .setBorder(Border.NO_BORDER));

        table3.addCell(new Cell()
                .add(new Paragraph(""+ (decimalFormat.format(upSubTotal))).setFontSize(8).setBold().setPaddingTop(3).setPaddingBottom(3))
                .setTextAlignment(TextAlignment.CENTER)
                .setBorder(Border.NO_BORDER));
        table3.addCell(new Cell()
                .add(new Paragraph(  ""+(decimalFormat.format(upTaxTotal))).setFontSize(8).setBold().setPaddingTop(3).setPaddingBottom(3))
                .setTextAlignment(TextAlignment.CENTER)
                .setBorder(Border.NO_BORDER));
        table3.addCell(new Cell()
                .add(new Paragraph(""+ (decimalFormat.format(upNetTotal))).setFontSize(8).setBold().setPaddingTop(3).setPaddingBottom(3))
                .setTextAlignment(TextAlignment.RIGHT)
                .setBorder(Border.NO_BORDER));

        // The tables appear top to bottom in the order they are added.
        document.add(balanceSheetTable);
        document.add(table);
        document.add(table2);
        document.add(table3);

        // Close document
        document.close();

        // Sharing happens only after close, when everything has been written to the file.
        AppUtils.sharePDFFile(getMActivity(),file);
    }

    private void createExcel(){
        try      {

            String path = getMActivity().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + getString(R.string.folder_name) + "/Documents";
            // Create dir
            File dir = new File(path);
            if (!dir.exists())
                dir.mkdirs();

            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh:mm aa");
            String _date = sdf.format(calendar.getTime());
            File file = new File(path, "tax_report_" + _date + ".xls");

            OutputStream outputStream = new FileOutputStream(file);

            HSSFWorkbook workbook = new HSSFWorkbook();
            HSSFSheet sheet = workbook.createSheet("Custom Sheet");
            HSSFRow row     = sheet.createRow(0);
            HSSFCell cell   = row.createCell(0);
            cell.setCellValue("00000000000000000");

            AppUtils.sharePDFFile(getMActivity(),file);

        }
        catch ( FileNotFoundException e ) {
            e.printStackTrace();
        }

    }


}
