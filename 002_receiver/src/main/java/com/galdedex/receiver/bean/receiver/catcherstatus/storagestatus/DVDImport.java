/*
 * Registers packages picked from a DVD directory as rows in the PACKAGE table, and reports whether
 * that DVD directory is usable. importSelected reads the selections from the submitted form and
 * writes one row per tar file, per non-VOD file, or per directory. A bundled non-VOD selection
 * instead first lists every file in IMPORT_FILES under one shared package id and then writes one
 * PACKAGE row for it. The single lazily created instance keeps the form from the latest import in
 * sform, and insertInDB and verifyBundledPackageName read the bundle flag and bundle name from it.
 * Each database step opens and closes its own JNDI connection, and failures are logged rather than
 * thrown.
 */
package com.galdedex.receiver.bean.receiver.catcherstatus.storagestatus;

import com.galdedex.receiver.struts.receiver.receiverstatus.storagestatus.DVDImportForm;
import com.galdedex.receiver.ui.util.DBUtils;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.UUID;

import javax.naming.NamingException;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;

public class DVDImport {

	/**
	 * Holds the one shared instance, created on the first getInstance call.
	 */
	private static DVDImport dvdImport = null;
	public String scheduleUpdated = "0"; // 0 non updated, 1 updated
	/**
	 * Guards init so its body runs at most once.
	 */
	private boolean isInitialized = false;
	private static final Logger log = Logger.getLogger(DVDImport.class);
	/**
	 * Overwritten by every import call; insertInDB reads the bundle flag and bundle name from
	 * here, so the form must be stored before any insert runs.
	 */
	private DVDImportForm sform = null;
	
	/**
	 * Synchronized so two first callers cannot each build an instance; init runs once, right after
	 * construction.
	 */
	public static synchronized DVDImport getInstance() {

        if (dvdImport == null) {
        	dvdImport = new DVDImport();
        	dvdImport.init();
        } 
        return dvdImport;
	} // getInstance()

    private DVDImport() {
    } // DVDImport()
    
	private void init() {

		if(isInitialized) 
			return;
		
		isInitialized = true;

	} // init()
	
	/**
	 * Returns 0 when the configured DVD directory exists and has entries, 1 when it is missing or
	 * empty, and 2 when no directory is configured. Exceptions are logged and give 1.
	 */
	public int checkDVDExists() {
		
		// Starts at 0, meaning usable, and is changed only by the missing-directory and exception
		// paths.
		int dvdExists = 0;
		File file = null;
		Connection dbcon = null;
        ResultSet rs = null;
        String queryString = "";
        String directory = "";
        PreparedStatement stmnt = null;

		try {
			dbcon = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
			queryString = "SELECT SETTING_VALUE,DEFAULT_VALUE FROM SYSTEM_SETTING WHERE NAME = 'DVD_DEVICE'";
			stmnt = dbcon.prepareStatement(queryString);
			rs = stmnt.executeQuery();

			// Only the first matching row is read; SETTING_VALUE wins unless it is null or empty,
			// in which case DEFAULT_VALUE is used; with no row at all, directory stays empty and
			// the result becomes 2.
			if (rs.next()) {
				directory = rs.getString("SETTING_VALUE");
				
				if(directory == null || directory.length() < 1) {
					directory = rs.getString("DEFAULT_VALUE");
				}
			}
			
			if(directory != null && directory.length() >= 1) {
				file = new File(directory);
				
				// The || short-circuits, so listFiles runs only on an existing path; for an
				// existing path that is not a directory, listFiles returns null, and the resulting
				// exception lands in the generic catch and gives 1.
				if(!file.exists() || file.listFiles().length == 0) {
					dvdExists = 1;			// Error scenario
				}				
			} else {
				dvdExists = 2;			// Error scenario
			}
			
			// Only dbcon is nulled here; rs and stmnt are closed again in finally, and closing an
			// already closed JDBC object has no effect.
			rs.close();
			stmnt.close();
			dbcon.close();
			dbcon = null;
		}
		catch (NamingException ne) {
			log.error(ne);
			dvdExists = 1;
		}
		catch (SQLException se) {
			log.error(se);
			dvdExists = 1;
		}
		catch(Exception e) {
			log.error(e);
			dvdExists = 1;
		}
        finally {
            // Releases whatever an exception left open; an error while closing is only logged and
            // does not change the returned code.
            try {
                if(dbcon != null) {
                    dbcon.close();
                    dbcon = null;
                }
                
                if(rs != null) {
                    rs.close();
                    rs = null;
                }
                
                if(stmnt != null) {
                	stmnt.close();
                	stmnt = null;
                }
            }
            catch(Exception e) {
                log.error(e);
            }
        }
		
		return dvdExists;
	}

	
	/**
	 * Synchronized because every import overwrites the shared sform that the insert helpers read.
	 */
	public synchronized void importSelected(ActionForm form) {

		sform = (DVDImportForm)form;

		ImportSelectionValues val = null;
		String filePath = "";
		String packageType = sform.getPackageType();
		String fileName = "";
		boolean isBundled = sform.isBundleCheck();
		log.debug("isBundled: " + isBundled);
		log.debug("packageType1: "+ packageType);
		
		Collection slist = sform.getSelectionList();

		// A bundled non-VOD selection becomes one package; every other case is handled one
		// selection at a time below.
		if (packageType.equals("nonvod") && isBundled) {
			importNonVodBundled(form);
		}
		else {
			Iterator<ImportSelectionValues> itr = slist.iterator();
			while(itr.hasNext()) {
				val = (ImportSelectionValues)itr.next();
				filePath = val.getFilePath();
				
				for(PackageFileDetails p : val.getPackageFileList()) {
					fileName = p.getFileName();
					// Example: a VOD selection of a.tar, b.tar, c.mpg gives rows for a.tar and
					// b.tar, then one directory row when c.mpg is reached, and stops there. A
					// non-VOD selection gets one row per file whatever its extension.
					if(fileName.trim().endsWith(".tar") || packageType.equals("nonvod") ) {
						// A null id makes insertInDB generate a fresh id, so each row gets its own
						// package id.
						insertInDB(filePath, fileName, packageType, null);
					} else {
						// Not a tar file: import the whole directory as one package
						insertInDB(filePath, "", packageType, null);
						// Ends only this selection's file loop; the next selection is still
						// processed.
						break;
					}
					
				}
			}
		}
	}  // importSelected()
	
