/*
 * Checks that the export screen writes locally stored bills to an .xls file and shares it through
 * the app's file provider. storeBill puts two offline sales into the local database, one unsynced
 * and one synced. exportInvoices clicks an export row, follows the chooser to the shared file, and
 * reads invoice numbers from the named sheet with Apache POI. The unsynced export must hold only
 * the unsynced bill, and the full export both.
 */
package com.sydevia.caproerp.activities.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.TestSupport;
import com.sydevia.caproerp.database.DatabaseHandler;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ExportActivityTest {

    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.login("admin@demo", "admin123");
    }

    /** Stores an offline sale the way the confirmation screen does. */
    private void storeBill(ExportActivity activity, String invoiceNo, String isSynced) throws Exception {
        DatabaseHandler db = DatabaseHandler.getInstance(activity);
        // The activity row comes first because its id is used in the master row's master_id and
        // activity_id.
        long activityId = db.insertDataToActivityTable("SL007");
        JSONObject bill = new JSONObject().put("invoice_no", invoiceNo).put("net_total", "118.0").put("party_name", "Walk-in")
                .put("employee_id", "1").put("is_synced", isSynced).put("master_id", "M" + activityId).put("activity_id", activityId);
        // Stored with an empty line array, since only the invoice number is checked.
        db.insertDataToActivityMasterTable(bill, new JSONArray(), "SL007", false);
    }

    /** Exports through the row, checks the share, and returns the invoice numbers in the shared sheet. */
    private Set<String> exportInvoices(ExportActivity activity, int row, String sheetName) throws Exception {
        activity.findViewById(row).performClick();
        // The click starts a chooser, whose real share intent sits in EXTRA_INTENT and carries the
        // file as EXTRA_STREAM.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The authority must be the app's file provider, or the path mapping below would not find
        // the file.
        assertEquals("com.sydevia.caproerp.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith(".xls"));
        Set<String> invoices = new HashSet<>();
        // external-files-path "." of provider_paths.xml: the path after the root name is under getExternalFilesDir(null)
        File file = new File(activity.getExternalFilesDir(null), uri.getPath().substring("/external_app_files/".length()));
        try (InputStream in = new FileInputStream(file)) {
            HSSFSheet sheet = new HSSFWorkbook(in).getSheet(sheetName);
            // Invoice numbers sit in column 1 under an INVOICE NO header in row 0.
            assertEquals("INVOICE NO", sheet.getRow(0).getCell(1).getStringCellValue());
            // getLastRowNum is the zero-based index of the last row, so <= reads every data row.
            for (int i = 1; i <= sheet.getLastRowNum(); i++) {
                invoices.add(sheet.getRow(i).getCell(1).getStringCellValue());
            }
        }
        return invoices;
    }

    @Test
    public void exportsUnsyncedAndAllLocalBillsToASharedXls() throws Exception {
        ExportActivity activity = Robolectric.buildActivity(ExportActivity.class).setup().get();
        storeBill(activity, "EXP-UNSYNCED", "0");
        storeBill(activity, "EXP-SYNCED", "1");

        Set<String> unsynced = exportInvoices(activity, R.id.rl_export_unsync_data, "Unsync Data Sheet");
        assertTrue(unsynced.contains("EXP-UNSYNCED"));
        // The synced bill must be left out; contains checks are used, so other stored bills do not
        // fail the test.
        assertTrue(!unsynced.contains("EXP-SYNCED"));

        Set<String> all = exportInvoices(activity, R.id.rl_export_master_data, "Master Data Sheet");
        assertTrue(all.contains("EXP-UNSYNCED") && all.contains("EXP-SYNCED"));
    }
}
