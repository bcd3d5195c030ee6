/*
 * Holds the settings of one export type as a serializable bean: an ID, a name, an integer method,
 * a deleted flag, location, user, userPW, protocol, isaVersion, remote host, port and
 * exec_Command, plus two flags for VOD and non-VOD defaults. Each of the fourteen fields has a
 * plain getter and setter, and none checks its value or ties it to another field, so callers keep
 * any consistency between them.
 */
package com.galdedex.receiver.bean.receiver.GlobalSettings;

import java.io.Serializable;

public class ExportType implements Serializable{

	private int exportID;
	private String name;
	private int method;
	private boolean deleted;
	private String location;
	private String user;
	private String userPW;
	private String protocol;
	private String isaVersion;
	private String remoteHost;
	private String exec_Command;
	private int port;
	private boolean vodDefault;
	private boolean nonVodDefault;
  	
  	/**
  	 * A new instance starts with exportID -1, the numbers at 0 and the flags false, and every
  	 * String empty rather than null, so the String getters return non-null values until a setter
  	 * stores null.
  	 */
  	public ExportType(){
  		 exportID = -1;
  		 name = "";
  		 method = 0;
  		 deleted = false;
  		 location = "";
  		 user = "";
	 	 userPW = "";
	 	 protocol = "";
	 	 isaVersion = "";
	 	 remoteHost = "";
	 	 exec_Command = "";
	 	 port = 0;
	 	 vodDefault = false;
	 	 nonVodDefault = false;
  		}
  		
  	/**
  	 * The digits in the format are field widths, not argument positions: for the defaults (ID -1,
  	 * method 0, empty name) this yields "ID: -1 - Method:  0 -  Name:    ", with the width-2
  	 * method padded to " 0" and the empty name padded to three spaces.
  	 */
  	public String toString(){
  		return String.format("ID: %1d - Method: %2d -  Name: %3s", exportID, method, name);
  		}
  		
  	public int getExportID(){
  		return exportID;
  		}
  		
  	public void setExportID(int exportID){
  		this.exportID = exportID;
  		}
  		
  	public String getLocation(){
  		return location;
  		}
  		
  	public void setLocation(String location){
  		this.location = location;
  		}
  		
  	public String getUser(){
  		return user;
  		}
  		
  	public void setUser(String user){
  		this.user = user;
  		}
  		
  	public String getUserPW(){
  		return userPW;
  		}
  		
  	public void setUserPW(String userPW){
  		this.userPW = userPW;
  		}
  		
   	public String getProtocol(){
  		return protocol;
  		}
  		
  	public void setProtocol(String protocol){
  		this.protocol = protocol;
  		}
  		
  	public String getIsaVersion(){
  		return isaVersion;
  		}
  		
  	public void setIsaVersion(String isaVersion){
  		this.isaVersion = isaVersion;
  		}
  		
  	public String getRemoteHost(){
  		return remoteHost;
  		}
  		
  	public void setRemoteHost(String remoteHost){
  		this.remoteHost = remoteHost;
  		}
  		
  	public int getPort(){
  		return port;
  		}
  		
  	public void setPort(int port){
  		this.port = port;
  		}
  		
  	public String getExec_Command(){
  		return exec_Command;
  		}
  		
  	public void setExec_Command(String exec_Command){
  		this.exec_Command = exec_Command;
  		}
  		
	public String getName(){
  		return name;
  		}
  		
  	public void setName(String name){
  		this.name = name;
  		}
  		
 	public int getMethod(){
  		return method;
  		}
  		
  	public void setMethod(int method){
  		this.method = method;
  		}
  		
	public boolean isDeleted(){
  		return deleted;
  		}
  		
  	public void setDeleted(boolean deleted){
  		this.deleted = deleted;
  		}
  		
   	public boolean isVodDefault(){
  		return vodDefault;
  		}
  		
  	public void setVodDefault(boolean vodDefault){
  		this.vodDefault = vodDefault;
  		}
  		
   	public boolean isNonVodDefault(){
  		return nonVodDefault;
  		}
  		
  	public void setNonVodDefault(boolean nonVodDefault){
  		this.nonVodDefault = nonVodDefault;
  		}
}
