package com.galdedex.receiver.util;

import java.net.InetAddress;

import org.apache.log4j.Logger;
import org.snmp4ant.snmp.SNMPException;
import org.snmp4ant.snmp.SNMPObject;
import org.snmp4ant.snmp.SNMPObjectIdentifier;
import org.snmp4ant.snmp.SNMPSequence;
import org.snmp4ant.snmp.SNMPVarBindList;
import org.snmp4ant.snmp.SNMPv1CommunicationInterface;

/**
 * Utility class for SNMP
 **/
public class SNMPUtils {
	/**
	 * Every getter below stores its reading in a static field shared by all callers. When a read
	 * fails, the getter logs the error and returns the field unchanged, so callers get the last
	 * value that was read, or the initial default.
	 */
	private static final Logger log = Logger.getLogger(SNMPUtils.class);

	private static String incomingDataRate = "0";// Cisco E2000: Value in kbps
													// (cable ?)
	private static String backChannelStatus = "-";// Cisco E2000: value
													// connected (01) et
													// not-conncted(2) (cable ?)
	private static String multicastStatus = "-";// Cisco E2000: value
												// idle(1)/pending(2) (cable ?)
	private static String bytesReceived = "0";// Cisco E2000: value in Bytes
												// (stats ?)
	private static String bytesLost = "0";// Cisco E2000: value in Bytes (stats
											// ?)
	private static String bytesRecovered = "0";// Cisco E2000: value in Bytes
												// (stats ?)

	private static String dvbMode = "-";// Satellite mode 1.0.3.2=S, 2=S2
	private static String dvbModulation = "-";// Satellite modulation
												// 1.0.3.3=QPSK, 8PSK, 16APSK,
												// 32APSK
	private static String dvbFec = "0";// Satellite FEC 1.0.3.4=1/x or x/y
	private static String dvbRollOff = "0";// Satellite Roll-off 1.0.3.5
	/**
	 * This field has no initializer, so it stays null until a read succeeds. getDvbPolarity
	 * returns null if its first read fails.
	 */
	private static String dvbPolarity;// Satellite Polarity 1.0.3.6
										// Horizontal/Vertical
	private static String dvbFrequency = "0";// Satellite Transponder Frequency
												// 1.0.3.7
	private static String dvbSymbolRate = "0";// Sattellite Symbol Rate (kpbs)
												// 1.0.3.8
	private static String dvbPids = "0";// Sattels Pids 1.0.3.9
	private static String dvbHasLock = "0";// Sattels Lock 1.0.3.10 yes/no
	private static String dvbSignalMin = "0";// Sattels MinSignal 1.0.3.12 dB
	private static String dvbSignalMax = "0";// Sattels MaxSignal 1.0.3.13 dB
	private static String dvbSignalCurrent = "0";// Sattels SSignal 1.0.3.14 dB
	private static String dvbEsNo = "0";// Sattels ES No 1.0.3.17
	private static String dvbBitErrorRateCurrent = "0";// Sattels Bit Error Rate
														// 1.0.3.19
	private static String dvbBitErrorRateMax = "0";// Sattels Bit Error Rate 1.0.3.18
	private static String dvbUnCorrectedBlocksCurrent = "0";// Sattels
															// UnCorrected Blocks
															// Current
															// 1.0.3.20
	private static String dvbUnCorrectedBlocksCumulative = "0";// Sattels
																// UnCorrected
																// Blocks
																// Cumualtive
																// 1.0.3.21

	private static final String HOST = "localhost";
	private static final int SNMP_VERSION_1 = 1;

	// Catcher OIDs
	private static final String OID_CATCHER_TRANSPORT_INCOMING_DATA_RATE = "1.3.6.1.4.1.11021.86.3.1.10.0";
	private static final String OID_CATCHER_TRANSPORT_BACK_CHANNEL_STATUS = "1.3.6.1.4.1.11021.86.3.1.30.0";
	private static final String OID_CATCHER_TRANSPORT_MULTICAST_STATUS = "1.3.6.1.4.1.11021.86.3.1.31.0";
	private static final String OID_CATCHER_TRANSPORT_BYTES_RECEIVED = "1.3.6.1.4.1.11021.86.3.1.14.0";
	private static final String OID_CATCHER_TRANSPORT_BYTES_LOST = "1.3.6.1.4.1.11021.86.3.1.15.0";
	private static final String OID_CATCHER_TRANSPORT_BYTES_RECOVERED = "1.3.6.1.4.1.11021.86.3.1.16.0";

