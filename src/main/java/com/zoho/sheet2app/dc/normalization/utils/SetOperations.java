package com.zoho.sheet2app.dc.normalization.utils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class SetOperations {
    /**
     * check if child is a subset of parent
     */
    public static boolean isASubSet(Set<String> parent, Set<String> child) {
        // An empty child is a subset of any parent and returns true.
        Iterator<String> childIter = child.iterator();
        while (childIter.hasNext()) {
            if (!parent.contains(childIter.next())) {
                return false;
            }
        }
        return true;
    }

    /**
     * returns the elements of parent that are not present in child
     */
    public static Set<String> setDifference(Set<String> parent, Set<String> child) {
        // Builds a new set and leaves both inputs unchanged. Example: {a,b,c} minus {b,d} gives
        // {a,c}.
        Set<String> result = new HashSet<>();
        for (String k : parent) {
            if (!child.contains(k)) {
                result.add(k);
            }
        }
        return result;
    }

    /**
     * returns the elements present in both input sets
     */
    public static Set<String> setIntersection(Set<String> parent, Set<String> child) {
        // The result is the same whichever argument is named parent. Only the iteration side
        // differs.
        Set<String> result = new HashSet<>();
        for (String c : child) {
            if (parent.contains(c)) {
                result.add(c);
            }
        }
        return result;
    }
}
