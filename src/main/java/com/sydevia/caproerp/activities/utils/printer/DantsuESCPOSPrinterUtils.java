/*
 * Prints a bitmap on the first paired Bluetooth ESC/POS printer through the Dantsu library, and
 * offers a connection test that prints one short line. The shared instance from getInstance keeps
 * the EscPosPrinter in its printer field between calls, so a later call reuses it when no paired
 * device is found. print cuts the bitmap into strips 256 pixels high, encodes each strip as a
 * centred image tag in the library's formatted text, then prints and cuts. printDensu wraps print
 * and only logs the library's exceptions, so callers get no failure signal.
 */
package com.sydevia.caproerp.activities.utils.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.dantsu.escposprinter.EscPosPrinter;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnections;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothPrintersConnections;
import com.dantsu.escposprinter.exceptions.EscPosBarcodeException;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;
import com.dantsu.escposprinter.exceptions.EscPosEncodingException;
import com.dantsu.escposprinter.exceptions.EscPosParserException;
import com.dantsu.escposprinter.textparser.PrinterTextParserImg;
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.utils.AppLogger;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class DantsuESCPOSPrinterUtils extends SuperActivity implements Runnable,PrinterCommands2 {

    /**
     * Created with new on the first getInstance call rather than started by the system; the
     * printer connection lives as long as this object.
     */
    private static DantsuESCPOSPrinterUtils _self;
    EscPosPrinter printer=null;


    @Override
    public void onCreate(Bundle mSavedInstanceState) {
        super.onCreate(mSavedInstanceState);
    }
    public static DantsuESCPOSPrinterUtils getInstance() {
        if (_self == null) {
            _self = new DantsuESCPOSPrinterUtils();
        }
        return _self;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    public void printDensu(Context context,Bitmap bitmap){

        try {
            print(context,bitmap);
        } catch (EscPosConnectionException e) {
            e.printStackTrace();
        } catch (EscPosParserException e) {
            e.printStackTrace();
        } catch (EscPosEncodingException e) {
            e.printStackTrace();
        } catch (EscPosBarcodeException e) {
            e.printStackTrace();
        }
    }
    public void run() {

    }

    private void print(Context context,Bitmap bitmap) throws EscPosConnectionException, EscPosParserException, EscPosEncodingException, EscPosBarcodeException {
        // With a paired device, any earlier printer is disconnected and replaced (203 dpi, 68 mm
        // width, 48 characters per line); with none, the earlier printer, if any, is reused.
        BluetoothConnection selectedDevice = BluetoothPrintersConnections.selectFirstPaired();
        if (selectedDevice != null) {
             if (printer != null) {
                 printer.disconnectPrinter();
             }
             printer=new EscPosPrinter(selectedDevice,203,68f,48);
        }
        if (printer == null) {
            throw new EscPosConnectionException("No paired printer found");
        }

        /*******************IMAGE*******************************/
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG ignores the quality argument; the round trip gives a separate bitmap that can be
        // recycled without touching the caller's.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, baos);
        byte[] byteArray = baos.toByteArray();

        List<Bitmap> imageChunks = new ArrayList<Bitmap>();

        Bitmap decodedByte = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        int height = decodedByte.getHeight();
        int width  = decodedByte.getWidth();
        // Example: a height of 600 gives strips at y 0 and 256 of 256 rows each, then y 512 with h
        // = 600 - 512 = 88.
        for(int y = 0; y < height; y+=256){
            if(y >= height)
                y = height;
            int h = 256;
            if(y+256 >= height)
                h = height - y;
            imageChunks.add(Bitmap.createBitmap(decodedByte, 0, y, width, h));
        }

        /** To print a bitmap image, we must concatenate all the chunks in a string */
        final StringBuilder textToPrint = new StringBuilder();
        AppLogger.log("size            "+imageChunks.size());
        for(Bitmap chunk : imageChunks){
            final String hexadecimalRepresentationOfImage = PrinterTextParserImg.bitmapToHexadecimalString(printer, chunk);
            textToPrint.append("[C]" + "<img>" + hexadecimalRepresentationOfImage + "</img>\n");
            // Each strip is recycled once its hex text exists; the decoded copy is recycled only
            // after printing.
            chunk.recycle();
        }
        printer.printFormattedTextAndCut(textToPrint.toString());
        decodedByte.recycle();
        /*******************IMAGE*******************************/

    }

    public void testPrint() throws EscPosConnectionException, EscPosParserException, EscPosEncodingException, EscPosBarcodeException {
        BluetoothConnection[] list =null;
        BluetoothConnections bluetoothDevicesList =new BluetoothPrintersConnections();
        list = bluetoothDevicesList.getList();
        // This loop connects to the first bonded printer found, which becomes the printer
        // (48 mm width, 32 characters per line).
        if (printer==null && list != null) {

            // Takes the first bonded device, connects it, and stops; if a printer is already set,
            // no search happens.
            for (BluetoothConnection bluetoothDevice : list) {
                bluetoothDevice.getDevice();
               printer=new EscPosPrinter(bluetoothDevice.connect(),203,48f,32);
               break;
            }
        }
        if (printer == null) {
            throw new EscPosConnectionException("No paired printer found");
        }
        // Printing this line confirms that the connection, new or reused, accepts data.
        printer.printFormattedTextAndCut("Printer Connected".toString());
    }

 }
