/*
 * Exports the signed-in employee's activity master records to an .xls workbook and hands the file
 * to a share action. A click on one of two rows queries the local database, either for every
 * record of the employee or only for those not yet synced. The resulting JSON array and a sheet
 * name go to exportMasterData, which writes a fixed 17-column header and one row per record. It
 * then saves the workbook in the app's external downloads folder and shares it. The search field
 * only swaps its right-hand icon between filter and clear, and a tap on that icon empties the
 * field.
 */
package com.sydevia.caproerp.activities.settings;

import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.database.DatabaseHandler;
import com.sydevia.caproerp.models.MasterModel;
import com.sydevia.caproerp.utils.AppDateUtils;
import com.sydevia.caproerp.utils.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;

public class ExportActivity extends SuperActivity {

    private View rlMainLayout;
    private EditText etSearch;
    private View rlExportUnsyncData;
    private View rlExportMasterData;
    private String userType = "";
    private String localLang = "";

    @Override
    protected void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);

        setContentView(R.layout.activity_export);
        userType = getValuesFromSharedPref("user_type");
        initView();
    }

    private void initView() {
        rlMainLayout = findViewById(R.id.rl_main_layout);
        etSearch = findViewById(R.id.et_search);
        rlExportUnsyncData = findViewById(R.id.rl_export_unsync_data);
        rlExportMasterData = findViewById(R.id.rl_export_master_data);

        // The watcher and the touch listener work as a pair: the watcher decides which icon is
        // showing, and the touch listener treats a lift over the right-hand icon as a request to
        // clear the field.
        etSearch.addTextChangedListener(searchTextWatcher);
        etSearch.setOnTouchListener(_touch);

        rlExportUnsyncData.setOnClickListener(_click);
        rlExportMasterData.setOnClickListener(_click);
    }

    /**
     * Both branches need employee_id in preferences to hold an integer string, since
     * Integer.parseInt runs before any query. The clause filters by that id and sorts by id
     * descending, so the newest records come first. The unsynced export adds is_synced!=1, keeping
     * only records whose flag is not 1.
     */
    private final View.OnClickListener _click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_export_unsync_data:
                    int employeeId = Integer.parseInt(getValuesFromSharedPref("employee_id"));
                    JSONArray jsonArray2 = DatabaseHandler.getInstance(ExportActivity.this).getAllDataInActivityMasterTableBy(" WHERE employee_id=" + employeeId + " AND is_synced!=1 ORDER BY id DESC");
                    exportMasterData(jsonArray2, "Unsync Data Sheet");
                    break;

                case R.id.rl_export_master_data:
                    int employeeId2 = Integer.parseInt(getValuesFromSharedPref("employee_id"));
                    JSONArray jsonArray1 = DatabaseHandler.getInstance(ExportActivity.this).getAllDataInActivityMasterTableBy(" WHERE employee_id=" + employeeId2 + " ORDER BY id DESC");
                    exportMasterData(jsonArray1, "Master Data Sheet");
                    break;
            }
        }
    };

    /**
     * Only afterTextChanged acts: it shows the clear icon while the field holds text and the
     * filter icon once it is empty. It reads the field directly rather than the Editable it is
     * given.
     */
    TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(etSearch.getText())) {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
            } else {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
            }
        }
    };
    //For search drawable clickable
    private final View.OnTouchListener _touch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View _view, MotionEvent _event) {
            // Acts only when the finger lifts. Returning true after clearing consumes the tap on
            // the icon, so the field does not also handle it; returning false at the end lets
            // every other touch reach normal text editing.
            if (_event.getAction() == _event.ACTION_UP) {
                if (_view.getId() == R.id.et_search) {
                    // Compares the touch X within the view with the view's width minus the icon
                    // width; it also assumes a right drawable is always set.
                    if (_event.getX() >= (etSearch.getWidth() - etSearch.getCompoundDrawables()[2].getBounds().width())) {
                        etSearch.setText("");
                        etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
                        return true;
                    }
                }
            }
            return false;
        }
    };

    /**
     * Builds the whole workbook in memory before anything is written. Row 0 holds the upper-cased
     * headers in columns 0 to 16, and record i of the array goes to row i + 1, so a three-record
     * array fills rows 1 to 3. Each value comes from the MasterModel built from the record, except
     * column 16, which holds the raw JSON text of the record.
     */
    public void exportMasterData(JSONArray jsonArray, String sheetName) {
        // Create a workbook instance
        HSSFWorkbook hssfWorkbook = new HSSFWorkbook();

        // Create a worksheet instance
        HSSFSheet sheet = hssfWorkbook.createSheet(sheetName);

        // Internally it uses column and row index to locate the cell.
        HSSFRow headerRow = sheet.createRow(0);

        //Create Header cell
        HSSFCell headerCellMasterId = headerRow.createCell(0);
        // Locale.ROOT keeps the upper-casing independent of the device language, so for example
        // the i in "Invoice" does not become a dotted capital under a Turkish locale.
        headerCellMasterId.setCellValue("Master Id".toUpperCase(Locale.ROOT));

        //Create Header cell
        HSSFCell headerInvoiceNo = headerRow.createCell(1);
        headerInvoiceNo.setCellValue("Invoice No".toUpperCase(Locale.ROOT));

        //Create Header cell
        HSSFCell headerActivityId = headerRow.createCell(2);
        headerActivityId.setCellValue("Activity Id".toUpperCase(Locale.ROOT));

        //Create Header cell
        HSSFCell headerNetTotal = headerRow.createCell(3);
        headerNetTotal.setCellValue("Net Total".toUpperCase(Locale.ROOT));

        //Create Header cell
        HSSFCell headerSubTotal = headerRow.createCell(4);
        headerSubTotal.setCellValue("Sub Total".toUpperCase(Locale.ROOT));

        //Create Header cell
        HSSFCell headerTaxTotal = headerRow.createCell(5);
        headerTaxTotal.setCellValue("Tax Total".toUpperCase(Locale.ROOT));

        HSSFCell headerPaymentAmt = headerRow.createCell(6);
        headerPaymentAmt.setCellValue("Payment Amount".toUpperCase(Locale.ROOT));

        HSSFCell headerNoOfPrdts = headerRow.createCell(7);
        headerNoOfPrdts.setCellValue("Number of Products".toUpperCase(Locale.ROOT));

        HSSFCell headerPartyId = headerRow.createCell(8);
        headerPartyId.setCellValue("Party Id".toUpperCase(Locale.ROOT));

        HSSFCell headerPartyName = headerRow.createCell(9);
        headerPartyName.setCellValue("Party Name".toUpperCase(Locale.ROOT));

        HSSFCell headerPayMethodName = headerRow.createCell(10);
        headerPayMethodName.setCellValue("Payment Method".toUpperCase(Locale.ROOT));

        HSSFCell headerPayTypeName = headerRow.createCell(11);
        headerPayTypeName.setCellValue("Payment Type".toUpperCase(Locale.ROOT));

        HSSFCell headerTableCode = headerRow.createCell(12);
        headerTableCode.setCellValue("Table Code".toUpperCase(Locale.ROOT));

        HSSFCell headerSynced = headerRow.createCell(13);
        headerSynced.setCellValue("Is Synced".toUpperCase(Locale.ROOT));

        HSSFCell headerMakedDate = headerRow.createCell(14);
        headerMakedDate.setCellValue("Maked Date".toUpperCase(Locale.ROOT));

        HSSFCell headerAddedDate = headerRow.createCell(15);
        headerAddedDate.setCellValue("Added Date".toUpperCase(Locale.ROOT));

        HSSFCell headerJson = headerRow.createCell(16);
        headerJson.setCellValue("Json".toUpperCase(Locale.ROOT));

        // A null or empty array skips the loop, so the file is still written and shared with only
        // the header row and default column widths.
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // Failures are caught per record. If reading or mapping record i throws before
                // createRow, row i + 1 is never created and shows as a blank line; if it throws
                // later, that row keeps only the cells set so far. Later records still keep their
                // own row positions.
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    MasterModel masterModel = makeMasterModelFromJsonObj(jsonObject);

                    HSSFRow gridRow = sheet.createRow(i + 1);

                    HSSFCell cell = gridRow.createCell(0);
                    cell.setCellValue(masterModel.masterId);

                    HSSFCell cell1 = gridRow.createCell(1);
                    cell1.setCellValue(masterModel.invoiceNo);

                    HSSFCell cell2 = gridRow.createCell(2);
                    cell2.setCellValue(masterModel.activityId);

                    HSSFCell cell3 = gridRow.createCell(3);
                    cell3.setCellValue(masterModel.netTotal);

                    HSSFCell cell4 = gridRow.createCell(4);
                    cell4.setCellValue(masterModel.subTotal);

                    HSSFCell cell5 = gridRow.createCell(5);
                    cell5.setCellValue(masterModel.taxTotal);

                    HSSFCell cell6 = gridRow.createCell(6);
                    cell6.setCellValue(masterModel.paymentAmt);

                    HSSFCell cell7 = gridRow.createCell(7);
                    cell7.setCellValue(masterModel.numberOfProducts);

                    HSSFCell cell8 = gridRow.createCell(8);
                    cell8.setCellValue(masterModel.partyId);

                    HSSFCell cell9 = gridRow.createCell(9);
                    cell9.setCellValue(masterModel.partyName);

                    HSSFCell cell10 = gridRow.createCell(10);
                    cell10.setCellValue(masterModel.payMethodName);

                    HSSFCell cell11 = gridRow.createCell(11);
                    cell11.setCellValue(masterModel.payTypeName);

                    HSSFCell cell12 = gridRow.createCell(12);
                    cell12.setCellValue(masterModel.tableCode);

                    HSSFCell cell13 = gridRow.createCell(13);
                    cell13.setCellValue(masterModel.isSynced);

                    HSSFCell cell14 = gridRow.createCell(14);
                    cell14.setCellValue(masterModel.makedDateTime);

                    HSSFCell cell15 = gridRow.createCell(15);
                    cell15.setCellValue(masterModel.addedDateTime);

                    HSSFCell cell16 = gridRow.createCell(16);
                    cell16.setCellValue(jsonObject.toString());

                    // POI column widths are in units of 1/256 of a character, so 4000 gives about
                    // 15.6 characters for each data column and 12000 about 46.9 for the JSON
                    // column. The widths are the same for every record, so repeating them on each
                    // pass changes nothing after the first.
                    sheet.setColumnWidth(0, 4000);

                    sheet.setColumnWidth(1, 4000);

                    sheet.setColumnWidth(2, 4000);

                    sheet.setColumnWidth(3, 4000);

                    sheet.setColumnWidth(4, 4000);

                    sheet.setColumnWidth(5, 4000);

                    sheet.setColumnWidth(6, 4000);

                    sheet.setColumnWidth(7, 4000);

                    sheet.setColumnWidth(8, 4000);

                    sheet.setColumnWidth(9, 4000);

                    sheet.setColumnWidth(10, 4000);

                    sheet.setColumnWidth(11, 4000);

                    sheet.setColumnWidth(12, 4000);

                    sheet.setColumnWidth(13, 4000);

                    sheet.setColumnWidth(14, 4000);

                    sheet.setColumnWidth(15, 4000);

                    sheet.setColumnWidth(16, 12000);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            // The date in yyyy-MM-dd form goes into the file name, so a second export of the same
            // sheet on the same day opens the same path, and FileOutputStream truncates it,
            // replacing the earlier file.
            String currentDate = AppDateUtils.getInstance().getCurrentDateAndTime("yyyy-MM-dd");
            // The folder lies under the app-specific external downloads directory, inside a
            // subfolder named by the folder_name string resource; mkdirs below creates any missing
            // levels.
            String folder = getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + getResources().getString(R.string.folder_name) + "/Documents";

            File destination = new File(folder);

            if (!destination.exists()) {
                destination.mkdirs();
            }

            // Create a file to store the contents
            File file = new File(folder, sheetName + " " + currentDate + ".xls");

            // Create an output stream
            FileOutputStream stream = new FileOutputStream(file);

            try {
                // Store the contents in the file
                hssfWorkbook.write(stream);
                // Flushed and closed before sharing so the receiver gets the complete workbook; an
                // exception while writing still closes the stream but skips the share.
                stream.flush();
            } finally {
                stream.close();
            }

            AppUtils.sharePDFFile(ExportActivity.this, file);

        } catch (Exception exception) {
            // Any failure while creating the folder, opening, writing or sharing the file only
            // prints the stack trace here, and nothing is shown to the user.
            exception.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied every time the screen returns to the foreground, using "en" when no language
        // has been stored.
        localLang = (prefGetString("LOCAL_LANGUAGE") != null) ? prefGetString("LOCAL_LANGUAGE") : "en";
        changeLocalLanguage(localLang);
    }
}
