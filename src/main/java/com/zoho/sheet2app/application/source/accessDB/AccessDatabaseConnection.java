/*
 * Holds a Jackcess Database handle given at construction, plus date and date-time pattern strings
 * that are shared by every caller and can be read or replaced.
 */
package com.zoho.sheet2app.application.source.accessDB;

import com.healthmarketscience.jackcess.Database;

public class AccessDatabaseConnection {
	
	private Database accessDatabase;
	/**
	 * These are static, so a value set through either setter applies to all instances and to every
	 * later read.
	 */
	private static String defaultDateFormat = "dd-MMM-yyyy";
	private static String defaultDateTimeFormat = "dd-MMM-yyyy HH:mm:ss";
	
	/**
	 * Stores the handle as given; null is not rejected and would come back from getDatabase.
	 */
	public AccessDatabaseConnection(Database accessDatabase) throws Exception {
		this.accessDatabase = accessDatabase;
	}

	public Database getDatabase() {
		return accessDatabase;
	}


	public static String getDefaultDateFormat() {
		return defaultDateFormat;
	}


	/**
	 * Any string, null included, is stored without checks.
	 */
	public static void setDefaultDateFormat(String defaultDateFormat1) {
		AccessDatabaseConnection.defaultDateFormat = defaultDateFormat1;
	}


	public static String getDefaultDateTimeFormat() {
		return defaultDateTimeFormat;
	}


	public static void setDefaultDateTimeFormat(String defaultDateTimeFormat1) {
		AccessDatabaseConnection.defaultDateTimeFormat = defaultDateTimeFormat1;
	}
	
}
