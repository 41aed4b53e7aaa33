/*
 * Runs duplicate and misspelling detection through DedupConstructor against one table and gathers
 * the clusters into a single ZiaDeduplicateObject created in the constructor. Each cluster is a
 * set of row-index groups. getDuplicate wraps one column and its type into the JSON array form
 * that getDuplicatesMultipleColumns takes directly, and getMisspelling keeps only clusters with
 * more than one group. Every call adds to the same result object, which getResponse returns.
 */
package com.zoho.sheet2app.dc.smartSuggestions.analyser;

import com.zoho.sheet2app.dc.dedup.DedupConstructor;
import com.zoho.sheet2app.dc.dedup.DedupParams;
import com.zoho.sheet2app.dc.dedup.columnOrder.DedupColumnSort;
import com.zoho.sheet2app.dc.ClusterType;
import com.zoho.sheet2app.dc.smartSuggestions.properties.dataObject.ZiaDeduplicateObject;
import com.zoho.sheet2app.dc.tableInterface.TableInterface;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class DedupAnalyser {
	private DedupParams params;
	private TableInterface datastore;
	private ZiaDeduplicateObject dedupObject;

	public DedupAnalyser(DedupParams params, TableInterface ds, boolean fetchRows, boolean fetchValues) {
		this.params = params;
		this.datastore = ds;
		dedupObject = new ZiaDeduplicateObject(fetchRows, fetchValues);
	}

	/**
	 * DedupColumnSort.replaceDataTypes rewrites the column types before a new DedupConstructor
	 * runs the dedup over them.
	 */
	private Set<TreeSet<TreeSet<Integer>>> getDuplicates(JSONArray columns) throws Exception {
		columns = DedupColumnSort.replaceDataTypes(columns);
		DedupConstructor dedupObj = new DedupConstructor(datastore, params);
		@SuppressWarnings("unchecked")
		Set<TreeSet<TreeSet<Integer>>> obj = dedupObj.dedup(columns).getResponseArray();
		return obj;
	}

	private Set<TreeSet<TreeSet<Integer>>> findMisspelling(int col) throws Exception {
		DedupConstructor dedupObj = new DedupConstructor(datastore, params);
		@SuppressWarnings("unchecked")
		Set<TreeSet<TreeSet<Integer>>> obj = dedupObj.fixMisspelling(col);
		obj = removeExactClusters(obj);
		return obj;
	}

	/**
	 * The distance timeout flag is read from params after the search has run. standardizeCount
	 * receives the number of clusters left once single-group ones are removed.
	 */
	public ZiaDeduplicateObject getMisspelling(int col) throws Exception {
		Set<TreeSet<TreeSet<Integer>>> result = findMisspelling(col);
		dedupObject.setDistTimeOutFlag(params.isDistanceInterrupted());
		dedupObject.add(result, datastore.getColumnIterator(col));
		dedupObject.standardizeCount(result.size());
		return dedupObject;
	}

	@SuppressWarnings("unchecked")
	public ZiaDeduplicateObject getDuplicatesMultipleColumns(JSONArray columns) throws Exception {
		Set<TreeSet<TreeSet<Integer>>> result = getDuplicates(columns);
		// No column iterator is passed for multi-column results, unlike the single-column methods.
		dedupObject.add(result, null);
		return dedupObject;
	}

	@SuppressWarnings("unchecked")
	public ZiaDeduplicateObject getDuplicate(int col, String datatype) throws Exception {
		JSONObject obj = new JSONObject();
		obj.put("col", col);
		obj.put("type", datatype);
		JSONArray array = new JSONArray();
		array.put(obj);
		Set<TreeSet<TreeSet<Integer>>> result = getDuplicates(array);
		dedupObject.add(result, datastore.getColumnIterator(col));
		return dedupObject;
	}

	public ZiaDeduplicateObject getResponse() {
		return dedupObject;
	}
	
	/**
	 * The distance timeout value is set only when interuptDist is true, and empty rows are ignored
	 * whatever the other arguments are.
	 */
	public static DedupParams getDedupParams(ClusterType method, boolean fuzzy, boolean includeEmpty, boolean interuptDist, int distTimeout, boolean ignoreNumeric){
		DedupParams dedupParams = new DedupParams();
		dedupParams.setFuzzy(fuzzy);
		dedupParams.setMethod(method);
		dedupParams.setIncludeEmpty(includeEmpty);
		dedupParams.setdistanceTimeoutFlag(interuptDist);
		if(interuptDist)
			dedupParams.setDistanceTimeout(distTimeout);
		dedupParams.setIgnoreNumericCharacters(ignoreNumeric);
		dedupParams.setIgnoreEmptyRows(true);
		return dedupParams;
	}
	
	/**
	 * Removes, in place, every cluster holding one group or none, and returns the same set. For
	 * example, {{1,4}} is dropped while {{1,4},{7}} is kept.
	 */
	private static Set<TreeSet<TreeSet<Integer>>> removeExactClusters(Set<TreeSet<TreeSet<Integer>>> misspelling){
		Iterator<TreeSet<TreeSet<Integer>>> iter = misspelling.iterator();
		while (iter.hasNext()) {
			TreeSet<TreeSet<Integer>> next = iter.next();
			if(next.size() <= 1)
				iter.remove();
		}
		return misspelling;
	}
}
