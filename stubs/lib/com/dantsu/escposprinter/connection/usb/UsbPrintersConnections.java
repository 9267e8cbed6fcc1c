/*
 * Stand-in for the unserved ESC/POS printer library (com.dantsu.escposprinter): finds the USB
 * devices that are printers (class 7, on the device or on one of its interfaces).
 */
package com.dantsu.escposprinter.connection.usb;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

public class UsbPrintersConnections {

    /** A connection to the first attached USB printer, not yet connected, or null. */
    public static UsbConnection selectFirstConnected(Context context) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (usbManager == null) {
            return null;
        }
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            boolean printer = device.getDeviceClass() == UsbConstants.USB_CLASS_PRINTER;
            for (int i = 0; !printer && i < device.getInterfaceCount(); i++) {
                printer = device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER;
            }
            if (printer) {
                return new UsbConnection(usbManager, device);
            }
        }
        return null;
    }
}
