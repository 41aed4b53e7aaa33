package com.zoho.sheet2app.external.creator;

import com.zoho.sheet2app.bigdata.features.ErrorReport;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * ZCRTableImporter is used to push the rows to Zoho Creator Environment.
 * 
 * Pre-requisite: To import the records into Zoho Creator ENV, 
 * unique names of the fields contained in sheet should be specified.
 * Header of the table will be sent as unique names along with the rows.
 * 
 * 
 */
public class ZCRTableImporter {
	
	private static final Logger LOGGER = Logger.getLogger(ZCRTableImporter.class.getName());

	/**
	 * Column header line, built once and prepended to every chunk so each chunk is a complete CSV
	 * on its own.
	 */
	private StringBuilder header = null;
	private JSONObject importSummary = new JSONObject();
	private CreatorAPIParameters parameters;
	private String appLinkName;
	private String formLinkName;
	/**
	 * Table row number where the next chunk starts. It starts at 0 (or where a resumed push starts)
	 * and only moves forward after a successful import.
	 */
	private int rowNo;
	
	/**
	 * 
	 * @param appLinkName 		link name of the application where records are to be imported.
	 * @param formLinkName 		link name of the form where records are to be imported.
	 * @param parameters 		parameters of the creator API call.
	 * @param delugeNames 		list of unique names of the fields (column unique names of the table contained in sheet)
	 */
	public ZCRTableImporter(String appLinkName, String formLinkName, CreatorAPIParameters parameters, List<String> delugeNames) {
		LOGGER.log(Level.INFO, "Deluge {0}", delugeNames);
		this.appLinkName = appLinkName;
		this.formLinkName = formLinkName;
		this.parameters = parameters;
		
		header = new StringBuilder();

 		// The first name is written without a leading comma. An empty list leaves the header as
 		// just "\n".
 		for(String delugeName  : delugeNames){
 			if(header.length() == 0){
 				header.append("\""+delugeName+"\"");
 				continue;
 			}
			header.append(",\""+delugeName+"\"");
		}
 		header.append("\n");
		LOGGER.log(Level.INFO, "Deluge {0}", header.toString());
	}
	
	/**
	 * Where a push resumed after the rows already pushed starts, so that its failed rows keep their
	 * table row numbers.
	 */
	public void setRowNo(int rowNo) {
		this.rowNo = rowNo;
	}

