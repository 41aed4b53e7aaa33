/*
 * Static request handlers read servlet parameters, call the Redis-backed column store and the
 * data-cleaning helpers, and turn the results into org.json objects or arrays. Every handler has
 * the same shape. It takes a Jedis connection, the request, and the store and table ids, and it
 * returns an Object that is null when a required id or parameter is missing. Numeric parameters go
 * through Integer.parseInt, so a malformed or absent number reaches the caller as a
 * NumberFormatException. The handlers share no state beyond the static logger, so they can run in
 * any order. getRecordLinksBetweenTables also writes: it inserts a column through
 * OperationsManager.
 */
package com.zoho.sheet2app.action;

import com.zoho.sheet2app.action.util.DataCleaningRequestUtils;
import com.zoho.sheet2app.action.util.DataCleaningResponseUtils;
import com.zoho.sheet2app.action.util.RedisDataInterface;
import com.zoho.sheet2app.application.schema.smartSuggestions.DedupColumnSort;
import com.zoho.sheet2app.application.schema.smartSuggestions.SheetAppSmartSuggestions;
import com.zoho.sheet2app.cstore.DataType;
import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.cstore.RedisDataStoreTable;
import com.zoho.sheet2app.cstore.ReplaceOptions;
import com.zoho.sheet2app.cstore.column.properties.Properties;
import com.zoho.sheet2app.validator.datetime.DateFormats;
import com.zoho.sheet2app.validator.datetime.properties.DateTimeConversionProperties;
import com.zoho.sheet2app.cstore.ext.version.DataSummaryUtil;
import com.zoho.sheet2app.cstore.operation.Analysis;
import com.zoho.sheet2app.cstore.operation.Find;
import com.zoho.sheet2app.cstore.operation.LinkTableRecords;
import com.zoho.sheet2app.cstore.operation.SplitColumn;
import com.zoho.sheet2app.cstore.operation.StandardizeDate;
import com.zoho.sheet2app.cstore.operation.Validation;
import com.zoho.sheet2app.cstore.operation.parameters.InsertColumnParameters;
import com.zoho.sheet2app.cstore.operation.update.OperationConstants;
import com.zoho.sheet2app.cstore.operation.update.OperationResultTable;
import com.zoho.sheet2app.cstore.operation.update.OperationsManager;
import com.zoho.sheet2app.cstore.reference.Cell;
import com.zoho.sheet2app.dc.Cluster;
import com.zoho.sheet2app.dc.ClusterType;
import com.zoho.sheet2app.dc.DuplicateFinderUtil;
import com.zoho.sheet2app.dc.dedup.DataStore;
import com.zoho.sheet2app.dc.dedup.DataStoreTable;
import com.zoho.sheet2app.dc.dedup.DedupConstructor;
import com.zoho.sheet2app.dc.dedup.DedupParams;
import com.zoho.sheet2app.external.creator.DataCategory;
import com.zoho.sheet2app.external.creator.FormFieldTypeMap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import redis.clients.jedis.Jedis;

/**
 * Each public method serves one endpoint. getSmartSuggestions returns null on any failure, and
 * getDuplicatesInRange logs before rethrowing; in the other handlers, exceptions reach the caller
 * unchanged.
 */
public class DataCleaningReadOnlyActions {

	private static final Logger LOGGER = Logger.getLogger(DataCleaningReadOnlyActions.class.getName());

