/*
 * Finds groups of duplicate or near-duplicate rows across one or more columns of a TableInterface.
 * dedup walks the requested columns in order: singleColumnDedup clusters the first column in full.
 * Each later column is clustered again, through dedupOnCluster, only inside the groups the
 * previous column left, so rows stay together only if they match in every column. Only the last
 * column's groups reach responseObject, and emptyRowIndex carries the blank-value representative
 * from one column step to the next.
 */
package com.zoho.sheet2app.dc.dedup;

import com.zoho.sheet2app.dc.dedup.columnOrder.DedupColumnSort;
import com.zoho.sheet2app.dc.dedup.constants.DedupDataTypes;
import com.zoho.sheet2app.dc.dedup.distance.DistanceDedup;
import com.zoho.sheet2app.dc.dedup.fingerprint.FingerprintDedup;
import com.zoho.sheet2app.dc.dedup.phonetic.PhoneticDedup;
import com.zoho.sheet2app.dc.dedup.responseUtils.DedupUtils;
import com.zoho.sheet2app.dc.dedup.responseUtils.SetIntersectionUtils;
import com.zoho.sheet2app.dc.tableInterface.TableInterface;
import com.zoho.sheet2app.dc.tableInterface.Value;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONObject;

public class DedupConstructor {
	
	private TableInterface datastore;
	private DedupParams paramsObj;
	/**
	 * Collects the last column's groups and empty-row lists; it is created with the instance and
	 * nothing here clears it.
	 */
	private DedupResponseObject responseObject=new DedupResponseObject();
	public static final String COLUMN_KEY="col";
	public static final String TYPE_KEY="type";
	/**
	 * Representative row of the current column's blank values, or -1 when none has been seen.
	 */
	private int emptyRowIndex=-1;
	public DedupConstructor(TableInterface datastore, DedupParams paramsObj) {
		this.datastore = datastore;
		this.paramsObj = paramsObj;
	}
	
	/**
	 * Builds a preprocessor over only one cluster's rows, reading their text from map, which
	 * getRequiredIndices filled for this column. Blank values are skipped unless includeEmpty is
	 * set.
	 */
	private DedupDataPreProcessor preprocessSingleCluster(Set<Integer> row,int col,DedupDataTypes datatype,TreeMap<Integer,String> map) {
		DedupDataPreProcessor preprocessObj = new DedupDataPreProcessor(
				paramsObj.getIgnoreNumericCharacters());
		preprocessObj.setDataType(datatype);
		Iterator<Integer> itr=row.iterator();
	    while(itr.hasNext()) {
	    	int rowId=itr.next();
	    	String rowVal=map.get(rowId);
	    	if (!this.paramsObj.getIncludeEmpty()) {
	    		if (rowVal.trim().length()==0)
	    			continue;
	    	}
	    	preprocessObj.mapContains(rowVal, rowId);
	    }
		return preprocessObj;
	}

	/**
	 * Like preprocessSingleCluster, but over every row the column iterator yields; an exception
	 * during iteration ends the scan and keeps the rows already added.
	 */
	private DedupDataPreProcessor preprocessFullColumn(int col, DedupDataTypes datatype) {
		DedupDataPreProcessor preprocessObj = new DedupDataPreProcessor(
				paramsObj.getIgnoreNumericCharacters());
		preprocessObj.setDataType(datatype);
		try {
			Iterator<Value> iter = datastore.getColumnIterator(col);
			while (iter.hasNext()) {
				Value temp = iter.next();
				int rowId = temp.getRowIndex();
				String val = temp.getDisplayValue();
				if (!this.paramsObj.getIncludeEmpty()) {
		    		if (val.trim().length()==0)
		    			continue;
				}
				preprocessObj.mapContains(val, rowId);
			}
		} catch (Exception e) {
		}
		return preprocessObj;
	}

