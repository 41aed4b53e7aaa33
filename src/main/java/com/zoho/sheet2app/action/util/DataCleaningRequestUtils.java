/*
 * Static helpers for data-cleaning requests: they turn request JSON into per-column row maps and
 * index lists, build column Properties from a type name for validation and localized error text,
 * and split an address column into five new columns. The address helpers share one subtype order
 * with the second address line skipped. insertEmptyColumnsForAddressSplit creates the columns and
 * stores a nested-header hash of their ids, getAddressSubfieldIdList reads the same keys from a
 * nested-header JSON object, and insertAddressColumns fills the columns by row id.
 * validateCellValue and getInvalidDataMessage both take the Properties built by
 * getColumnPropertiesForRequest.
 */
package com.zoho.sheet2app.action.util;

import com.zoho.sheet2app.cstore.DataType;
import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.cstore.RedisDataStoreColumn;
import com.zoho.sheet2app.cstore.TemporaryStorageManager;
import com.zoho.sheet2app.cstore.column.properties.BooleanProperties;
import com.zoho.sheet2app.cstore.column.properties.DateProperties;
import com.zoho.sheet2app.cstore.column.properties.DecimalProperties;
import com.zoho.sheet2app.cstore.column.properties.LookupProperties;
import com.zoho.sheet2app.cstore.column.properties.NumberProperties;
import com.zoho.sheet2app.cstore.column.properties.Properties;
import com.zoho.sheet2app.cstore.column.properties.TextProperties;
import com.zoho.sheet2app.validator.datetime.DateFormats;
import com.zoho.sheet2app.cstore.column.validator.ValidatorUtils;
import com.zoho.sheet2app.cstore.operation.parameters.InsertColumnParameters;
import com.zoho.sheet2app.cstore.operation.parameters.ReplaceParameters;
import com.zoho.sheet2app.cstore.operation.update.OperationConstants;
import com.zoho.sheet2app.cstore.operation.update.OperationResultTable;
import com.zoho.sheet2app.cstore.operation.update.OperationsManager;
import com.zoho.sheet2app.external.creator.action.ZCRActions;
import com.zoho.sheet2app.importer.LocaleConstants;
import com.zoho.sheet2app.util.MessageResourcesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import redis.clients.jedis.Jedis;

public class DataCleaningRequestUtils {

    /**
     * This method stores the json array corresponding to parameter
     * 'replaceRows' in the form of a Hash Map for ease of use.
     * Each key of the hash map is a column position.
     * Each value of the hash map is a tree map storing row id and the corresponding replacement value.
     * @param replaceRowsArray
     * @return
     * @throws JSONException
     */
    public static HashMap<Integer, TreeMap<Integer, String>> createReplaceRowsMap(JSONArray replaceRowsArray) throws JSONException {
    	// LinkedHashMap keeps columns in first-seen order, and each TreeMap keeps row ids
    	// ascending. Example: [{rowId:5, columns:[{col:2,v:"a"}]}, {rowId:3,
    	// columns:[{col:2,v:"b"},{col:0,v:"c"}]}] gives {2:{3:"b",5:"a"}, 0:{3:"c"}}.
    	HashMap<Integer, TreeMap<Integer, String>> replaceRowsMap = new LinkedHashMap<>();
        for(int row = 0; row < replaceRowsArray.length(); row++) {
            JSONObject rowJSON = replaceRowsArray.getJSONObject(row);
            // rowId and columns are required; if either key is missing, org.json throws
            // JSONException, which this method passes on.
            int rowId = rowJSON.getInt("rowId");
            JSONArray columnValuesArray = rowJSON.getJSONArray("columns");
            for(int col = 0; col < columnValuesArray.length(); col++) {
                JSONObject colJSON = columnValuesArray.getJSONObject(col);
                int colPos = colJSON.getInt("col");
                String val = colJSON.getString(DataCleaningRequestParameters.VALUE);
                TreeMap<Integer, String> cellValuesMap = null;
                if(replaceRowsMap.containsKey(colPos)){
                	cellValuesMap = replaceRowsMap.get(colPos);
                }else{
                	cellValuesMap = new TreeMap<>();
                }
                // A repeated rowId for the same column overwrites the earlier value, so the last
                // one in the array wins.
                cellValuesMap.put(rowId, val);
                // Putting the map back matters only for a new TreeMap; for an existing one it
                // stores the same object again.
                replaceRowsMap.put(colPos, cellValuesMap);
            }
        }

        return replaceRowsMap;
    }
    
