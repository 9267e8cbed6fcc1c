/*
 * Stand-in for the com.itextpdf PDF library (iText 7 API), which is not used: the calls are handed on
 * to OpenPDF (com.github.librepdf:openpdf). The horizontal alignment of an image.
 */
package com.itextpdf.layout.property;

public enum HorizontalAlignment {
    CENTER
}
