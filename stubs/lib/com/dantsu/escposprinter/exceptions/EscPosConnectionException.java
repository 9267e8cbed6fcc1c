/*
 * Stand-in for the unserved ESC/POS printer library (com.dantsu.escposprinter): the checked
 * exception it throws for connection failures.
 */
package com.dantsu.escposprinter.exceptions;

public class EscPosConnectionException extends Exception {
    public EscPosConnectionException(String errorMessage) {
        super(errorMessage);
    }
}
