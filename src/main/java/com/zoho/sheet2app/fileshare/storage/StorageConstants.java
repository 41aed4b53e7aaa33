/*
 * Holds fixed values for the fileshare storage code as public static final fields.
 */
package com.zoho.sheet2app.fileshare.storage;

public class StorageConstants {

	/**
	 * The OAuth scope of the token that the shared-file store is called with.
	 */
	public static final String STRATUS_SCOPE = "stratus.fileshare.ALL";
}
