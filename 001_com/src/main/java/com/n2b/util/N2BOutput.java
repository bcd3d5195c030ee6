/*
 * Provides static print, println and hexdump methods that put text into one shared N2BB_LogMessage
 * at LOG_INFO and dispatch it through the log manager. Every method is synchronized on the class
 * because each one sets the text on that shared object and then sends it, and a concurrent call
 * could swap the text in between. hexdump turns bytes into hex text before sending it.
 */
package com.n2b.util;

import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/***
 * Output utility class.
 * Sends its output as log messages through the log manager.
 * 
 * Provides static methods for convenience. Use sparingly!
 */
public abstract class N2BOutput {

/*******************************************************************************
 *                            NON-PUBLIC MEMBERS                               *
 *******************************************************************************/
static N2BB_LogMessage msg = new N2BB_LogMessage();
/**
 * Every message goes out at LOG_INFO, whatever level the N2BDebug caller used for filtering.
 */
static final int LOGLEVEL = N2BB_LogMessage.LOG_INFO;
 
 /**
   * Timestamp updated on each println.
   */
static Date _date = new Date();
static SimpleDateFormat _dateFormat = new SimpleDateFormat("HHmmss.SSS ");

///////////////////////////////////////////////////////////////////////////////
// Public, Static methods
///////////////////////////////////////////////////////////////////////////////
    
public static final synchronized void hexdump( byte b[] ) {
  if (null == b) return;

  int count = 0;
  int len = b.length;
  int i;

  StringWriter sw = new StringWriter();

  // Each row of hex starts with eleven spaces.
  sw.write("           ");

  for( i=1; i<=len; i++) {
    // Masking with 0xFF gives values from 0 to 255 instead of negative ones. The digits are not
    // padded, so byte 0x0A prints as a.
    sw.write(Integer.toHexString(b[i-1]&0xFF));
    // if at end
    if (i == len) {
      break;
    }
    else if ( 0 != i % 32 ) {
      sw.write(" ");
    }
    else {
      sw.write("\n           " );
    }
  }

  // The whole dump is sent as a single log message.
  msg.setMessageText( sw.toString(), LOGLEVEL);
  msg.dispatch();
}

public static final synchronized void print( String o ) {
  // A null string is dropped, so no message is sent.
  if (null == o) return;

  msg.setMessageText( String.valueOf(o), LOGLEVEL);
  msg.dispatch();
}


public static final synchronized void println( String o ) {
  // The shared timestamp is set to the current time on each println.
  _date.setTime(System.currentTimeMillis());
  msg.setMessageText( o, LOGLEVEL);
  msg.dispatch();
}

}
