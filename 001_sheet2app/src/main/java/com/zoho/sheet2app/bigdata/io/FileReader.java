package com.zoho.sheet2app.bigdata.io;

import com.zoho.sheet2app.files.storage.FileSystemManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

/**
 * Reads a DFS file as one stream: its chunks are opened from the file store one after another,
 * each only when the one before it is used up. getBytesRead tells how far the reading has come.
 */
public class FileReader extends InputStream {

	private final DFSFile file;
	private final Iterator<DFSChunk> chunks;
	private InputStream current;
	private long bytesRead = 0;

	public FileReader(DFSFile file) {
		this.file = file;
		this.chunks = file.getChunks().iterator();
	}

	/**
	 * Makes current a chunk with data left, or returns false at the end of the file.
	 */
	private boolean nextChunk() throws IOException {
		if (current != null) {
			current.close();
			current = null;
		}
		if (!chunks.hasNext()) {
			return false;
		}
		DFSChunk chunk = chunks.next();
		current = FileSystemManager.api.read(file.getDFSStoreID(), file.getServiceName(), chunk.getBlockId(), chunk.getFilePath());
		return true;
	}

	@Override
	public int read() throws IOException {
		while (current != null || nextChunk()) {
			int b = current.read();
			if (b != -1) {
				bytesRead++;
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
		if (length == 0) {
			return 0;
		}
		while (current != null || nextChunk()) {
			int count = current.read(buffer, offset, length);
			if (count > 0) {
				bytesRead += count;
				return count;
			}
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
		if (current != null) {
			current.close();
			current = null;
		}
	}
}