    /**
     * This method returns the list of indexes from a JSONArray of indexes
     * representing indexes in the form "row" : "1", "sr" : "1", "er" : "10"
     * @param indexes JSONArray of single rows or start/end row ranges
     * @return
     * @throws JSONException
     */
    public static ArrayList<Integer> getIndexesArray(JSONArray indexes) throws JSONException{
		JSONObject rowInfo;
		ArrayList<Integer> indexesArray = new ArrayList<>();
		for(int i = 0; i < indexes.length(); i++){
			rowInfo = indexes.getJSONObject(i);
			// A single row key takes precedence. Otherwise both sr and er must be present, and an
			// object with neither is skipped without error.
			if(rowInfo.has(DataCleaningRequestParameters.ROW_INT)){
				indexesArray.add(rowInfo.getInt(DataCleaningRequestParameters.ROW_INT));
			}else if(rowInfo.has("sr") && rowInfo.has("er")){
				int sr = rowInfo.getInt("sr");
				int er = rowInfo.getInt("er");
				// The range is inclusive: sr 3, er 5 adds 3, 4 and 5, while sr greater than er
				// adds nothing. Indexes are neither sorted nor deduplicated.
				for(int index = sr; index <= er; index++){
					indexesArray.add(index);
				}
			}
		}
		return indexesArray;
	}
    
    public static OperationResultTable insertEmptyColumnsForAddressSplit(Jedis client, String storeId, String tableId, int col)
    throws Exception{
    	// The new columns start at the split column's current position index, and startPos
    	// advances after each insert.
    	int startPos = RedisDataStoreColumn.getColumnPositionIndex(client, storeId, tableId, col);
    	List<OperationResultTable> oprtList = new ArrayList<OperationResultTable>();
    	ArrayList<String> values;
        InsertColumnParameters parameters;
    	String[] ADDRESS_SUBTYPES = new String[] { "Address Line 1", "Address Line 2", "City / District",
    			"State / Province", "Postal Code", "Country" };
    	OperationResultTable oprt;
    	ArrayList<Integer> columnIds = new ArrayList<Integer>();
    	Object result;
    	for (int i = 0; i < ADDRESS_SUBTYPES.length; i++) {
    		// Don't create a new column for Address line 2.
    		if (i == 1) {
    			continue;
    		}
    		values = new ArrayList<String>();
    		// Each new column is created with an empty value list and the display name from
    		// ADDRESS_SUBTYPES.
    		parameters = new InsertColumnParameters(storeId, tableId, startPos++, ADDRESS_SUBTYPES[i], values);
    		oprt = OperationsManager.execute(client, OperationConstants.INSERT_COLUMN,
    		        parameters, null);
    		oprtList.add(oprt);
    		result = oprt.getResult();
    		// A null result adds no id. The five get calls below need all five inserts to have
    		// returned an id; otherwise get throws IndexOutOfBoundsException.
    		if(result != null){
    			columnIds.add((Integer)result);
    		}
    	}
    	// The hash key is built from the first new column's id, so table t1 with first id 40 gives
    	// nested_hdr:t1:40.
    	String nestedHeaderKey = "nested_hdr" + ":" + tableId
    			+ ":" + columnIds.get(0);
    	// The original column's name becomes the nestedHeader label above the five subcolumns.
    	String headerValue = RedisDataStoreColumn.getColumnName(client, storeId,
    			tableId, col);
    	HashMap<String, String> nestedHeaderMap = new HashMap<String, String>();
    	nestedHeaderMap.put("nestedHeader", headerValue);
    	int startId = 0;
    	nestedHeaderMap.put("ADDRESS_LINE1",
    			String.valueOf(columnIds.get(startId++)));
    	nestedHeaderMap.put("DISTRICT_CITY",
    			String.valueOf(columnIds.get(startId++)));
    	nestedHeaderMap.put("STATE_PROVINCE",
    			String.valueOf(columnIds.get(startId++)));
    	nestedHeaderMap.put("POSTAL_CODE",
    			String.valueOf(columnIds.get(startId++)));
    	nestedHeaderMap.put("COUNTRY",
    			String.valueOf(columnIds.get(startId++)));
    	OperationResultTable oprt1 = new OperationResultTable(storeId, tableId);
    	// The header hash is written through its own OperationResultTable and committed at once.
    	// It is then merged with the inserts so all of them come back as one operation.
    	TemporaryStorageManager.addKeyToStore(oprt1, client,
    			storeId, nestedHeaderKey, nestedHeaderMap);
    	OperationsManager.commitOperation(client, oprt1, null);
    	oprtList.add(oprt1);
    	@SuppressWarnings("unused")
        String description = "Address column is split";
    	OperationResultTable mergedOprt = OperationsManager
    			.mergeOperations(oprtList);
    	// Replacing the merged result with columnIds lets callers read the five new ids in subtype
    	// order.
    	mergedOprt.setResult(columnIds);
    	return mergedOprt;
    }
    
