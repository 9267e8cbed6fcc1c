/*
 * Stand-in for the unserved ESC/POS printer library (com.dantsu.escposprinter): prints formatted
 * text. Each line holds columns opened by [L], [C] or [R] (left, centre, right); inside them
 * <b>, <u> and <font size='...'> style the text, and a column may instead hold one
 * <img>hex</img> or <qrcode size='mm'>text</qrcode>. The result is sent as ESC/POS bytes to the
 * connection's stream.
 */
package com.dantsu.escposprinter;

import com.dantsu.escposprinter.connection.DeviceConnection;
import com.dantsu.escposprinter.exceptions.EscPosBarcodeException;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;
import com.dantsu.escposprinter.exceptions.EscPosEncodingException;
import com.dantsu.escposprinter.exceptions.EscPosParserException;
import com.dantsu.escposprinter.textparser.PrinterTextParserImg;
import com.google.zxing.WriterException;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EscPosPrinter extends EscPosPrinterSize {
    private static final Pattern COLUMN = Pattern.compile("\\[([LCR])\\]");
    /**
     * Only b, u and font count as tags in this stub. A <barcode> tag, which the library prints as
     * a barcode, comes out here as plain text, and a font tag's color attribute is ignored because
     * only size is read.
     */
    private static final Pattern TAG = Pattern.compile("<(/?)(b|u|font)(\\s[^>]*)?>");
    private static final Pattern SIZE = Pattern.compile("size=['\"]?([\\w-]+)");
    private static final Pattern IMAGE = Pattern.compile("^\\s*<img>([^<]*)</img>\\s*$");
    private static final Pattern QRCODE = Pattern.compile("^\\s*<qrcode(?:\\s+size=['\"]?(\\d+)['\"]?)?\\s*>(.*)</qrcode>\\s*$");

    private final DeviceConnection printerConnection;
    private final EscPosCharsetEncoding charsetEncoding;

    public EscPosPrinter(DeviceConnection printerConnection, int printerDpi, float printerWidthMM, int printerNbrCharactersPerLine) throws EscPosConnectionException {
        this(printerConnection, printerDpi, printerWidthMM, printerNbrCharactersPerLine, null);
    }

    public EscPosPrinter(DeviceConnection printerConnection, int printerDpi, float printerWidthMM, int printerNbrCharactersPerLine, EscPosCharsetEncoding charsetEncoding) throws EscPosConnectionException {
        super(printerDpi, printerWidthMM, printerNbrCharactersPerLine);
        this.printerConnection = printerConnection == null ? null : printerConnection.connect();
        this.charsetEncoding = charsetEncoding != null ? charsetEncoding : new EscPosCharsetEncoding("windows-1252", 16);
    }

    /** Closes the printer's connection. */
    public EscPosPrinter disconnectPrinter() {
        if (this.printerConnection != null) {
            this.printerConnection.disconnect();
        }
        return this;
    }

    /** Prints the text, then feeds the paper 20 mm. */
    public EscPosPrinter printFormattedText(String text) throws EscPosConnectionException, EscPosParserException, EscPosEncodingException, EscPosBarcodeException {
        return this.printFormattedText(text, this.mmToPx(20f));
    }

    public EscPosPrinter printFormattedTextAndCut(String text) throws EscPosConnectionException, EscPosParserException, EscPosEncodingException, EscPosBarcodeException {
        return this.printFormattedTextAndCut(text, this.mmToPx(20f));
    }

    /** Prints the text, feeds the paper by the given dots, then cuts it. */
    public EscPosPrinter printFormattedTextAndCut(String text, int dotsFeedPaper) throws EscPosConnectionException, EscPosParserException, EscPosEncodingException, EscPosBarcodeException {
        if (this.printerConnection == null) {
            return this;
        }
        this.printFormattedText(text, dotsFeedPaper);
        this.printerConnection.write(EscPosPrinterCommands.CUT_PAPER);
        this.printerConnection.send();
        return this;
    }

    private EscPosPrinter printFormattedText(String text, int dotsFeedPaper) throws EscPosConnectionException, EscPosParserException, EscPosEncodingException, EscPosBarcodeException {
        if (this.printerConnection == null) {
            return this;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, EscPosPrinterCommands.RESET_PRINTER);
        write(out, this.charsetEncoding.getCommand());
        for (String line : text.split("\n")) {
            this.printLine(out, line);
        }
        write(out, EscPosPrinterCommands.feedPaper(dotsFeedPaper));
        this.printerConnection.write(out.toByteArray());
        this.printerConnection.send();
        return this;
    }

    private void printLine(ByteArrayOutputStream out, String line) throws EscPosParserException, EscPosEncodingException, EscPosBarcodeException {
        List<String> aligns = new ArrayList<>();
        List<String> contents = new ArrayList<>();
        Matcher m = COLUMN.matcher(line);
        int start = 0;
        String align = "L";
        while (m.find()) {
            if (m.start() > 0 || !contents.isEmpty()) {
                aligns.add(align);
                contents.add(line.substring(start, m.start()));
            }
            align = m.group(1);
            start = m.end();
        }
        aligns.add(align);
        contents.add(line.substring(start));

        if (contents.size() == 1) {
            Matcher img = IMAGE.matcher(contents.get(0));
            Matcher qr = QRCODE.matcher(contents.get(0));
            if (img.matches() || qr.matches()) {
                byte[] image;
                if (img.matches()) {
                    image = PrinterTextParserImg.hexadecimalStringToBytes(img.group(1).trim());
                    if (image == null) {
                        throw new EscPosParserException("Invalid hexadecimal image in <img>.");
                    }
                } else {
                    try {
                        image = EscPosPrinterCommands.QRCodeDataToBytes(qr.group(2), this.mmToPx(qr.group(1) == null ? 20f : Float.parseFloat(qr.group(1))));
                    } catch (WriterException | IllegalArgumentException e) {
                        throw new EscPosBarcodeException("Unable to encode the QR code: " + e.getMessage());
                    }
                }
                write(out, EscPosPrinterCommands.align("C".equals(aligns.get(0)) ? 1 : "R".equals(aligns.get(0)) ? 2 : 0));
                write(out, image);
                write(out, EscPosPrinterCommands.align(0));
                return;
            }
        }

        int columnWidth = this.printerNbrCharactersPerLine / contents.size();
        for (int c = 0; c < contents.size(); c++) {
            int width = c == contents.size() - 1 ? this.printerNbrCharactersPerLine - columnWidth * c : columnWidth;
            this.printColumn(out, aligns.get(c), contents.get(c), width);
        }
        write(out, EscPosPrinterCommands.LF);
    }

    /** Prints one column padded with spaces to its width, styled by its tags. */
    private void printColumn(ByteArrayOutputStream out, String align, String content, int width) throws EscPosEncodingException {
        ByteArrayOutputStream styled = new ByteArrayOutputStream();
        int length = 0, bold = 0, underline = 0;
        List<Integer> sizes = new ArrayList<>();
        Matcher m = TAG.matcher(content);
        int start = 0;
        while (true) {
            boolean found = m.find();
            String text = content.substring(start, found ? m.start() : content.length());
            if (!text.isEmpty()) {
                int size = sizes.isEmpty() ? 0 : sizes.get(sizes.size() - 1);
                write(styled, EscPosPrinterCommands.textSize(size));
                write(styled, bold > 0 ? EscPosPrinterCommands.TEXT_WEIGHT_BOLD : EscPosPrinterCommands.TEXT_WEIGHT_NORMAL);
                write(styled, underline > 0 ? EscPosPrinterCommands.TEXT_UNDERLINE_ON : EscPosPrinterCommands.TEXT_UNDERLINE_OFF);
                write(styled, this.encode(text));
                length += text.length() * (((size >> 4) & 0x0F) + 1);
            }
            if (!found) {
                break;
            }
            int step = m.group(1).isEmpty() ? 1 : -1;
            if ("b".equals(m.group(2))) {
                bold = Math.max(0, bold + step);
            } else if ("u".equals(m.group(2))) {
                underline = Math.max(0, underline + step);
            } else if (step > 0) {
                Matcher size = SIZE.matcher(m.group(3) == null ? "" : m.group(3));
                sizes.add(fontSize(size.find() ? size.group(1) : "normal"));
            } else if (!sizes.isEmpty()) {
                sizes.remove(sizes.size() - 1);
            }
            start = m.end();
        }
        int space = Math.max(0, width - length);
        int left = "C".equals(align) ? space / 2 : "R".equals(align) ? space : 0;
        write(out, this.encode(spaces(left)));
        write(out, styled.toByteArray());
        write(out, EscPosPrinterCommands.TEXT_SIZE_NORMAL);
        write(out, EscPosPrinterCommands.TEXT_WEIGHT_NORMAL);
        write(out, EscPosPrinterCommands.TEXT_UNDERLINE_OFF);
        write(out, this.encode(spaces(space - left)));
    }

    private static int fontSize(String name) {
        switch (name) {
            case "wide":
                return 0x10;
            case "tall":
                return 0x01;
            case "big":
                return 0x11;
            case "big-2":
                return 0x22;
            case "big-3":
                return 0x33;
            default:
                return 0x00;
        }
    }

    private byte[] encode(String text) throws EscPosEncodingException {
        try {
            return text.getBytes(this.charsetEncoding.getName());
        } catch (UnsupportedEncodingException e) {
            throw new EscPosEncodingException(e.getMessage());
        }
    }

    private static String spaces(int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) {
            s.append(' ');
        }
        return s.toString();
    }

    private static void write(ByteArrayOutputStream out, byte[] bytes) {
        out.write(bytes, 0, bytes.length);
    }
}
