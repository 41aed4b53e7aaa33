/*
 * Groups row ids by cell value: add(String, Integer) puts each row id into the set for its value
 * and creates the set on first use. getCount sums the set sizes, so the same row under the same
 * value counts once. A merge replays the other object's value and row pairs through add. A remove
 * drops each value key the other object holds, together with all its row ids. Both then resync the
 * inherited count.
 */
package com.zoho.sheet2app.dc.smartSuggestions.properties.dataObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * It's a data representation object class which stores count, the values and
 * the row Ids of the data
 */

public class ZiaDataObjectWithValue extends ZiaDataObject {

	HashMap<String, Set<Integer>> values = new HashMap<>();

	@Override
	public void add(String value, Integer rowId) {
		add();
		if (values.containsKey(value)) {
			values.get(value).add(rowId);
		} else {
			Set<Integer> set = new HashSet<Integer>();
			set.add(rowId);
			values.put(value, set);
		}
	}

	@Override
	public int getCount() {
		// For example, {"a": {1, 2}, "b": {3}} gives 3.
		int count = 0;
		for (String k : values.keySet()) {
			count += values.get(k).size();
		}
		return count;
	}

	public HashMap<String, Set<Integer>> getValue() {
		return values;
	}

	@Override
	public void add(ZiaDataObject obj) {
		super.add(obj);
		ZiaDataObjectWithValue objectToAdd = (ZiaDataObjectWithValue) obj;
		HashMap<String, Set<Integer>> map = objectToAdd.getValue();
		for (String k : map.keySet()) {
			Set<Integer> set = map.get(k);
			Iterator<Integer> setIter = set.iterator();
			while (setIter.hasNext()) {
				// Each replayed pair also calls add(), so the field rises here too until the line
				// after the loop overwrites it.
				add(k, setIter.next());
			}
		}
		this.count = getCount();
	}

	@Override
	public void remove(ZiaDataObject obj) {
		super.remove(obj);
		ZiaDataObjectWithValue objectToDel = (ZiaDataObjectWithValue) obj;
		HashMap<String, Set<Integer>> map = objectToDel.getValue();
		for (String k : map.keySet()) {
			if (this.values.containsKey(k)) {
				this.values.remove(k);
			}
		}

		this.count = getCount();
	}
	
	@Override
	public String toString() {
		String value = "Count: ";
		value = value.concat(Integer.toString(count));
		value = value.concat(" Value: ");
		// Lists only the distinct values, not their row ids.
		value = value.concat(this.values.keySet().toString());
		return value;
	}

}