	/**
	 * Add records to Zoho Creator environment
	 * @param noOfRows - number of rows to be imported in single chunk
	 * @param csv - prepared CSV string to be imported to creator
	 * @param reporter - report the chunk summary is appended to
	 * @return 	summary of the imported chunk
	 */
	public JSONObject pushRecordAndstoreDFS(int noOfRows, String csv, ErrorReport reporter) throws Exception {
		JSONObject recordPushResponse = null;
		JSONObject dummyObject = new JSONObject();
		try {
			// The caller's csv must hold data rows only, because the header is always added here.
			csv = header.toString() + csv;
			parameters.setCurrentNumberOfRecords(noOfRows);
			recordPushResponse = CreatorAPIManager.api.importRecords(csv, appLinkName, formLinkName, parameters);

			// Must run before rowNo is advanced, so failure rows are shifted by this chunk's
			// start. Each call gets a fresh summary, so nothing carries over between chunks.
			getTableSummary(formLinkName, rowNo, recordPushResponse, dummyObject, null, (String[][])null);
			reporter.append(dummyObject);
			// Not reached when the import throws, so a failed chunk does not move later row
			// numbers.
			rowNo += noOfRows;
			return dummyObject;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, ">>>> Invalid JSON while parsing",e);
			LOGGER.log(Level.SEVERE, "Exception while importing records", e);
			throw e;
		}
	}

	public JSONObject pushRecordsWithoutCacheSummary(int noOfRows, String csv) throws Exception {
		JSONObject recordPushResponse = null;
		JSONObject dummyObject = new JSONObject();
		try {
			csv = header.toString() + csv;
			parameters.setCurrentNumberOfRecords(noOfRows);
			recordPushResponse = CreatorAPIManager.api.importRecords(csv, appLinkName, formLinkName, parameters);
			getTableSummary(formLinkName, rowNo, recordPushResponse, dummyObject, null, (String[][])null);

			rowNo += noOfRows;
			return dummyObject;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, ">>>> Invalid JSON while parsing",e);
			LOGGER.log(Level.SEVERE, "Exception while importing records", e);
			throw e;
		}
	}

	public JSONObject pushRecords(int noOfRows, String csv) throws Exception {
		JSONObject recordPushResponse = null;
		try {
			csv = header.toString() + csv;
			parameters.setCurrentNumberOfRecords(noOfRows);
			recordPushResponse = CreatorAPIManager.api.importRecords(csv, appLinkName, formLinkName, parameters);
			LOGGER.log(Level.INFO, ">>> Push records API Response {0} ", new Object[] {recordPushResponse});
			// Unlike the other push methods, this one folds the result into the shared
			// importSummary and returns the raw API response.
			getTableSummary(formLinkName, rowNo, recordPushResponse, importSummary, null ,(String[][])null);

			rowNo += noOfRows;
			return recordPushResponse;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, ">>>> Invalid JSON while parsing",e);
			LOGGER.log(Level.SEVERE, "Exception while importing records", e);
			throw e;
		}
	}	

	
	/**
	 * Returns the live object, which has accumulated every pushRecords call so far.
	 */
	public JSONObject getTableImportSummary() {
		return importSummary;
	}

	private static void getTableSummary(String tableName, int startRowNumber, JSONObject recordPushResponse,
			JSONObject tableSummary, HashMap<Integer, String> recordIdMap, String[][] data) throws JSONException {
		String SUMMARY_STATUS = "status";
		String SUMMARY_STATUS2 = "result";
		String SUMMARY_FORMNAME = "formname";
		String SUMMARY_RECORD_COUNT = "recordcount";
		String SUMMARY_FAILURE_DATA = "failure_data";
		String SUMMARY_ROW_NUMBER = "row_number";
		// Defaults are set only when absent, so repeated calls on one summary add up instead of
		// resetting.
		if(!tableSummary.has(SUMMARY_STATUS))
			tableSummary.put(SUMMARY_STATUS, "Success");
		if(!tableSummary.has(SUMMARY_FORMNAME))
			tableSummary.put(SUMMARY_FORMNAME, tableName);
		if(!tableSummary.has(SUMMARY_RECORD_COUNT))
			tableSummary.put(SUMMARY_RECORD_COUNT, 0);
		if(recordPushResponse != null) {
			// Reads "status" first and falls back to "result". getString throws if neither key is
			// present.
			String status = recordPushResponse.has(SUMMARY_STATUS)?recordPushResponse.getString(SUMMARY_STATUS):recordPushResponse.getString(SUMMARY_STATUS2);
			// Throws if the response has no recordcount.
			int count = recordPushResponse.getInt(SUMMARY_RECORD_COUNT);
			int currCount = tableSummary.getInt(SUMMARY_RECORD_COUNT);
			tableSummary.put(SUMMARY_RECORD_COUNT, currCount+count);
			
			if("Failure".equalsIgnoreCase(status)) {
				JSONArray errorlist = null;
				if(tableSummary.has(SUMMARY_FAILURE_DATA)) {
					errorlist = tableSummary.getJSONArray(SUMMARY_FAILURE_DATA);
				}
				if(errorlist==null) {
					errorlist = new JSONArray();
				}
				if(recordPushResponse.has(SUMMARY_FAILURE_DATA)){
				JSONArray error = recordPushResponse.getJSONArray(SUMMARY_FAILURE_DATA);
				// shift chunk-relative row numbers to table row numbers
				for(int j=0;j<error.length();j++) {
					JSONObject rec_err = error.getJSONObject(j);
					int rn  = rec_err.getInt(SUMMARY_ROW_NUMBER);
					// Failure row numbers are 1-based within the chunk. With startRowNumber 100,
					// chunk row 3 becomes 102.
					rn = startRowNumber+rn-1;
					rec_err.put(SUMMARY_ROW_NUMBER, rn);
					errorlist.put(rec_err);
				}
				tableSummary.put(SUMMARY_FAILURE_DATA, errorlist);
			    }
				// Once a chunk fails, the summary stays "Failure" even if later chunks succeed.
				if(!"Failure".equals(tableSummary.getString(SUMMARY_STATUS))) {
					tableSummary.put(SUMMARY_STATUS, "Failure");
				}
			}else {
					if(recordPushResponse.has("success_data"))
					{
						if (recordIdMap!=null && data!=null){	
	
							JSONArray successDataList = recordPushResponse.getJSONArray("success_data");
							for(int row =0;row<successDataList.length();row++){
								JSONObject successData = successDataList.getJSONObject(row);
								String record_id = successData.getString("record_id");
								String row_number = String.valueOf(successData.getInt(SUMMARY_ROW_NUMBER));
								// row_number is 1-based into data. The first column of that row
								// must parse as an int and becomes the map key.
								String redisRowId = data[Integer.parseInt(row_number)-1][0];
								if(recordIdMap!=null){
									recordIdMap.put(Integer.parseInt(redisRowId), record_id);
								}
							}
						}
					}
				}
		}
	}
}
