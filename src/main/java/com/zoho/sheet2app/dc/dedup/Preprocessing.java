/*
 * Groups a column's rows by exact value and by fingerprint, then maps groups of representative ids
 * back to full row sets. mapContains is fed one value per row. The first row seen for a value
 * becomes its representative in map, and later rows with the same value are collected in indexMap
 * under that representative. Only first occurrences are fingerprinted, so the fingerprint maps
 * group representatives, not all rows. The response builders take groups of representative ids,
 * expand each one through getIndexList, and add any exact-duplicate group their input did not
 * mention.
 */
package com.zoho.sheet2app.dc.dedup;

import com.zoho.sheet2app.dc.dedup.responseUtils.Comp;
import com.zoho.sheet2app.validator.FingerprintUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class Preprocessing {

    /**
     * Must be set through setDataType before mapContains fingerprints a value, since it is
     * dereferenced there.
     */
    private DataTypes datatype;
    //map for exact duplicates
    private HashMap<String, Integer> map = new HashMap<>();
    /**
     * Keyed by representative row id. An entry exists only once a value has appeared twice, and it
     * holds the representative itself plus every later row.
     */
    private HashMap<Integer, TreeSet<Integer>> indexMap = new HashMap<>();
    //map for fingerprint
    private HashMap<String, Integer> fingerprintMap = new HashMap<>();
    private HashMap<Integer, TreeSet<Integer>> fingerPrintIndexMap = new HashMap<>();
    /**
     * Number of distinct values, set by getExactCount; getClusterCount returns 0 until
     * getExactCount has run.
     */
    private int clusterCount = 0;

    void mapContains(String value, int rowId) {
        if (map.containsKey(value)) {
            int actualId = map.get(value);
            addToIndicesMap(actualId, rowId, indexMap);
        } else {
            map.put(value, rowId);
            //calculation fingerprint map
            if (!FingerprintUtil.isOnlyEnglishContent(value)) {
                return;
            }
            value = FingerprintUtil.fingerprintNoSort(value);
            // Phone numbers get a second fingerprint pass after fingerprintNoSort.
            if (datatype.equals(DataTypes.PHONE_NUMBER)) {
                value = FingerprintUtil.phoneFingerprint(value);
            }

            addToFingerprintMap(value, rowId);
        }
    }

    /**
     * Returns the number of rows whose value was seen more than once; e.g. the values a, a, b give
     * 2 and set clusterCount to 2.
     */
    int getExactCount() {
        int count = 0;
        clusterCount = 0;
        for (String k : map.keySet()) {
            int size = getIndexList(map.get(k)).size();
            if (size > 1) {
                count += size;
            }
            clusterCount++;
        }

        return count;
    }

    int getClusterCount() {
        return clusterCount;
    }

    void addToFingerprintMap(String value, int rowId) {
        if (fingerprintMap.containsKey(value)) {
            int actualId = fingerprintMap.get(value);
            addToIndicesMap(actualId, rowId, fingerPrintIndexMap);
        } else {
            fingerprintMap.put(value, rowId);
        }

    }

    /**
     * The first duplicate creates the set with both ids, e.g. key 3 and row 9 give {3, 9}; later
     * rows are added to that set.
     */
    void addToIndicesMap(int key, int value, HashMap<Integer, TreeSet<Integer>> map) {
        if (map.containsKey(key)) {
            TreeSet<Integer> indices = map.get(key);
            indices.add(value);
        } else {
            TreeSet<Integer> indices = new TreeSet<>();
            indices.add(key);
            indices.add(value);
            map.put(key, indices);
        }
    }

    /**
     * Returns the stored set itself when the id has duplicates, so changes to it change indexMap;
     * otherwise it returns a new singleton of the id.
     */
    TreeSet<Integer> getIndexList(int key) {
        if (this.indexMap.containsKey(key)) {
            return this.indexMap.get(key);
        }
        TreeSet<Integer> val = new TreeSet<>();
        val.add(key);
        return val;
    }

    TreeSet<Integer> getFingerprintIndexList(int key) {
        if (this.fingerPrintIndexMap.containsKey(key)) {
            return this.fingerPrintIndexMap.get(key);
        }
        TreeSet<Integer> val = new TreeSet<>();
        val.add(key);
        return val;
    }

    Iterator<Map.Entry<String, Integer>> getIter() {
        return map.entrySet().iterator();
    }

    Iterator<Map.Entry<String, Integer>> getFingerprintIter() {
        return fingerprintMap.entrySet().iterator();
    }

    public void setDataType(DataTypes dt) {
        this.datatype = dt;
    }

    public DataTypes getDataType() {
        return this.datatype;
    }

    public int getFingerPrintMapSize() {
        return this.fingerprintMap.size();
    }

    /**
     * One singleton per distinct value, holding that value's representative id.
     */
    Set<TreeSet<Integer>> exactDuplicates() {
        Set<TreeSet<Integer>> dups = new HashSet<>();
        Collection<Integer> temp = this.map.values();
        Iterator<Integer> iter_temp = temp.iterator();
        while (iter_temp.hasNext()) {
            TreeSet<Integer> temp_treeSet = new TreeSet<>();
            temp_treeSet.add(iter_temp.next());
            dups.add(temp_treeSet);
        }
        return dups;
    }

    /**
     * Expands each input group of representative ids into all their rows and keeps only groups
     * with more than one row; e.g. {0, 2} with indexMap {0: {0, 1}} becomes {0, 1, 2}.
     * Exact-duplicate groups whose representative is in no input group are then added unchanged.
     */
    HashSet<TreeSet<Integer>> replaceIds(Set<TreeSet<Integer>> vals) {
        Iterator<TreeSet<Integer>> itr = vals.iterator();
        Set<Integer> insertedEls = new HashSet<Integer>();
        HashSet<TreeSet<Integer>> newDupSet = new HashSet<>();
        while (itr.hasNext()) {
            TreeSet<Integer> tempTree = itr.next();
            TreeSet<Integer> newTempTree = new TreeSet<>();
            Iterator<Integer> treeIter = tempTree.iterator();
            while (treeIter.hasNext()) {
                int key = treeIter.next();
                newTempTree.addAll(getIndexList(key));
                insertedEls.add(key);
            }
            if (newTempTree.size() > 1) {
                newDupSet.add(newTempTree);
            }
        }

        Set<Integer> keys = this.indexMap.keySet();
        for (Integer k : keys) {
            if (!insertedEls.contains(k)) {
                newDupSet.add(getIndexList(k));
            }
        }
        return newDupSet;
    }

    /**
     * Works like replaceIds but keeps each expanded exact group as a separate member of its input
     * group, with no size filter. Leftover exact-duplicate groups are each wrapped on their own.
     */
    public Set<Set<TreeSet<Integer>>> generateResponse(Set<TreeSet<Integer>> vals) {
        Set<Set<TreeSet<Integer>>> response = new HashSet<>();
        Set<Integer> insertedEls = new HashSet<Integer>();
        Iterator<TreeSet<Integer>> iter = vals.iterator();

        while (iter.hasNext()) {
            TreeSet<Integer> tempTree = iter.next();
            Set<TreeSet<Integer>> innerResp = new HashSet<>();
            Iterator<Integer> innerIter = tempTree.iterator();
            while (innerIter.hasNext()) {
                int key = innerIter.next();

                innerResp.add(getIndexList(key));
                insertedEls.add(key);
            }
            response.add(innerResp);
        }

        Set<Integer> keys = this.indexMap.keySet();
        for (Integer k : keys) {
            Set<TreeSet<Integer>> innerResp = new HashSet<>();
            if (!insertedEls.contains(k)) {
                innerResp.add(getIndexList(k));
                response.add(innerResp);
            }
        }
        return response;

    }

    /**
     * Works like generateResponse, but inner groups are held in a TreeSet ordered by Comp. Input
     * groups whose first inner group starts with the same row id are merged into one entry. Each
     * input group must be non-empty, since first() on an empty TreeSet throws.
     */
    public Set<TreeSet<TreeSet<Integer>>> generateResponseMerged(Set<TreeSet<Integer>> vals) {
        ArrayList<TreeSet<TreeSet<Integer>>> response = new ArrayList<TreeSet<TreeSet<Integer>>>();
        HashMap<Integer, Integer> merge = new HashMap<Integer, Integer>();
        int count = 0;

        Set<Integer> insertedEls = new HashSet<Integer>();
        Iterator<TreeSet<Integer>> iter = vals.iterator();

        while (iter.hasNext()) {
            TreeSet<Integer> tempTree = iter.next();
            TreeSet<TreeSet<Integer>> innerResp = new TreeSet<TreeSet<Integer>>(new Comp());
            Iterator<Integer> innerIter = tempTree.iterator();
            while (innerIter.hasNext()) {
                int key = innerIter.next();
                innerResp.add(getIndexList(key));
                insertedEls.add(key);
            }

            // The first row of the first inner group under Comp's order identifies the merged
            // entry, and merge maps that row to the entry's position in response.
            int preview = innerResp.first().first();
            if (merge.containsKey(preview)) {
                int index = merge.get(preview);
                response.get(index).addAll(innerResp);
            } else {
                merge.put(preview, count);
                response.add(innerResp);
                count++;
            }
        }

        Set<Integer> keys = this.indexMap.keySet();
        for (Integer k : keys) {
            TreeSet<TreeSet<Integer>> innerResp = new TreeSet<TreeSet<Integer>>(new Comp());
            if (!insertedEls.contains(k)) {
                innerResp.add(getIndexList(k));
                response.add(innerResp);
            }
        }

        Set<TreeSet<TreeSet<Integer>>> result = new HashSet<TreeSet<TreeSet<Integer>>>();
        result.addAll(response);
        return result;
    }

    /**
     * Linear scan over map: a representative id finds its value, and any other id returns null.
     */
    public String getKey(int rowId) {
        for (Map.Entry<String, Integer> obj : map.entrySet()) {
            if (obj.getValue() == rowId) {
                return obj.getKey();
            }
        }
        return null;
    }

    /**
     * Expands each group of fingerprint representatives into all rows recorded under the same
     * fingerprint; singletons stay as they are and no size filter is applied.
     */
    public Set<TreeSet<Integer>> replaceFingerprint(Set<TreeSet<Integer>> value) {
        Set<TreeSet<Integer>> result = new HashSet<TreeSet<Integer>>();

        Iterator<TreeSet<Integer>> iter = value.iterator();
        while (iter.hasNext()) {
            TreeSet<Integer> innerResult = new TreeSet<Integer>();
            TreeSet<Integer> innerInput = iter.next();
            Iterator<Integer> innerIter = innerInput.iterator();
            while (innerIter.hasNext()) {
                int id = innerIter.next();
                innerResult.addAll(this.getFingerprintIndexList(id));
            }
            result.add(innerResult);
        }

        return result;

    }
}
