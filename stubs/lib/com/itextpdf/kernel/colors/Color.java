/*
 * Stand-in for the com.itextpdf PDF library (iText 7 API), which is not used: the calls are handed on
 * to OpenPDF (com.github.librepdf:openpdf). A colour given by its components from 0 to 1.
 */
package com.itextpdf.kernel.colors;

public abstract class Color {
    private final float[] colorValue;

    protected Color(float[] colorValue) {
        this.colorValue = colorValue;
    }

    public float[] getColorValue() {
        return colorValue;
    }
}