	/**
	 * Finds duplicate rows over the columns listed in the JSON array dedupColumnList, whose
	 * entries are objects carrying a col id, and returns the result together with the ids used.
	 * dedupMethod picks the matching: exact or any unknown value compares without fuzziness,
	 * similar clusters by FINGERPRINT, and fuzzy tries ALL cluster types.
	 */
	public static Object deduplicateColumn(Jedis client, HttpServletRequest request, String storeId, String tableId) throws Exception {
		Object responseObject = null;
		Object respObject = null;
		try {
			String columnsListParam = request.getParameter("dedupColumnList");
			ArrayList<Integer> colsList = new ArrayList<Integer>();
			JSONArray columnsListArr = new JSONArray();
			if (columnsListParam != null) {
				columnsListArr = new JSONArray(columnsListParam);
				// sort the column ids and return dict with datatypes
				columnsListArr = DedupColumnSort.sortIndices(columnsListArr);
				columnsListArr = DedupColumnSort.replaceDataTypes(columnsListArr);
				// The column ids are read after sorting, so ColId in the response follows the
				// sorted order, and dedup receives that same sorted, typed array.
				for (int i = 0; i < columnsListArr.length(); i++) {
					JSONObject temp = columnsListArr.getJSONObject(i);
					colsList.add(temp.getInt("col"));
				}
			}
			// dedupMethod is required, because switching on a null String throws
			// NullPointerException.
			String dedupMethod = request.getParameter("dedupMethod");
			DedupParams paramsObj = new DedupParams();
			// determine similarity method
			switch (dedupMethod) {
			case "exact":
				paramsObj.setFuzzy(false);
				break;
			case "similar":
				paramsObj.setMethod(ClusterType.FINGERPRINT);
				paramsObj.setFuzzy(true);
				break;
			case "fuzzy":
				paramsObj.setMethod(ClusterType.ALL);
				paramsObj.setFuzzy(true);
				break;
			default:
				paramsObj.setFuzzy(false);
				break;
			}

			// Without both ids, respObject stays null but the reply still reports success.
			// org.json removes a key put with a null value, so the reply then has no data entry.
			if (storeId != null && tableId != null) {
				DataStore datastore = new RedisDataInterface(storeId, tableId, client);
				DedupConstructor dedupObj = new DedupConstructor(new DataStoreTable(datastore), paramsObj);
				// dedup works on the sorted array with its data types, while getDedupResponse
				// receives the datastore and the plain id list alongside the response array.
				respObject = DataCleaningResponseUtils.getDedupResponse(datastore, colsList, dedupObj.dedup(columnsListArr).getResponseArray());
			}
			responseObject = new JSONObject().put("result", "success").put("ColId", colsList)
					.put("data", respObject);
		} catch (Exception e) {
			throw e;
		}
		return responseObject;
	}

	/**
	 * Returns a one-element JSON array holding the value at col and row. getCellValue takes the
	 * column before the row.
	 */
	public static Object getCellData(Jedis client, HttpServletRequest request, String storeId, String tableId)
			throws Exception {
		Object responseObject = null;
		try {
			String col = request.getParameter("col");
			String row = request.getParameter("row");
			if (storeId != null && tableId != null && col != null && row != null) {
				String cellVal = RedisDataStore.getCellValue(client, storeId, tableId, Integer.parseInt(col),
						Integer.parseInt(row));
				responseObject = new JSONArray().put(cellVal);
			}
		} catch (Exception e) {
			throw e;
		}
		return responseObject;
	}

	/**
	 * Returns every value of column col as a JSON array, reading the 0 to -1 range through
	 * getColumnValuesById. The result is null when the store returns no list.
	 */
	public static Object getColumnData(Jedis client, HttpServletRequest request, String storeId, String tableId)
			throws Exception {
		Object responseObject = null;
		try {
			String col = request.getParameter("col");
			if (storeId != null && tableId != null && col != null) {
				List<String> colValues = RedisDataStore.getColumnValuesById(client, storeId, tableId,
						Integer.parseInt(col), 0, -1);
				if (colValues != null) {
					responseObject = new JSONArray(colValues);
				}
			}
		} catch (Exception e) {
			throw e;
		}
		return responseObject;
	}

	/**
	 * Works like getColumnData, except the column is looked up with getColumnValues instead of
	 * getColumnValuesById.
	 */
	public static Object getColumnDataByPositionIndex(Jedis client, HttpServletRequest request, String storeId, String tableId)
			throws Exception {
		Object responseObject = null;
		try {
			String col = request.getParameter("col");
			if (storeId != null && tableId != null && col != null) {
				List<String> colValues = RedisDataStore.getColumnValues(client, storeId, tableId, Integer.parseInt(col),
						0, -1);
				if (colValues != null) {
					responseObject = new JSONArray(colValues);
				}
			}
		} catch (Exception e) {
			throw e;
		}
		return responseObject;
	}

