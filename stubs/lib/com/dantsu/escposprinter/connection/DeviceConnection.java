/*
 * Stand-in for the unserved ESC/POS printer library (com.dantsu.escposprinter): a printer
 * connection that buffers the command bytes and sends them to the device's output stream.
 */
package com.dantsu.escposprinter.connection;

import com.dantsu.escposprinter.exceptions.EscPosConnectionException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class DeviceConnection {
    protected OutputStream outputStream;
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();

    public abstract DeviceConnection connect() throws EscPosConnectionException;

    public boolean isConnected() {
        return this.outputStream != null;
    }

    /** Closes the stream to the device; connect() opens it again. */
    public DeviceConnection disconnect() {
        if (this.outputStream != null) {
            try {
                this.outputStream.close();
            } catch (IOException e) {
                // the device is let go either way
            }
            this.outputStream = null;
        }
        return this;
    }

    public void write(byte[] bytes) {
        this.data.write(bytes, 0, bytes.length);
    }

    /** Writes the buffered bytes to the device and empties the buffer. */
    public void send() throws EscPosConnectionException {
        if (!this.isConnected()) {
            throw new EscPosConnectionException("Unable to send data to device.");
        }
        try {
            this.outputStream.write(this.data.toByteArray());
            this.outputStream.flush();
            this.data.reset();
        } catch (IOException e) {
            throw new EscPosConnectionException(e.getMessage());
        }
    }
}