	/**
	 * Returns groups of representative row ids, one id per distinct text. Without fuzzy matching,
	 * each group is a single representative, which replaceIds later widens to its exact copies.
	 * With fuzzy matching, numbers stay exact, dates and phone numbers group by fingerprint, and
	 * strings use the configured method. Any other data type or method leaves the result empty.
	 */
	private Set<TreeSet<Integer>> columnDeduplication(DedupDataPreProcessor preprocessObj) throws Exception {
		Set<TreeSet<Integer>> duplicateVals = new HashSet<TreeSet<Integer>>();
		if (this.paramsObj.getFuzzy() == false) {
			duplicateVals = preprocessObj.getExactDuplicates();
		} else {
			switch (preprocessObj.getDataType()) {
			case NUMBER:
				duplicateVals = preprocessObj.getExactDuplicates();
				break;
			case DATE_TIME:
			case PHONE_NUMBER:
				FingerprintDedup finger_obj_date = new FingerprintDedup();
				duplicateVals = finger_obj_date.dedupSingleColumn(preprocessObj.getFingerprintIter());
				// The fingerprint step groups fingerprint representatives; replaceFingerprint then
				// widens each one to every distinct text sharing that fingerprint.
				duplicateVals = preprocessObj.replaceFingerprint(duplicateVals);
				break;
			case SINGLE_LINE_STRING:
			case MULTI_LINE_STRING:
				switch (this.paramsObj.getMethod()) {
				// Unites the phonetic, distance and fingerprint groups and passes the union to
				// findMaximalSubset before the fingerprint representatives are widened. A
				// timed-out distance step returns null, so only the other two methods contribute.
				case ALL:
					Set<TreeSet<Integer>> temp;
					PhoneticDedup phone_obj = new PhoneticDedup(paramsObj);
					temp=phone_obj.dedupSingleColumn(preprocessObj.getFingerprintIter());
					duplicateVals.addAll(temp);
					temp=distanceDedup(preprocessObj);
					if(temp!=null)
					{
						duplicateVals.addAll(temp);
					}
					FingerprintDedup finger_obj = new FingerprintDedup();
					temp=finger_obj.dedupSingleColumn(preprocessObj.getFingerprintIter());
					duplicateVals.addAll(temp);
					ArrayList<TreeSet<Integer>> values = new ArrayList<TreeSet<Integer>>();
					values.addAll(duplicateVals);
					duplicateVals = SetIntersectionUtils.findMaximalSubset(values);
					duplicateVals = preprocessObj.replaceFingerprint(duplicateVals);
					break;
				case PHONETIC:
					PhoneticDedup phone_obj_only = new PhoneticDedup(paramsObj);
					duplicateVals=phone_obj_only
							.dedupSingleColumn(preprocessObj.getFingerprintIter());
					ArrayList<TreeSet<Integer>> value_phonetic = new ArrayList<TreeSet<Integer>>();
					value_phonetic.addAll(duplicateVals);
					duplicateVals = SetIntersectionUtils.findMaximalSubset(value_phonetic);
					duplicateVals = preprocessObj.replaceFingerprint(duplicateVals);
					break;
				case DISTANCE:
					DistanceDedup dist_obj_only = new DistanceDedup(paramsObj);
					duplicateVals=dist_obj_only
							.dedupSingleColumn(preprocessObj.getFingerprintIter(),preprocessObj.getFingerPrintMapSize());
					ArrayList<TreeSet<Integer>> value = new ArrayList<TreeSet<Integer>>();
					value.addAll(duplicateVals);
					duplicateVals = SetIntersectionUtils.findMaximalSubset(value);
					duplicateVals = preprocessObj.replaceFingerprint(duplicateVals);
					break;
					
				case FINGERPRINT:
					FingerprintDedup finger_obj_only = new FingerprintDedup();
					duplicateVals = finger_obj_only.dedupSingleColumn(preprocessObj.getFingerprintIter());
					duplicateVals = preprocessObj.replaceFingerprint(duplicateVals);
					break;
				}
				break;
			}
		}
		return duplicateVals;
	}
	
