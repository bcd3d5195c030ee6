package com.galdedex.receiver.bean.receiver.Notifications;

import java.io.Serializable;

/**
 * One flag per alert type. NotificationsManager maps each flag to one name in its alerts array, so
 * a new flag also needs a new name there and handling in both getNotifications and
 * updateNotification.
 */
public class Notifications implements Serializable{

  	private boolean packageReceiveSuccesful;
  	private boolean packageReceiveFailure; 
  	private boolean packageExportSuccesful;
  	private boolean packageExportFailure;
  	private boolean packageManualExportSuccesful;
  	private boolean packageManualExportFailure;
  	private boolean packageForcedDelete; 
  	private boolean packageDelete;
  	private boolean diskSpace;
 
  	/**
  	 * All flags start false. getNotifications only ever sets flags to true, so any alert with no
  	 * ALERT_LIST row stays false.
  	 */
  	public Notifications(){
	  	packageReceiveSuccesful = false;
  		packageReceiveFailure = false; 
  		packageExportSuccesful = false;
  		packageExportFailure = false;
  		packageManualExportSuccesful = false;
  		packageManualExportFailure = false;
  		packageForcedDelete = false; 
  		packageDelete = false;
  		diskSpace = false;
  		}
	/**
     	 * <p>Get specified property value.</p>
     	 *
     	 * @return
     	 *        Property value
     	 */
 	public boolean isPackageReceiveSuccesful(){
  		return packageReceiveSuccesful;
  		}
  		
  	/**
     	 * <p>Set specified property value.</p>
     	 *
     	 */
  	public void setPackageReceiveSuccesful(boolean packageReceiveSuccesful){
  		this.packageReceiveSuccesful = packageReceiveSuccesful;
  		}
  		
  	/**
     	 * <p>Get specified property value.</p>
     	 *
     	 * @return
     	 *        Property value
     	 */
 	public boolean isPackageReceiveFailure(){
  		return packageReceiveFailure;
  		}
  		
  	/**
     	 * <p>Set specified property value.</p>
     	 *
     	 */
  	public void setPackageReceiveFailure(boolean packageReceiveFailure){
  		this.packageReceiveFailure = packageReceiveFailure;
  		}
  		
  	/**
     	 * <p>Get specified property value.</p>
     	 *
     	 * @return
     	 *        Property value
     	 */
 	public boolean isPackageExportSuccesful(){
  		return packageExportSuccesful;
  		}
  		
  	/**
     	 * <p>Set specified property value.</p>
     	 *
     	 */
  	public void setPackageExportSuccesful(boolean packageExportSuccesful){
  		this.packageExportSuccesful = packageExportSuccesful;
  		}
  		
  	/**
     	 * <p>Get specified property value.</p>
     	 *
     	 * @return
     	 *        Property value
     	 */
 	public boolean isPackageExportFailure(){
  		return packageExportFailure;
  		}
  		
  	/**
     	 * <p>Set specified property value.</p>
     	 *
     	 */
  	public void setPackageExportFailure(boolean packageExportFailure){
  		this.packageExportFailure = packageExportFailure;
  		}
  		
  	/**
     	 * <p>Get specified property value.</p>
     	 *
     	 * @return
     	 *        Property value
     	 */
 	public boolean isPackageManualExportSuccesful(){
  		return packageManualExportSuccesful;
  		}
  		
  	/**
     	 * <p>Set specified property value.</p>
     	 *
     	 */
  	public void setPackageManualExportSuccesful(boolean packageManualExportSuccesful){
  		this.packageManualExportSuccesful = packageManualExportSuccesful;
  		}
  		
  	/**
     	 * <p>Get specified property value.</p>
     	 *
     	 * @return
     	 *        Property value
     	 */
 	public boolean isPackageManualExportFailure(){
  		return packageManualExportFailure;
  		}
  		
  	/**
     	 * <p>Set specified property value.</p>
     	 *
     	 */
  	public void setPackageManualExportFailure(boolean packageManualExportFailure){
  		this.packageManualExportFailure = packageManualExportFailure;
  		}
  		
  	/**
     	 * <p>Get specified property value.</p>
     	 *
     	 * @return
     	 *        Property value
     	 */
 	public boolean isPackageForcedDelete(){
  		return packageForcedDelete;
  		}
  		
  	/**
     	 * <p>Set specified property value.</p>
     	 *
     	 */
  	public void setPackageForcedDelete(boolean packageForcedDelete){
  		this.packageForcedDelete = packageForcedDelete;
  		}
  		
  	/**
     	 * <p>Get specified property value.</p>
     	 *
     	 * @return
     	 *        Property value
     	 */
 	public boolean isPackageDelete(){
  		return packageDelete;
  		}
  		
  	/**
     	 * <p>Set specified property value.</p>
     	 *
     	 */
  	public void setPackageDelete(boolean packageDelete){
  		this.packageDelete = packageDelete;
  		}
  		
  	/**
     	 * <p>Get specified property value.</p>
     	 *
     	 * @return
     	 *        Property value
     	 */
 	public boolean isDiskSpace(){
  		return diskSpace;
  		}
  		
  	/**
     	 * <p>Set specified property value.</p>
     	 *
     	 */
  	public void setDiskSpace(boolean diskSpace){
  		// Corresponds to DISK_SPACE_UTIL_LIST, the last entry of NotificationsManager's alerts
  		// array.
  		this.diskSpace = diskSpace;
  		}

  	}
