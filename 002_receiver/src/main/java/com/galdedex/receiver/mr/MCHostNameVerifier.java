package com.galdedex.receiver.mr;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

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
	 * @param	sess			TLS session with the catcher certificate
	 */
	public boolean verify( String urlHostName, SSLSession sess )
    {
        return true;
    }
}
