/*
 * Serializable bean, one per network interface, with a getter and setter for each field.
 */
package com.galdedex.receiver.bean.receiver.NetworkSettings;

import java.io.Serializable;

/**
 * One network interface as get_interface_details.sh reports it (interface|mac|ipv4|ipv6|gateway);
 * displaySafe is false when the details could not be read.
 */
public class NetworkSettings implements Serializable {

	private String interfac = "";
	private String macAddress = "";
	private String ipv4 = "";
	private String ipv6 = "";
	private String gateway = "";
	/**
	 * Unlike the strings, which start empty, displaySafe starts false, so an instance whose setter
	 * is never called counts as not safe to display.
	 */
	private boolean displaySafe;

	public String getInterfac() { return interfac; }
	public void setInterfac(String interfac) { this.interfac = interfac; }
	public String getMacAddress() { return macAddress; }
	public void setMacAddress(String macAddress) { this.macAddress = macAddress; }
	public String getIpv4() { return ipv4; }
	public void setIpv4(String ipv4) { this.ipv4 = ipv4; }
	public String getIpv6() { return ipv6; }
	public void setIpv6(String ipv6) { this.ipv6 = ipv6; }
	public String getGateway() { return gateway; }
	public void setGateway(String gateway) { this.gateway = gateway; }
	/**
	 * The is prefix on this boolean getter makes bean tools see a property named displaySafe.
	 */
	public boolean isDisplaySafe() { return displaySafe; }
	public void setDisplaySafe(boolean displaySafe) { this.displaySafe = displaySafe; }
}
