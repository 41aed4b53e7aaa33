/*
 * Groups row indices whose text values reduce to the same key under
 * FingerprintUtil.fingerprintKey, with one sorted index set per distinct key, and returns those
 * sets.
 */
package com.zoho.sheet2app.dc.dedup.fingerprint;

import com.zoho.sheet2app.validator.FingerprintUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class FingerprintDedup {
	
	public Set<TreeSet<Integer>> dedupSingleColumn(Iterator<Map.Entry<String, Integer>> itr)
	{
		HashMap<String, TreeSet<Integer>> fingerprintMap = new HashMap<String,TreeSet<Integer>>();
		while(itr.hasNext())
		{
			Map.Entry<String,Integer> tempMap = (Map.Entry<String,Integer>)itr.next();
			int id = tempMap.getValue();
			String temp = tempMap.getKey();
			temp = FingerprintUtil.fingerprintKey(temp);
			// A key seen before gets the id added to its existing set, so entries such as "Foo
			// Bar" and "bar foo" end up in one set if they fingerprint alike.
			if(fingerprintMap.containsKey(temp))
			{
				TreeSet<Integer> indices = fingerprintMap.get(temp);
				indices.add(id);
			}
			else
			{
				TreeSet<Integer> indices = new TreeSet<Integer>();
				indices.add(id);
				fingerprintMap.put(temp,indices);
			}
		}
		// Every group is returned, including groups holding a single index.
		Set<TreeSet<Integer>> resultSet = new HashSet<TreeSet<Integer>>();
		for(TreeSet<Integer> temp : fingerprintMap.values())
		{
			resultSet.add(temp);
		}
		return resultSet;
	}
}
