package com.galdedex.receiver.struts.exceptions;

/**
 * Checked exception; the no-argument constructor leaves the detail message null.
 */
public class ExportInQueueException extends java.lang.Exception {
    /**
     * Creates a new instance of <code>ExportInQueueException</code>
     * without detail message.
     */
    public ExportInQueueException() {
    }


    /**
     * Constructs an instance of <code>ExportInQueueException</code>
     * with the specified detail message.
     * @param msg the detail message.
     */
    public ExportInQueueException(String msg) {
        super(msg);
    }
}
