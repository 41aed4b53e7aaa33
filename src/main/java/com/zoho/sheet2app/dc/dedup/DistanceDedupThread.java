/*
 * Wraps one DistanceDedup.dedupSingleColumn call so that it can be handed to an executor as a
 * Callable. The constructor stores the entry iterator, its size and the deduplicator. call passes
 * them on unchanged and returns the groups of row ids that dedupSingleColumn gives.
 */
package com.zoho.sheet2app.dc.dedup;

import com.zoho.sheet2app.dc.dedup.distance.DistanceDedup;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

/**
 * Runs distance deduplication of one column as a task, so the caller can bound the wait and
 * cancel it. The result is null when the task was interrupted.
 */
public class DistanceDedupThread implements Callable<Set<TreeSet<Integer>>> {

    /**
     * Stored as given, not copied, so nothing else should advance this iterator before call runs.
     */
    private Iterator<Map.Entry<String, Integer>> itr;
    private int size;
    private DistanceDedup distanceDedup;

    public DistanceDedupThread(Iterator<Map.Entry<String, Integer>> itr, int size, DistanceDedup distanceDedup) {
        this.itr = itr;
        this.size = size;
        this.distanceDedup = distanceDedup;
    }

    @Override
    public Set<TreeSet<Integer>> call() throws Exception {
        return distanceDedup.dedupSingleColumn(itr, size);
    }
}
