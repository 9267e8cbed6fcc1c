/*
 * Tests printing and sharing a sale from MasterDetailsActivity. sale writes profile fields onto
 * the admin user row and logs in. It then posts one sale straight to the test server's
 * user_make_sale endpoint and keeps the returned values as bill. details opens the screen from
 * that bill and waits for the WebView to hold the rendered HTML. Rendering checks read that HTML.
 * Share checks drive the popup menu and share sheet and read the file behind the started intent.
 * Print checks read what reached a paired Bluetooth socket, a USB port shadow, or the PrintManager
 * shadow that records the job.
 */
package com.sydevia.caproerp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.graphics.Color;
import android.graphics.Picture;
import android.widget.PopupMenu;
import android.webkit.WebView;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.TestSupport;
import com.sydevia.caproerp.activities.pos.PosSalesActivityTest.PrinterPort;
import com.sydevia.caproerp.activities.utils.printer.DeviceList;
import com.sydevia.caproerp.bottomsheet.BottomSheetShare;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.apache.commons.io.IOUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.UUID;

import erpserver.ErpServer;

/** Printing and sharing a bill from its details screen, in the layout the profile's print type names. */
@RunWith(RobolectricTestRunner.class)
public class MasterDetailsPrintTest {

    /**
     * The values object of the last stored sale: set by sale, and read by details to build the
     * screen's intent.
     */
    private JSONObject bill;
    /**
     * Bytes written to the paired Bluetooth printer's socket. They are reset before each print so
     * only that print's output is read.
     */
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    @Before
    public void setUp() throws Exception {
        // The loops below call this method again for each print type, so every pass calls
        // TestSupport.server() anew.
        TestSupport.server();
    }

