/*
 * Holds one tag/value record produced by TLVReader, with the length kept equal to the value's
 * character count.
 */
package com.galdedex.receiver.util;

public class TLVElement {

    private String m_tag = null;
    private long m_length;
    private String m_value;

    /**
     * With only a tag, the value stays null and the length stays 0.
     */
    public TLVElement(String tag) {
        m_tag = tag;
    }

    public TLVElement(String tag, long length, String value) {
        m_tag = tag;
        m_length = length;
        m_value = value;

        // The stored length always follows the actual value length: ("A", 5, "abc") stores 3. A
        // null value throws NullPointerException here.
        if (m_value.length() != m_length) {
            m_length = m_value.length();
        }
    }

    public String getTag() {
        return m_tag;
    }

    public long getLength() {
        return m_length;
    }

    public String getValue() {
        return m_value;
    }

    public void setValue(String value) {
        m_value = value;
        m_length = value.length();
    }

    /**
     * The length is left out of the text.
     */
    public String toString() {
        StringBuffer e = new StringBuffer("Key: '");
        e.append(m_tag);
        e.append("' - Value: '");
        e.append(m_value);
        e.append("'");

        return e.toString();
    }
}
