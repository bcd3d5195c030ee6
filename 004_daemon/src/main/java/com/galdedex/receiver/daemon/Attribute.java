/*
 * Holds a key/value pair that is parsed from and printed as key, delimiter, value. The delimiter
 * is one static value shared by every instance, and it starts as "=". Equality, hashCode and
 * ordering all compare the printed form, so they change whenever the delimiter changes.
 */
package com.galdedex.receiver.daemon;

public class Attribute implements Comparable<Attribute> {
    private static String DELIM = "=";

	/**
	 * Changes the delimiter for all instances at once. split treats it as a regular expression.
	 */
	public static void setDelimiter(String delim) { Attribute.DELIM = delim; }

    private String key;
    private String value;

    public Attribute() {}

    public Attribute(String attrString) {
        this();
        set(attrString);
    }

    public Attribute(String key, String val) {
        this();
        set(key, val);
    }

    public String getKey() { return key; }
    public String getValue() { return value; }

    public void setKey(String key) { this.key = key; }
    public void setValue(String value) { this.value = value; }

    @Override
    public String toString() { return getKey() + DELIM + getValue(); }

    public static Attribute parse(String attrString) {
        return new Attribute(attrString);
    }

    @Override
    public Attribute clone() {
    	// Copies by printing and reparsing. A key that contains the delimiter therefore splits
    	// differently: key "a=b" with value "c" comes back as key "a" with value "b=c".
    	return parse(toString());
    }

    public void set(String attrString) {
        // With limit 2 the split happens only at the first match: "k=v=w" gives key "k" and value
        // "v=w". Text with no delimiter becomes the key, with a null value.
        String[] keyval = attrString.split(DELIM, 2);
        if (keyval.length > 1) {
            set(keyval[0], keyval[1]);
        }
        else if (keyval.length > 0) {
            set(keyval[0], null);
        }
    }

    public void set(String key, String val) {
        setKey(key);
        setValue(val);
    }

    public boolean equals(Attribute other) {
        return toString().equals(other.toString());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Attribute && equals((Attribute) other);
    }

    @Override
    public int hashCode() { return toString().hashCode(); }

    @Override
    public int compareTo(Attribute other) {
        return toString().compareTo(other.toString());
    }
}
