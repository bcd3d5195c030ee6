package org.snmp4ant.snmp;

/**
 * Stand-in for the org.snmp4ant SNMP library (not served by any registry): only what 002's util/SNMPUtils
 * calls. An SNMP request that failed.
 */
public class SNMPException extends Exception {
    public SNMPException(String message) {
        super(message);
    }
}
