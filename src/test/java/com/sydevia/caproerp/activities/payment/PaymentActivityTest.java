/*
 * Tests the payment entry form and supplies helpers that the details-screen tests reuse.
 * seedParties logs in and stores one customer and one supplier with opening balances. open waits
 * for the form to load, chooseParty picks a party through the autocomplete, and record fills a
 * whole payment dated 14-05-2026 and returns the intent for PaymentDetailsActivity. Balances are
 * read back through Ledger.partyBalance: a receipt from the customer or a payment to the supplier
 * lowers that party's balance by its amount.
 */
package com.sydevia.caproerp.activities.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.TestSupport;
import com.sydevia.caproerp.models.MasterModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import erpserver.Ledger;
import erpserver.Store;

@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {

    /**
     * These party ids are used both when seeding and when checking balances through Ledger.
     */
    static final long CUSTOMER = 1, SUPPLIER = 2;

    /** A customer owing 500 and a supplier owed 300, as the parties screen stores them. */
    static Store seedParties() throws Exception {
        Store store = TestSupport.server().store();
        TestSupport.login("admin@demo", "admin123");
        // The customer has account_type 2 and the supplier 1. This decides whether a recorded
        // payment comes back as "Receipt" or "Payment".
        store.rows("parties").add(new JSONObject().put("party_id", CUSTOMER).put("party_name", "Customer One")
                .put("account_type", 2).put("party_status", 1).put("opening_balance", 500));
        store.rows("parties").add(new JSONObject().put("party_id", SUPPLIER).put("party_name", "Supplier One")
                .put("account_type", 1).put("party_status", 1).put("opening_balance", 300));
        return store;
    }

    static PaymentActivity open(Intent intent) {
        PaymentActivity activity = Robolectric.buildActivity(PaymentActivity.class, intent).setup().windowFocusChanged(true).get();
        Spinner methods = activity.findViewById(R.id.sp_payment_method);
        // The form counts as loaded once the payment-method spinner shows a selected view.
        TestSupport.waitUntil(() -> methods.getSelectedView() != null);
        return activity;
    }

    /** Types the start of a name and picks the first suggestion. */
    static void chooseParty(PaymentActivity activity, String name) {
        AutoCompleteTextView party = activity.findViewById(R.id.ac_txt_party);
        party.requestFocus();
        // Only the first four letters are typed, e.g. "Cust" for "Customer One", so the party is
        // taken from the filtered suggestions rather than from typed text.
        party.setText(name.substring(0, 4));
        TestSupport.waitUntil(() -> party.getAdapter().getCount() > 0);
        party.showDropDown(); // Robolectric's window is never visible, so the field does not open its list itself
        shadowOf(activity.getMainLooper()).idle();
        // Selecting row 0 and calling performCompletion fills the field the way a tap on the
        // suggestion would. The form insists on a party picked from the list, as
        // formChecksShowTheirErrors shows.
        party.setListSelection(0);
        shadowOf(activity.getMainLooper()).idle();
        party.performCompletion();
    }

    /** Records a payment on 14-05-2026 as a user fills the form; returns what opens the details screen. */
    static Intent record(String partyName, String amount, int methodPosition) {
        PaymentActivity activity = open(new Intent());
        chooseParty(activity, partyName);
        ((EditText) activity.findViewById(R.id.et_amount)).setText(amount);
        activity.findViewById(R.id.et_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 4 is May and the chosen date is 2026-05-14.
        picker.updateDate(2026, 4, 14);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((Spinner) activity.findViewById(R.id.sp_payment_method)).setSelection(methodPosition);
        // The method position goes to the spinner as it is; the receipt test shows position 2
        // stored as "Card".
        return save(activity);
    }

    static Intent save(PaymentActivity activity) {
        // Idling first lets the date and spinner selections take effect before save is pressed.
        shadowOf(activity.getMainLooper()).idle();
        activity.findViewById(R.id.btn_save).performClick();
        // A successful save finishes the form and starts the details screen. The started intent is
        // taken and carries the saved MasterModel under "master_info".
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The snackbar's text, once the one before it (maybe from an earlier test) made way. */
    static String snackbar(Activity activity) {
        // Runs up to 500 ms and then up to 20 more steps of 250 ms of looper time, 5.5 s in all,
        // waiting for a snackbar. It returns null if none appears.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(500));
        // A snackbar that replaces another one shows only once the other has gone.
        for (int i = 0; i < 20 && TestSupport.snackbarText(activity) == null; i++) {
            shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        return TestSupport.snackbarText(activity);
    }

    private Store store;

    @Before
    public void setUp() throws Exception {
        store = seedParties();
    }

    @Test
    public void recordsAReceiptFromACustomerAndAPaymentToASupplier() throws Exception {
        Intent details = record("Customer One", "200", 2);
        assertEquals(PaymentDetailsActivity.class.getName(), details.getComponent().getClassName());
        MasterModel receipt = (MasterModel) details.getSerializableExtra("master_info");
        assertEquals("Customer One", receipt.partyName);
        assertEquals("Receipt", receipt.payTypeName);
        assertEquals("Card", receipt.payMethodName);
        assertEquals(200, receipt.netTotal, 0);
        // makedDateTime begins with the picked date in yyyy-MM-dd form, followed by a time.
        assertTrue(receipt.makedDateTime.startsWith("2026-05-14 "));

        MasterModel payment = (MasterModel) record("Supplier One", "50", 0).getSerializableExtra("master_info");
        assertEquals("Payment", payment.payTypeName);
        // Customer: 500 - 200 = 300. Supplier: 300 - 50 = 250.
        assertEquals(300, Ledger.partyBalance(store, CUSTOMER), 0);
        assertEquals(250, Ledger.partyBalance(store, SUPPLIER), 0);
    }

    @Test
    public void formChecksShowTheirErrors() {
        PaymentActivity activity = open(new Intent());
        AutoCompleteTextView party = activity.findViewById(R.id.ac_txt_party);

        // Typed text that matches no picked party fails the party check, with both a field error
        // and a snackbar.
        party.setText("Nobody");
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals(activity.getString(R.string.error_field_required), party.getError().toString());
        assertEquals(activity.getString(R.string.error_field_must_choose_party_in_list), snackbar(activity));

        // With a party chosen, the empty amount is the next check to fail.
        chooseParty(activity, "Customer One");
        activity.findViewById(R.id.btn_save).performClick();
        EditText amount = activity.findViewById(R.id.et_amount);
        assertEquals(activity.getString(R.string.error_field_required), amount.getError().toString());
        assertEquals(activity.getString(R.string.error_field_amount_required), snackbar(activity));

        // Editing the field after a pick, here to "Customer On", drops the choice again. Even with
        // an amount, the save is refused and no "masters" row is written.
        party.setText("Customer On");
        amount.setText("50");
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals(activity.getString(R.string.error_field_must_choose_party_in_list), snackbar(activity));
        assertTrue(store.rows("masters").isEmpty());
    }
}
