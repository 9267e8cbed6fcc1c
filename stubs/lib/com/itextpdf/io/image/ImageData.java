/*
 * Stand-in for the com.itextpdf PDF library (iText 7 API), which is not used: the calls are handed on
 * to OpenPDF (com.github.librepdf:openpdf). The bytes of an image.
 */
package com.itextpdf.io.image;

public class ImageData {
    private final byte[] data;

    ImageData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
