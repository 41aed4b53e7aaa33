/*
 * Turns servlet requests into data-cleaning operations on a Redis-backed table store, and turns
 * their results into JSON responses. Each public action reads its parameters from the
 * HttpServletRequest and returns null when storeId, tableId or a required parameter is missing.
 * Otherwise it builds the matching parameters object and runs it through OperationsManager.execute
 * with the shared CALLBACK. OperationResultTable.getResult returns an untyped object, which each
 * action casts to what its operation yields: a cell list, a count, a set of row indexes or a list
 * of column ids. Value checks go through DataCleaningRequestUtils and response shapes through
 * DataCleaningResponseUtils. Multi-step actions run their steps with a null callback, record them
 * together through VersionManager.createVersion, and UndoRedoUtil replays those records.
 */
package com.zoho.sheet2app.action;

import com.zoho.sheet2app.action.util.DataCleaningRequestUtils;
import com.zoho.sheet2app.action.util.DataCleaningResponseUtils;
import com.zoho.sheet2app.cstore.DataType;
import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.cstore.RedisDataStoreTable;
import com.zoho.sheet2app.cstore.ReplaceOptions;
import com.zoho.sheet2app.cstore.column.properties.Properties;
import com.zoho.sheet2app.cstore.column.properties.TextProperties;
import com.zoho.sheet2app.validator.datetime.DateFormats;
import com.zoho.sheet2app.validator.datetime.properties.DateTimeConversionProperties;
import com.zoho.sheet2app.cstore.ext.version.UndoRedoUtil;
import com.zoho.sheet2app.cstore.ext.version.VersionCreationCallback;
import com.zoho.sheet2app.cstore.ext.version.VersionManager;
import com.zoho.sheet2app.cstore.operation.Analysis;
import com.zoho.sheet2app.cstore.operation.TextCaseType;
import com.zoho.sheet2app.cstore.operation.parameters.CopyColumnParameters;
import com.zoho.sheet2app.cstore.operation.parameters.FillMissingParameters;
import com.zoho.sheet2app.cstore.operation.parameters.FilterActionParameters;
import com.zoho.sheet2app.cstore.operation.parameters.MergeColumnsParameters;
import com.zoho.sheet2app.cstore.operation.parameters.RemoveColumnsParameters;
import com.zoho.sheet2app.cstore.operation.parameters.RemoveRowsParameters;
import com.zoho.sheet2app.cstore.operation.parameters.ReplaceParameters;
import com.zoho.sheet2app.cstore.operation.parameters.SortParameters;
import com.zoho.sheet2app.cstore.operation.parameters.SplitColumnParameters;
import com.zoho.sheet2app.cstore.operation.parameters.StandardizeDateParameters;
import com.zoho.sheet2app.cstore.operation.parameters.TextTransformationParameters;
import com.zoho.sheet2app.cstore.operation.update.OperationCallback;
import com.zoho.sheet2app.cstore.operation.update.OperationConstants;
import com.zoho.sheet2app.cstore.operation.update.OperationResultTable;
import com.zoho.sheet2app.cstore.operation.update.OperationsManager;
import com.zoho.sheet2app.cstore.reference.Cell;
import com.zoho.sheet2app.external.creator.CreatorAPIParameters;
import com.zoho.sheet2app.external.creator.CreatorAPIUtils;
import com.zoho.sheet2app.external.creator.DataCategory;
import com.zoho.sheet2app.external.creator.FormFieldTypeMap;
import com.zoho.sheet2app.external.creator.ZCRImportUtils;
import com.zoho.sheet2app.external.creator.action.ZCRActions;
import com.zoho.sheet2app.importer.LocaleConstants;
import com.zoho.sheet2app.service.OAuthUtil;
import com.zoho.sheet2app.service.constants.SheetAppConstants;
import com.zoho.sheet2app.util.MessageResourcesUtil;
import com.zoho.sheet2app.util.zlabs.address.AddressExtractorUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import redis.clients.jedis.Jedis;

/**
 * 
 * Class to hold all data cleaning actions
 *
 */
public class DataCleaningActions 
{
	/**
	 * Used only to log how long each address-parsing batch takes in _runAddressParserAPI.
	 */
	private static final Logger LOGGER = Logger.getLogger(DataCleaningActions.class.getName());

