package org.snmp4ant.snmp;

/**
 * Stand-in for the org.snmp4ant SNMP library (not served by any registry): only what 002's util/SNMPUtils
 * calls. An SNMP value; toString() gives its text.
 */
public class SNMPObject {
    private final Object value;

    public SNMPObject(Object value) {
        this.value = value;
    }

    public String toString() {
        return String.valueOf(value);
    }
}
