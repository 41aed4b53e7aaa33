/*
 * Builds the two names that place a chunk in the file store: its scope and its path within the
 * block.
 */
package com.zoho.sheet2app.largeFile.utils;

import com.zoho.sheet2app.importer.ResourceManager;

/**
 * Where a large upload's chunks are kept in the file store.
 */
public class LFUParserUtils {

	private static final String CHUNK_FILE_PREFIX = "lfu_chunk_";

	/**
	 * The scope of an import's chunks is its data store key, zuid:jkey.
	 */
	public static String getScope(String zuid, String jkey) {
		// Uses the same key as LFUWorkspaceUtils, so an import's chunks and its workspace share
		// one scope.
		return ResourceManager.getDataStoreKey(zuid, jkey);
	}

	/**
	 * The path of a chunk in its block, e.g. "lfu_chunk_0" for the first.
	 */
	public static String getDFSFilePath(String chunkId) {
		return CHUNK_FILE_PREFIX + chunkId;
	}
}
