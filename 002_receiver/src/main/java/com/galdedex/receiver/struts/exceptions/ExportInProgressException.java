package com.galdedex.receiver.struts.exceptions;

/**
 * Checked exception; the no-argument constructor leaves the detail message null.
 */
public class ExportInProgressException extends java.lang.Exception {
    /**
     * Creates a new instance of <code>ExportInProgressException</code> without
     * detail message.
     */
    public ExportInProgressException() {
    }

    /**
     * Constructs an instance of <code>ExportInProgressException</code> with the
     * specified detail message.
     * @param msg the detail message.
     */
    public ExportInProgressException(String msg) {
        super(msg);
    }
}
