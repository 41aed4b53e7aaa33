/*
 * Orders dedup columns and maps column types to dedup categories. One ordering uses a fixed rank
 * per data type from the priority map, applied either to column indices or to JSON objects
 * carrying "type". The other, sortIndicesByData, runs one ReorderDedupColumns task per column on a
 * thread pool and sorts by each task's duplicate count. Every ordering is ascending, and unranked
 * or failed columns fall back to rank 3. replaceDataTypes rewrites each object's "type" in place
 * with its category name.
 */
package com.zoho.sheet2app.dc.dedup.columnOrder;

import com.zoho.sheet2app.dc.dedup.constants.DedupDataTypes;
import com.zoho.sheet2app.dc.smartSuggestions.constants.DataTypeNames;
import com.zoho.sheet2app.dc.tableInterface.TableInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class DedupColumnSort {
	public static final Logger LOGGER = Logger.getLogger(DedupColumnSort.class.getName());

	/**
	 * Rank per type name, where smaller ranks sort earlier. The static block replaces this map
	 * once at class load; because the field is public and non-final, any later reassignment
	 * changes every sort.
	 */
	public static HashMap<String, Integer> priority = new HashMap<String, Integer>();
static {
	HashMap<String, Integer> amap = new HashMap<String,Integer>();
	// Example: an EMAIL column (1) sorts before PHONE_NUMBER (2), NAME (3) and MULTI_LINE (7), and
	// a type with no key here, such as URL, is treated as 3.
	amap.put(DataTypeNames.AUTO_NUMBER.toString(), 4);
	amap.put(DataTypeNames.RADIO_BUTTON.toString(), 5);
	amap.put(DataTypeNames.DROP_DOWN.toString(), 5);
	amap.put(DataTypeNames.NAME.toString(), 3);
	amap.put(DataTypeNames.ADDRESS.toString(), 6);
	amap.put(DataTypeNames.DATE.toString(), 4);
	amap.put(DataTypeNames.DATE_TIME.toString(), 4);
	amap.put(DataTypeNames.TIME.toString(), 4);
	amap.put(DataTypeNames.SINGLE_LINE.toString(), 5);
	amap.put(DataTypeNames.EMAIL.toString(), 1);
	amap.put(DataTypeNames.NUMBER.toString(), 6);
	// Keyed by a literal string rather than a DataTypeNames constant, so it only matches a type
	// whose toString yields exactly this text.
	amap.put("PINCODE", 4);
	amap.put(DataTypeNames.DECIMAL.toString(), 6);
	amap.put(DataTypeNames.MULTI_LINE.toString(), 7);
	amap.put(DataTypeNames.PHONE_NUMBER.toString(), 2);
	priority = amap;
}

	public static ArrayList<Integer> sortIndices(ArrayList<Integer> indices,
			TableInterface ds) {
		// Sorts the caller's list in place and returns that same list. Collections.sort is stable,
		// so indices with equal rank keep their input order; the table is asked for each index's
		// type on every comparison.
		Collections.sort(indices, new Comparator<Integer>() {
			@Override
			public int compare(Integer o1, Integer o2) {

				String type_a = ds.getDataTypeNames(o1).toString();
				String type_b = ds.getDataTypeNames(o2).toString();
				int priority_a = 3;
				int priority_b = 3;
				if (priority.containsKey(type_a)) {
					priority_a = priority.get(type_a);
				}
				if (priority.containsKey(type_b)) {
					priority_b = priority.get(type_b);
				}
	

				// Ranks lie between 1 and 7, so the subtraction cannot overflow.
				return priority_a - priority_b;
			}
		});
		return indices;
	}

	public static JSONArray sortIndices(JSONArray indices) {
		JSONArray sortedIndices = new JSONArray();
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < indices.length(); i++) {
			// The cast throws ClassCastException for any entry that is not a JSONObject, and each
			// object needs a "type" key or getString throws JSONException while sorting.
			list.add((JSONObject) indices.get(i));
		}
		Collections.sort(list, new Comparator<Object>() {
			@Override
			public int compare(Object o1, Object o2) {
				JSONObject a = (JSONObject) o1;
				JSONObject b = (JSONObject) o2;
				String type_a = a.getString("type");
				String type_b = b.getString("type");
				int priority_a = 3;
				int priority_b = 3;
				if (priority.containsKey(type_a)) {
					priority_a = priority.get(type_a);
				}
				if (priority.containsKey(type_b)) {
					priority_b = priority.get(type_b);
				}
				return priority_a - priority_b;
			}
		});

		for (int i = 0; i < list.size(); i++) {
			// The result holds the same JSONObject instances in the new order, and the input array
			// keeps its original order.
			sortedIndices.put((JSONObject) list.get(i));
		}
		return sortedIndices;
	}

	public static JSONArray replaceDataTypes(JSONArray indices) {
		for (int i = 0; i < indices.length(); i++) {
			// Mutates each object in place and returns the same array, so anyone holding the input
			// sees category names afterwards.
			JSONObject obj = (JSONObject) indices.get(i);
			String type = obj.getString("type");
			type = getDataCategory(type).toString();
			obj.put("type", type);
		}
		return indices;
	}

	public static DedupDataTypes getDataCategory(String type) {
		// A null string throws NullPointerException here. Spelling variants such as DROPDOWN and
		// DROP_DOWN are both accepted, dates and times share NUMBER with numeric types, and any
		// unrecognised name becomes SINGLE_LINE_STRING.
		switch (type) {
		case "SINGLE_LINE":
		case "RADIO":
		case "DROPDOWN":
		case "DROP_DOWN":
		case "NAME":
		case "ADDRESS":
		case "EMAIL":
		case "URL":
			return DedupDataTypes.SINGLE_LINE_STRING;
		case "NUMBER":
		case "DECIMAL":
		case "AUTONUMBER":
		case "PERCENT":
		case "CURRENCY":
			return DedupDataTypes.NUMBER;
		case "DATE":
		case "DATE_TIME":
		case "TIME":
			return DedupDataTypes.NUMBER;
		case "PHONE_NUMBER":
			type = "PHONE_NUMBER";
			return DedupDataTypes.SINGLE_LINE_STRING;
		case "MULTILINE":
		case "MULTI_LINE":
			return DedupDataTypes.MULTI_LINE_STRING;
		default:
			return DedupDataTypes.SINGLE_LINE_STRING;
		}
	}

	public static DedupDataTypes getDataCategory(DataTypeNames type) {
		// Enum counterpart of the string version, except that PHONE_NUMBER gets its own
		// PHONE_NUMBER category; a null type throws NullPointerException.
		switch (type) {
		case SINGLE_LINE:
		case RADIO_BUTTON:
		case DROP_DOWN:
		case NAME:
		case ADDRESS:
		case EMAIL:
		case URL:
			return DedupDataTypes.SINGLE_LINE_STRING;
		case NUMBER:
		case DECIMAL:
		case AUTO_NUMBER:
		case PERCENT:
		case CURRENCY:
			return DedupDataTypes.NUMBER;
		case DATE:
		case DATE_TIME:
		case TIME:
			return DedupDataTypes.NUMBER;
		case PHONE_NUMBER:
			return DedupDataTypes.PHONE_NUMBER;
		case MULTI_LINE:
			return DedupDataTypes.MULTI_LINE_STRING;
		default:
			return DedupDataTypes.SINGLE_LINE_STRING;
		}
	}
	
	// Orders columns by the duplicate count found in a sample of each column's rows
	public static JSONArray sortIndicesByData(JSONArray indices,TableInterface table) throws Exception{
		final HashMap<Integer, Integer> priorityMap = new HashMap<Integer, Integer>();
		ArrayList<JSONObject> tempColumnOrder = new ArrayList<JSONObject>();
		// At most eight columns are sampled and deduplicated at once, each task reading the shared
		// table through its own column iterator.
		ExecutorService executor = Executors.newFixedThreadPool(8);
		List<Future<Integer>> futures = new ArrayList<Future<Integer>>();
		for (int i = 0; i < indices.length(); i++) {
			ReorderDedupColumns dedup = new ReorderDedupColumns(indices.getJSONObject(i).getInt("col"), table,indices.getJSONObject(i).getString("type"));
			futures.add(executor.submit(dedup));
			// tempColumnOrder is filled in the same order as futures, which lets the loop below
			// pair future i with column i.
			tempColumnOrder.add(indices.getJSONObject(i));
		}
		// shutdown refuses new submissions but lets queued tasks finish; the get calls below wait
		// for each one.
		executor.shutdown();

		for(int i=0; i < futures.size(); i++)
		{
			Future<Integer> currFuture = futures.get(i);
			// A failed or interrupted task is only logged, leaving its column without an entry, so
			// the comparator ranks it 3. Two entries with the same col share one map slot, and the
			// later result wins.
			try {
				priorityMap.put(tempColumnOrder.get(i).getInt("col"), currFuture.get());
			} catch (InterruptedException e) {
				LOGGER.log(Level.SEVERE,"Dedup chunk of column thread failed", e);
			} catch (ExecutionException e) {
				LOGGER.log(Level.SEVERE,"Dedup chunk of column thread failed", e);
			}
		}

		// Ascending by duplicate count. For example, col 4 with 12, col 1 with 0, col 7 with 5 and
		// a failed column give col 1, the failed column, col 7, col 4.
		Collections.sort(tempColumnOrder, new Comparator<Object>() {
			@Override
			public int compare(Object o1, Object o2) {
				JSONObject a = (JSONObject) o1;
				JSONObject b = (JSONObject) o2;
				int type_a = a.getInt("col");
				int type_b = b.getInt("col");
				int priority_a = 3;
				int priority_b = 3;
				if (priorityMap.containsKey(type_a)) {
					priority_a = priorityMap.get(type_a);
				}
				if (priorityMap.containsKey(type_b)) {
					priority_b = priorityMap.get(type_b);
				}
				return priority_a - priority_b;
			}
		});
		// Builds a fresh array rather than reordering the caller's, so the passed-in JSONArray
		// keeps its order.
		indices = new JSONArray();
		for(int i=0;i<tempColumnOrder.size();i++) {
			indices.put(tempColumnOrder.get(i));
		}
		return indices;

	}


}
