/*
 * Stand-in for the unserved ESC/POS printer library (com.dantsu.escposprinter): the checked
 * exception it throws for encoding failures.
 */
package com.dantsu.escposprinter.exceptions;

public class EscPosEncodingException extends Exception {
    public EscPosEncodingException(String errorMessage) {
        super(errorMessage);
    }
}
