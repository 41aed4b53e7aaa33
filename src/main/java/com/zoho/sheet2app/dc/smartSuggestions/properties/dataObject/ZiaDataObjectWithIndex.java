/*
 * Counts rows by distinct row id: add(int) records the id in a set, and getCount returns the set
 * size, so a repeated id is counted once.
 */
package com.zoho.sheet2app.dc.smartSuggestions.properties.dataObject;

import java.util.HashSet;
import java.util.Set;

/**
 * It's a data representation object class which stores count and the row Id of
 * the data
 *
 */

public class ZiaDataObjectWithIndex extends ZiaDataObject {

	Set<Integer> value = new HashSet<>();

	@Override
	public void add(int rowId) {
		add();
		value.add(rowId);
	}

	@Override
	public int getCount() {
		return value.size();
	}

	public Set<Integer> getValue() {
		return this.value;
	}

	@Override
	public void add(ZiaDataObject obj) {
		super.add(obj);
		// Throws ClassCastException unless obj is also a ZiaDataObjectWithIndex.
		ZiaDataObjectWithIndex objectToAdd = (ZiaDataObjectWithIndex) obj;
		value.addAll(objectToAdd.getValue());
		// Resyncs the inherited field from the set, replacing the sum or difference that super
		// applied.
		this.count = getCount();
	}

	@Override
	public void remove(ZiaDataObject obj) {
		super.remove(obj);
		ZiaDataObjectWithIndex objectToDel = (ZiaDataObjectWithIndex) obj;
		value.removeAll(objectToDel.getValue());
		this.count = getCount();
	}

}
