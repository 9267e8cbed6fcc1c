/*
 * Stand-in for the com.itextpdf PDF library (iText 7 API), which is not used: the calls are handed on
 * to OpenPDF (com.github.librepdf:openpdf). The A4 document the tables are added to; closing it writes the PDF file.
 */
package com.itextpdf.layout;

import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.layout.element.Table;
import com.lowagie.text.Element;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfWriter;

import java.util.ArrayList;
import java.util.List;

public class Document {
    private final PdfDocument pdfDocument;
    private final List<Table> elements = new ArrayList<>();
    private float top = 36, right = 36, bottom = 36, left = 36;

    public Document(PdfDocument pdfDoc) {
        this.pdfDocument = pdfDoc;
    }

    public void setMargins(float topMargin, float rightMargin, float bottomMargin, float leftMargin) {
        this.top = topMargin;
        this.right = rightMargin;
        this.bottom = bottomMargin;
        this.left = leftMargin;
    }

    public Document add(Table table) {
        elements.add(table);
        return this;
    }

    public void close() {
        com.lowagie.text.Document document = new com.lowagie.text.Document(PageSize.A4, left, right, top, bottom);
        PdfWriter writer = PdfWriter.getInstance(document, pdfDocument.getWriter());
        document.open();
        float width = document.right() - document.left();
        for (Table table : elements) {
            Element element = ElementPropertyContainer.render(table, writer, width);
            if (element != null) {
                document.add(element);
            }
        }
        writer.setPageEmpty(false);
        document.close();
    }
}
