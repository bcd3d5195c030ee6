/*
 * Keeps one shared registry of remote catcher agents keyed by IP address, loaded from the MC_AGENT
 * table on first use and kept in step with that table by add and delete. Each operation starts one
 * ManagementRequest thread per agent, joins each thread with a time limit, and merges the root
 * elements of their documents under one "result" element. Before each such run, agents with no
 * session, or whose last access is older than the stale interval, are authenticated again. A
 * failed status request clears that agent's session so the next call authenticates it. Steps that
 * read and then change the synchronized catchers map lock it explicitly.
 */
package com.galdedex.receiver.mr;

import com.galdedex.receiver.mr.exceptions.AuthenticationFailureException;
import com.galdedex.receiver.mr.exceptions.CommunicationsFailureException;
import com.galdedex.receiver.mr.exceptions.DuplicateCatcherException;
import com.galdedex.receiver.mr.exceptions.NotManagedException;
import com.galdedex.receiver.mr.exceptions.PersistenceException;
import com.galdedex.receiver.mr.requests.AuthenticationRequest;
import com.galdedex.receiver.mr.requests.CatcherStatusRequest;
import com.galdedex.receiver.mr.requests.DeletePackageRequest;
import com.galdedex.receiver.mr.requests.ExportPackageRequest;
import com.galdedex.receiver.mr.requests.ManagementRequest;
import com.galdedex.receiver.mr.requests.MetaDataRequest;
import com.galdedex.receiver.mr.requests.PackageContentRequest;
import com.galdedex.receiver.mr.requests.PackageStatusRequest;
import com.galdedex.receiver.mr.requests.XmlContentRequest;
import com.galdedex.receiver.ui.util.DBUtils;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Only newInstance creates an object, through the private constructor, so all callers share one
 * registry.
 */
public class MCManager
{
    /**
     * The Logger object for this class.
     */
    private static final Logger log = Logger.getLogger(MCManager.class);
    
    /**
     * Sort codes for getManagedCatchers(int, int); any value other than SORT_LOGIN orders by IP.
     */
    public static int SORT_IP = 1;
    public static int SORT_LOGIN = 2;
	
	/**
	 * Milliseconds each request thread is joined for (10000 ms is 10 s); once it expires the
	 * request's result is read whether or not the thread finished.
	 */
	public static long DEFAULT_MAX_REQUEST_EXECUTION_TIME = 10000;
	/**
	 * 900000 ms is 15 * 60 * 1000; an agent last accessed at or before now minus this interval
	 * gets a new authentication request.
	 */
	public static long DEFAULT_STALE_PERIOD = 900000; //Or 15 mins
	
	// Maps the catcher IP to its agent
	private final Map catchers = Collections.synchronizedMap(new HashMap());

/**
 * Instance copies start from the defaults and are read on every executeRequests call, so the
 * setters take effect on the next call.
 */
private long maxRequestExecutionTime = DEFAULT_MAX_REQUEST_EXECUTION_TIME;
private long staleInterval = DEFAULT_STALE_PERIOD;

/**
 * Static and set only after the HTTPS defaults are installed; init returns at once when it is
 * true.
 */
private static boolean inited = false;

/**
 * Replaced by the arguments of the first newInstance call only.
 */
private static String m_login = "ads";
private static String m_passwd = "PASSWORD_PLACEHOLDER";

private static MCManager theManager = null;

	/**
	 * Builds and initializes the manager on the first call only; later calls return the same
	 * object and ignore their arguments.
	 */
	public static synchronized MCManager newInstance( String user, String passwd ) throws PersistenceException
	{
		if ( theManager == null ) {
			m_login = user;
			m_passwd = passwd;
			theManager = new MCManager();
			theManager.init();
		}
		return theManager;
	}
	
	private MCManager()
	{}
	
