/*
 * Stand-in for the com.itextpdf PDF library (iText 7 API), which is not used: the calls are handed on
 * to OpenPDF (com.github.librepdf:openpdf). A table cell, by default with a thin black border and 2 points of padding.
 */
package com.itextpdf.layout.element;

import com.itextpdf.kernel.colors.Color;
import com.itextpdf.kernel.colors.ColorConstants;
import com.itextpdf.layout.ElementPropertyContainer;
import com.itextpdf.layout.borders.Border;
import com.itextpdf.layout.borders.SolidBorder;
import com.itextpdf.layout.property.VerticalAlignment;
import com.lowagie.text.Element;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfWriter;

import java.util.ArrayList;
import java.util.List;

public class Cell extends ElementPropertyContainer<Cell> {
    private static final Border DEFAULT_BORDER = new SolidBorder(ColorConstants.BLACK, 0.5f);
    private static final String[] SIDES = {"borderTop", "borderBottom", "borderLeft", "borderRight"};
    private static final int[] SIDE_FLAGS = {Rectangle.TOP, Rectangle.BOTTOM, Rectangle.LEFT, Rectangle.RIGHT};

    final int rowspan;
    final int colspan;
    private final List<ElementPropertyContainer<?>> children = new ArrayList<>();

    public Cell() {
        this(1, 1);
    }

    public Cell(int rowspan, int colspan) {
        this.rowspan = Math.max(1, rowspan);
        this.colspan = Math.max(1, colspan);
    }

    public Cell add(Paragraph paragraph) {
        return addChild(paragraph);
    }

    public Cell add(Image image) {
        return addChild(image);
    }

    private Cell addChild(ElementPropertyContainer<?> child) {
        adopt(child);
        children.add(child);
        return this;
    }

    @Override
    protected Element render(PdfWriter writer, float availableWidth) {
        return pdfCell(writer, availableWidth, null, null, null);
    }

    /** The OpenPDF cell; the table's top or bottom border (when given) replaces the cell's own. */
    PdfPCell pdfCell(PdfWriter writer, float availableWidth, Border tableTop, Border tableBottom, Color tableBackground) {
        PdfPCell cell = new PdfPCell();
        cell.setRowspan(rowspan);
        cell.setColspan(colspan);
        cell.setBorder(Rectangle.NO_BORDER);
        for (int i = 0; i < SIDES.length; i++) {
            Border border = (Border) own(SIDES[i], DEFAULT_BORDER);
            // A top or bottom border set on the table replaces this cell's own border on that side
            // whatever their widths, whereas iText 7 collapses the two borders and draws the wider
            // one.
            if (i == 0 && tableTop != null) {
                border = tableTop;
            } else if (i == 1 && tableBottom != null) {
                border = tableBottom;
            }
            if (border != null) {
                cell.enableBorderSide(SIDE_FLAGS[i]);
                java.awt.Color color = awt(border.getColor());
                if (i == 0) {
                    cell.setBorderWidthTop(border.getWidth());
                    cell.setBorderColorTop(color);
                } else if (i == 1) {
                    cell.setBorderWidthBottom(border.getWidth());
                    cell.setBorderColorBottom(color);
                } else if (i == 2) {
                    cell.setBorderWidthLeft(border.getWidth());
                    cell.setBorderColorLeft(color);
                } else {
                    cell.setBorderWidthRight(border.getWidth());
                    cell.setBorderColorRight(color);
                }
            }
        }
        Color background = (Color) own("backgroundColor", tableBackground);
        if (background != null) {
            cell.setBackgroundColor(awt(background));
        }
        cell.setPaddingTop((Float) own("paddingTop", 2f));
        cell.setPaddingBottom((Float) own("paddingBottom", 2f));
        cell.setPaddingLeft((Float) own("paddingLeft", 2f));
        cell.setPaddingRight((Float) own("paddingRight", 2f));
        cell.setVerticalAlignment(inherited("verticalAlignment", null) == VerticalAlignment.MIDDLE ? Element.ALIGN_MIDDLE : Element.ALIGN_TOP);
        for (ElementPropertyContainer<?> child : children) {
            Element element = render(child, writer, availableWidth);
            if (element != null) {
                cell.addElement(element);
            }
        }
        return cell;
    }
}
