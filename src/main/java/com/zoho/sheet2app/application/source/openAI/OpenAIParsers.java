/*
 * Loads an AI-generated app's metadata into a database model and seeds its Redis column store with
 * a header row and any sample rows for each table. The constructor resolves the API parameters,
 * fetches the app meta and wraps it in the model. parse must run afterwards: it builds that model,
 * walks its tables and writes each one under the import manager's data store key. Any failure
 * while writing deletes the whole store before the exception is rethrown.
 */
package com.zoho.sheet2app.application.source.openAI;

import com.zoho.sheet2app.application.schema.impl.DatabaseImpl;
import com.zoho.sheet2app.application.schema.impl.TableImpl;
import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.cstore.RedisDataStoreBuilder;
import com.zoho.sheet2app.external.creator.CreatorAPIManager;
import com.zoho.sheet2app.external.creator.CreatorAPIParameters;
import com.zoho.sheet2app.importer.FileWrapper;
import com.zoho.sheet2app.importer.ImportErrorType;
import com.zoho.sheet2app.importer.ImportException;
import com.zoho.sheet2app.importer.ImportManager;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import redis.clients.jedis.Jedis;

public class OpenAIParsers {

	private static final Logger LOGGER = Logger.getLogger(OpenAIParsers.class.getName());

	/**
	 * Model created from the fetched app meta; parse builds it and returns it.
	 */
	OpenAIDatabaseImpl database;
	String fileId;
	/**
	 * Kept from the constructor so parse can request sample data with the same domain, file and
	 * scope.
	 */
	CreatorAPIParameters parameters;

	public OpenAIParsers(String dataStoreKey, FileWrapper filewrapper, CreatorAPIParameters parameters,
			OpenAIParserSettings settings) throws Exception {

		try {
			LOGGER.log(Level.INFO, "SHEET2APP>>Fetching OpenAIapp meta");
			fileId = filewrapper.getAIFileId();
			// Caller-supplied parameters take priority; otherwise they are assembled from the file
			// wrapper, with its callback used as the domain.
			if (parameters != null) {
				this.parameters = parameters;
			} else {
				this.parameters = new CreatorAPIParameters();
				this.parameters.setCreatorDomain(filewrapper.getCallback());
				this.parameters.setFileId(filewrapper.getAIFileId());
				this.parameters.setScopeId(filewrapper.getScopeId());
			}
			JSONObject appMeta = CreatorAPIManager.api.getOpenAIAppMeta(this.parameters);
			database = new OpenAIDatabaseImpl(appMeta, dataStoreKey, settings);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "SHEET2APP>>Error in Fetching OpenAI app meta.", e);
			throw new ImportException(null, ImportErrorType.INTERNAL_SERVER_ERROR);
		}
	}

	public DatabaseImpl parse(ImportManager importManager, FileWrapper fileWrapper, Jedis client) throws Exception {
		long t1 = System.currentTimeMillis();
		// Built before the try, so a build failure does not delete the store.
		database.build();
		String dataStoreKey = importManager.getDataStoreKey();
		try {
			if (fileWrapper.dontTrimMiddleSpaces()) {
				RedisDataStore.setDontTrimMiddleSpaces(client, dataStoreKey);
			}
			if (fileWrapper.getAppdateformat() != null) {
				RedisDataStore.setDateTimeFormat(client, importManager.getDataStoreKey(),
						fileWrapper.getAppdateformat());
			}
			Iterator<TableImpl> iterator = database.iterator();
			if (database.hasSampleData()) {
				LOGGER.log(Level.INFO, "SHEET2APP>> OpenAI sample data fetch", dataStoreKey);
				// Fetched once for all tables; table names map to arrays of row values.
				JSONObject sampleDataObject = CreatorAPIManager.api.getOpenAISampleData(parameters);
				while (iterator.hasNext()) {
					TableImpl table = iterator.next();
					if (table != null) {
						JSONArray tableRows = new JSONArray();
						String tableName = table.getName();
						// A table absent from the sample data keeps an empty row list and is
						// stored with its header only.
						if (sampleDataObject.has(tableName)) {
							tableRows = sampleDataObject.getJSONArray(tableName);
						}
						List<String> headersList = table.getHeaders();
						// Header row: one {"v": name} cell per header, stored as the first record.
						JSONArray headers = new JSONArray();
						for (String data : headersList) {
							headers.put(new JSONObject().put("v", data));
						}
						int rowCount = 0;
						JSONArray records = new JSONArray();
						records.put(headers);
						for (Object element : tableRows) {
							records.put(element);
						}
						// rowCount includes the header row. For example, 10 sample rows give 11,
						// and setRowCount sees that value. The limit check counts only sample rows.
						rowCount += records.length();
						if (rowCount - 1 > database.getOpenAIParserSettings().getMaxNumberOfData()) {
							LOGGER.log(Level.SEVERE,
									"SHEET2APP:: Maximum number of sample data reached for openAI");
							// This exception reaches the catch below, so tables already written in
							// earlier iterations are deleted too.
							throw new ImportException(null, ImportErrorType.MALFORMED_APP_META);

						}
						RedisDataStoreBuilder.createColumnStore(client, dataStoreKey,
								RedisDataStore.getRedisTableId(table.getGroupIndex(), table.getTableIndex()), records,
								-1, -1);

						table.setRowCount(rowCount);
					}
				}

			} else {
				// Without sample data, each table gets only its header row, so its row count is
				// always 1.
				while (iterator.hasNext()) {
					TableImpl table = iterator.next();
					if (table != null) {
						List<String> headersList = table.getHeaders();
						JSONArray headers = new JSONArray();
						for (String data : headersList) {
							headers.put(new JSONObject().put("v", data));
						}
						int rowCount = 0;
						JSONArray records = new JSONArray();
						records.put(headers);
						rowCount += records.length();
						RedisDataStoreBuilder.createColumnStore(client, dataStoreKey,
								RedisDataStore.getRedisTableId(table.getGroupIndex(), table.getTableIndex()), records,
								-1, -1);
						table.setRowCount(rowCount);
					}
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while importing Sample data from openAI ", e);
			LOGGER.log(Level.SEVERE, "SHEET2APP::Exception while storing records in Redis from OpenAI", e);
			LOGGER.log(Level.SEVERE, ":SHEET2APP::Key deleted {0}", dataStoreKey);
			// Removes everything under the key, including tables written before the failure, then
			// rethrows the original exception.
			RedisDataStore.deleteStore(client, dataStoreKey);
			throw e;
		}
		LOGGER.log(Level.INFO, "Time taken for importing records >> {0} for {1}",
				new Object[] { (System.currentTimeMillis() - t1), dataStoreKey });
		return database;
	}
}