	/**
	 * Clusters column col separately inside each incoming group, so rows can end up together here
	 * only if earlier columns already grouped them. For the last column, each group's result goes
	 * to responseObject and the returned set stays empty. Otherwise, the per-group results are
	 * widened to real row ids and returned for the next column.
	 */
	private Set<TreeSet<Integer>> dedupOnCluster(Set<TreeSet<Integer>> firstcol,int col,boolean isLastColumn, String type) throws Exception
	{
		Set<TreeSet<Integer>> dedupRes = new HashSet<TreeSet<Integer>>();
		Iterator<TreeSet<Integer>> iter = firstcol.iterator();
		TreeMap<Integer,String> map=getRequiredIndices(col, firstcol);
		DedupDataTypes datatype;
		// A non-empty type string overrides the datastore's own type for this column.
		if(type.length()>0) {
			datatype = DedupColumnSort.getDataCategory(type);
		} else {
			datatype = DedupColumnSort.getDataCategory(this.datastore.getDataTypeNames(col));
		}
		while(iter.hasNext())
		{
			TreeSet<Integer> innerSet = iter.next();
			DedupDataPreProcessor obj = preprocessSingleCluster(innerSet, col, datatype, map);
			// If this group holds the previous column's blank representative, use this column's
			// blank representative for the group instead, which is -1 when the group has no blank
			// value here.
			if (innerSet.contains(emptyRowIndex)) {
				emptyRowIndex = obj.getEmptyRowIndex();
			}
			if (isLastColumn) {
				responseObject.addResponse(DedupUtils.generateResponse(columnDeduplication(obj), obj, this.emptyRowIndex, this.paramsObj.isIgnoreEmptyRows()));
				if (this.emptyRowIndex != -1) {
					responseObject.addEmptyRows(obj.getIndexList(this.emptyRowIndex));
				}
			} 
			else {
				dedupRes.addAll(obj.replaceIds(columnDeduplication(obj)));
			}
		}
		return dedupRes;
	}
	
	/**
	 * Clusters a whole column and resets emptyRowIndex from it. For the last column, the result
	 * goes to responseObject. Otherwise, replaceIds widens the representatives so the next column
	 * receives real row groups.
	 */
	private Set<TreeSet<Integer>> singleColumnDedup(int col,boolean isLastColumn, String type) throws Exception
	{
		DedupDataTypes datatype;
		if (type.length()>0) {
			datatype = DedupColumnSort.getDataCategory(type);
		} else {
			datatype = DedupColumnSort.getDataCategory(this.datastore.getDataTypeNames(col));
		}
		DedupDataPreProcessor obj = preprocessFullColumn(col, datatype);
		this.emptyRowIndex = obj.getEmptyRowIndex();
		Set<TreeSet<Integer>> firstCoulumDedup = columnDeduplication(obj);
		if (isLastColumn) {
			responseObject.addResponse(DedupUtils.generateResponse(columnDeduplication(obj), obj, this.emptyRowIndex, this.paramsObj.isIgnoreEmptyRows()));
			if (this.emptyRowIndex != -1) {
				responseObject.addEmptyRows(obj.getIndexList(this.emptyRowIndex));
			}
		} 
		else {
			firstCoulumDedup = obj.replaceIds(firstCoulumDedup);
		}
		return firstCoulumDedup;
	}
	

	/**
	 * Each element must be an object with an int "col" and a string "type"; a missing key makes
	 * org.json throw, and an empty type means the datastore's type is used. With one element, the
	 * first column is also the last and is reported directly. An empty array processes nothing and
	 * returns responseObject as it stands.
	 */
	public DedupResponseObject dedup(JSONArray colIndices) throws Exception {
		 Set<TreeSet<Integer>> firstCoulumDedup = new HashSet<TreeSet<Integer>>();
		 boolean isLastColumn=false;
		for (int i = 0; i < colIndices.length(); i++) {
			if (i == colIndices.length() - 1) {
				isLastColumn=true;
			}
			JSONObject col=(JSONObject) colIndices.get(i);
			if (i == 0) {
				firstCoulumDedup = singleColumnDedup(col.getInt(COLUMN_KEY), isLastColumn,col.getString(TYPE_KEY));
			}
			else{
				firstCoulumDedup =dedupOnCluster(firstCoulumDedup, col.getInt(COLUMN_KEY), isLastColumn,col.getString(TYPE_KEY));
			}
		}
		return DedupUtils.getDedupResponsesObject(this.responseObject);
	}
	
