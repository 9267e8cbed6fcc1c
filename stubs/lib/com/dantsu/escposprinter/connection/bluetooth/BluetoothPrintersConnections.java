/*
 * Stand-in for the unserved ESC/POS printer library (com.dantsu.escposprinter): the bonded
 * Bluetooth devices whose class is a printer.
 */
package com.dantsu.escposprinter.connection.bluetooth;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;

import com.dantsu.escposprinter.exceptions.EscPosConnectionException;

import java.util.ArrayList;
import java.util.List;

public class BluetoothPrintersConnections extends BluetoothConnections {

    /** The first bonded printer that accepts a connection, already connected, or null. */
    public static BluetoothConnection selectFirstPaired() {
        BluetoothConnection[] printers = new BluetoothPrintersConnections().getList();
        if (printers != null) {
            for (BluetoothConnection printer : printers) {
                try {
                    return printer.connect();
                } catch (EscPosConnectionException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    public BluetoothConnection[] getList() {
        BluetoothConnection[] all = super.getList();
        if (all == null) {
            return null;
        }
        List<BluetoothConnection> printers = new ArrayList<>();
        for (BluetoothConnection connection : all) {
            BluetoothClass bluetoothClass = connection.getDevice().getBluetoothClass();
            if (bluetoothClass != null
                    && bluetoothClass.getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING
                    && (bluetoothClass.getDeviceClass() == BluetoothClass.Device.Major.IMAGING
                    || bluetoothClass.getDeviceClass() == 0x0680)) {
                printers.add(connection);
            }
        }
        return printers.toArray(new BluetoothConnection[0]);
    }
}
