/*
 * Receives notifications from a reader of chunked uploads about bytes and chunks.
 */
package com.zoho.sheet2app.largeFile;

import java.io.IOException;

/**
 * Told by LFUFileReader of every byte it reads and of every chunk it opens, so that the reader's
 * user can measure what it reads. shouldContinueReading and resetBytesRead are the user's own
 * checks between batches.
 */
public interface LFUReaderCallback {

	boolean shouldContinueReading() throws IOException;

	/**
	 * Called once per byte, so a read of n bytes makes n calls.
	 */
	void incrementBytesRead();

	/**
	 * Called once each time a chunk is opened.
	 */
	void increamentChunk();

	void resetBytesRead();
}
