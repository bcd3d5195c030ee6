package org.snmp4ant.snmp;

/**
 * Stand-in for the org.snmp4ant SNMP library (not served by any registry): only what 002's util/SNMPUtils
 * calls. The variable bindings of a response, each an SNMPSequence (OID, value).
 */
public class SNMPVarBindList extends SNMPSequence {
    public SNMPVarBindList(SNMPSequence... varBinds) {
        super(varBinds);
    }
}
