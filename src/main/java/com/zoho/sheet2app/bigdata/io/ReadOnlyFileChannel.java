/*
 * Presents a chunked DFS file as a random-access, read-only FileChannel. The first read or size
 * call walks all chunks to record where each one starts and the total size. After that, every
 * positional read finds the chunk for its offset, fetches that chunk whole through a one-chunk
 * cache, and copies across chunk boundaries as needed. The relative read and the scatter read go
 * through the positional read and move the channel's own position, and transferTo feeds positional
 * reads into another channel. Every writing method throws, and closing only drops the cached
 * chunk.
 */
package com.zoho.sheet2app.bigdata.io;

import com.zoho.sheet2app.files.storage.FileSystemManager;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.NonWritableChannelException;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.List;

/**
 * A read-only FileChannel over a DFS file, so that Jackcess can open an Access database kept in
 * the file store. The chunk lengths are learnt on first use by reading each chunk once; after
 * that one chunk at a time is held in memory, the one the last read fell in.
 */
public class ReadOnlyFileChannel extends FileChannel {

	private final DFSFile file;
	private final List<DFSChunk> chunks;
	/**
	 * chunkStarts[i] is the offset of chunk i's first byte. It is null until loadChunkStarts has
	 * run.
	 */
	private long[] chunkStarts;
	/**
	 * -1 until the chunk lengths are known.
	 */
	private long size = -1;
	private long position = 0;
	/**
	 * Index of the chunk held in cachedChunk, or -1 when none is held.
	 */
	private int cachedIndex = -1;
	private byte[] cachedChunk;

	public ReadOnlyFileChannel(DFSFile file) {
		this.file = file;
		this.chunks = file.getChunks();
	}

	private byte[] readChunk(int index) throws IOException {
		DFSChunk chunk = chunks.get(index);
		try (InputStream in = FileSystemManager.api.read(file.getDFSStoreID(), file.getServiceName(), chunk.getBlockId(), chunk.getFilePath())) {
			return in.readAllBytes();
		}
	}

	/**
	 * Runs only once. Every chunk is read in full just to learn its length; for example, chunks of
	 * 10, 0 and 5 bytes give starts 0, 10, 10 and size 15. The last chunk read stays in the cache.
	 */
	private void loadChunkStarts() throws IOException {
		if (chunkStarts != null) {
			return;
		}
		long[] starts = new long[chunks.size()];
		long total = 0;
		for (int i = 0; i < chunks.size(); i++) {
			starts[i] = total;
			byte[] data = readChunk(i);
			total += data.length;
			cachedIndex = i;
			cachedChunk = data;
		}
		chunkStarts = starts;
		size = total;
	}

	private byte[] getChunk(int index) throws IOException {
		// Only one chunk is kept, so reads that move back and forth between two chunks fetch each
		// chunk again every time.
		if (index != cachedIndex) {
			cachedChunk = readChunk(index);
			cachedIndex = index;
		}
		return cachedChunk;
	}

	@Override
	public int read(ByteBuffer dst, long at) throws IOException {
		ensureOpen();
		loadChunkStarts();
		// A read at or past the end returns -1 even when dst has no room left.
		if (at >= size) {
			return -1;
		}
		int copied = 0;
		// A read can span chunks. With starts 0 and 10 and size 15, reading 5 bytes at offset 8
		// takes 2 bytes from chunk 0 and 3 from chunk 1.
		while (dst.hasRemaining() && at < size) {
			int index = chunkIndexOf(at);
			byte[] data = getChunk(index);
			// Offset inside the chunk. The int cast holds because each chunk is already held as a
			// byte array.
			int from = (int) (at - chunkStarts[index]);
			int count = Math.min(dst.remaining(), data.length - from);
			dst.put(data, from, count);
			copied += count;
			at += count;
		}
		return copied;
	}

