package com.galdedex.receiver.ui.util;

import com.galdedex.receiver.util.Resources;
import com.galdedex.receiver.util.SNMPUtils;

import java.io.File;

import org.apache.log4j.Logger;

public class CommonUtils {
	/** Logger */
	private static final Logger log = Logger.getLogger(CommonUtils.class);

	/**
	 * A null or empty rate counts as 0, which means idle. A non-numeric rate throws
	 * NumberFormatException to the caller.
	 */
	public static boolean isCatcherIdle(String snmp_community_name){
		
		String dataRate = SNMPUtils.getIncomingDataRate(snmp_community_name);
		long rate = 0;
		if(dataRate != null && !dataRate.equals(""))
			rate = Long.parseLong(dataRate);
		return (rate < 1);
	}
	
	/**
	 * Formats the {@code value} to Terabyte, Gigabyte, Megabyte, Kilobyte.
	 * @param value is the input up to which formatting will be done.
	 * @return string containing the formatted data size.
	 */
	public static String  gmkn (long value){

		try	{
	

			// Binary units: one KB is 1024 bytes.
			long kilo = 1024L;
			long mega = 1024L * kilo;
			long giga = 1024L * mega;
			long tera = 1024L * giga;
			
			// The comparisons are strict. 1024 prints as "1024", while 1536 prints as " 1.50 KB".
			// Values of 1024 or less, including negatives, print as plain digits.
			if(value > tera){
			return (String.format("%5.2f TB", value * 1.0 /tera));
			}
			else if(value > giga){
				return (String.format("%5.2f GB", value * 1.0 /giga));
			}
			else if(value > mega){
				return (String.format("%5.2f MB", value * 1.0 /mega));
			}
			else if(value > kilo){
				return (String.format("%5.2f KB", value * 1.0 /kilo));
			}
		}
		catch(Exception e){
			log.error("Exception occured in gmkn(): " + e + "/n");
		}

		return String.format("%d",  value);

	}

	 /**
     * Checks if a satellite card is enabled, by the presence of the configured
     * satellite settings file.
     * @return True if enabled; False otherwise
     */
    public static boolean isSatelliteCardEnabled(){

        //By default, disabled.
        try {

        	// Only the file's existence is checked, not its contents.
        	File file = new File(Resources.getString("settings.satellite.file.location"));
            return file.exists();
        }catch (Exception e) {
            log.error("Exception occured in isSatelliteCardEnabled(): " + e + "/n");
        }
        return false;
    }
    
    public static String  getBitsPerSecond(long value){

		try	{
	
			// Decimal units: 1500000 gives " 1.50 Mbps". Values of 1000 or less, including
			// negatives, print as "N bps".
			long kilo = 1000L;
			long mega = 1000L * kilo;
			long giga = 1000L * mega;
			long tera = 1000L * giga;
			
			if(value > tera){
			return (String.format("%5.2f Tbps", value * 1.0 /tera));
			}
			else if(value > giga){
				return (String.format("%5.2f Gbps", value * 1.0 /giga));
			}
			else if(value > mega){
				return (String.format("%5.2f Mbps", value * 1.0 /mega));
			}
			else if(value > kilo){
				return (String.format("%5.2f Kbps", value * 1.0 /kilo));
			}
			else
				return (String.format("%s bps", value));
		}
		catch(Exception e){
			log.error("Exception occured in gmkn(): " + e + "/n");
		}
		return String.format("%d",  value);

	}

}
