/*
 * Static helpers over sets of integer ids. findIntersection keeps the ids of the TreeSet's first
 * set that every set in it contains. findMaximalSubset maps each id to the list positions whose
 * sets hold it and intersects those position sets through findIntersection. It then keeps only the
 * sets that no other entry strictly contains. mergeIntersect instead links ids sharing a set in a
 * Graph and returns its DFSStart() result.
 */
package com.zoho.sheet2app.dc.dedup.responseUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class SetIntersectionUtils
{
	/**
	 * first() throws NoSuchElementException on an empty argument, and findMaximalSubset only calls
	 * this after a size check. Only ids of the first set are tried, since an id missing from it
	 * cannot be in all sets.
	 */
	public static Set<Integer> findIntersection(TreeSet<Set<Integer>> intersect)
	{
		int size = intersect.size();
		
		Set<Integer> smallestSet = intersect.first();

		Iterator<Integer> iter = smallestSet.iterator();

		HashMap<Integer, Integer> freqMap = new HashMap<Integer, Integer>();

		while (iter.hasNext())
		{
			int id = iter.next();

			Iterator<Set<Integer>> outerIter = intersect.iterator();

			while (outerIter.hasNext())
			{
				Set<Integer> temp = outerIter.next();

				if (temp.contains(id))
				{
					if (freqMap.containsKey(id))
					{
						int count = freqMap.get(id);

						count++;

						freqMap.put(id, count);
					}
					else
					{
						freqMap.put(id, 1);
					}
				}

			}
		}

		Set<Integer> indices = new HashSet<Integer>();
		
		Set<Integer> keys = freqMap.keySet();

		for (Integer k : keys)
		{
			Integer count = freqMap.get(k);

			// Only an id found in every set reaches size: with first set {0,1,2} and second set
			// {1}, the counts are 0→1, 1→2 and 2→1, so just {1} is returned.
			if (count == size)
			{
				indices.add(k);
			}
		}

		return indices;
	}
	
	public static Set<TreeSet<Integer>> findMaximalSubset(ArrayList<TreeSet<Integer>> values)
	{
		Set<TreeSet<Integer>> result = new HashSet<TreeSet<Integer>>();

		HashMap<Integer, Set<Integer>> mapValue = new HashMap<Integer, Set<Integer>>();

		for (int i = 0; i < values.size(); i++)
		{
			TreeSet<Integer> temp = values.get(i);

			Iterator<Integer> iter = temp.iterator();

			while (iter.hasNext())
			{
				int index = iter.next();

				if (mapValue.containsKey(index))
				{
					Set<Integer> tempSet = mapValue.get(index);

					tempSet.add(i);
				}
				else
				{
					TreeSet<Integer> tempSet = new TreeSet<Integer>();

					tempSet.add(i);

					mapValue.put(index, tempSet);
				}
			}
		}

		Set<Integer> indicesToRemove = new HashSet<Integer>();

		// For [{1,2},{1,2,3},{1,2}], positions 0 and 2 each find position 1 as a strict superset
		// and are dropped, while position 1 finds only itself, giving {{1,2,3}}.
		for (int i = 0; i < values.size(); i++)
		{
			if (!indicesToRemove.contains(i))
			{
				TreeSet<Integer> checkSet = values.get(i);

				Iterator<Integer> iter = checkSet.iterator();

				// Only equal sets are treated as duplicates; all others are kept in insertion order
				TreeSet<Set<Integer>> checkIntersection = new TreeSet<Set<Integer>>(new Comparator<Set<Integer>>(){
					@Override
					public int compare(Set<Integer> o1, Set<Integer> o2) {
						if(o1.equals(o2))
						{
							return 0;
						}
						return 1;
					}
				});

				while (iter.hasNext())
				{
					int index = iter.next();
					
					checkIntersection.add(mapValue.get(index));
				}
				
				if(checkIntersection.size() > 0)
				{
					// Yields the positions whose sets contain all of values[i]. Position i is
					// always one of them, so a size of 1 means no other entry contains it and the
					// set is kept.
					Set<Integer> tempSet = findIntersection(checkIntersection);
					if(tempSet.size() != 1)
					{
						boolean flagSet = true;
						boolean equals = false;
						Iterator<Integer> tempSetitr = tempSet.iterator();
						TreeSet<Integer> treeSet = values.get(i);
						// Every other position here names a superset of values[i]. An equal set
						// marks equals, while the first strict superset ends the loop with flagSet
						// true, which drops values[i].
						while(tempSetitr.hasNext())
						{
							int index = tempSetitr.next();
							if(i == index)
							{
								continue;
							}
							TreeSet<Integer> treeSet2 = values.get(index);
							if(treeSet.equals(treeSet2))
							{
								flagSet = false;
								equals = true;
								continue;
							}
							else if(treeSet.containsAll(treeSet2))
							{
								flagSet = false;
								break;
							}
							else
							{
								flagSet = true;
								break;
							}
						}
						// Kept only when an equal entry was found and no strict superset was
						// found.
						if(equals && !flagSet)
						{
							result.add(checkSet);
						}
					}
					else
					{
						result.add(checkSet);
					}
				}
			}
		}
		return result;
	}
	
	public static Set<TreeSet<Integer>> mergeIntersect(ArrayList<TreeSet<Integer>> values)
	{
		Graph graph = new Graph(values.size()*2);
		
		for(int i=0;i<values.size();i++)
		{
			TreeSet<Integer> next = values.get(i);
			
			Iterator<Integer> iter = next.iterator();
			
			while(iter.hasNext())
			{
				// Both iterators walk the same set, so each id is linked to every id in it, itself
				// included, in both orders.
				Iterator<Integer> nextIter = next.iterator();
				int outer = iter.next();
				while(nextIter.hasNext())
				{
					int inner = nextIter.next();
					graph.addEdge(outer, inner);
				}
			}
		}
		
		return graph.DFSStart();
	}
}
