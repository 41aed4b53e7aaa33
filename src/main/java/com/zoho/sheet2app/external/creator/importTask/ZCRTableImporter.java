/*
 * Streams a large CSV file from a workspace in row batches and pushes each batch to Creator as
 * CSV, while tracking progress and writing failed rows to an error summary. processTask drives the
 * flow: onStart records import metadata, the BatchParser skips rows up to start, and each batch is
 * converted, pushed and passed to the inherited afterBatchUpdate before start advances. onComplete
 * runs last in every path and fills the summary JSON. parseResponse builds a new writer on each
 * call, so state that must last across batches (header flag, error byte count, percentage,
 * first-chunk flag) lives on the importer. Clearing continueProcessing or shouldWriteErrorRecords,
 * from the batch loop or the writer, stops later pushes or later error rows.
 */
package com.zoho.sheet2app.external.creator.importTask;

import com.opencsv.CSVParser;
import com.univocity.parsers.common.TextParsingException;
import com.zoho.sheet2app.cstore.RedisDataStoreKeysQuery;
import com.zoho.sheet2app.external.common.ImportDataTaskWithSummary;
import com.zoho.sheet2app.external.creator.CreatorAPIManager;
import com.zoho.sheet2app.external.creator.CreatorAPIParameters;
import com.zoho.sheet2app.external.creator.ZCRImportUtils;
import com.zoho.sheet2app.importStatus.ChunkIdentifier;
import com.zoho.sheet2app.importStatus.ImportMeta;
import com.zoho.sheet2app.importStatus.RecordUpdater;
import com.zoho.sheet2app.importStatus.userDetails.CreatorUserImportDetails;
import com.zoho.sheet2app.importer.ResourceIdentifier;
import com.zoho.sheet2app.largeFile.LFUFile;
import com.zoho.sheet2app.largeFile.LFUReaderCallback;
import com.zoho.sheet2app.largeFile.LFUWorkspace;
import com.zoho.sheet2app.largeFile.action.LFUFileReader;
import com.zoho.sheet2app.largeFile.csvParser.CsvFileParser;
import com.zoho.sheet2app.largeFile.csvParser.Records;
import com.zoho.sheet2app.largeFile.utils.LFUParserUtils;
import com.zoho.sheet2app.largeFile.utils.LFUWorkspaceUtils;
import com.zoho.sheet2app.service.IAMApiWrapper;
import com.zoho.sheet2app.service.constants.SheetAppConstants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZCRTableImporter extends ImportDataTaskWithSummary {

	private static final Logger LOGGER = Logger.getLogger(ZCRTableImporter.class.getName());
	/**
	 * Filled only at completion and by the writers: "status" comes from the last writer that set
	 * it, and the rest is added in onComplete.
	 */
	private JSONObject tableSummaryJSON = new JSONObject();
	private String dataStorekey;
	protected String appLinkName;
	protected String formLinkName;

	protected CreatorAPIParameters parameters;
	HashMap<Integer, String> recordIdMap = null;
	private LFUWorkspace workspace;
	/**
	 * True until the first batch is pushed without an exception; completeParsing uses it to stop
	 * the import when every record of the first batch fails.
	 */
	private boolean isFirstChunk;
	private int percentage;
	/**
	 * Kept on the importer rather than the per-response writer so the error file gets its header
	 * row only once.
	 */
	private boolean isHeaderWritten = false;
	private String componentId;
	/**
	 * Stays null here and is handed as is to getRowsForImport; a subclass may set it before the
	 * first batch.
	 */
	protected CSVParser parser;
	protected LinkedHashMap<String, JSONObject> fieldColumnMappings;
	/**
	 * Last row id the predicate accepted; used only in the log when a chunk grows too large.
	 */
	private Long currentRow;

	public ZCRTableImporter(ResourceIdentifier manager, LFUWorkspace ws, CreatorAPIParameters parameters,
			String tableid, CreatorImportTaskParameters creatorTaskParameters) throws Exception {
		super(manager.getJkey(), ws.getFileName(), creatorTaskParameters.getFormName(), tableid, 0, true);

		this.workspace = ws;
		this.dataStorekey = manager.getDataStoreKey();
		this.appLinkName = creatorTaskParameters.getAppLinkName();
		this.formLinkName = creatorTaskParameters.getFormLinkName();
		this.parameters = parameters;
		this.componentId = creatorTaskParameters.getFormComponentId();
		this.fieldColumnMappings = creatorTaskParameters.getFieldColumnMappings();

	}

	/**
	 * Sends the CSV through the import endpoint and rethrows any failure, so processTask's batch
	 * handler can stop the import.
	 */
	public JSONObject pushRecords(String csv) throws Exception {
		JSONObject recordPushResponse = null;
		try {

			recordPushResponse = CreatorAPIManager.api.importRecords(csv, appLinkName, formLinkName, parameters);

			return recordPushResponse;
		} catch (Exception e) {
			throw e;
		}

	}

	public JSONObject getTableImportSummary() {
		return this.tableSummaryJSON;
	}

	/**
	 * Each entry of "error_list" is split at its first '*' only, so "a*b*c" gives ["a", "b*c"],
	 * and an entry with no '*' gives a one-element array.
	 */
	protected ArrayList<String[]> getErrorResponse(JSONObject obj) {
		ArrayList<String[]> errorRecords = new ArrayList<String[]>();
		JSONArray errorRecordsList = obj.getJSONArray("error_list");
		for (int i = 0; i < errorRecordsList.length(); i++) {
			String errorReason = errorRecordsList.getString(i);
			errorRecords.add(errorReason.split("\\*", 2));
		}
		return errorRecords;
	}

	@Override
	protected JSONObject parseResponse(JSONObject recordPushResponse, Object records) throws IOException {
		LFUImportErrorSummaryWriter writer = new LFUImportErrorSummaryWriter();

		return writer.parseResponse(recordPushResponse, records);
	}

	@Override
	public void beforeBatchUpdate() {
		this.chunkProcessStartTime = System.currentTimeMillis();
	}

	/**
	 * Passes every row through unchanged.
	 */
	protected BatchColumnFilter getFilter() {
		BatchColumnFilter filter = null;
		filter = new BatchColumnFilter() {

			@Override
			public List<String> apply(List<String> row) {
				return row;
			}
		};
		return filter;
	}

	/**
	 * The returned reader callback counts bytes for the current chunk through incrementBytesRead;
	 * processTask checks it once per batch and resets it afterwards.
	 */
	protected LFUReaderCallback getCallback() {
		LFUReaderCallback callback = null;
		callback = new LFUReaderCallback() {

			long noOfBytesInCurrentChunk;

			@Override
			public boolean shouldContinueReading() throws IOException {
				// Throws instead of returning false, so the batch handler's catch is the single
				// place that turns an oversized chunk into a stopped import.
				if (noOfBytesInCurrentChunk > SheetAppConstants.MAX_CHUNK_SIZE_IN_LFU) {
					LOGGER.log(Level.INFO, "Number of rows read in current chunk {0}", currentRow);
					throw new IOException("Number of bytes crossed 100MB in current chunk");
				}
				
				return true;
			}

			public void incrementBytesRead() {
				noOfBytesInCurrentChunk++;
			}

			public void increamentChunk() {

			}

			@Override
			public void resetBytesRead() {
				noOfBytesInCurrentChunk = 0L;
			}

		};
		return callback;

	}

	/**
	 * Runs the whole import; onStart must come first because onComplete casts and uses the
	 * userDetails it sets.
	 */
	@Override
	public void processTask() {

		onStart();
		isFirstChunk = true;
		try {
			BatchColumnFilter filter = getFilter();
			LFUReaderCallback readerCallback = getCallback();

			LFUFile file = this.workspace.getFile();
			String zuid = IAMApiWrapper.getZuid();
			boolean isEncrypted = false;
			try {
				// Any failure here, including a missing value (unboxing null to boolean throws),
				// leaves isEncrypted false and the file is read as plain data.
				Object obj = RedisDataStoreKeysQuery.getValueByDeserialising(null, this.dataStorekey, "isEncrypted");
				isEncrypted = (boolean) obj;
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "LFU data not encrypted");
			}
			LFUFileReader reader = new LFUFileReader(file, LFUParserUtils.getScope(zuid, jkey), Long.valueOf(zuid),
					readerCallback, isEncrypted);
			long fileSize = file.getFileSize();
			BatchParser bparser = new BatchParser(new CsvFileParser(reader, this.workspace.getEncoding()));
			// Rows whose id is not greater than start are skipped, so with start at 500, row 500
			// is dropped and row 501 is kept. start grows after each batch.
			bparser.setPredicate(rowid -> {
				if (rowid > this.start) {
					currentRow = rowid;
					return true;
				}
				return false;
			});
			if (filter != null) {
				bparser.setColumnFilter(filter);
			}
			beforeBatchUpdate();
			bparser.parse(records -> {
				// A stop requested by an earlier batch or by onStart closes the parser before this
				// batch is pushed.
				if (!continueProcessing) {
					bparser.setParserStatus(false);
					bparser.closeParser();
					LOGGER.log(Level.INFO, "Processing stopped at {0}", this.start);
					return;
				}
				if (fileSize > 0L) {
					this.percentage = ZCRImportUtils.calculatePercentage(reader.getBytesRead(), fileSize);
					// Exceeding the total size limit clears continueProcessing, but this batch is
					// still pushed; the next batch's check stops the parse.
					if (reader.getBytesRead() > SheetAppConstants.MAX_FILE_SIZE_FOR_LFU) {
						this.continueProcessing = false;
						this.shouldWriteErrorRecords = false;
						this.exceptionEncountered = true;
						LOGGER.log(Level.SEVERE, "File size exceeded limits {0} : bytes read {1}", new Object[] { this.start, reader.getBytesRead() });
					}
					// Only an exact match with the file size marks the last chunk for the API
					// parameters.
					if (reader.getBytesRead() == fileSize) {
						this.parameters.setLastChunk(true);
					}
				}

				boolean shouldContinue = false;
				try {
					// An oversized chunk leaves shouldContinue false, so this batch is not pushed,
					// and the cleared flags end the parse at the next batch.
					shouldContinue = readerCallback.shouldContinueReading();
				} catch (IOException e1) {
					exceptionEncountered = true;
					shouldWriteErrorRecords = false;
					continueProcessing = false;
				}
				readerCallback.resetBytesRead();
				int rowSize = records.getRowSize();
				// Empty batches and oversized chunks skip the push and leave start unchanged.
				if (rowSize > 0 && shouldContinue) {
					try {
						this.parameters.setCurrentNumberOfRecords(rowSize);
						JSONObject recordPushResponse = pushRecords(Records.convertToCSV(
								ZCRImportUtils.getRowsForImport(this.jkey, this.tableId, this.parameters, records,
										this.fieldColumnMappings, this.parser)));
						// Runs before start is advanced, so the writer still sees start as the
						// number of rows before this batch.
						this.afterBatchUpdate(this.dataStorekey, recordPushResponse, records);
						this.isFirstChunk = false;
					} catch (Exception e) {
						this.exceptionEncountered = true;
						this.shouldWriteErrorRecords = false;
						this.continueProcessing = false;
						LOGGER.log(Level.SEVERE, "Exception occured when pushing lfu records starting from {0} : {1}",
								new Object[] { this.start, e });
						LOGGER.log(Level.SEVERE, "Exception :", e );
					}
					// Advances even when the push failed, so start counts rows attempted, not rows
					// imported.
					this.start += records.getRowSize();
				}
			});
			bparser.setParserStatus(false);
			bparser.closeParser();
			LFUWorkspaceUtils.updateWorkspace(workspace, this.jkey);
			
		}
		catch(TextParsingException e){
			// A malformed CSV ends the task here. The finally block still calls onComplete, but
			// the parser is not closed and the workspace is not updated.
			LOGGER.log(Level.INFO, "SHEET2APP:: LFU: Exception at column  : {0} :: line :{1}", new Object[] {e.getColumnIndex(), e.getLineIndex()});
			LOGGER.log(Level.SEVERE, "SHEET2APP:: LFU: Exception when parsing lfu records :: ", e.getCause());
			this.exceptionEncountered = true;
			return;
		}
		catch (Exception e) {
			// Other failures are only logged, and exceptionEncountered is not set on this path.
			LOGGER.log(Level.SEVERE, "Exception when pushing large data to creator", e);
		} finally {
			this.onComplete();
		}
	}

	/**
	 * Saves import metadata and an in-progress marker for this user and component, stores the
	 * details in the inherited userDetails field, then runs the superclass start.
	 */
	@Override
	public void onStart() {
		CreatorUserImportDetails userDetails = new CreatorUserImportDetails(parameters.getScopeId(), componentId,
				jkey);
		ImportMeta meta = new ImportMeta();
		meta.setSheetId(tableId);
		meta.setZuid(IAMApiWrapper.getZuid());
		meta.setJkey(jkey);
		meta.setImporterName(IAMApiWrapper.getUserName());
		meta.setInProgress(true);
		userDetails.writeImportMeta(meta);
		userDetails.writeImportProgress(true);
		this.userDetails = userDetails;
		super.onStart();
	}

	@Override
	public void onComplete() {
		LOGGER.log(Level.INFO, "Number of bytes written in error record download : {0}", this.bytesInErrorRecords);
		super.onComplete();
		// Holds the last value given to setCurrentNumberOfRecords, which processTask sets to each
		// batch's row count.
		this.tableSummaryJSON.put("recordcount", this.parameters.getCurrentNumberOfRecords());
		// If no writer ever ran, for example when no batch was pushed, the status is reported as
		// false.
		if (!this.tableSummaryJSON.has("status")) { this.tableSummaryJSON.put("status", false); }
		this.tableSummaryJSON.put("formName", formLinkName);
		CreatorUserImportDetails userDetails = ((CreatorUserImportDetails) this.userDetails);
		// Removes the in-progress marker written in onStart.
		userDetails.deleteImportProgress();
	}

	/**
	 * Per-response writer that adds LFU row numbering, error-file size limits and progress to the
	 * Creator error summary.
	 */
	class LFUImportErrorSummaryWriter extends CreatorErrorSummmaryWriter {
		Records data;

		@Override
		public void parseSuccessResponse(JSONObject recordPushResponse, Object data) {
			tableSummaryJSON.put("status", this.status);
			super.parseSuccessResponse(recordPushResponse, data);
		}

		@Override
		public void parseFailureResponse(JSONObject recordPushResponse, Object records) throws IOException {
			this.data = (Records) records;
			// start is still the count of rows before this batch, so with start 1000 the batch's
			// first row is 1001.
			this.startIndex = start + 1;
			ChunkIdentifier errorsummary = importSummary.getErrorSummary();
			if (errorsummary != null) {
				this.existingSummaryCount = errorsummary.getNoOfRecordsInCurrentChunk();
			}
			super.parseFailureResponse(recordPushResponse, records);
		}

		@Override
		public JSONObject completeParsing() throws IOException {

			RecordUpdater updater = getUpdater();
			updater.setNoOfTotalRecords(this.totalRecordCount);
			updater.setNoOfProcessedRecords(this.totalRecordCount - this.totalFailedRecordCount);
			tableSummaryJSON.put("status", this.status);
			// A first batch in which every record failed ends the import with no error file.
			if (isFirstChunk && this.totalRecordCount == this.totalFailedRecordCount) {
				shouldWriteErrorRecords = false;
				continueProcessing = false;
			}
			updater.setPercentage(percentage);
			update(updater);

			// Reports a percentage of 0 as 1.
			return new JSONObject().put("recordsProcessed", this.totalRecordCount).put("percentage", percentage == 0 ? 1 : percentage)
					.put("recordsFailed", this.totalFailedRecordCount);
		}

		/**
		 * Once the error bytes reach the limit, the flag stays false, because it is re-checked
		 * only while it is still true.
		 */
		@Override
		public boolean shouldWriteErrorRecords() {
			if (shouldWriteErrorRecords) {
				shouldWriteErrorRecords = bytesInErrorRecords < SheetAppConstants.FAILED_RECORDS_FILE_SIZE;
			}

			return shouldWriteErrorRecords;
		}

		@Override
		public ArrayList<String[]> getErrorRecord(JSONObject obj) {
			return getErrorResponse(obj);
		}

		@Override
		public List<String> writeErrorRecords(int row) throws IOException {
			List<String> rowData = this.data.getRecord(row);
			Iterator<Map.Entry<String, JSONObject>> fieldMapIter = fieldColumnMappings.entrySet().iterator();
			List<String> record = new ArrayList();
			// With start 1000 and row 4 the row number is 1005; the column values follow the order
			// of the LinkedHashMap, matching getHeader.
			record.add(String.valueOf(start + row + 1));
			while (fieldMapIter.hasNext()) {
				JSONObject fieldMap = fieldMapIter.next().getValue();
				int colPositionIndex = (int) fieldMap.getInt("colPosition");
				record.add(rowData.get(colPositionIndex));

			}
			failedRecordsWrittenCount++;
			return record;
		}

		/**
		 * Adds the time elapsed since chunkProcessStartTime, counts the chunk and stores the
		 * running average; it also adds the error stream size to bytesInErrorRecords, which
		 * shouldWriteErrorRecords checks.
		 */
		@Override
		public void update(RecordUpdater update) throws IOException {
			timeTaken = timeTaken + (System.currentTimeMillis() - chunkProcessStartTime);
			noOfChunks++;
			importSummary.getAppMeta().setAverageTime(timeTaken / noOfChunks);
			importSummary.onUpdate(update);
			bytesInErrorRecords += this.failedRecordsStream.size();
			existingSummaryCount = importSummary.getNoOfRecordsInCurrentChunk();
		}
		
		/**
		 * Returns "row_number" and the mapped field names for the first writer that asks, and null
		 * after that.
		 */
		@Override
		public List<String> getHeader() throws IOException {
			if (!isHeaderWritten) {
				isHeaderWritten = true;
				List<String> record = new ArrayList();
				record.add("row_number");
				Iterator<Map.Entry<String, JSONObject>> fieldMapIter = fieldColumnMappings.entrySet().iterator();
				while (fieldMapIter.hasNext()) {
					record.add(fieldMapIter.next().getKey());
				}
				return record;
			}
			return null;
		}
	}

}
