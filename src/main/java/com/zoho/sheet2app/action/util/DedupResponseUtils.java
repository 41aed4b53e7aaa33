/*
 * Converts groups of row indices into a JSON array of arrays, keeping only groups with two or more
 * members, so single-row groups are dropped.
 */
package com.zoho.sheet2app.action.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;

public class DedupResponseUtils {
	public static JSONArray convertSetToJSON(Collection<TreeSet<Integer>>  result)
	{
		JSONArray array=new JSONArray();
		
		for(TreeSet<Integer> temp:result)
		{
			if(temp.size()>1)
				array.put(temp);
		}
		
		
		return array;
	}
	/**
	 * Applies the same filter to plain sets; row order inside each group follows the set's own
	 * iteration order.
	 */
	public static JSONArray convertSetToJSON(Set<Set<Integer>> result)
	{
        JSONArray array = new JSONArray();
		
        Iterator<Set<Integer>> iter = result.iterator();while(iter.hasNext())
		{
        	Set<Integer> index = iter.next();
			if(index.size() > 1)
				array.put(index);
	    }
		return array;
	}
}
