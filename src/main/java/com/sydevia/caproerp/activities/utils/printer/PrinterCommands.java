package com.sydevia.caproerp.activities.utils.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Writes a receipt as ESC/POS commands straight to a printer's stream, 48 characters a line:
 * styled and aligned lines, column rows, rules, and images sent as raster bitmaps (GS v 0). Text
 * the printer's fonts cannot show, such as Arabic, goes through printPhotoText as an image.
 */
public class PrinterCommands {

    private static final int LINE_WIDTH = 48;
    /** Widths of the item columns: serial, item, quantity, rate, tax, total. */
    private static final int[] COLUMN_WIDTHS = {4, 16, 6, 8, 6, 8};
    private static final byte[] LF = {0x0A};
    /** ESC ! n for sizes 0 to 3: normal, bold, bold double width, bold double width and height. */
    private static final byte[][] PRINT_MODES = {{0x1B, 0x21, 0x00}, {0x1B, 0x21, 0x08}, {0x1B, 0x21, 0x28}, {0x1B, 0x21, 0x38}};
    /** ESC a n for alignments 0 to 2: left, centre, right. */
    private static final byte[][] ALIGNMENTS = {{0x1B, 0x61, 0x00}, {0x1B, 0x61, 0x01}, {0x1B, 0x61, 0x02}};
    private static final Charset CHARSET = Charset.forName("ISO-8859-1");

    private final OutputStream outputStream;

    /** Writes to the stream; the context is the screen that prints. */
    public PrinterCommands(OutputStream outputStream, Context context) {
        this.outputStream = outputStream;
    }

    /** One line of text in a size (0 to 3) and an alignment (0 left, 1 centre, 2 right). */
    public void printCustom(String msg, int size, int align) throws IOException {
        outputStream.write(PRINT_MODES[size]);
        outputStream.write(ALIGNMENTS[align]);
        outputStream.write(msg.getBytes(CHARSET));
        outputStream.write(LF);
    }

    /** One line of text, left aligned, in the current print mode. */
    public void printCustomText(String msg) throws IOException {
        outputStream.write(ALIGNMENTS[0]);
        outputStream.write(msg.getBytes(CHARSET));
        outputStream.write(LF);
    }

    /** The text drawn in black on a white bitmap of the given size and printed as an image. */
    public void printPhotoText(String text, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(height * 0.8f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, width / 2f, height * 0.8f, paint);
        printPhotoBitmap(bitmap);
    }

    /** The bitmap, centred, as a raster image: a dot for every dark pixel. */
    public void printPhotoBitmap(Bitmap bitmap) throws IOException {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int byteWidth = (width + 7) / 8;
        byte[] raster = new byte[8 + byteWidth * height];
        raster[0] = 0x1D;
        raster[1] = 0x76;
        raster[2] = 0x30;
        raster[4] = (byte) (byteWidth & 0xFF);
        raster[5] = (byte) (byteWidth >> 8);
        raster[6] = (byte) (height & 0xFF);
        raster[7] = (byte) (height >> 8);
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = pixels[y * width + x];
                int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
                if (Color.alpha(pixel) > 127 && luminance < 128) {
                    raster[8 + y * byteWidth + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        outputStream.write(ALIGNMENTS[1]);
        outputStream.write(raster);
        outputStream.write(ALIGNMENTS[0]);
    }

    /** A rule of dashes across the line. */
    public void printHRLine() throws IOException {
        printCustomText(repeat('-', LINE_WIDTH));
    }

    public void printNewLine() throws IOException {
        outputStream.write(LF);
    }

    /** The left text at the start of the line and the right text at its end. */
    public String leftRightAlign(String left, String right) {
        return left + repeat(' ', Math.max(1, LINE_WIDTH - left.length() - right.length())) + right;
    }

    /** The six item columns; the serial and item columns are left aligned, the others right. */
    public String rowAlign(String slNo, String item, String qty, String rate, String tax, String total) {
        return column(slNo, 0) + column(item, 1) + column(qty, 2) + column(rate, 3) + column(tax, 4) + column(total, 5);
    }

    /** The serial number in its column, then the item text, which may run to the end of the line. */
    public String rowAlignTwoText(String slNo, String item) {
        return column(slNo, 0) + item;
    }

    /** The last four item columns, under their headings; the serial and item columns stay blank. */
    public String rowAlignAfterTwoText(String slNo, String item, String qty, String rate, String tax, String total) {
        return repeat(' ', COLUMN_WIDTHS[0] + COLUMN_WIDTHS[1]) + column(qty, 2) + column(rate, 3) + column(tax, 4) + column(total, 5);
    }

    /** The text cut or padded to the width of the column (with a space before the next one). */
    private static String column(String text, int index) {
        int width = COLUMN_WIDTHS[index] - 1;
        if (text.length() > width) {
            text = text.substring(0, width);
        }
        String padding = repeat(' ', width - text.length());
        return (index < 2 ? text + padding : padding + text) + " ";
    }

    private static String repeat(char c, int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(c);
        }
        return builder.toString();
    }
}
