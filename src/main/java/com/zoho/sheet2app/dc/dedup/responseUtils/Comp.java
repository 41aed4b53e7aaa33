/*
 * Compares two sorted sets of row ids element by element and falls back to their sizes.
 */
package com.zoho.sheet2app.dc.dedup.responseUtils;

import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Orders groups of row ids by their rows in ascending order, so the group holding the lowest row
 * comes first; a group that is the start of a longer one comes before it. Only equal groups
 * compare as 0.
 */
public class Comp implements Comparator<TreeSet<Integer>> {

    @Override
    public int compare(TreeSet<Integer> s1, TreeSet<Integer> s2) {
        Iterator<Integer> iter1 = s1.iterator();
        Iterator<Integer> iter2 = s2.iterator();
        while (iter1.hasNext() && iter2.hasNext()) {
            // Example: {1,4} against {1,5} gives a negative result at the second elements; {3}
            // against {1,9} gives a positive one at the first.
            int result = iter1.next().compareTo(iter2.next());
            if (result != 0) {
                return result;
            }
        }
        // This is reached only when one set runs out. Example: {1,4} against {1,4,7} compares
        // sizes 2 and 3, so the shorter set comes first.
        return Integer.compare(s1.size(), s2.size());
    }
}