	private static final String OID_CATCHER_DVB_MODE = "1.3.6.1.4.1.11021.86.3.3.2.0";
	private static final String OID_CATCHER_DVB_MODULATION = "1.3.6.1.4.1.11021.86.3.3.3.0";
	private static final String OID_CATCHER_DVB_FEC = "1.3.6.1.4.1.11021.86.3.3.4.0";
	private static final String OID_CATCHER_DVB_ROLL_OFF = "1.3.6.1.4.1.11021.86.3.3.5.0";
	private static final String OID_CATCHER_DVB_POLARITY = "1.3.6.1.4.1.11021.86.3.3.6.0";
	private static final String OID_CATCHER_DVB_FREQUENCY = "1.3.6.1.4.1.11021.86.3.3.7.0";
	private static final String OID_CATCHER_DVB_SYMBOL_RATE = "1.3.6.1.4.1.11021.86.3.3.8.0";
	private static final String OID_CATCHER_DVB_PIDS = "1.3.6.1.4.1.11021.86.3.3.9.0";
	private static final String OID_CATCHER_DVB_HAS_LOCK = "1.3.6.1.4.1.11021.86.3.3.10.0";
	private static final String OID_CATCHER_DVB_SIGNAL_MIN = "1.3.6.1.4.1.11021.86.3.3.12.0";
	private static final String OID_CATCHER_DVB_SIGNAL_MAX = "1.3.6.1.4.1.11021.86.3.3.13.0";
	private static final String OID_CATCHER_DVB_SIGNAL_VALUE = "1.3.6.1.4.1.11021.86.3.3.14.0";
	private static final String OID_CATCHER_DVB_ES_NO_VALUE = "1.3.6.1.4.1.11021.86.3.3.17.0";
	private static final String OID_CATCHER_DVB_BIT_ERROR_RATE_MAX = "1.3.6.1.4.1.11021.86.3.3.18.0";
	private static final String OID_CATCHER_DVB_BIT_ERROR_RATE_VALUE = "1.3.6.1.4.1.11021.86.3.3.19.0";
	private static final String OID_CATCHER_DVB_UNCORRECTED_BLOCKS_VALUE = "1.3.6.1.4.1.11021.86.3.3.20.0";
	private static final String OID_CATCHER_DVB_UNCORRECTED_BLOCKS_CUMULATIVE = "1.3.6.1.4.1.11021.86.3.3.21.0";

	/**
	 * Used to return the value indicated by the given OID
	 * 
	 * @param snmp_community_name
	 *            SNMP Community Name
	 * @param OID
	 *            OID number
	 * @return value in string format
	 * @throws SNMPException
	 */
	public static String snmpGet(String snmp_community_name, String OID)
			throws SNMPException {
		// Each call builds a new SNMPv1 interface to the agent on this host, using the caller's
		// community name. Nothing is cached between calls.
		String value = null;
		try {
			InetAddress hostAddress = InetAddress.getByName(HOST);
			SNMPv1CommunicationInterface comInterface = new SNMPv1CommunicationInterface(
					SNMP_VERSION_1, hostAddress, snmp_community_name);

			// Only the first variable binding is read. An empty list, or an entry whose type does
			// not match a cast, throws here. The catch below wraps that as an SNMPException.
			SNMPVarBindList newVars = comInterface.getMIBEntry(OID);

			SNMPSequence pair = (SNMPSequence) newVars.getSNMPObjectAt(0);
			SNMPObjectIdentifier snmpOID = (SNMPObjectIdentifier) pair
					.getSNMPObjectAt(0);
			// In a variable binding, element 0 is the OID and element 1 is the value. The value is
			// converted to text whatever its SNMP type.
			SNMPObject snmpValue = (SNMPObject) pair.getSNMPObjectAt(1);
			value = snmpValue.toString();

			return value;
		} catch (Exception e) {
			// This is logged at debug level. Every getter also logs the rethrown exception at
			// error level, so one failure shows up at both levels.
			log.debug("Exception occured in snmpGet(): " + e + "\n");
			// Only the exception's class name and message are kept. The original stack trace is
			// not carried over.
			throw new SNMPException("" + e);
		}
	}