	/**
	 * Handed to every single-step operation. It is a VersionCreationCallback only when
	 * SheetAppConstants.ENABLE_DFS is set at class load and null otherwise, so the choice is fixed
	 * for the life of the class.
	 */
	private static final OperationCallback CALLBACK = SheetAppConstants.ENABLE_DFS ? new VersionCreationCallback() : null;

	
	/**
	 * Sorts the table by one column and returns the new row order as a JSONArray. It returns null
	 * when an id or col is missing or the operation gives no result. Values compare as TEXT unless
	 * typeName maps to a category whose name is also a DataType constant.
	 */
	public static Object sortColumn(Jedis client, HttpServletRequest request, String storeId, String tableId) throws Exception 
	{
		Object responseObject = null;
		try
		{
			String col = request.getParameter("col");
			if(storeId != null && tableId != null && col != null)
			{
				String typeName = request.getParameter("typeName");
				DataType columnDataType = DataType.TEXT;
				if(typeName != null)
				{
					try
					{
						// The DataCategory's string form is looked up among DataType names. If
						// there is no match, or the category is null (String.valueOf gives
						// "null"), valueOf throws IllegalArgumentException, the empty catch
						// absorbs it and the sort stays TEXT.
						DataCategory category = FormFieldTypeMap.getCategory(typeName);
						columnDataType = DataType.valueOf(String.valueOf(category));
					}
					catch(IllegalArgumentException e)
					{
					}
				}
				String orderParam = request.getParameter("sortOrder");
				// Only the exact, case-sensitive string "DESC" gives -1. An absent value, "desc"
				// or anything else keeps ascending order 1.
				int order = 1; //ASC
				if("DESC".equals(orderParam))
				{
					order = -1;
				}
				// A non-numeric col makes Integer.parseInt throw NumberFormatException, which
				// reaches the caller before any operation runs.
				SortParameters parameters = new SortParameters(storeId, tableId, Integer.parseInt(col), columnDataType, order);
				OperationResultTable resultTable = OperationsManager.execute(client, OperationConstants.SORT, parameters, CALLBACK);
				Object result = resultTable.getResult();
				if(result != null)
				{
					// The cast relies on SORT yielding a Set of row indexes. The JSONArray follows
					// that set's iteration order, so the Set the operation returns decides the row
					// order sent back.
					@SuppressWarnings("unchecked")
					Set<Integer> rowOrderIndexes = (Set<Integer>)result;
					responseObject = new JSONArray(rowOrderIndexes );
				}
			}
		}
		catch(Exception e)
		{
			throw e;
		}
		return responseObject;
	}

	
	/**
	 * Replaces fv with frv at one of four scopes, chosen by which of row and col are present, and
	 * returns a JSONArray describing the changed cells. Unlike sortColumn, col may be absent here.
	 * When typeName resolves to column properties, frv is validated first, and an invalid value
	 * returns a failure JSON with valid=false and a localized message, replacing nothing.
	 */
	public static Object findAndReplace(Jedis client, HttpServletRequest request, String storeId, String tableId) throws Exception 
	{
		Object responseObject = null;
		try
		{
			String col = request.getParameter("col");
			if(storeId != null && tableId != null)
			{
				String rowId = request.getParameter("row");
				String fv = request.getParameter("v"); //need not be trimmed as there can be fv with leading / trailing spaces
				String frv = request.getParameter("rv");
				boolean multiselect = false;
				String typeName = request.getParameter("typeName");
				if(typeName != null)
				{
					// Properties may come back null, in which case neither the validity check nor
					// the multiselect lookup runs.
					Properties properties = DataCleaningRequestUtils.getColumnPropertiesForRequest(request, storeId, typeName);
					if(properties != null )
					{
						boolean isValid = DataCleaningRequestUtils.validateCellValue(properties, frv);
						if(!isValid)
						{
							responseObject = DataCleaningResponseUtils.getFailureJSON();
							((JSONObject) responseObject).put("valid", false);
							((JSONObject) responseObject).put("failure", DataCleaningRequestUtils.getInvalidDataMessage(properties, ZCRActions.getLocaleConstant(request.getLocale().getLanguage())));
							return responseObject;
						}
						// Only text properties carry the multiselect flag. It has an effect below
						// only when wholeWord is sent.
						if(properties instanceof TextProperties)
						{
							TextProperties txtProperties = (TextProperties)properties;
							multiselect = txtProperties.isMultiselect();
						}							
					}
				}
				String matchCaseParam = request.getParameter("matchCase");
				String wholeWordParam = request.getParameter("wholeWord");
				String isLeading = request.getParameter("leadingOnly");
				String isTrailing = request.getParameter("trailingOnly");
								
				ReplaceOptions options = new ReplaceOptions();
				if(matchCaseParam != null)
				{
					// Boolean.valueOf is true only for "true", ignoring case, so any other value
					// sent sets the option to false. An absent parameter leaves whatever
					// ReplaceOptions starts with.
					options.setMatchCase(Boolean.valueOf(matchCaseParam));
				}
				if(wholeWordParam != null)
				{
					options.setWholeWordMatch(Boolean.valueOf(wholeWordParam));
					// For a multiselect text column, split-and-replace is turned on whenever
					// wholeWord is present, even when its value is "false".
					if(multiselect)
					{
						options.setSplitAndReplace(true);
					}
				}
				if(isLeading != null)
				{
					options.setLeadingOnly( Boolean.valueOf(isLeading));
				}
				if(isTrailing != null)
				{
					options.setTrailingOnly( Boolean.valueOf(isTrailing));
				}
				
				ReplaceParameters parameters = null; 
				ArrayList<Cell> cells = null;
				JSONArray replacedCells = new JSONArray();
				OperationResultTable oprt = null;
				
				// Scope choice: row and col give REPLACE_CELL, row alone gives REPLACE_IN_ROW with
				// a null column, neither gives REPLACE_IN_TABLE, and col alone gives
				// REPLACE_IN_COL. For example, row=5 with no col runs REPLACE_IN_ROW on row 5.
				if(rowId != null && col != null) //cell
				{
					// The column is boxed as an Integer to match the constructor whose column
					// argument the row-scope branch passes as null.
					parameters = new ReplaceParameters(storeId, tableId, Integer.valueOf(Integer.parseInt(col)), Integer.parseInt(rowId), fv, frv, options);
					oprt = OperationsManager.execute(client, OperationConstants.REPLACE_CELL, parameters, CALLBACK);
				}
				else if (rowId != null && col == null) //row
				{
					parameters = new ReplaceParameters(storeId, tableId, null, Integer.parseInt(rowId), fv, frv, options);
					oprt = OperationsManager.execute(client, OperationConstants.REPLACE_IN_ROW, parameters, CALLBACK);
				}
				else if(rowId == null && col == null) //Table
				{
					parameters = new ReplaceParameters(storeId, tableId, fv, frv, options);
					oprt = OperationsManager.execute(client, OperationConstants.REPLACE_IN_TABLE, parameters, CALLBACK);
				}
				else //col
				{
					parameters = new ReplaceParameters(storeId, tableId, Integer.parseInt(col), fv, frv, options);
					oprt = OperationsManager.execute(client, OperationConstants.REPLACE_IN_COL, parameters, CALLBACK);
				}

				// When the operation gives no result, the response is the empty JSONArray created
				// above rather than null.
				Object result = oprt.getResult();
				if(result != null)
				{
					cells = (ArrayList<Cell>)result;
					replacedCells = DataCleaningResponseUtils.getReplaceCellsInfo(cells);
				}
				responseObject = replacedCells;
			}
		}
		catch(Exception e)
		{
			throw e;
		}
		return responseObject;
	}


	/**
	 * Builds a lookup map from replaceCellsJSON, an array of objects with v and rv. It hands the
	 * map for one column to REPLACE_BY_VALUES_MAP and returns the changed cells as a JSONArray, or
	 * an empty array when there is no result.
	 */
	public static Object replaceCellValues(Jedis client, HttpServletRequest request, String storeId, String tableId) throws Exception 
	{
		Object responseObject = null;
		try
		{
			String col = request.getParameter("col");
			String replaceCellsJSON = request.getParameter("replaceCellsJSON");
			if(storeId != null && tableId != null && col != null && replaceCellsJSON != null)
			{
				HashMap<String, String> replaceValuesMap = new HashMap<String, String>();
				JSONArray replaceCellsArray = new JSONArray(replaceCellsJSON);
				for(int i=0; i<replaceCellsArray.length(); i++)
				{
					JSONObject replace = replaceCellsArray.getJSONObject(i);
					// Both sides are trimmed, so " a" and "a" collapse into one key, and for
					// duplicate keys the later rv wins because HashMap.put overwrites. If v or rv
					// is missing, getString throws and the action stops before anything runs.
					replaceValuesMap.put( replace.getString("v").trim(), replace.getString("rv").trim());
				}
				ReplaceParameters parameters = new ReplaceParameters( storeId, tableId, Integer.parseInt(col), replaceValuesMap );

				OperationResultTable oprt = OperationsManager.execute(client, OperationConstants.REPLACE_BY_VALUES_MAP, parameters, CALLBACK);
				Object result = oprt.getResult();
				ArrayList<Cell> cells = null;
				JSONArray replacedCells = new JSONArray();
				if(result != null)
				{
					cells = (ArrayList<Cell>) result;
					replacedCells = DataCleaningResponseUtils.getReplaceCellsInfo(cells);
				}
				responseObject = replacedCells;
			}
		}
		catch(Exception e)
		{
			throw e;
		}
		return responseObject;
	}
	
	
	
