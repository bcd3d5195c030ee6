/*
 * Reads one value from the SNMP v1 agent on localhost, using a fixed OID and a caller-supplied
 * community name. getIncomingDataRate() calls snmpGet() and stores each successful result in a
 * static field. A failed query is logged, and the previous reading is returned instead.
 */
package com.galdedex.receiver.util;

import java.net.InetAddress;

import org.apache.log4j.Logger;
import org.snmp4ant.snmp.SNMPException;
import org.snmp4ant.snmp.SNMPObject;
import org.snmp4ant.snmp.SNMPObjectIdentifier;
import org.snmp4ant.snmp.SNMPSequence;
import org.snmp4ant.snmp.SNMPVarBindList;
import org.snmp4ant.snmp.SNMPv1CommunicationInterface;

public class SNMPUtils {

    private static final Logger log = Logger.getLogger(SNMPUtils.class);
    /**
     * Holds the last successful reading, shared by all callers. It starts at "0", so a failure on
     * the first call returns "0".
     */
    private static String incomingDataRate = "0";

    private static final String HOST = "localhost";
    private static final int SNMP_VERSION_1 = 1;
    private static final String OID_CATCHER_TRANSPORT_INCOMING_DATA_RATE = "1.3.6.1.4.1.11021.86.3.1.10.0";

    /**
     * Method used for SNMP v1
     * 
     * @param snmp_community_name
     *            SNMP community name
     * @param OID
     *            Object identifier
     */
    private static String snmpGet(String snmp_community_name, String OID) throws SNMPException {
        String value = null;
        try {
            InetAddress hostAddress = InetAddress.getByName(HOST);
            SNMPv1CommunicationInterface comInterface;
            // Opens a version 1 session to the local host, authenticated only by the community
            // string.
            comInterface = new SNMPv1CommunicationInterface(SNMP_VERSION_1, hostAddress, snmp_community_name);
            SNMPVarBindList newVars = comInterface.getMIBEntry(OID);
            // The reply varbind list has one pair per requested OID. In that pair, index 0 is the
            // OID and index 1 is the value, whose toString() becomes the result.
            SNMPSequence pair = (SNMPSequence) newVars.getSNMPObjectAt(0);
            SNMPObjectIdentifier snmpOID = (SNMPObjectIdentifier) pair.getSNMPObjectAt(0);
            SNMPObject snmpValue = pair.getSNMPObjectAt(1);
            value = snmpValue.toString();
        } catch (Exception e) {
            log.debug("Exception occured in snmpGet(): " + e + "\n");
            // Any failure, including a failed host lookup or a cast, is rethrown as SNMPException
            // carrying only the original exception's text.
            throw new SNMPException("" + e);
        }
        return value;
    }

    public static String getIncomingDataRate(String snmp_community_name) {
        try {
            // If snmpGet throws, this assignment is skipped, so the stale cached value is returned
            // below.
            incomingDataRate = snmpGet(snmp_community_name, OID_CATCHER_TRANSPORT_INCOMING_DATA_RATE);
            log.debug(String.format("DataRate:%s", incomingDataRate));
        } catch (Exception e) {
            log.error("Exception occured in getIncomingDataRate(): " + e + "\n");
        }
        return incomingDataRate;
    }
}
