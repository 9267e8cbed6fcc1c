/*
 * Stand-in for the unserved ESC/POS printer library (com.dantsu.escposprinter): the printer's
 * resolution and paper width, which images are fitted to.
 */
package com.dantsu.escposprinter;

import android.graphics.Bitmap;

public abstract class EscPosPrinterSize {
    protected final int printerDpi;
    protected final float printerWidthMM;
    protected final int printerNbrCharactersPerLine;
    protected final int printerWidthPx;

    protected EscPosPrinterSize(int printerDpi, float printerWidthMM, int printerNbrCharactersPerLine) {
        this.printerDpi = printerDpi;
        this.printerWidthMM = printerWidthMM;
        this.printerNbrCharactersPerLine = printerNbrCharactersPerLine;
        this.printerWidthPx = this.mmToPx(printerWidthMM);
    }

    public int mmToPx(float mmSize) {
        return Math.round(mmSize * ((float) this.printerDpi) / 25.4f);
    }

    /** The bitmap as a GS v 0 raster command, scaled down first when it is wider than the paper. */
    public byte[] bitmapToBytes(Bitmap bitmap) {
        if (bitmap.getWidth() > this.printerWidthPx) {
            int height = Math.round(bitmap.getHeight() * (float) this.printerWidthPx / bitmap.getWidth());
            bitmap = Bitmap.createScaledBitmap(bitmap, this.printerWidthPx, Math.max(1, height), true);
        }
        return EscPosPrinterCommands.bitmapToBytes(bitmap);
    }
}