	/**
	 * Sets values by row id in one column: each input object pairs a value with a rowsId array,
	 * and every listed id maps to that value. The response is {"SUCCESS": n}, where n is the
	 * Integer count from REPLACE_BY_ID_MAP, or 0 when it gives no result.
	 */
	public static Object replaceCellById(Jedis client, HttpServletRequest request, String storeId, String tableId) throws Exception 
	{
		Object responseObject = null;
		try
		{
			String col = request.getParameter("col");
			String replaceCellsByIdJSON = request.getParameter("replaceCellsByIdJSON");
			if(storeId != null && tableId != null && col != null && replaceCellsByIdJSON != null)
			{
				// The TreeMap hands row ids to the operation in ascending order. A row id listed
				// twice keeps the later value: [{rowsId:[3,7],value:"x"},{rowsId:[7],value:"y"}]
				// gives {3:"x", 7:"y"}.
				TreeMap<Integer, String> replaceValuesMap = new TreeMap<Integer, String>();
				JSONArray replaceCellsArray = new JSONArray(replaceCellsByIdJSON);
				for(int i=0; i<replaceCellsArray.length(); i++)
				{
					JSONObject replace = replaceCellsArray.getJSONObject(i);
					JSONArray rowsId = replace.getJSONArray("rowsId");
					String v = replace.getString("value");
					for(int idx=0; idx<rowsId.length(); idx++)
					{
						replaceValuesMap.put( rowsId.getInt(idx), v);						
					}					
				}
				ReplaceParameters parameters = new ReplaceParameters( storeId, tableId, Integer.parseInt(col), replaceValuesMap );
				OperationResultTable oprt = OperationsManager.execute(client, OperationConstants.REPLACE_BY_ID_MAP, parameters, CALLBACK);
				Object result = oprt.getResult();
				int noOfCells = 0;
				if(result != null)
				{
					noOfCells = (Integer)result;
				}
				responseObject = new JSONObject().put("SUCCESS", noOfCells);
			}
		}
		catch(Exception e)
		{
			throw e;
		}
		return responseObject;
	}
	
	
	/**
	 * Writes one edited value cv at row id row and column col, using the same REPLACE_BY_ID_MAP
	 * path as replaceCellById with a single-entry map. A non-blank value with a typeName is
	 * validated first, and an invalid one returns a failure JSON without writing. Success JSON
	 * comes back only when exactly one cell changed.
	 */
	public static Object submitCellById(Jedis client, HttpServletRequest request, String storeId, String tableId) throws Exception 
	{
		Object responseObject = null;
		try
		{
			String col = request.getParameter("col");
			String row = request.getParameter("row");
			String value = request.getParameter("cv");
			if(storeId != null && tableId != null && value != null && col != null && row != null)
			{
				String typeName = request.getParameter("typeName");
				// The trim-length test is what lets blank input such as "   " skip validation and
				// be written as sent.
				if(typeName != null && value != null && value.trim().length() != 0)
				{
					Properties properties = DataCleaningRequestUtils.getColumnPropertiesForRequest(request, storeId, typeName);
					boolean isValid = DataCleaningRequestUtils.validateCellValue(properties, value);
					if(!isValid)
					{
						responseObject = DataCleaningResponseUtils.getFailureJSON();	
						((JSONObject) responseObject).put("valid", false);
						((JSONObject) responseObject).put("failure", DataCleaningRequestUtils.getInvalidDataMessage(properties, ZCRActions.getLocaleConstant(request.getLocale().getLanguage())));
						return responseObject;
					}
				}
			
				TreeMap<Integer, String> replaceValuesMap = new TreeMap<Integer, String>();
				replaceValuesMap.put(Integer.parseInt(row), value);
				ReplaceParameters parameters = new ReplaceParameters( storeId, tableId, Integer.parseInt(col), replaceValuesMap );
				OperationResultTable oprt = OperationsManager.execute(client, OperationConstants.REPLACE_BY_ID_MAP, parameters, CALLBACK);
				Object result = oprt.getResult();
				int noOfCells = 0;
				if(result != null)
				{
					noOfCells = (Integer)result;
				}
				// A count other than 1, including 0, leaves responseObject null instead of a
				// failure JSON.
				if(noOfCells == 1)
				{
					responseObject = DataCleaningResponseUtils.getSuccessJSON();
				}
			}
		}
		catch(Exception e)
		{
			throw e;
		}
		return responseObject;
	}
	
	
	
	/**
	 * Fills the blank cells of a column with rv after checking rv against the column's properties.
	 * Unlike findAndReplace, typeName is passed on even when absent. Success gives {"FILLED": n}.
	 * An invalid rv runs nothing and gives FILLED 0 with invalid true and a failure message.
	 */
	public static Object fillMissingValues(Jedis client, HttpServletRequest request, String storeId, String tableId) throws Exception 
	{
		Object responseObject = null;
		try
		{
			String col = request.getParameter("col");
			String fillValue = request.getParameter("rv");
			String typeName = request.getParameter("typeName");
			if(storeId != null && tableId != null && col != null && fillValue != null )
			{
				Properties properties = DataCleaningRequestUtils.getColumnPropertiesForRequest(request, storeId, typeName);
				boolean isValid = DataCleaningRequestUtils.validateCellValue(properties, fillValue);
				int editedCnt = 0;
				if(isValid)
				{
					FillMissingParameters parameters = new FillMissingParameters( storeId, tableId, Integer.parseInt(col), fillValue );
					OperationResultTable oprt = OperationsManager.execute(client, OperationConstants.FILL_MISSING_WITH_VALUE, parameters, CALLBACK);
					Object result = oprt.getResult();
					if(result != null)
					{
						editedCnt = (Integer)result;
					}
					responseObject = new JSONObject().put("FILLED", editedCnt);
				}
				else
				{
					LocaleConstants locale = ZCRActions.getLocaleConstant(request.getLocale().getLanguage());
					// The message is the type's invalid-data text, a space, then the localized
					// INVALID_FILL_VALUE_SUFFIX message, both in the request locale.
					String msg = DataCleaningRequestUtils.getInvalidDataMessage(properties, locale) + " " + MessageResourcesUtil.getErrorMessage("INVALID_FILL_VALUE_SUFFIX", locale);
					responseObject = new JSONObject().put("FILLED", editedCnt).put("invalid", true).put("failure", msg);
				}
			}
		}
		catch(Exception e)
		{
			throw e;
		}
		return responseObject;
	}
	
	
	
