/*
 * Keeps the running progress and failures of one push and stores them as a single JSON string in a
 * Redis store. The store's key is built from the prefix, the zuid, the separator and the report
 * id. createErrorReport writes an empty report at once. The pushing code then calls append for
 * each chunk, sets progress through the setters, and calls commit to write the whole state again
 * under the one field. failureCount grows with every chunk, but the kept failed rows stop at
 * ERROR_REPORT_FILE_ROW_LIMIT. toJSON builds the stored form and can also return the failed rows
 * from a start index.
 */
package com.zoho.sheet2app.bigdata.features;

import com.zoho.sheet2app.cstore.RedisDataStoreKeys;
import com.zoho.sheet2app.cstore.RedisDataStoreKeysManager;
import com.zoho.sheet2app.cstore.RedisDataStoreKeysQuery;
import com.zoho.sheet2app.redis.RedisHelper;
import com.zoho.sheet2app.service.constants.SheetAppConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Progress and failures of pushing one sheet of a workspace: how far the push has come, how many
 * records were sent and failed, and the failed rows themselves (at most ERROR_REPORT_FILE_ROW_LIMIT
 * of them). It is kept in Redis under lfu_error_report:zuid:id and expires after
 * ERROR_REPORT_EXPIRE_TIME seconds.
 */
public class ErrorReport implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = Logger.getLogger(ErrorReport.class.getName());
	private static final String REPORT_FIELD = "report";

	public enum ApiStatus {
		INITIATED,
		PENDING,
		SUCCESS
	}

	private String reportId;
	private String zuid;
	private ApiStatus apiStatus;
	private long apiTimestamp;
	private int percentage;
	private long processedRowCount;
	private long recordCount;
	private long failureCount;
	/**
	 * Each entry is the JSON text of one failure object. toJSON parses them back into objects, so
	 * only object entries can be kept.
	 */
	private List<String> failedRows = new ArrayList<String>();

	public ErrorReport(String reportId, String zuid) {
		this.reportId = reportId;
		this.zuid = zuid;
	}

	private static String getRedisKey(String reportId, String zuid) {
		return RedisDataStoreKeys.ERROR_REPORT_PREFIX + zuid + RedisDataStoreKeys.KEY_SEPARATOR + reportId;
	}

	/**
	 * Writes the new report at once, with all counts zero and no failed rows, so
	 * isErrorReportAlreadyExists is true for it from then on.
	 */
	public static ErrorReport createErrorReport(String reportId, String zuid) throws Exception {
		ErrorReport report = new ErrorReport(reportId, zuid);
		report.commit();
		return report;
	}

	public static boolean isErrorReportAlreadyExists(String reportId, String zuid) throws Exception {
		return RedisDataStoreKeysQuery.isDataStoreAvailable(null, getRedisKey(reportId, zuid));
	}

	public static void deleteErrorReport(String reportId, String zuid) throws Exception {
		RedisDataStoreKeysManager.deleteStore(null, getRedisKey(reportId, zuid));
	}

	/**
	 * Adds one pushed chunk's summary ({recordcount, failure_data:[{row_number, …}]}, row numbers
	 * already counted from the start of the table).
	 */
	public void append(JSONObject chunkSummary) {
		// A summary without recordcount adds nothing.
		recordCount += chunkSummary.optLong("recordcount", 0);
		JSONArray failures = chunkSummary.optJSONArray("failure_data");
		if (failures != null) {
			// Every failure is counted, even those past the row limit. For example, with room left
			// for 2 rows, a chunk with 3 failures raises failureCount by 3 but keeps only the
			// first 2 rows.
			failureCount += failures.length();
			for (int i = 0; i < failures.length() && failedRows.size() < SheetAppConstants.ERROR_REPORT_FILE_ROW_LIMIT; i++) {
				failedRows.add(failures.get(i).toString());
			}
		}
	}

	/**
	 * Writes the report to Redis; the first write starts its expiry.
	 */
	public void commit() throws Exception {
		String key = getRedisKey(reportId, zuid);
		// The store and its expiry are set up only when the key is absent. Later commits only
		// reach addKeyToStore, which overwrites the field.
		if (!RedisDataStoreKeysQuery.isDataStoreAvailable(null, key)) {
			RedisDataStoreKeysManager.createStore(null, key, RedisHelper.ERROR_SUMMARY_REPORT_KEY_EXPIRY_TIME);
		}
		// The whole report is written again each time, including every kept failed row.
		RedisDataStoreKeysManager.addKeyToStore(null, key, REPORT_FIELD, toJSON(0).toString());
	}

	/**
	 * A failed delete is logged and not thrown, so the caller's cleanup goes on.
	 */
	public void delete() {
		try {
			deleteErrorReport(reportId, zuid);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "LFU::Exception while deleting error report " + reportId, e);
		}
	}

	/**
	 * The report with the failed rows from index start on.
	 */
	public JSONObject toJSON(long start) {
		JSONArray rows = new JSONArray();
		// A negative start counts as 0, and a start past the kept rows gives an empty list. For
		// example, with 5 kept rows, start 3 returns rows 3 and 4.
		for (int i = (int) Math.max(0, start); i < failedRows.size(); i++) {
			rows.put(new JSONObject(failedRows.get(i)));
		}
		// org.json drops a key that is put with null, so apiStatus is left out until setApiStatus
		// is called.
		return new JSONObject()
				.put("apiStatus", apiStatus == null ? null : apiStatus.name())
				.put("apiTimestamp", apiTimestamp)
				.put("percentage", percentage)
				.put("processedRowCount", processedRowCount)
				.put("recordCount", recordCount)
				.put("failureCount", failureCount)
				.put("failedRows", rows);
	}

	public long getFailureCount() {
		return failureCount;
	}

	public int getPercentage() {
		return percentage;
	}

	public void setPercentage(int percentage) {
		this.percentage = percentage;
	}

	public long getProcessedRowCount() {
		return processedRowCount;
	}

	public void setProcessedRowCount(long processedRowCount) {
		this.processedRowCount = processedRowCount;
	}

	public void setApiStatus(ApiStatus apiStatus) {
		this.apiStatus = apiStatus;
	}

	public void setApiTimestamp(long apiTimestamp) {
		this.apiTimestamp = apiTimestamp;
	}
}
