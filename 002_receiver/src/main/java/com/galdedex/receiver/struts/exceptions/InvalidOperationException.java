package com.galdedex.receiver.struts.exceptions;

/**
 * Checked exception; the no-argument constructor leaves the detail message null.
 */
public class InvalidOperationException extends java.lang.Exception {
    /**
     * Creates a new instance of <code>InvalidOperationException</code> without
     * detail message.
     */
    public InvalidOperationException() {
    }

    /**
     * Constructs an instance of <code>InvalidOperationException</code> with the
     * specified detail message.
     * @param msg the detail message.
     */
    public InvalidOperationException(String msg) {
        super(msg);
    }
}
