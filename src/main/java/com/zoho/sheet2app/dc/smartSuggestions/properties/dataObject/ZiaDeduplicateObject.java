/*
 * Turns groups of duplicate rows into counters, one ZiaDataObject per group, collected in a set.
 * Each group is a set of row-id sets. The flags pick the kind of counter: values first, then row
 * ids, then a bare count. When values are fetched, getMap first reads the column to find the
 * display value for the first row of each inner set. Two running totals, count and dedupRowCount,
 * are kept for callers to read after add.
 */
package com.zoho.sheet2app.dc.smartSuggestions.properties.dataObject;

import com.zoho.sheet2app.dc.tableInterface.Value;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class ZiaDeduplicateObject {
	/**
	 * No shown data object overrides equals, so each group's object stays a separate entry.
	 */
	Set<ZiaDataObject> map = new HashSet<>();
	private boolean fetchRowId;
	private boolean fetchValue;
	private boolean distTimeOutFlag = false;
	/**
	 * When getMap runs, it resets this to the number of column values it read. add then raises it
	 * by one for each inner row-id set.
	 */
	int count=0;
	private int dedupRowCount=0;

	@Override
	public String toString() {
		return this.map.toString();
	}

	public ZiaDeduplicateObject(boolean fetchRows, boolean fetchValue) {
		this.fetchRowId = fetchRows;
		this.fetchValue = fetchValue;
	}

	public Set<ZiaDataObject> get() {
		return map;
	}

	public void add(Set<TreeSet<TreeSet<Integer>>> values, Iterator<Value> column) {
		HashMap<Integer, String> valueMap = null;
		if (fetchValue) {
			valueMap = getMap(values, column);
		}
		Iterator<TreeSet<TreeSet<Integer>>> setIter = values.iterator();
		while (setIter.hasNext()) {
			map.add(add(setIter.next(), valueMap));
		}
	}

	private ZiaDataObject add(TreeSet<TreeSet<Integer>> values, HashMap<Integer, String> map) {
		ZiaDataObject obj = createObject();
		Iterator<TreeSet<Integer>> iter = values.iterator();
		
		int rowcount=0;
		while (iter.hasNext()) {
			TreeSet<Integer> rowIdSet = iter.next();
			// first() throws if an inner set is empty. Its smallest row id is the key that getMap
			// filled with the display value.
			int first = rowIdSet.first();
			String value = "";
			if (map != null && map.containsKey(first)) {
				value = map.get(first);
			}
			Iterator<Integer> innerIter = rowIdSet.iterator();
			while (innerIter.hasNext()) {
				addValue(innerIter.next(), value, obj);
				rowcount++;
			}
			count++;
		}
		// rowcount counts every row of the group, and the group adds its size minus one once. For
		// example, sets of 2 and 3 rows in one group add 4.
		if(rowcount>0) {
			dedupRowCount=dedupRowCount+(rowcount-1);
		}
		return obj;
	}

	private HashMap<Integer, String> getMap(Set<TreeSet<TreeSet<Integer>>> values, Iterator<Value> column) {
		HashMap<Integer, String> map = new HashMap<>();
		// A null column makes the method return null, so add then stores the empty string for
		// every row.
		if (column == null) {
			return null;
		}
		Iterator<TreeSet<TreeSet<Integer>>> outerIter = values.iterator();
		while (outerIter.hasNext()) {
			TreeSet<TreeSet<Integer>> next = outerIter.next();
			Iterator<TreeSet<Integer>> setIter = next.iterator();
			while (setIter.hasNext()) {
				Iterator<Integer> rowIter = setIter.next().iterator();
				// Only the first, smallest row id of each inner set gets an entry. It keeps the
				// empty string if the column never reaches that row.
				map.put(rowIter.next(), "");
			}
		}
		count=0;
		while (column.hasNext()) {
			Value next = column.next();
			if(map.containsKey(next.getRowIndex())) {
				map.put(next.getRowIndex(), next.getDisplayValue());
			}
			count++;
		}
		return map;
	}

	private void addValue(int rowId, String value, ZiaDataObject obj) {
		// Uses the same precedence as createObject, so the overload called matches the object's
		// class.
		if (fetchValue) {
			obj.add(value, rowId);
		} else if (fetchRowId) {
			obj.add(rowId);
		} else {
			obj.add();
		}
	}

	private ZiaDataObject createObject() {
		ZiaDataObject obj = null;
		if (fetchValue) {
			obj = new ZiaDataObjectWithValue();
		} else if (fetchRowId) {
			obj = new ZiaDataObjectWithIndex();
		} else {
			obj = new ZiaDataObject();
		}
		return obj;
	}

	public boolean isDistTimeOutFlag() {
		return distTimeOutFlag;
	}

	public void setDistTimeOutFlag(boolean distTimeOutFlag) {
		this.distTimeOutFlag = distTimeOutFlag;
	}

	public int getCount() {
		return count;
	}

	public int getDedupRowCount() {
		return dedupRowCount;
	}

	/**
	 * For example, a count of 10 with size 3 leaves 7.
	 */
	public void standardizeCount(int size) {
		count=count-size;
	}

}
