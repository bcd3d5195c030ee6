/*
 * Authenticates Tomcat users against a database table and locks accounts after repeated failed
 * logins. The typed password is first hashed by the database itself, then passed to the inherited
 * JDBC check, whose credential query is overridden to match only rows with status 'A'. Failures
 * per user name are tracked in a shared in-memory table, and the third failure within five minutes
 * writes status 'I', after which the credential query no longer finds the user. Cached prepared
 * statements live on the realm and are dropped together by close, so the next connection prepares
 * fresh ones.
 */
package com.galdedex.receiver.realm;

import java.security.Principal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.catalina.realm.JDBCRealm;
import org.apache.log4j.Logger;

public class EtvJDBCRealm extends JDBCRealm {
	
	private static Logger authLog = Logger.getLogger ("authLog");
	
	//user bean used to store account locking parameters
	class LoginBean {
		
		/**
		 * Timestamps of failed attempts, oldest first; only the first attempts entries are
		 * meaningful.
		 */
		private long[] times;
		private int attempts;
		
		public LoginBean (long attemptTime) {
			
			times=new long[4];
			attempts=0;
			addAttempt(attemptTime);
		}
		
		public synchronized void addAttempt(long attemptTime) {
						
			times[attempts++] = attemptTime;

		}
		
		
		/**
		 * Counts failures at or after the cutoff by scanning newest to oldest, and drops older
		 * ones by shifting the recent entries to the front. Example: times 100, 400, 500 with
		 * cutoff 300 count 500 and 400, stop at 100, move 400 and 500 into slots 0 and 1, and set
		 * attempts to 2.
		 */
		public synchronized int getAttemptsWithinTimePeriod(long timePeriod) {
			
			authLog.debug("enter total attempts.... " + this.attempts);
			authLog.debug("enter timePeriod... " + timePeriod);
			for (int i=0;i<times.length;i++){
				authLog.debug("enter times " + times[i]);
			}
			int attemptsInPeriod=0;

			// If every entry is recent, the loop ends without trimming and attempts stays
			// unchanged.
			for (int i=attempts-1;i>=0;i--) {
				if (times[i] >= timePeriod) {
					authLog.debug("attempt found within time period at pos... " + attemptsInPeriod);
						attemptsInPeriod++;
						continue;
				}
				int updated=0;
				for (int j=i+1;j<times.length;j++) {
					times[updated++] = times[j];
				}
				attempts = attemptsInPeriod;
				break;
			}
			
			
			for (int i=0;i<times.length;i++){
				authLog.debug("leave times " + times[i]);
			}

			authLog.debug("attemptsInPeriod... " + attemptsInPeriod);
			return attemptsInPeriod;
		}
	}
	
	/**
	 * Keyed by user name and shared by all realm instances. Entries are removed on success, on
	 * lockout, or when the user is already inactive or unknown.
	 */
	private static Hashtable<String, LoginBean> lockHash = new Hashtable<String, LoginBean>();
	
	
	protected PreparedStatement preparedIsInactive = null;
	
	protected PreparedStatement preparedSetInactive = null;

