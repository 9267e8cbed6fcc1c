/*
 * Covers the party-type list and its add/edit form. The list is opened expecting either its
 * empty-state layout or exactly one row. Adding and editing go through save(), which takes the
 * intent the list started and runs it as a real AddPartyTypeActivity. It types a name, saves, and
 * hands the form's result code back to the list so the list shows the change. Block, activate and
 * delete go through a confirmation dialog and are checked on the seeded JSON row.
 */
package com.sydevia.caproerp.activities.party;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import android.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.TestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import erpserver.ErpServer;

@RunWith(RobolectricTestRunner.class)
public class PartyTypeActivityTest {

    private ErpServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
        TestSupport.login("admin@demo", "admin123");
    }

    private PartyTypeActivity openList(boolean empty) {
        PartyTypeActivity activity = Robolectric.buildActivity(PartyTypeActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_party_types_list);
        // With no types, the list shows its error layout instead of rows; otherwise the wait is
        // for one laid-out row, the most any test seeds.
        TestSupport.waitUntil(() -> empty ? activity.findViewById(R.id.li_error_layout).getVisibility() == View.VISIBLE
                : list.getVisibility() == View.VISIBLE && list.getChildCount() == 1);
        return activity;
    }

    private View row(PartyTypeActivity activity) {
        return ((RecyclerView) activity.findViewById(R.id.rv_party_types_list)).getChildAt(0);
    }

    private String status(PartyTypeActivity activity) {
        return ((TextView) row(activity).findViewById(R.id.txt_status)).getText().toString();
    }

    /** Fills and saves the form the list started, and hands its result back to the list. */
    private AddPartyTypeActivity save(PartyTypeActivity list, String name) {
        // getNextStartedActivity removes the intent from the queue, so each save() call handles
        // exactly one started form.
        Intent started = shadowOf(list).getNextStartedActivity();
        AddPartyTypeActivity form = Robolectric.buildActivity(AddPartyTypeActivity.class, started).setup().get();
        ((EditText) form.findViewById(R.id.et_par_type_name)).setText(name);
        form.findViewById(R.id.btn_save).performClick();
        TestSupport.waitUntil(form::isFinishing);
        // The form's result code is delivered to the list by hand with no data intent. The tests
        // then wait for the list to show the new or renamed row.
        shadowOf(list).receiveResult(started, shadowOf(form).getResultCode(), null);
        return form;
    }

    @Test
    public void addsAPartyTypeOnceItHasAName() {
        PartyTypeActivity activity = openList(true);
        activity.findViewById(R.id.fab_add_party_type).performClick();
        // The intent is only peeked here because save() later takes the same intent from the
        // list's queue.
        Intent started = shadowOf(activity).peekNextStartedActivity();

        // A separate form instance saved with an empty name shows the required error on the name
        // field and stays open, so nothing is stored.
        AddPartyTypeActivity empty = Robolectric.buildActivity(AddPartyTypeActivity.class, started).setup().get();
        empty.findViewById(R.id.btn_save).performClick();
        assertEquals(empty.getString(R.string.error_field_required), ((EditText) empty.findViewById(R.id.et_par_type_name)).getError().toString());
        assertEquals(false, empty.isFinishing());

        AddPartyTypeActivity form = save(activity, "Wholesale");
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // The new row appears only after the list reloads, so the test waits for the first row to
        // exist.
        TestSupport.waitUntil(() -> row(activity) != null);
        assertEquals("Wholesale", ((TextView) row(activity).findViewById(R.id.txt_item_filter_name)).getText().toString());
    }

    @Test
    public void editsAPartyTypeFromItsRow() throws Exception {
        JSONObject type = new JSONObject().put("party_type_id", 1).put("party_type_name", "Retail").put("party_type_status", 1);
        server.store().rows("party_types").add(type);
        PartyTypeActivity activity = openList(false);

        row(activity).findViewById(R.id.iv_edit).performClick();
        shadowOf(activity.getMainLooper()).idle();
        save(activity, "Retail chains");
        // The rename is written onto the seeded object itself.
        assertEquals("Retail chains", type.getString("party_type_name"));
        TestSupport.waitUntil(() -> "Retail chains".equals(((TextView) row(activity).findViewById(R.id.txt_item_filter_name)).getText().toString()));
    }

    private void confirm(PartyTypeActivity activity, int action) {
        row(activity).findViewById(action).performClick();
        shadowOf(activity.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void blocksActivatesAndDeletesAPartyType() throws Exception {
        JSONObject type = new JSONObject().put("party_type_id", 1).put("party_type_name", "Retail").put("party_type_status", 1);
        server.store().rows("party_types").add(type);
        PartyTypeActivity activity = openList(false);

        confirm(activity, R.id.iv_block);
        // Blocking sets party_type_status to 2 and the row's status reads "Block".
        TestSupport.waitUntil(() -> "Block".equals(status(activity)));
        assertEquals(2, type.getInt("party_type_status"));

        confirm(activity, R.id.iv_active);
        TestSupport.waitUntil(() -> "Active".equals(status(activity)));

        confirm(activity, R.id.iv_delete);
        // Deleting sets party_type_status to 3, and the list falls back to its empty-state layout.
        TestSupport.waitUntil(() -> activity.findViewById(R.id.li_error_layout).getVisibility() == View.VISIBLE);
        assertEquals(3, type.getInt("party_type_status"));
    }
}