	/**
	 * Returns the rows between the start and end parameters as an array of row arrays, each row
	 * carrying its row id next to its cell values.
	 */
	public static Object getTableData(Jedis client, HttpServletRequest request, String storeId, String tableId)
			throws Exception {
		Object responseObject = null;
		try {
			if (storeId != null && tableId != null) {
				String startRow = request.getParameter("start");
				String endRow = request.getParameter("end");

				// An absent start or end leaves its index at -1, which getTableRows receives
				// unchanged.
				int startRowIdx = -1;
				int endRowIdx = -1;

				if (startRow != null) {
					startRowIdx = Integer.parseInt(startRow);
				}

				if (endRow != null) {
					endRowIdx = Integer.parseInt(endRow);
				}

				boolean rowId = true;
				String[][] table = RedisDataStore.getTableRows(client, storeId, tableId, startRowIdx, endRowIdx, rowId);
				if (table != null) {
					// The row width comes from the table's column count, not from the returned
					// arrays. With rowId set, one more slot is read for the row id, so a 5-column
					// table yields 6 entries per row.
					int ncols = RedisDataStoreTable.getNumberofColumns(client, storeId, tableId);
					if (rowId) {
						ncols++;
					}
					int nrows = table.length;
					JSONArray records = new JSONArray();
					for (int i = 0; i < nrows; i++) {
						JSONArray rowArray = new JSONArray();
						for (int j = 0; j < ncols; j++) {
							rowArray.put(table[i][j]);
						}
						records.put(rowArray);
					}
					responseObject = records;
				}
			}
		} catch (Exception e) {
			throw e;
		}
		return responseObject;
	}

	/**
	 * Clusters similar values of column col using Cluster.getCluster, and logs how long the read
	 * and the clustering each took.
	 */
	public static Object getSimilarityClusters(Jedis client, HttpServletRequest request, String storeId, String tableId)
			throws Exception {
		Object responseObject = null;
		try {
			String col = request.getParameter("col");
			String similarityLevel = request.getParameter("level");
			if (storeId != null && tableId != null && col != null) {
				long t1 = System.currentTimeMillis();
				// Values are read from index 1 onward, each joined to its id with a comma, and
				// that is the form Cluster.getCluster receives.
				List<String> columnValues = RedisDataStore.getColumnValuesWithId(client, storeId, tableId,
						Integer.parseInt(col), 1, -1, ",");
				LOGGER.log(Level.INFO,
						"Time taken for getting column values for clustering::" + (System.currentTimeMillis() - t1)
								+ "ms");
				boolean allClusters = false;
				// An absent level, 1, or any other number keeps FINGERPRINT. Level 0 clears the
				// type and asks for all clusters, 2 uses NYSIIS and 3 uses DISTANCE. For level 0
				// the timing log prints All because type is null.
				ClusterType type = ClusterType.FINGERPRINT;
				if (similarityLevel != null) {
					int level = Integer.parseInt(similarityLevel);
					if (level == 0) {
						type = null;
						allClusters = true;
					} else if (level == 2) {
						type = ClusterType.NYSIIS;
					} else if (level == 3) {
						type = ClusterType.DISTANCE;
					}
				}
				t1 = System.currentTimeMillis();
				responseObject = Cluster.getCluster(columnValues, type, true, allClusters, false, false);
				LOGGER.log(Level.INFO,
						"Time taken for getting clusters::" + (type != null ? type.toString() : "All") + ">>"
								+ (System.currentTimeMillis() - t1));
			}
		} catch (Exception e) {
			throw e;
		}
		return responseObject;
	}

	/**
	 * Finds misspelling clusters for one column through DedupConstructor.fixMisspelling and
	 * returns them sorted under clusters.
	 */
	public static Object getSimilarityClusters_V2(Jedis client, HttpServletRequest request, String storeId, String tableId)
			throws Exception {
		Object responseObject = null;
		try {
			String col = request.getParameter("col");
			String similarityLevel = request.getParameter("level");
			if (storeId != null && tableId != null && col != null) {
				boolean sort = true;
				DedupParams paramsObj = new DedupParams();
				int column = Integer.parseInt(col);
				// Level 0 sets ALL, level 2 sets PHONETIC with NYSIIS as the phonetic kind, and
				// level 3 sets DISTANCE. Any other or absent level keeps the method a new
				// DedupParams holds. Unlike getSimilarityClusters, level 2 here goes through
				// PHONETIC rather than NYSIIS directly.
				if (similarityLevel != null) {
					int level = Integer.parseInt(similarityLevel);
					if (level == 0) {
						paramsObj.setMethod(ClusterType.ALL);
					} else if (level == 2) {
						paramsObj.setMethod(ClusterType.PHONETIC);
						paramsObj.setPhoneticType(ClusterType.NYSIIS);
					} else if (level == 3) {
						paramsObj.setMethod(ClusterType.DISTANCE);
					}
				}

				DataStore datastore = new RedisDataInterface(storeId, tableId, client);
				DedupConstructor dedupObj = new DedupConstructor(new DataStoreTable(datastore), paramsObj);
				JSONArray respObject = DataCleaningResponseUtils.generateMisspellingResponse(datastore, column, 
						dedupObj.fixMisspelling(column), sort);
				responseObject = new JSONObject().put("result", "success").put("clusters", respObject);
			}
		} catch (Exception e) {
			throw e;
		}
		return responseObject;
	}