	/**
	 * Returns the incoming data rate
	 * 
	 * @param snmp_community_name
	 *            SNMP Community Name
	 * @return incoming data rate
	 */
	public static String getIncomingDataRate(String snmp_community_name) {
		try {
			incomingDataRate = snmpGet(snmp_community_name,
					OID_CATCHER_TRANSPORT_INCOMING_DATA_RATE);
			// This logs the raw reply. Whatever the agent sends is returned without parsing or
			// unit conversion.
			log.debug(String.format("DataRate:%s", incomingDataRate));
		} catch (Exception e) {
			log.error("Exception occured in getIncomingDataRate(): " + e + "\n");
		}
		return incomingDataRate;
	}

	/**
	 * Returns Back Channel Status
	 * 
	 * @param snmp_community_name
	 *            SNMP Community Name
	 * @return Back Channel Status
	 */
	public static String getBackChannelStatus(String snmp_community_name) {
		try {
			// The raw reply is stored before it is mapped. If the mapping throws, the field keeps
			// the raw value and this call returns it.
			backChannelStatus = snmpGet(snmp_community_name,
					OID_CATCHER_TRANSPORT_BACK_CHANNEL_STATUS);
			log.debug(String.format("BackChannelStatus:%s", backChannelStatus));

			// An empty reply skips the mapping and is returned as an empty string.
			if (backChannelStatus != null && backChannelStatus.length() != 0) {
				// Only an exact "1" maps to the connected label. Any other non-empty reply, such
				// as "2" or "0", maps to not connected. From then on, the field holds the
				// localized label rather than the code.
				backChannelStatus = (backChannelStatus.equals("1")) ? Resources
						.getString("settings.network.backchannel.connected")
						: Resources
								.getString("settings.network.backchannel.notconnected");
			}
		} catch (Exception e) {
			log.error("Exception occured in getBackChannelStatus(): " + e
					+ "\n");
		}
		return backChannelStatus;
	}

	/**
	 * Returns Multicast Status
	 * 
	 * @param snmp_community_name
	 *            SNMP Community Name
	 * @return Multicast Status
	 */
	public static String getMulticastStatus(String snmp_community_name) {
		try {
			multicastStatus = snmpGet(snmp_community_name,
					OID_CATCHER_TRANSPORT_MULTICAST_STATUS);
			log.debug(String.format("MulticastStatus:%s", multicastStatus));

			if (multicastStatus != null && multicastStatus.length() != 0) {
				// parseInt throws NumberFormatException on non-numeric text such as " 1" or
				// "idle". The catch then leaves the unparsed reply in the field, and that reply is
				// returned.
				multicastStatus = Resources.getString(PConstants.MulticastStatus
						.getMulticastStatusKey(Integer
								.parseInt(multicastStatus)));
			}
		} catch (Exception e) {
			log.error("Exception occured in getMulticastStatus(): " + e + "\n");
		}
		return multicastStatus;
	}

	/**
	 * Returns number of bytes received
	 * 
	 * @param snmp_community_name
	 *            SNMP Community Name
	 * @return number of bytes received
	 */
	public static String getBytesReceived(String snmp_community_name) {
		try {
			bytesReceived = snmpGet(snmp_community_name,
					OID_CATCHER_TRANSPORT_BYTES_RECEIVED);
			log.debug(String.format("Bytes Received:%s", bytesReceived));
		} catch (Exception e) {
			log.error("Exception occured in getBytesReceived(): " + e + "\n");
		}
		return bytesReceived;
	}

