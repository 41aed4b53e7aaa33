/*
 * Holds the process-wide DataStoreInterface implementation; null until setAPIInterface runs.
 */
package com.zoho.sheet2app.cstore;

public class DataStoreManager {
	public static DataStoreInterface api;
	
	public static void setAPIInterface(DataStoreInterface apiInterface) {
		api = apiInterface;
	}
}