	/**
	 * Searches for v in one column when col is given, or across the whole table otherwise, and
	 * returns the matching cells through getReplaceCellsInfo.
	 */
	public static Object find(Jedis client, HttpServletRequest request, String storeId, String tableId)
			throws Exception {
		Object responseObject = null;
		try {
			String col = request.getParameter("col");
			if (storeId != null && tableId != null) {
				String fv = request.getParameter("v");
				String matchCaseParam = request.getParameter("matchCase");
				String wholeWordParam = request.getParameter("wholeWord");
				String findFirstParam = request.getParameter("findFirst");

				// Each option is set only when its parameter is sent, so absent ones keep the
				// ReplaceOptions defaults. Boolean.valueOf yields false for anything but a
				// case-insensitive true, so matchCase=yes means false.
				ReplaceOptions options = new ReplaceOptions();
				if (matchCaseParam != null) {
					options.setMatchCase(Boolean.valueOf(matchCaseParam));
				}

				if (wholeWordParam != null) {
					options.setWholeWordMatch(Boolean.valueOf(wholeWordParam));
				}

				if (findFirstParam != null) {
					options.setFindFirst(Boolean.valueOf(findFirstParam));
				}

				JSONArray replacedCells = new JSONArray();
				if (col != null) {
					replacedCells = DataCleaningResponseUtils.getReplaceCellsInfo(
							Find.findValue(client, storeId, tableId, Integer.parseInt(col), fv, options));
				} else {
					replacedCells = DataCleaningResponseUtils
							.getReplaceCellsInfo(Find.findValueInTable(client, storeId, tableId, fv, options, true));
				}
				responseObject = replacedCells;
			}
		} catch (Exception e) {
			throw e;
		}
		return responseObject;
	}

	/**
	 * Builds a frequency map for column col and returns it after getValidatedSortedFrequencyArray
	 * validates and sorts it.
	 */
	public static Object getFrequencyMap(Jedis client, HttpServletRequest request, String storeId, String tableId)
			throws Exception {
		Object responseObject = null;
		try {
			String col = request.getParameter("col");
			if (storeId != null && tableId != null && col != null) {
				String typeName = request.getParameter("typeName");
				DateFormats dformat = null;
				String format = request.getParameter("format");
				// format must name a DateFormats constant exactly, since valueOf throws
				// IllegalArgumentException on an unknown name. An absent format leaves dformat
				// null.
				if (format != null) {
					dformat = DateFormats.valueOf(format);
				}

				DataType columnDataType = DataType.TEXT;
				if (typeName != null) {
					try {
						DataCategory category = FormFieldTypeMap.getCategory(typeName);
						columnDataType = DataType.valueOf(String.valueOf(category));
					} catch (IllegalArgumentException ie) {
					}
				}

				// The properties come from the request and the store, keyed by typeName, which is
				// also passed raw to getFrequencyMap.
				Properties properties = DataCleaningRequestUtils.getColumnPropertiesForRequest(request, storeId,
						typeName);
				responseObject = DataCleaningResponseUtils.getValidatedSortedFrequencyArray(Analysis.getFrequencyMap(client, storeId, tableId, Integer.parseInt(col), typeName,
						properties, dformat));
			}
		} catch (Exception e) {
			throw e;
		}
		return responseObject;
	}