	/**
	 * Returns number of bytes lost
	 * 
	 * @param snmp_community_name
	 *            SNMP Community Name
	 * @return number of bytes lost
	 */
	public static String getBytesLost(String snmp_community_name) {
		try {
			bytesLost = snmpGet(snmp_community_name,
					OID_CATCHER_TRANSPORT_BYTES_LOST);
			log.debug(String.format("Bytes Lost:%s", bytesLost));
		} catch (Exception e) {
			log.error("Exception occured in getBytesLost(): " + e + "\n");
		}
		return bytesLost;
	}

	/**
	 * Returns number of bytes recovered
	 * 
	 * @param snmp_community_name
	 *            SNMP Community Name
	 * @return number of bytes recovered
	 */
	public static String getBytesRecovered(String snmp_community_name) {
		try {
			bytesRecovered = snmpGet(snmp_community_name,
					OID_CATCHER_TRANSPORT_BYTES_RECOVERED);
			log.debug(String.format("Bytes Recovered:%s", bytesRecovered));
		} catch (Exception e) {
			log.error("Exception occured in getBytesRecovered(): " + e + "\n");
		}
		return bytesRecovered;
	}

	/**
	 * Returns Satellite Mode
	 * 
	 * @param snmp_community_name
	 *            SNMP Community Name
	 * @return Satellite Mode
	 */
	public static String getDvbMode(String snmp_community_name) {
		try {
			// Mode, modulation and polarity all follow the same sequence: store the raw code, then
			// replace it with a localized label through parseInt and a PConstants key. A reply
			// that cannot be parsed is returned raw.
			dvbMode = snmpGet(snmp_community_name, OID_CATCHER_DVB_MODE);

			if (dvbMode != null && dvbMode.length() != 0) {
				dvbMode = Resources.getString(PConstants.SatelliteMode
						.getSatelliteModeKey(Integer.parseInt(dvbMode)));
			}
			// This logs after the mapping, so it shows the label, unlike the back-channel and
			// multicast getters, which log the raw code.
			log.debug(String.format("DVB Mode:%s", dvbMode));
		} catch (Exception e) {
			log.error("Exception occured in getDvbMode(): " + e + "\n");
		}
		return dvbMode;
	}

	/**
	 * Returns Satellite Modulation
	 * 
	 * @param snmp_community_name
	 *            SNMP Community Name
	 * @return Satellite Modulation
	 */
	public static String getDvbModulation(String snmp_community_name) {
		try {
			dvbModulation = snmpGet(snmp_community_name,
					OID_CATCHER_DVB_MODULATION);

			if (dvbModulation != null && dvbModulation.length() != 0) {
				dvbModulation = Resources
						.getString(PConstants.SatelliteModulation
								.getSatelliteModulationKey(Integer
										.parseInt(dvbModulation)));
			}

			log.debug(String.format("DVB Modulation:%s", dvbModulation));
		} catch (Exception e) {
			log.error("Exception occured in getDvbModulation(): " + e + "\n");
		}
		return dvbModulation;
	}

	/**
	 * Returns Satellite FEC
	 * 
	 * @param snmp_community_name
	 *            SNMP Community Name
	 * @return Satellite FEC
	 */
	public static String getDvbFec(String snmp_community_name) {
		try {
			// The FEC, roll-off, frequency, symbol rate, PID and signal readings are returned as
			// the agent's raw text. No unit is applied here.
			dvbFec = snmpGet(snmp_community_name, OID_CATCHER_DVB_FEC);
			log.debug(String.format("DVB FEC:%s", dvbFec));
		} catch (Exception e) {
			log.error("Exception occured in getDvbFec(): " + e + "\n");
		}
		return dvbFec;
	}

	/**
	 * Returns Satellite Roll off
	 * 
	 * @param snmp_community_name
	 *            SNMP Community Name
	 * @return Satellite Roll off
	 */
	public static String getDvbRollOff(String snmp_community_name) {
		try {
			dvbRollOff = snmpGet(snmp_community_name, OID_CATCHER_DVB_ROLL_OFF);
			log.debug(String.format("DVB RollOff:%s", dvbRollOff));
		} catch (Exception e) {
			log.error("Exception occured in getDvbRollOff(): " + e + "\n");
		}
		return dvbRollOff;
	}

