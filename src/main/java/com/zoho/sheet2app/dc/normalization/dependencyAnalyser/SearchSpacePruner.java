/*
 * Chooses, for one left-hand column set, the columns still worth testing as its right-hand side.
 * It counts the sets left with none, so DependencyFinder can decide when to stop. Elapsed time for
 * this work accumulates across calls.
 */
package com.zoho.sheet2app.dc.normalization.dependencyAnalyser;

import com.zoho.sheet2app.dc.normalization.combinationGenerator.CombinationGenerator;
import com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties.RelationProperties;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class SearchSpacePruner {

    private RelationProperties properties;
    private Set<String> allColumns = new HashSet<>();
    private int numberOfKeysDropped = 0;
    private long time = 0l;

    public SearchSpacePruner(RelationProperties props, ArrayList<String> columns) {
        properties = props;
        allColumns.addAll(columns);
    }

    /**
     * The result is empty when lhs covers every remaining column. An empty result marks lhs void
     * in the shared properties and adds one to the drop count.
     */
    public Set<String> getRHSCandidates(HashSet<String> lhs) {
        long t = System.currentTimeMillis();
        Set<String> rhs = new HashSet<>();
        rhs.addAll(allColumns);
        // Columns already determined by a proper subset of lhs are not candidates
        Iterator<HashSet<String>> keyIter = generateCombinations(lhs).iterator();
        while (keyIter.hasNext()) {
            HashSet<String> next = keyIter.next();
            rhs.removeAll(properties.getRelations(next));
        }
        rhs = getValidDependencies(lhs, rhs);
        if (rhs.equals(null) || rhs.size() == 0) {
            properties.addVoidLHS(lhs);
            addKeysDropped();
        }
        setTime((System.currentTimeMillis() - t));
        return rhs;
    }

    private static Set<String> getValidDependencies(Set<String> lhs, Set<String> rhs) {
        // Removes in place and returns the same set it was given.
        rhs.removeAll(lhs);
        return rhs;
    }

    /**
     * Sizes run from lhs.size()-1 down to 1, so neither the empty set nor lhs itself is produced.
     * For example, lhs {A,B,C} gives {A},{B},{C},{A,B},{A,C},{B,C}, and a single-column lhs gives
     * none. A new generator is made for each size because a generator keeps its earlier results.
     */
    private static HashSet<HashSet<String>> generateCombinations(Set<String> lhs) {
        ArrayList<String> values = new ArrayList<>();
        values.addAll(lhs);
        HashSet<HashSet<String>> combos = new HashSet<>();
        for (int i = lhs.size() - 1; i > 0; i--) {
            CombinationGenerator obj = new CombinationGenerator();
            combos.addAll(obj.getCombinations(values, i));
        }
        return combos;
    }

    /**
     * Returns true when every set counted for the level had no candidates, for example 3 generated
     * and 3 dropped. DependencyFinder then stops moving to further levels.
     */
    public boolean shouldBeTerminated(int numberOfKeysGenerated) {
        return numberOfKeysDropped == numberOfKeysGenerated;
    }

    public int getNumberOfKeysDropped() {
        return numberOfKeysDropped;
    }

    public void setNumberOfKeysDropped(int numberOfKeysDropped) {
        this.numberOfKeysDropped = numberOfKeysDropped;
    }

    public void addKeysDropped() {
        this.numberOfKeysDropped++;
    }

    public long getTime() {
        return time;
    }

    // Accumulates rather than replaces the elapsed time
    public void setTime(long time) {
        this.time += time;
    }

}
