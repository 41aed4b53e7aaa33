/*
 * Makes a sequence of chunks look like one InputStream. Chunks are opened lazily and in order. At
 * most one chunk stream is open at a time. The end of one chunk moves reading to the next, and -1
 * comes only after the last chunk is used up. Subclasses supply openChunk and may override the two
 * hooks.
 */
package com.zoho.sheet2app.largeFile.action;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

/**
 * Reads a file stored in chunks as one stream: each chunk is opened by openChunk only when the one
 * before it is used up. onChunkOpened and onBytesRead are told of every chunk opened and every
 * byte read; getBytesRead tells how far the reading has come. LFUFileReader and the DFS
 * FileReader read this way.
 */
public abstract class ChunkedFileReader<C> extends InputStream {

	private final Iterator<C> chunks;
	private InputStream current;
	/**
	 * Counts bytes across all chunks, not just the current one.
	 */
	private long bytesRead = 0;

	protected ChunkedFileReader(Iterator<C> chunks) {
		this.chunks = chunks;
	}

	protected abstract InputStream openChunk(C chunk) throws IOException;

	protected void onChunkOpened() {
	}

	protected void onBytesRead(int count) {
	}

	/**
	 * Makes current the next chunk, or returns false at the end of the file.
	 */
	private boolean nextChunk() throws IOException {
		// Closes the previous chunk before opening the next, so only one chunk stream is ever
		// open.
		if (current != null) {
			current.close();
			current = null;
		}
		if (!chunks.hasNext()) {
			return false;
		}
		current = openChunk(chunks.next());
		onChunkOpened();
		return true;
	}

	@Override
	public int read() throws IOException {
		while (current != null || nextChunk()) {
			int b = current.read();
			// At the end of a chunk, moves to the next one. Empty chunks are skipped this way.
			// Example: chunks of 2, 0 and 3 bytes give 5 bytes and then -1.
			if (b != -1) {
				bytesRead++;
				onBytesRead(1);
				return b;
			}
			if (!nextChunk()) {
				break;
			}
		}
		return -1;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		// Returns 0 for a zero-length request, even at the end of the stream, as the InputStream
		// contract requires.
		if (length == 0) {
			return 0;
		}
		while (current != null || nextChunk()) {
			int count = current.read(buffer, offset, length);
			// Returns after one chunk read, so a call can return fewer bytes than requested when a
			// chunk boundary falls inside the request.
			if (count > 0) {
				bytesRead += count;
				onBytesRead(count);
				return count;
			}
			// Only -1 moves to the next chunk. A count of 0 loops and reads the same chunk again.
			if (count == -1 && !nextChunk()) {
				break;
			}
		}
		return -1;
	}

	public long getBytesRead() {
		return bytesRead;
	}

	@Override
	public void close() throws IOException {
		// Closes only the open chunk. Chunks never reached are never opened.
		if (current != null) {
			current.close();
			current = null;
		}
	}
}
