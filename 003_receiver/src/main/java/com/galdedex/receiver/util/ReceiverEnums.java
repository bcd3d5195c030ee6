/*
 * Defines enums for export-delete policy, notification kinds and delete reasons. The last two
 * carry numeric codes and turn a code back into its constant through a map built on the first
 * lookup.
 */
package com.galdedex.receiver.util;

import java.util.HashMap;
import java.util.Map;

public class ReceiverEnums {
	
	
	public enum ExportDeleteType{
		NO_EXPORT_SPACE_MANAGEMENT,
		DELETE_EXPORTED_PACKAGE,
		AUTO_EXPORT_AND_DELETE,
		MANUAL_EXPORT_AND_DELETE
	}
	
	public enum NotificationType
	{
		
		PKG_RCV_SUCCESS(0),		
		PKG_RCV_FAILURE(1),		
		PKG_EXP_SUCCESS(2),		
		PKG_EXP_FAILURE(3),		
		PKG_DELETE_FOR_SPACE(4),		
		LOW_DISK_SPACE(5),		
		MANUAL_EXP_SUCCESS(6),		
		MANUAL_EXP_FAILURE(7),		
		PKG_DELETE(8);
		private int id;
		NotificationType(int id)
		{
			this.id=id;
		}
		public static NotificationType getNotificationType(int i)
		{
			// The map is built lazily and without locking. An id such as 5 returns LOW_DISK_SPACE,
			// and an unknown id such as 9 returns null.
			if(idToTypeMapping == null) {
				initMapping();
			}
			return idToTypeMapping.get(i);
		}
		private static void initMapping() {
			idToTypeMapping = new HashMap<Integer,NotificationType>();
			for (NotificationType s : values()) {
				idToTypeMapping.put(s.id, s);
			}
		}
		private static Map<Integer,NotificationType> idToTypeMapping;
		
		public int getId()
		{
			return id;
		}		
	}

	
	public enum DeleteType {
		
		/**
		 * Codes jump from 4 to 8, so getDeleteType(5) returns null while getDeleteType(8) returns
		 * PACKAGE.
		 */
		NONE(0, "None"),
		EXPORT_THREAD(1,"Exported Package"),
		SPACE_MGMT(2, "Space Needed"),
		ARCHIVED(3, "Archived"),
		MANUAL(4,"Manual"),
		PACKAGE(8,"Package");
		
		private int code;
		
		private String desc = "";
		
		DeleteType(int val, String desc){
			this.code = val;
			this.desc = desc;
		}
		
		public static DeleteType getDeleteType(int i)
		{
			if(codeToTypeMapping == null) {
				initMapping();
			}
			return codeToTypeMapping.get(i);
		}
		private static void initMapping() {
			codeToTypeMapping = new HashMap<Integer,DeleteType>();
			for (DeleteType s : values()) {
				// A duplicate code would make put keep only the later constant.
				codeToTypeMapping.put(s.code, s);
			}
		}
		private static Map<Integer,DeleteType> codeToTypeMapping;
		
		public int getCode() {
			return code;
		}

		public String getDesc() {
			return desc;
		}

		
	}

	

}