	/**
	 * Loads every MC_AGENT row into catchers under the map's lock, then installs process-wide
	 * HTTPS defaults. A failure while loading is logged and rethrown as PersistenceException,
	 * which skips the HTTPS setup.
	 */
	private void init() throws PersistenceException
	{
		if ( inited )
			return;

		synchronized (catchers)
		{
            Connection con = null;
            PreparedStatement stmnt = null;
            ResultSet rs = null;

            // DECODE uses the same key string that ENCODE uses in addManagedCatcher, so the third
            // column reads back the password as it was stored.
            String queryString = "SELECT CATCHER_IP, CATCHER_LOGIN, DECODE(CATCHER_PW,'ENCODE_KEY_PLACEHOLDER') from MC_AGENT ";
			
			try {
                con = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
                stmnt = con.prepareStatement( queryString );
                rs = stmnt.executeQuery();
                 		
				while ( rs.next() )
				{
					String agentIp = rs.getString(1);
					String agentLogin = rs.getString(2);
					String agentPwd = rs.getString(3);
					MCAgent agent = new MCAgent(agentIp, agentLogin, agentPwd);
					// Keyed by IP, so if the table holds one IP twice, only the agent from the
					// later row stays.
					catchers.put( agentIp, agent );
				}
			}catch (SQLException ex) {
				log.error(null, ex );
				throw new PersistenceException();

			} catch (Exception ex) {
				log.error(null, ex );
				throw new PersistenceException();            
			} finally {
				// Closes the result set, statement and connection in reverse order of opening; a
				// failure while closing is only logged and never hides the outcome above.
				try {
					if (rs != null) {
						rs.close();
					}
					if (stmnt != null) {
						stmnt.close();
					}
					if (con != null) {
                        con.close();
					}
					con = null;
				} catch (Exception e) {
					log.error(null, e);
				}
			}
		}

		
		System.setProperty(
            "java.protocol.handler.pkgs",
            "com.sun.net.ssl.internal.www.protocol");

		HostnameVerifier ver = new MCHostNameVerifier();
		
		HttpsURLConnection.setDefaultHostnameVerifier( ver );

		// Create a trust manager that does not validate certificate chains
		TrustManager[] trustAllCerts = new TrustManager[] {new X509TrustManager() {
   			public X509Certificate[] getAcceptedIssuers() {
       			return null;
   			}

   			public void checkServerTrusted(X509Certificate[] certs, String authType) {
   			}
   			
                        public void checkClientTrusted(X509Certificate[] certs, String authType) {
                        }
}
};
			 
		// Install the all-trusting trust manager
		try 
		{
			SSLContext sc = SSLContext.getInstance("SSL");
			sc.init(null, trustAllCerts, new SecureRandom());

			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
			
			// Stays false if the SSL context cannot be created or initialized; those errors are
			// logged and not rethrown.
			inited = true;
		}
		catch ( NoSuchAlgorithmException e )
		{
			log.error(null, e);
		}
		catch ( KeyManagementException e )
		{
			log.error(null, e);
		}

	}
	
	public void setMaxRequestExecutionTime( long milliSecs )
	{
		maxRequestExecutionTime = milliSecs;	
	}
	
	public long getMaxRequestExecutionTime()
	{
		return maxRequestExecutionTime;	
	}
	
	public void setStaleInterval( long milliSecs )
	{
		staleInterval = milliSecs;	
	}
	
	public long getStaleInterval()
	{
		return staleInterval;	
	}

	
	public void printCatchers()
	{
		synchronized (catchers)
		{
			Iterator iter = catchers.values().iterator();
			while ( iter.hasNext() )
			{
				MCAgent agent = (MCAgent)iter.next();
			}
		}
	}


	/**
	 * Runs one AuthenticationRequest against a new agent that is not in the registry, and waits
	 * for its thread with no time limit. A communications failure is reported before a missing
	 * session; otherwise a null session id means the login was refused. On success it returns the
	 * agent's display name.
	 */
	private String authenticate( String ipAddress, String login, String password ) throws CommunicationsFailureException, AuthenticationFailureException
	{		
		MCAgent agent = new MCAgent( ipAddress, login, password );
		
		AuthenticationRequest r = new AuthenticationRequest( agent );
		r.start();
		try
		{
			r.join();
		}
		catch ( InterruptedException ex )
		{}
		
		if ( r.communicationsFailure() )
		{
			throw new CommunicationsFailureException();
		}
		else if ( agent.getSessionId() == null )
		{
			throw new AuthenticationFailureException();
		}
		else
		{
			return r.getAgent().getDisplayName();
		}
	}

	
	/**
	 * Starts authentication for each registered agent that lacks a session or is stale, through
	 * executeRequests("auth"), and discards the merged document.
	 */
	public void authenticate()
	{
		executeRequests( "auth" );
	}
	
