package com.zoho.sheet2app.largeFile.utils;

import com.zoho.sheet2app.cstore.KryoUtils;
import com.zoho.sheet2app.cstore.RedisDataStoreKeys;
import com.zoho.sheet2app.cstore.RedisDataStoreKeysManager;
import com.zoho.sheet2app.largeFile.LFUWorkspace;
import com.zoho.sheet2app.service.IAMApiWrapper;

import java.util.HashMap;

/**
 * Keeps a large upload's LFUWorkspace in its import's data store (zuid:jkey) under the field
 * lfu_workspace, written with the Kryo set-up that registers the LFU classes.
 */
public class LFUWorkspaceUtils {

	public static void updateWorkspace(LFUWorkspace workspace, String jkey) throws Exception {
		HashMap<byte[], byte[]> map = new HashMap<byte[], byte[]>();
		map.put(RedisDataStoreKeys.LARGE_FILE.getBytes(), KryoUtils.serialiseCustomClassV1(workspace));
		RedisDataStoreKeysManager.addKeyToStoreAsMap(null, LFUParserUtils.getScope(IAMApiWrapper.getZuid(), jkey), map);
	}
}