	/**
	 * The last chunk starting at or before the position; empty chunks are passed over.
	 */
	private int chunkIndexOf(long at) {
		// For example, starts 0, 10, 10 and offset 10 give index 2. The scan is linear in the
		// number of chunks.
		int index = 0;
		for (int i = 0; i < chunkStarts.length; i++) {
			if (chunkStarts[i] <= at) {
				index = i;
			}
		}
		return index;
	}

	@Override
	public int read(ByteBuffer dst) throws IOException {
		int count = read(dst, position);
		// The position moves only when bytes were read, so -1 at the end leaves it unchanged.
		if (count > 0) {
			position += count;
		}
		return count;
	}

	@Override
	public long read(ByteBuffer[] dsts, int offset, int length) throws IOException {
		long total = 0;
		for (int i = offset; i < offset + length; i++) {
			int count = read(dsts[i]);
			if (count == -1) {
				// Stops at the end of the file, and returns -1 only when nothing was read in this
				// call.
				return total == 0 ? -1 : total;
			}
			total += count;
		}
		return total;
	}

	@Override
	public long position() throws IOException {
		ensureOpen();
		return position;
	}

	@Override
	public FileChannel position(long newPosition) throws IOException {
		ensureOpen();
		// A position past the end is accepted; reads from there return -1.
		if (newPosition < 0) {
			throw new IllegalArgumentException("negative position " + newPosition);
		}
		position = newPosition;
		return this;
	}

	@Override
	public long size() throws IOException {
		ensureOpen();
		loadChunkStarts();
		return size;
	}

	@Override
	public long transferTo(long at, long count, WritableByteChannel target) throws IOException {
		// Copies through a buffer of at most 64 KiB, and each round is limited to what is left of
		// count.
		ByteBuffer buffer = ByteBuffer.allocate((int) Math.min(count, 64 * 1024));
		long done = 0;
		while (done < count) {
			buffer.clear();
			buffer.limit((int) Math.min(buffer.capacity(), count - done));
			int read = read(buffer, at + done);
			// Stops early at the end of the file, so the result can be less than count.
			if (read <= 0) {
				break;
			}
			buffer.flip();
			// target may take only part of the buffer, so writing repeats until the buffer is
			// empty.
			while (buffer.hasRemaining()) {
				done += target.write(buffer);
			}
		}
		return done;
	}

	@Override
	public void force(boolean metaData) throws IOException {
		// nothing is ever written, so there is nothing to flush
	}

	/**
	 * Every write path throws NonWritableChannelException, the exception FileChannel uses for a
	 * channel that is not open for writing.
	 */
	@Override
	public int write(ByteBuffer src) {
		throw new NonWritableChannelException();
	}

	@Override
	public long write(ByteBuffer[] srcs, int offset, int length) {
		throw new NonWritableChannelException();
	}

	@Override
	public int write(ByteBuffer src, long at) {
		throw new NonWritableChannelException();
	}

	@Override
	public FileChannel truncate(long newSize) {
		throw new NonWritableChannelException();
	}

	@Override
	public long transferFrom(ReadableByteChannel src, long at, long count) {
		throw new NonWritableChannelException();
	}

	@Override
	public MappedByteBuffer map(MapMode mode, long at, long length) {
		throw new UnsupportedOperationException("a DFS file cannot be mapped");
	}

	@Override
	public FileLock lock(long at, long length, boolean shared) {
		throw new UnsupportedOperationException("a DFS file cannot be locked");
	}

	@Override
	public FileLock tryLock(long at, long length, boolean shared) {
		throw new UnsupportedOperationException("a DFS file cannot be locked");
	}

	private void ensureOpen() throws IOException {
		if (!isOpen()) {
			throw new ClosedChannelException();
		}
	}

	@Override
	protected void implCloseChannel() {
		// Only the cache is dropped. After close, ensureOpen makes every read, position and size
		// call throw ClosedChannelException.
		cachedChunk = null;
		cachedIndex = -1;
	}
}
