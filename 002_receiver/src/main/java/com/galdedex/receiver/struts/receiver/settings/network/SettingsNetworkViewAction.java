/*
 * Fills the network settings page form with live data and forwards to a page chosen by the
 * outcome. It first turns each interface reported by the settings manager into a row for the form.
 * It then reads the SNMP community name setting and uses it for every SNMPUtils query:
 * transport-layer counters always, and DVB tuning and signal values only when the satellite card
 * is enabled. Any exception anywhere in that sequence, including a blank community name or an
 * unparsable number, ends at the single catch. That catch records one error and forwards to
 * "loadError". Otherwise the refresh period is set and the page forwards to "success".
 */
package com.galdedex.receiver.struts.receiver.settings.network;

import com.galdedex.receiver.bean.receiver.CatcherSettingsManager.CatcherSetting;
import com.galdedex.receiver.bean.receiver.CatcherSettingsManager.CatcherSettingsManager;
import com.galdedex.receiver.bean.receiver.NetworkSettings.NetworkSettings;
import com.galdedex.receiver.bean.receiver.Settings.SettingsValues;
import com.galdedex.receiver.ui.util.CatcherAction;
import com.galdedex.receiver.ui.util.CommonUtils;
import com.galdedex.receiver.util.Resources;
import com.galdedex.receiver.util.SNMPUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * This class handles all the action requests from the .jsp and sends back
 * proper response
 * 
 */
public final class SettingsNetworkViewAction extends CatcherAction {

	private static final Logger log = Logger
			.getLogger(SettingsNetworkViewAction.class);

