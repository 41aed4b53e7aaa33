/*
 * Turns data-cleaning results and stored table changes into JSON arrays and objects for responses.
 * Undo/redo changes arrive as a map keyed by store key strings. Each key is parsed into section,
 * table and type, and its value is converted according to that type, with column values filtered
 * against the table's hidden and removed rows. Duplicate and misspelling groups arrive as sets of
 * sorted row-id sets. For these, the helpers pick a preview row per group, read cell values from a
 * DataStore by chunk or by whole column, and attach them. All methods are static and share no
 * state beyond the logger.
 */
package com.zoho.sheet2app.action.util;

import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.cstore.RedisDataStoreColumn;
import com.zoho.sheet2app.cstore.RedisDataStoreKeysMeta;
import com.zoho.sheet2app.cstore.RedisDataStoreKeysParser;
import com.zoho.sheet2app.cstore.RedisFilterUtils;
import com.zoho.sheet2app.cstore.operation.filter.FilterCriteria;
import com.zoho.sheet2app.cstore.reference.Cell;
import com.zoho.sheet2app.dc.dedup.DataStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import redis.clients.jedis.Jedis;

public class DataCleaningResponseUtils {

	private static final Logger LOGGER = Logger.getLogger(DataCleaningResponseUtils.class.getName());

	public enum SplitEntity {
		NAME, ADDRESS
	};