	/**
	 * The duplicate check and the insert run under one lock, so two concurrent adds of the same IP
	 * cannot both pass. The agent enters the map only after the insert succeeds, so a failed
	 * insert leaves the registry unchanged. The agent itself is not contacted; verifyCatcher does
	 * that.
	 */
	public void addManagedCatcher(
		String ipAddress, 
		String login, 
		String password ) 
		throws DuplicateCatcherException, PersistenceException
	{
		synchronized (catchers)
		{
			if ( catchers.containsKey(ipAddress) )
			{
				throw new DuplicateCatcherException();
			}
			
            Connection con = null;
            PreparedStatement stmnt = null;
            ResultSet rs = null;

            String queryString =
          			"INSERT INTO "+
          			"MC_AGENT (CATCHER_IP, CATCHER_LOGIN, CATCHER_PW) " +
                      "VALUES (?,?,ENCODE(?,'ENCODE_KEY_PLACEHOLDER'))";
			try {
                con = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
                stmnt = con.prepareStatement( queryString );
                stmnt.setString(1, ipAddress);
                stmnt.setString(2, login);
                stmnt.setString(3, password);

                stmnt.execute();

				MCAgent toAdd = new MCAgent(ipAddress, login, password);
				catchers.put( ipAddress, toAdd );
			}catch (SQLException ex) {
				log.error(null, ex );
				throw new PersistenceException();

			} catch (Exception ex) {
				log.error(null, ex );
				throw new PersistenceException();            
			} finally {
				try {
					if (rs != null) {
						rs.close();
					}
					if (stmnt != null) {
						stmnt.close();
					}
					if (con != null) {
                        con.close();
					}
					con = null;
				} catch (Exception e) {
					log.error(null, e);
				}
			}
		}
	}


	/**
	 * The row is deleted before the map entry is removed, so a failed delete keeps the agent
	 * registered. An update that matches no rows still removes the entry.
	 */
	public void deleteManagedCatcher( String ipAddress ) throws NotManagedException, PersistenceException
	{
		synchronized (catchers)
		{
			if ( !catchers.containsKey(ipAddress) )
			{
				throw new NotManagedException();
			}

            Connection con = null;
            PreparedStatement stmnt = null;

            String queryString =
			"DELETE FROM MC_AGENT where CATCHER_IP = ?";

			try {
                con = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
                stmnt = con.prepareStatement( queryString );
                stmnt.setString(1, ipAddress);
                stmnt.executeUpdate();
        
				catchers.remove( ipAddress );
			}catch (SQLException ex) {
				log.error(null, ex );
				throw new PersistenceException();

			} catch (Exception ex) {
				log.error(null, ex );
				throw new PersistenceException();            
			} finally {
				try {
					if (stmnt != null) {
						stmnt.close();
					}
					if (con != null) {
                        con.close();
					}
					con = null;
				} catch (Exception e) {
					log.error(null, e);
				}
			}              			
		}
    }

	/**
	 * Checks the credentials against the agent without registering it and returns its display
	 * name.
	 */
	public String verifyCatcher(
		String ipAddress, 
		String login, 
		String password ) 
	  throws CommunicationsFailureException, AuthenticationFailureException
	{

		return authenticate( ipAddress, login, password );
	}
	
	/**
	 * The copy into a Vector is made under the lock, so later changes to the map do not show in
	 * the returned read-only collection.
	 */
	public Collection getManagedCatchers()
	{
		synchronized (catchers)
		{
			return Collections.unmodifiableCollection(new Vector(catchers.values()));
		}
	}

	
	/**
	 * Reads agents from the table, not from the map, so the returned agents are new objects with
	 * no session. Rows are sorted by login or by IP. Location 0 starts from the first row;
	 * location 3 positions on row 3, so the loop begins with row 4.
	 */
	public Enumeration getManagedCatchers( int location, int sortOrder ) throws PersistenceException
	{
		synchronized (catchers)
		{
            Vector orderedCatchers = new Vector();
            Connection con = null;
            PreparedStatement stmnt = null;
            ResultSet rs = null;

            String queryString =
			"SELECT CATCHER_IP, CATCHER_LOGIN, DECODE(CATCHER_PW,'ENCODE_KEY_PLACEHOLDER') FROM MC_AGENT ORDER BY ";
			if ( sortOrder == SORT_LOGIN )
			{
				queryString += "CATCHER_LOGIN;";
			}
			else
			{
				queryString += "CATCHER_IP;";
			}

			try {
                con = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
                stmnt = con.prepareStatement( queryString );
                rs = stmnt.executeQuery();
                 		
				if ( location == 0 ) {
					rs.beforeFirst();
				}
				else {	
					rs.absolute(location);
				}
                
				while ( rs.next() )
				{
					String agentIp = rs.getString(1);
					String agentLogin = rs.getString(2);
					String agentPwd = rs.getString(3);
					MCAgent agent = new MCAgent(agentIp, agentLogin, agentPwd);
					orderedCatchers.add( agent );
				}
				
				return orderedCatchers.elements(); 
			}catch (SQLException ex) {
				log.error(null, ex );
				throw new PersistenceException();

			} catch (Exception ex) {
				log.error(null, ex );
				throw new PersistenceException();            
			} finally {
				try {
					if (rs != null) {
						rs.close();
					}
					if (stmnt != null) {
						stmnt.close();
					}
					if (con != null) {
                        con.close();
					}
					con = null;
				} catch (Exception e) {
					log.error(null, e);
				}
			}
		}
	}
	
