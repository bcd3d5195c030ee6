/*
 * Answers only SNMP v1 GETs and drops other requests silently. When any OID is missing, the reply
 * holds the request's own bindings unchanged, with noSuchName and the 1-based position of the
 * first missing OID, e.g. 2 when the second of three is absent. A value is parsed as a number
 * after trimming but sent untrimmed as text, and numbers beyond int range, like 3000000000, go out
 * as OCTET STRING.
 */
package com.galdedex.receiver.stubs;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.mp.MessageProcessingModel;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Stand-in for the receiver card's SNMP agent (util/SNMPUtils reads it). Answers SNMP v1 GETs on UDP
 * (default 127.0.0.1/161) for one community, with the values of a properties file: "community", optional
 * "address", and one "OID=value" line per reading. Whole numbers go out as INTEGER, anything else as
 * OCTET STRING; an OID the file lacks gets noSuchName; another community gets no answer.
 * Usage: ReceiverCardSnmpAgent &lt;properties file&gt;
 */
public class ReceiverCardSnmpAgent implements CommandResponder {
    private static final Logger log = Logger.getLogger(ReceiverCardSnmpAgent.class);
    private final Properties values;
    private final OctetString community;

    public ReceiverCardSnmpAgent(Properties values) {
        this.values = values;
        this.community = new OctetString(values.getProperty("community", ""));
    }

    public static void main(String[] args) throws Exception {
        BasicConfigurator.configure();
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(args[0])) {
            p.load(in);
        }
        Snmp snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress(p.getProperty("address", "127.0.0.1/161"))));
        snmp.addCommandResponder(new ReceiverCardSnmpAgent(p));
        snmp.listen();
        log.info("SNMP agent stand-in listening on " + p.getProperty("address", "127.0.0.1/161"));
        Thread.currentThread().join();
    }

    static Variable toVariable(String value) {
        try {
            return new Integer32(Integer.parseInt(value.trim()));
        } catch (NumberFormatException e) {
            return new OctetString(value);
        }
    }

    public <A extends org.snmp4j.smi.Address> void processPdu(CommandResponderEvent<A> event) {
        PDU request = event.getPDU();
        if (request == null || request.getType() != PDU.GET
                || event.getMessageProcessingModel() != MessageProcessingModel.MPv1
                || !community.equals(new OctetString(event.getSecurityName()))) {
            return;
        }
        PDUv1 response = new PDUv1();
        response.setType(PDU.RESPONSE);
        response.setRequestID(request.getRequestID());
        for (int i = 0; i < request.size(); i++) {
            VariableBinding vb = request.get(i);
            String value = values.getProperty(vb.getOid().toDottedString());
            if (value == null) {
                response.clear();
                response.setRequestID(request.getRequestID());
                response.addAll(request.getVariableBindings());
                response.setErrorStatus(PDU.noSuchName);
                response.setErrorIndex(i + 1);
                break;
            }
            response.add(new VariableBinding(vb.getOid(), toVariable(value)));
        }
        log.debug("GET " + request.getVariableBindings() + " -> " + response.getVariableBindings());
        try {
            event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(), event.getSecurityModel(),
                    event.getSecurityName(), event.getSecurityLevel(), response, event.getMaxSizeResponsePDU(),
                    event.getStateReference(), new StatusInformation());
            event.setProcessed(true);
        } catch (Exception e) {
            log.error("could not answer " + event.getPeerAddress(), e);
        }
    }
}