	/**
	 * Computes the column average and fills blank cells with it unless fill says otherwise. The
	 * computed value is always returned under v, so a caller can preview it, and FILLED appears
	 * only when the fill actually ran.
	 */
	public static Object fillBlanksWithAverage(Jedis client, HttpServletRequest request, String storeId, String tableId) throws Exception 
	{
		Object responseObject = null;
		try
		{
			String col = request.getParameter("col");
			JSONObject info = new JSONObject();
			if(storeId != null && tableId != null && col != null )
			{
				Double avg = Analysis.getAverage(client, storeId, tableId, Integer.parseInt(col));
				// The Double prints in decimal form such as "12.5". For a NUMBER column it is cut
				// with intValue, truncating toward zero, so 12.9 becomes "12" and -2.7 becomes
				// "-2".
				String replaceAvgVal = String.valueOf(avg);
				String type = request.getParameter("typeName");
				if(type != null) 
				{
					DataCategory category = FormFieldTypeMap.getCategory(type);
					// Any category other than exactly NUMBER keeps the full decimal string.
					if(category != null && "NUMBER".equals(category.toString()))
					{
						replaceAvgVal = String.valueOf(avg.intValue());
					}
				}

				info.put("v", replaceAvgVal);

				int editedCnt = 0;
				// An absent fill defaults to filling. Any value that Boolean.parseBoolean does not
				// read as "true", ignoring case, skips the fill.
				if(request.getParameter("fill") == null || Boolean.parseBoolean(request.getParameter("fill")))
				{
					FillMissingParameters parameters = new FillMissingParameters( storeId, tableId, Integer.parseInt(col), replaceAvgVal );
					OperationResultTable oprt = OperationsManager.execute(client, OperationConstants.FILL_MISSING_WITH_VALUE, parameters, CALLBACK);
					Object result = oprt.getResult();
					if(result != null)
					{
						editedCnt = (Integer)result;
					}
					info.put("FILLED", editedCnt);
				}
				responseObject = info;
			}
		}
		catch(Exception e)
		{
			throw e;
		}
		return responseObject;
	}
	
	
	/**
	 * Fills blanks with the value Analysis.getMostFrequent reports for the column, echoed back as
	 * v. With no such value nothing runs, FILLED is 0 and failure carries the localized
	 * NO_MAX_OCCURRENCE message.
	 */
	public static Object fillBlanksWithMostFrequent(Jedis client, HttpServletRequest request, String storeId, String tableId) throws Exception 
	{
		Object responseObject = null;
		try
		{
			String col = request.getParameter("col");
			if(storeId != null && tableId != null && col != null )
			{
				String frequentValue = Analysis.getMostFrequent(client, storeId, tableId, Integer.parseInt(col));
				int editedCnt = 0;
				if(frequentValue != null)
				{
					FillMissingParameters parameters = new FillMissingParameters( storeId, tableId, Integer.parseInt(col), frequentValue );
					OperationResultTable oprt = OperationsManager.execute(client, OperationConstants.FILL_MISSING_WITH_VALUE, parameters, CALLBACK);
					Object result = oprt.getResult();
					if(result != null)
					{
						editedCnt = (Integer)result;
					}
				}
				String msg = null;
				// editedCnt can only be nonzero when a value was found, so the message depends on
				// frequentValue alone. JSONObject.put with a null value removes the key, so v or
				// failure is simply absent when null.
				if(frequentValue == null && editedCnt == 0)
				{
					msg = MessageResourcesUtil.getErrorMessage("NO_MAX_OCCURRENCE", ZCRActions.getLocaleConstant(request.getLocale().getLanguage()));
				}
				responseObject = new JSONObject().put("FILLED", editedCnt).put("v", frequentValue).put("failure", msg);
			}
		}
		catch(Exception e)
		{
			throw e;
		}
		return responseObject;
	}
	
	
	/**
	 * Runs FILL_DOWN_MISSING on one column, using the FillMissingParameters constructor that takes
	 * no fill value, and reports {"FILLED": n}, with n 0 when there is no result.
	 */
	public static Object fillBlanksWithPreviousValue(Jedis client, HttpServletRequest request, String storeId, String tableId) throws Exception 
	{
		Object responseObject = null;
		try
		{
			String col = request.getParameter("col");
			if(storeId != null && tableId != null && col != null        )
			{
				int noOfCellsFilled = 0;
				FillMissingParameters parameters = new FillMissingParameters( storeId, tableId, Integer.parseInt(col));
				OperationResultTable oprt = OperationsManager.execute(client, OperationConstants.FILL_DOWN_MISSING, parameters, CALLBACK);
				Object result = oprt.getResult();
				if(result != null)
				{
					noOfCellsFilled = (Integer)result;
				}
				responseObject = new JSONObject().put("FILLED", noOfCellsFilled);
			}
		}
		catch(Exception e)
		{
			throw e;
		}
		return responseObject;
	}


