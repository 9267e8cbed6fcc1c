/*
 * Stand-in for the com.itextpdf PDF library (iText 7 API), which is not used: the calls are handed on
 * to OpenPDF (com.github.librepdf:openpdf). An image: a form drawing (QR code) or image bytes.
 */
package com.itextpdf.layout.element;

import com.itextpdf.io.image.ImageData;
import com.itextpdf.kernel.pdf.xobject.PdfFormXObject;
import com.itextpdf.layout.ElementPropertyContainer;
import com.itextpdf.layout.property.HorizontalAlignment;
import com.lowagie.text.Element;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

public class Image extends ElementPropertyContainer<Image> {
    private final PdfFormXObject xObject;
    private final ImageData imageData;

    public Image(PdfFormXObject xObject) {
        this.xObject = xObject;
        this.imageData = null;
    }

    public Image(ImageData imageData) {
        this.xObject = null;
        this.imageData = imageData;
    }

    public Image setWidth(float width) {
        return set("width", width);
    }

    public Image setHorizontalAlignment(HorizontalAlignment alignment) {
        return set("horizontalAlignment", alignment);
    }

    @Override
    protected Element render(PdfWriter writer, float availableWidth) {
        com.lowagie.text.Image image;
        try {
            if (xObject != null) {
                PdfTemplate template = writer.getDirectContent().createTemplate(xObject.getWidth(), xObject.getHeight());
                xObject.drawOn(template);
                image = com.lowagie.text.Image.getInstance(template);
            } else {
                image = com.lowagie.text.Image.getInstance(imageData.getData());
            }
        } catch (Exception e) {
            return null;
        }
        if (has("width")) {
            float width = number("width");
            image.scaleAbsolute(width, width * image.getHeight() / image.getWidth());
        }
        if (own("horizontalAlignment", null) == HorizontalAlignment.CENTER) {
            image.setAlignment(com.lowagie.text.Image.MIDDLE);
        }
        return image;
    }
}