    public static ArrayList<Integer> getAddressSubfieldIdList(JSONObject nestedHeader){
    	String[] ADDRESS_SUBTYPES = new String[] { "ADDRESS_LINE1", "ADDRESS_LINE2", "DISTRICT_CITY",
		"STATE_PROVINCE", "POSTAL_CODE", "COUNTRY" };
		ArrayList<Integer> columnIds = new ArrayList<Integer>();
		for (int i = 0; i < ADDRESS_SUBTYPES.length; i++) {
			// Address line 2 has no column of its own.
			if (i == 1) {
				continue;
			}
			// getInt throws JSONException if any of the five keys is missing; the returned order
			// matches the ids from insertEmptyColumnsForAddressSplit.
			columnIds.add(nestedHeader.getInt(ADDRESS_SUBTYPES[i]));
		}
		return columnIds;
	}
    
    public static void insertAddressColumns(Jedis client, String storeId, String tableId,
            JSONArray addresses, ArrayList<Integer> columnIdList) throws Exception{
    	String[] ADDRESS_SUBTYPES = new String[] { "ADDRESS_LINE1", "ADDRESS_LINE2",
    			"DISTRICT_CITY", "STATE_PROVINCE", "POSTAL_CODE",
    			"COUNTRY" };
    	
    	int col = 0, columnId;
    	JSONObject address;
    	TreeMap<Integer, String> valuesMap;
    	ReplaceParameters parameters1;
		for (int i = 0; i < ADDRESS_SUBTYPES.length; i++) {
			// Address line 2 has no column of its own.
			if (i == 1) {
				continue;
			}
			// col advances only for subtypes that are written, so DISTRICT_CITY at i = 2 takes
			// columnIdList index 1; the list must hold at least five ids in that order.
			columnId = columnIdList.get(col++);
			valuesMap = new TreeMap<Integer, String>();
			for (int index = 0; index < addresses.length(); index++) {
				address = addresses.getJSONObject(index);
				// Each address needs an integer id, the row id its value is stored under. A
				// missing subfield is written as an empty string, a repeated id keeps the last
				// address, and ADDRESS_LINE2 values are never written.
				valuesMap.put(address.getInt("id"),
						address.optString(ADDRESS_SUBTYPES[i], ""));
			}
			parameters1 = new ReplaceParameters(storeId, tableId, columnId,
					valuesMap);
			// There is one REPLACE_BY_ID_MAP operation per subcolumn, five in all, and each covers
			// every address.
			OperationsManager.execute(client,
					OperationConstants.REPLACE_BY_ID_MAP, parameters1, null);
		}
    }
    
    public static Properties getColumnPropertiesForRequest(HttpServletRequest request, String storeId, String typeName){
    	Properties properties = null;
    	// A null typeName returns null, and so does a lookup type whose dvJSON parameter is
    	// absent.
    	if(typeName != null){
    		if ("SINGLE_SELECT_LOOKUP".equals(typeName)
    				|| "MULTI_SELECT_LOOKUP".equals(typeName)) {
    			JSONObject dvJSON = null;
    			String dvJSONParam = request.getParameter(DataCleaningRequestParameters.VALIDATION_JSON);
    			if (dvJSONParam != null) {
    			    dvJSON = new JSONObject(dvJSONParam);
    			    // The source object must carry sid, tid and col integers that name the
    			    // lookup's parent column.
    			    properties = getLookupColumnProperties(storeId,
    			            typeName, dvJSON.getJSONObject(DataCleaningRequestParameters.SOURCE_JSON));
    			}
			} else {
				String dateOrder = request.getParameter(DataCleaningRequestParameters.DATE_FORMAT);
				// The format parameter may be absent; when getDateFormat gives null, setFormat is
				// never called for DATE and DATE_TIME.
				DateFormats dateFormat = com.zoho.sheet2app.validator.ValidatorUtils.getDateFormat(dateOrder);
				properties = getColumnProperties(typeName, dateFormat);
			}
    	}
    	return properties;
    }
    
