/*
 * Drives the add-party form under Robolectric against an in-process ErpServer. Each test logs in
 * as the demo admin, seeds one party type, opens the form and waits for its look-up spinners to
 * fill before touching it. One test fills every field, saves, and reads the stored party row back
 * from the server's store. The other presses save on incomplete input. It checks that the first
 * failing field gets its error and snackbar, that nothing is stored, and that the screen stays
 * open.
 */
package com.sydevia.caproerp.activities.party;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.TestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import erpserver.ErpServer;

@RunWith(RobolectricTestRunner.class)
public class AddPartyActivityTest {

    private ErpServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        TestSupport.login("admin@demo", "admin123");
        // The seeded "Wholesale" type is what the save test expects to be stored after it picks
        // position 1 of the party-type spinner.
        server.store().rows("party_types").add(new JSONObject().put("party_type_id", 1).put("party_type_name", "Wholesale").put("party_type_status", 1));
    }

    /** Opens the form and waits for its look-up lists (party types, countries, account types). */
    private AddPartyActivity open(Intent intent) {
        AddPartyActivity activity = Robolectric.buildActivity(AddPartyActivity.class, intent).setup().get();
        Spinner accountType = activity.findViewById(R.id.sp_account_type);
        // The form counts as loaded once the account-type spinner holds three entries and shows a
        // selected view. Selecting earlier would act on spinners whose look-up lists have not
        // arrived yet.
        TestSupport.waitUntil(() -> accountType.getCount() == 3 && accountType.getSelectedView() != null);
        return activity;
    }

    private void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void select(Activity activity, int id, int position) {
        ((Spinner) activity.findViewById(id)).setSelection(position);
        // Idling the main looper lets the selection listener run at once. For example, choosing a
        // country starts the state list load that the save test then waits for.
        shadowOf(activity.getMainLooper()).idle();
    }

    /** The text of the newest snackbar, once the main thread has run what is due. */
    private String snackbar(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return TestSupport.snackbarText(activity);
    }

    @Test
    public void addsACustomerWithItsPartyTypeCountryAndState() throws Exception {
        AddPartyActivity activity = open(new Intent());
        type(activity, R.id.et_party_name, "Ali Stores");
        type(activity, R.id.et_balance_amount, "150");
        type(activity, R.id.et_contact_no, "0501234567");
        type(activity, R.id.et_email, "ali@stores.example");
        // Account-type position 2 ends up stored as account_type 2. Picking country 1 loads a
        // state list, which must hold three entries before state position 2 (stored as "Makkah")
        // can be chosen.
        select(activity, R.id.sp_account_type, 2);
        select(activity, R.id.sp_party_type, 1);
        select(activity, R.id.sp_country, 1);
        Spinner state = activity.findViewById(R.id.sp_state);
        TestSupport.waitUntil(() -> state.getCount() == 3);
        select(activity, R.id.sp_state, 2);

        activity.findViewById(R.id.btn_save).performClick();
        // Saving goes through the server, so the test waits for the activity to finish before it
        // checks RESULT_OK and the stored row.
        TestSupport.waitUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JSONObject party = server.store().find("parties", "party_name", "Ali Stores");
        assertEquals(2, party.getInt("account_type"));
        assertEquals("Wholesale", party.getString("party_type_name"));
        assertEquals("Makkah", party.getString("state_name"));
        // The typed text "150" is stored as the number 150.0 in opening_balance.
        assertEquals(150.0, party.getDouble("opening_balance"), 0);
    }

    @Test
    public void showsTheFirstFailedCheckAndSendsNothing() {
        AddPartyActivity activity = open(new Intent());
        activity.findViewById(R.id.btn_save).performClick();
        // With every field empty, the party name is the first check to fail. That field gets the
        // generic required error, while the snackbar carries the name-specific message.
        assertEquals(activity.getString(R.string.error_field_required), ((EditText) activity.findViewById(R.id.et_party_name)).getError().toString());
        assertEquals(activity.getString(R.string.error_field_party_name_required), snackbar(activity));

        type(activity, R.id.et_party_name, "Ali Stores");
        activity.findViewById(R.id.btn_save).performClick();
        // Once the name is filled, the next failure is the account type. Its error sits on the
        // spinner's selected TextView, because a spinner has no error of its own.
        assertEquals(activity.getString(R.string.error_field_required), ((TextView) ((Spinner) activity.findViewById(R.id.sp_account_type)).getSelectedView()).getError().toString());

        select(activity, R.id.sp_account_type, 1);
        type(activity, R.id.et_contact_no, "0501234567");
        type(activity, R.id.et_email, "not-an-email");
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals(activity.getString(R.string.error_field_please_enter_valid_email), snackbar(activity));
        // The name error from the first save is cleared on a later save, and the invalid email is
        // now the one failure reported.
        assertNull(((EditText) activity.findViewById(R.id.et_party_name)).getError());
        // No failed check lets the save reach the server, so the "parties" table is still empty.
        assertTrue(!activity.isFinishing() && server.store().rows("parties").isEmpty());
    }
}
