/*
 * A tree node for phonetic clustering that is keyed by one encoded word. Children are held in
 * nextLevel and hold the following words, and indices holds the rows whose code sequence ends at
 * this node. setKeyInteger builds the tree from a space-separated code string. getDupIndices then
 * walks down to the stage equal to the average word count and emits PhoneticResponseObjects. Each
 * one carries the union of row indices along a path and a score that sums the squared-distance
 * terms.
 */
package com.zoho.sheet2app.dc.dedup.phonetic;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class PhoneticDataObject implements Comparable<Object>{
	private String key;
	/**
	 * Rows whose code sequence ends exactly at this node.
	 */
	private TreeSet<Integer> indices = new TreeSet<Integer>();
	/**
	 * Sorted through compareTo on key, so two children with the same key cannot coexist.
	 */
	private TreeSet<PhoneticDataObject> nextLevel = new TreeSet<PhoneticDataObject>();
	
	public String getKey(){
		return this.key;
	}
	public void setKey(String keyStr){
		// The key must be set before the node goes into a set or map, because equals, hashCode and
		// compareTo all read it.
		this.key = keyStr.trim();
	}
	public void addIndex(int id){
		this.indices.add(id);
	}
	public TreeSet<Integer> getCurrentIndices(){
		return this.indices;
	}
	@Override
	public boolean equals(Object obj)
	{
		if(this == obj) return true;
		if(obj == null) return false;
		if(getClass() != obj.getClass()) return false;
		PhoneticDataObject temp = (PhoneticDataObject)obj;
		if(this.key.equals(temp.getKey())) return true;
		else
		{
			return false;
		}
	}
	@Override
	public int hashCode()
	{
		return this.key.hashCode();
	}	
	
	
	/**
	 * Computes (avg - stage)^2 times the number of rows ending here. For example, avg 2, stage 1
	 * and 3 rows give 1 * 3 = 3, and a node at stage avg contributes 0.
	 */
	private int getVariance(int avg, int stage)
	{
		int diff =  (int)(avg - stage);
		diff = (int)Math.pow(diff,2);
		diff = diff * indices.size();
		return diff;
	}
	
	public Set<PhoneticResponseObject> getDupIndices(int avg, int stage)
	{
		Set<PhoneticResponseObject> dupVals = new HashSet<PhoneticResponseObject>();
		int var = this.getVariance(avg, stage);
		// Trace with avg 2: root stage 1 has rows {3} and child B at stage 2 has rows {5}. B
		// returns two objects for {5}, each scoring 0, and the root adds {3} and its variance of 1
		// to both, giving {3,5} with score 1 twice. The root then adds its own {3} with score 1.
		if(stage == avg)
		{
			PhoneticResponseObject furtherResults = this.getAllFurtherIndices(avg, stage);
			dupVals.add(furtherResults);
		}
		else
		{
			Iterator<PhoneticDataObject> iter = this.nextLevel.iterator();
			while(iter.hasNext())
			{
				PhoneticDataObject next = (PhoneticDataObject) iter.next();
				dupVals.addAll(next.getDupIndices(avg, stage+1));
			}
			// Child results are mutated in place, so each path result accumulates every ancestor's
			// rows and variance on the way back up.
			Iterator<PhoneticResponseObject> dupvalIter = dupVals.iterator();
			while(dupvalIter.hasNext())
			{				
				PhoneticResponseObject tempObj = (PhoneticResponseObject)dupvalIter.next();
				tempObj.addToIndices(this.indices);
				tempObj.addToScore(var);
			}
		}
		// Every call also emits this node's own rows alone, so results that stop at the current
		// depth are candidates too.
		PhoneticResponseObject stageResult = new PhoneticResponseObject();		
		stageResult.addToIndices(this.indices);
		stageResult.addToScore(var);		
		
		dupVals.add(stageResult);		
		return dupVals;	
	}
	
	/**
	 * Collapses the whole subtree into one result: the union of all rows below and here, scored by
	 * the sum of every node's variance at its depth.
	 */
	public PhoneticResponseObject getAllFurtherIndices(int avg, int stage)
	{
		PhoneticResponseObject result = new PhoneticResponseObject();
		Iterator<PhoneticDataObject> iter = this.nextLevel.iterator();
		while(iter.hasNext())
		{
			PhoneticDataObject temp = (PhoneticDataObject)iter.next();
			PhoneticResponseObject nextLevel = temp.getAllFurtherIndices( avg, stage+1);
			result.addToIndices(nextLevel.getIndices());
			result.addToScore(nextLevel.getScore());
		}
		result.addToIndices(this.indices);
		result.addToScore(this.getVariance(avg,stage));
		return result;
	}
	
	
	public void setKeyInteger(String key, int index)
	{
		String[] keyArray = key.split(" ");
		// The key passed in starts with this node's own code, so a single remaining word means the
		// row ends here. Otherwise the second word selects or creates a child, and the rest of the
		// key recurses into it.
		if(keyArray.length == 1)
		{
			this.indices.add(index);
		}
		else
		{
			PhoneticDataObject temp = new PhoneticDataObject();
			temp.setKey(keyArray[1]);
			// A TreeSet offers no lookup by element, so once contains succeeds, a scan finds the
			// existing equal child to recurse into.
			if(nextLevel.contains(temp))
			{
				Iterator<PhoneticDataObject> itr = nextLevel.iterator();
				while(itr.hasNext())
				{
					PhoneticDataObject next = (PhoneticDataObject)itr.next();
					if(next.equals(temp))
					{
						next.setKeyInteger(key.substring(key.indexOf(" ")+1, key.length()), index);
						break;
					}
				}
			}
			else
			{
				temp.setKeyInteger(key.substring(key.indexOf(" ")+1, key.length()), index);
				nextLevel.add(temp);				
			}			
		}
	}
	
	public String toString(){
		
		if(nextLevel.isEmpty()){			
			return this.key;
		}
		else{
			return this.key+" " + nextLevel.toString();
		}
	}
	
	@Override
	public int compareTo(Object o){
		PhoneticDataObject temp = (PhoneticDataObject)o;
		return this.key.compareTo(temp.getKey());
	}
}