	/**
	 * Returns Satellite Polarity
	 * 
	 * @param snmp_community_name
	 *            SNMP Community Name
	 * @return Satellite Polarity
	 */
	public static String getDvbPolarity(String snmp_community_name) {
		try {
			dvbPolarity = snmpGet(snmp_community_name, OID_CATCHER_DVB_POLARITY);

			if (dvbPolarity != null && dvbPolarity.length() != 0) {
				dvbPolarity = Resources
						.getString(PConstants.SatellitePolarity
								.getSatellitePolarityKey(Integer
										.parseInt(dvbPolarity)));
			}
			log.debug(String.format("DVB Polarity:%s", dvbPolarity));
		} catch (Exception e) {
			log.error("Exception occured in getDvbPolarity(): " + e + "\n");
		}
		return dvbPolarity;
	}

	/**
	 * Returns Satellite Transponder Frequency
	 * 
	 * @param snmp_community_name
	 *            SNMP Community Name
	 * @return Satellite Transponder Frequency
	 */
	public static String getDvbFrequency(String snmp_community_name) {
		try {
			dvbFrequency = snmpGet(snmp_community_name,
					OID_CATCHER_DVB_FREQUENCY);
			log.debug(String.format("DVB Frequency:%s", dvbFrequency));
		} catch (Exception e) {
			log.error("Exception occured in getDvbFrequency(): " + e + "\n");
		}
		return dvbFrequency;
	}

	/**
	 * Returns Satellite Symbol Rate
	 * 
	 * @param snmp_community_name
	 *            SNMP Community Name
	 * @return Satellite Symbol Rate
	 */
	public static String getDvbSymbolRate(String snmp_community_name) {
		try {
			dvbSymbolRate = snmpGet(snmp_community_name,
					OID_CATCHER_DVB_SYMBOL_RATE);
			log.debug(String.format("DVB Symbol Rate:%s", dvbSymbolRate));
		} catch (Exception e) {
			log.error("Exception occured in getDvbSymbolRate(): " + e + "\n");
		}
		return dvbSymbolRate;
	}

	/**
	 * Returns Satellite Pids
	 * 
	 * @param snmp_community_name
	 *            SNMP Community Name
	 * @return Satellite PIDs
	 */
	public static String getDvbPids(String snmp_community_name) {
		try {
			dvbPids = snmpGet(snmp_community_name, OID_CATCHER_DVB_PIDS);
			log.debug(String.format("DVB Pids:%s", dvbPids));
		} catch (Exception e) {
			log.error("Exception occured in getDvbPids(): " + e + "\n");
		}
		return dvbPids;
	}

	/**
	 * Returns Satellite Lock
	 * 
	 * @param snmp_community_name
	 *            SNMP Community Name
	 * @return Satellite Lock
	 */
	public static String getDvbHasLock(String snmp_community_name) {
		try {
			// The lock reply is returned as the raw code, without a label.
			dvbHasLock = snmpGet(snmp_community_name, OID_CATCHER_DVB_HAS_LOCK);
			// TODO : change 1 => Yes / 0 => No
			log.debug(String.format("DVB Has Lock:%s", dvbHasLock));
		} catch (Exception e) {
			log.error("Exception occured in getDvbHasLock(): " + e + "\n");
		}
		return dvbHasLock;
	}

	/**
	 * Returns Lock Signal Minimum
	 * 
	 * @param snmp_community_name
	 *            SNMP Community Name
	 * @return Lock Signal Minimum
	 */
	public static String getDvbSignalMin(String snmp_community_name) {
		try {
			dvbSignalMin = snmpGet(snmp_community_name,
					OID_CATCHER_DVB_SIGNAL_MIN);
			log.debug(String.format("DVB Signal Min:%s", dvbSignalMin));
		} catch (Exception e) {
			log.error("Exception occured in getDvbSignalMin(): " + e + "\n");
		}
		return dvbSignalMin;
	}

	/**
	 * Returns Lock Signal Maximum
	 * 
	 * @param snmp_community_name
	 *            SNMP Community Name
	 * @return Lock Signal Maximum
	 */
	public static String getDvbSignalMax(String snmp_community_name) {
		try {
			dvbSignalMax = snmpGet(snmp_community_name,
					OID_CATCHER_DVB_SIGNAL_MAX);
			log.debug(String.format("DVB Signal Max:%s", dvbSignalMax));
		} catch (Exception e) {
			log.error("Exception occured in getDvbSignalMax(): " + e + "\n");
		}
		return dvbSignalMax;
	}

