/*
 * Groups the values of one column into clusters of row ids whose values lie within a small
 * distance of each other. Values are first bucketed by string length, and for each length k a
 * VPTreeBuilder is filled with the buckets k, k+1 and k-1, built, and queried with a radius chosen
 * by length. Each per-length cluster list is merged with its neighbours in the list through
 * SetUtilsNew.findMaximalSubset, and every row id is then widened by its dupVals entries. Any
 * interrupt check that fires aborts the run and yields null.
 */
package com.zoho.sheet2app.dc.dedup.distance;

import com.zoho.sheet2app.dc.ClusterType;
import com.zoho.sheet2app.dc.dedup.DedupParams;
import com.zoho.sheet2app.dc.dedup.SetUtilsNew;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/*This class uses vantage point trees data structure to create cluster of 
 * values that have smallest distance between them*/
public class DistanceDedup {
	
	private static final Logger LOGGER = Logger.getLogger(DistanceDedup.class .getName());
	
	/**
	 * Maps a value's length to a map of row id to value; a row id seen again with the same length
	 * replaces its earlier value, and nothing here clears this map between calls on one instance.
	 */
	Map<Integer, Map<Integer, String>> mapByLen = new HashMap<Integer, Map<Integer, String>>();
	
	/**
	 * Maps a row id to further row ids that replaceDuplicates adds to any cluster containing it.
	 */
	HashMap<Integer, TreeSet<Integer>> dupVals = new HashMap<Integer, TreeSet<Integer>>();
	
	/**
	 * Total number of values in the column, set on each call and used as the denominator in
	 * isValidCluster.
	 */
	int size;
	
	double threshold = 0.9;
	
	private ClusterType dist;
	
	public DistanceDedup(DedupParams dedupParams) throws Exception{
		this.dist = dedupParams.getDistanceType();
	}
	
	@SuppressWarnings("unchecked")
	public Set<TreeSet<Integer>> dedupSingleColumn(Iterator<Entry<String, Integer>> itr, int size) {
		try {
			this.size = size;
			createMapByLen(itr);
			ArrayList<ArrayList<TreeSet<Integer>>> result = createTreeBuilder();
			Set<TreeSet<Integer>> clusters = reduceResult(result);
			
			return replaceDuplicates(clusters);
		} catch(InterruptedException e) {
			LOGGER.log(Level.INFO, "Distance clustering interrupted");
		}
		
		// Reached only after an interrupt, so callers get null rather than an empty set.
		return null;
	}
	
	/*clusters with more than 10000 values have high probability of being a readings column*/
	private boolean isValidCluster(int mapSize) {
		// A tree is rejected only when it holds at least 10000 values and also at least 90% of the
		// column; for example, size 20000 and mapSize 19000 give a weight of 0.95, so the result
		// is false.
		double weight = (double)mapSize / (double)size;
		
		if(weight < threshold || mapSize < 10000)
			return true;
		
		return false;
	}
	
	/*This function groups the values into map according to their lengths*/
	private void createMapByLen(Iterator<Entry<String, Integer>> itr) throws InterruptedException{
		while(itr.hasNext()){
			
			@SuppressWarnings("unchecked")
			Entry<String, Integer> tempMap = (Entry<String, Integer>) itr.next();
			
			int rowId = tempMap.getValue();
			String rowVal = tempMap.getKey();
			insertInMapByLen(rowId, rowVal);
			
			if(Thread.currentThread().isInterrupted())
				throw new InterruptedException();
		}
	}
	
	private void insertInMapByLen(int rowId, String rowVal){
		
		// Values must be non-null, since only their length decides the bucket.
		int len = rowVal.length();
		
		if(mapByLen.containsKey(len)){
			
			Map<Integer, String> tempObj = (Map<Integer, String>) mapByLen.get(len);
			tempObj.put(rowId, rowVal);
		}
		else{
			Map<Integer, String> tempObj = new HashMap<Integer, String>();
			tempObj.put(rowId, rowVal);
			mapByLen.put(len, tempObj);
		}
	}
	
