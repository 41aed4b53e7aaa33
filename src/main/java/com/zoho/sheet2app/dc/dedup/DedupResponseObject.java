/*
 * Accumulates the outcome of a deduplication run: a sorted set of empty row indices and a set of
 * duplicate groups, each a sorted set of sorted row-index sets. The add methods merge into the
 * current collections, while the setters replace them, dropping anything added earlier.
 */
package com.zoho.sheet2app.dc.dedup;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

public class DedupResponseObject {
    private TreeSet<Integer> emptyRows = new TreeSet<Integer>();
    private Set<TreeSet<TreeSet<Integer>>> responseArray = new HashSet<TreeSet<TreeSet<Integer>>>();

    public TreeSet<Integer> getEmptyRows(){ return this.emptyRows; }
    protected void setEmptyRows(TreeSet<Integer> inTreeSet){ this.emptyRows = inTreeSet; }
    public Set<TreeSet<TreeSet<Integer>>> getResponseArray(){ return this.responseArray; }
    public void setResponseArray(Set<TreeSet<TreeSet<Integer>>> inArray){ this.responseArray = inArray; }
    protected void addResponse(Set<TreeSet<TreeSet<Integer>>> inArray){
        responseArray.addAll(inArray);
    }
    protected void addEmptyRows(TreeSet<Integer> inRow){
        emptyRows.addAll(inRow);
    }

}
