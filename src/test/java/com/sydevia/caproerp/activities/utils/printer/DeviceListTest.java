package com.sydevia.caproerp.activities.utils.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

    private BluetoothDevice printer;

    @Before
    public void pairDevices() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("Receipt printer");
        BluetoothDevice headset = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
        shadowOf(headset).setName("Headset");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(headset, printer)));
    }

    @Test
    public void pickingAPairedPrinterReturnsItsConnectedSocket() {
        DeviceList screen = Robolectric.buildActivity(DeviceList.class).setup().get();
        ListView list = listOf(screen);
        assertEquals(2, list.getAdapter().getCount());

        int position = list.getAdapter().getItem(0).equals(printer) ? 0 : 1;
        View row = list.getAdapter().getView(position, null, list);
        assertEquals("Receipt printer", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        list.performItemClick(row, position, position);
        TestSupport.waitUntil(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        BluetoothSocket socket = DeviceList.getSocket();
        assertTrue(socket.isConnected());
    }

    @Test
    public void aPrinterThatRefusesTheConnectionKeepsTheListOpen() throws IOException {
        BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        socket.close();
        DeviceList screen = Robolectric.buildActivity(DeviceList.class).setup().get();
        ListView list = listOf(screen);

        int position = list.getAdapter().getItem(0).equals(printer) ? 0 : 1;
        list.performItemClick(null, position, position);
        TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(screen.getString(R.string.mda_printer_connect_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    private static ListView listOf(Activity screen) {
        ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        return (ListView) layout.getChildAt(2);
    }
}
