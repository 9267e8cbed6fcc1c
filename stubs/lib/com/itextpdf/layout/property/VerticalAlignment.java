/*
 * Stand-in for the com.itextpdf PDF library (iText 7 API), which is not used: the calls are handed on
 * to OpenPDF (com.github.librepdf:openpdf). The vertical alignment of a cell's content.
 */
package com.itextpdf.layout.property;

public enum VerticalAlignment {
    MIDDLE
}
