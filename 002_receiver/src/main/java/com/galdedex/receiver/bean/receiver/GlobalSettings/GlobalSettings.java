package com.galdedex.receiver.bean.receiver.GlobalSettings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Serializable bean of global settings. Strings default to "" and the export type collection
 * defaults to null.
 */
public class GlobalSettings implements Serializable{
  	private String ip;
  	private String dns;
  	private String catcher_version;
  	private String mail; 
  	private String mso;
  	private String multicatcher;
  	private int maxImports; 
  	private int exportDependency;
  	private Collection exportTypesColl;
	private String usb;
	private String dvd;
	private String storageLoc;
	private String archive; 
	private String purge;
 
  	public GlobalSettings(){
	  ip = "";
  	  dns = "";
  	  catcher_version = "";
  	  mail = "";
  	  mso = "";
  	  multicatcher = "";
  	  // maxImports starts at 1, not 0. Neither it nor exportDependency is range-checked by its
  	  // setter.
  	  maxImports = 1; 
  	  exportDependency = 0;
  	  // Left null on purpose here; getExportTypesColl hides this by handing out an empty list.
  	  exportTypesColl = null;
	  usb = "";
	  dvd = "";
	  storageLoc = "";
	  archive = ""; 
	  purge = "";
  		}
	/**
     	 * <p>Get specified property value.</p>
     	 *
     	 * @return
     	 *        Property value
     	 */
 	public String getIp(){
  		return ip;
  		}
  		
  	/**
     	 * <p>Set specified property value.</p>
     	 *
     	 */
  	public void setIp(String ip){
  		this.ip = ip;
  		}
  		
  	/**
     	 * <p>Get specified property value.</p>
     	 *
     	 * @return
     	 *        Property value
     	 */
 	public String getDns(){
  		return dns;
  		}
  		
  	/**
     	 * <p>Set specified property value.</p>
     	 *
     	 */
  	public void setDns(String dns){
  		this.dns = dns;
  		}
  		
  	/**
     	 * <p>Get specified property value.</p>
     	 *
     	 * @return
     	 *        Property value
     	 */
 	public String getMail(){
  		return mail;
  		}
  		
  	/**
     	 * <p>Set specified property value.</p>
     	 *
     	 */
  	public void setMail(String mail){
  		this.mail = mail;
  		}

	/**
     	 * <p>Get specified property value.</p>
     	 *
     	 * @return
     	 *        Property value
     	 */
 	public String getMso(){
  		return mso;
  		}
  		
  	/**
     	 * <p>Set specified property value.</p>
     	 *
     	 */
  	public void setMso(String mso){
  		this.mso = mso;
  		}
  		
  	/**
     	 * <p>Get specified property value.</p>
     	 *
     	 * @return
     	 *        Property value
     	 */
 	public String getMulticatcher(){
  		return multicatcher;
  		}
  		
  	/**
     	 * <p>Set specified property value.</p>
     	 *
     	 */
  	public void setMulticatcher(String multicatcher){
  		this.multicatcher = multicatcher;
  		}
  		
  	/**
     	 * <p>Get specified property value.</p>
     	 *
     	 * @return
     	 *        Property value
     	 */
 	public int getMaxImports(){
  		return maxImports;
  		}
  		
  	/**
     	 * <p>Set specified property value.</p>
     	 *
     	 */
  	public void setMaxImports(int maxImports){
  		// Zero or negative values are stored as given.
  		this.maxImports = maxImports;
  		}
  		
  	/**
     	 * <p>Get specified property value.</p>
     	 *
     	 * @return
     	 *        Property value
     	 */
 	public int getExportDependency(){
  		return exportDependency;
  		}
  		
  	/**
     	 * <p>Set specified property value.</p>
     	 *
     	 */
  	public void setExportDependency(int exportDependency){
  		this.exportDependency = exportDependency;
  		}
  		
  	/**
     	 * <p>Get specified property value.</p>
     	 *
     	 * @return
     	 *        Property value
     	 */
 	public Collection getExportTypesColl(){
  		// While the collection is unset, each call returns a new ArrayList that is not stored, so
  		// items added to it are lost. Once it is set, the stored collection itself is returned and
  		// changes to it reach this object.
  		if (exportTypesColl == null)
  			return new ArrayList();
  		else
  			return exportTypesColl;
  		}
  		
  	/**
     	 * <p>Set specified property value.</p>
     	 *
     	 */
  	public void setExportTypesColl(Collection exportTypesColl){
  		// Stored by reference. Setting null brings back the empty-list behaviour of the getter.
  		this.exportTypesColl = exportTypesColl;
  		}
  		

	/**
     	 * <p>Get specified property value.</p>
     	 *
     	 * @return
     	 *        Property value
     	 */
 	public String getUSBDevice(){
  		return usb;
  		}
  		
  	/**
     	 * <p>Set specified property value.</p>
     	 *
     	 */
  	public void setUSBDevice(String usb){
  		this.usb = usb;
  		}
  		
	/**
     	 * <p>Get specified property value.</p>
     	 *
     	 * @return
     	 *        Property value
     	 */
 	public String getDVDDevice(){
  		return dvd;
  		}
  		
  	/**
     	 * <p>Set specified property value.</p>
     	 *
     	 */
  	public void setDVDDevice(String dvd){
  		this.dvd = dvd;
  		}
  		
	/**
     	 * <p>Get specified property value.</p>
     	 *
     	 * @return
     	 *        Property value
     	 */
 	public String getStorageLoc(){
  		return storageLoc;
  		}
  		
  	/**
     	 * <p>Set specified property value.</p>
     	 *
     	 */
  	public void setStorageLoc(String storageLoc){
  		this.storageLoc = storageLoc;
  		}
  		
	/**
     	 * <p>Get specified property value.</p>
     	 *
     	 * @return
     	 *        Property value
     	 */
 	public String getArchivePeriod(){
  		// Archive and purge periods are raw strings; no unit or format is checked here.
  		return archive;
  		}
  		
  	/**
     	 * <p>Set specified property value.</p>
     	 *
     	 */
  	public void setArchivePeriod(String archive){
  		this.archive = archive;
  		}
  		
	/**
     	 * <p>Get specified property value.</p>
     	 *
     	 * @return
     	 *        Property value
     	 */
 	public String getPurgePeriod(){
  		return purge;
  		}
  		
  	/**
     	 * <p>Set specified property value.</p>
     	 *
     	 */
  	public void setPurgePeriod(String purge){
  		this.purge = purge;
  		}
  		
   	/**
     	 * <p>Get specified property value.</p>
     	 *
     	 * @return
     	 *        Property value
     	 */
 	public String getCatcher_version(){
  		return catcher_version;
  		}
  		
  	/**
     	 * <p>Set specified property value.</p>
     	 *
     	 */
  	public void setCatcher_version(String catcher_version){
  		this.catcher_version = catcher_version;
  		}

  	}
