/*
 * Turns clusters of representative keys into groups of expanded row lists. Each key is expanded
 * through DedupDataPreProcessor.getIndexList, and clusters whose first row coincides are folded
 * together. Keys that no cluster used each get a one-list group. optimizeResponse later strips out
 * groups with nothing to report.
 */
package com.zoho.sheet2app.dc.dedup.responseUtils;

import com.zoho.sheet2app.dc.dedup.DedupDataPreProcessor;
import com.zoho.sheet2app.dc.dedup.DedupResponseObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class DedupUtils {
    
    public static DedupResponseObject getDedupResponsesObject(DedupResponseObject response)
    {
        // Mutates the given response object and returns that same object.
        response.setResponseArray(optimizeResponse(response.getResponseArray()));
        return response;
    }
    public static Set<TreeSet<TreeSet<Integer>>> generateResponse(Set<TreeSet<Integer>> vals, DedupDataPreProcessor processor, int emptyRowIndex, boolean ignoreEmptyRows)
    {
        ArrayList<TreeSet<TreeSet<Integer>>> response = new ArrayList<TreeSet<TreeSet<Integer>>>();
        // Maps a cluster's preview row to that cluster's position in response, and count is the
        // next free position.
        HashMap<Integer,Integer> merge = new HashMap<Integer,Integer>();
        int count = 0;
        Set<Integer> insertedEls = new HashSet<Integer>();
        Iterator<TreeSet<Integer>> iter = vals.iterator();        
        while(iter.hasNext())
        {
            TreeSet<Integer> tempTree = iter.next();
            // With ignoreEmptyRows set, a cluster containing the empty-row key is skipped whole,
            // and its keys are not marked as inserted.
            if(ignoreEmptyRows && tempTree.contains(emptyRowIndex)) continue;            
            TreeSet<TreeSet<Integer>> innerResp = new TreeSet<TreeSet<Integer>>(new Comp());
            Iterator<Integer> innerIter = tempTree.iterator();
            while(innerIter.hasNext())
            {
                int key = innerIter.next();
                innerResp.add(processor.getIndexList(key));
                insertedEls.add(key);
            }
            // The first row of the first list, taken in the order set by Comp, acts as the merge
            // key. Clusters sharing it have their lists added into one group, and tempTree must be
            // non-empty for first() to succeed.
            int preview = innerResp.first().first();
            if(merge.containsKey(preview))
            {
                int index = merge.get(preview);
                response.get(index).addAll(innerResp);                
            }
            else
            {
                merge.put(preview, count);
                response.add(innerResp);
                count ++;
            }
        }
        HashMap<Integer,TreeSet<Integer>> indexMap = processor.getIndexMap();
        Set<Integer> keys = indexMap.keySet();
        Iterator<Integer> keysIter = keys.iterator();
        while(keysIter.hasNext())
        {
            Integer k = (Integer)keysIter.next();
            if(ignoreEmptyRows && k == emptyRowIndex) continue;
            TreeSet<TreeSet<Integer>> innerResp = new TreeSet<TreeSet<Integer>>(new Comp());;
            // Only keys never seen in any cluster get a singleton group here, so each key appears
            // in at most one loop.
            if(!insertedEls.contains(k))
            {
                innerResp.add(processor.getIndexList(k));
                response.add(innerResp);
            }
        }
        // A HashSet compares the TreeSets by content, so groups with identical lists collapse into
        // one.
        Set<TreeSet<TreeSet<Integer>>> result = new HashSet<TreeSet<TreeSet<Integer>>>();
        result.addAll(response);
        return result;
    }
    
    private static Set<TreeSet<TreeSet<Integer>>> optimizeResponse(Set<TreeSet<TreeSet<Integer>>> response)
    {
        Iterator<TreeSet<TreeSet<Integer>>> iter = response.iterator();
        while(iter.hasNext())
        {
            Set<TreeSet<Integer>> temp = iter.next();
            // Groups with several lists are kept as they are.
            if(temp.size() > 1) continue;
            if(temp.size() == 0)
            {
                iter.remove();
                continue;
            }
            Iterator<TreeSet<Integer>> temp_obj_iter = temp.iterator();
            // A lone list with one row has no duplicate and is removed. A lone list with several
            // rows is kept, since those rows are exact duplicates.
            if(temp_obj_iter.next().size() == 1)
            {
                iter.remove();
            }
        }
        return response;
    }
}
