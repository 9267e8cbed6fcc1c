package com.sydevia.caproerp.activities.utils.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.sydevia.caproerp.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DantsuESCPOSPrinterUtilsTest {

    @Test
    public void printsTheTestLineAndTheReceiptImageToThePairedPrinter() throws Exception {
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        TestSupport.pairPrinter(received);

        DantsuESCPOSPrinterUtils utils = DantsuESCPOSPrinterUtils.getInstance();
        utils.testPrint();
        String text = new String(received.toByteArray(), StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("\u001B@\u001Bt\u0010"));
        assertTrue(text.contains("\u001D!\u0000\u001BE\u0000\u001B-\u0000Printer Connected"));
        assertTrue(text.endsWith("\u001BJ\u00a0\u001DV\u0001"));

        // A 384 x 300 receipt, black in its top half: two strips of 256 and 44 rows, 48 bytes wide.
        Bitmap receipt = Bitmap.createBitmap(384, 300, Bitmap.Config.ARGB_8888);
        receipt.eraseColor(Color.WHITE);
        for (int y = 0; y < 150; y++) {
            for (int x = 0; x < 384; x++) {
                receipt.setPixel(x, y, Color.BLACK);
            }
        }
        // The receipt goes out on a new connection, as the test print's is closed first. Robolectric
        // hands out one socket for every connection, so the closed one is replaced as a device would.
        ShadowBluetoothDevice.reset();
        TestSupport.pairPrinter(received);
        received.reset();
        utils.printDensu(RuntimeEnvironment.getApplication(), receipt);
        byte[] bytes = received.toByteArray();
        text = new String(bytes, StandardCharsets.ISO_8859_1);
        int first = text.indexOf("\u001Ba\u0001\u001Dv0\u0000\u0030\u0000\u0000\u0001");
        int second = text.indexOf("\u001Ba\u0001\u001Dv0\u0000\u0030\u0000\u002C\u0000");
        assertTrue(first > 0 && second > first);
        assertEquals((byte) 0xFF, bytes[first + 11]);
        assertArrayEquals(new byte[48], java.util.Arrays.copyOfRange(bytes, first + 11 + 150 * 48, first + 11 + 151 * 48));
        assertTrue(text.endsWith("\u001DV\u0001"));
    }
}
