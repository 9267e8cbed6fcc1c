/*
 * Stand-in for the com.itextpdf PDF library (iText 7 API), which is not used: the calls are handed on
 * to OpenPDF (com.github.librepdf:openpdf). The named colours the code uses.
 */
package com.itextpdf.kernel.colors;

public class ColorConstants {
    public static final Color BLACK = new DeviceRgb(0, 0, 0);
}
