package com.galdedex.receiver.util;

public class CatcherEnums {
	// add-remove catcher actions
	public static final int CATCH = 0;
	/**
	 * Groups reuse the same numbers, so an int means nothing without its group: 1 is IMPORT,
	 * SUCCESS, AUTO_CATCHING and AUTO_IMPORT.
	 */
	public static final int IMPORT = 1;
	public static final int EXPORT = 2;
	public static final int DELETE = 3;
	public static final int REMOVED_FROM_QUEUE = 4;

	// status of action
	public static final int FAILURE = 0;
	public static final int SUCCESS = 1;
	public static final int IN_PROGRESS = 2;


	// source of catch action
	public static final int AUTO_CATCHING = 1;
	public static final int MANUAL_CATCHING = 2;

	// source of import action
	public static final int AUTO_IMPORT = 1;
	public static final int USB_IMPORT = 2;
	public static final int MANUAL_IMPORT = 3;
	public static final int DVD_IMPORT = 4;
	
	// source of export action
	public static final int AUTO_EXPORT = 1;
	/**
	 * Export and remove sources count manual as 0, unlike the catch and import sources.
	 */
	public static final int MANUAL_EXPORT = 0;
	
	// source of remove action
	public static final int MANUAL_REMOVED_FROM_QUEUE= 0;
	public static final int AUTO_REMOVED_FROM_QUEUE = 1;
	
	// Retried Export
	public static final int EXPORT_RETRY = 2;

}