	/**
	 * result is true exactly when Analysis.isDecisionBox returns a set. values then holds that set
	 * serialized as a JSON string rather than a nested array, e.g.
	 * {"result":true,"values":"[\"Yes\",\"No\"]"}.
	 */
	public static Object isDecisionBox(Jedis client, HttpServletRequest request, String storeId, String tableId)
			throws Exception {
		Object responseObject = null;
		try {
			String col = request.getParameter("col");
			if (storeId != null && tableId != null && col != null) {

				Set<String> values = Analysis.isDecisionBox(client, storeId, tableId, Integer.parseInt(col));
				responseObject = new JSONObject().put("result", (values != null));
				if (values != null) {
					((JSONObject) responseObject).put("values", new JSONArray(values).toString());
				}
			}
		} catch (Exception e) {
			throw e;
		}
		return responseObject;
	}

	/**
	 * Wraps Analysis.hasBlanks for column col as an object with a boolean result.
	 */
	public static Object hasBlanks(Jedis client, HttpServletRequest request, String storeId, String tableId)
			throws Exception {
		Object responseObject = null;
		try {
			String col = request.getParameter("col");
			if (storeId != null && tableId != null && col != null) {
				boolean blanks = Analysis.hasBlanks(client, storeId, tableId, Integer.parseInt(col));
				responseObject = new JSONObject().put("result", blanks);
			}
		} catch (Exception e) {
			throw e;
		}
		return responseObject;
	}

	/**
	 * Duplicate rows of the whole table, found as getDuplicatesInRange finds them in a range: the
	 * columns of "inc" are compared, or every column not removed when "inc" is absent.
	 */
	public static Object getDuplicates(Jedis client, HttpServletRequest request, String storeId, String tableId)
			throws Exception {

		Object responseObject = null;
		if (storeId != null && tableId != null) {
			List<String> columnList = new ArrayList<String>();
			String includeColumn = request.getParameter("inc");
			if (includeColumn != null) {
				// The ids in inc are read with getString, so they are passed on as strings, just
				// like the generated ids below.
				JSONArray jsonColumnList = new JSONArray(includeColumn);
				for (int i = 0; i < jsonColumnList.length(); i++) {
					columnList.add(jsonColumnList.getString(i));
				}
			} else {
				// Without inc, every column from 0 up to the column count is compared except
				// removed ones, and a null removed set excludes nothing. With 4 columns and column
				// 1 removed, the list is 0, 2, 3.
				Set<Integer> removedCols = RedisDataStoreTable.getRemovedCols(client, storeId, tableId);
				int ncols = RedisDataStoreTable.getNumberofColumns(client, storeId, tableId);
				for (int col = 0; col < ncols; col++) {
					if (removedCols == null || !removedCols.contains(col)) {
						columnList.add(String.valueOf(col));
					}
				}
			}
			// Row bounds 0 and -1 are passed to cover the whole table.
			responseObject = DuplicateFinderUtil.findDuplicate(client, columnList.toArray(new String[0]), storeId, tableId, 0, -1);
		}
		return responseObject;
	}

	/**
	 * Works like getDuplicates, but only over rows sr to er, and inc is required. sr and er must
	 * be present because parseInt throws on null. storeId and tableId are passed on without a null
	 * check, so callers must supply them.
	 */
	public static Object getDuplicatesInRange(Jedis client, HttpServletRequest request, String storeId, String tableId)
			throws Exception {

		Object responseObject = null;

		try {
			String includeColumn = request.getParameter("inc");
			JSONArray jsonColumnList = new JSONArray(includeColumn);
			String[] columnList = new String[jsonColumnList.length()];
			for (int i = 0; i < jsonColumnList.length(); i++) {
				columnList[i] = jsonColumnList.getString(i);
			}
			int sr = Integer.parseInt(request.getParameter("sr"));
			int er = Integer.parseInt(request.getParameter("er"));
			responseObject = DuplicateFinderUtil.findDuplicate(client, columnList, storeId, tableId, sr, er);

			return responseObject;

		} catch (Exception e) {
			// The failure is logged before the rethrow, so the caller still receives the original
			// exception.
			LOGGER.log(Level.SEVERE, "SHEET2APP::Exception while find");
			responseObject = DataCleaningResponseUtils.getFailureJSON();
			throw e;
		}
	}

