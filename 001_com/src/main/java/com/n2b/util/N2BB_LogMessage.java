/*
 * Holds one log entry (text, numeric level, optional facility) and sends itself through the log
 * manager singleton with dispatch. formatMessage supplies the text the manager puts at the end of
 * each line. The manager uses getLogLevel and getFacility for the line's prefix. sendMessage
 * reuses one object by overwriting its text and level before dispatching. main initialises the
 * manager with facility ISA and sends 30 pairs of messages.
 */
package com.n2b.util;

public class N2BB_LogMessage 
{

	/**
	 * This is the main method of this class. it tests this class ;
	 */
	public static void main (String[] args) 
	{
		// Without this call, instance() returns null and every dispatch below returns false
		// without sending anything.
		N2BB_LogManager.instance("ISA");  // you have to initialize this instance before logging

		String msgToSend = new String("Sending a message from Java Client. Msg #");
		String msgToSend1 = new String("Sending a message from Java Client1. Msg #");
		N2BB_LogMessage n2bbm = new N2BB_LogMessage();
		for( int i = 1 ; i <= 30; i++ ) 
		{
			// The loop number is appended to the growing text each time, so after three passes the
			// text ends in "Msg #123".
			msgToSend = new String( msgToSend + i );
			// The levels cycle from 0 to 6. For example, i=7 gives 0 and i=13 gives 6.
			int logLevel = i%7;			
			N2BB_LogMessage msg = new N2BB_LogMessage(msgToSend, logLevel );
			System.out.println("sending \"" + msgToSend + "\"");
			msg.dispatch();

			// The literal 1 is appended on each pass, so this text grows by one "1" per iteration.
			msgToSend1 = new String( msgToSend1 + 1 );
			n2bbm.sendMessage( msgToSend1,logLevel );
		}
	}
	//-----------------------------------------------------------------------
	// =============================  PUBLIC METHODS  ============================
	//-----------------------------------------------------------------------

	public N2BB_LogMessage ()
	{
	}
	public N2BB_LogMessage (String msg)
	{
		msgText_ = msg;
	}
	
	public N2BB_LogMessage ( String msg, int logLevel ) 
	{
		msgText_ = msg;
		logLevel_ = logLevel;
	}
	
	
	public N2BB_LogMessage ( String msg, String facility ) 
	{
		msgText_ = msg;
		facility_ = facility;
	}
	
	public N2BB_LogMessage ( String msg, int logLevel, String facility ) 
	{
		msgText_ = msg;
		logLevel_ = logLevel;
		facility_ = facility;
	}

	/**
	 * Returns the text unchanged. The manager adds the facility, level, time and address in front
	 * of it.
	 */
	public String formatMessage()
	{
		return( msgText_ );
	}
	
	/**
	 * Returns false when the manager has no instance. Otherwise it returns whatever log returns.
	 */
	public boolean dispatch()
	{
		boolean isDispatched_ = false;
		N2BB_LogManager lmgr = N2BB_LogManager.instance();
		if( lmgr != null ) 
		{
			isDispatched_ = lmgr.log( this);
		}
		return isDispatched_;
	}
	
	public int getLogLevel() 
	{
		return logLevel_;
	}
	public void setLogLevel( int logLevel )
	{
		logLevel_ = logLevel;		
	} 

	public void setMessageText( String msgText ) 
	{
		msgText_ = msgText;
	}

 	public void setMessageText( String msgText, int logLevel ) 
	{
		msgText_ = msgText;
		logLevel_ = logLevel;
	}

	public String getMessageText() 
	{
		return msgText_;
	}

	public String getFacility() 
	{
		return facility_;
	}
	public void setFacility( String facility ) 
	{
		facility_ = facility;
	}
	public boolean sendMessage( String msg, int logLevel )
	{
		// The same object can be reused for many sends. Its facility is kept across calls.
		msgText_ = msg;
		logLevel_ = logLevel; 
		return this.dispatch();
	}

	public static final int LOG_EMERG			= 0;		// panic
	public static final int LOG_EMERGENCY		= LOG_EMERG;// panic
	public static final int LOG_ALERT			= 1;		// immediate
	public static final int LOG_CRIT 			= 2;		// critical conditions
	public static final int LOG_ERROR			= 3;		// error conditions
	public static final int LOG_WARNING		= 4;		// warning conditions
	public static final int LOG_NOTICE		= 5;		// normal but significant condition
	public static final int LOG_INFO			= 6;		// informational
	/**
	 * The levels rise as detail grows. Debug is 10, not 7, and it is also the default level for a
	 * new message.
	 */
	public static final int LOG_DEBUG			= 10;	// debug-level messages

	//-----------------------------------------------------------------------
	// ==========================  PRIVATE MEMBERS  ===========================
	//----------------------------------------------------------------------- 
	private String msgText_ ;
	/**
	 * Stays null unless set by a constructor or setFacility. The manager then uses its own
	 * facility.
	 */
	private String facility_ ;
	private int  logLevel_ = LOG_DEBUG;
}
