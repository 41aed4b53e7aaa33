/*
 * Stores files per user and service in blocks. write returns a block id, and read, isExists and
 * deleteFile use that id to find the file again.
 */
package com.zoho.sheet2app.files.storage;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * A store of files per user and service. A file is written into a block: write returns the id of
 * the block it wrote, and the same block id with the same file path reads it back.
 */
public interface FileSystem {

	/**
	 * A null fileid starts a new block; a known one overwrites the file in that block.
	 */
	public String write(String userid, String service, String fileid, String filepath, InputStream in) throws IOException;

	/**
	 * fileid is the block id that write returned, and filepath must match the path given to write.
	 */
	public InputStream read(String userid, String service, String fileid, String filepath) throws IOException;

	/**
	 * The parameter order differs from read: filepath comes before fileid.
	 */
	public boolean isExists(String userid, String service, String filepath, String fileid);

	/**
	 * Every path in the list is deleted from the same block, blockid.
	 */
	public boolean deleteFile(String userid, String service, List<String> files, String blockid);

	/**
	 * In DFSStorage, the path is relative to the user's directory for the service.
	 */
	public boolean deleteDirectory(String userid, String service, String path);

	public boolean deleteUser(String userid, String service);

	/**
	 * The percentage of the disk that holds the user's files which is in use.
	 */
	public long getDiskUsage(String userid, String service);
}
