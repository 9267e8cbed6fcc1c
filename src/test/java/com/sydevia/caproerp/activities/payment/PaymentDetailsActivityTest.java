/*
 * Checks the payment details screen using payments recorded through PaymentActivityTest's helpers,
 * after seeding its two parties and logged-in admin. It covers the receipt rendered into a
 * WebView, the India print layout's balance, and editing and deleting through the popup menu with
 * their ledger effects. It also covers the refusal to touch a sale's cash payment, printing
 * through a replaced PrintManager, sharing as an image, and the share sheet closing when the
 * activity is recreated.
 */
package com.sydevia.caproerp.activities.payment;

import static com.sydevia.caproerp.activities.payment.PaymentActivityTest.CUSTOMER;
import static com.sydevia.caproerp.activities.payment.PaymentActivityTest.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.TestSupport;
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.bottomsheet.BottomSheetShare;
import com.sydevia.caproerp.models.MasterModel;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;

import erpserver.Ledger;
import erpserver.Store;

@RunWith(RobolectricTestRunner.class)
public class PaymentDetailsActivityTest {

    /** Robolectric's PrintManager has no print service; this one keeps the job it is given. */
    @Implements(PrintManager.class)
    public static class RecordingPrintManager {
        static String jobName;
        static PrintAttributes attributes;

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes printAttributes) {
            jobName = printJobName;
            attributes = printAttributes;
            return null;
        }
    }

    private Store store;

    @Before
    public void setUp() throws Exception {
        store = PaymentActivityTest.seedParties();
    }

    private static PaymentDetailsActivity open(Intent intent) {
        return Robolectric.buildActivity(PaymentDetailsActivity.class, intent).setup().get();
    }

    private static void menu(Activity activity, int itemId) {
        activity.findViewById(R.id.iv_popup_menu).performClick();
        // The icon click shows the popup menu; the item is then invoked directly by its id instead
        // of by tapping a menu row.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(itemId, 0);
    }

    @Test
    public void showsTheReceiptInItsWebView() {
        PaymentDetailsActivity activity = open(record("Customer One", "200", 2));

        // getLastLoadData holds the HTML last passed to loadData. The receipt shows the party
        // name, the amount with two decimals, and the date as dd-MM-yyyy.
        String html = shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadData().data;
        assertTrue(html.contains("Customer One"));
        assertTrue(html.contains("200.00"));
        assertTrue(html.contains("14-05-2026"));
        assertEquals("Customer One", ((TextView) activity.findViewById(R.id.txt_party_name)).getText().toString());
    }

    @Test
    public void indiaReceiptPrintsTheBalanceLeftAfterAPayment() throws Exception {
        // The stored user's print_type is changed and the admin logs in again before the screen
        // opens, so that this login carries the India layout setting.
        store.find("users", "username", "admin@demo").put("print_type", "default-double-line-india");
        TestSupport.login("admin@demo", "admin123");
        PaymentDetailsActivity activity = open(record("Supplier One", "50", 2));

        // The supplier starts at 300. After a payment of 50, the receipt prints the balance left,
        // 300 - 50 = 250, as "SR.250.00".
        assertTrue(shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadData().data.contains("SR.250.00"));
    }

    @Test
    public void editsAndDeletesAPayment() {
        Intent recorded = record("Customer One", "200", 2);
        PaymentDetailsActivity details = open(recorded);
        menu(details, R.id.it_edit);
        // The edit item starts PaymentActivity filled from the record; PaymentActivityTest.open
        // waits for it to load.
        PaymentActivity form = PaymentActivityTest.open(shadowOf(details).getNextStartedActivity());
        assertEquals("Customer One", ((TextView) form.findViewById(R.id.ac_txt_party)).getText().toString());
        ((EditText) form.findViewById(R.id.et_amount)).setText("120");
        Intent saved = PaymentActivityTest.save(form);
        MasterModel edited = (MasterModel) saved.getSerializableExtra("master_info");
        // The edit keeps the masterId and the "Receipt" type and replaces the amount. The balance
        // is therefore 500 - 120 = 380, not 500 - 200 - 120.
        assertEquals(((MasterModel) recorded.getSerializableExtra("master_info")).masterId, edited.masterId);
        assertEquals("Receipt", edited.payTypeName);
        assertEquals(380, Ledger.partyBalance(store, CUSTOMER), 0);

        PaymentDetailsActivity updated = open(saved);
        menu(updated, R.id.it_delete);
        // The delete is confirmed in an AlertDialog. The wait idles 500 ms per check until the
        // screen finishes with RESULT_OK, after which the customer's balance is back at the
        // opening 500.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(() -> {
            shadowOf(updated.getMainLooper()).idleFor(Duration.ofMillis(500));
            return updated.isFinishing();
        });
        assertEquals(Activity.RESULT_OK, shadowOf(updated).getResultCode());
        assertEquals(500, Ledger.partyBalance(store, CUSTOMER), 0);
    }

    @Test
    public void refusesToEditOrDeleteTheCashPaymentOfASale() throws Exception {
        // A bare SuperActivity hosts the sale call and later turns the stored JSON row into a
        // MasterModel.
        SuperActivity host = Robolectric.buildActivity(SuperActivity.class).setup().get();
        boolean[] sold = {false};
        // A sale whose payment_amount equals net_total also writes a master row with
        // is_bill_payment 1. The test finds that row next and opens it as the payment.
        GeneralService.getInstance(new CallBack() {
            @Override
            public void onSuccess(int serviceId, ReqRes reqRes) {
                sold[0] = true;
            }

            @Override
            public void onError(int serviceId, String error) {
                fail(error);
            }
        }).makeSale(host, new JSONObject().put("party_id", CUSTOMER).put("invoice_no", "S/1/1").put("net_total", 100)
                .put("payment_amount", 100).put("pay_method_id", 1), new JSONArray(), false);
        TestSupport.waitUntil(() -> sold[0]);
        JSONObject cashPayment = store.rows("masters").stream().filter(m -> m.optInt("is_bill_payment") == 1).findFirst().get();
        PaymentDetailsActivity activity = open(new Intent().putExtra("master_info", host.makeMasterModelFromJsonObj(cashPayment)));
        // The newest dialog is captured here so the test can show afterwards that no new
        // confirmation dialog opened.
        AlertDialog dialogBefore = ShadowAlertDialog.getLatestAlertDialog();

        menu(activity, R.id.it_edit);
        menu(activity, R.id.it_delete);
        // Neither menu action starts the form or opens a dialog for this entry; a warning snackbar
        // appears instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertSame(dialogBefore, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(activity.getString(R.string.warning_message_cant_delete_cash_sale_payment_entry), PaymentActivityTest.snackbar(activity));
    }

    @Test
    @Config(shadows = RecordingPrintManager.class)
    public void printsTheReceiptOnceItHasLoaded() {
        PaymentDetailsActivity activity = open(record("Customer One", "200", 2));
        WebView webView = activity.findViewById(R.id.webview);
        // The share/print button stays disabled until the page has loaded.
        assertFalse(activity.findViewById(R.id.btn_share).isEnabled());

        // Firing the WebView client's page-load callbacks is what enables the button.
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        activity.findViewById(R.id.btn_share).performClick();
        // The button prints: the job is named after the app plus " Print Test", on ISO A10 media.
        assertEquals(activity.getString(R.string.app_name) + " Print Test", RecordingPrintManager.jobName);
        assertEquals(PrintAttributes.MediaSize.ISO_A10, RecordingPrintManager.attributes.getMediaSize());
    }

    @Test
    public void sharesTheReceiptAsAnImage() {
        PaymentDetailsActivity activity = open(record("Customer One", "200", 2));
        menu(activity, R.id.it_share);
        shadowOf(activity.getMainLooper()).idle();
        // The share sheet is the only fragment shown, so index 0 is it.
        BottomSheetShare sheet = (BottomSheetShare) activity.getSupportFragmentManager().getFragments().get(0);
        sheet.requireView().findViewById(R.id.li_share_as_image).performClick();

        // The started intent wraps the real share intent in EXTRA_INTENT. That intent sends a PNG
        // through a content URI under the app's provider authority.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", share.getType());
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.sydevia.caproerp.provider", image.getScheme() + "://" + image.getAuthority());
    }

    @Test
    public void theShareSheetClosesWhenTheScreenTurns() {
        ActivityController<PaymentDetailsActivity> screen = Robolectric.buildActivity(PaymentDetailsActivity.class, record("Customer One", "200", 2)).setup();
        menu(screen.get(), R.id.it_share);
        // The test waits for the share sheet to be open before recreating the activity. Afterwards
        // the party name is shown again from the same intent, and no dialog remains open.
        TestSupport.waitUntil(() -> TestSupport.dialogOpen(screen.get()));
        screen.recreate();
        assertEquals("Customer One", ((TextView) screen.get().findViewById(R.id.txt_party_name)).getText().toString());
        assertFalse(TestSupport.dialogOpen(screen.get()));
    }
}