	/**
	 * Previews splitting the first 10 values of col on the delimiters in the JSON array delimiter.
	 * With no delimiter parameter or an empty array, the result is null rather than an error.
	 */
	public static Object getSplitColumnPreview(Jedis client, HttpServletRequest request, String storeId, String tableId)
			throws Exception {
		Object responseObject = null;
		try {
			String col = request.getParameter("col");
			if (storeId != null && tableId != null && col != null) {
				int NO_OF_VALUES = 10;
				String delimiterParam = request.getParameter("delimiter");
				if (delimiterParam != null) {
					JSONArray charArray = new JSONArray(delimiterParam);
					List<String> characterList = new ArrayList<String>();
					for (int i = 0; i < charArray.length(); i++) {
						characterList.add(charArray.getString(i));
					}
					if (characterList.size() > 0) {
						ArrayList<String[]> values = SplitColumn.getSplitPreview(client, storeId, tableId,
								Integer.parseInt(col), NO_OF_VALUES, characterList);
						responseObject = new JSONObject().put("SUCCESS", true).put("data",
								DataCleaningResponseUtils.getSplitPreviewResponse(values));
					}
				}
			}
		} catch (Exception e) {
			throw e;
		}
		return responseObject;
	}

	/**
	 * Returns DataSummaryUtil's summary of the table as it comes.
	 */
	public static Object getSummary(Jedis client, HttpServletRequest request, String storeId, String tableId)
			throws Exception {
		Object responseObject = null;
		try {
			if (storeId != null && tableId != null) {
				responseObject = DataSummaryUtil.getSummary(client, storeId, tableId);
			}
		} catch (Exception e) {
			throw e;
		}
		return responseObject;
	}

	/**
	 * Links records of the table given by sid_u and tid_u to those of the table given by sid_d and
	 * tid_d, matching column colId_u against colId_d. It stores the links as a new column in the
	 * _u table and returns that column's id.
	 */
	public static Object getRecordLinksBetweenTables(Jedis client, HttpServletRequest request, String storeId,
			String tableId) throws Exception {
		Object responseObject = null;
		try {
			String sid_u = request.getParameter("sid_u");
			String tid_u = request.getParameter("tid_u");
			String colId_u = request.getParameter("colId_u");
			// Both table ids are built from their numeric parts before any null check, so a
			// missing sid or tid parameter fails in parseInt.
			String tableId_u = RedisDataStore.getRedisTableId(Integer.parseInt(sid_u), Integer.parseInt(tid_u));

			String sid_d = request.getParameter("sid_d");
			String tid_d = request.getParameter("tid_d");
			String colId_d = request.getParameter("colId_d");
			String tableId_d = RedisDataStore.getRedisTableId(Integer.parseInt(sid_d), Integer.parseInt(tid_d));

			if (tableId_u != null && tableId_d != null) {
				if (colId_u != null && colId_d != null) {
					LinkedHashMap<Integer, Set<Integer>> linkedRecordsMap = LinkTableRecords.link(client, storeId,
							tableId_u, Integer.parseInt(colId_u), tableId_d, Integer.parseInt(colId_d));
					// convertToString turns each key's set of linked records into a single string,
					// giving the TreeMap of Integer keys to strings that InsertColumnParameters
					// takes.
					TreeMap<Integer, String> records = LinkTableRecords.convertToString(linkedRecordsMap);
					// The header row of the new column carries its name, as a row-id map insert expects.
					records.put(RedisDataStoreTable.getTableHeaderRowPosition(client, storeId, tableId_u), "Subform");
					InsertColumnParameters parameters = new InsertColumnParameters(storeId, tableId_u, -1, records);
					OperationResultTable oprt = OperationsManager.execute(client,
							OperationConstants.INSERT_COLUMN_WITH_ROWID, parameters, null);
					Object columnResult = oprt.getResult();
					// insertedColId stays -1 when the operation returns no result. Otherwise the
					// result is unboxed to an int, which throws ClassCastException if it is not an
					// Integer.
					int insertedColId = -1;
					if (columnResult != null) {
						insertedColId = (int) columnResult;
					}
					// The reply echoes sid_u and tid_u as the raw strings received.
					responseObject = new JSONObject().put("result", "success").put("sid", sid_u).put("tid", tid_u)
							.put("insertedColId", insertedColId);
				}
			}
		} catch (Exception e) {
			throw e;
		}
		return responseObject;
	}