	public static Object removeRowsWithBlanks(Jedis client, HttpServletRequest request, String storeId, String tableId) throws Exception 
	{
		Object responseObject = null;
		try
		{
			String col = request.getParameter("col");
			if(storeId != null && tableId != null && col != null )
			{
				int noOfRowsRemoved = 0;
				// The (String) cast on null selects the column-and-value overload of
				// RemoveRowsParameters. removeRows uses the index-list overload for the same
				// REMOVE_ROWS operation.
				RemoveRowsParameters parameters = new RemoveRowsParameters(storeId, tableId, Integer.parseInt(col), (String)null);
				OperationResultTable oprt = OperationsManager.execute(client, OperationConstants.REMOVE_ROWS, parameters, CALLBACK);
				Object result = oprt.getResult();
				if(result != null)
				{
					noOfRowsRemoved = (Integer)result;
				}
				responseObject = new JSONObject().put("removed", noOfRowsRemoved);
			}
		}
		catch(Exception e)
		{
			throw e;
		}
		return responseObject;
	}
	
	
	/**
	 * Runs UNESCAPE_HTML on one column and returns the changed cells in the same JSONArray shape
	 * as findAndReplace. The array is empty when there is no result.
	 */
	public static Object unescapeHTMLEntities(Jedis client, HttpServletRequest request, String storeId, String tableId) throws Exception 
	{
		Object responseObject = null;
		try
		{
			String col = request.getParameter("col");
			if(storeId != null && tableId != null && col != null        )
			{
				JSONArray replacedCellsInfo = new JSONArray();
				ArrayList<Cell> cells = null;
		
				TextTransformationParameters parameters = new TextTransformationParameters(storeId, tableId, Integer.parseInt(col), null);
				OperationResultTable oprt = OperationsManager.execute(client, OperationConstants.UNESCAPE_HTML, parameters, CALLBACK);
				Object result = oprt.getResult();
				if(result != null)
				{
					cells = (ArrayList<Cell>) result;
					replacedCellsInfo = DataCleaningResponseUtils.getReplaceCellsInfo(cells);
				}
				responseObject = replacedCellsInfo;
			}
		}
		catch(Exception e)
		{
			throw e;
		}
		return responseObject;
	}
	
	
	/**
	 * Deletes the rows listed in the removeRows JSON array after
	 * DataCleaningRequestUtils.getIndexesArray converts it. The response reports how many rows the
	 * operation removed, 0 when it gives no result, and is null when removeRows is absent.
	 */
	public static Object removeRows(Jedis client, HttpServletRequest request, String storeId, String tableId) throws Exception 
	{
		Object responseObject = null;
		try
		{
			if(storeId != null && tableId != null)
			{
				String removeIndexesParam = request.getParameter("removeRows");
				if(removeIndexesParam != null)
				{
					JSONArray removeIndexesArr = new JSONArray(removeIndexesParam);
					ArrayList<Integer> delRowIndexes = new ArrayList<Integer>();
					delRowIndexes = DataCleaningRequestUtils.getIndexesArray(removeIndexesArr);
					RemoveRowsParameters parameters = new RemoveRowsParameters(storeId, tableId, delRowIndexes);
					OperationResultTable oprt = OperationsManager.execute(client, OperationConstants.REMOVE_ROWS, parameters, CALLBACK);
					Object result = oprt.getResult();
					int removed = result != null ? ((Integer) result).intValue() : 0;
					responseObject = new JSONObject().put("removed", removed);
				}
			}
		}
		catch(Exception e)
		{
			throw e;
		}
		return responseObject;
	}
	
	
	/**
	 * Splits a column on one or more delimiter strings taken from the delimiter JSON array. An
	 * absent delimiter or an empty array leaves responseObject null and changes nothing. The
	 * response lists the inserted column ids, their count and their values from
	 * getColumnValuesJSON.
	 */
	public static Object splitColumn(Jedis client, HttpServletRequest request, String storeId, String tableId) throws Exception 
	{
		Object responseObject = null;
		try
		{
			String col = request.getParameter("col");
			if(storeId != null && tableId != null && col != null)
			{
				String delimiterParam = request.getParameter("delimiter");
				if(delimiterParam != null)
				{
					JSONArray charArray = new JSONArray(delimiterParam);
					List<String> characterList = new ArrayList<String>();
					for( int i = 0; i < charArray.length(); i++)
					{
						characterList.add(charArray.getString(i));
					}
					if(characterList.size()>0)
					{
						int noOfColsInserted = 0;
						SplitColumnParameters parameters = new SplitColumnParameters(storeId, tableId, Integer.parseInt(col), characterList );
						ArrayList<Integer> addedColIds = new ArrayList<Integer>();
						OperationResultTable oprt = OperationsManager.execute(client, OperationConstants.SPLIT_COLUMN, parameters, CALLBACK);
						Object splitResult = oprt.getResult();
						if(splitResult != null)
						{
							addedColIds = (ArrayList<Integer>)splitResult;
							noOfColsInserted = addedColIds.size();
						}
						// Here ids is the list itself, while splitNameColumn and
						// splitAddressColumn send the list's string form.
						responseObject = new JSONObject().put("SUCCESS", true).put("colsInserted", noOfColsInserted).put("ids", addedColIds).put("data", DataCleaningResponseUtils.getColumnValuesJSON(client, storeId, tableId, addedColIds, true));
					}
				}
			}
		}
		catch(Exception e)
		{
			throw e;
		}
		return responseObject;
	}
	
	
	/**
	 * Splits a name column with SPLIT_NAME_COLUMN, which takes no delimiters, and returns the
	 * nested header of the original column plus values for every returned id.
	 */
	public static Object splitNameColumn(Jedis client, HttpServletRequest request, String storeId, String tableId) throws Exception 
	{
		Object responseObject = null;
		try
		{
			String col = request.getParameter("col");
			if(storeId != null && tableId != null && col != null )
			{
				int noOfColsInserted = 0;
				ArrayList<Integer> addedColIds = new ArrayList<Integer>();
				SplitColumnParameters parameters = new SplitColumnParameters(storeId, tableId, Integer.parseInt(col), (List<String>)null );
				OperationResultTable oprt = OperationsManager.execute(client, OperationConstants.SPLIT_NAME_COLUMN, parameters, CALLBACK);
				Object splitResult = oprt.getResult();
				if(splitResult != null)
				{
					addedColIds = (ArrayList<Integer>)splitResult;
					// For returned ids [4, 9, 10] the reported count is 2, and ids is sent as the
					// string "[4, 9, 10]".
					noOfColsInserted = addedColIds.size() - 1; // due to name col already present
				}
				JSONObject nestedHeader = DataCleaningResponseUtils.getNestedHeader(client, storeId, tableId, Integer.parseInt(col));
				responseObject = new JSONObject().put("SUCCESS", true).put("colsInserted", noOfColsInserted).put("ids", addedColIds.toString()).put("nestedHeader", nestedHeader).put("data", DataCleaningResponseUtils.getColumnValuesJSON(client, storeId, tableId, addedColIds, true));
			}
		}
		catch(Exception e)
		{
			throw e;
		}
		return responseObject;
	}
	
	
	/**
	 * Splits a free-text address column into subfield columns by sending batches of values to an
	 * external address parser. It runs only when the visible row count minus one is within
	 * DataCleaningActionManager.MAX_VALUES_ADDRESS_SPLIT. A column that already has a nested
	 * header has its subfield columns refilled in place. Otherwise empty columns are inserted, the
	 * source is copied into the first one and parsed, and the source is then removed.
	 */
	public static Object splitAddressColumn(Jedis client, HttpServletRequest request, String storeId, String tableId) throws Exception 
	{
		Object responseObject = null;
		try
		{
			String col = request.getParameter("col");
			if(storeId == null || tableId == null || col == null)
			{
				return responseObject;
			}
			
			int noOfRows = RedisDataStoreTable.getNumberofVisibleRows(client, storeId, tableId);
			
			// If the limit were 500, 501 visible rows would pass (501 - 1 = 500) while 502 would
			// be refused. The minus one matches the parser loop, which starts at index 1.
			if(noOfRows - 1 <= DataCleaningActionManager.MAX_VALUES_ADDRESS_SPLIT)  // to validate the number of records to be splitted
			{
				JSONObject nestedJSON = DataCleaningResponseUtils.getNestedHeader(client, storeId, tableId, Integer.parseInt(col));
				// When the column already carries subfields, their ids come from the header, the
				// parser writes into them, and this branch creates no version of its own.
				if( nestedJSON != null && nestedJSON.length() != 0 )
				{
					ArrayList<Integer> columnIds = DataCleaningRequestUtils.getAddressSubfieldIdList(nestedJSON);
					_runAddressParserAPI(client, storeId, tableId, noOfRows, Integer.parseInt(col), columnIds);
					responseObject = new JSONObject().put("SUCCESS", true).put("data", DataCleaningResponseUtils.getColumnValuesJSON(client, storeId, tableId, columnIds, false));
					return responseObject;
				}
				else
				{
					OperationResultTable oprt = DataCleaningRequestUtils.insertEmptyColumnsForAddressSplit(client, storeId, tableId, Integer.parseInt(col));
					ArrayList<Integer> columnIds = (ArrayList)oprt.getResult();
					
					// The source column is copied into the first inserted column. The parser still
					// reads from col, so col must be removed only after parsing.
					CopyColumnParameters copyParameters = new CopyColumnParameters( storeId, tableId, Integer.parseInt(col), (int)columnIds.get(0), false);
					// The copy uses a null callback and its result table is not added to oprtList,
					// so only the insert and the removal are recorded in the version.
					OperationsManager.execute(client, OperationConstants.COPY_COLUMNS, copyParameters, null);

					_runAddressParserAPI(client, storeId, tableId, noOfRows, Integer.parseInt(col), columnIds);

					RemoveColumnsParameters parameters = new RemoveColumnsParameters( storeId, tableId, Integer.parseInt(col));
					OperationResultTable rOprt = OperationsManager.execute(client, OperationConstants.REMOVE_COLUMNS, parameters, null);
					
					List<OperationResultTable> oprtList = new ArrayList<OperationResultTable>();
					oprtList.add(oprt);
					oprtList.add(rOprt);
					String description = "Address column is split";
					// One SPLIT_ADDRESS version groups the insert and the removal, which is why
					// those steps ran with a null callback instead of CALLBACK.
					VersionManager.createVersion(OperationConstants.SPLIT_ADDRESS, client, oprtList, description);
					
					// The header is read from the first inserted column, because col no longer
					// exists at this point.
					JSONObject nestedHeader = DataCleaningResponseUtils.getNestedHeader(client, storeId, tableId, columnIds.get(0));
					responseObject = new JSONObject().put("SUCCESS", true).put("colsInserted", columnIds.size()).put("ids", columnIds.toString()).put("nestedHeader", nestedHeader).put("data", DataCleaningResponseUtils.getColumnValuesJSON(client, storeId, tableId, columnIds, false));	
					return responseObject;				
				}
			}
			else  // if the number of records more than permitted, returned back with error 
			{
				String errMsg = MessageResourcesUtil.getErrorMessage("MAX_ADDRESS_SPLIT_EXCEEDED", ZCRActions.getLocaleConstant(request.getLocale().getLanguage()));
				// replaceAll takes a regular expression, so the braces of the {0} placeholder are
				// escaped before the limit is substituted.
				errMsg = errMsg.replaceAll("\\{0\\}", String.valueOf(DataCleaningActionManager.MAX_VALUES_ADDRESS_SPLIT));
				responseObject = new JSONObject().put("SUCCESS", false).put("msg", errMsg);
				return responseObject;
			}
		}
		catch(Exception e)
		{
			throw e;
		}
	}
	
