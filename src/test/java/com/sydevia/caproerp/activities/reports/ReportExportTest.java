/*
 * Exports the sales report through its toolbar menu and share sheet, once as a PDF and once as an
 * Excel file, then reads back the written files. share() goes through the popup menu and the
 * BottomSheetShare fragment, then calls ReportsTestSupport.sharedFile, which takes the chooser
 * intent the screen started. The PDF is read with OpenPDF and the sheet with Apache POI.
 */
package com.sydevia.caproerp.activities.reports;

import static com.sydevia.caproerp.activities.reports.ReportsTestSupport.bill;
import static com.sydevia.caproerp.activities.reports.ReportsTestSupport.make;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.TestSupport;
import com.sydevia.caproerp.bottomsheet.BottomSheetShare;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileInputStream;

/** A report downloaded as a PDF and as an Excel sheet, and handed to the share chooser. */
@RunWith(RobolectricTestRunner.class)
public class ReportExportTest {

    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.login("admin@demo", "admin123");
    }

    @Test
    public void salesReportIsSharedAsPdfAndAsExcel() throws Exception {
        // Two bills on one day: S/1/7 nets 115 and S/1/8 nets 200 + 30 = 230, so the report total
        // is 345.00.
        make("user_make_sale", bill("S/1/7", "2026-03-05", 1, 100, 15, 115));
        make("user_make_sale", bill("S/1/8", "2026-03-05", 2, 200, 30, 0));
        SalesReportActivity report = ReportsTestSupport.open("Sales report", SalesReportActivity.class);
        ReportsTestSupport.range(report, "2026-03-05", "2026-03-05");
        TestSupport.waitUntil(() -> report.findViewById(R.id.li_summary_view).getVisibility() == View.VISIBLE);

        File pdf = share(report, R.id.it_download, R.id.li_share_as_pdf);
        String page = ReportsTestSupport.pdfText(pdf);
        assertTrue(page, page.contains("Sales report") && page.contains("S/1/7") && page.contains("S/1/8") && page.contains("345.00"));

        File xls = share(report, R.id.it_share, R.id.li_share_as_excel);
        // The file name carries the range in dd-MM-yyyy form; rows follow the list's newest-first
        // order, and column 6 holds S/1/8's net of 230.
        assertEquals("Sales Report 05-03-2026 To 05-03-2026.xls", xls.getName());
        HSSFSheet sheet = new HSSFWorkbook(new FileInputStream(xls)).getSheet("Sales Report");
        assertEquals("INVOICE NO", sheet.getRow(0).getCell(0).getStringCellValue());
        assertEquals("S/1/8", sheet.getRow(1).getCell(0).getStringCellValue());
        assertEquals(230.0, sheet.getRow(1).getCell(6).getNumericCellValue(), 0.001);
        assertEquals("S/1/7", sheet.getRow(2).getCell(0).getStringCellValue());
    }

    /** Opens the toolbar menu, picks the item, picks the format in the share sheet; answers the file handed to the chooser. */
    static File share(SalesReportActivity report, int menuItem, int format) {
        report.findViewById(R.id.iv_toolbar).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup is found as Robolectric's latest popup menu, and its listener is called
        // directly with the chosen item.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(menuItem));
        TestSupport.waitUntil(() -> sheet(report) != null && sheet(report).getView() != null);
        sheet(report).getView().findViewById(format).performClick();
        // Dismissing the sheet and waiting for its fragment to go means the next call finds the
        // new sheet rather than this one, because sheet() returns the first match.
        sheet(report).dismiss();
        TestSupport.waitUntil(() -> sheet(report) == null);

        return ReportsTestSupport.sharedFile(report);
    }

    /**
     * Returns the first BottomSheetShare among the activity's fragments, or null when none is
     * attached.
     */
    private static BottomSheetShare sheet(SalesReportActivity report) {
        for (Fragment fragment : report.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BottomSheetShare) {
                return (BottomSheetShare) fragment;
            }
        }
        return null;
    }
}
