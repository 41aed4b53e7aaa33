/*
 * Checked exception that wraps an underlying cause, with or without a message.
 */
package com.zoho.sheet2app.stratus.storage;

public class ObjectStorageSystemException extends Exception {
	public ObjectStorageSystemException(Throwable cause) {
		super(cause);
	}
	
	public ObjectStorageSystemException(String message, Throwable cause) {
		super(message, cause);
	}
}
