package com.galdedex.receiver.bean.receiver.Settings;

import java.io.Serializable;

/** 
 * 
 * Simple class which acts as a carrying container for a ExportLocation Java bean.  This class
 * only pulls out minimal information of the export location.
 * 
 *
 */
public class ExportLocationLite implements Serializable, Comparable<ExportLocationLite> {
	
	private int id = -1;  // the id of the export location
	private boolean vodDefault = false;  // vod default
	private boolean nonVodDefault = false;  // non-vod default
	private String  name = "";      // the name of the export location
	private String method = "";     // the method of the  export location

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	
	public String toString() {
		return String.format("ID: %1s ; Name: %2s ; Method: %3s", id,name,method);
	}

	public boolean isVodDefault() {
		return vodDefault;
	}

	public void setVodDefault(boolean vodDefault) {
		this.vodDefault = vodDefault;
	}

	public boolean isNonVodDefault() {
		return nonVodDefault;
	}

	public void setNonVodDefault(boolean nonVodDefault) {
		this.nonVodDefault = nonVodDefault;
	}

	public int compareTo(ExportLocationLite other) {
		int rval = 0;

		if (other != null)
		{
			ExportLocationLite that = other;

			if (that.name == null)
			{
				rval = 1; // that is less than this
			}
			else
			if (name == null)
			{
				rval = -1; // this is less than that
			}
			else
			{
				rval = name.compareToIgnoreCase(that.name);
			}

		}

		return rval;
	} 	
	


}
