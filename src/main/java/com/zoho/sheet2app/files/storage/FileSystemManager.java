/*
 * Holds the single process-wide FileSystem behind the static field api.
 */
package com.zoho.sheet2app.files.storage;

public class FileSystemManager {

	/**
	 * Set at start when ENABLE_DFS is on; every caller dereferences it.
	 */
	public static FileSystem api = null;

	public static void setAPIInterface(FileSystem api) {
		FileSystemManager.api = api;
	}
}
