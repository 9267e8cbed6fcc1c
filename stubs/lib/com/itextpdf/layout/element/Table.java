/*
 * Stand-in for the com.itextpdf PDF library (iText 7 API), which is not used: the calls are handed on
 * to OpenPDF (com.github.librepdf:openpdf). A table with column widths in points (scaled down to the page when wider);
 * cells fill it row by row.
 */
package com.itextpdf.layout.element;

import com.itextpdf.kernel.colors.Color;
import com.itextpdf.layout.ElementPropertyContainer;
import com.itextpdf.layout.borders.Border;
import com.lowagie.text.Element;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.util.ArrayList;
import java.util.List;

public class Table extends ElementPropertyContainer<Table> {
    private final float[] columnWidths;
    private final List<Cell> cells = new ArrayList<>();

    public Table(float[] pointColumnWidths) {
        this.columnWidths = pointColumnWidths.clone();
    }

    public Table addCell(Cell cell) {
        adopt(cell);
        cells.add(cell);
        return this;
    }

    @Override
    protected Element render(PdfWriter writer, float availableWidth) {
        int columns = columnWidths.length;
        PdfPTable table = new PdfPTable(columns);
        float total = 0;
        for (float width : columnWidths) {
            total += width;
        }
        if (total >= availableWidth) {
            table.setWidthPercentage(100);
        } else {
            table.setTotalWidth(total);
            table.setLockedWidth(true);
        }
        table.setWidths(columnWidths);
        table.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.setSpacingBefore(number("marginTop"));
        table.getDefaultCell().setBorder(Rectangle.NO_BORDER);

        // Places each cell as OpenPDF will, to know which cells touch the table's top and bottom.
        int[] busyUntil = new int[columns];
        int[] firstRow = new int[cells.size()], endRow = new int[cells.size()];
        int row = 0, column = 0, lastEnd = 0;
        for (int i = 0; i < cells.size(); i++) {
            while (column >= columns || busyUntil[column] > row) {
                if (column >= columns) {
                    row++;
                    column = 0;
                } else {
                    column++;
                }
            }
            Cell cell = cells.get(i);
            for (int c = column; c < Math.min(columns, column + cell.colspan); c++) {
                busyUntil[c] = row + cell.rowspan;
            }
            column += cell.colspan;
            firstRow[i] = row;
            endRow[i] = row + cell.rowspan;
            lastEnd = Math.max(lastEnd, endRow[i]);
        }
        Border top = (Border) own("borderTop", null), bottom = (Border) own("borderBottom", null);
        Color background = (Color) own("backgroundColor", null);
        for (int i = 0; i < cells.size(); i++) {
            table.addCell(cells.get(i).pdfCell(writer, availableWidth, firstRow[i] == 0 ? top : null,
                    endRow[i] == lastEnd ? bottom : null, background));
        }
        table.completeRow();
        return table;
    }
}
