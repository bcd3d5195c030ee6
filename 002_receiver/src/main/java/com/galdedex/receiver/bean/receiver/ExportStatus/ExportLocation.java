/*
 * Serializable id/name pair; both start empty, but the constructor overwrites them with whatever
 * it is given, null included.
 */
package com.galdedex.receiver.bean.receiver.ExportStatus;

import java.io.Serializable;

/**
 * An export location (EXPORT_SETTING row): its id and name.
 */
public class ExportLocation implements Serializable {
	private String id = "";
	private String name = "";
	/**
	 * ExportStatusHistory calls this constructor with its id and name.
	 */
	public ExportLocation(String id, String name) {
		this.id = id;
		this.name = name;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
