/*
 * Adds the data store key to the normalized application JSON under "jkey" and reads each table's
 * preview records from storage under a key scoped to the current user.
 */
package com.zoho.sheet2app.importer.util;

import com.zoho.sheet2app.dc.normalization.response.NormalizedApplicationJSON;
import com.zoho.sheet2app.dc.normalization.schemaConstructor.NormalizedTable;
import com.zoho.sheet2app.service.IAMApiWrapper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SheetAppNormalizedApplicationJSON extends NormalizedApplicationJSON {

	/**
	 * Passed with 0 to NormalizeTableUtil.getRecords when reading a table's preview records.
	 */
	private static final int PREVIEW_RECORDS_COUNT = 11;
    String dataStoreKey;
	public SheetAppNormalizedApplicationJSON(String dataStorekey, List<NormalizedTable> tablesList) {
		super(tablesList);
		dataStoreKey = dataStorekey;
	}
	
	public JSONArray getRecords(NormalizedTable table) {
		// Joins the user's zuid and the store key with a colon, e.g. zuid 42 and key "abc" give
		// "42:abc".
		String jkey = IAMApiWrapper.getZuid() + ":" + dataStoreKey;
		return NormalizeTableUtil.getRecords(jkey, table.getTableId(), 0, PREVIEW_RECORDS_COUNT);
	}
	
	@Override
	public JSONObject getJSON() {
		JSONObject result = super.getJSON();
		// Only the bare key is exposed, without the zuid prefix used for reads.
		result.put("jkey", dataStoreKey);
		return result;
	}

}
