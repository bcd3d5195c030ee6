/*
 * Keeps a single process-wide object that sends log lines as UDP datagrams to port 60101 on the
 * local host. instance(facility) creates it or replaces its facility, and instance() only returns
 * it, which gives null before the first call and after shutdown. log lazily rebuilds the socket if
 * it is not ready, then prefixes the message text with the facility, level, time and host address
 * and sends the line as one datagram. shutdown closes the socket and drops the instance, so the
 * next instance(facility) builds a new one.
 */
package com.n2b.util;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Calendar;

public class N2BB_LogManager
{

	/**
	 * The facility test compares references, so an equal string held in a different object still
	 * calls setFacility, which stores the same value.
	 */
	public static N2BB_LogManager instance( String facility ) 
	{
		if( instance_ == null )
		{
			instance_ = new N2BB_LogManager( facility );
		}
		else if( !(instance_.getFacility() == facility) )
		{
			instance_.setFacility( facility ); 
		}

		return instance_;
	}

	public static N2BB_LogManager instance()
	{
		// Returns null until instance(facility) has run, and again after shutdown.
		// N2BB_LogMessage.dispatch checks for that null.
		return instance_ ;
	}

	public static void shutdown()
	{
		if( instance_ != null )
		{
			// do some thing here
			if( instance_.dgSocket_ != null )
				instance_.dgSocket_.close();
		}
		instance_ = null;
	}

	public boolean isReady() 
	{
		return isReady_;
	}

	public String getFacility() 
	{
		return facility_;
	}


	/**
	 * Returns true only when the datagram reached the socket's send call. UDP gives no delivery
	 * acknowledgement, so true does not mean the server received it.
	 */
	public boolean log(N2BB_LogMessage msg) 
	{
		boolean retVal = false;
		if( !isReady_ ) 
		{
			isReady_ = establishConnections();
			// The constructor has already set the port to 60101 through getLogServerPort, so this
			// only reads the same value again.
			if( logServerPort_ != 0 ) 
			{
				logServerPort_ = getLogServerPort();
			}
		}
		if( isReady_ ) 
		{
			String inBuff = msg.formatMessage();
			String outBuff = new String("");
			if( !(inBuff.length() < 0 ))
			{
				// A facility set on the message takes priority. A null one falls back to the
				// manager's current facility.
				String localFacility = msg.getFacility();
				if( localFacility== null )
					localFacility = facility_;
				// Fields are separated by single spaces. With facility ISA, level 3 and the text
				// hello, the line is ISA, 3, the date and time, the host address, then hello.
				outBuff = new StringBuffer().append(localFacility).append(" ").append(
						msg.getLogLevel()).append(" ").append(getDateAndTime()).append(" ").append(
						ipAddress_).append(" ").append(inBuff).toString();
			}
			
			int outBuffSize = outBuff.length();
			if( outBuffSize > 0 ) 
			{
				// packet length is the encoded byte count, not the character count
				byte[] outBytes = outBuff.getBytes();
				// getBytes uses the platform default charset. The destination is the local host
				// address and the fixed port.
				DatagramPacket dgPkt = new DatagramPacket(outBytes, outBytes.length, logServerAddress_, logServerPort_);
				try 
				{
					// dgSocket_ stays null when establishConnections failed before the socket was
					// made. The method then returns false without sending.
					if( dgSocket_ == null ) 
					{
						retVal = false;
					}
					else 
					{
						dgSocket_.send(dgPkt);
						retVal = true;
					}
				} 
				catch (IOException e) 
				{
					System.out.println( "N2BB_LogManager::log - Unable to send message to the log server. Exception caught");
					System.out.println("Exception : " + e.toString() );
					retVal = false;
				}
			}
		} 
		else 
		{
			System.out.println("N2BB_LogManager::log - Unable to log Messages. System is not ready to log messages");
		}
		return retVal;
	}


	//-----------------------------------------------------------------------
	// ==========================  PROTECTED MEMBERS  ==========================
	//-----------------------------------------------------------------------

	protected N2BB_LogManager( String facility_ )
	{
		// Readiness starts true and is then ANDed with the connection result, so it is true only
		// if the socket and host lookup both succeeded.
		isReady_ = true;
		this.facility_ = facility_;
		isReady_ = establishConnections() && isReady_;
		int serverPort = getLogServerPort();
		logServerPort_ = serverPort;
	}

	protected void setFacility( String facility )
	{
		facility_ = facility; 
	}

	protected String getDateAndTime()
	{
		Calendar cal = Calendar.getInstance();
		// Calendar.MONTH counts from zero, hence the +1. The fields are not zero-padded, so
		// 9:07:03 comes out as 9:7:3 after a month/day/year date.
		return new StringBuffer().append(cal.get(Calendar.MONTH) + 1 ).append("/").append(
				cal.get(Calendar.DAY_OF_MONTH)).append("/").append(cal.get(Calendar.YEAR)).append(
				" ").append(cal.get(Calendar.HOUR_OF_DAY)).append(":").append(
				cal.get(Calendar.MINUTE)).append(":").append(cal.get(Calendar.SECOND) ).toString();
	}


	//-----------------------------------------------------------------------
	// ==========================  PRIVATE MEMBERS  ==========================
	//-----------------------------------------------------------------------

	private boolean establishConnections()
	{
		boolean retVal = true;
		try 
		{
			// Closing any earlier socket before making a new one keeps repeated calls from log
			// from leaving sockets open.
			if( dgSocket_ != null )
				dgSocket_.close();
			dgSocket_ = null;
			logServerAddress_ = null;
			dgSocket_  = new DatagramSocket();
			// The local host address is both where datagrams are sent and the address written into
			// each log line.
			logServerAddress_ = InetAddress.getLocalHost();
			if( logServerAddress_ != null )
			{
				ipAddress_ = logServerAddress_.getHostAddress();
				hostName_ = logServerAddress_.getHostName();			
				retVal = true;
			}
		} catch (SocketException e) 
		{
			System.out.println("N2BB_LogManager::establishConnections - Unable to create a new DatagramSocket. SocketException caught");
			System.out.println("Exception is : " + e.toString());
			retVal = false;
		}catch (UnknownHostException e) 
		{
			System.out.print("N2BB_LogManager::establishConnections - Unable to get host information. Exception caught. ");
			System.out.println("Exception is " + e.toString());
			retVal = false;
		}

		return retVal;
	}

	private int getLogServerPort()
	{
		// The port is fixed, and log and the constructor both read it here.
		return 60101;
	}

	//-----------------------------------------------------------------------
	// ==========================  MEMBER VARIABLES  ==========================
	//-----------------------------------------------------------------------

	private static N2BB_LogManager instance_ =null;
	private String facility_;
	private String hostName_;
	private String ipAddress_;
	private boolean isReady_;
	/**
	 * These fields are package-private, which lets the static shutdown reach dgSocket_ through
	 * instance_.
	 */
	DatagramSocket dgSocket_ = null;
	int logServerPort_= 0;
	InetAddress logServerAddress_ = null;

}
