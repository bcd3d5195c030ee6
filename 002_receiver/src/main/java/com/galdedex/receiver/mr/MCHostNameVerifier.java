package com.galdedex.receiver.mr;

import com.sun.net.ssl.HostnameVerifier;

/**
 * Implements Catcher HostVerifier interface.
 * 
 * A host name verification policy that accepts any host name.
 *
 */
public class MCHostNameVerifier implements HostnameVerifier {

	/**
	 * Verifies any host name.
	 * 
	 * @param	urlHostName		host name to verify
	 * @param	sess			host name in catcher certificate
	 */
	public boolean verify( String urlHostName, String sess )
    {
        return true;
    }
}
