/*
 * Stand-in for the unserved ESC/POS printer library (com.dantsu.escposprinter): a USB printer,
 * written to through the bulk OUT endpoint of its printer interface.
 */
package com.dantsu.escposprinter.connection.usb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.dantsu.escposprinter.connection.DeviceConnection;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;

import java.io.IOException;
import java.io.OutputStream;

public class UsbConnection extends DeviceConnection {
    private final UsbManager usbManager;
    private final UsbDevice usbDevice;

    public UsbConnection(UsbManager usbManager, UsbDevice usbDevice) {
        this.usbManager = usbManager;
        this.usbDevice = usbDevice;
    }

    public UsbDevice getDevice() {
        return this.usbDevice;
    }

    @Override
    public UsbConnection connect() throws EscPosConnectionException {
        if (this.isConnected()) {
            return this;
        }
        for (int i = 0; i < this.usbDevice.getInterfaceCount(); i++) {
            UsbInterface usbInterface = this.usbDevice.getInterface(i);
            for (int j = 0; j < usbInterface.getEndpointCount(); j++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(j);
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK
                        && endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                    UsbDeviceConnection connection = this.usbManager.openDevice(this.usbDevice);
                    if (connection == null || !connection.claimInterface(usbInterface, true)) {
                        throw new EscPosConnectionException("Unable to connect to USB device.");
                    }
                    this.outputStream = new BulkOutputStream(connection, endpoint);
                    return this;
                }
            }
        }
        throw new EscPosConnectionException("Unable to find a USB printer endpoint.");
    }

    private static final class BulkOutputStream extends OutputStream {
        private final UsbDeviceConnection connection;
        private final UsbEndpoint endpoint;

        BulkOutputStream(UsbDeviceConnection connection, UsbEndpoint endpoint) {
            this.connection = connection;
            this.endpoint = endpoint;
        }

        @Override
        public void write(int b) throws IOException {
            write(new byte[]{(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] bytes, int offset, int length) throws IOException {
            while (length > 0) {
                int chunk = Math.min(length, 16384);
                int sent = this.connection.bulkTransfer(this.endpoint, bytes, offset, chunk, 10000);
                if (sent < 0) {
                    throw new IOException("USB bulk transfer failed");
                }
                offset += sent;
                length -= sent;
            }
        }

        @Override
        public void close() {
            this.connection.close();
        }
    }
}
