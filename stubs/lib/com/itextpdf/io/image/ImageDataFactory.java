/*
 * Stand-in for the com.itextpdf PDF library (iText 7 API), which is not used: the calls are handed on
 * to OpenPDF (com.github.librepdf:openpdf). Wraps image bytes.
 */
package com.itextpdf.io.image;

public final class ImageDataFactory {
    private ImageDataFactory() {
    }

    public static ImageData createRawImage(byte[] bytes) {
        return new ImageData(bytes);
    }
}