	/*Add values of same lengths to vptree*/
	@SuppressWarnings("unchecked")
	private void populateVPTree(VPTreeBuilder bdr, int len) throws InterruptedException {
		
		// A length with no bucket, such as k-1 for the shortest length, adds nothing.
		if (mapByLen.containsKey(len)) {
			Map<Integer, String> tempObj = mapByLen.get(len);
			
			Iterator<Entry<Integer, String>> iter = (Iterator<Entry<Integer, String>>) tempObj.entrySet().iterator();
			while (iter.hasNext()) {
				
				if(Thread.currentThread().isInterrupted())
					throw new InterruptedException();
				
				Entry<Integer, String> temp = (Entry<Integer, String>) iter.next();
				String val = temp.getValue();
				bdr.populateTree(temp.getKey(), val);
			}
		}
	}
	
	/*build vp tree and cluster it with a particular radius*/
	private ArrayList<ArrayList<TreeSet<Integer>>> createTreeBuilder() throws InterruptedException {
		ArrayList<ArrayList<TreeSet<Integer>>> result = new ArrayList<ArrayList<TreeSet<Integer>>>();
		
		Set<Integer> keySet = mapByLen.keySet();
		// A value of length L can land in up to three trees, those for k = L-1, L and L+1, when
		// those lengths exist.
		for (int k : keySet) {
			double radius = getRadius(k);

			VPTreeBuilder bdr = new VPTreeBuilder(this.dist);
			populateVPTree(bdr, k);
			populateVPTree(bdr, k + 1);
			populateVPTree(bdr, k - 1);
			
			// One oversized tree ends the whole loop, and only the lists gathered for lengths
			// already visited are returned.
			if(!isValidCluster(bdr.getTreeSize()))
				return result;
			
			if(Thread.currentThread().isInterrupted())
				throw new InterruptedException();
			
			bdr.buildTree();

			ArrayList<TreeSet<Integer>> val = bdr.getCluster(radius);
			result.add(val);
		}

		return result;
	}
	
	/*shorter values get a larger clustering radius*/
	private double getRadius(int len) {
		// For example, a 3-character value gets radius 0.25, a 4-character value 0.15 and anything
		// longer 0.1; getRanges compares the radius directly against the configured distance.
		if(len <= 3)
			return .25;
		else if(len == 4)
			return .15;
		else
			return .1;
	}
	
	/*Reduce the result by checking interjection of clusters of lengths k,k+1,k-1*/
	private Set<TreeSet<Integer>> reduceResult(ArrayList<ArrayList<TreeSet<Integer>>> result) throws InterruptedException {

		Set<TreeSet<Integer>> clusters = new HashSet<TreeSet<Integer>>();
		int size = result.size();
		// Neighbours here are positions in result, which follow the iteration order of the
		// mapByLen key set.
		for (int i = 0; i < result.size(); i++) {
			
			if(Thread.currentThread().isInterrupted())
				throw new InterruptedException();
			
			ArrayList<TreeSet<Integer>> temp = new ArrayList<TreeSet<Integer>>();
			if (i < size)
				temp.addAll(result.get(i));
			if ((i - 1) < size && (i - 1) > -1)
				temp.addAll(result.get(i - 1));
			if ((i + 1) < size)
				temp.addAll(result.get(i + 1));

			// Equal sets produced by overlapping windows are stored once, because TreeSet equality
			// compares contents.
			clusters.addAll(SetUtilsNew.findMaximalSubset(temp));
		}
		
		return clusters;
	}
	
	/*Get duplicates in a column and add their row ids to the return values*/
	private Set<TreeSet<Integer>> replaceDuplicates(Set<TreeSet<Integer>> clusters) throws InterruptedException {
		Iterator<TreeSet<Integer>> outerIter = clusters.iterator();
		
		Set<TreeSet<Integer>> clusterWithDuplicates = new HashSet<TreeSet<Integer>>();

		while (outerIter.hasNext()) {
			
			if(Thread.currentThread().isInterrupted())
				throw new InterruptedException();
			
			TreeSet<Integer> outerSet = outerIter.next();
			Iterator<Integer> innerIter = outerSet.iterator();
			
			TreeSet<Integer> innerIndices = new TreeSet<Integer>();
			while (innerIter.hasNext()) {
				int tempIndex = innerIter.next();
				innerIndices.add(tempIndex);
				// Row ids with no dupVals entry pass through unchanged.
				if (dupVals.containsKey(tempIndex)) {
					innerIndices.addAll(dupVals.get(tempIndex));
				}
			}

			// Clusters that become identical after widening are stored once.
			clusterWithDuplicates.add(innerIndices);
		}
		
		return clusterWithDuplicates;
		
	}
}
