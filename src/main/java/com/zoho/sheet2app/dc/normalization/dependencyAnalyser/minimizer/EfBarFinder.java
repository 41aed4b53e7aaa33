/*
 * Groups the left sides of a dependency map by their attribute closures and uses those groups to
 * merge dependencies. get() computes each key's closure with LinClosure and records every key
 * against the set of keys that share its closure. getEfBar() resets those groups, rebuilds them
 * and asks getEf for each key. minimize() walks the resulting per-key sets and folds one
 * dependency into another inside the map it was given. Because that map is changed in place,
 * callers holding it see the merged result.
 */
package com.zoho.sheet2app.dc.normalization.dependencyAnalyser.minimizer;

import com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties.entities.Attributes;
import com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties.entities.DependencyMap;
import com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties.entities.RHSAttributes;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class EfBarFinder {
    private DependencyMap map;
    /**
     * Each left side mapped to the group of left sides sharing its closure; all members of one
     * group point to the same Set object.
     */
    private HashMap<Attributes, Set<Attributes>> equivalences;

    public EfBarFinder(final DependencyMap map) {
        this.equivalences = new HashMap<Attributes, Set<Attributes>>();
        this.map = map;
    }

    /**
     * Runs minimize only for its effect on the map; the returned reference is dropped.
     */
    public void removeEquivalences() {
        this.minimize();
    }

    /**
     * Closures are HashMap keys, so grouping relies on Attributes' equals and hashCode. With
     * {A}->{B} and {B}->{A}, both closures are {A,B}, so {A} and {B} each map to the set
     * {{A},{B}}. Entries from earlier calls stay unless the field is reset first, as getEfBar
     * does.
     */
    public HashMap<Attributes, Set<Attributes>> get() {
        final HashMap<Attributes, Set<Attributes>> closureMap = new HashMap<Attributes, Set<Attributes>>();
        final LinClosure obj = new LinClosure(this.map);
        final Iterator<Attributes> keyIter = this.map.getKeys().iterator();
        while (keyIter.hasNext()) {
            Set<Attributes> equivalences = new HashSet<Attributes>();
            final Attributes k = keyIter.next();
            final Attributes closure = obj.getLinClosure(k);
            if (closureMap.containsKey(closure)) {
                equivalences = closureMap.get(closure);
            }
            equivalences.add(k);
            closureMap.put(closure, equivalences);
        }
        final Iterator<Attributes> closeIter = closureMap.keySet().iterator();
        while (closeIter.hasNext()) {
            final Attributes k2 = closeIter.next();
            final Set<Attributes> equivalences2 = closureMap.get(k2);
            final Iterator<Attributes> equivalencesIter = equivalences2.iterator();
            while (equivalencesIter.hasNext()) {
                this.equivalences.put(equivalencesIter.next(), equivalences2);
            }
        }
        return this.equivalences;
    }

    public HashMap<Attributes, Set<Attributes>> getEfBar() {
        // Clears any earlier groups and rebuilds them with get() before the lookups below run.
        this.equivalences = new HashMap<Attributes, Set<Attributes>>();
        this.get();
        final HashMap<Attributes, Set<Attributes>> efBar = new HashMap<Attributes, Set<Attributes>>();
        final Iterator<Attributes> keyIter = this.map.getKeys().iterator();
        while (keyIter.hasNext()) {
            final Attributes k = keyIter.next();
            efBar.put(k, this.getEf(k));
        }
        return efBar;
    }

    /**
     * Takes x's group and its composed variants from getEquivalences, keeping only those that are
     * still keys with a right side in the map. If x has a single column and no group, the result
     * is empty.
     */
    public Set<Attributes> getEf(final Attributes x) {
        final Set<Attributes> ef = new HashSet<Attributes>();
        final Set<Attributes> equivalencesX = this.getEquivalences(x);
        final Iterator<Attributes> kIter = equivalencesX.iterator();
        while (kIter.hasNext()) {
            final Attributes k = kIter.next();
            if (this.map.get(k) != null) {
                ef.add(k);
            }
        }
        return ef;
    }

    /**
     * Starts from x's own group. For a multi-column x, each column k whose single-column attribute
     * {k} has a group contributes every member j of that group joined with the rest of x. Example:
     * x = {A,C} and {A}'s group {{A},{B}} give {A,C} and {B,C}.
     */
    private Set<Attributes> getEquivalences(final Attributes x) {
        final Set<Attributes> equivalences = new HashSet<Attributes>();
        if (this.equivalences.containsKey(x)) {
            equivalences.addAll(this.equivalences.get(x));
        }
        if (x.size() > 1) {
            final Set<String> column = x.get();
            final Iterator<String> kIter = column.iterator();
            while (kIter.hasNext()) {
                final String k = kIter.next();
                final Set<String> newColumn = new HashSet<String>();
                newColumn.addAll(column);
                newColumn.remove(k);
                Attributes newAttribute = new Attributes();
                newAttribute.add(k);
                if (this.equivalences.containsKey(newAttribute)) {
                    final Set<Attributes> singleColumnEqui = this.equivalences.get(newAttribute);
                    final Iterator<Attributes> jIter = singleColumnEqui.iterator();
                    while (jIter.hasNext()) {
                        final Attributes j = jIter.next();
                        newAttribute = new Attributes();
                        newAttribute.add(j);
                        newAttribute.addAll(newColumn);
                        equivalences.add(newAttribute);
                    }
                }
            }
        }
        return equivalences;
    }

    /**
     * Builds a new map in which each left side lists the other members of its group, excluding
     * itself; left sides that are alone in their group are omitted. The group {{A},{B}} yields
     * {A}->{{B}} and {B}->{{A}}.
     */
    public HashMap<Attributes, Set<Attributes>> getEquivalences() {
        final HashMap<Attributes, Set<Attributes>> map = new HashMap<Attributes, Set<Attributes>>();
        final Iterator<Attributes> keyIter = this.equivalences.keySet().iterator();
        while (keyIter.hasNext()) {
            final Attributes k = keyIter.next();
            final Set<Attributes> rhs = this.equivalences.get(k);
            if (rhs.size() > 0) {
                final Set<Attributes> newRhs = new HashSet<Attributes>();
                newRhs.addAll(rhs);
                if (newRhs.contains(k)) {
                    newRhs.remove(k);
                }
                if (newRhs.size() > 0) {
                    map.put(k, newRhs);
                }
            }
        }
        return map;
    }

    /**
     * EfBar is taken once, before any change. For each ordered pair y≠z from one set, when z's
     * right side contains y and y still has a right side, y's right side is added to z and y's
     * dependency is removed. The null checks skip pairs whose dependency an earlier merge already
     * removed.
     */
    public DependencyMap minimize() {
        final HashMap<Attributes, Set<Attributes>> efbar = this.getEfBar();
        final Iterator<Attributes> kIter = efbar.keySet().iterator();
        while (kIter.hasNext()) {
            final Attributes k = kIter.next();
            final Set<Attributes> ef = efbar.get(k);
            for (final Attributes y : ef) {
                for (final Attributes z : ef) {
                    if (!z.equals(y)) {
                        final RHSAttributes v = this.map.get(z);
                        if (v != null) {
                            if (v.contains(y)) {
                                final RHSAttributes u = this.map.get(y);
                                if (u != null) {
                                    this.map.addDependency(z, u);
                                    this.map.remove(y);
                                }
                            }
                        }
                    }
                }
            }
        }
        return this.map;
    }

    /**
     * Maps each attribute set to its number of columns.
     */
    public HashMap<Attributes, Integer> modifiedCount(final Set<Attributes> ef) {
        final HashMap<Attributes, Integer> countMap = new HashMap<Attributes, Integer>();
        final Iterator<Attributes> kIter = ef.iterator();
        while (kIter.hasNext()) {
            final Attributes k = kIter.next();
            countMap.put(k, k.size());
        }
        return countMap;
    }
}