	/**
	 * Gives the whole selection a single random package id, writes each file's full path to
	 * IMPORT_FILES with version 0, and then creates the PACKAGE row or rows under that same id.
	 */
	private void importNonVodBundled(ActionForm form) {
		String packageId = "";
		String fileName = "";
		Connection conn = null;
		String queryString = "";
		PreparedStatement stmnt = null;
		UUID packageIdBinary;
		
		log.debug("inside importNonVodBundled....");
		sform = (DVDImportForm)form;
		String packageType = sform.getPackageType();
		
		packageIdBinary = UUID.randomUUID();
		// Dashes are stripped, leaving 32 hex digits that UNHEX stores as 16 bytes.
		packageId = packageIdBinary.toString().replaceAll("-", "");
		
		Collection slist = sform.getSelectionList();
		Iterator<ImportSelectionValues> itr = slist.iterator();
		while(itr.hasNext()) {
			
			ImportSelectionValues val = (ImportSelectionValues)itr.next();
			String path = val.getFilePath();
			
			for(PackageFileDetails p : val.getPackageFileList()) {
				fileName = p.getFileName();
				String filePath = path + "/" + fileName;
				
				// Every file uses its own connection; a failure is logged and the loop moves on,
				// so IMPORT_FILES can end up listing only some of the files.
				try {
					
					conn = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
					queryString = "INSERT INTO IMPORT_FILES (PACKAGE_ID, PACKAGE_VERSION, FILE_PATH) VALUES (" + "UNHEX('" + packageId + "'), 0, ?)";
					log.debug("queryString for IMPORT_FILES: " + queryString);
					stmnt = conn.prepareStatement(queryString);
					stmnt.setString(1, filePath);
					stmnt.executeUpdate();
					stmnt.close();
					conn.close();
					conn = null;

				}
				catch (NamingException ne) {
					log.error(ne);
				}
				catch (SQLException se) {
					log.error(se);
				}
				catch(Exception e) {
					log.error("Exception 1 caught!", e);
				}
				finally {
					try {
						if(stmnt != null) {
							stmnt.close();
						}
						if(conn != null) {
							conn.close();
						}	
					}
					catch(Exception e) {
						log.error("Exception 2 caught!", e);
					}
				}
					
			}
			// When the form's bundle flag is off, each selection gets its own PACKAGE row under
			// the shared id, using the last file name seen in that selection.
			if(!sform.isBundleCheck()) {
				insertInDB(path, fileName, packageType, packageId);
			}
		}
		
		// The bundled case writes a single row after all files are listed; insertInDB then swaps
		// in the checked bundle name and an empty path.
		if(sform.isBundleCheck()) {
			insertInDB("", fileName, packageType, packageId);
		}
	}
	