	/**
	 * Fetches one user access token before the loop. It reads the address column window by window
	 * as an id-to-value map, sends each window to AddressExtractorUtil.getAddressTokensV2, and
	 * writes the returned tokens into columnIds through insertAddressColumns. A window with no
	 * values or no tokens is skipped without error.
	 */
	private static void _runAddressParserAPI( Jedis client, String storeId, String tableId, int noOfRows, int col, ArrayList<Integer> columnIds) throws Exception
	{
		int ADDRESSES_PER_CALL = 40;
		String accessToken = OAuthUtil.getAccessTokenForUser();
		// start begins at 1 and advances by 41, and end is start + 40, giving windows 1–41, 42–82,
		// 83–123 and so on. Each start is the previous end plus one, and the loop stops once start
		// reaches noOfRows.
		for(int start = 1; start < noOfRows; start = start + ADDRESSES_PER_CALL + 1 )
		{
			int end = start+ADDRESSES_PER_CALL ;
			LinkedHashMap<Integer, String> addresses = RedisDataStore.getColumnValuesWithIdMap(client, storeId, tableId, col, start, end );
			if(addresses != null)
			{
				long t1 = System.currentTimeMillis();
				JSONArray splitValues = AddressExtractorUtil.getAddressTokensV2(accessToken, addresses);
				// The logged N is always the batch constant 40, whatever the number of addresses
				// in the window.
				LOGGER.log(Level.INFO, "Time taken for splitting address::N::" + ADDRESSES_PER_CALL + "::T::" + (System.currentTimeMillis() - t1));
				if(splitValues != null && splitValues.length() > 0)
				{
					DataCleaningRequestUtils.insertAddressColumns(client, storeId, tableId, splitValues, columnIds);
				}
			}
		}
	}
	

