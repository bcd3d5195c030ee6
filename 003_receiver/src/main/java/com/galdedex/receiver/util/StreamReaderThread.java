/*
 * Drains an InputStream on its own thread and collects the text, then closes the stream when it
 * ends or an I/O error occurs. Callers should join() the thread before calling getString() to get
 * all of the text.
 */
package com.galdedex.receiver.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

public class StreamReaderThread extends Thread {
    private static final Logger log = Logger.getLogger(StreamReaderThread.class.getName());
    private InputStream is = null;
    private String str = "";

    public StreamReaderThread(InputStream is) {
        this.is = is;
    }

    public void run() {
        BufferedReader br = null;
        String line = null;
        try {
            br = new BufferedReader(new InputStreamReader(is));
            while ((line = br.readLine()) != null) {
                // readLine() strips line terminators and nothing is added back, so the lines "a"
                // and "b" become "ab".
                str = str + line;
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            try {
                br.close();
            } catch (Exception ignore) {
            }
            try {
                is.close();
            } catch (Exception ignore) {
            }
        }
    }

    public String getString() {
        return str;
    }
}
