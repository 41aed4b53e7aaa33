/*
 * Immutable pair of block id and path that locates one chunk in the file store so it can be read.
 */
package com.zoho.sheet2app.bigdata.io;

import java.io.Serializable;

/**
 * One stored piece of a DFS file: the block the file store returned for it and its path there.
 */
public class DFSChunk implements Serializable {

	private static final long serialVersionUID = 1L;

	private String blockId;
	private String filePath;

	public DFSChunk(String blockId, String filePath) {
		this.blockId = blockId;
		this.filePath = filePath;
	}

	public String getBlockId() {
		return blockId;
	}

	public String getFilePath() {
		return filePath;
	}
}
