/*
 * Stand-in for the unserved ESC/POS printer library (com.dantsu.escposprinter): the checked
 * exception it throws for barcode failures.
 */
package com.dantsu.escposprinter.exceptions;

public class EscPosBarcodeException extends Exception {
    public EscPosBarcodeException(String errorMessage) {
        super(errorMessage);
    }
}