	/**
	 * Returns the principal only when the hashed password matches an active row and the user lacks
	 * the Alert Receiver role. Any exception yields null after the connection is closed.
	 */
	public Principal authenticate(String username, String credentials) {
		authLog.debug ("Entering Realm Authentication for user: " + username);
		Principal principal=null;
		Connection dbConnection=null;
		// Empty names or passwords are refused before any database work and are not counted as
		// failures.
		if ((username==null || username.equals(""))
		||	(credentials==null || credentials.equals(""))	){
			authLog.debug ("Username/Password can not be empty");
			return principal;
		}
		
		try 
		{
			dbConnection = open();
			
			String cred;
			// A failure here gets exactly one retry on a fresh connection; a second failure
			// reaches the outer catch and returns null.
			try {
				cred = getEncryptedCredentials(dbConnection,credentials);
			} catch (SQLException e) {
				//in case comm link goes bad: one retry on a new connection
				authLog.debug ("Communications link failure exception, Retrying with new connection.....");
				close(dbConnection);
				dbConnection = open();
				cred = getEncryptedCredentials(dbConnection,credentials);
			}
			
			// The inherited check compares cred against the column read by the overridden
			// credentials query, so users without status 'A' fail here.
			principal = authenticate( dbConnection,
					username, cred);
			
			// Lockout trace: the first failure creates a bean with one time, and a second failure
			// within five minutes adds another. A third failure finds two recent attempts and sets
			// the user inactive without recording itself.
			if (principal==null){
				authLog.warn("login FAILED for user name... " + username);

				//if super admin, then we never lock him out
				//just let him try again
				if (!"admin".equals(username)){
					
					//if user is inactive dont do anything
					if (isInactive(dbConnection, username)) {
						
						authLog.warn("user is locked (or not a valid user)... " + username);
						lockHash.remove(username);
						
					} else {
						
						//if not inactive, then increment
						synchronized (lockHash) {
						// Locking the table keeps the read, create and update of one user's bean
						// atomic across concurrent logins.
						LoginBean lb = (LoginBean) lockHash.get(username);
						if (lb==null) {
							
							authLog.debug("adding first attempt for user name... " + username);
							lb=new LoginBean(System.currentTimeMillis());
							lockHash.put(username, lb);
							
						} else {
							
							// retrieve failed logins in last 5 minutes.
							
							int attempts = lb.getAttemptsWithinTimePeriod(System.currentTimeMillis()-(300*1000));
							
							if (attempts >= 2) {
								
								authLog.warn("setting user name inactive... " + username);
								lockHash.remove(username);
								setInactive(dbConnection, username);
								
							} else {
								authLog.debug("adding attempt for user name... " + username);
								lb.addAttempt(System.currentTimeMillis());
							}
							
						}
						}
						
					}
					
				}
									
			} else {
				authLog.info("login success for user name... " + username);
				//if success, reset lock
				lockHash.remove(username);
			}				
			
			// The role check runs after the lock entry is already cleared, so a refused Alert
			// Receiver login still resets that user's failure count.
			if (principal!=null){
				ArrayList<String> alRoles = super.getRoles(username);
				if (alRoles!=null)
				{
					Iterator itrRoles = alRoles.iterator();
					while(itrRoles.hasNext())
					{
						String role = (String)itrRoles.next();
						if ("Alert Receiver".equals(role))
						{
							authLog.debug ("Got alert receiver user: " + username);
							principal=null;
						}
					}
				}
				
			}
			return (principal);
		} 
		catch (Exception ex) {
			authLog.debug ("Excetion while realm authentication");
			ex.printStackTrace();
			if (dbConnection!=null) {
				close(dbConnection);
			}
		}
		return (null);
	}
	
	/**
	 * A user with no row is treated like an inactive one, so unknown names never accumulate
	 * attempts.
	 */
	protected synchronized boolean isInactive(Connection dbConnection, String username) throws SQLException {
		
		authLog.debug("enter user name... " + username);

        // Query
		String status = null;

        // Acquire a Statement or PreparedStatement
        PreparedStatement pstmt = inactive(dbConnection, username);

        ResultSet rs = pstmt.executeQuery();

        // With several matching rows, the last one read decides the status.
        while (rs.next())
            status = rs.getString(1).trim();

		rs.close();
		dbConnection.commit();
		
		if (status==null){
			authLog.warn("not a valid user name... " + username);
			return true;
		}

		if ("I".equals(status)) {
			return true;
		} else {
			return false;
		}
		
		
	}
	
