/*
 * Holds the size and the ordered chunk list of one upload.
 */
package com.zoho.sheet2app.largeFile;

import java.util.ArrayList;

/**
 * A large uploaded file: its size and its chunks in reading order. Registered with Kryo
 * (KryoUtils), so its fields stay plain.
 */
public class LFUFile {

	private long fileSize;
	/**
	 * Starts empty and is returned by reference, so chunks are appended through getChunks.
	 * fileSize is kept separately.
	 */
	private ArrayList<LFUChunk> chunks = new ArrayList<LFUChunk>();

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public ArrayList<LFUChunk> getChunks() {
		return chunks;
	}
}
