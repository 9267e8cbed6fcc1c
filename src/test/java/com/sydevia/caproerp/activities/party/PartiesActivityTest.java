/*
 * Exercises the party list screen. Each test logs in, seeds parties straight into the server store
 * with every field the list and its detail box read, opens the list, and waits until the expected
 * number of rows is laid out. Tests then use a row's controls: search, edit through the add-party
 * form, block/activate/delete behind confirmation dialogs, dial/WhatsApp/map intents, the logo's
 * detail box and the ledger link. Each test checks either the intent the activity started or the
 * seeded JSON object itself, whose fields show the server's later changes.
 */
package com.sydevia.caproerp.activities.party;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.TestSupport;
import com.sydevia.caproerp.activities.reports.LedgerReportActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import erpserver.ErpServer;

@RunWith(RobolectricTestRunner.class)
public class PartiesActivityTest {

    private ErpServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
        TestSupport.login("admin@demo", "admin123");
    }

    /** A party as the stand-in keeps it after user_add_edit_party. */
    private JSONObject seedParty(long id, String name, int accountType, double opening) throws Exception {
        // An account type of 1 gets the label "Supplier" and any other value gets "Customer";
        // activity_id reuses the party id. The returned object is the one added to the "parties"
        // rows, so assertions on it see changes the server makes.
        JSONObject party = new JSONObject().put("party_id", id).put("party_name", name).put("account_type", accountType)
                .put("account_type_name", accountType == 1 ? "Supplier" : "Customer").put("party_status", 1)
                .put("opening_balance", opening).put("contact_no", "0501234567").put("party_tax_no", "300").put("whatsapp_no", "0507654321")
                .put("country_code", "966").put("location", "Olaya").put("state_name", "Riyadh").put("country_name", "Saudi Arabia")
                .put("party_type_id", 1).put("party_type_name", "Wholesale").put("latitude", "24.7").put("longitude", "46.6")
                .put("currency_code", "SR.").put("country_id", 1).put("state_id", 1).put("activity_id", id);
        server.store().rows("parties").add(party);
        return party;
    }

    private PartiesActivity openList(int rows) {
        PartiesActivity activity = Robolectric.buildActivity(PartiesActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_party_list);
        // The wait requires visibility, the adapter count and the laid-out child count. Child
        // views matter because row() reads getChildAt, which has nothing for items not yet laid
        // out.
        TestSupport.waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == rows && list.getChildCount() == rows);
        return activity;
    }

    private View row(PartiesActivity activity, int position) {
        // The position is a child index among laid-out views, not an adapter position.
        return ((RecyclerView) activity.findViewById(R.id.rv_party_list)).getChildAt(position);
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The text of the newest snackbar, once the main thread has run what is due. */
    private String snackbar(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return TestSupport.snackbarText(activity);
    }

    @Test
    public void listsPartiesByNameWithBalanceAndSearches() throws Exception {
        seedParty(1, "Zaid Traders", 1, 250);
        seedParty(2, "Ali Stores", 2, 100.5);
        PartiesActivity activity = openList(2);

        // Rows are sorted by name, so "Ali Stores", seeded second, is row 0. Names are
        // upper-cased, and the location line joins the account-type label and the location with a
        // bullet. The balance 100.5 shows as "SR.100.50": currency code first, then two decimals.
        assertEquals("ALI STORES", text(row(activity, 0), R.id.txt_party_name));
        assertEquals("CUSTOMER • Olaya", text(row(activity, 0), R.id.txt_location));
        assertEquals("SR.100.50", text(row(activity, 0), R.id.txt_balance_amt));
        assertEquals("ZAID TRADERS", text(row(activity, 1), R.id.txt_party_name));

        ((EditText) activity.findViewById(R.id.et_search)).setText("zaid");
        // The lower-case query "zaid" still matches "Zaid Traders", so the search ignores case;
        // the row count dropping to 1 shows the filter has run.
        TestSupport.waitUntil(() -> ((RecyclerView) activity.findViewById(R.id.rv_party_list)).getChildCount() == 1);
        assertEquals("ZAID TRADERS", text(row(activity, 0), R.id.txt_party_name));
    }

    @Test
    public void editsAPartyFromItsRowAndKeepsItsOpeningBalance() throws Exception {
        JSONObject stored = seedParty(1, "Ali Stores", 2, 40);
        PartiesActivity activity = openList(1);

        row(activity, 0).findViewById(R.id.iv_edit).performClick();
        // Idling lets the click's work run before the next started intent is read.
        shadowOf(activity.getMainLooper()).idle();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddPartyActivity.class.getName(), edit.getComponent().getClassName());
        // The captured edit intent is replayed into a real form, which must load its spinners like
        // a fresh open before its fields are read.
        AddPartyActivity form = Robolectric.buildActivity(AddPartyActivity.class, edit).setup().get();
        Spinner accountType = form.findViewById(R.id.sp_account_type);
        TestSupport.waitUntil(() -> accountType.getCount() == 3 && accountType.getSelectedView() != null);
        // The stored opening balance of 40 is carried into the form and shown with two decimals as
        // "40.00".
        assertEquals("40.00", ((EditText) form.findViewById(R.id.et_balance_amount)).getText().toString());

        ((EditText) form.findViewById(R.id.et_party_name)).setText("Ali Super Stores");
        form.findViewById(R.id.btn_save).performClick();
        TestSupport.waitUntil(form::isFinishing);
        // Saving the renamed party updates the same stored row. The name changes, the opening
        // balance stays 40.0 and the row count stays 1, so an edit never adds a second party.
        assertEquals("Ali Super Stores", stored.getString("party_name"));
        assertEquals(40.0, stored.getDouble("opening_balance"), 0);
        assertEquals(1, server.store().rows("parties").size());
    }

    /**
     * Clicks a row action, idles so its confirmation dialog is shown, then presses the positive
     * button of the newest AlertDialog.
     */
    private void confirm(PartiesActivity activity, int action) {
        row(activity, 0).findViewById(action).performClick();
        shadowOf(activity.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void blocksActivatesAndDeletesAParty() throws Exception {
        JSONObject party = seedParty(1, "Ali Stores", 2, 0);
        PartiesActivity activity = openList(1);

        confirm(activity, R.id.iv_block);
        // Blocking sets party_status to 2, the row's status reads "Block", a success snackbar
        // appears, and the row's activate control becomes visible.
        TestSupport.waitUntil(() -> "Block".equals(text(row(activity, 0), R.id.txt_status)));
        assertEquals(2, party.getInt("party_status"));
        assertEquals(activity.getString(R.string.success_message_party_blocked), snackbar(activity));
        assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.fl_active).getVisibility());

        confirm(activity, R.id.iv_active);
        TestSupport.waitUntil(() -> "Active".equals(text(row(activity, 0), R.id.txt_status)));
        // Activating sets party_status back to 1.
        assertEquals(1, party.getInt("party_status"));

        confirm(activity, R.id.iv_delete);
        // Deleting is recorded as party_status 3 on the stored row, and the list shows its
        // empty-state error layout.
        TestSupport.waitUntil(() -> activity.findViewById(R.id.li_error_layout).getVisibility() == View.VISIBLE);
        assertEquals(3, party.getInt("party_status"));
    }

    @Test
    public void callsWhatsAppsAndMapsFromTheRow() throws Exception {
        seedParty(1, "Ali Stores", 2, 0);
        PartiesActivity activity = openList(1);

        row(activity, 0).findViewById(R.id.iv_phone).performClick();
        shadowOf(activity.getMainLooper()).idle();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // Dialing uses contact_no as it is in a tel: URI, without the country code.
        assertEquals("tel:0501234567", call.getData().toString());

        row(activity, 0).findViewById(R.id.iv_whatsapp).performClick();
        shadowOf(activity.getMainLooper()).idle();
        // The WhatsApp link joins country_code 966 and whatsapp_no 0507654321 with no separator
        // and the leading zero kept, giving 9660507654321.
        assertEquals("https://wa.me/9660507654321", shadowOf(activity).getNextStartedActivity().getData().toString());

        row(activity, 0).findViewById(R.id.iv_location).performClick();
        shadowOf(activity.getMainLooper()).idle();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", map.getComponent().getPackageName());
        // The map intent targets the Google Maps package. Its loc: query is built from latitude
        // 24.7, longitude 46.6 and the party name in parentheses.
        assertEquals("http://maps.google.com/maps?q=loc:24.7,46.6 (Ali Stores)", map.getData().toString());
    }

    @Test
    public void logoOpensThePartyBox() throws Exception {
        seedParty(1, "Ali Stores", 2, 75);
        PartiesActivity activity = openList(1);

        row(activity, 0).findViewById(R.id.iv_party_logo).performClick();
        // Tapping the logo shows a dialog at once. Its location joins location, state and country
        // with commas, the contact number gets the country code and a space in front, and the
        // balance 75 shows as "SR.75.00".
        Dialog box = ShadowDialog.getLatestDialog();
        assertTrue(box.isShowing());
        assertEquals("Ali Stores", text(box.findViewById(android.R.id.content), R.id.txt_party_name));
        assertEquals("Olaya, Riyadh, Saudi Arabia", text(box.findViewById(android.R.id.content), R.id.txt_party_location));
        assertEquals("966 0501234567", text(box.findViewById(android.R.id.content), R.id.txt_contact_no));
        assertEquals("SR.75.00", text(box.findViewById(android.R.id.content), R.id.txt_balance_amt));
        assertEquals("Wholesale", text(box.findViewById(android.R.id.content), R.id.txt_party_type));

        box.findViewById(R.id.iv_phone).performClick();
        shadowOf(activity.getMainLooper()).idle();
        // The dialog's phone icon dials the same tel: URI as the row's phone icon.
        assertEquals("tel:0501234567", shadowOf(activity).getNextStartedActivity().getData().toString());

        row(activity, 0).findViewById(R.id.cv_party_list).performClick();
        shadowOf(activity.getMainLooper()).idle();
        // Tapping the card itself opens the ledger report for that party.
        assertEquals(LedgerReportActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
