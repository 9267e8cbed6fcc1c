/*
 * Drives the till's sale screen under Robolectric against the test server from
 * TestSupport.server(). PrinterPort replaces the USB connection, so bytes sent to the receipt
 * printer collect in one shared buffer. Each test starts from a seeded catalog and a POS login.
 * The first test syncs master data, builds and trims a cart, and bills it on credit. It checks the
 * stored bill and the next invoice number, then grants USB permission so the receipt prints and
 * the screen resets. The other two tests check refusal without synced data, and refusal of an
 * empty cart or a placeholder payment method.
 */
package com.sydevia.caproerp.activities.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.TestSupport;
import com.sydevia.caproerp.database.DatabaseHandler;
import com.sydevia.caproerp.models.PaymentMethodModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Registering the shadow at class level makes every UsbDeviceConnection in these tests a
 * PrinterPort, including the one the till opens itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PosSalesActivityTest.PrinterPort.class)
public class PosSalesActivityTest {

    /** The receipt printer's USB port: keeps what the till sends it. */
    @Implements(UsbDeviceConnection.class)
    public static class PrinterPort extends ShadowUsbDeviceConnection {
        /**
         * Robolectric creates shadow instances itself, so the tests reach the bytes through this
         * static buffer. It outlives each test, which is why setUp resets it.
         */
        public static final ByteArrayOutputStream received = new ByteArrayOutputStream();

        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
            // Only the slice from offset to offset + length is kept, so a caller that sends a
            // receipt in several chunks ends up with them joined in order.
            received.write(buffer, offset, length);
            // Reports the full length as sent, so the till sees every transfer succeed.
            return length;
        }
    }

    /**
     * Order matters: the server must run before the catalog is posted to it, and the printer
     * buffer is emptied last so no earlier test's receipt remains.
     */
    @Before
    public void setUp() {
        TestSupport.server();
        PosTestSupport.catalogAndPosLogin();
        PrinterPort.received.reset();
    }

    @Test
    public void saleIsStoredWithNextInvoiceNoPrintedAndCartCleared() throws Exception {
        // Syncing before the screen opens gives the till local products and invoice numbers;
        // without it the screen takes the refusal path checked in
        // withoutSyncedDataTheTillRefusesToSell.
        PosTestSupport.sync();
        // The printer is attached to the USB manager before the sale screen is created.
        UsbDevice printer = usbPrinter();
        PosDashboardActivity home = Robolectric.buildActivity(PosDashboardActivity.class).setup().get();
        // Tile 0 of the POS home grid opens the sale screen.
        PosSalesActivity sale = (PosSalesActivity) PosTestSupport.open(home, 0);
        RecyclerView categories = sale.findViewById(R.id.rv_category_list);
        RecyclerView products = sale.findViewById(R.id.rv_product_list);
        // With Drinks and Snacks posted in that order, Snacks sits at row 2, and row 1, tapped
        // next, is Drinks.
        assertEquals("Snacks", TestSupport.rowText(categories, 2, R.id.txt_category));
        PosTestSupport.tap(TestSupport.row(categories, 1).findViewById(R.id.cv_category));
        // Drinks holds Tea and Coffee, so filtering leaves two products and hides Chips.
        assertEquals(2, products.getAdapter().getItemCount());
        assertEquals("Tea", TestSupport.rowText(products, 1, R.id.txt_title));
        // Tea is tapped twice and Coffee once. The cart then holds Tea at row 0 with quantity 2
        // and Coffee at row 1, which is deleted next.
        PosTestSupport.tap(TestSupport.row(products, 1).findViewById(R.id.cv_product));
        PosTestSupport.tap(TestSupport.row(products, 1).findViewById(R.id.cv_product));
        PosTestSupport.tap(TestSupport.row(products, 0).findViewById(R.id.cv_product));
        RecyclerView cart = sale.findViewById(R.id.rv_selected_product_list);
        assertEquals("Coffee", TestSupport.rowText(cart, 1, R.id.txt_product_name));
        PosTestSupport.tap(TestSupport.row(cart, 1).findViewById(R.id.iv_delete));
        assertEquals(1, cart.getAdapter().getItemCount());
        assertEquals("2.0", TestSupport.rowText(cart, 0, R.id.txt_quantity));
        // Tea is 10 plus 5 % tax, so 10.5 each; two of them make 21, shown with a leading space
        // and a trailing "/-".
        assertEquals(" SR.21.00/-", ((TextView) sale.findViewById(R.id.txt_net_total)).getText().toString());
        Spinner methods = sale.findViewById(R.id.sp_type);
        methods.setSelection(1);
        // The spinner's selection reaches its view through the looper, so the test waits until the
        // shown text reads "Credit" before billing.
        TestSupport.waitUntil(() -> "Credit".equals(((TextView) methods.getSelectedView()).getText().toString()));

        // Tapping print stores the bill right away, before any printer permission is given.
        PosTestSupport.tap(sale.findViewById(R.id.btn_print));
        DatabaseHandler db = DatabaseHandler.getInstance(sale);
        JSONArray bills = db.getAllDataInActivityMasterTableBy(null);
        assertEquals(1, bills.length());
        JSONObject bill = bills.getJSONObject(0);
        // The first bill takes the number the generator held after sync, and is kept locally as
        // not yet synced.
        assertEquals("S/2/1", bill.getString("invoice_no"));
        assertEquals("Credit Party", bill.getString("party_name"));
        assertEquals(21.0, bill.getDouble("net_total"), 0.001);
        assertEquals("0", bill.getString("is_synced"));
        // Billing advanced the generator, so the same lookup now gives the next number.
        assertEquals("S/2/2", db.getInvoiceNo("1", "2", "SL007"));

        // The system asks the user to allow the printer, then answers the till.
        sale.sendBroadcast(new Intent("com.sydevia.caproerp.USB_PERMISSION")
                .putExtra(UsbManager.EXTRA_DEVICE, printer).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        // The receipt is written only after the permission broadcast, so the test waits for the
        // first bytes to reach PrinterPort.
        TestSupport.waitUntil(() -> PrinterPort.received.size() > 0);
        // ISO-8859-1 maps each byte to exactly one char, so the text checks work whatever printer
        // control bytes the receipt also holds.
        String receipt = new String(PrinterPort.received.toByteArray(), StandardCharsets.ISO_8859_1);
        assertTrue(receipt.contains("S/2/1"));
        assertTrue(receipt.contains("Tea"));
        // Once printed, the sale screen is back to its empty state: no cart rows, print disabled,
        // summary hidden.
        assertEquals(0, cart.getAdapter().getItemCount());
        assertFalse(sale.findViewById(R.id.btn_print).isEnabled());
        assertEquals(View.GONE, sale.findViewById(R.id.li_summary).getVisibility());
    }

    /**
     * Without a prior sync the sale screen reports a generic error, shows its error layout, lists
     * no products and keeps print disabled.
     */
    @Test
    public void withoutSyncedDataTheTillRefusesToSell() {
        PosSalesActivity sale = (PosSalesActivity) PosTestSupport.open(Robolectric.buildActivity(PosDashboardActivity.class).setup().get(), 0);
        assertEquals(sale.getString(R.string.error_message_something_went_wrong), PosTestSupport.snackbar(sale));
        assertEquals(View.VISIBLE, sale.findViewById(R.id.li_error_layout).getVisibility());
        assertEquals(0, ((RecyclerView) sale.findViewById(R.id.rv_product_list)).getAdapter().getItemCount());
        assertFalse(sale.findViewById(R.id.btn_print).isEnabled());
    }

    /**
     * Payment methods are replaced by a placeholder with id 0 and one real method, so the spinner
     * opens on the placeholder.
     */
    @Test
    public void anEmptiedCartCannotBeBilledAndAPlaceholderMethodIsRefused() throws Exception {
        PosTestSupport.sync();
        DatabaseHandler db = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());
        // Clearing first leaves exactly these two methods, with the placeholder at position 0.
        db.clearPaymentMethodTable();
        db.insertBulkDataToPaymentMethodTable(Arrays.asList(method(0, "Choose"), method(1, "Cash")));
        PosSalesActivity sale = (PosSalesActivity) PosTestSupport.open(Robolectric.buildActivity(PosDashboardActivity.class).setup().get(), 0);
        RecyclerView products = sale.findViewById(R.id.rv_product_list);
        RecyclerView cart = sale.findViewById(R.id.rv_selected_product_list);
        PosTestSupport.tap(TestSupport.row(products, 0).findViewById(R.id.cv_product));
        // Adding one product and then deleting it leaves an empty cart, and print must then be
        // disabled again.
        PosTestSupport.tap(TestSupport.row(cart, 0).findViewById(R.id.iv_delete));
        assertFalse(sale.findViewById(R.id.btn_print).isEnabled());

        PosTestSupport.tap(TestSupport.row(products, 0).findViewById(R.id.cv_product));
        // Print is tapped with the spinner still on the placeholder. The screen marks the
        // spinner's view as required and shows a snackbar, and stores no bill.
        PosTestSupport.tap(sale.findViewById(R.id.btn_print));
        Spinner methods = sale.findViewById(R.id.sp_type);
        assertEquals(sale.getString(R.string.error_field_required), ((TextView) methods.getSelectedView()).getError().toString());
        assertEquals(sale.getString(R.string.error_field_please_choose_payment_method), PosTestSupport.snackbar(sale));
        assertEquals(0, db.getAllDataInActivityMasterTableBy(null).length());
    }

    /**
     * Builds a payment method whose local name matches its name, so the spinner shows the same
     * text either way.
     */
    private static PaymentMethodModel method(long id, String name) {
        PaymentMethodModel method = new PaymentMethodModel();
        method.paymentMethodId = id;
        method.paymentMethodName = name;
        method.paymentMethodNameLocal = name;
        method.paymentMethodStatus = 1;
        return method;
    }

    /** A USB receipt printer (class 7, one bulk OUT endpoint) attached to the till. */
    private static UsbDevice usbPrinter() {
        // An interface of the USB printer class, so the till can pick this device out as a
        // printer.
        UsbInterface port = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        // Endpoint address 0x01 has bit 7 clear, which USB defines as host-to-device. Bulk is the
        // transfer type PrinterPort.bulkTransfer receives.
        port.setEndpoints(new Parcelable[]{new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "printer", 0, 50);
        configuration.setInterfaces(new Parcelable[]{port});
        // The serial given here matches the one the serial reader returns, so both ways of asking
        // the device for its serial agree.
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0416, 0x5011, 0, 0, 0, "Till", "Receipt printer",
                "1.0", new UsbConfiguration[]{configuration}, "P1", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "P1";
                    }
                });
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        // Registers the device with the shadow USB manager, passing true for permission, so the
        // till finds it when it lists attached devices.
        shadowOf(usb).addOrUpdateUsbDevice(device, true);
        return device;
    }
}
