/*
 * Stand-in for the com.itextpdf PDF library (iText 7 API), which is not used: the calls are handed on
 * to OpenPDF (com.github.librepdf:openpdf). A drawing of filled squares (a QR code's modules, one point each), drawn into an OpenPDF
 * template when the document is written.
 */
package com.itextpdf.kernel.pdf.xobject;

import com.google.zxing.common.BitMatrix;
import com.itextpdf.kernel.colors.Color;
import com.lowagie.text.pdf.PdfTemplate;

public class PdfFormXObject {
    private final BitMatrix modules;
    private final Color color;

    public PdfFormXObject(BitMatrix modules, Color color) {
        this.modules = modules;
        this.color = color;
    }

    public float getWidth() {
        return modules.getWidth();
    }

    public float getHeight() {
        return modules.getHeight();
    }

    /** Fills the template (as large as this drawing) with the modules, top row first. */
    public void drawOn(PdfTemplate template) {
        float[] rgb = color.getColorValue();
        template.setRGBColorFillF(rgb[0], rgb[1], rgb[2]);
        int height = modules.getHeight();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < modules.getWidth(); x++) {
                if (modules.get(x, y)) {
                    template.rectangle(x, height - 1 - y, 1, 1);
                }
            }
        }
        template.fill();
    }
}
