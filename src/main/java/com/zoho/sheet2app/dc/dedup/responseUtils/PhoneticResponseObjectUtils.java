/*
 * Post-processes phonetic candidates. normalize sets each candidate's variance to score divided by
 * size and drops empty candidates. merge then chooses, for each candidate, between passing its
 * rows straight to the output and connecting them as edges in a Graph, whose DFSStart result is
 * added to the output.
 */
package com.zoho.sheet2app.dc.dedup.responseUtils;

import com.zoho.sheet2app.dc.dedup.phonetic.PhoneticResponseObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class PhoneticResponseObjectUtils {
	
	public static ArrayList<PhoneticResponseObject> normalize(Set<PhoneticResponseObject> input){
		ArrayList<PhoneticResponseObject> normalized = new ArrayList<PhoneticResponseObject>();
		Iterator<PhoneticResponseObject> iter = input.iterator();
		while(iter.hasNext()){
			PhoneticResponseObject temp = iter.next();			
			int size = temp.getSize();
			int score = temp.getScore();
			// Candidates with no rows are dropped, which also avoids dividing by zero. For
			// example, score 3 with size 2 gives a variance of 1.5.
			if(size > 0){				
				double variance = (double)score/size;				
				temp.setVariance(variance);				
				normalized.add(temp);
			}			
		}
		return normalized;		
	}
	
	public static Set<TreeSet<Integer>> merge(ArrayList<PhoneticResponseObject> input, double threshold , boolean smartMerge)
	{		
		Graph graph = new Graph(input.size()*2);
		Set<TreeSet<Integer>> output = new HashSet<TreeSet<Integer>>();
		Set<Integer> added = new HashSet<Integer>();
		for(int i =0; i< input.size(); i++)
		{
			PhoneticResponseObject obj = input.get(i);
			double variance = obj.getVariance();
			TreeSet<Integer> rowIds = obj.getIndices();
			if(smartMerge){
				// With a threshold of 0.5, a candidate with variance 1.5 is emitted as its own
				// group. A candidate with variance 0.5 or less has all its rows connected pairwise
				// instead.
				if(variance > threshold){
					output.add(rowIds);
				}
				else
				{
					Iterator<Integer> outerIter = rowIds.iterator();
					while(outerIter.hasNext()){
						int u = Integer.valueOf(outerIter.next()).intValue();
						Iterator<Integer> innerIter = rowIds.iterator();
						while(innerIter.hasNext())
						{
							int v = Integer.valueOf(innerIter.next()).intValue();
							// u == v is included as well, so a candidate with a single row still
							// adds that row to the graph.
							graph.addEdge(u, v);
						}
					}
					added.add(i);				
				}
			}
			else
			{
				// Without smartMerge, every candidate's rows are connected in the graph, whatever
				// its variance.
				Iterator<Integer> outerIter = rowIds.iterator();
				while(outerIter.hasNext()){
					int u = Integer.valueOf(outerIter.next()).intValue();
					Iterator<Integer> innerIter = rowIds.iterator();
					while(innerIter.hasNext())
					{
						int v = Integer.valueOf(innerIter.next()).intValue();
						graph.addEdge(u, v);
					}
				}
			}
		}
		output.addAll(graph.DFSStart());
		return output;		
	}
}
