/*
 * A lazily created singleton with no behaviour beyond getInstance; its init only sets a flag, so
 * the init body runs at most once.
 */
package com.galdedex.receiver.bean.receiver.catcherstatus.storagestatus;

import org.apache.log4j.Logger;

public class ManualExport {

	private static ManualExport manualExport = null;
	private boolean isInitialized = false;
	private static final Logger log = Logger.getLogger(ManualExport.class);
	
	/**
	 * Synchronized so concurrent first calls share one instance.
	 */
	public static synchronized ManualExport getInstance() {

        if (manualExport == null) {
        	manualExport = new ManualExport();
        	manualExport.init();
		}
        
        return manualExport;
	} // getInstance()

    private ManualExport() {
    } // ManualExport()
    
	private void init() {

		if(isInitialized) 
			return;
		
		isInitialized = true;

	} // init()

} // ManualExport
