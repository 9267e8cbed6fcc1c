/*
 * Stand-in for the com.itextpdf PDF library (iText 7 API), which is not used: the calls are handed on
 * to OpenPDF (com.github.librepdf:openpdf). The style setters shared by paragraphs, cells, tables and images; font
 * size, bold, font colour and text alignment pass down to the elements inside.
 */
package com.itextpdf.layout;

import com.itextpdf.kernel.colors.Color;
import com.itextpdf.layout.borders.Border;
import com.itextpdf.layout.property.TextAlignment;
import com.itextpdf.layout.property.VerticalAlignment;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.pdf.PdfWriter;

import java.util.HashMap;
import java.util.Map;

public abstract class ElementPropertyContainer<T extends ElementPropertyContainer<T>> {
    private final Map<String, Object> properties = new HashMap<>();
    private ElementPropertyContainer<?> parent;

    public T setBold() {
        return set("bold", true);
    }

    public T setFontSize(float fontSize) {
        return set("fontSize", fontSize);
    }

    public T setFontColor(Color fontColor) {
        return set("fontColor", fontColor);
    }

    public T setTextAlignment(TextAlignment alignment) {
        return set("textAlignment", alignment);
    }

    public T setVerticalAlignment(VerticalAlignment alignment) {
        return set("verticalAlignment", alignment);
    }

    public T setBackgroundColor(Color backgroundColor) {
        return set("backgroundColor", backgroundColor);
    }

    public T setPaddingTop(float value) {
        return set("paddingTop", value);
    }

    public T setPaddingBottom(float value) {
        return set("paddingBottom", value);
    }

    public T setPaddingLeft(float value) {
        return set("paddingLeft", value);
    }

    public T setPaddingRight(float value) {
        return set("paddingRight", value);
    }

    public T setMarginTop(float value) {
        return set("marginTop", value);
    }

    public T setMarginRight(float value) {
        return set("marginRight", value);
    }

    public T setBorder(Border border) {
        setBorderTop(border).setBorderBottom(border);
        set("borderLeft", border);
        return set("borderRight", border);
    }

    public T setBorderTop(Border border) {
        return set("borderTop", border);
    }

    public T setBorderBottom(Border border) {
        return set("borderBottom", border);
    }

    @SuppressWarnings("unchecked")
    protected T set(String key, Object value) {
        properties.put(key, value);
        return (T) this;
    }

    protected boolean has(String key) {
        return properties.containsKey(key);
    }

    /** This element's own value, or the default. */
    protected Object own(String key, Object defaultValue) {
        return properties.containsKey(key) ? properties.get(key) : defaultValue;
    }

    /** This element's value, else the nearest enclosing element's, else the default. */
    protected Object inherited(String key, Object defaultValue) {
        for (ElementPropertyContainer<?> e = this; e != null; e = e.parent) {
            if (e.properties.containsKey(key)) {
                return e.properties.get(key);
            }
        }
        return defaultValue;
    }

    protected float number(String key) {
        return (Float) own(key, 0f);
    }

    protected void adopt(ElementPropertyContainer<?> child) {
        child.parent = this;
    }

    protected Font font() {
        Color color = (Color) inherited("fontColor", null);
        return new Font(Font.HELVETICA, (Float) inherited("fontSize", 12f),
                Boolean.TRUE.equals(inherited("bold", false)) ? Font.BOLD : Font.NORMAL, color == null ? null : awt(color));
    }

    /** OpenPDF's horizontal alignment for the text alignment in force here. */
    protected int textAlignment() {
        TextAlignment alignment = (TextAlignment) inherited("textAlignment", TextAlignment.LEFT);
        return alignment == TextAlignment.CENTER ? Element.ALIGN_CENTER
                : alignment == TextAlignment.RIGHT ? Element.ALIGN_RIGHT : Element.ALIGN_LEFT;
    }

    protected static java.awt.Color awt(Color color) {
        float[] rgb = color.getColorValue();
        return new java.awt.Color(rgb[0], rgb[1], rgb[2]);
    }

    /** This element as an OpenPDF element (null when it cannot be drawn), for the given page width. */
    protected abstract Element render(PdfWriter writer, float availableWidth);

    protected static Element render(ElementPropertyContainer<?> element, PdfWriter writer, float availableWidth) {
        return element.render(writer, availableWidth);
    }
}