	/**
	 * Works out the row's name and path from whether FilePath plus FileName is a directory,
	 * overrides both when the form is bundled, and takes the size from the file. Only NAME and
	 * PATH are bound as parameters; every other column is built into the SQL text.
	 */
	private void insertInDB(String FilePath, String FileName, String packageType, String packageId) {

        log.debug("Inserting into DB >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		String packageName = FileName;
		int importType = 0;
		boolean isVod = true;
		boolean isExported = false;
		int deleteInitiated = 0;
		int isAckPending = 0; 
		long fileSize = -1;
		String packagePath = "";
		String assetProviderId = "";
		String product = "";
		int status = 1;
		Connection conn = null;
		String queryString = "";
		PreparedStatement stmnt = null;
		// Example: FilePath "/dvd/pkg" with FileName "a.tar" gives path "/dvd/pkg/a.tar" and name
		// "a.tar". With FileName "" the File is the directory, giving path "/dvd/pkg/" and name
		// "/dvd/pkg".
		File file = new File((new File(FilePath)).getAbsolutePath() + File.separator + FileName);
		if(file.isDirectory()) {
			packagePath = FilePath + File.separator;
			packageName = FilePath;
		} else {
			packagePath = FilePath + File.separator + FileName;
			packageName = FileName;	
		}
		
		// For a bundle, both name choices above are replaced by the deduplicated bundle name, and
		// the path is cleared.
		boolean isBundled = sform.isBundleCheck();
		if(isBundled) {
			String tmp = "";
			packageName = verifyBundledPackageName(sform.getBundledPackageName());
			packagePath = "";
		}
		log.debug("packageName=" + packageName);
		// Any type other than "vod" counts as non-VOD, with product "Non-VOD".
		if(packageType.equals("vod")) {
			isVod = true;
			product = "";
		} else {
			isVod = false;
			product = "Non-VOD";
		}
		
		// File.length gives 0 for a path that does not exist, and its value for a directory is
		// unspecified.
		fileSize = file.length();
		
		// Callers that pass no id get a fresh random one, formatted like importNonVodBundled's.
		if(packageId == null || packageId.length() < 1){
			UUID packageIdBinary = UUID.randomUUID();
			packageId = packageIdBinary.toString().replaceAll("-", "");
		}
		

		log.debug("packageId: " + packageId);
		log.debug("packageName: " + packageName);
		log.debug("importType: " + importType);
		log.debug("IS_VOD: " + isVod);
		log.debug("SIZE: " + fileSize);
		log.debug("PATH: " + packagePath);
		log.debug("PRODUCT: " + product);
		log.debug("STATUS: " + status);
		log.debug("packageType: " + packageType);


		try {
				conn = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");

				// Fixed values: TYPE empty, IS_ENCRYPTED true, RETRY_COUNT 0, PARTIAL 2,
				// PACKAGE_ASSOCIATED 0, MOD_VOD10 false, and RECEIVE_TIME taken from the
				// database's sysdate(). STATUS is written as the quoted text '1'.
				queryString = "INSERT INTO PACKAGE(ID, VERSION, NAME, TYPE, IMPORT_TYPE, IS_ENCRYPTED, IS_VOD, SIZE, PATH, RETRY_COUNT, ASSET_PROVIDER_ID, "
							  + "PRODUCT, PARTIAL, PACKAGE_ASSOCIATED, MOD_VOD10, RECEIVE_TIME, STATUS, EXPORTED, DELETE_INITIATED, ACK_PENDING) VALUES("
							  + "UNHEX('" + packageId + "'), 0, ?, '" + "" + "', '" + importType + "', " + true + ", "  
							  + isVod + ", " + fileSize + "," + "?, 0, " + "'" + assetProviderId + "', "
							  + "'" + product + "', " + 2 + ", " + 0 + ", " + false + ", sysdate(), " + "'" + status + "', " + isExported + ", " 
							  + deleteInitiated + ", " + isAckPending + ")";

				stmnt = conn.prepareStatement(queryString);
				stmnt.setString(1, packageName);
				stmnt.setString(2, packagePath);
				stmnt.executeUpdate();
			stmnt.close();
			conn.close();
			conn = null;
		}
		catch (NamingException ne) {
			log.error(ne);
		}
		catch (SQLException se) {
			log.error(se);
		}
		catch(Exception e) {
			log.error("Exception 1 caught!", e);
		}
		finally {
			try {
				if(stmnt != null) {
					stmnt.close();
				}
				if(conn != null) {
					conn.close();
				}	
			}
			catch(Exception e) {
				log.error("Exception 2 caught!", e);
			}
		}
	}

	// Returns the bundled package name, suffixed with "(n)" when the name is already taken
	private String verifyBundledPackageName(String bundledPackageName) {
        // First checks for an exact name match. Only when the name is taken does it search names
        // shaped "name(...)" for their largest numeric suffix and add one.
        log.debug("Entering verifyBundledPackageName");
		Connection dbcon = null;
	    ResultSet rs1 = null;
	    ResultSet rs2 = null;
	    PreparedStatement pstmt1 = null;
	    PreparedStatement pstmt2 = null;
	    String queryString1 = "";
		String queryString2 = "";
	    String packageName = "";
	    String maxcount = "";
	    String leftMatch = "";
	    String rightMatch = "";
	    
	    try {
	    		dbcon = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
		        queryString1 = "SELECT NAME FROM PACKAGE WHERE NAME = ?";
		        log.debug("queryString1: " + queryString1);
		        pstmt1 = dbcon.prepareStatement(queryString1);
		        pstmt1.setString(1, bundledPackageName);
		        rs1 = pstmt1.executeQuery();
		        // Example: if "Show", "Show(2)" and "Show(3)" exist, MAXVAL is 3 and the result is
		        // "Show(4)".
		        if (rs1.next()){
		        		// The two LIKE patterns require names that start with "name(" and end with
		        		// ")".
		        		leftMatch = bundledPackageName + "(" + "%";
		        		rightMatch = bundledPackageName + "%" + ")";
		        	// Reads everything after "name(" and drops ")". For "Show",
		        	// SUBSTR(NAME,6) turns "Show(3)" into 3 and "Show(123)" into 123.
		        	queryString2 = "SELECT MAX(CAST(REPLACE(SUBSTR(NAME," + (bundledPackageName.length() + 2)
		        					+ "),')','') AS UNSIGNED))as MAXVAL " + 
		        					"FROM PACKAGE WHERE NAME LIKE ? AND NAME LIKE ?"; 
			        log.debug("queryString2: " + queryString2);
			        pstmt2 = dbcon.prepareStatement(queryString2);
			        pstmt2.setString(1, leftMatch);
			        pstmt2.setString(2, rightMatch);
			        rs2 = pstmt2.executeQuery();
			        if (rs2.next()) {
			        		int count = 0;
			        		maxcount = rs2.getString("MAXVAL");
			        		try {
			        			count = Integer.valueOf(maxcount);
			        			packageName = bundledPackageName + "(" + (count + 1) + ")";
			    		        log.debug("packageName: " + packageName);
			        		} catch (NumberFormatException nfe) {
			        			log.debug("Got a number format exception");
			        			// When only the plain name exists, no row matches the patterns,
			        			// MAXVAL is NULL, and Integer.valueOf(null) throws
			        			// NumberFormatException, so the first copy becomes "(2)".
			        			packageName = bundledPackageName + "(2)";
			        		}
			        }
		        } else {
		        		// A free name is returned unchanged.
		        		packageName = bundledPackageName;
		        }		
		        rs1.close();
		        if(rs2 != null) {
		        		rs2.close();
		        }
		        pstmt1.close();
		        if(pstmt2 != null) {
		        		pstmt2.close();
		        }
		        dbcon.close();
		        dbcon = null;
	    }
	
		    catch (NamingException ne) {
		    		log.error(ne);
		    }
		    catch (SQLException se) {
		        log.error(se);
		    }
		    catch(Exception e) {
		        log.error(e);
		    }
	    
		    finally {
	            try {
	                if(dbcon != null) {
	                    dbcon.close();
	                    dbcon = null;
	                }
	                if(rs1 != null) {
	                    rs1.close();
	                    rs1 = null;
	                }
	                if(pstmt1 != null) {
	                	pstmt1.close();
	                	pstmt1 = null;
	                }
	                
	                if(rs2 != null) {
	                    rs2.close();
	                    rs2 = null;
	                }
	                if(pstmt2 != null) {
	                	pstmt2.close();
	                	pstmt2 = null;
	                }
	            }
	            catch(Exception e) {
	                 log.error(e);
	            }
	        }
        log.debug("Exiting verifyBundledPackageName : " + packageName);
		return packageName;
	}
} // DVDImport
