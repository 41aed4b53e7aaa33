/*
 * Builds a trie of phonetic codes and scores its branches to find likely duplicates. A root node
 * holds the first code of an entry, and setKeyInteger walks the remaining space-separated codes
 * down through child nodes, recording the row id at the node for the last code. getDupIndices then
 * walks the trie with stage as the depth, starting at 1, and builds PhoneticResponseObject
 * candidates whose score sums each visited node's weighted distance from the average word count.
 * getAllFurtherIndices collapses a whole subtree into one candidate. Children are kept in key
 * order and looked up through compareTo.
 */
package com.zoho.sheet2app.dc.dedup;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class PhoneticDataObject implements Comparable {

    /**
     * Trimmed phonetic code for this level; equals, hashCode and compareTo all read it, so it must
     * be set before the node is put into a set.
     */
    private String key;
    /**
     * Row ids whose entry ends exactly at this node, not those of deeper nodes.
     */
    private TreeSet<Integer> indices = new TreeSet<>();
    private TreeSet<PhoneticDataObject> nextLevel = new TreeSet<>();

    public String getKey() {
        return key;
    }

    public void setKey(String keyStr) {
        key = keyStr.trim();
    }

    public void addIndex(int id) {
        indices.add(id);
    }

    public TreeSet<Integer> getCurrentIndices() {
        return indices;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        PhoneticDataObject temp = (PhoneticDataObject) obj;
        if (this.key.equals(temp.getKey())) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.key.hashCode();
    }

    /**
     * Squared distance between depth and average word count, weighted by the rows ending here;
     * e.g. avg 3, stage 1 and two rows give (3-1)^2*2 = 8.
     */
    private int getVariance(int avg, int stage) {
        int diff = avg - stage;
        diff = (int) Math.pow(diff, 2);
        diff *= this.indices.size();
        return diff;
    }

    /**
     * At the average depth the whole subtree becomes a single candidate; above it, every candidate
     * from the children is widened with this node's rows and score. In both cases a candidate
     * holding only this node's rows is added as well.
     */
    public Set<PhoneticResponseObject> getDupIndices(int avg, int stage) {
        Set<PhoneticResponseObject> dupVals = new HashSet<>();
        int variance = getVariance(avg, stage);
        if (stage == avg) {
            PhoneticResponseObject furtherResults = this.getAllFurtherIndices(avg, stage);
            dupVals.add(furtherResults);
        } else {
            Iterator<PhoneticDataObject> iter = this.nextLevel.iterator();
            while (iter.hasNext()) {
                PhoneticDataObject next = iter.next();
                dupVals.addAll(next.getDupIndices(avg, stage + 1));
            }
            Iterator<PhoneticResponseObject> dupvalIter = dupVals.iterator();
            while (dupvalIter.hasNext()) {
                PhoneticResponseObject tempObj = dupvalIter.next();
                tempObj.addToIndices(this.indices);
                tempObj.addToScore(variance);
            }
        }
        PhoneticResponseObject stageResult = new PhoneticResponseObject();
        stageResult.addToIndices(this.indices);
        stageResult.addToScore(variance);
        dupVals.add(stageResult);
        return dupVals;
    }

    /**
     * Post-order walk that unions the rows of every node in the subtree and sums each node's
     * variance at its own depth.
     */
    public PhoneticResponseObject getAllFurtherIndices(int avg, int stage) {
        PhoneticResponseObject result = new PhoneticResponseObject();
        Iterator<PhoneticDataObject> iter = this.nextLevel.iterator();
        while (iter.hasNext()) {
            PhoneticDataObject temp = iter.next();
            PhoneticResponseObject nextLevel = temp.getAllFurtherIndices(avg, stage + 1);
            result.addToIndices(nextLevel.getIndices());
            result.addToScore(nextLevel.getScore());
        }
        result.addToIndices(this.indices);
        result.addToScore(this.getVariance(avg, stage));
        return result;
    }

    /**
     * key starts with this node's code; e.g. "A B C" with row 7 passes "B C" to child B, which
     * passes "C" to child C, and C stores row 7.
     */
    public void setKeyInteger(String key, int index) {
        String[] keyArray = key.split(" ");
        if (keyArray.length == 1) {
            this.indices.add(index);

        } else {
            PhoneticDataObject temp = new PhoneticDataObject();
            temp.setKey(keyArray[1]);
            // contains matches by key through compareTo, but the stored child must be found by
            // iterating so that the existing node, not temp, receives the row.
            if (this.nextLevel.contains(temp)) {
                Iterator<PhoneticDataObject> itr = this.nextLevel.iterator();
                PhoneticDataObject next;
                while (itr.hasNext()) {
                    next = itr.next();
                    if (next.equals(temp)) {
                        next.setKeyInteger(key.substring(key.indexOf(" ") + 1, key.length()), index);
                        break;
                    }
                }
            } else {
                temp.setKeyInteger(key.substring(key.indexOf(" ") + 1, key.length()), index);
                this.nextLevel.add(temp);
            }
        }
    }

    @Override
    public String toString() {
        if (nextLevel.isEmpty()) {
            return this.key;
        } else {
            return this.key + " " + this.nextLevel.toString();
        }
    }

    @Override
    public int compareTo(Object o) {
        PhoneticDataObject temp = (PhoneticDataObject) o;
        return this.key.compareTo(temp.getKey());
    }

}
