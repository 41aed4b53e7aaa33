/*
 * Builds subsets of a value list one size at a time. The first levelUp yields singletons, and each
 * later call grows every stored set by one value it lacks, replacing the previous level. The same
 * subset reached in different orders is kept once because the sets are HashSets.
 */
package com.zoho.sheet2app.dc.normalization.combinationGenerator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class Combinations {

    private HashSet<HashSet<String>> combinations;
    private ArrayList<String> values;

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show up in
     * levelUp.
     */
    public Combinations(ArrayList<String> values) {
        combinations = new HashSet<>();
        this.values = values;
    }

    public Combinations(Set<String> values) {
        combinations = new HashSet<>();
        this.values = new ArrayList<>();
        this.values.addAll(values);
    }

    public HashSet<HashSet<String>> getCombinations() {
        return combinations;
    }

    public void add(HashSet<String> set) {
        combinations.add(set);
    }

    /**
     * For example, values A,B,C give {A},{B},{C}, then {A,B},{A,C},{B,C}, then {A,B,C}. One more
     * call yields no sets, and the call after that restarts at singletons because the stored set
     * is then empty.
     */
    public void levelUp() throws InterruptedException {
        HashSet<HashSet<String>> newCombinations = new HashSet<HashSet<String>>();
        if (combinations.size() == 0) {
            for (int i = 0; i < values.size(); i++) {
                HashSet<String> set = new HashSet<>();
                set.add(values.get(i));
                combinations.add(set);
            }
            return;
        }
        for (int i = 0; i < values.size(); i++) {
            Iterator<HashSet<String>> combinationsIteration = combinations.iterator();
            while (combinationsIteration.hasNext()) {
                HashSet<String> next = combinationsIteration.next();
                HashSet<String> set = new HashSet<>();
                set.addAll(next);
                if (set.add(values.get(i))) {
                    newCombinations.add(set);
                }
            }
            // The interrupt is checked once per value, so a cancelled thread stops after at most
            // one more pass over the current sets.
            if(Thread.currentThread().isInterrupted()){
                throw  new InterruptedException();
            }
        }
        combinations = newCombinations;
    }

}