	/**
	 * Merges the listed columns with MERGE_COLUMNS and returns the refreshed values of the first
	 * listed column. Only the first element of the delimiter JSON array is used.
	 */
	public static Object mergeColumns(Jedis client, HttpServletRequest request, String storeId, String tableId) throws Exception 
	{
		Object responseObject = null;
		try
		{
			if(storeId != null && tableId != null)
			{
				String columnsListParam = request.getParameter("columnsList");
				String delimiterParam = request.getParameter("delimiter");
				if(columnsListParam != null)
				{
					JSONArray columnsListArr = new JSONArray(columnsListParam);
					ArrayList<Integer> colsList = new ArrayList<Integer>();
					for( int i = 0; i < columnsListArr.length(); i++)
					{
						colsList.add(Integer.valueOf(columnsListArr.getInt(i)));
					}
					// If the delimiter array is empty, delimiterParam keeps its raw text "[]" and
					// is passed on as is. An absent delimiter is passed as null.
					if(delimiterParam != null)
					{
						JSONArray charArray = new JSONArray(delimiterParam);
						if(charArray.length()>0)
						{
							delimiterParam = charArray.getString(0);
						}
					}
					MergeColumnsParameters parameters = new MergeColumnsParameters(storeId, tableId, colsList, delimiterParam);
					OperationsManager.execute(client, OperationConstants.MERGE_COLUMNS, parameters, CALLBACK);
					ArrayList<Integer> colId = new ArrayList<Integer>(); 
					// The response reads back only the first listed column. An empty columnsList
					// makes get(0) throw IndexOutOfBoundsException after the merge has already
					// run.
					colId.add(colsList.get(0));
					responseObject = new JSONObject().put("SUCCESS", true).put("data", DataCleaningResponseUtils.getColumnValuesJSON(client, storeId, tableId, colId, true));
				}
			}
		}
		catch(Exception e)
		{
			throw e;
		}
		return responseObject;
	}
	
	
	/**
	 * Converts a column's text to the TextCaseType named by case. A name that is not a constant
	 * makes valueOf throw IllegalArgumentException, which propagates. The changed cells are
	 * returned under data with SUCCESS true.
	 */
	public static Object changeTextCase(Jedis client, HttpServletRequest request, String storeId, String tableId) throws Exception 
	{
		Object responseObject = null;
		try
		{
			String col = request.getParameter("col");
			if(storeId != null && tableId != null && col != null )
			{
				String caseType = request.getParameter("case");
				if(caseType != null)
				{
					TextCaseType toTextCase = TextCaseType.valueOf(caseType);
					TextTransformationParameters parameters = new TextTransformationParameters(storeId, tableId, Integer.parseInt(col), toTextCase);
					OperationResultTable oprt = OperationsManager.execute(client, OperationConstants.TEXT_TRANSFORMATION, parameters, CALLBACK);
					Object result = oprt.getResult();
					ArrayList<Cell> cells = (ArrayList<Cell>) result;
					JSONArray replacedCellsInfo = DataCleaningResponseUtils.getReplaceCellsInfo(cells);
					responseObject = new JSONObject().put("SUCCESS", true).put("data", replacedCellsInfo);
				}
			}
		}
		catch(Exception e)
		{
			throw e;
		}
		return responseObject;
	}
	
	
	/**
	 * Runs STANDARDISE_PHONE_NUMBER on a column. A countryCode parameter takes precedence over
	 * stateCol, which is set as a column id through setPhoneNumberCountryCodeColumn. With neither,
	 * the parameters carry no country code.
	 */
	public static Object standardisePhoneNumber(Jedis client, HttpServletRequest request, String storeId, String tableId) throws Exception 
	{
		Object responseObject = null;
		try
		{
			String col = request.getParameter("col");
			if(storeId != null && tableId != null && col != null )
			{
				String countryCode = request.getParameter("countryCode");
				String stateColumnId = request.getParameter("stateCol");
				TextTransformationParameters parameters = new TextTransformationParameters(storeId, tableId, Integer.parseInt(col), (TextCaseType)null);
				if(countryCode != null)
				{
					parameters.setPhoneNumberCountryCode(countryCode);
				}
				else if(stateColumnId != null)
				{
					parameters.setPhoneNumberCountryCodeColumn(Integer.valueOf(stateColumnId));
				}
				
				OperationResultTable oprt = OperationsManager.execute(client, OperationConstants.STANDARDISE_PHONE_NUMBER, parameters, CALLBACK);
				Object result = oprt.getResult();
				ArrayList<Cell> cells = (ArrayList<Cell>) result;
				JSONArray replacedCellsInfo = DataCleaningResponseUtils.getReplaceCellsInfo(cells);
				responseObject = new JSONObject().put("SUCCESS", true).put("data", replacedCellsInfo);
			}
		}
		catch(Exception e)
		{
			throw e;
		}
		return responseObject;
	}
	
	
	/**
	 * Rewrites a column's date values into the output format chosen by typeName. format names a
	 * DateFormats constant for the input order, and an empty string leaves it unset. The response
	 * adds the elapsed milliseconds and the converted values collected in props.
	 */
	public static Object standardizeDate(Jedis client, HttpServletRequest request, String storeId, String tableId) throws Exception 
	{
		Object responseObject = null;
		try
		{
			long t = System.currentTimeMillis();
			String col = request.getParameter("col");
			if(storeId != null && tableId != null && col != null)
			{
				String ipFormat = request.getParameter("format");
				String type = request.getParameter("typeName");
				// A missing or non-numeric pivotYear throws NumberFormatException before anything
				// changes.
				int pivotYear = Integer.parseInt(request.getParameter("pivotYear"));
				StandardizeDateParameters parameters = new StandardizeDateParameters(storeId, tableId, Integer.parseInt(col), ipFormat, null, type);
				
				DateTimeConversionProperties props = new DateTimeConversionProperties();
				props.setIncludeMilliSeconds(false);			

				// format must be present, because a null format throws NullPointerException on
				// length().
				if(ipFormat.length() != 0)
				{
					props.setInputFormat( DateFormats.valueOf(ipFormat) );
				}
				// A null type throws NullPointerException in the switch, and any type other than
				// the three cases leaves the output format unset. TIME uses a fixed 24-hour
				// pattern, while DATE and DATE_TIME use the store's current format.
				switch (type)
				{
					case "DATE":
						props.setOutputFormat( DataCleaningRequestUtils.getCurrentDateFormat(storeId, DataType.DATE) );
						break;

					case "DATE_TIME":
						props.setOutputFormat( DataCleaningRequestUtils.getCurrentDateFormat(storeId, DataType.DATE_TIME) );
						break;

					case "TIME":		
						props.setOutputFormat( "HH:mm:ss" );
						break;
				}

				props.setStrict(false);
				props.setIncludeMilliSeconds(false);
				props.setPivotYear(pivotYear);
				parameters.setProps( props );
				
				OperationResultTable oprt = OperationsManager.execute(client, OperationConstants.STANDARDIZE_DATE, parameters, CALLBACK);
				Object result = oprt.getResult();
				ArrayList<Cell> cells = (ArrayList<Cell>) result;
				JSONArray replacedCellsInfo = DataCleaningResponseUtils.getReplaceCellsInfo(cells);
				
				// props is the same object handed to the operation, so getConvertedValues is read
				// after the run.
				responseObject = new JSONObject().put("SUCCESS", true).put("data", replacedCellsInfo).put("time taken", System.currentTimeMillis() - t).put("formattedCells", props.getConvertedValues());
			}
		}
		catch(Exception e)
		{
			throw e;
		}
		return responseObject;
	}
	
	/**
	 * Request-free form of standardizeDate that returns the raw OperationResultTable. The caller
	 * supplies the output format, which stays unset when null. inpOrder must be non-null, since
	 * its length is checked.
	 */
	public static OperationResultTable standardizeDate(Jedis client, String storeId, String tableId, int colId, String inpOrder, String outputFormat, int pivotYear, String type) throws Exception 
	{
		StandardizeDateParameters parameters = new StandardizeDateParameters(storeId, tableId, colId, inpOrder, null, type);		
		DateTimeConversionProperties props = new DateTimeConversionProperties();
		props.setIncludeMilliSeconds(false);			

		if(inpOrder.length() != 0)
		{
			props.setInputFormat( DateFormats.valueOf(inpOrder) );
		}

		if(outputFormat != null)
		{			
			props.setOutputFormat( outputFormat );
		}			

		props.setStrict(false);
		props.setIncludeMilliSeconds(false);
		props.setPivotYear(pivotYear);
		parameters.setProps( props );

		OperationResultTable oprt = OperationsManager.execute(client, OperationConstants.STANDARDIZE_DATE, parameters, CALLBACK);
		return oprt;
	}


	
	/**
	 * Applies by-id replacements across several columns in one request. createReplaceRowsMap
	 * groups replaceRows into one map of row id to value per column. Each column runs
	 * REPLACE_BY_ID_MAP with a null callback, and the result tables are recorded together as one
	 * version. The response is the total cell count, 0 when replaceRows is absent.
	 */
	public static Object replaceSpecificColumnsAcrossRows(Jedis client, HttpServletRequest request, String storeId, String tableId) throws Exception 
	{
		Object responseObject = null;
		try
		{
			int noOfCellsReplaced = 0;
			if(storeId != null && tableId != null)
			{
				String replaceRowsParam = request.getParameter("replaceRows");
				if(replaceRowsParam != null)
				{
					List<OperationResultTable> oprtList = new ArrayList<OperationResultTable>();
					JSONArray replaceRowsArray = new JSONArray(replaceRowsParam);
					HashMap<Integer, TreeMap<Integer, String>> replaceRowsMap = DataCleaningRequestUtils.createReplaceRowsMap(replaceRowsArray);
					for (Map.Entry<Integer,TreeMap<Integer, String>> replaceCellsEntry : replaceRowsMap.entrySet())
					{
						ReplaceParameters parameters = new ReplaceParameters( storeId, tableId, replaceCellsEntry.getKey().intValue(), replaceCellsEntry.getValue() );
						OperationResultTable oprt = OperationsManager.execute(client, OperationConstants.REPLACE_BY_ID_MAP, parameters, null);
						Object replaceResult = oprt.getResult();
	
						if(replaceResult != null)
						{
							// Counts add across columns, so columns reporting 3 and 2 give
							// cellsCount 5. A table with a null result is left out of the version
							// list.
							noOfCellsReplaced += (Integer)replaceResult;
							oprtList.add(oprt);
						}
					}
					String description = "Cells replaced";
					// The version is created even when no table had a result and the list is
					// empty.
					VersionManager.createVersion(OperationConstants.REPLACE_BY_ID_MAP, client, oprtList, description);
				}
				responseObject = new JSONObject().put("cellsCount", noOfCellsReplaced);
			}
		}
		catch(Exception e)
		{
			throw e;
		}
		return responseObject;
	}