	/**
	 * Wraps Analysis.isUniqueColumn for column col as an object with a boolean result.
	 */
	public static Object isUniqueColumn(Jedis client, HttpServletRequest request, String storeId, String tableId)
			throws Exception {
		Object responseObject = null;
		try {
			String col = request.getParameter("col");
			if (storeId != null && tableId != null && col != null) {
				boolean isUnique = Analysis.isUniqueColumn(client, storeId, tableId, Integer.parseInt(col));
				responseObject = new JSONObject().put("result", isUnique);
			}
		} catch (Exception e) {
			throw e;
		}
		return responseObject;
	}

	/**
	 * Compares column col of this table with column col_subset of the table built from sid_subset
	 * and tid_subset. Analysis.isSubsetColumn decides which side must contain the other.
	 */
	public static Object isSubsetColumn(Jedis client, HttpServletRequest request, String storeId, String tableId)
			throws Exception {
		Object responseObject = null;
		try {
			String col = request.getParameter("col");
			if (storeId != null && tableId != null && col != null) {
				String sid_subset = request.getParameter("sid_subset");
				String tid_subset = request.getParameter("tid_subset");
				String col_subset = request.getParameter("col_subset");
				// Once col is present, sid_subset and tid_subset are required, because parseInt
				// fails on null.
				String tableId_subset = RedisDataStore.getRedisTableId(Integer.parseInt(sid_subset),
						Integer.parseInt(tid_subset));

				if (tableId_subset != null && col_subset != null) {
					boolean isSubset = Analysis.isSubsetColumn(client, storeId, tableId, Integer.parseInt(col),
							tableId_subset, Integer.parseInt(col_subset));
					responseObject = new JSONObject().put("result", isSubset);
				}
			}
		} catch (Exception e) {
			throw e;
		}
		return responseObject;
	}

	/**
	 * Validates column col against properties built from the request and typeName, and returns the
	 * failing cells. The result is null when no properties can be built or validation returns
	 * nothing.
	 */
	public static Object getInvalidCells(Jedis client, HttpServletRequest request, String storeId, String tableId)
			throws Exception {
		Object responseObject = null;
		try {
			String col = request.getParameter("col");
			if (storeId != null && tableId != null && col != null) {
				String typeName = request.getParameter("typeName");
				Properties properties = DataCleaningRequestUtils.getColumnPropertiesForRequest(request, storeId,
						typeName);
				if (properties != null) {
					Object result = Validation.findInvalidCells(client, storeId, tableId, Integer.parseInt(col),
							properties);
					if (result != null) {
						// findInvalidCells returns Object, so the list is cast to ArrayList<Cell>.
						ArrayList<Cell> cells = (ArrayList<Cell>) result;
						responseObject = DataCleaningResponseUtils.getReplaceCellsInfo(cells);
					}
				}
			}
		} catch (Exception e) {
			throw e;
		}
		return responseObject;
	}

	/**
	 * Checks one cell against the request's column properties. The properties are built before the
	 * null checks, so that step runs even when ids are missing.
	 */
	public static Object isValidCell(Jedis client, HttpServletRequest request, String storeId, String tableId)
			throws Exception {
		Object responseObject = null;
		try {
			String col = request.getParameter("col");
			String row = request.getParameter("row");
			String typeName = request.getParameter("typeName");
			Properties properties = DataCleaningRequestUtils.getColumnPropertiesForRequest(request, storeId, typeName);
			if (properties != null && storeId != null && tableId != null && col != null && row != null) {
				// Validation.isValidCell takes the row before the column, the reverse of
				// getCellValue in getCellData.
				boolean isValid = Validation.isValidCell(client, storeId, tableId, Integer.parseInt(row),
						Integer.parseInt(col), properties);
				responseObject = new JSONObject().put("result", isValid);
			}
		} catch (Exception e) {
			throw e;
		}
		return responseObject;
	}