	/**
	 * This is the action called from the Struts framework.
	 * 
	 * @param mapping
	 *            The ActionMapping used to select this instance.
	 * @param form
	 *            The optional ActionForm bean for this request (if any).
	 * @param request
	 *            The HTTP request we are processing.
	 * @param response
	 *            The HTTP response we are creating.
	 * 
	 * @throws Exception
	 *             if the application business logic throws an exception
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		// The cast assumes the mapping gives this action a SettingsNetworkViewForm; any other form
		// type throws ClassCastException before the try block.
		SettingsNetworkViewForm snform = (SettingsNetworkViewForm) form;
		CatcherSettingsManager catcherSettingsManager = null;

		catcherSettingsManager = CatcherSettingsManager.getInstance();

		sessionInfo(request);

		ActionErrors errors = new ActionErrors();
		try {

			List<NetworkSettings> al = new ArrayList<NetworkSettings>();
			Collection c_if = new ArrayList();
			c_if = catcherSettingsManager.getInterfaces();

			Iterator iter = c_if.iterator();
			// setGateway runs on every pass, so the form keeps the gateway of the last interface
			// in the collection. The form keeps no gateway when the collection is empty.
			while (iter.hasNext()) {
				SettingsValues sv = (SettingsValues) iter.next();
				NetworkSettings networkSettings = catcherSettingsManager.getNetworkSettings(sv.getVariableValue());
				// The interface name is copied onto its settings object so that each row in the
				// list carries the name it was looked up by.
				networkSettings.setInterfac(sv.getVariableValue());
				snform.setGateway(networkSettings.getGateway());
				al.add(networkSettings);
			}
			snform.setInterfaceList(al);

			CatcherSetting snmp_community_name = catcherSettingsManager
					.getCatcherSetting(CatcherSettingsManager.SNMP_COMMUNITY_NAME);

			// getting network settings from the SNMP interface
			if (snmp_community_name.getSettingValue() == null
					|| snmp_community_name.getSettingValue().isEmpty()) {
				// The community name feeds every SNMP call below, so a missing name stops the
				// whole page. This exception is handled by the catch below and leads to
				// "loadError".
				throw new Exception("snmp community name is null or empty");
			}

			String incomingDataRate = SNMPUtils
					.getIncomingDataRate(snmp_community_name.getSettingValue()
							.trim());
			String bytesReceived = SNMPUtils.getBytesReceived(snmp_community_name
					.getSettingValue().trim());
			String bytesLost = SNMPUtils
					.getBytesLost(snmp_community_name.getSettingValue()
							.trim());
			String bytesRecovered = SNMPUtils
					.getBytesRecovered(snmp_community_name.getSettingValue()
							.trim());
			String backChannelStatus = SNMPUtils
					.getBackChannelStatus(snmp_community_name.getSettingValue()
							.trim());
			String multicastStatus = SNMPUtils.getMulticastStatus(snmp_community_name
					.getSettingValue().trim());

			
			log.debug("backChannelStatus: " + backChannelStatus);
			log.debug("multicastStatus: " + multicastStatus);
			log.debug("incomingDataRate: " + incomingDataRate);
			log.debug("bytesReceived: " + bytesReceived);
			log.debug("bytesLost: " + bytesLost);
			log.debug("bytesRecovered: " + bytesRecovered);

			// Transport data is shown when either status string is non-empty. The equals("") test
			// and the length check say the same thing.
			if ((!backChannelStatus.equals("") && backChannelStatus.length() >= 1)
					|| (!multicastStatus.equals("") && multicastStatus.length() >= 1)) {
				snform.setTransportLayerEnabled(true);
			} else {
				snform.setTransportLayerEnabled(false);
			}

			// When the transport layer is disabled, the rate, byte counts and statuses are left
			// unset on the form.
			if (snform.getTransportLayerEnabled()) {
				// Long.parseLong throws on a non-numeric reply, which sends the whole request to
				// the error page rather than skipping just this field.
				if (!incomingDataRate.equals("") && incomingDataRate.length() > 0)
					snform.setDataRate(CommonUtils.getBitsPerSecond(Long
							.parseLong(incomingDataRate)));
				if (!bytesReceived.equals("") && bytesReceived.length() > 0)
					snform.setBytesReceived(CommonUtils.gmkn(Long.parseLong(bytesReceived)));
				if (!bytesLost.equals("") && bytesLost.length() > 0)
					snform.setBytesLost(CommonUtils.gmkn(Long.parseLong(bytesLost)));
				if (!bytesRecovered.equals("") && bytesRecovered.length() > 0)
					snform.setBytesRecovered(CommonUtils.gmkn(Long.parseLong(bytesRecovered)));

				snform.setBackChannelStatus(backChannelStatus);
				snform.setMulticastStatus(multicastStatus);
			}
			snform.setSatelliteCardEnabled(CommonUtils.isSatelliteCardEnabled());
			if (snform.getSatelliteCardEnabled()) {
				String dvbSymbolRate = SNMPUtils.getDvbSymbolRate(snmp_community_name.getSettingValue().trim());
				log.debug("dvbSymbolRate: " + dvbSymbolRate);
				if (!dvbSymbolRate.equals("") && dvbSymbolRate.length() > 0){
					// Integer division scales the rate down by 1000 and truncates. For example,
					// 27500999 becomes "27500".
					snform.setDvbSymbolRate(Long.parseLong(dvbSymbolRate)/1000 + "");
				}
					
				snform.setDvbMode(SNMPUtils.getDvbMode(snmp_community_name
						.getSettingValue().trim()));
				snform.setDvbModulation(SNMPUtils.getDvbModulation(snmp_community_name
						.getSettingValue().trim()));
				snform.setDvbFec(SNMPUtils.getDvbFec(snmp_community_name
						.getSettingValue().trim()));
				snform.setDvbRollOff(SNMPUtils.getDvbRollOff(snmp_community_name
						.getSettingValue().trim()));
				
				snform.setDvbPolarity(SNMPUtils.getDvbPolarity(snmp_community_name
						.getSettingValue().trim()).toUpperCase());
				snform.setDvbFrequency(SNMPUtils.getDvbFrequency(snmp_community_name
						.getSettingValue().trim()));
				snform.setDvbPids(SNMPUtils.getDvbPids(snmp_community_name
						.getSettingValue().trim()));
				
				// Only an exact "1" counts as locked. Any other reply, including "0" or an empty
				// string, shows the "no" label.
				snform.setDvbHasLock(SNMPUtils.getDvbHasLock(snmp_community_name
						.getSettingValue().trim()).equals("1") ? Resources
						.getString("settings.satellite.label.lock.yes") : Resources
						.getString("settings.satellite.label.lock.no"));
				
				snform.setDvbSignalMin(SNMPUtils.getDvbSignalMin(snmp_community_name
						.getSettingValue().trim()));
				snform.setDvbSignalMax(SNMPUtils.getDvbSignalMax(snmp_community_name
						.getSettingValue().trim()));
				snform.setDvbSignalCurrent(SNMPUtils.getDvbSignalCurrent(snmp_community_name
						.getSettingValue().trim()));
				snform.setDvbEsNo(SNMPUtils.getDvbEsNo(snmp_community_name
						.getSettingValue().trim()));
				snform.setDvbBitErrorRateCurrent(SNMPUtils.getDvbBitErrorRateCurrent(snmp_community_name
						.getSettingValue().trim()));
				snform.setDvbBitErrorRateMax(SNMPUtils.getDvbBitErrorRateMax(snmp_community_name
						.getSettingValue().trim()));
				snform.setDvbUnCorrectedBlocksCurrent(SNMPUtils.getDvbUnCorrectedBlocksCurrent(snmp_community_name
						.getSettingValue().trim()));
				snform.setDvbUnCorrectedBlocksCumulative(SNMPUtils.getDvbUnCorrectedBlocksCumulative(snmp_community_name
						.getSettingValue().trim()));
				
				
			}

		} catch (Exception e) {
			// The log entry carries no message, only the exception and its stack trace. The error
			// is stored under an empty property key, so it is not tied to a particular field.
			log.error(null, e);
			errors.add("", new ActionError("error.settings.network.nosettings"));
			saveErrors(request, errors);
			// This return skips the refresh setting below, so the error page gets no refresh value
			// from this action.
			return (mapping.findForward("loadError"));
		}
		

		// dynamic refresh time period
		snform.setRefresh(getSystemSetting_DyanmicRefresh(request.getUserPrincipal().getName()));

		// This line is reached only after every step of the try block has succeeded.
		return mapping.findForward("success");
	}
}
