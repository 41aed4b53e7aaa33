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
import java.util.Iterator;

/**
 * Reads a large uploaded file as one stream, opening its chunks one after another. A plain
 * upload's chunks are in the file store under the import's scope; an encrypted upload's chunks are
 * objects in the user's bucket, encrypted with the user's zuid, and are read through Stratus. The
 * callback is told of every byte read and every chunk opened.
 */
public class LFUFileReader extends InputStream {

	private final Iterator<LFUChunk> chunks;
	private final String scope;
	private final Long zuid;
	private final LFUReaderCallback callback;
	private final boolean isEncrypted;
	private InputStream current;
	private long bytesRead = 0;

	public LFUFileReader(LFUFile file, String scope, Long zuid, LFUReaderCallback callback, boolean isEncrypted) {
		this.chunks = file.getChunks().iterator();
		this.scope = scope;
		this.zuid = zuid;
		this.callback = callback;
		this.isEncrypted = isEncrypted;
	}

	private InputStream openChunk(LFUChunk chunk) throws IOException {
		if (isEncrypted) {
			ObjectOperationParameters params = new ObjectOperationParameters(StratusConstants.SHEET2APP_DATASPACE_NAME,
					StratusUtils.getBucketName(String.valueOf(zuid)), chunk.getBlockId(), zuid);
			params.setSerialize(false);
			Object content = StratusUtils.executeOperation(StratusOperations.READ_OBJECT_CONTENT, params).getObject();
			if (content == null) {
				throw new IOException("Chunk " + chunk.getChunkId() + " not found in the bucket of " + zuid);
			}
			return new ByteArrayInputStream((byte[]) content);
		}
		return FileSystemManager.api.read(scope, SheetAppConstants.DFS_SERVICE_NAME, chunk.getBlockId(), LFUParserUtils.getDFSFilePath(chunk.getChunkId()));
	}

	/**
	 * Makes current the next chunk, or returns false at the end of the file.
	 */
	private boolean nextChunk() throws IOException {
		if (current != null) {
			current.close();
			current = null;
		}
		if (!chunks.hasNext()) {
			return false;
		}
		current = openChunk(chunks.next());
		callback.increamentChunk();
		return true;
	}

	@Override
	public int read() throws IOException {
		while (current != null || nextChunk()) {
			int b = current.read();
			if (b != -1) {
				bytesRead++;
				callback.incrementBytesRead();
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
				for (int i = 0; i < count; i++) {
					callback.incrementBytesRead();
				}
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
