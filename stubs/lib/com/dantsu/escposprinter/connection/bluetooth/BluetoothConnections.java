/*
 * Stand-in for the unserved ESC/POS printer library (com.dantsu.escposprinter): the paired
 * (bonded) Bluetooth devices as printer connections.
 */
package com.dantsu.escposprinter.connection.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.Set;

public class BluetoothConnections {
    protected BluetoothAdapter bluetoothAdapter;

    public BluetoothConnections() {
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /** Every bonded device, or null when there is no adapter or Bluetooth is off. */
    public BluetoothConnection[] getList() {
        if (this.bluetoothAdapter == null || !this.bluetoothAdapter.isEnabled()) {
            return null;
        }
        Set<BluetoothDevice> devices = this.bluetoothAdapter.getBondedDevices();
        BluetoothConnection[] connections = new BluetoothConnection[devices.size()];
        int i = 0;
        for (BluetoothDevice device : devices) {
            connections[i++] = new BluetoothConnection(device);
        }
        return connections;
    }
}