	/**
	 * Returns Lock Signal
	 * 
	 * @param snmp_community_name
	 *            SNMP Community Name
	 * @return Lock Signal
	 */
	public static String getDvbSignalCurrent(String snmp_community_name) {
		try {
			dvbSignalCurrent = snmpGet(snmp_community_name,
					OID_CATCHER_DVB_SIGNAL_VALUE);
			log.debug(String.format("DVB Signal Current:%s", dvbSignalCurrent));
		} catch (Exception e) {
			log.error("Exception occured in getDvbSignalCurrent(): " + e + "\n");
		}
		return dvbSignalCurrent;
	}

	/**
	 * Returns the raw Es/No reading. On failure, returns the previous reading, or "0" before any
	 * successful read.
	 */
	public static String getDvbEsNo(String snmp_community_name) {
		try {
			dvbEsNo = snmpGet(snmp_community_name, OID_CATCHER_DVB_ES_NO_VALUE);
			log.debug(String.format("DVB ES No:%s", dvbEsNo));
		} catch (Exception e) {
			log.error("Exception occured in getDvbEsNo(): " + e + "\n");
		}
		return dvbEsNo;
	}

	/**
	 * Returns the current bit error rate as raw text. On failure, returns the previous value.
	 */
	public static String getDvbBitErrorRateCurrent(String snmp_community_name) {
		try {
			dvbBitErrorRateCurrent = snmpGet(snmp_community_name,
					OID_CATCHER_DVB_BIT_ERROR_RATE_VALUE);
			log.debug(String.format("DVB Error Rate Current:%s",
					dvbBitErrorRateCurrent));
		} catch (Exception e) {
			log.error("Exception occured in getDvbBitErrorRateCurrent(): " + e
					+ "\n");
		}
		return dvbBitErrorRateCurrent;
	}

	/**
	 * Returns the maximum bit error rate as raw text. On failure, returns the previous value.
	 */
	public static String getDvbBitErrorRateMax(String snmp_community_name) {
		try {
			dvbBitErrorRateMax = snmpGet(snmp_community_name,
					OID_CATCHER_DVB_BIT_ERROR_RATE_MAX);
			log.debug(String.format("DVB Error Rate Max:%s",
					dvbBitErrorRateMax));
		} catch (Exception e) {
			log.error("Exception occured in getDvbBitErrorRateMax(): " + e
					+ "\n");
		}
		return dvbBitErrorRateMax;
	}

	/**
	 * Returns the current uncorrected block count as raw text. On failure, returns the previous
	 * value.
	 */
	public static String getDvbUnCorrectedBlocksCurrent(
			String snmp_community_name) {
		try {
			dvbUnCorrectedBlocksCurrent = snmpGet(snmp_community_name,
					OID_CATCHER_DVB_UNCORRECTED_BLOCKS_VALUE);
			log.debug(String.format("DVB UnCorrected Block Current:%s",
					dvbUnCorrectedBlocksCurrent));
		} catch (Exception e) {
			log.error("Exception occured in getDvbUnCorrectedBlocksCurrent(): "
					+ e + "\n");
		}
		return dvbUnCorrectedBlocksCurrent;
	}

	/**
	 * Returns the cumulative uncorrected block count as raw text. On failure, returns the previous
	 * value.
	 */
	public static String getDvbUnCorrectedBlocksCumulative(
			String snmp_community_name) {
		try {
			dvbUnCorrectedBlocksCumulative = snmpGet(snmp_community_name,
					OID_CATCHER_DVB_UNCORRECTED_BLOCKS_CUMULATIVE);
			log.debug(String.format("DVB UnCorrected Blocks Cumulative:%s",
					dvbUnCorrectedBlocksCumulative));
		} catch (Exception e) {
			log.error("Exception occured in getDvbUnCorrectedBlocksCumulative(): "
					+ e + "\n");
		}
		return dvbUnCorrectedBlocksCumulative;
	}
}
