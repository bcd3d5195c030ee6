package com.galdedex.receiver.ui.util;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Utilities for formatting dates.
 */
public class DateUtils {
	
	/** Logger */
    private static final Logger log = Logger.getLogger(DateUtils.class);

	private static String defaultStringDateTimeFormat   = "MM/dd/yyyy hh:mm a";
	private static String defaultDateTimeFormat   = "MM/dd/yyyy hh:mm a";
    private static String defaultDateFormat   = "MM/dd/yyyy";
    /**
     * This is a 12-hour clock with no AM/PM marker, so 02:00 AM and 02:00 PM format the same way.
     */
    private static String defaultTimeFormat   = "hh:mm:ss";
    /**
     * "MMMM" spells out the month name and "z" adds the time zone abbreviation.
     */
    private static String defaultDateTimeMonthFormat   = "MMMM d, yyyy hh:mm a z";
    
    
    /**
     * These are created lazily by init(), which every fixed-format method calls first. They use
     * the JVM's default locale and time zone.
     */
    private static SimpleDateFormat dateTimeFormatter = null;
    private static SimpleDateFormat dateFormatter  = null;
    private static SimpleDateFormat timeFormatter  = null;
    private static SimpleDateFormat dateTimeMonthFormatter = null;
    
    /**
     * Private method to initialize formatters.
     */
    private static void init() {
    	// Each formatter is built only once, and only while it is still null.
    	if ( dateTimeFormatter == null )
    		dateTimeFormatter = new SimpleDateFormat( defaultDateTimeFormat );
    	
        if ( dateFormatter == null )
            dateFormatter = new SimpleDateFormat( defaultDateFormat );
        
        if ( timeFormatter == null )
            timeFormatter = new SimpleDateFormat( defaultTimeFormat );
        
        if ( dateTimeMonthFormatter == null )
            dateTimeMonthFormatter = new SimpleDateFormat( defaultDateTimeMonthFormat );

    }

    /**
     * Format dateTime for format "MM/dd/yyyy hh:mm a[M]"
     */
    public static synchronized String formatDateTime(Date tm) {
        init( );
        return dateTimeFormatter.format( tm );
    }

     /**
     * Format dateTime for format "MM/dd/yyyy hh:mm a[M]"
     *
     */
    public static String formatDateTime(Timestamp tm) {
        // getTime() keeps the milliseconds. A null timestamp throws NullPointerException.
        return formatDateTime( new Date( tm.getTime( ) ) );
    }
    
    /**
     * Format date to format "MM/dd/yyyy"
     */
    public static synchronized String formatDate(Date tm) {
        init( );
        return dateFormatter.format( tm );
    }
    
    /**
     * Format date to format "MMMM d, yyyy hh:mm a z"
     */
    public static synchronized String formatMonthDateTime(Date tm) {
        init( );
        return dateTimeMonthFormatter.format( tm );
    }

     /**
     * Format date to format "MM/dd/yyyy"
     * from a java.sql.Timestamp.
     */
    public static String formatDate(Timestamp tm) {
        return formatDate( new Date( tm.getTime( ) ) );
    }

    /**
     * Format time to format "hh:mm:ss"
     * uses tm date.
     */
    public static synchronized String formatTime(Date tm) {
        init( );
        return timeFormatter.format( tm );
    }
    
    /**
     * Format time to format "hh:mm:ss"
     * from a java.sql.Timestamp.
     */
    public static String formatTime(Timestamp tm) {
        return formatTime( new Date( tm.getTime( ) ) );
    }
    
    /**
     * Format the specified date as a string of the specified pattern
     * 
     * @param formatPattern (String) The pattern that the date is formated as.
     * @param date (long) The date to be formated.
     * @return formatedDate (String) The date formated in string format.
     */
    public static String formatDate(String formatPattern, long date) {
        // A new formatter is built for each call. An invalid pattern throws
        // IllegalArgumentException, and date is milliseconds since the epoch.
        SimpleDateFormat sdf = new SimpleDateFormat(formatPattern);
        String formatedDate = sdf.format(new Date(date));
        return formatedDate;
    }
    
}
