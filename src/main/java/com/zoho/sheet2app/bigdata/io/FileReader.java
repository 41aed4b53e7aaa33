/*
 * Streams a DFSFile's bytes in chunk order by telling ChunkedFileReader how to open one chunk from
 * the file store.
 */
package com.zoho.sheet2app.bigdata.io;

import com.zoho.sheet2app.files.storage.FileSystemManager;
import com.zoho.sheet2app.largeFile.action.ChunkedFileReader;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a DFS file as one stream: its chunks are opened from the file store one after another,
 * each only when the one before it is used up (ChunkedFileReader). getBytesRead tells how far the
 * reading has come.
 */
public class FileReader extends ChunkedFileReader<DFSChunk> {

	private final DFSFile file;

	public FileReader(DFSFile file) {
		// The chunk list is copied here, so chunks added to the file after construction are not
		// read.
		super(file.getChunks().iterator());
		this.file = file;
	}

	@Override
	protected InputStream openChunk(DFSChunk chunk) throws IOException {
		// Each chunk is opened with the file's store id and service and the chunk's own block id
		// and path.
		return FileSystemManager.api.read(file.getDFSStoreID(), file.getServiceName(), chunk.getBlockId(), chunk.getFilePath());
	}
}
