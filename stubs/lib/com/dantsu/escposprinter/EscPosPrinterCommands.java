/*
 * Stand-in for the unserved ESC/POS printer library (com.dantsu.escposprinter): the ESC/POS
 * command bytes, and images and QR codes turned into GS v 0 raster commands (QR codes by zxing).
 */
package com.dantsu.escposprinter;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

public class EscPosPrinterCommands {
    public static final byte[] RESET_PRINTER = {0x1B, 0x40};
    public static final byte[] LF = {0x0A};
    public static final byte[] CUT_PAPER = {0x1D, 0x56, 0x01};
    public static final byte[] TEXT_WEIGHT_NORMAL = {0x1B, 0x45, 0x00};
    public static final byte[] TEXT_WEIGHT_BOLD = {0x1B, 0x45, 0x01};
    public static final byte[] TEXT_UNDERLINE_OFF = {0x1B, 0x2D, 0x00};
    public static final byte[] TEXT_UNDERLINE_ON = {0x1B, 0x2D, 0x01};
    public static final byte[] TEXT_SIZE_NORMAL = {0x1D, 0x21, 0x00};

    /** ESC a n: 0 left, 1 centre, 2 right. */
    public static byte[] align(int n) {
        return new byte[]{0x1B, 0x61, (byte) n};
    }

    /** GS ! n: character width (high nibble) and height (low nibble) multipliers. */
    public static byte[] textSize(int n) {
        return new byte[]{0x1D, 0x21, (byte) n};
    }

    /** ESC J n, repeated: feeds the paper by the given number of dots. */
    public static byte[] feedPaper(int dots) {
        int count = (dots + 254) / 255;
        byte[] bytes = new byte[count * 3];
        for (int i = 0; i < count; i++) {
            bytes[i * 3] = 0x1B;
            bytes[i * 3 + 1] = 0x4A;
            bytes[i * 3 + 2] = (byte) Math.min(255, dots - i * 255);
        }
        return bytes;
    }

    public static byte[] bitmapToBytes(Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BitMatrix matrix = new BitMatrix(width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = pixels[y * width + x];
                int luminance = (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000;
                if (Color.alpha(p) > 127 && luminance < 128) {
                    matrix.set(x, y);
                }
            }
        }
        return bitMatrixToBytes(matrix);
    }

    public static byte[] QRCodeDataToBytes(String data, int size) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 0);
        return bitMatrixToBytes(new QRCodeWriter().encode(data, BarcodeFormat.QR_CODE, size, size, hints));
    }

    /** GS v 0 m xL xH yL yH d1...dk: one bit a dot, most significant bit leftmost. */
    private static byte[] bitMatrixToBytes(BitMatrix matrix) {
        int width = matrix.getWidth(), height = matrix.getHeight();
        int byteWidth = (width + 7) / 8;
        byte[] bytes = new byte[8 + byteWidth * height];
        bytes[0] = 0x1D;
        bytes[1] = 0x76;
        bytes[2] = 0x30;
        bytes[3] = 0x00;
        bytes[4] = (byte) (byteWidth & 0xFF);
        bytes[5] = (byte) ((byteWidth >> 8) & 0xFF);
        bytes[6] = (byte) (height & 0xFF);
        bytes[7] = (byte) ((height >> 8) & 0xFF);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    bytes[8 + y * byteWidth + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return bytes;
    }
}
