/*
 * Defines a no-argument callback whose one method may throw any exception.
 */
package com.zoho.sheet2app.importer.util;

public interface DataStreamCallback {

	public void call() throws Exception;

}
