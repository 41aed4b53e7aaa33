/*
 * Pairs a chunk's id with the id of the block that the chunk is read back from.
 */
package com.zoho.sheet2app.largeFile;

/**
 * One stored piece of a large uploaded file. blockId is the block the file store returned for it,
 * or for an encrypted upload the key of its object in the user's bucket. Registered with Kryo
 * (KryoUtils), so its fields stay plain.
 */
public class LFUChunk {

	private String chunkId;
	private String blockId;

	/**
	 * For Kryo, which reads the fields into an instance made with this constructor.
	 */
	LFUChunk() {
	}

	/**
	 * chunkId also names the chunk's file inside the block, through LFUParserUtils.getDFSFilePath.
	 */
	public LFUChunk(String chunkId, String blockId) {
		this.chunkId = chunkId;
		this.blockId = blockId;
	}

	public String getChunkId() {
		return chunkId;
	}

	public String getBlockId() {
		return blockId;
	}
}
