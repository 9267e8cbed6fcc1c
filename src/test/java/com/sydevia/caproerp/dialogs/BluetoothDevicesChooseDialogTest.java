/*
 * Shows the Bluetooth device chooser over a plain activity with one bonded device. It checks that
 * the empty-list text is hidden, that tapping the first row hands that device to the listener, and
 * that the dialog then closes.
 */
package com.sydevia.caproerp.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.sydevia.caproerp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BluetoothDevicesChooseDialogTest {

    @Test
    public void listsThePairedDevicesAndHandsOnThePickedOne() {
        // Reading bonded devices needs the connect permission on recent Android versions, so it is
        // granted before the chooser loads them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the lambda record the device, since a lambda can only capture
        // effectively final locals.
        final BluetoothDevice[] picked = new BluetoothDevice[1];
        BluetoothDevicesChooseDialog chooser = new BluetoothDevicesChooseDialog();
        chooser.setOnDeviceItemClickListener(device -> picked[0] = device);

        chooser.show(host.getFragmentManager(), null);
        // Idling the main looper runs the pending fragment transaction, so getDialog returns the
        // shown dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = chooser.getDialog();
        ListView paired = dialog.findViewById(R.id.lv_dialog_choose_bluetooth_device_paired_devices);
        assertEquals(View.GONE, dialog.findViewById(R.id.txt_dialog_choose_bluetooth_device_paired_devices_empty).getVisibility());
        // Position 0 is the single bonded device, and a null view is enough to fire the list's
        // item listener.
        paired.performItemClick(null, 0, 0);

        assertEquals(printer, picked[0]);
        assertFalse(dialog.isShowing());
    }
}
