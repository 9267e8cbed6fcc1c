/*
 * Stand-in for the unserved ESC/POS printer library (com.dantsu.escposprinter): the checked
 * exception it throws for parser failures.
 */
package com.dantsu.escposprinter.exceptions;

public class EscPosParserException extends Exception {
    public EscPosParserException(String errorMessage) {
        super(errorMessage);
    }
}