	/**
	 * Returns the registry's own agent object, so changes made to it are seen by later requests.
	 */
	public MCAgent getManagedCatcher( String ipAddress ) throws NotManagedException
	{
		synchronized (catchers)
		{
			MCAgent catcher = (MCAgent)catchers.get( ipAddress );
			
			if ( catcher == null )
			{
				throw new NotManagedException();
			}
			else
			{
				return catcher;
			}
		}
	}

	/**
	 * Sends a PackageStatusRequest to every registered agent.
	 */
	public Document getPackageStatus()
	{
		return executeRequests( "details" );
	}
	
	/**
	 * Sends a CatcherStatusRequest to every registered agent.
	 */
	public Document getCatcherStatus()
	{
		return executeRequests( "summary" );
	}

	/**
	 * The collection must hold PackageId objects; only agents named by at least one id get a
	 * request.
	 */
	public Document exportPackages( Collection packageIds )
	{
		return executeRequests( "export", packageIds );
	}
	
	public Document deletePackages( Collection packageIds )
	{
		return executeRequests( "delete", packageIds );
	}

	public Document getPackageMetaData( Collection packageIds )
	{
		return executeRequests( "meta", packageIds );
	}

	public Document getPackageContent( Collection packageId )
	{
		log.debug("Entering getPackageContent()");
		return executeRequests( "packagecontent", packageId );
	}
	
	public Document getXmlContent( Collection fileDetails )
	{
		return executeRequests( "xmlcontent", fileDetails );
	}
	
