/*
 * Writes package metadata held in the database into temporary XML files. getMetadata joins
 * PACKAGE_TRACK rows whose ACTION equals the given id to their PACKAGE row and writes each row's
 * METADATA text to a new ADI*.XML file. The file goes in the package's directory, or a fallback
 * directory when that is missing. The last text written stays in a static field, which isMetadata
 * checks, so isMetadata reflects the most recent getMetadata call.
 */
package com.galdedex.receiver.bean.receiver.catcherstatus.storagestatus;

import com.galdedex.receiver.ui.util.DBUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.naming.NamingException;

import org.apache.log4j.Logger;

public class Metadata
{
    private static Metadata metadata = null;
    private boolean isInitialized = false;
    private static final Logger log = Logger.getLogger(Metadata.class);

    private static String DEFAULT_DIRECTORY = "/usr/local/n2bb/catcher/packages/.adi";
    private static String TEMP_DIRECTORY = "/tmp";

    /**
     * Static, so it is shared by all callers; it keeps the previous call's text when a later query
     * matches no rows.
     */
    private static String mdata = null;

    public static synchronized Metadata getInstance() {
        if (metadata == null) {
            metadata = new Metadata();
            metadata.init();
        }
        return metadata;
    }//End getInstance()

    private Metadata()
    {
    }//End Constructor

    private void init() {

        if (isInitialized) {
            return ;
        }
        isInitialized = true;
    }//end init()
    
    /**
     * Returns the absolute path of the last file written, or null when nothing matches. Exceptions
     * are logged and turned into null rather than thrown.
     */
    public String getMetadata(String id) throws NamingException, SQLException, Exception{
    	
		Connection  dbcon = null;
		ResultSet  rs = null;
		String queryString = "";
                PreparedStatement stmnt = null;
                File dir = null;
                String fileName = null;

                try {

			dbcon = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");

            queryString = "select d.PATH,t.METADATA from PACKAGE d ,PACKAGE_TRACK t  where ACTION=? and t.PACKAGE_ID=d.ID";
			stmnt = dbcon.prepareStatement(queryString);
			stmnt.setString(1, id);
			rs = stmnt.executeQuery();

                        // Every matching row gets its own file; earlier files stay on disk, but
                        // only the last path is returned.
                        while(rs.next()){

                            dir = new File(rs.getString("PATH"));

                            // Fall back to the default directory, then to the temp directory
                            if(!dir.exists()){
                                dir = new File(DEFAULT_DIRECTORY);
                                if(!dir.exists()){
                                    dir = new File(TEMP_DIRECTORY);
                                }
                            }

                            // createTempFile picks a unique name with prefix ADI and suffix .XML
                            // in dir; if the directory cannot be written, it throws and the method
                            // returns null.
                            File tempFile = File.createTempFile("ADI",".XML",dir);
                            mdata = rs.getString("METADATA");

                            FileWriter fw = new FileWriter( tempFile.getAbsolutePath() );
                            PrintWriter pw = new PrintWriter( fw );
                            // println adds a line separator after the text; a null METADATA is
                            // written as the text "null".
                            pw.println(mdata);
                            pw.close();
                            fileName = tempFile.getAbsolutePath();                            
                        }

			rs.close();			
			stmnt.close();
			dbcon.close();
			dbcon = null;

		}
		catch (NamingException ne) {
			log.error(ne);
                        return null;

		}
		catch (SQLException se) {
			log.error(se);
                        return null;
		}
		catch(Exception e) {
			log.error(e);
                        return null;
		}
                finally {
                    // Each resource is closed in its own try, so one failed close does not skip
                    // the others; this also runs on the return-null paths.
                    try {
                        if(rs != null) {
                            rs.close();
                        }
                    }
                    catch(Exception e) {
                        log.error(e);
                    }
                    try {
                        if(stmnt != null) {
                            stmnt.close();
                        }
                    }
                    catch(Exception e) {
                        log.error(e);
                    }
                    try {
                        if(dbcon != null) {
                            dbcon.close();
                        }
                    }
                    catch(Exception e) {
                        log.error(e);
                    }
                }

			return fileName;
	}

    /**
     * True only when the last written text is non-null and at least one character long.
     */
    public boolean isMetadata(){

        if(mdata!=null && mdata.length() >= 1){
            return true;
        }
        else{
            return false;
        }
    }
        

}//End Metadata