	/**
	 * Builds one JSON entry per change key, preceded by a header object that carries the numeric
	 * operation. A map without an "opr" key yields an empty array. The "changesOnly" key is
	 * skipped and keys the parser cannot read are dropped. Any exception is logged and ends the
	 * loop, so the caller gets whatever entries were built up to that point.
	 */
	public static JSONArray getUndoRedoResponse(Jedis client, String storeId, String tableId, Map<Object, Object> dataChangesMap) {

		JSONArray responseList = new JSONArray();
		try {
			if (dataChangesMap.containsKey("opr")) {
				// The cast unboxes an Integer; a value of another type throws ClassCastException,
				// which the outer catch logs.
				int operation = (int) dataChangesMap.get("opr");
				JSONObject header = new JSONObject();
				header.put("operation", operation);
				responseList.put(header);
				for (Map.Entry<Object, Object> entry : dataChangesMap.entrySet()) {
					JSONObject response = new JSONObject();
					String key = (String) entry.getKey();
					if (!"opr".equals(key) && !"changesOnly".equals(key)) {
						RedisDataStoreKeysMeta meta = RedisDataStoreKeysParser.parse(key);
						if (meta == null) {
							continue;
						}
						int sid = meta.getSectionIndex();
						int tid = meta.getTableIndex();
						// Each case sets "data" (or "countryCode") from the stored value. A null
						// value mostly becomes an empty array, but for COL_DATA, COL_COUNT,
						// NESTED_HEADER and COL_COUNTRY_CODE the key is simply left out.
						switch (meta.getType()) {
						case COL_DATA: {
							JSONArray columnDateArray = new JSONArray();
							int colId = meta.getColumnIndex();
							@SuppressWarnings("unchecked")
							HashMap<Integer, String> data = (HashMap<Integer, String>) entry.getValue();
							if (data != null) {
								// Rows currently hidden or removed are dropped, so only visible
								// rows' values are sent.
								getColumnDataFromMap(client, storeId, tableId, data, columnDateArray);
								response.put("data", columnDateArray);
							}
							response.put("col", colId);
						}
						break;
						case ROW_ORDER: {
							if (entry.getValue() == null) {
								response.put("data", new JSONArray());
							} else {
								@SuppressWarnings("unchecked")
								LinkedHashMap<Integer, Integer> rowOrderMap = (LinkedHashMap<Integer, Integer>) entry.getValue();
								// Only the keys are sent, and LinkedHashMap keeps insertion order,
								// so stored keys 5, 2, 9 are sent as [5,2,9].
								response.put("data", new JSONArray(rowOrderMap.keySet()));
							}
						}
						break;
						case ROW_HIDE: {
							@SuppressWarnings("unchecked")
							HashMap<Integer, Integer> hiddenRows = (HashMap<Integer, Integer>) entry.getValue();
							if (hiddenRows == null) {
								response.put("data", new JSONArray());
							} else {
								response.put("data", new JSONArray(hiddenRows.keySet()));
							}
						}
						break;
						// COL_REMOVE falls through to the COL_HIDE handling; both send the column
						// ids held as map keys.
						case COL_REMOVE:
						case COL_HIDE: {
							@SuppressWarnings("unchecked")
							HashMap<Integer, Integer> hiddenCols = (HashMap<Integer, Integer>) entry.getValue();
							if (hiddenCols == null) {
								response.put("data", new JSONArray());
							} else {
								response.put("data", new JSONArray(hiddenCols.keySet()));
							}
						}
						break;
						case COL_ORDER: {
							@SuppressWarnings("unchecked")
							LinkedHashMap<Integer, Integer> colOrder = (LinkedHashMap<Integer, Integer>) entry.getValue();
							if (colOrder == null) {
								response.put("data", new JSONArray());
							} else {
								response.put("data", new JSONArray(colOrder.keySet()));
							}
						}
						break;
						case ROW_REMOVE: {
							@SuppressWarnings("unchecked")
							HashMap<Integer, Integer> removeRows = (HashMap<Integer, Integer>) entry.getValue();
							if (removeRows == null) {
								response.put("data", new JSONArray());
							} else {
								response.put("data", new JSONArray(removeRows.keySet()));
							}
						}
						break;
						case COL_COUNT: {
							String value = (String) entry.getValue();
							if (value != null) {
								// The count is stored as a string, so a non-numeric value throws
								// NumberFormatException and ends the whole response at the outer
								// catch.
								response.put("data", Integer.parseInt(value));
							}
						}
						break;
						case FILTER_CRITERIA: {
							Object criteriaValue = entry.getValue();
							if (criteriaValue != null) {
								@SuppressWarnings("unchecked")
								LinkedHashMap<FilterCriteria, Byte> criteriaList = (LinkedHashMap<FilterCriteria, Byte>) criteriaValue;
								if (criteriaList != null) {
									// Only the criteria (the keys) are sent, in insertion order;
									// the Byte values are not used.
									response.put("data", getCriteriaArray(criteriaList.keySet()));
								}
							} else {
								response.put("data", new JSONArray());
							}
						}
						break;
						case NESTED_HEADER: {
							@SuppressWarnings("unchecked")
							HashMap<String, String> headerMap = (HashMap<String, String>) entry.getValue();
							if (headerMap != null) {
								response.put("data", new JSONObject(headerMap));
							}
						}
						break;
						case COL_COUNTRY_CODE: {
							String code = (String) entry.getValue();
							if (code != null) {
								response.put("countryCode", code);
							}
						}
						break;
						default:
							break;
						}
						// Every entry, whatever its type, carries section, table and type name so
						// the client can route it.
						response.put("sid", sid);
						response.put("tid", tid);
						response.put("type", meta.getType().toString());
						responseList.put(response);
					}
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while generating Undo/Redo response", e);
		}

		return responseList;
	}

	/**
	 * Serializes criteria in the set's iteration order, skipping any whose toJSON returns null.
	 */
	public static JSONArray getCriteriaArray(Set<FilterCriteria> criteriaSet) {
		JSONArray criteriaList = new JSONArray();
		for (FilterCriteria criteria : criteriaSet) {
			JSONObject criteriaJSON = criteria.toJSON();
			if (criteriaJSON != null) {
				criteriaList.put(criteriaJSON);
			}
		}
		return criteriaList;
	}

	/**
	 * Appends {r,v} objects to the caller's array rather than returning a new one. Hidden and
	 * removed rows are fetched once per call, and a null set filters nothing. Output order follows
	 * the HashMap's iteration, not row order.
	 */
	public static void getColumnDataFromMap(Jedis client, String storeId, String tableId, HashMap<Integer, String> data, JSONArray dataArray)
			throws JSONException {
		HashSet<Integer> hiddenRows = RedisFilterUtils.getHiddenAndRemovedRows(client, storeId, tableId);
		for (Map.Entry<Integer, String> entry : data.entrySet()) {
			if (hiddenRows != null && hiddenRows.contains(entry.getKey())) {
				continue;
			}
			dataArray.put(getCellJSON(entry.getKey(), entry.getValue()));
		}
	}

	/**
	 * Full form with row, column and value; the row-only overload below leaves out "c" because
	 * COL_DATA entries send the column once at the outer level.
	 */
	public static JSONObject getCellJSON(Cell cell) throws JSONException {
		return new JSONObject().put("r", cell.getRow()).put("c", cell.getCol()).put("v", cell.getValue());
	}

	public static JSONObject getCellJSON(int row, String value) throws JSONException {
		return new JSONObject().put("r", row).put("v", value);
	}

	public static JSONArray getReplaceCellsInfo(ArrayList<Cell> cells) throws JSONException {
		JSONArray replaceCells = new JSONArray();
		for (Cell cell : cells) {
			replaceCells.put(getCellJSON(cell));
		}
		return replaceCells;
	}

	/**
	 * Keeps the list's order and adds the row count as "c". For example, "NY" mapped to {2,7,9}
	 * gives {v:"NY",rows:[2,7,9],c:3}. A JSONException stops the loop and returns the entries
	 * built so far.
	 */
	public static JSONArray getSortedFrequencyArray(ArrayList<Map.Entry<String, TreeSet<Integer>>> frequencyEntryList) {
		JSONArray values = new JSONArray();
		try {
			for (Map.Entry<String, TreeSet<Integer>> entry : frequencyEntryList) {
				JSONObject value = new JSONObject();
				value.put("v", entry.getKey());
				value.put("rows", new JSONArray(entry.getValue()));
				value.put("c", entry.getValue().size());
				values.put(value);
			}
		} catch (JSONException e) {
		}
		return values;
	}

	/**
	 * Same shape as above plus "valid"; each inner map must hold a TreeSet<Integer> under "rows".
	 */
	public static JSONArray getValidatedSortedFrequencyArray(ArrayList<Map.Entry<String, Map<String, Object>>> frequencyEntryList) {
		JSONArray values = new JSONArray();
		try {
			for (Map.Entry<String, Map<String, Object>> entry : frequencyEntryList) {
				JSONObject value = new JSONObject();
				value.put("v", entry.getKey());
				Map<String, Object> map = entry.getValue();
				TreeSet<Integer> rows = (TreeSet<Integer>) map.get("rows");
				value.put("rows", new JSONArray(rows));
				value.put("valid", map.get("valid"));
				value.put("c", rows.size());
				values.put(value);
			}
		} catch (JSONException e) {
		}
		return values;
	}

	/**
	 * For each requested column, reads the values as [rowId, value] pairs, passing skipHidden
	 * through. Only non-empty values are kept, so blank cells produce no entry in "data".
	 */
	public static JSONArray getColumnValuesJSON(Jedis client, String storeId, String tableId, ArrayList<Integer> columnIdList, boolean skipHidden) throws Exception {
		JSONArray records = new JSONArray();
		for (Integer id : columnIdList) {
			JSONObject column = new JSONObject();
			column.put("id", id);
			String[][] data = RedisDataStore.getColumnValuesWithId(client, storeId, tableId, id, 0, -1, skipHidden);
			JSONArray values = new JSONArray();
			for (int i = 0; i < data.length; i++) {
				String cellValue = data[i][1];
				if (cellValue != null && cellValue.length() > 0) {
					Cell cell = new Cell(Integer.parseInt(data[i][0]), null, cellValue);
					values.put(getCellJSON(cell));
				}
			}
			column.put("data", values);
			records.put(column);
		}
		return records;
	}

	/**
	 * Copies the stored nested header map into a JSONObject. No stored header gives an empty
	 * object, while a JSONException gives null, so callers see two different empty cases.
	 */
	public static JSONObject getNestedHeader(Jedis client, String storeId, String tableId, int col) {
		try {
			Object nestedHeader = RedisDataStoreColumn.getNestedHeaderName(client, storeId, tableId, col);
			JSONObject nestedHeaderObj = new JSONObject();
			if (nestedHeader != null) {
				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>) nestedHeader;
				for (Map.Entry<String, String> entry : map.entrySet()) {
					nestedHeaderObj.put(entry.getKey(), entry.getValue());
				}
			}
			return nestedHeaderObj;
		} catch (JSONException e) {

		}
		return null;
	}

	/**
	 * Each String[] becomes one JSON row, with nulls replaced by empty strings so every row keeps
	 * its full width; a null list gives an empty array.
	 */
	public static JSONArray getSplitPreviewResponse(ArrayList<String[]> values) {
		JSONArray data = new JSONArray();
		if (values != null) {
			for (String[] array : values) {
				JSONArray row = new JSONArray();
				for (String val : array) {
					if (val == null) {
						val = "";
					}
					row.put(val);
				}
				data.put(row);
			}
		}
		return data;
	}

	public static JSONObject getSuccessJSON() {
		return new JSONObject().put("result", "success");
	}

	public static JSONObject getFailureJSON() {
		return new JSONObject().put("result", "failure");
	}

	/**
	 * The first pass creates one object per duplicate group and groups the groups' preview rows by
	 * the chunk that holds them. The second pass reads each needed chunk once per column and
	 * stores the preview row's value under "col" plus the column index, so column 3 gives "col3".
	 */
	public static JSONArray getDedupResponse(DataStore datastore, ArrayList<Integer> colIndices,
			Set<TreeSet<TreeSet<Integer>>> set) {
		JSONArray responseArray = new JSONArray();
		HashMap<Integer, Integer> previewRowsList = new HashMap<>();
		HashMap<Integer, HashMap<Integer, Integer>> mapVals = new HashMap<>();

		Iterator<TreeSet<TreeSet<Integer>>> outerIter = set.iterator();

		int jsonIndex = 0;
		while (outerIter.hasNext()) {
			int maxLen = 0, maxLenid = 0;
			TreeSet<TreeSet<Integer>> temp_inner = outerIter.next();
			Iterator<TreeSet<Integer>> middleIter = temp_inner.iterator();

			JSONObject obj = new JSONObject();
			// The TreeSets sort inner sets and rows ascending, so this is the group's lowest row
			// id; an empty group throws NoSuchElementException.
			maxLenid = temp_inner.first().first();
			obj.put("previewRow", maxLenid);
			obj.put("rows", temp_inner);
			responseArray.put(obj);

			int chunkIndex = datastore.getchunkIndex(maxLenid);

			// mapVals maps chunk index to (position in responseArray -> preview row), so rows in
			// the same chunk share one chunk read later.
			if (mapVals.containsKey(chunkIndex)) {
				HashMap<Integer, Integer> temp = mapVals.get(chunkIndex);
				temp.put(jsonIndex, maxLenid);
			} else {
				HashMap<Integer, Integer> temp = new HashMap<>();
				temp.put(jsonIndex, maxLenid);
				mapVals.put(chunkIndex, temp);

			}

			jsonIndex++;

		}

		for (int i = 0; i < colIndices.size(); i++) {
			int col = colIndices.get(i);
			Set<Integer> keySet = mapVals.keySet();

			for (Integer k : keySet) {

				Map<Integer, String> chunk = datastore.getColumnChunk(k, col);
				Map<Integer, Integer> colIds = mapVals.get(k);

				Set<Integer> innerKeys = colIds.keySet(); // indexes into responseArray

				for (Integer innerK : innerKeys) {
					// A preview row missing from the chunk map gives null, and org.json's put with
					// a null value leaves the key out.
					String str = chunk.get(colIds.get(innerK));
					JSONObject obj = responseArray.getJSONObject(innerK);

					String colName = "col";
					colName = colName.concat(Integer.toString(col));
					obj.put(colName, str);

				}

			}

		}

		return responseArray;
	}

	/**
	 * Loads the whole column into memory, then turns each group of spelling variants into a
	 * TreeSet of {count,value,rowID} objects. Groups with only one variant are dropped. When sort
	 * is true, groups are ordered by the value of their first variant, compared in lowercase.
	 */
	public static JSONArray generateMisspellingResponse(DataStore datastore, int col, Set<TreeSet<TreeSet<Integer>>> values, boolean sort) {
		JSONArray response = new JSONArray();
		HashMap<Integer, String> data = new HashMap<>();
		Iterator<Map.Entry<Integer, String>> dataIter = datastore.getColumnIterator(col);
		while (dataIter.hasNext()) {
			Map.Entry<Integer, String> temp_obj = dataIter.next();
			data.put(temp_obj.getKey(), temp_obj.getValue());
		}
		HashMap<Integer, Integer> previewRowsList = new HashMap<>();
		ArrayList<TreeSet<JSONObject>> outerResponse = new ArrayList<TreeSet<JSONObject>>();
		Iterator<TreeSet<TreeSet<Integer>>> outerIter = values.iterator();
		while (outerIter.hasNext()) {
			TreeSet<JSONObject> innerResponse = new TreeSet<JSONObject>(new Comparator<JSONObject>() {

				@Override
				public int compare(JSONObject jsonObjectA, JSONObject jsonObjectB) {
					int compare = 0;
					try {
						int valA = jsonObjectA.getInt("count");
						int valB = jsonObjectB.getInt("count");

						// The arguments are reversed so that higher counts come first.
						int comparedValue = Integer.compare(valB, valA);

						if (comparedValue != 0) return comparedValue;

						JSONArray rowID_A = (JSONArray) jsonObjectA.get("rowID");
						JSONArray rowID_B = (JSONArray) jsonObjectB.get("rowID");

						// Ties are broken on the smallest row id. If a JSONException occurs, the
						// comparator returns 0, which the TreeSet treats as a duplicate of an
						// existing entry.
						int val_A = rowID_A.getInt(0);
						int val_B = rowID_B.getInt(0);

						int comparedValue_row = Integer.compare(val_A, val_B);

						return comparedValue_row;
					} catch (JSONException e) {
						return compare;
					}
				}
			});

			Set<TreeSet<Integer>> outerNextSet = outerIter.next();

			Iterator<TreeSet<Integer>> innerIter = outerNextSet.iterator();

			while (innerIter.hasNext()) {
				TreeSet<Integer> innerNextSet = (TreeSet<Integer>) innerIter.next();

				int firstId = innerNextSet.first();

				JSONObject obj = new JSONObject();
				obj.put("count", innerNextSet.size());
				obj.put("value", data.get(firstId));
				// put with a collection stores it as a JSONArray, which is why the comparator can
				// cast "rowID" to JSONArray.
				obj.put("rowID", innerNextSet);

				innerResponse.add(obj);
			}
			if (innerResponse.size() > 1) {
				outerResponse.add(innerResponse);
			}
		}
		if (sort) {
			Collections.sort(outerResponse, new Comparator<TreeSet<JSONObject>>() {

				@Override
				public int compare(TreeSet<JSONObject> o1, TreeSet<JSONObject> o2) {
					JSONObject Obj1 = o1.first();
					JSONObject Obj2 = o2.first();

					// optString defaults to an empty string, so a variant with no value sorts
					// before any text.
					String str1 = Obj1.optString("value", "");
					str1 = str1.toLowerCase();

					String str2 = Obj2.optString("value", "");
					str2 = str2.toLowerCase();

					return str1.compareTo(str2);
				}
			});
		}

		for (int i = 0; i < outerResponse.size(); i++) {
			// Each TreeSet is put as a collection and becomes a nested JSON array in comparator
			// order.
			response.put(outerResponse.get(i));
		}
		return response;
	}
}