	/**
	 * Validates the cell value. If empty, no need of validation. Returns true.
	 * 
	 * @param properties
	 * @param value
	 * @return
	 */
	public static boolean validateCellValue(Properties properties, String value){
		boolean isValid = true;
		// The single & evaluates both null checks, and && then stops before trim when either is
		// null. Null properties, a null value and an empty or whitespace-only value all count as
		// valid.
		if((properties != null) & (value != null) && (value.trim().length() != 0)){
			isValid = ValidatorUtils.isValidCellValue(properties, value);
		}
		return isValid;
	}
	
	/**
	 * Returns the Properties object depending on the data type name specified for a dirty column
	 * 
	 * @param dataTypeName
	 * @param dateFormat
	 * @return
	 */
	private static Properties getColumnProperties(String dataTypeName, DateFormats dateFormat) {

		Properties columnProperties = null;
		// dataTypeName must not be null here, because a switch on a null String throws
		// NullPointerException; getColumnPropertiesForRequest checks for null before calling.
		switch (dataTypeName) {
		case "SINGLE_LINE":
		case "TEXT":
		case "DROP_DOWN":
		case "RADIO_BUTTON":
			columnProperties = new TextProperties();
			break;
		// Each case only sets a flag on its base Properties, so CURRENCY and PERCENT both give a
		// plain DecimalProperties.
		case "MULTI_SELECT_LIST":
		case "MULTI_SELECT_CHECKBOX":
			columnProperties = new TextProperties();
			((TextProperties) columnProperties).setMultiselect(true);
			break;
		case "RICH_TEXT":
		case "MULTI_LINE":
			columnProperties = new TextProperties();
			((TextProperties) columnProperties).setMultiline(true);
			break;
		case "PHONE_NUMBER":
			columnProperties = new TextProperties();
			((TextProperties) columnProperties).setPhoneNumber(true);
			break;
		case "EMAIL":
			columnProperties = new TextProperties();
			((TextProperties) columnProperties).setEmail(true);
			break;
		case "NUMBER":
			columnProperties = new NumberProperties();
			break;
		case "PERCENT":
		case "CURRENCY":
		case "DECIMAL":
			columnProperties = new DecimalProperties();
			break;
		case "DECISION_BOX":
			columnProperties = new BooleanProperties();
			break;
		case "DATE":
			columnProperties = new DateProperties();
			if (dateFormat != null) {
				((DateProperties) columnProperties).setFormat(dateFormat);
			}
			break;
		case "DATE_TIME":
			columnProperties = new DateProperties();
			((DateProperties) columnProperties).setHasTime(true);
			if (dateFormat != null) {
				((DateProperties) columnProperties).setFormat(dateFormat);
			}
			break;
		case "TIME":
			// TIME ignores dateFormat, unlike DATE and DATE_TIME.
			columnProperties = new DateProperties();
			((DateProperties) columnProperties).setTime(true);
			break;
		}

		// Any type name not listed, lookup names included, falls back to plain text validation.
		if (columnProperties == null) {
			columnProperties = new TextProperties();
		}

		return columnProperties;
	}

