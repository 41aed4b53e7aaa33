/*
 * Runs the same batched large-file import as ZCRTableImporter, but updates existing records
 * through a report with an import configuration instead of inserting them. Before any batch,
 * onStart resolves each listed lookup field to a named Redis map, stores that name in the field's
 * mapping under "lookupMap", and records it so onComplete can delete it. Errors come back as an
 * object with post- and pre-persist lists, the batch import id is taken from the responses, and in
 * abortImport mode any failure marks the whole batch as failed.
 */
package com.zoho.sheet2app.external.creator.importTask;

import com.opencsv.CSVParser;
import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.external.creator.CreatorAPIManager;
import com.zoho.sheet2app.external.creator.CreatorAPIParameters;
import com.zoho.sheet2app.external.creator.LookUpValidation;
import com.zoho.sheet2app.importer.ResourceIdentifier;
import com.zoho.sheet2app.largeFile.LFUWorkspace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import redis.clients.jedis.Jedis;

public class ZCRTableUpserter extends ZCRTableImporter {

	private String reportLinkName;
	private JSONObject importConfig;
	private JSONObject lookupObject;
	private static final Logger LOGGER = Logger.getLogger(ZCRTableUpserter.class.getName());
	private JSONArray lookupMappingStores = new JSONArray();
	private String datastoreKey;

	public ZCRTableUpserter(ResourceIdentifier manager, LFUWorkspace ws, CreatorAPIParameters parameters,
			String tableid, CreatorImportTaskParameters creatorTaskParameterss, JSONObject lookupObject) throws Exception {
		super(manager, ws, parameters, tableid, creatorTaskParameterss);
		this.datastoreKey = manager.getDataStoreKey();
		this.reportLinkName = creatorTaskParameterss.getReportLinkName();
		this.importConfig = creatorTaskParameterss.getImportConfig();
		this.lookupObject = lookupObject;
	}

	@Override
	public void onStart() {
		// Runs after the metadata is written; any failure clears the processing flags, so
		// processTask stops at its first batch.
		super.onStart();
		if (this.lookupObject != null && this.lookupObject.has("lookupFields")) {
			JSONArray lookupResolutionCols = this.lookupObject.getJSONArray("lookupFields");
			Jedis client = null;
			try {
				client = RedisDataStore.getJedisConnection();
				for (int i = 0; i < lookupResolutionCols.length(); i++) {
					String lookupFieldName = lookupResolutionCols.getString(i);
					// If a lookup field has no mapping, the exception lands in the catch below and
					// the import stops before any chunk is pushed.
					JSONObject fieldMap = this.fieldColumnMappings.get(lookupFieldName);
					String mapname = LookUpValidation.getLookUpOptions(client, this.appLinkName, this.formLinkName,
							lookupFieldName, 0, this.parameters, this.datastoreKey, tableId, (int) fieldMap.getInt("fieldIndex"));
					if (mapname != null) {
						fieldMap.put("lookupMap", mapname);
						lookupMappingStores.put(mapname);
					}
				}
				// The CSVParser is passed on to getRowsForImport for each batch; without this key
				// it stays null.
				if(lookupObject.has("hasMultiSelect")) {
					this.parser = new CSVParser();
				}
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while resolving lookup", e);
				this.exceptionEncountered = true;
				this.shouldWriteErrorRecords = false;
				this.continueProcessing = false;
			} finally {
				RedisDataStore.returnRedis(client);
			}
		}
	}

	/**
	 * Uses the update endpoint with the report link name and import config; failures are logged
	 * and rethrown, as in the parent.
	 */
	public JSONObject pushRecords(String csv) throws Exception {
		JSONObject recordPushResponse = null;
		try {

			recordPushResponse = CreatorAPIManager.api.updateRecords(csv, appLinkName, formLinkName, reportLinkName,
					this.importConfig, this.parameters);

			return recordPushResponse;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Record push to creator failed with response", recordPushResponse);
			LOGGER.log(Level.SEVERE, "Exception while importing records", e);
			throw e;
		}
	}

	@Override
	public void onComplete() {
		// Each lookup map is deleted on its own, so one failed delete is logged and the rest are
		// still removed.
		super.onComplete();
		LOGGER.log(Level.INFO, "Deleting lookup maps: {0}", this.lookupMappingStores);
		if (this.lookupMappingStores.length() > 0) {
			for (int i = 0; i < this.lookupMappingStores.length(); i++) {
				try {
					RedisDataStore.deleteStore(this.lookupMappingStores.getString(i));
				} catch (Exception e) {
					LOGGER.log(Level.SEVERE, "Exception when deleteing store :", e);
				}
			}
		}

	}

	@Override
	protected ArrayList<String[]> getErrorResponse(JSONObject object) {
		ArrayList<String[]> errorListReason = new ArrayList<>();
		JSONObject errorListResObj = object.getJSONObject("error_list");
		if (errorListResObj.has("post_persist_errors")) {
			JSONArray errorListTempArray = errorListResObj.getJSONArray("post_persist_errors");
			for (int j = 0; j < errorListTempArray.length(); j++) {
				errorListReason.add(errorListTempArray.getString(j).split("\\*", 2));
			}
		}
		if (errorListResObj.has("pre_persist_errors")) {
			JSONArray errorListTempArray = errorListResObj.getJSONArray("pre_persist_errors");
			for (int j = 0; j < errorListTempArray.length(); j++) {
				errorListReason.add(errorListTempArray.getString(j).split("\\*", 2));
			}
		}
		return errorListReason;
	}

	@Override
	protected JSONObject parseResponse(JSONObject recordPushResponse, Object records) throws IOException {
		LFUUpsertErrorSummaryWriter writer = new LFUUpsertErrorSummaryWriter();
		// The id is kept from the first response that has one; a response without it leaves null,
		// so the next response is tried.
		if (this.parameters.getBatchImportId() == null) {
			this.parameters.setBatchImportId(recordPushResponse.optString("batch_import_id", (String) null));
		}

		return writer.parseResponse(recordPushResponse, records);
	}

	class LFUUpsertErrorSummaryWriter extends LFUImportErrorSummaryWriter {

		public ArrayList<String[]> getErrorRecord(JSONObject object) {
			return ZCRTableUpserter.this.getErrorResponse(object);
		}

		/**
		 * In abortImport mode with 100 records and 3 failures, 97 is added to count and all 100
		 * are marked failed, so zero records are processed and a first batch stops the import.
		 */
		public JSONObject completeParsing() throws IOException {
			if (ZCRTableUpserter.this.parameters.getImportErrorMode() != null && "abortImport".equals(ZCRTableUpserter.this.parameters.getImportErrorMode()) && this.totalFailedRecordCount > 0) {
				this.count += this.totalRecordCount - this.totalFailedRecordCount;
				this.totalFailedRecordCount = this.totalRecordCount;
			}

			return super.completeParsing();
		}
	}
}
