/*
 * Stand-in for the unserved ESC/POS printer library (com.dantsu.escposprinter): the charset the
 * text is encoded in, with the ESC/POS code page the printer is switched to (ESC t n).
 */
package com.dantsu.escposprinter;

public class EscPosCharsetEncoding {
    private final String charsetName;
    private final byte[] charsetCommand;

    public EscPosCharsetEncoding(String charsetName, int escPosCharsetId) {
        this.charsetName = charsetName;
        this.charsetCommand = new byte[]{0x1B, 0x74, (byte) escPosCharsetId};
    }

    String getName() {
        return this.charsetName;
    }

    byte[] getCommand() {
        return this.charsetCommand;
    }
}
