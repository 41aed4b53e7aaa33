/*
 * Stores, reads and prolongs one Kryo-serialised LFUWorkspace per import. The value sits in a
 * field of the import's data store, which is keyed by zuid and jkey. updateWorkspace overwrites
 * the whole workspace. getWorkspace returns it, or null. extendLFUWorkspaceExpiry renews the
 * store's expiry only while a workspace is present.
 */
package com.zoho.sheet2app.largeFile.utils;

import com.zoho.sheet2app.cstore.KryoUtils;
import com.zoho.sheet2app.cstore.RedisDataStoreKeys;
import com.zoho.sheet2app.cstore.RedisDataStoreKeysManager;
import com.zoho.sheet2app.largeFile.LFUWorkspace;
import com.zoho.sheet2app.service.IAMApiWrapper;
import com.zoho.sheet2app.service.constants.SheetAppConstants;

import java.util.HashMap;

/**
 * Keeps a large upload's LFUWorkspace in its import's data store (zuid:jkey) under the field
 * lfu_workspace, written with the Kryo set-up that registers the LFU classes.
 */
public class LFUWorkspaceUtils {

	public static void updateWorkspace(LFUWorkspace workspace, String jkey) throws Exception {
		// A single entry: the field name as bytes mapped to the serialised workspace.
		HashMap<byte[], byte[]> map = new HashMap<byte[], byte[]>();
		map.put(RedisDataStoreKeys.LARGE_FILE.getBytes(), KryoUtils.serialiseCustomClassV1(workspace));
		// The zuid comes from IAMApiWrapper.getZuid rather than a parameter. getWorkspace reaches
		// what was written here only when it is passed that same zuid.
		RedisDataStoreKeysManager.addKeyToStoreAsMap(null, LFUParserUtils.getScope(IAMApiWrapper.getZuid(), jkey), map);
	}

	/**
	 * The workspace of the import zuid:jkey, or null when the import has none.
	 */
	public static LFUWorkspace getWorkspace(String zuid, String jkey) throws Exception {
		byte[] bytes = RedisDataStoreKeysManager.getValueAsBytes(null, LFUParserUtils.getScope(zuid, jkey), RedisDataStoreKeys.LARGE_FILE);
		// The cast is unchecked, so a value of another class throws ClassCastException.
		return bytes == null ? null : (LFUWorkspace) KryoUtils.deserialiseCustomClassV1(bytes);
	}

	/**
	 * Keeps the import's data store, and with it its workspace, for LARGE_FILE_SHADOW_KEY_EXPIRE_TIME
	 * more seconds when the import has a workspace.
	 */
	public static void extendLFUWorkspaceExpiry(String dataStoreKey) throws Exception {
		// dataStoreKey is the full store key, as getScope builds it. A store without a workspace
		// keeps its current expiry.
		if (RedisDataStoreKeysManager.getValueAsBytes(null, dataStoreKey, RedisDataStoreKeys.LARGE_FILE) != null) {
			RedisDataStoreKeysManager.setDataStoreExpiry(null, dataStoreKey, SheetAppConstants.LARGE_FILE_SHADOW_KEY_EXPIRE_TIME);
		}
	}
}
