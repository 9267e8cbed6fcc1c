/*
 * Stand-in for the com.itextpdf PDF library (iText 7 API), which is not used: the calls are handed on
 * to OpenPDF (com.github.librepdf:openpdf). A QR code of the text, encoded by zxing.
 */
package com.itextpdf.barcodes;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.QRCodeWriter;
import com.itextpdf.kernel.colors.Color;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.xobject.PdfFormXObject;

import java.util.EnumMap;
import java.util.Map;

public class BarcodeQRCode {
    private final String code;

    public BarcodeQRCode(String code) {
        this.code = code;
    }

    /** The code drawn one point a module, without a quiet zone. */
    public PdfFormXObject createFormXObject(Color foreground, PdfDocument document) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.MARGIN, 0);
        try {
            return new PdfFormXObject(new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 0, 0, hints), foreground);
        } catch (WriterException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
