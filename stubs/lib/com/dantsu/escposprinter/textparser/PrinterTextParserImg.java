/*
 * Stand-in for the unserved ESC/POS printer library (com.dantsu.escposprinter): turns an image
 * into the hexadecimal text that the <img> tag of the formatted text carries.
 */
package com.dantsu.escposprinter.textparser;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.Bitmap;

import com.dantsu.escposprinter.EscPosPrinterSize;

public class PrinterTextParserImg {

    public static String bitmapToHexadecimalString(EscPosPrinterSize printerSize, Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return bitmapToHexadecimalString(printerSize, ((BitmapDrawable) drawable).getBitmap());
        }
        return "";
    }

    public static String bitmapToHexadecimalString(EscPosPrinterSize printerSize, Bitmap bitmap) {
        byte[] bytes = printerSize.bitmapToBytes(bitmap);
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return hex.toString().toUpperCase();
    }

    /** The bytes written as hexadecimal text, or null when the text is not hexadecimal. */
    public static byte[] hexadecimalStringToBytes(String hex) {
        if (hex.length() % 2 != 0 || !hex.matches("[0-9A-Fa-f]*")) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
