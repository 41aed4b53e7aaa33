/*
 * Reads an upload's chunks in list order through ChunkedFileReader. openChunk fetches each chunk
 * from one of two stores, chosen by isEncrypted. An encrypted chunk is read whole into memory from
 * a Stratus object keyed by its block id in the zuid's bucket. A plain chunk is streamed from
 * FileSystemManager.api under the scope and the DFS service. Both hooks forward progress to the
 * callback.
 */
package com.zoho.sheet2app.largeFile.action;

import com.zoho.sheet2app.files.storage.FileSystemManager;
import com.zoho.sheet2app.largeFile.LFUChunk;
import com.zoho.sheet2app.largeFile.LFUFile;
import com.zoho.sheet2app.largeFile.LFUReaderCallback;
import com.zoho.sheet2app.largeFile.utils.LFUParserUtils;
import com.zoho.sheet2app.service.constants.SheetAppConstants;
import com.zoho.sheet2app.stratus.StratusConstants;
import com.zoho.sheet2app.stratus.StratusUtils;
import com.zoho.sheet2app.stratus.operation.StratusOperations;
import com.zoho.sheet2app.stratus.operation.parameters.ObjectOperationParameters;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a large uploaded file as one stream, opening its chunks one after another. A plain
 * upload's chunks are in the file store under the import's scope; an encrypted upload's chunks are
 * objects in the user's bucket, encrypted with the user's zuid, and are read through Stratus. The
 * callback is told of every byte read and every chunk opened.
 */
public class LFUFileReader extends ChunkedFileReader<LFUChunk> {

	private final String scope;
	private final Long zuid;
	private final LFUReaderCallback callback;
	private final boolean isEncrypted;

	public LFUFileReader(LFUFile file, String scope, Long zuid, LFUReaderCallback callback, boolean isEncrypted) {
		// Takes the iterator of the file's chunk list once, so chunks added later are not seen.
		super(file.getChunks().iterator());
		this.scope = scope;
		this.zuid = zuid;
		this.callback = callback;
		this.isEncrypted = isEncrypted;
	}

	@Override
	protected InputStream openChunk(LFUChunk chunk) throws IOException {
		if (isEncrypted) {
			// zuid names both the bucket and the owner passed to the operation, and the block id
			// is the object key.
			ObjectOperationParameters params = new ObjectOperationParameters(StratusConstants.SHEET2APP_DATASPACE_NAME,
					StratusUtils.getBucketName(String.valueOf(zuid)), chunk.getBlockId(), zuid);
			params.setSerialize(false);
			Object content = StratusUtils.executeOperation(StratusOperations.READ_OBJECT_CONTENT, params).getObject();
			// A missing object becomes an IOException naming the chunk, so reading stops instead
			// of skipping the chunk.
			if (content == null) {
				throw new IOException("Chunk " + chunk.getChunkId() + " not found in the bucket of " + zuid);
			}
			// The whole chunk is held in memory as a byte array.
			return new ByteArrayInputStream((byte[]) content);
		}
		// The scope is passed where FileSystem expects a user id, and the chunk's path is built
		// from its id, e.g. lfu_chunk_0.
		return FileSystemManager.api.read(scope, SheetAppConstants.DFS_SERVICE_NAME, chunk.getBlockId(), LFUParserUtils.getDFSFilePath(chunk.getChunkId()));
	}

	@Override
	protected void onChunkOpened() {
		// Runs once for every chunk opened, including empty chunks.
		callback.increamentChunk();
	}

	@Override
	protected void onBytesRead(int count) {
		// Converts a count into single-byte calls. Example: a read of 4096 bytes makes 4096
		// incrementBytesRead calls.
		for (int i = 0; i < count; i++) {
			callback.incrementBytesRead();
		}
	}
}