	/**
	 * Same column chaining as the JSON form, but the data type of each column always comes from
	 * the datastore.
	 */
	public DedupResponseObject dedup(ArrayList<Integer> colIndices) throws Exception {
		 Set<TreeSet<Integer>> firstCoulumDedup = new HashSet<TreeSet<Integer>>();
		 boolean flag=false;
		for (int i = 0; i < colIndices.size(); i++) {
			if (i == colIndices.size() - 1) {
				flag=true;
			}
			int col=colIndices.get(i);
			if (i == 0) {
				firstCoulumDedup = singleColumnDedup(col, flag, this.datastore.getDataTypeNames(col).getValue());
			}
			else{
				firstCoulumDedup =dedupOnCluster(firstCoulumDedup, col, flag, this.datastore.getDataTypeNames(col).getValue());
			}
		}
		return DedupUtils.getDedupResponsesObject(this.responseObject);
	}
	
	/**
	 * Clusters one column as single-line strings whatever the datastore's type, with no column
	 * chaining and no change to responseObject. emptyRowIndex is read but not set here, so it
	 * stays -1 unless an earlier dedup call on this instance changed it.
	 */
	public Set<TreeSet<TreeSet<Integer>>> fixMisspelling(int col) throws Exception {
		DedupDataPreProcessor obj = preprocessFullColumn(col, DedupDataTypes.SINGLE_LINE_STRING);
		obj.setDataType(DedupDataTypes.SINGLE_LINE_STRING);
		Set<TreeSet<Integer>> firstCoulumDedup = columnDeduplication(obj);

		return DedupUtils.generateResponse(firstCoulumDedup, obj, this.emptyRowIndex, this.paramsObj.isIgnoreEmptyRows());
	}
	
	/**
	 * Maps every row id in any cluster to its text in column col. Ids are visited in ascending
	 * order, and a chunk is fetched again only when getchunkIndex reports a different chunk than
	 * for the previous id, so consecutive ids in one chunk share a fetch. An id the chunk lacks
	 * maps to null.
	 */
	private TreeMap<Integer,String> getRequiredIndices(int col,Set<TreeSet<Integer>> clusters)
	{
		
		TreeMap<Integer,String> map = new TreeMap<Integer,String>();
		Iterator<TreeSet<Integer>> iter = clusters.iterator();
		while(iter.hasNext()){
			TreeSet<Integer> indices = iter.next();
			Iterator<Integer> innerIter = indices.iterator();
			while(innerIter.hasNext()){
				int index=innerIter.next();
				map.put(index, "");
			}
		}
		Set<Integer> keySet = map.keySet();
		int chunkNumber = 0;
		Map<Integer,String> newChunk=datastore.getColumnChunk(chunkNumber, col);
		for (Integer k: keySet)
		{
		    int chunkNumber_temp = datastore.getchunkIndex(k);
		    if(chunkNumber_temp != chunkNumber)
		    {
			chunkNumber=chunkNumber_temp;
			newChunk = datastore.getColumnChunk(chunkNumber, col);
		    }
		    map.replace(k, newChunk.get(k));
		}
		return map;
	}
	
	/**
	 * Runs distance clustering on its own thread so it can be bounded in time. With the timeout
	 * flag set, it waits at most getDistanceTimeout seconds. On timeout, it cancels the task with
	 * an interrupt, marks the params object as interrupted and returns null. Without the flag, it
	 * waits for the task to end, and a failure inside the task surfaces as an ExecutionException.
	 */
	private Set<TreeSet<Integer>> distanceDedup(DedupDataPreProcessor preprocessObj) throws Exception
	{
		
	ExecutorService executor = Executors.newSingleThreadExecutor();
	DistanceDedup dist_obj = new DistanceDedup(paramsObj);
	Future<Set<TreeSet<Integer>>> future = executor.submit(new DistanceDedupThread(preprocessObj.getFingerprintIter(),preprocessObj.getFingerPrintMapSize(),dist_obj));
	Set<TreeSet<Integer>> result = null;
    try {
    	if(paramsObj.getdistanceTimeoutFlag())
    	{
    		 result = future.get(paramsObj.getDistanceTimeout(), TimeUnit.SECONDS);
    	}
    	else{
    		result = future.get();
    	}
      
    } catch (TimeoutException e) {
      future.cancel(true);
      paramsObj.setDistInterruptStatus(true);
        }
    // shutdownNow interrupts a task that is still running, and the wait gives it up to 200 ms to
    // stop.
    executor.shutdownNow();
    executor.awaitTermination(200L, TimeUnit.MILLISECONDS);
	return result;

	}
}