	/**
	 * Gathers smart suggestions for the columns in columnsList and reports the time taken in
	 * milliseconds under Time taken. Every exception is caught here, so the caller receives null
	 * instead of an error.
	 */
	public static Object getSmartSuggestions(Jedis client, HttpServletRequest request, String storeId, String tableId) {

		Object responseObj = null;
		try {
			String columnsListParam = request.getParameter("columnsList");
			// A HashSet drops repeated ids, so [2,2,5] asks about columns 2 and 5 once each, in no
			// fixed order.
			HashSet<Integer> colsList = new HashSet<Integer>();
			if (columnsListParam != null) {
				JSONArray columnsListArr = new JSONArray(columnsListParam);
				for (int i = 0; i < columnsListArr.length(); i++) {
					colsList.add(columnsListArr.getInt(i));
				}
			}
			// Absent flags parse to false through Boolean.valueOf.
			boolean isAccess = Boolean.valueOf(request.getParameter("isAccess"));
			boolean isEnvironmentEnabled = Boolean.valueOf(request.getParameter("isEnvironmentEnabled"));

			long t = System.currentTimeMillis();

			JSONObject result = SheetAppSmartSuggestions.getSuggestions(client, storeId, tableId, colsList, isAccess,
					isEnvironmentEnabled);
			responseObj = new JSONObject().put("result", result).put("Time taken", System.currentTimeMillis() - t);
		} catch (Exception e) {
		}

		return responseObj;
	}

	/**
	 * Converts the first 10 values of col into a standard date, date-time or time form for
	 * preview.
	 */
	public static Object getStandardizeDatePreview(Jedis client, HttpServletRequest request, String storeId,
			String tableId) throws Exception {
		Object responseObject = null;
		try {
			long t = System.currentTimeMillis();
			String col = request.getParameter("col");
			if (storeId != null && tableId != null && col != null) {
				int NO_OF_VALUES = 10;
				String ipFormat = request.getParameter("format");
				String type = request.getParameter("typeName");
				// Once col is present, pivotYear and format are required: parseInt fails on a
				// missing pivotYear and length() on a missing format. An empty format leaves the
				// input format unset.
				int pivotYear = Integer.parseInt(request.getParameter("pivotYear"));
				DateTimeConversionProperties props = new DateTimeConversionProperties();
				if (ipFormat.length() != 0) {
					props.setInputFormat(DateFormats.valueOf(ipFormat));
				}

				// DATE and DATE_TIME take the store's current format for that type, and TIME uses
				// a fixed 24-hour HH:mm:ss. Any other typeName sets no output format, and a
				// missing typeName throws NullPointerException in the switch.
				switch (type) {
				case "DATE":
					props.setOutputFormat(DataCleaningRequestUtils.getCurrentDateFormat(storeId, DataType.DATE));
					break;
				case "DATE_TIME":
					props.setOutputFormat(DataCleaningRequestUtils.getCurrentDateFormat(storeId, DataType.DATE_TIME));
					break;
				case "TIME":
					props.setOutputFormat("HH:mm:ss");
					break;
				default:
					break;
				}
				props.setIncludeMilliSeconds(false);
				props.setStrict(false);
				props.setPivotYear(pivotYear);

				// Time Taken covers the whole handler, parameter handling included, because t is
				// read on entry.
				responseObject = new JSONObject().put("SUCCESS", true)
						.put("data", StandardizeDate.standardizeDatePreview(client, storeId, tableId,
								Integer.parseInt(col), NO_OF_VALUES, props, type))
						.put("Time Taken", System.currentTimeMillis() - t);
			}
		} catch (Exception e) {
			throw e;
		}
		return responseObject;
	}

	/**
	 * Reports the date format detected for column col. An empty string from getDateFormatForColumn
	 * means none was found and gives valid false; otherwise the reply has valid true and the
	 * format. The method declares no checked exceptions, so only unchecked ones can reach the
	 * rethrow.
	 */
	public static Object getColumnDateFormat(Jedis client, HttpServletRequest request, String storeId, String tableId) {

		Object responseObject = null;
		try {
			String col = request.getParameter("col");
			if (storeId != null && tableId != null && col != null) {
				String dateFormat = StandardizeDate.getDateFormatForColumn(client, storeId, tableId,
						Integer.parseInt(col));
				if (dateFormat.length() == 0) {
					responseObject = new JSONObject().put("SUCCESS", true).put("valid", false);
				} else {
					responseObject = new JSONObject().put("SUCCESS", true).put("valid", true).put("format", dateFormat);
				}

			}

		} catch (Exception e) {
			throw e;
		}
		return responseObject;
	}

}
