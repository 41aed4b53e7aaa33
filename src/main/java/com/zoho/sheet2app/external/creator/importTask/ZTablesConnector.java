/*
 * Reads a base's tables page by page through ZTAPIUtils and turns each fetched record into a
 * string row for the DataConnector import flow. Table metadata comes from baseMeta, which must be
 * set with setBaseMeta before any row or count method is called. That metadata holds row counts,
 * the remote table ID and ordered column metadata. Each getTableRows call continues from the last
 * record ID remembered for that table, so pages arrive in call order, and the start argument only
 * numbers the rows. Cell text is normalised by parseCellData, and choice counts for a column come
 * from a separately stored choice array.
 */
package com.zoho.sheet2app.external.creator.importTask;

import com.zoho.sheet2app.application.schema.DataType;
import com.zoho.sheet2app.application.source.ZTables.ZTablesExportUtils;
import com.zoho.sheet2app.dc.tableInterface.Value;
import com.zoho.sheet2app.external.common.SheetAppHTTPClientException;
import com.zoho.sheet2app.external.tables.ZTAPIUtils;
import com.zoho.sheet2app.service.constants.SheetAppConstants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZTablesConnector  implements DataConnector{

	private static final Logger LOGGER = Logger.getLogger(ZTablesConnector.class.getName());
	private String baseId;
	/**
	 * Passed unchanged to every data fetch.
	 */
	private String transactionId;
	private String baseName = "Base1";
	/**
	 * Keyed by table ID; each entry is read for "noOfRows", "ztableId" and "columnMeta".
	 */
	private JSONObject baseMeta;
	/**
	 * Maps a table ID to the recordID of the last record returned, which is the cursor for the
	 * next fetch; it is absent, so null is passed, before a table's first page.
	 */
	private HashMap<String,String> previousrecordIdMap = new HashMap<String, String>();
	private String callback = null;
	protected LinkedHashMap<String, JSONObject> fieldColumnMappings;
	/**
	 * Only the patterns of these two formatters are read; parseCellData builds new formatters from
	 * them for each value.
	 */
	private static final SimpleDateFormat standardDateformatter = new SimpleDateFormat("dd-MMM-yyyy");
	private static final SimpleDateFormat standardDateTimeformatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
	private int batchSize = SheetAppConstants.ZTABLES_BATCH_SIZE;
	private String jkeyZuid;
	
	public ZTablesConnector(String baseId, String callback, String jkeyZuid) {
		this.baseId = baseId;
		this.callback = callback;
		this.jkeyZuid = jkeyZuid;
	}

	@Override
	public int getNumberofRows(String tableId) {
		return baseMeta.getJSONObject(tableId).getInt("noOfRows");
	}

	@Override
	public String[][] getTableRows(String tableId,int start,int end) {
		try {
		String ztableId = baseMeta.getJSONObject(tableId).getString("ztableId");
		// Asks for end-start+1 records after the stored cursor, so start=101, end=200 requests the
		// 100 records following the previous page's last record, not records at offset 101.
		String responseString = ZTAPIUtils.getTableData(baseId, ztableId, end-start+1, previousrecordIdMap.get(tableId),  transactionId, callback, SheetAppConstants.ZTABLES_CHUNK_SIZE_THRESHOLD);
		JSONObject response = new JSONObject(responseString);
		// An "error" object in the body becomes an exception carrying its message, which the catch
		// below logs.
		handleErrorResponse(response);
		JSONArray recordsArray = response.getJSONObject("records").getJSONArray("fetched");
		String[][] dataArray = getDataArray(start, recordsArray, baseMeta.getJSONObject(tableId), tableId);
		return dataArray;
		} catch(SheetAppHTTPClientException e) {
			LOGGER.log(Level.SEVERE, "Exception while fetching Data from ZTables",e);
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while fetching Data from ZTables",e);
		}
		// Callers get null for any failure, including an HTTP error, an error body or an empty
		// fetched array.
		return null;
	}
	
	private void handleErrorResponse(JSONObject response) throws Exception {
		if(response.has("error")){
			JSONObject errorResponse = response.getJSONObject("error");
			throw new Exception(errorResponse.getString("message"));
		} 
		
	}

	@Override
	public int getTableHeaderRowPosition(String tableId) {
		return 0;
	}
	
	@Override
	public String getFileName(String dataStoreId) {
	//One base considered as full file. So basename is alone returned here.
		return baseName;
	}

	/**
	 * Every row counts as visible, so this equals noOfRows.
	 */
	@Override
	public int getNumberofVisibleRows(String tableId) {
		return getNumberofRows(tableId);
	}

	@Override
	public int getBatchSize() {
		return batchSize;
	}

	@Override
	public void setBatchSize(int batchSize) {
		this.batchSize = batchSize;
	}
	
	public String getCallback() {
		return callback;
	}

	public void setCallback(String callback) {
		this.callback = callback;
	}
	
	public JSONObject getBaseMeta() {
		return baseMeta;
	}

	public void setBaseMeta(JSONObject baseMeta) {
		this.baseMeta = baseMeta;
	}

	private String[][] getDataArray(int startRowId,JSONArray recordsArray,JSONObject tableMeta,String tableId) {
		// The column count here is provisional, because each row is replaced by the array from
		// getRecordArray, which is sized from the column metadata. An empty recordsArray throws at
		// getJSONObject(0).
		String[][] dataArray = new String[recordsArray.length()][recordsArray.getJSONObject(0).length()];
		for(int i=0;i<recordsArray.length();i++) {
			dataArray[i] = getRecordArray(startRowId+i,recordsArray.getJSONObject(i),tableMeta);
		}
		// The cursor moves only after every record has converted, so a conversion failure leaves
		// it on the previous page.
		String lastRecordId = recordsArray.getJSONObject(recordsArray.length()-1).getString("recordID");
		previousrecordIdMap.put(tableId, lastRecordId);
		return dataArray;
	}

	private String[] getRecordArray(int rowId, JSONObject recordJSON, JSONObject tableMeta) {
		JSONArray columnMetaArray = tableMeta.getJSONArray("columnMeta");
		recordJSON = recordJSON.getJSONObject("data");
		// Slot 0 holds the row number and the remaining slots follow columnMeta order, so a table
		// with 3 columns yields rows of length 4 such as {"101", a, b, c}.
		String[] recordArray = new String[columnMetaArray.length()+1];
		recordArray[0] = String.valueOf(rowId);
		for(int i=1;i<columnMetaArray.length()+1;i++) {
			JSONObject columnMeta = columnMetaArray.getJSONObject(i-1);
			String fieldId = columnMeta.getString("fieldId");
			// Each value must be present and be a JSON string; anything else throws, and the whole
			// page fetch returns null.
			String cellData = (String) recordJSON.get(fieldId);
			// Empty cells skip parsing and stay empty, even in type 2 columns.
			if(cellData.length() > 0) {
				cellData = parseCellData(cellData, columnMeta);
			}
			recordArray[i] = cellData;
		}
		return recordArray;
	}
	
	public static String parseCellData(String cellValue, JSONObject columnMeta) { 
		String typeName = columnMeta.getString("typeName").toString();
		// Date and date-time values are read with the column's own dateFormat and rewritten as
		// dd-MMM-yyyy or dd-MMM-yyyy HH:mm:ss. If parsing fails, the error is logged and the value
		// falls through unchanged to the rules below.
		if (typeName.equals(DataType.DATE.toString()) || typeName.equals(DataType.DATE_TIME.toString())) {
			String dateFormat = columnMeta.getString("dateFormat");
			SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
			try {
				Date parsedDate = formatter.parse(cellValue);
				String standardaisedVal=typeName.equals(DataType.DATE.toString()) ? new SimpleDateFormat(standardDateformatter.toPattern()).format(parsedDate) : new SimpleDateFormat(standardDateTimeformatter.toPattern()).format(parsedDate);
				return standardaisedVal;
			} catch (ParseException e) {
				LOGGER.log(Level.SEVERE, "Exception while parsing Date from ZTables",e);
			}
		}
		// Columns whose type code is 2 are blanked whatever their typeName.
		if(columnMeta.getInt("type")==2) {
			cellValue="";
		}
		// Thousands separators are dropped, so "1,234.5" becomes "1234.5".
		if (typeName.equals("DECIMAL") || typeName.equals("NUMBER")) {
			cellValue= cellValue.replace(",", "");
		}
		// "12.5%" becomes "12.5" and "1,200%" becomes "1200".
		if (typeName.equals("PERCENT")) {
			cellValue=cellValue.replace("%", "");
			cellValue=cellValue.replace(",", "");
		}

		if (typeName.equals("CURRENCY")) {
			// Keeps only digits, dots and minus signs, for example "$1,234.50" becomes "1234.50".
			cellValue=cellValue.replaceAll("[^\\d.-]", "");
			cellValue=cellValue.replace(",", "");
		}
		return cellValue;

	}

	public String getBaseName() {
		return baseName;
	}

	public void setBaseName(String baseName) {
		this.baseName = baseName;
	}
	
	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	/**
	 * Reads the choice array stored under the table ID plus "_" and the column number, so table
	 * "T1" column 3 reads "T1_3". Counting ignores case and surrounding spaces, and the first
	 * spelling seen becomes the map key: "Red", "red ", "Blue" gives {Red=2, Blue=1}.
	 */
	@Override
	public Map<String, Integer> getUniqueFieldValues(String contructedTableId, int colNo, boolean split) throws Exception {

		try{
			final int MAX_NUMBER_OF_CHOICES = 10000;
			contructedTableId = contructedTableId + "_" + colNo;
			JSONArray choiceArray = ZTablesExportUtils.readChoiceArrayFromStratus(contructedTableId, jkeyZuid);
			Map<String, Integer> choicesCount = new HashMap<String, Integer>();
			Map<String, String> keys = new HashMap<String, String>();
			if(choiceArray!=null){
				for (Object choice : choiceArray) {
					String value = String.valueOf(choice);
					if(value == null || value.length() == 0){
						continue;
					}
					String key = value.trim();
					// With split on, "A, b" counts "A" and "b" separately, each trimmed, and a
					// later "a" adds to "A".
					if(split && key.contains(",")){
						String[] temp = key.split(",");
						int slen = temp.length;
						for(int j=0; j<slen; j++){
							if(keys.containsKey(temp[j].trim().toLowerCase())){
								String choicesCountKey = keys.get(temp[j].trim().toLowerCase());
								choicesCount.put(choicesCountKey, choicesCount.get(choicesCountKey)+1);
							}else{
								keys.put(temp[j].trim().toLowerCase(), temp[j].trim());
								choicesCount.put(temp[j].trim(), 1);
							}
						}
					}else if(keys.containsKey(key.toLowerCase())){
						String choicesCountKey = keys.get(key.toLowerCase());
						choicesCount.put(choicesCountKey, choicesCount.get(choicesCountKey)+1);
					}else{
						// The lookup key is trimmed, but the stored display key keeps the
						// untrimmed value.
						keys.put(key.toLowerCase(), value);
						choicesCount.put(value, 1);
					}	
					// The limit is checked after each whole choice, so one split choice can push
					// the map past 10000 entries before the loop stops.
					if(choicesCount.size() >= MAX_NUMBER_OF_CHOICES){
						LOGGER.log(Level.INFO, "SHEET2APP>>Number of choices exceeded threshold {0}", MAX_NUMBER_OF_CHOICES);
						break;
					}
				}
			}
			return choicesCount;
		}
		catch (Exception e) {
			return null;
		}
	}

	@Override
	public Iterator<Value> getColumnIterator(String id, int colIndex) {
		return null;
	}

	@Override
	public List<String> getColumnValues(String redisTableKey, int colId, int start, int end) {
		// Goes through getTableRows, so reading a column also advances that table's cursor. colId
		// 0 is the row number and colId 1 the first data column.
		String[][] dataArray = getTableRows(redisTableKey, start, end);
		List<String> columnValues = new ArrayList<>();
		if(dataArray == null) {
			return null;
		}
		for(String[] strings: dataArray)
		{
			columnValues.add(strings[colId]);
		}
		return columnValues;
	}
	
}
