/*
 * Filters a level's left-hand column sets before they are checked. It drops every set that
 * contains a found dependency, a known key or a set with no right-hand candidates, all read from
 * the shared RelationProperties. Prune sets collect in a field until resetKeySpacePruner, which
 * DependencyFinder calls after each level.
 */
package com.zoho.sheet2app.dc.normalization.dependencyAnalyser;

import com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties.RelationProperties;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class KeySpacePruner {

    private RelationProperties properties = new RelationProperties();
    HashSet<HashSet<String>> inValidLHS = new HashSet<>();
    HashSet<Set<String>> keysToPrune = new HashSet<>();

    public KeySpacePruner(RelationProperties properties) {
        this.properties = properties;
    }

    private HashSet<Set<String>> getKeysToPrune() {
        keysToPrune.addAll(properties.getFoundDependencies());
        keysToPrune.addAll(properties.getKeys());
        keysToPrune.addAll(properties.getVoidLHS());
        return keysToPrune;
    }

    /**
     * Rejects lhs if any prune set is a subset of it. For example, prune set {A} rejects {A,B} and
     * keeps {B,C}. An empty prune set would reject every lhs.
     */
    private boolean isValidLHS(HashSet<String> lhs, HashSet<Set<String>> keysToPrune) {
        Iterator<Set<String>> keyIter = keysToPrune.iterator();
        while (keyIter.hasNext()) {
            if (lhs.containsAll(keyIter.next())) {
                return false;
            }
        }
        return true;
    }

    public void resetKeySpacePruner() {
        keysToPrune = new HashSet<>();
    }

    public HashSet<HashSet<String>> pruneLHS(HashSet<HashSet<String>> lhs) throws InterruptedException {
        // When the properties say not to prune, the input set itself is returned unchanged.
        if (!properties.shouldPruneLHS()) {
            return lhs;
        }
        HashSet<Set<String>> keysToPrune = getKeysToPrune();
        HashSet<HashSet<String>> prunedLHS = new HashSet<>();
        //removing the lhs containing this keys
        Iterator<HashSet<String>> lhsIter = lhs.iterator();
        while (lhsIter.hasNext()) {
            HashSet<String> lhsNext = lhsIter.next();
            if (isValidLHS(lhsNext, keysToPrune)) {
                prunedLHS.add(lhsNext);
            }
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }
        }
        return prunedLHS;
    }

}
