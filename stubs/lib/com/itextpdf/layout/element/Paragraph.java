/*
 * Stand-in for the com.itextpdf PDF library (iText 7 API), which is not used: the calls are handed on
 * to OpenPDF (com.github.librepdf:openpdf). A paragraph of text.
 */
package com.itextpdf.layout.element;

import com.itextpdf.layout.ElementPropertyContainer;
import com.lowagie.text.Element;
import com.lowagie.text.pdf.PdfWriter;

public class Paragraph extends ElementPropertyContainer<Paragraph> {
    private final String text;

    public Paragraph() {
        this("");
    }

    public Paragraph(String text) {
        this.text = text;
    }

    @Override
    protected Element render(PdfWriter writer, float availableWidth) {
        com.lowagie.text.Paragraph paragraph = new com.lowagie.text.Paragraph(text, font());
        paragraph.setLeading(0, 1.2f);
        paragraph.setAlignment(textAlignment());
        paragraph.setSpacingBefore(number("marginTop") + number("paddingTop"));
        paragraph.setSpacingAfter(number("paddingBottom"));
        paragraph.setIndentationLeft(number("paddingLeft"));
        paragraph.setIndentationRight(number("marginRight") + number("paddingRight"));
        return paragraph;
    }
}
