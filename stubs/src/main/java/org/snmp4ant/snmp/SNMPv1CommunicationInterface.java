/*
 * The version argument is ignored and every request goes out as SNMP v1 with one try and a 1 s
 * timeout, whereas the library puts the given version into its messages.
 */
package org.snmp4ant.snmp;

import java.io.IOException;
import java.net.InetAddress;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Stand-in for the org.snmp4ant SNMP library (not served by any registry): only what 002's util/SNMPUtils
 * calls. Sends an SNMP v1 GET to the agent's UDP port 161 through org.snmp4j (one try, 1 s timeout) and
 * gives the response's variable bindings.
 */
public class SNMPv1CommunicationInterface {
    private static final int SNMP_PORT = 161;
    private final InetAddress host;
    private final String community;

    public SNMPv1CommunicationInterface(int version, InetAddress host, String community) {
        this.host = host;
        this.community = community;
    }

    public SNMPVarBindList getMIBEntry(String oid) throws IOException, SNMPException {
        CommunityTarget<UdpAddress> target = new CommunityTarget<UdpAddress>(new UdpAddress(host, SNMP_PORT),
                new OctetString(community));
        target.setVersion(SnmpConstants.version1);
        target.setTimeout(1000);
        target.setRetries(0);
        PDU pdu = new PDUv1();
        pdu.setType(PDU.GET);
        pdu.add(new VariableBinding(new OID(oid)));
        Snmp snmp = new Snmp(new DefaultUdpTransportMapping());
        try {
            snmp.listen();
            ResponseEvent<UdpAddress> event = snmp.send(pdu, target);
            PDU response = event.getResponse();
            if (response == null) {
                throw new SNMPException("no response from " + host.getHostAddress() + ":" + SNMP_PORT);
            }
            if (response.getErrorStatus() != PDU.noError) {
                throw new SNMPException(response.getErrorStatusText());
            }
            VariableBinding vb = response.get(0);
            return new SNMPVarBindList(new SNMPSequence(new SNMPObjectIdentifier(vb.getOid().toDottedString()),
                    new SNMPObject(vb.getVariable())));
        } finally {
            snmp.close();
        }
    }
}