    /** Logs in with the given profile values on the user row and stores a sale of 3 Inkpots at 12.5 (37.5). */
    private void sale(String... profile) throws Exception {
        // The arguments are read as key, value pairs. For example, sale("print_type", "pdf") sets
        // print_type to "pdf", and sale() leaves the row unchanged. An odd count throws on the
        // last key.
        for (int i = 0; i < profile.length; i += 2) {
            // The row is edited before the login below, so the session is built from the changed
            // profile.
            TestSupport.server().store().find("users", "username", "admin@demo").put(profile[i], profile[i + 1]);
        }
        TestSupport.login("admin@demo", "admin123");
        // One line of 3 at 12.5, so its totals are 3 × 12.5 = 37.5 and its cost total is 3 × 6 =
        // 18. The render checks look for 12.5, 37.5 and the invoice number.
        JSONObject line = new JSONObject().put("product_id", 1).put("product_name", "Inkpot").put("quantity", 3).put("pieces_count", 1)
                .put("unit_amt", 12.5).put("exact_amt", 12.5).put("unit_total", 37.5).put("sub_total", 37.5).put("net_total", 37.5)
                .put("tax_amt", 0).put("tax_amt_total", 0).put("cost", 6).put("cost_total", 18).put("unit_type_id", 1).put("unit_type_name", "Nos");
        JSONObject data = new JSONObject().put("master_id", "").put("invoice_no", "S/1/7").put("party_id", 0).put("pay_method_id", "1")
                .put("net_total", 37.5).put("sub_total", 37.5).put("payment_amount", 37.5).put("employee_id", "1")
                .put("date", "2026-01-05").put("date_time", "2026-01-05 10:00:00").put("product_list", new JSONArray().put(line));
        // The sale skips the app's screens and goes straight to the server as JSON shaped
        // {"inputs": {"sales-data": ...}}.
        HttpURLConnection connection = (HttpURLConnection) new URL(ErpServer.start().baseUrl() + "user_make_sale").openConnection();
        // Enabling output makes HttpURLConnection send the body as a POST.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(new JSONObject().put("inputs", new JSONObject().put("sales-data", data)).toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            // The "\\A" delimiter makes Scanner return the whole response as one token. Only its
            // "values" object is kept.
            bill = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONObject("values");
        }
    }

    /** The details screen of the bill, once its layout is rendered. */
    private MasterDetailsActivity details() {
        // A plain SuperActivity is built only to turn the JSON bill into the master_info extra
        // through makeMasterModelFromJsonObj.
        SuperActivity host = Robolectric.buildActivity(SuperActivity.class).setup().get();
        Intent intent = new Intent(host, MasterDetailsActivity.class).putExtra("page_code", "SALES")
                .putExtra("master_info", host.makeMasterModelFromJsonObj(bill));
        MasterDetailsActivity details = Robolectric.buildActivity(MasterDetailsActivity.class, intent).setup().get();
        // Rendering has finished once the HTML loaded into the WebView names the line's product.
        TestSupport.waitUntil(() -> html(details).contains("Inkpot"));
        return details;
    }

    private static String html(MasterDetailsActivity details) {
        // Before anything is loaded, getLastLoadData is null. The empty string returned then keeps
        // waitUntil polling.
        ShadowWebView.LoadData data = shadowOf((WebView) details.findViewById(R.id.webview)).getLastLoadData();
        return data == null ? "" : data.data;
    }

    /** Every layout the print type picks (and its second-language form, by the switch) holds the line, the total and the invoice number. */
    @Test
    public void rendersTheBillInEachPrintType() throws Exception {
        // Ten print types. Each one gets a fresh setUp, sale and details screen.
        String[] types = {"default", "pdf", "petrol-pump", "mobile-shop-pdf", "mobile-shop-pdf-with-item-code", "default-double-line",
                "arabic-and-english", "alshamal-star-code", "default-double-line-india", "petrol-pump-linear"};
        for (String type : types) {
            setUp();
            sale("print_type", type);
            MasterDetailsActivity details = details();
            // Each layout is checked twice: first as loaded, then after the language switch has
            // been toggled once.
            for (boolean second : new boolean[]{false, true}) {
                String html = html(details);
                assertTrue(type + second + html, html.contains("Inkpot") && html.contains("37.5") && html.contains("12.5") && html.contains("S/1/7"));
                details.findViewById(R.id.sw_lang).performClick();
                TestSupport.waitUntil(() -> true);
            }
        }
    }

    /** Picks a way to share from the details screen's menu and returns the shared file's bytes. */
    private byte[] share(MasterDetailsActivity details, int way, String type) throws Exception {
        // Storage write permission is granted up front so the share path does not stop at a
        // runtime permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        details.findViewById(R.id.iv_popup_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The share item is handed straight to the popup's click listener rather than tapping the
        // shown menu.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.it_share));
        TestSupport.waitUntil(() -> true);
        shadowOf((WebView) details.findViewById(R.id.webview)).performSuccessfulPageLoadClientCallbacks(); // pages finish loading
        ((BottomSheetShare) details.getSupportFragmentManager().getFragments().get(0)).requireView().findViewById(way).performClick();
        TestSupport.waitUntil(() -> shadowOf(details).peekNextStartedActivity() != null);
        // The started intent wraps the share intent in EXTRA_INTENT. Its type is checked, and its
        // EXTRA_STREAM uri is read through the content resolver.
        Intent shared = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(type, shared.getType());
        try (InputStream in = details.getContentResolver().openInputStream(shared.getParcelableExtra(Intent.EXTRA_STREAM))) {
            return IOUtils.toByteArray(in);
        }
    }

    private String pdfText(byte[] pdf) throws Exception {
        // Only the first page's text is extracted, so the checked terms must all fall on page 1.
        return new PdfTextExtractor(new PdfReader(pdf)).getTextFromPage(1);
    }

    @Test
    public void sharesTheInvoiceAsAPdf() throws Exception {
        sale();
        String text = pdfText(share(details(), R.id.li_share_as_pdf, "application/pdf"));
        assertTrue(text, text.contains("Inkpot") && text.contains("37.5") && text.contains("S/1/7") && text.contains("Main Branch"));
    }

    @Test
    public void sharesTheIndiaGstInvoiceAsAPdf() throws Exception {
        // A country_name_short of "IND" picks the India GST invoice, which is checked for the
        // line, total and invoice number.
        sale("country_name_short", "IND");
        String text = pdfText(share(details(), R.id.li_share_as_pdf, "application/pdf"));
        assertTrue(text, text.contains("Inkpot") && text.contains("37.5") && text.contains("S/1/7"));
    }

    /** Robolectric's WebView draws nothing; this one hands out a blank page of its size. */
    @Implements(WebView.class)
    public static class DrawnWebView extends ShadowWebView {
        @Implementation
        protected Picture capturePicture() {
            Picture picture = new Picture();
            // A white 300 by 400 picture gives the image share a page of real size to draw and
            // compress.
            picture.beginRecording(300, 400).drawColor(Color.WHITE);
            picture.endRecording();
            return picture;
        }
    }

    /**
     * Native graphics mode makes bitmap drawing and compression produce real pixels and bytes.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = DrawnWebView.class)
    public void sharesTheRenderedBillAsAJpeg() throws Exception {
        sale();
        byte[] jpeg = share(details(), R.id.li_share_as_image, "image/png");
        // The first two bytes are joined big-endian. For example, 0xFF and 0xD8 give (0xFF << 8) |
        // 0xD8 = 0xFFD8. The & 0xFF is needed because Java bytes are signed: without it, 0xFF
        // would widen to -1.
        assertEquals(0xFFD8, ((jpeg[0] & 0xFF) << 8) | (jpeg[1] & 0xFF));
    }

    /** Pairs a Bluetooth printer, taps the bill's print button, and returns what reached the printer's socket. */
    private String printedOnBluetooth(MasterDetailsActivity details) throws Exception {
        received.reset();
        // TestSupport.pairPrinter gets the received buffer, so that is where the printer's socket
        // output is read from.
        TestSupport.pairPrinter(received);
        // The btn_share button is the print button on this screen.
        details.findViewById(R.id.btn_share).performClick();
        TestSupport.waitUntil(() -> true);
        return new String(received.toByteArray(), StandardCharsets.UTF_8);
    }

    @Test
    public void printsOnAn80mmBluetoothPrinter() throws Exception {
        sale("print_type", "critical-print");
        String printed = printedOnBluetooth(details());
        assertTrue(printed, printed.contains("Inkpot") && printed.contains("37.5") && printed.contains("S/1/7"));
    }

    @Test
    public void printsOnA58mmBluetoothPrinter() throws Exception {
        sale("print_type", "critical-print-58mm");
        String printed = printedOnBluetooth(details());
        assertTrue(printed, printed.contains("Inkpot") && printed.contains("37.5") && printed.contains("S/1/7"));
    }

    @Test
    public void printsOnA58mmBluetoothPrinterInArabic() throws Exception {
        sale("print_type", "critical-print-58mm");
        MasterDetailsActivity details = details();
        details.findViewById(R.id.sw_lang).performClick();
        String printed = printedOnBluetooth(details);
        // After the language switch, the bill is checked for the Arabic invoice-number label from
        // resources.
        assertTrue(printed, printed.contains("Inkpot") && printed.contains("37.5") && printed.contains(details.getString(R.string.invoice_no_text_ar)));
    }

    /** Opens DeviceList as the details screen started it and taps its first paired printer. */
    private static DeviceList pickFirstPrinter(Intent pick) {
        DeviceList list = Robolectric.buildActivity(DeviceList.class, pick).setup().get();
        // The device list is taken as the third child of the activity's root view, so a change in
        // that layout order breaks this lookup.
        ListView devices = (ListView) ((ViewGroup) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2);
        // Position 0 is the first paired printer. No view is passed, since only the position is
        // used here.
        devices.performItemClick(null, 0, 0);
        return list;
    }

    /** With no socket yet, the print button opens DeviceList; the printer picked there gets the bill through PrinterCommands. */
    @Test
    public void printsDirectlyOnTheSocketOfThePrinterPickedInDeviceList() throws Exception {
        sale("print_type", "direct-bill");
        MasterDetailsActivity details = details();
        // With no socket yet, the first print sends nothing and starts DeviceList instead.
        assertTrue(printedOnBluetooth(details).isEmpty());
        Intent pick = shadowOf(details).getNextStartedActivity();
        DeviceList list = pickFirstPrinter(pick);
        TestSupport.waitUntil(list::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // The result is handed back to the details screen by hand with the same intent. The bill
        // is then expected on the socket DeviceList connected.
        shadowOf(details).receiveResult(pick, Activity.RESULT_OK, null);
        String printed = new String(received.toByteArray(), StandardCharsets.UTF_8);
        assertTrue(printed, printed.contains("Inkpot") && printed.contains("37.5") && printed.contains("S/1/7"));
    }

    /** A printer that refuses the connection keeps DeviceList open with a message. */
    @Test
    public void aPrinterThatRefusesTheConnectionKeepsTheDeviceListOpen() throws Exception {
        sale("print_type", "direct-bill");
        MasterDetailsActivity details = details();
        printedOnBluetooth(details);
        // Opens a socket to the first bonded device and closes it at once. The test relies on this
        // to make DeviceList's next connection attempt fail.
        BluetoothAdapter.getDefaultAdapter().getBondedDevices().iterator().next().createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")).close();
        DeviceList list = pickFirstPrinter(shadowOf(details).getNextStartedActivity());
        TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(list.getString(R.string.mda_printer_connect_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(list.isFinishing());
    }

    /** Robolectric's PrintManager has no print service; this one keeps the job it is given. */
    @Implements(PrintManager.class)
    public static class RecordingPrintManager {
        /**
         * Static, so it outlives a single call. Each pass of the print test overwrites it before
         * reading it.
         */
        static PrintAttributes attributes;

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes printAttributes) {
            attributes = printAttributes;
            // No print job is created, and the caller is given null.
            return null;
        }
    }

    /** A PDF print type prints the rendered bill on A4 paper, any other (thermal) one on A10. */
    @Test
    @Config(shadows = RecordingPrintManager.class)
    public void printsThroughAndroidsPrintFramework() throws Exception {
        // Pairs of print type and the media size id expected for it: both PDF types use ISO_A4,
        // and default uses ISO_A10.
        String[][] types = {{"pdf", "ISO_A4"}, {"mobile-shop-pdf", "ISO_A4"}, {"default", "ISO_A10"}};
        for (String[] type : types) {
            setUp();
            sale("print_type", type[0]);
            details().findViewById(R.id.btn_share).performClick();
            assertEquals(type[1], RecordingPrintManager.attributes.getMediaSize().getId());
        }
    }

    /** The print button asks for the attached USB printer; once the user allows it, the bill goes to the printer. */
    @Test
    @Config(shadows = PrinterPort.class)
    public void printsOnAUsbPrinterOnceAllowed() throws Exception {
        sale("print_type", "usb-critical-print");
        MasterDetailsActivity details = details();
        // A printer-class interface with a single bulk endpoint. Address 0x01 has the direction
        // bit clear, so it is an OUT endpoint, with packets of 512.
        UsbInterface port = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        port.setEndpoints(new Parcelable[]{new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "printer", 0, 50);
        configuration.setInterfaces(new Parcelable[]{port});
        // The device carries that one configuration. Its serial reader stub answers "P1" for any
        // package.
        UsbDevice printer = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0416, 0x5011, 0, 0, 0, "Till", "Receipt printer",
                "1.0", new UsbConfiguration[]{configuration}, "P1", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "P1";
                    }
                });
        // Registers the printer with the shadow UsbManager as attached, with its permission flag
        // set to true.
        shadowOf((UsbManager) details.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(printer, true);
        // PrinterPort.received is a static buffer shared with other tests, so it is cleared before
        // this print.
        PrinterPort.received.reset();
        details.findViewById(R.id.btn_share).performClick();
        // Sending the app's USB_PERMISSION broadcast with the device and EXTRA_PERMISSION_GRANTED
        // true stands for the user allowing access.
        details.sendBroadcast(new Intent("com.sydevia.caproerp.USB_PERMISSION")
                .putExtra(UsbManager.EXTRA_DEVICE, printer).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        // Printing happens after the broadcast, so the test waits until bytes reach the port
        // before decoding them as UTF-8.
        TestSupport.waitUntil(() -> PrinterPort.received.size() > 0);
        String printed = new String(PrinterPort.received.toByteArray(), StandardCharsets.UTF_8);
        assertTrue(printed, printed.contains("Inkpot") && printed.contains("37.5") && printed.contains("S/1/7"));
    }
}