	/**
	 * Any request name other than "auth", "details" or "summary" starts no threads, so the call
	 * authenticates and then returns an empty "result" element.
	 */
	public Document executeRequests( String req )
	{
		// The "auth" run must skip this step, because authenticate() calls back into this method
		// with "auth".
		if ( !req.equals("auth" ) )
		{
			authenticate();
		}
		 
		Vector requests = new Vector();
		Date now = new Date();
		
		synchronized (catchers)
		{
			Iterator iter = catchers.values().iterator();

			while ( iter.hasNext() )
			{
				ManagementRequest mr = null;
				MCAgent agent = (MCAgent)iter.next();
				
				if ( req.equals("auth" ) )
				{
					// If we haven't authenticated to the agent,
					// or it is stale, then reauthenticate.
					if ( agent.getSessionId()==null || agent.getSessionId().equals("") || agent.getLastAccess().getTime() <= (now.getTime()-staleInterval ))
					{
						// With staleInterval 900000 and now 1000000 ms, a last access at 100000
						// satisfies 100000 <= 100000 and is reauthenticated.
						mr = new AuthenticationRequest( agent ); 
					}
				}
				else if ( req.equals("details" ) )
				{
					mr = new PackageStatusRequest( agent );
				}
				else if ( req.equals("summary" ) )
				{
					mr = new CatcherStatusRequest( agent );
				}
				
				if ( mr != null )
				{
					requests.addElement( mr );
					// Threads are started inside the lock but joined after it is released, so the
					// registry is not held while waiting.
					mr.start();
				}	
			}		
		}
 
		try {
			for ( int i=0; i < requests.size( ); i++ )
			{
				Thread thread = (Thread)requests.elementAt( i );
				// Joins run one after another, so the total wait can reach the limit times the
				// thread count; three agents at 10000 ms can take up to 30 s. An interrupt ends
				// the waits for all remaining threads.
				thread.join( maxRequestExecutionTime );
			}
		}catch ( InterruptedException ex ) {
		
		}
		
		Element mergedRootElement = new Element( "result" );
		
		for ( int thread=0; thread < requests.size(); thread++ )
		{
			ManagementRequest mr = (ManagementRequest)requests.elementAt(thread);
			if(mr instanceof AuthenticationRequest){
				AuthenticationRequest ar = (AuthenticationRequest)mr;
				synchronized(catchers){
					if(catchers.containsKey( ar.getAgent().getIpAddress()))	{
						MCAgent agent = (MCAgent)catchers.get(ar.getAgent().getIpAddress());
						agent.setDisplayName( agent.getDisplayName() );
						agent.setSessionId( agent.getSessionId() );	
					}
				}
			}else{
				// Each agent is looked up again by IP, because it may have been deleted while its
				// request ran. A failed request clears the session; a successful one marks the
				// agent accessed, which restarts its stale clock.
				if ( !mr.allOk() )
				{
					// Catcher miss behaved. Have to reauthenticate with it.
					synchronized (catchers)
					{
						if ( catchers.containsKey(mr.getAgent().getIpAddress()) )
						{
							MCAgent agent = (MCAgent)catchers.get( mr.getAgent().getIpAddress() );
							
							agent.setSessionId( null );
						}
					}
				}
				else
				{
					synchronized (catchers)
					{
						if ( catchers.containsKey(mr.getAgent().getIpAddress()) )
						{
							MCAgent agent = (MCAgent)catchers.get( mr.getAgent().getIpAddress() );
                    
							agent.accessed();
						}
					}
				}

                                // A request that has not finished is given handleXML(null) before
                                // its document is read; any exception from that call is ignored.
                                if ( ! mr.completedExecution() ) {
                                  try
                                  {
                                    mr.handleXML( null );
                                  }
                                  catch ( Exception ex )
                                  {
                                  
                                  }
                                }

   				// detach() removes the element from its own document first, because a JDOM element
   				// can have only one parent.
   				if ( mr.getDocument() != null )
				{
					Element elem = mr.getDocument().getRootElement();
					elem.detach();
					mergedRootElement.addContent( elem );
				}
			}
		}
		
		return new Document( mergedRootElement );
	}

	
	/**
	 * Package ids are grouped per agent IP by buildPackageMap, and agents with no ids are skipped.
	 * Unlike the one-argument form, results are not checked with allOk, so no sessions are cleared
	 * and no access times are updated.
	 */
	public Document executeRequests( String req, Collection packageIds )
	{
		authenticate();
		
		Map map = buildPackageMap( packageIds );
		 
		Vector requests = new Vector();
		
		synchronized (catchers)
		{
			Iterator iter = catchers.values().iterator();

			while ( iter.hasNext() )
			{
				ManagementRequest mr = null;
				MCAgent agent = (MCAgent)iter.next();			
				if(!map.containsKey(agent.getIpAddress()))continue;
				
				String packageList = (String)map.get( agent.getIpAddress() );
				
				if ( req.equals("export" ) )
				{
					mr = new ExportPackageRequest( agent, packageList );
				}
				else if ( req.equals("delete" ) )
				{
					mr = new DeletePackageRequest( agent, packageList );
				}
				else if ( req.equals("meta" ) )
				{
					mr = new MetaDataRequest( agent, packageList );
				}
				else if ( req.equals("packagecontent" ) )
				{
					mr = new PackageContentRequest( agent, packageList );
				}
				else if ( req.equals("xmlcontent" ) )
				{
					mr = new XmlContentRequest( agent, packageList );
				}

				if ( mr != null )
				{
					requests.addElement( mr );
					mr.start();
				}	
			}
		}
 
		// Each join has its own try, so an interrupt ends only that wait, and the loop goes on to
		// the next thread.
		for ( int i=0; i < requests.size(); i++)
		{
			try {
				Thread thread = (Thread)requests.elementAt( i );
				thread.join( maxRequestExecutionTime );
			}catch ( InterruptedException ex ) {
			
			}
		}
		
		Element mergedRootElement = new Element( "result" );
		
		for ( int thread=0; thread < requests.size(); thread++ )
		{
			ManagementRequest mr = (ManagementRequest)requests.elementAt(thread);
				if ( mr.getDocument() != null )
				{
					Element elem = mr.getDocument().getRootElement();
					elem.detach();
					mergedRootElement.addContent( elem );
				}
		}
		
		return new Document( mergedRootElement );
	}
	
	
	public Map buildPackageMap( Collection packageIds )
	{
		HashMap map = new HashMap();
		
   		for ( Iterator iter= packageIds.iterator(); iter.hasNext(); )
		{
			PackageId pid = (PackageId)iter.next();
			String packageList = null;

			if ( map.containsKey( pid.getCatcherIpAddress() ) )
			{
				packageList = (String)map.get( pid.getCatcherIpAddress() );
				packageList += ("^" + pid.getPackageID());
			}
			else
			{
				packageList = pid.getPackageID();
			}
			
			map.put( pid.getCatcherIpAddress(), packageList );
		}
		
		return map;
	}

	
}
