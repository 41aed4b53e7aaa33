/*
 * Set helpers over groups of row ids. findMaximalSubset records which groups contain each row. It
 * then uses findIntersection to find every group that contains all rows of a given group, and
 * keeps that group only when none of those is a strict superset of it.
 */
package com.zoho.sheet2app.dc.dedup;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class SetUtilsNew {

    /* Method to find intersection */
    public static Set<Integer> findIntersection(TreeSet<Set<Integer>> intersect) {
        int size = intersect.size();
        Set<Integer> smallestSet = intersect.first();
        Iterator<Integer> iter = smallestSet.iterator();
        HashMap<Integer, Integer> freqMap = new HashMap<Integer, Integer>();
        while (iter.hasNext()) {
            int id = iter.next();
            Iterator<Set<Integer>> outerIter = intersect.iterator();
            while (outerIter.hasNext()) {
                Set<Integer> temp = outerIter.next();
                if (temp.contains(id)) {
                    if (freqMap.containsKey(id)) {
                        int count = freqMap.get(id);
                        count++;
                        freqMap.put(id, count);
                    } else {
                        freqMap.put(id, 1);
                    }
                }
            }
        }

        Set<Integer> indices = new HashSet<>();
        Set<Integer> keys = freqMap.keySet();
        for (Integer k : keys) {
            Integer count = freqMap.get(k);
            if (count == size) {
                indices.add(k);
            }
        }
        return indices;

    }

    // method to find Maximal Subset
    public static Set<TreeSet<Integer>> findMaximalSubset(ArrayList<TreeSet<Integer>> values) {
        Set<TreeSet<Integer>> result = new HashSet<TreeSet<Integer>>();
        // Maps each row id to the positions of all groups that contain it.
        HashMap<Integer, Set<Integer>> mapValue = new HashMap<Integer, Set<Integer>>();

        for (int i = 0; i < values.size(); i++) {
            TreeSet<Integer> temp = values.get(i);
            Iterator<Integer> iter = temp.iterator();
            while (iter.hasNext()) {
                int index = iter.next();
                if (mapValue.containsKey(index)) {
                    Set<Integer> tempSet = mapValue.get(index);
                    tempSet.add(i);
                } else {
                    TreeSet<Integer> tempSet = new TreeSet<Integer>();
                    tempSet.add(i);
                    mapValue.put(index, tempSet);
                }
            }
        }

        Set<Integer> indicesToRemove = new HashSet<Integer>();
        for (int i = 0; i < values.size(); i++) {
            if (!indicesToRemove.contains(i)) {
                TreeSet<Integer> checkSet = values.get(i);

                Iterator<Integer> iter = checkSet.iterator();

                // Compares by equality only, so repeated position sets are stored once and unequal
                // sets are never merged.
                TreeSet<Set<Integer>> checkIntersection = new TreeSet<Set<Integer>>(new Comparator<Set<Integer>>() {
                    @Override
                    public int compare(Set<Integer> o1, Set<Integer> o2) {
                        if (o1.equals(o2)) {
                            return 0;
                        } else {
                            return 1;
                        }
                    }

                });

                while (iter.hasNext()) {
                    int index = iter.next();
                    checkIntersection.add(mapValue.get(index));
                }

                if (checkIntersection.size() > 0) {
                    // Positions of the groups that contain every row of group i, including i
                    // itself.
                    Set<Integer> tempSet = findIntersection(checkIntersection);
                    // Only group i contains all of its rows, so no larger group exists and it is
                    // kept.
                    if (tempSet.size() == 1) {
                        result.add(checkSet);
                    } else {
                        boolean flagSet = true;
                        boolean equals = false;
                        Iterator<Integer> tempSetitr = tempSet.iterator();
                        TreeSet<Integer> treeSet = values.get(i);
                        // The loop stops at the first other group that is larger, so group i is
                        // kept only when every other position holds a group equal to it.
                        while (tempSetitr.hasNext()) {
                            int index = tempSetitr.next();
                            if (i == index) {
                                continue;
                            }
                            TreeSet<Integer> treeSet2 = values.get(index);
                            if (treeSet.equals(treeSet2)) {
                                flagSet = false;
                                equals = true;
                            } else if (treeSet.containsAll(treeSet2)) {
                                flagSet = false;
                                break;
                            } else {
                                flagSet = true;
                                break;
                            }
                        }
                        if (equals && !flagSet) {
                            result.add(checkSet);
                        }
                    }
                }
            }
        }
        return result;
    }
}