	/**
	 * Returns the invalid error message for a specific column Properties object
	 * 
	 * @param properties
	 * @param locale
	 * @return
	 */
	public static String getInvalidDataMessage(Properties properties, LocaleConstants locale) {
		String msg = null;
		if (properties != null) {
			if (properties instanceof TextProperties) {
				TextProperties textProperties = (TextProperties) properties;
				// Email is checked before phone number, and both before the general single-line
				// message.
				if (textProperties.isEmail()) {
					msg = MessageResourcesUtil.getErrorMessage(DataCleaningMessages.INVALID_EMAIL_VALUE, locale);
					return msg;
				} else if (textProperties.isPhoneNumber()) {
					msg = MessageResourcesUtil.getErrorMessage(DataCleaningMessages.INVALID_PHONE_NUMBER_VALUE, locale);
					return msg;
				}
				msg = MessageResourcesUtil.getErrorMessage(DataCleaningMessages.INVALID_SINGLE_LINE_VALUE, locale);
			} else if (properties instanceof DecimalProperties) {
				msg = MessageResourcesUtil.getErrorMessage(DataCleaningMessages.INVALID_DECIMAL_VALUE, locale);
			} else if (properties instanceof NumberProperties) {
				msg = MessageResourcesUtil.getErrorMessage(DataCleaningMessages.INVALID_NUMBER_VALUE, locale);
			} else if (properties instanceof DateProperties) {
				DateFormats format = ((DateProperties) properties).getFormat();
				// With no format set, DMY is shown as the expected format in the {0} placeholder.
				String formatString = format == null ? DateFormats.DMY.toString() : format.toString();
				// hasTime is checked before time, so an object with both flags gets the date-time
				// message.
				if (((DateProperties) properties).isHasTime()) {
					msg = MessageResourcesUtil.getErrorMessage(DataCleaningMessages.INVALID_DATE_TIME_VALUE, locale)
							.replace("{0}", formatString);
				} else if (((DateProperties) properties).isTime()) {
					msg = MessageResourcesUtil.getErrorMessage(DataCleaningMessages.INVALID_TIME_VALUE, locale).replace("{0}",
							formatString);
				} else {
					msg = MessageResourcesUtil.getErrorMessage(DataCleaningMessages.INVALID_DATE_VALUE, locale).replace("{0}",
							formatString);
				}
			} else if (properties instanceof BooleanProperties) {
				msg = MessageResourcesUtil.getErrorMessage(DataCleaningMessages.INVALID_BOOLEAN_VALUE, locale);
			} else if (properties instanceof LookupProperties) {
				msg = MessageResourcesUtil.getErrorMessage(DataCleaningMessages.INVALID_LOOKUP_VALUE, locale);
			}
		}

		// Null properties or an unmatched Properties type give a null message.
		return msg;
	}
	
	/**
	 * Returns the Lookup Properties object depending on the values specified in the validation json.
	 * 
	 * @param storeId
	 * @param dataTypeName
	 * @param source
	 * @return
	 */
	public static Properties getLookupColumnProperties(String storeId,
			String dataTypeName, JSONObject source) {
		int parentSection = source.getInt(DataCleaningRequestParameters.SECTION_INDEX_INT);
		int parentTable = source.getInt(DataCleaningRequestParameters.TABLE_INDEX_INT);
		int parentCol = source.getInt(DataCleaningRequestParameters.COL_INT);
		// The parent table id is derived from the section and table indexes, while the lookup also
		// keeps parentSection and parentCol as plain numbers.
		String parentTableId = RedisDataStore.getRedisTableId(parentSection, parentTable);
		LookupProperties properties = new LookupProperties(storeId,
		        parentSection, parentCol, parentTableId);
		// Any other name leaves setSingleSelect uncalled.
		switch (dataTypeName) {
		case "SINGLE_SELECT_LOOKUP":
			properties.setSingleSelect(true);
			break;
		case "MULTI_SELECT_LOOKUP":
			properties.setSingleSelect(false);
			break;
		}

		return properties;
	}
	
	public static String getCurrentDateFormat(String dataStoreKey, DataType comp) {
		try {
			String dateformat = ZCRActions.getAppDateFormat(dataStoreKey);
			if (dateformat != null) {
				// Only DATE_TIME gets a time part: app format dd/MM/yyyy becomes dd/MM/yyyy
				// HH:mm:ss, while DATE and other types get the app format unchanged.
				if (comp == DataType.DATE_TIME) {
					dateformat += " HH:mm:ss";
				}

				return dateformat;
			}
		} catch (Exception e) {
		}

		// This is reached when the app format is null or its lookup throws. Here DATE gets
		// dd-MMM-yyyy, and every other type, not only DATE_TIME, gets the version with time.
		return comp == DataType.DATE ? "dd-MMM-yyyy" : "dd-MMM-yyyy HH:mm:ss";
	}
	
}
