/*
 * Stand-in for the com.itextpdf PDF library (iText 7 API), which is not used: the calls are handed on
 * to OpenPDF (com.github.librepdf:openpdf). An RGB colour.
 */
package com.itextpdf.kernel.colors;

public class DeviceRgb extends Color {
    public DeviceRgb(int r, int g, int b) {
        super(new float[]{r / 255f, g / 255f, b / 255f});
    }
}
