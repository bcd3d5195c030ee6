package org.snmp4ant.snmp;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the org.snmp4ant SNMP library (not served by any registry): only what 002's util/SNMPUtils
 * calls. A sequence of SNMP objects; a variable binding is the sequence (OID, value).
 */
public class SNMPSequence extends SNMPObject {
    private final List<SNMPObject> objects = new ArrayList<SNMPObject>();

    public SNMPSequence(SNMPObject... objects) {
        super(null);
        for (SNMPObject o : objects) {
            this.objects.add(o);
        }
    }

    public SNMPObject getSNMPObjectAt(int index) {
        return objects.get(index);
    }
}
