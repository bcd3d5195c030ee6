/*
 * Parses a file of records laid out as tag, delimiter, decimal length, delimiter, that many
 * characters of value, and one trailing character. For example, "AB:3:xyz:" yields tag "AB" and
 * value "xyz". read() opens the file in the configured encoding and calls readTag, readLength and
 * readValue in that order for each record. These helpers share the reader and the tag/length/value
 * fields, and each TLVElement is appended to m_elementList. Only the first character of the
 * delimiter is ever compared.
 */
package com.galdedex.receiver.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

public class TLVReader {

    private static final String DEFAULT_ENCODING = "UTF-8";

    /**
     * Elements accumulate across calls to read(true).
     */
    protected ArrayList<TLVElement> m_elementList = new ArrayList<TLVElement>();
    protected String m_fileName = null;
    protected String m_delimiter;
    protected String m_encoding = DEFAULT_ENCODING;
    /**
     * The no-argument constructor uses this value. The other two take the delimiter as given, and
     * the first two keep UTF-8.
     */
    protected static String DEFAULT_DELIMITER = new String(":");

    /**
     * Parse state for the current record, overwritten by each helper. read() turns these fields
     * into one TLVElement per record.
     */
    private String tag = "";
    private String lengthString = "";
    private int length = -1;
    private String value = "";
    private Reader br = null;

    public TLVReader() {
        m_delimiter = DEFAULT_DELIMITER;
    }

    public TLVReader(String fileName, String delimiter) {
        m_fileName = fileName;
        m_delimiter = delimiter;
    }

    public TLVReader(String fileName, String delimiter, String encoding) {
        m_fileName = fileName;
        m_delimiter = delimiter;
        m_encoding = encoding;
    }

    public ArrayList<TLVElement> getElementList() {
        return m_elementList;
    }

    public String getDelimiter() {
        return m_delimiter;
    }

    public void setDelimiter(String delimiter) {
        m_delimiter = delimiter;
    }

    public void setFilename(String fileName) {
        m_fileName = fileName;
    }

    public void setElementList(ArrayList<TLVElement> elementList) {
        m_elementList = elementList;
    }

    /**
     * Returns false if any exception escapes parsing. Records parsed before the failure stay in
     * the list.
     */
    public boolean read(boolean keepExisting) {
        boolean result = true;

        if (keepExisting == false) {
            m_elementList.clear();
        }

        InputStream fis = null;

        try {
            fis = new FileInputStream(m_fileName);
            br = new InputStreamReader(fis, m_encoding);

            while (true) {
                // End of file before a delimiter ends the loop normally, and any trailing
                // characters without a delimiter are dropped.
                if (readTag() == false) {
                    // No more entries
                    break;
                }

                // The helpers' results are not checked. A non-numeric length leaves length at -1,
                // so new char[-1] in readValue throws NegativeArraySizeException, and the catch
                // below turns that into a false result.
                readLength();
                readValue();

                // If the file ended inside the value, value is "" and the element gets length 0.
                TLVElement element = new TLVElement(tag, length, value);
                m_elementList.add(element);
            }

        } catch (IOException ioe) {
            ioe.printStackTrace();
            result = false;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            try {
                // br and fis may still be null if opening failed. The swallowed exceptions cover
                // that case.
                br.close();
            } catch (Exception ignore) {
            }
            try {
                fis.close();
            } catch (Exception ignore) {
            }
        }

        return result;
    }

    public void cleanData() {
        m_elementList.clear();
    }

    private boolean readTag() throws IOException {
        boolean tagRead = false;
        boolean done = false;
        String tagStr = new String("");
        int ch;

        while ((ch = br.read()) != -1) {
            if ((char) ch == m_delimiter.charAt(0)) {
                tag = tagStr;
                tagRead = true;
                break;
            } else {
                tagStr = tagStr + (char) ch;
            }
        }

        return tagRead;
    }

    private boolean readLength() throws IOException {
        boolean lengthRead = false;
        boolean done = false;
        String lengthStr = new String("");
        int ch;

        // Resets the fields so a length from the previous record cannot survive a parse failure.
        length = -1;
        lengthString = "";

        while ((ch = br.read()) != -1) {
            if ((char) ch == m_delimiter.charAt(0)) {
                lengthString = lengthStr;
                try {
                    // "12" parses to 12, while "1 2" or an empty string throws and is only
                    // printed.
                    length = Integer.parseInt(lengthString);
                    lengthRead = true;
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                    lengthRead = false;
                }
                break;
            } else {
                lengthStr = lengthStr + (char) ch;
            }
        }

        return lengthRead;
    }

    private boolean readValue() throws IOException {
        boolean valueRead = false;
        char[] valueData = new char[length];
        value = "";

        // Reads until length characters have arrived. If the file ends first, the value stays
        // empty.
        int lengthRead = 0;
        int n;
        // A single read may return fewer characters than requested, so the loop keeps filling the
        // array from lengthRead onward. It stops when the array is full or the file ends.
        while (lengthRead < length && (n = br.read(valueData, lengthRead, length - lengthRead)) != -1) {
            lengthRead += n;
        }

        if (lengthRead == length) {
            valueRead = true;
            value = new String(valueData);
            // Consumes the single character after the value, which should be the separator before
            // the next tag, without checking it.
            br.read();
        }

        return valueRead;
    }

    /**
     * Reads the given file as ISO-8859-1 with ":" as delimiter and prints each element. On failure
     * it prints an error and stops.
     */
    public static void main(String[] args) {
        String eltkFileName = "c:\\tmp\\eltkfile\\eltk";
        TLVReader rdr = new TLVReader(eltkFileName, ":", "ISO-8859-1");

        if (rdr.read(false) == false) {
            System.err.println("Error: Failed to read eltk file " + eltkFileName);
            return;
        }

        ArrayList<TLVElement> keyElementList = rdr.getElementList();

        for (TLVElement e : keyElementList) {
            System.out.println(e);
        }
    }

}
