/*
 * Stand-in for the vendor printer SDK's bean (com.rt.printerlibrary.bean): holds the Bluetooth
 * (classic, EDR) device a printer connection is made with.
 */
package com.rt.printerlibrary.bean;

import android.bluetooth.BluetoothDevice;

public class BluetoothEdrConfigBean {
    public BluetoothDevice mBluetoothDevice;

    public BluetoothEdrConfigBean(BluetoothDevice bluetoothDevice) {
        this.mBluetoothDevice = bluetoothDevice;
    }
}
