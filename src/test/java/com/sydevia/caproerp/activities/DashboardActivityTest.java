/*
 * Exercises the home screen against a freshly reset ErpServer: each test logs in through the
 * launcher, may change the stored user or store sales first, then builds the dashboard and waits
 * for its first load before touching tiles, the recent-activity feed, bookmarks, the profile
 * bottom sheet or the language menu. Data meant to show on the dashboard has to be stored before
 * dashboard() runs, since the feed is read on that first load. The public sale and dashboard
 * helpers do that storing and waiting.
 */
package com.sydevia.caproerp.activities;

import static com.sydevia.caproerp.TestSupport.click;
import static com.sydevia.caproerp.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.TestSupport;
import com.sydevia.caproerp.activities.auth.SplashScreenActivity;
import com.sydevia.caproerp.activities.employee.AddEmployeeActivity;
import com.sydevia.caproerp.activities.employee.EmployeeActivity;
import com.sydevia.caproerp.activities.expense.ExpCapTestSupport;
import com.sydevia.caproerp.activities.payment.PaymentDetailsActivity;
import com.sydevia.caproerp.activities.settings.SettingsActivity;
import com.sydevia.caproerp.adapters.RecentActivityAdapter;
import com.sydevia.caproerp.database.DatabaseHandler;
import com.sydevia.caproerp.services.GeneralService;
import com.sydevia.caproerp.services.base.CallBack;
import com.sydevia.caproerp.services.base.ReqRes;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import erpserver.ErpServer;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    private ErpServer server;

    /**
     * Runs before each test so server data, the database singleton and the snackbar queue from an
     * earlier test don't leak in.
     */
    @Before
    public void setUp() {
        server = TestSupport.server();
    }

    /** A sale stored through the stand-in's make-sale endpoint; a paid amount also stores its receipt. */
    public static void sale(String invoiceNo, String party, int daysAgo, double total, double paid) throws Exception {
        // The service needs an activity to work with; a bare SuperActivity serves as host without
        // opening any real screen.
        SuperActivity host = Robolectric.buildActivity(SuperActivity.class).setup().get();
        // daysAgo 0 gives today in yyyy-MM-dd form, and date_time adds 10:00:00 to it.
        String date = LocalDate.now().minusDays(daysAgo).toString();
        JSONObject bill = new JSONObject().put("invoice_no", invoiceNo).put("party_name", party).put("net_total", total)
                .put("payment_amount", paid).put("pay_method_id", "1").put("employee_id", "1").put("date", date)
                .put("date_time", date + " 10:00:00");
        // An array so the anonymous callback can set it; it stays false on a nonzero server
        // errorcode, and the wait then fails after its 15-second timeout.
        boolean[] stored = {false};
        GeneralService.getInstance(new CallBack() {
            @Override
            public void onSuccess(int id, ReqRes reqRes) {
                stored[0] = reqRes.errorCode == 0;
            }

            @Override
            public void onError(int id, String message) {
                // A request that gets no answer fails the test with the error text.
                fail(message);
            }
        }).makeSale(host, bill, new JSONArray(), false);
        TestSupport.waitUntil(() -> stored[0]);
    }

    /** The home the launcher opened, once its first load has answered. */
    public static DashboardActivity dashboard(Intent home) {
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class, home).setup().get();
        // isShimmer is the adapter's placeholder state; it clears once the feed's first request
        // has answered, so the tests read real rows.
        TestSupport.waitUntil(() -> !((RecentActivityAdapter) list(activity, R.id.rv_recent_activity_list).getAdapter()).isShimmer);
        return activity;
    }

    static RecyclerView list(android.app.Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Takes the next started intent off the queue, so a second call sees the one after it.
     */
    static String started(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Each row is laid out through TestSupport.row before its title is read, since a list binds
     * its rows only when laid out.
     */
    private static List<String> tileTitles(RecyclerView tiles) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tiles.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) row(tiles, i).findViewById(R.id.txt_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void tilesFollowTheProfileAndRecentActivityIsSearchedAndOpened() throws Exception {
        // Turning off make_purchase before login drops the purchase tile, leaving the five
        // asserted below.
        server.store().find("users", "user_id", "1").put("make_purchase", "0");
        Intent home = TestSupport.login("admin@demo", "admin123");
        // The 40 paid on S-1 stores a receipt as well, so the two sales give three feed entries.
        sale("S-1", "Alpha Stores", 0, 100, 40);
        sale("S-2", "Beta Mart", 0, 250, 0);
        DashboardActivity activity = dashboard(home);

        assertEquals(Arrays.asList("Sales", "Reports", "Parties", "Products", "Payment"), tileTitles(list(activity, R.id.rv_options_list)));
        RecyclerView feed = list(activity, R.id.rv_recent_activity_list);
        assertEquals(3, feed.getAdapter().getItemCount());
        // S-2, stored last, is first in the feed.
        assertEquals("#S-2", ((TextView) row(feed, 0).findViewById(R.id.txt_bill_number)).getText().toString());

        ((EditText) activity.findViewById(R.id.et_search)).setText("beta");
        // Only S-2's party, Beta Mart, matches "beta", so the search ignores case; clearing it
        // restores all three.
        TestSupport.waitUntil(() -> feed.getAdapter().getItemCount() == 1);
        ((EditText) activity.findViewById(R.id.et_search)).setText("");
        TestSupport.waitUntil(() -> feed.getAdapter().getItemCount() == 3);

        click(row(feed, 0).findViewById(R.id.li_recent_activity_card));
        Intent bill = shadowOf(activity).getNextStartedActivity();
        assertEquals(MasterDetailsActivity.class.getName(), bill.getComponent().getClassName());
        assertEquals("SALES", bill.getStringExtra("page_code"));
        // Row 1 is S-1's receipt, which opens the payment details instead of the bill.
        click(row(feed, 1).findViewById(R.id.li_recent_activity_card));
        assertEquals(PaymentDetailsActivity.class.getName(), started(activity));
    }

    @Test
    public void anEmptyFeedShowsNoRecordsAndStillRefreshesTheProfile() throws Exception {
        Intent home = TestSupport.login("admin@demo", "admin123");
        // The rename comes after login, so the name shown can only come from the profile the
        // dashboard reloads, not from what the login stored.
        server.store().find("users", "user_id", "1").put("employee_name", "Amal Renamed");
        DashboardActivity activity = dashboard(home);

        // No sales were stored, so the feed is hidden behind the error layout and a no-records
        // snackbar.
        assertEquals(View.GONE, activity.findViewById(R.id.rv_recent_activity_list).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.li_error_layout).getVisibility());
        assertEquals(activity.getString(R.string.error_message_no_records_found), TestSupport.snackbarText(activity));
        assertEquals("Amal Renamed", ((TextView) activity.findViewById(R.id.txt_username)).getText().toString());
    }

    @Test
    public void aSyncedBillIsBookmarkedUnbookmarkedAndRemovedInBookmarks() throws Exception {
        Intent home = TestSupport.login("admin@demo", "admin123");
        sale("S-1", "Alpha Stores", 0, 100, 0);
        DashboardActivity activity = dashboard(home);
        RecyclerView feed = list(activity, R.id.rv_recent_activity_list);

        // Tapping Edit in the row menu must not bookmark the bill, as the count of zero checks.
        ExpCapTestSupport.rowMenu(row(feed, 0), R.id.it_edit);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, DatabaseHandler.getInstance(activity).getAllDataInBookmarkTableBy("").size());
        // Three taps: on, off, on again; the drawable is checked after the first two, and the bill
        // ends bookmarked for the bookmarks screen.
        click(row(feed, 0).findViewById(R.id.iv_bookmark));
        assertEquals(R.drawable.ic_bookmark, shadowOf(((ImageView) row(feed, 0).findViewById(R.id.iv_bookmark)).getDrawable()).getCreatedFromResId());
        click(row(feed, 0).findViewById(R.id.iv_bookmark));
        assertEquals(R.drawable.ic_bookmark_outline, shadowOf(((ImageView) row(feed, 0).findViewById(R.id.iv_bookmark)).getDrawable()).getCreatedFromResId());
        click(row(feed, 0).findViewById(R.id.iv_bookmark));

        BookmarksActivity bookmarks = Robolectric.buildActivity(BookmarksActivity.class).setup().get();
        RecyclerView marked = list(bookmarks, R.id.rv_bookmark_list);
        TestSupport.waitUntil(() -> !((RecentActivityAdapter) marked.getAdapter()).isShimmer);
        assertEquals(1, marked.getAdapter().getItemCount());
        assertEquals("#S-1", ((TextView) row(marked, 0).findViewById(R.id.txt_bill_number)).getText().toString());
        // Un-bookmarking there removes the only entry, so the screen falls back to its error
        // layout and the table empties.
        click(row(marked, 0).findViewById(R.id.iv_bookmark));
        TestSupport.waitUntil(() -> bookmarks.findViewById(R.id.li_error_layout).getVisibility() == View.VISIBLE);
        assertEquals(0, DatabaseHandler.getInstance(bookmarks).getAllDataInBookmarkTableBy("").size());
    }

    @Test
    public void anUnsyncedBillIsNotBookmarked() throws Exception {
        // offline_billing is turned on before login so the profile the login stores has it; the
        // bill below goes only into the local table.
        server.store().find("users", "user_id", "1").put("offline_billing", "1");
        Intent home = TestSupport.login("admin@demo", "admin123");
        Context context = RuntimeEnvironment.getApplication();
        DatabaseHandler.getInstance(context).insertDataToActivityMasterTable(new JSONObject().put("invoice_no", "S-9")
                .put("employee_id", "1").put("party_name", "Cash Party").put("net_total", "80")
                .put("maked_date_time", LocalDate.now() + " 09:00:00"), new JSONArray(), "SL007", false);
        // With no active network, the feed row comes from the local database, since ErpServer
        // holds no sales.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        DashboardActivity activity = dashboard(home);
        View card = row(list(activity, R.id.rv_recent_activity_list), 0);
        // An unsynced bill has no bookmark icon.
        assertEquals(View.GONE, card.findViewById(R.id.iv_bookmark).getVisibility());

        card.findViewById(R.id.li_recent_activity_card).performLongClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.it_edit, 0);
        // Two seconds lets anything Edit posts run, so a bookmark-failed snackbar would be visible
        // if Edit tried to bookmark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotEquals(activity.getString(R.string.warning_message_bookmark_failed), TestSupport.snackbarText(activity));
        assertEquals(0, DatabaseHandler.getInstance(context).getAllDataInBookmarkTableBy("").size());
    }

    @Test
    public void passwordIsChangedFromTheBottomSheet() {
        DashboardActivity activity = dashboard(TestSupport.login("admin@demo", "admin123"));
        click(activity.findViewById(R.id.iv_menu));
        View sheet = ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_profile);

        click(sheet.findViewById(R.id.li_change_password));
        Dialog box = ShadowDialog.getLatestDialog();
        // An empty old password is caught on the device with a toast, before any request.
        click(box.findViewById(R.id.btn_update));
        assertEquals(activity.getString(R.string.error_field_old_password_required), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the load's "no records" snackbar goes
        ((EditText) box.findViewById(R.id.et_old_password)).setText("wrong");
        ((EditText) box.findViewById(R.id.et_new_password)).setText("secret9");
        // ErpServer checks the old password and its message reaches the snackbar unchanged.
        click(box.findViewById(R.id.btn_update));
        TestSupport.waitUntil(() -> TestSupport.snackbarText(activity) != null);
        assertEquals("The old password is not correct", TestSupport.snackbarText(activity));

        click(sheet.findViewById(R.id.li_change_password));
        box = ShadowDialog.getLatestDialog();
        ((EditText) box.findViewById(R.id.et_old_password)).setText("admin123");
        click(box.findViewById(R.id.btn_update));
        // With the old password right and the new one empty, the toast asks for the new password.
        assertEquals(activity.getString(R.string.error_field_new_password_required), ShadowToast.getTextOfLatestToast());
        ((EditText) box.findViewById(R.id.et_new_password)).setText("secret9");
        click(box.findViewById(R.id.btn_update));
        // The change is confirmed in the stored user, then by logging in with the new password,
        // which fails the test if refused.
        TestSupport.waitUntil(() -> "secret9".equals(server.store().find("users", "user_id", "1").optString("password")));
        TestSupport.login("admin@demo", "secret9");
    }

    @Test
    public void languageSwitchesBetweenEnglishAndArabic() {
        DashboardActivity activity = dashboard(TestSupport.login("admin@demo", "admin123"));
        TextView recent = activity.findViewById(R.id.txt_latest_activities);

        click(activity.findViewById(R.id.iv_language));
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.it_arabic, 0);
        assertEquals("النشاط الأخير", recent.getText().toString());
        // Index 1 is the sales tile, since purchase is on for this user and comes first.
        assertEquals("المبيعات", tileTitles(list(activity, R.id.rv_options_list)).get(1));
        click(activity.findViewById(R.id.iv_menu));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.li_settings));
        // Screens built after the switch come up in Arabic too, so the choice holds beyond the
        // dashboard.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("إعدادات المحتوى", ((TextView) settings.findViewById(R.id.rl_content_settings)).getText().toString());
        EmployeeActivity employees = Robolectric.buildActivity(EmployeeActivity.class).setup().get();
        click(employees.findViewById(R.id.fab_add_employee));
        AddEmployeeActivity form = Robolectric.buildActivity(AddEmployeeActivity.class, shadowOf(employees).getNextStartedActivity()).setup().get();
        assertEquals("اسم الموظف", ((EditText) form.findViewById(R.id.et_employee_name)).getHint().toString());
        assertEquals("حفظ", ((TextView) form.findViewById(R.id.btn_save)).getText().toString());

        click(activity.findViewById(R.id.iv_language));
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.it_english, 0);
        // Switching back updates the text already shown and stores "en" under LOCAL_LANGUAGE.
        assertEquals("Recent activity", recent.getText().toString());
        assertEquals("en", activity.prefGetString("LOCAL_LANGUAGE"));
    }

    @Test
    public void shareOffersTheAppLinkInAChooser() {
        DashboardActivity activity = dashboard(TestSupport.login("admin@demo", "admin123"));
        click(activity.findViewById(R.id.iv_menu));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.li_share));

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The app link in the shared text is checked only by its package id.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.sydevia.caproerp"));
    }

    @Test
    public void logoutReturnsToTheLauncherWithoutTheSession() {
        DashboardActivity activity = dashboard(TestSupport.login("admin@demo", "admin123"));
        click(activity.findViewById(R.id.iv_menu));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.li_logout));
        // Logging out needs the Yes of a confirmation dialog.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        Intent launcher = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), launcher.getComponent().getClassName());
        assertFalse(activity.isUserLogged());
        // The launcher opened from that intent shows the logout toast and stays open rather than
        // moving on, because no session remains.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
        assertEquals(activity.getString(R.string.success_message_logout), ShadowToast.getTextOfLatestToast());
        assertFalse(splash.isFinishing());
    }
}
