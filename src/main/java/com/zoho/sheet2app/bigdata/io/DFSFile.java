/*
 * Describes a file held in the file store as an ordered set of chunks, together with the store id
 * and service needed to read them. FileReader and ReadOnlyFileChannel take the chunk list from
 * getChunks and read each chunk with those values. The store id is null and the size is 0 until
 * their setters are called after construction.
 */
package com.zoho.sheet2app.bigdata.io;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A file kept in the file store (FileSystemManager.api) as numbered chunks under one store id
 * (the user's scope) and service. The chunks are read back in the order they were added.
 */
public class DFSFile implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fileId;
	private String fileName;
	private String serviceName;
	private String dfsStoreId;
	private Long userZuid;
	private long fileSize;
	/**
	 * Keyed by chunk id. LinkedHashMap keeps the order of first insertion, and that is the order
	 * the readers use.
	 */
	private Map<String, DFSChunk> chunks = new LinkedHashMap<String, DFSChunk>();

	public DFSFile(String fileId, String fileName, String serviceName) {
		this.fileId = fileId;
		this.fileName = fileName;
		this.serviceName = serviceName;
	}

	/**
	 * A chunk added again under the same id replaces the earlier one and keeps its place.
	 */
	public void addChunk(String chunkId, DFSChunk chunk) {
		chunks.put(chunkId, chunk);
	}

	public List<DFSChunk> getChunks() {
		// Returns a new list on each call, so later addChunk calls do not change a list a reader
		// already holds.
		return new ArrayList<DFSChunk>(chunks.values());
	}

	public String getFileName() {
		return fileName;
	}

	/**
	 * The extension of the file name, e.g. "accdb" for "orders.accdb"; "" when it has none.
	 */
	public String getFileType() {
		// Uses the last dot, so "a.tar.gz" gives "gz" and "X.ACCDB" gives "accdb". A null name or
		// a name ending in a dot gives "".
		int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
		return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase();
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getServiceName() {
		return serviceName;
	}

	/**
	 * The scope in the file store under which the chunks were written.
	 */
	public String getDFSStoreID() {
		return dfsStoreId;
	}

	public void setDFSStoreID(String dfsStoreId) {
		this.dfsStoreId = dfsStoreId;
	}

	public void setUserZUID(Long userZuid) {
		this.userZuid = userZuid;
	}
}
