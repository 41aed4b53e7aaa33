/*
 * Grows subsets level by level in the same way as Combinations, but over the integers 0 to size-1.
 * The range is passed to each levelUp call, and there is no interrupt check.
 */
package com.zoho.sheet2app.dc.normalization.combinationGenerator;

import java.util.HashSet;
import java.util.Iterator;

public class CombinationsGenerators {

    private HashSet<HashSet<Integer>> combinations;
    int level = 0;

    public CombinationsGenerators() {
        combinations = new HashSet<>();
    }

    public HashSet<HashSet<Integer>> getCombinations() {
        return combinations;
    }

    public void add(HashSet<Integer> set) {
        combinations.add(set);
    }

    /**
     * For example, size 3 gives {0},{1},{2}, then {0,1},{0,2},{1,2}. A set that already holds i is
     * skipped, so each new set has exactly one more member than the set it came from.
     */
    public void levelUp(int size) {
        HashSet<HashSet<Integer>> newCombinations = new HashSet<HashSet<Integer>>();
        if (combinations.size() == 0) {
            for (int i = 0; i < size; i++) {
                HashSet<Integer> set = new HashSet<>();
                set.add(i);
                combinations.add(set);
            }
            return;
        }
        for (int i = 0; i < size; i++) {
            Iterator<HashSet<Integer>> combinationsIteration = combinations.iterator();
            while (combinationsIteration.hasNext()) {
                HashSet<Integer> next = combinationsIteration.next();
                HashSet<Integer> set = new HashSet<>();
                set.addAll(next);
                if (set.add(i)) {
                    newCombinations.add(set);
                }
            }
        }
        combinations = newCombinations;
    }

}
