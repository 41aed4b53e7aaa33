/*
 * Implements the FileSystem contract without touching any storage: no method uses its arguments or
 * keeps state, so every call returns a fixed value and has no side effect.
 */
package com.zoho.sheet2app.external.creator;

import com.zoho.sheet2app.files.storage.FileSystem;

import java.io.InputStream;
import java.util.List;

/**
 * FileSystem with no storage behind it: read and write always return null, and every delete
 * returns false without doing anything.
 */
public class CreatorFileSystemAPI implements FileSystem {

	@Override
	public String write(String userid, String service, String fileid, String filepath, InputStream in) {
		return null;
	}

	@Override
	public InputStream read(String userid, String service, String fileid, String filepath) {
		return null;
	}

	@Override
	public boolean isExists(String userid, String service, String filepath, String fileid) {
		// Reports every file as absent, whatever the path or id, which matches read returning
		// null.
		return false;
	}

	@Override
	public long getDiskUsage(String userid, String service) {
		// Usage stays zero because write stores nothing.
		return 0;
	}

	@Override
	public boolean deleteFile(String userid, String service, List<String> files, String blockid) {
		return false;
	}

	@Override
	public boolean deleteDirectory(String userid, String service, String path) {
		return false;
	}

	@Override
	public boolean deleteUser(String userid, String service) {
		return false;
	}
}
