/*
 * Stand-in for the com.itextpdf PDF library (iText 7 API), which is not used: the calls are handed on
 * to OpenPDF (com.github.librepdf:openpdf). How text lines are aligned.
 */
package com.itextpdf.layout.property;

public enum TextAlignment {
    LEFT, CENTER, RIGHT
}