	/**
	 * Function to handle the undo operation.
	 */
	public static Object performUndo(Jedis client, HttpServletRequest request, String storeId, String tableId) throws Exception 
	{
		Object responseObject = null;
		try
		{
			if(storeId != null && tableId != null)
			{
				// doUndo returns the data changes it applied, and getUndoRedoResponse turns them
				// into the JSON array sent back. performRedo follows the same path through doRedo.
				Map<Object, Object> dataChangesMap = UndoRedoUtil.doUndo(client, storeId, tableId);
				JSONArray resultList = DataCleaningResponseUtils.getUndoRedoResponse(client, storeId, tableId, dataChangesMap);
				responseObject = resultList;
			}
		}
		catch(Exception e)
		{
			throw e;
		}
		return responseObject;
	}
	
	/**
	 * Function to handle redo operation
	 */
	public static Object performRedo(Jedis client, HttpServletRequest request, String storeId, String tableId) throws Exception 
	{
		Object responseObject = null;
		try
		{
			if(storeId != null && tableId != null)
			{
				Map<Object, Object> dataChangesMap = UndoRedoUtil.doRedo(client, storeId, tableId);
				JSONArray resultList = DataCleaningResponseUtils.getUndoRedoResponse(client, storeId, tableId, dataChangesMap);
				responseObject = resultList;
			}
		}
		catch(Exception e)
		{
			throw e;
		}
		return responseObject;
	}
	
	/**
	 * function to apply filter on the selected datastore	
	 */	
	public static Object applyFilter(Jedis client, HttpServletRequest request, String storeId, String tableId) throws Exception 
	{
		Object responseObject = null;
		try
		{
			if(storeId != null && tableId != null)
			{
				JSONArray jsonarray = new JSONArray(request.getParameter("criteria"));
				FilterActionParameters fac = new FilterActionParameters(storeId, tableId);
				// The criteria array is stored on the parameters before FILTER_APPLY runs, and the
				// operation returns the set of hidden row indexes.
				fac.setFilterCriteriaList(jsonarray);
				OperationResultTable oprt = OperationsManager.execute(client, OperationConstants.FILTER_APPLY, fac, CALLBACK);
				Object filterResult = oprt.getResult();
				HashSet<Integer> resultSet = null;
				if(filterResult != null)
				{
					resultSet = (HashSet<Integer>)filterResult;
				}
				// hiddenrows is the set's string form, such as "[2, 5]", not a JSON array.
				responseObject = new JSONObject().put("hiddenrows", resultSet.toString());
			}
		}
		catch(Exception e)
		{
			throw e;
		}
		return responseObject;
	}
	
	/**
	 * function to clear filter 
	 */
	
	public static Object clearFilter(Jedis client, HttpServletRequest request, String storeId, String tableId) throws Exception 
	{
		Object responseObject = null;
		try
		{
			if(storeId != null && tableId != null)
			{
				// No criteria are set here. FILTER_CLEAR reports the hidden-row set, sent in the
				// same string form as applyFilter.
				FilterActionParameters fac = new FilterActionParameters(storeId, tableId);
				OperationResultTable oprt = OperationsManager.execute(client, OperationConstants.FILTER_CLEAR, fac, CALLBACK);
				Object filterResult = oprt.getResult();
				HashSet<Integer> resultSet = null;
				if(filterResult != null)
				{
					resultSet = (HashSet<Integer>)filterResult;
				}
				responseObject = new JSONObject().put("hiddenrows", resultSet.toString());
			}
		}
		catch(Exception e)
		{
			throw e;
		}
		return responseObject;
	}
	
	
	
	/**
	 * Runs per-column checks over several tables in one call. validationData is a JSON array of
	 * objects with sid, tid and a cols list, and each cols entry has col and action. The response
	 * is an array of arrays in input order: one inner array per table, with one entry per
	 * recognized action.
	 */
	public static Object validateMultiple(Jedis client, HttpServletRequest request, String storeId) throws Exception
	{
		Object responseObject = null;
		try
		{
			String applink = request.getParameter("appLinkName");
			String formName = request.getParameter("formLinkName");
			String userName = request.getParameter("username");
			String environment = request.getParameter("environment");
			if(storeId != null)
			{
				String data = request.getParameter("validationData");
				JSONArray validationList = new JSONArray(data);
				int n = validationList.length();
				JSONArray responseArray = new JSONArray();
				for (int i = 0; i < n; i++)
				{
					JSONObject object = validationList.getJSONObject(i);
					int sid = object.getInt("sid");
					int tid = object.getInt("tid");
					// The table id is derived from sid and tid with getRedisTableId, so each entry
					// may address a different table of the same store.
					String tableId = RedisDataStore.getRedisTableId(sid, tid);
					
					JSONArray tableResponseList = new JSONArray();
					JSONArray colActionList = object.getJSONArray("cols");
					int size = colActionList.length();
					for (int j = 0; j < size; j++)
					{
						JSONObject validationData = colActionList.getJSONObject(j);
						int col = validationData.getInt("col");
						int action = validationData.getInt("action");
						// Action 52 adds Analysis.isUniqueColumn and 63 adds Analysis.hasBlanks.
						// Any other code adds nothing, so inner positions can drift from cols
						// positions: actions [52, 99, 63] yield two entries.
						if (action == 52)
						{
							tableResponseList.put(Analysis.isUniqueColumn(client, storeId, tableId, col));
						}
						else if (action == 63)
						{
							tableResponseList.put(Analysis.hasBlanks(client, storeId, tableId, col));
						}
						else if (action == 74)
						{
							JSONObject fieldInfo = validationData.getJSONObject("fieldInfo"); 
							// Action 74 builds these per entry from username, the client IP, the
							// callback request parameter as domain, and environment, then
							// validates the lookup column against fieldInfo.
							CreatorAPIParameters parameters = new CreatorAPIParameters(userName, CreatorAPIUtils.getClientIpAddress(request));
							String creatorDomain = request.getParameter("callback");
							parameters.setCreatorDomain(creatorDomain);
							parameters.setEnvironment(environment);
							JSONObject obj = ZCRImportUtils.validateLookupColumn(client, storeId, tableId, col, applink, formName, fieldInfo, parameters);
							tableResponseList.put(obj);
						}
					}
					responseArray.put(tableResponseList);
				}
				responseObject = responseArray;
			}
		}
		catch(Exception e)
		{
			throw e;
		}
		return responseObject;
	}
}