	protected PreparedStatement inactive(Connection dbConnection, String username)
	throws SQLException {

		// Prepared once and reused on later calls; close resets it to null so it is rebuilt on the
		// next connection.
		if (this.preparedIsInactive == null) {
			StringBuffer sb = new StringBuffer("SELECT status");
			sb.append(" FROM ");
			sb.append(this.userTable);
			sb.append(" WHERE ");
			sb.append(this.userNameCol);
			sb.append(" = ?");
			this.preparedIsInactive = dbConnection.prepareStatement(sb.toString());
		}

		this.preparedIsInactive.setString(1, username);

		return this.preparedIsInactive;

	}

	
	/**
	 * Writes status 'I' and commits, which makes the credential query stop matching this user.
	 */
	protected synchronized void setInactive(Connection dbConnection, String username) throws SQLException {
		
		authLog.debug("enter user name... " + username);
		
		// Acquire a Statement or PreparedStatement
		PreparedStatement pstmt = setinactive(dbConnection, username);

		pstmt.executeUpdate();
		
		dbConnection.commit();
		

		authLog.debug("leave");
		
	}
	
	protected PreparedStatement setinactive(Connection dbConnection, String username)
	throws SQLException {

		if (this.preparedSetInactive == null) {
			StringBuffer sb = new StringBuffer("UPDATE ");
			sb.append(this.userTable);
			sb.append(" set status='I'"
					+" WHERE ");
			sb.append(this.userNameCol);
			sb.append(" = ?");
			this.preparedSetInactive = dbConnection.prepareStatement(sb.toString());
		}

		this.preparedSetInactive.setString(1, username);

		return this.preparedSetInactive;

	}



	
	
	protected PreparedStatement credentials(Connection dbConnection, String username)
	throws SQLException {

		if (this.preparedCredentials == null) {
			StringBuffer sb = new StringBuffer("SELECT ");
			sb.append(this.userCredCol);
			sb.append(" FROM ");
			sb.append(this.userTable);
			sb.append(" WHERE ");
			sb.append(this.userNameCol);
			sb.append(" = ?");
			// Restricting the query to status 'A' is what enforces the lockout at login time.
			sb.append(" AND status='A'");	
			this.preparedCredentials = dbConnection.prepareStatement(sb.toString());
		}

		this.preparedCredentials.setString(1, username);

		return (this.preparedCredentials);
	}
	
	/**
	 * Hashes the plain password with the database's PASSWORD function so it can be compared with
	 * the stored column, and returns an empty string if no row comes back. The statement and
	 * result set are closed here rather than cached.
	 */
	private String getEncryptedCredentials(Connection dbConnection, String cred) throws SQLException{
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		String credential = "";
		try {
			StringBuffer sb = new StringBuffer("SELECT ");
			sb.append("PASSWORD(?)");
			pstmt = dbConnection.prepareStatement(sb.toString());
			pstmt.setString(1, cred);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				credential = rs.getString(1);
			}

		} catch (SQLException e){
			authLog.error("Error while getting the credentials for the user ...", e);
			throw e;
		} finally{
			try {
				if (rs != null)
					rs.close();
				if (pstmt != null)
					pstmt.close();
			} catch (SQLException ignore) {
			} ;
		}
		return credential;
		
	}
	
	/**
	 * Close the specified connection.
	 *
	 * @param dbConnection The connection to be closed
	 */
	protected void close(Connection dbConnection) {
		// Do nothing if the database connection is already closed
		if (dbConnection == null)
			return;
		
		// Each statement is closed in its own try, so a failure or a null statement does not skip
		// the rest.
		try {
			preparedCredentials.close();
		} catch (Throwable f) { ; }
		try {
			preparedRoles.close();
		} catch (Throwable f) { ; }
		
		try {
			preparedIsInactive.close();
		} catch (Throwable f) { ; }

		
		try {
			preparedSetInactive.close();
		} catch (Throwable f) { ; }

		
		try {
			dbConnection.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Clearing the inherited connection field and every cached statement makes open and the
		// statement builders start afresh.
		this.dbConnection = null;
		
		this.preparedCredentials = null;
		this.preparedRoles = null;
		this.preparedIsInactive = null;
		this.preparedSetInactive = null;
		
	}



}
