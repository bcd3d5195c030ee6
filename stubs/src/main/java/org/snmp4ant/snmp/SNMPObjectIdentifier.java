package org.snmp4ant.snmp;

/**
 * Stand-in for the org.snmp4ant SNMP library (not served by any registry): only what 002's util/SNMPUtils
 * calls. An object identifier (dotted text).
 */
public class SNMPObjectIdentifier extends SNMPObject {
    public SNMPObjectIdentifier(String oid) {
        super(oid);
    }
}
