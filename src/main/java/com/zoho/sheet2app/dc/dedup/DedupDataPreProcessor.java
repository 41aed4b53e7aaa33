/*
 * Indexes one column's values for deduplication on two levels. mapContains gives each distinct
 * text a representative, the first row that had it, and lists later copies under that row in
 * indexMap. Each new non-blank, English-only text is also fingerprinted, and texts sharing a
 * fingerprint are listed under the first one's row in fingerPrintIndexMap. Clustering works on
 * fingerprint representatives: replaceFingerprint widens them to text representatives and
 * replaceIds widens those to all rows. setDataType must therefore run before the first
 * mapContains.
 */
package com.zoho.sheet2app.dc.dedup;

import com.zoho.sheet2app.dc.dedup.constants.DedupDataTypes;
import com.zoho.sheet2app.validator.FingerprintUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class DedupDataPreProcessor {
	private DedupDataTypes datatype;
	private HashMap<String, Integer> map = new HashMap<String, Integer>();
	private HashMap<Integer, TreeSet<Integer>> indexMap = new HashMap<Integer, TreeSet<Integer>>();
	private HashMap<String, Integer> fingerprintMap = new HashMap<String, Integer>();
	private HashMap<Integer, TreeSet<Integer>> fingerPrintIndexMap = new HashMap<Integer, TreeSet<Integer>>();
	private int emptyRowIndex=-1;
	private boolean ignoreNumeric=true;

	public DedupDataPreProcessor(boolean ignoreNumeric) {
		this.ignoreNumeric=ignoreNumeric;
	}


	/* Function to map each value to ROW_ID */
	protected void mapContains(String value, int rowId) {
		if (map.containsKey(value)) {
			int actualId = map.get(value);

			addToIndicesMap(actualId, rowId, indexMap);

		} else {
			map.put(value, rowId);

			// Blank text stays a distinct value but is never fingerprinted, so it matches only
			// exact copies; a later, differently spaced blank value overwrites the recorded row.
			if (value.trim().length() == 0) {
				setEmptyRowIndex(rowId);
				return;
			} 
			// Text that fails the English-only check is not fingerprinted either, so fuzzy methods
			// never see it.
			if(FingerprintUtil.isOnlyEnglishContent(value)==false) {
				return;
			}
			
			value = FingerprintUtil.getFingerprint(value,ignoreNumeric);
			// Phone numbers get a second fingerprint pass on top of the general one.
			if(this.datatype.equals(DedupDataTypes.PHONE_NUMBER)) {
				value = FingerprintUtil.phoneFingerprint(value);
			}
			addToFingerprintMap(value, rowId);
		}
	}
	
	public HashMap<Integer, TreeSet<Integer>> getIndexMap() {
		return this.indexMap;
	}

	private void addToFingerprintMap(String value, int rowId){
		if (this.fingerprintMap.containsKey(value)) {
			// store the row in the index list of the first row with this fingerprint
			int actualId = this.fingerprintMap.get(value);
			addToIndicesMap(actualId, rowId, this.fingerPrintIndexMap);
		} else {
			this.fingerprintMap.put(value, rowId);
		}
	}

	/**
	 * A new list starts with both the key and the new row, so every stored list holds at least two
	 * ids, the key among them.
	 */
	private void addToIndicesMap(int key, int value,
			HashMap<Integer, TreeSet<Integer>> map) {
		if (map.containsKey(key)) {
			TreeSet<Integer> indices = map.get(key);
			indices.add(value);
		} else {
			TreeSet<Integer> indices = new TreeSet<Integer>();
			indices.add(key);
			indices.add(value);
			map.put(key, indices);
		}

	}


	/**
	 * Returns the rows sharing key's exact text, or just {key} when that text occurred once.
	 */
	public TreeSet<Integer> getIndexList(int key) {
		if (this.indexMap.containsKey(key)) {
			return this.indexMap.get(key);
		} else {
			TreeSet<Integer> val = new TreeSet<Integer>();
			val.add(key);
			return val;
		}
	}
	
	private TreeSet<Integer> getFingerprintIndexList(int key) {
		if (this.fingerPrintIndexMap.containsKey(key)) {
			return this.fingerPrintIndexMap.get(key);
		} else {
			TreeSet<Integer> val = new TreeSet<Integer>();
			val.add(key);
			return val;
		}
	}

	protected Iterator<Map.Entry<String, Integer>> getIter() {
		return map.entrySet().iterator();
	}

	protected Iterator<Map.Entry<String, Integer>> getFingerprintIter() {
		return this.fingerprintMap.entrySet().iterator();
	}

	public void setDataType(DedupDataTypes dt) {
		this.datatype = dt;
	}

	public DedupDataTypes getDataType() {
		return this.datatype;
	}

	public int getFingerPrintMapSize() {
		return this.fingerprintMap.size();
	}

	/**
	 * Produces one singleton per distinct text, holding its representative; no grouping happens
	 * here, since replaceIds supplies the copies.
	 */
	protected Set<TreeSet<Integer>> getExactDuplicates() {
		Set<TreeSet<Integer>> dups = new HashSet<TreeSet<Integer>>();
		Collection<Integer> temp = this.map.values();
		Iterator<Integer> iter_temp = temp.iterator();
		while (iter_temp.hasNext()) {
			TreeSet<Integer> temp_treeSet = new TreeSet<Integer>();
			temp_treeSet.add(iter_temp.next());
			dups.add(temp_treeSet);
		}
		return dups;
	}

	/**
	 * Widens each group of representatives to all rows with the same text and drops groups that
	 * still have one row. Exact-copy groups whose representative appeared in no input group are
	 * then added on their own, so identical texts stay grouped even when the fuzzy step left them
	 * out.
	 */
	protected HashSet<TreeSet<Integer>> replaceIds(Set<TreeSet<Integer>> vals) {
		Iterator<TreeSet<Integer>> itr = vals.iterator();
		Set<Integer> insertedEls = new HashSet<Integer>();
		HashSet<TreeSet<Integer>> newDupSet = new HashSet<TreeSet<Integer>>();
		while (itr.hasNext()) {
			TreeSet<Integer> tempTree = itr.next();
			TreeSet<Integer> newTempTree = new TreeSet<Integer>();
			Iterator<Integer> treeIter = tempTree.iterator();
			while (treeIter.hasNext()) {
				int key = treeIter.next();
				newTempTree.addAll(this.getIndexList(key));
				insertedEls.add(key);
			}
			if (newTempTree.size() > 1) {
				newDupSet.add(newTempTree);
			}
		}
		Set<Integer> keys = this.indexMap.keySet();
		for (Integer k : keys) {
			if (!insertedEls.contains(k)) {
				newDupSet.add(this.getIndexList(k));
			}
		}
		return newDupSet;
	}
	
	
	
	/**
	 * Example: rows 1 "ab", 2 "ab" and 3 "AB", where "AB" gets the same fingerprint as "ab". map
	 * holds ab→1 and AB→3, indexMap holds 1→{1,2} and fingerPrintIndexMap holds 1→{1,3}. A group
	 * {1} becomes {1,3} here and {1,2,3} after replaceIds.
	 */
	protected Set<TreeSet<Integer>> replaceFingerprint(Set<TreeSet<Integer>> value) {
		Set<TreeSet<Integer>> result = new HashSet<TreeSet<Integer>>();
		Iterator<TreeSet<Integer>> iter = value.iterator();
		while (iter.hasNext()) {
			TreeSet<Integer> innerResult = new TreeSet<Integer>();
			TreeSet<Integer> innerInput = iter.next();
			Iterator<Integer> innerIter = innerInput.iterator();
			while (innerIter.hasNext()) {
				int id=innerIter.next();
				innerResult.addAll(this.getFingerprintIndexList(id));
			}
			result.add(innerResult);
		}
		return result;
	}

	
	public int getEmptyRowIndex() {
		return emptyRowIndex;
	}

	public void setEmptyRowIndex(int emptyRowIndex) {
		this.emptyRowIndex = emptyRowIndex;
	}
	
	

}
