/*
 * Computes attribute closures under a dependency map, using a counter per left side so that a
 * dependency fires once all its columns have been reached. It also builds sets of related left
 * sides on top of those closures. Each closure query first rebuilds the counters and the column
 * index from the map's current keys, so one instance can be reused and reflects later changes to
 * the map. getefBar calls getEf1 for every left side, and getEf1 in turn calls getLinClosure.
 */
package com.zoho.sheet2app.dc.normalization.dependencyAnalyser.minimizer;

import com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties.entities.Attributes;
import com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties.entities.DependencyMap;
import com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties.entities.RHSAttributes;
import com.zoho.sheet2app.dc.normalization.utils.SetOperations;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class LinClosure {
    private DependencyMap map;
    /**
     * Columns of each left side not yet reached; rebuilt by intialization.
     */
    private HashMap<Attributes, Integer> count;
    /**
     * Column name mapped to every left side that contains that column.
     */
    private HashMap<String, HashSet<Attributes>> list;
    
    public LinClosure(final DependencyMap map) {
        this.count = new HashMap<Attributes, Integer>();
        this.list = new HashMap<String, HashSet<Attributes>>();
        this.map = map;
    }
    
    /**
     * Example: keys {A} and {B,C} give count {A}=1, {B,C}=2, and list A->{{A}}, B->{{B,C}},
     * C->{{B,C}}.
     */
    private void intialization() {
        this.count = new HashMap<Attributes, Integer>();
        this.list = new HashMap<String, HashSet<Attributes>>();
        final Iterator<Attributes> keyIter = this.map.getKeys().iterator();
        while (keyIter.hasNext()) {
            final Attributes k = keyIter.next();
            final Set<String> keys = k.get();
            this.count.put(k, keys.size());
            final Iterator<String> iter = keys.iterator();
            while (iter.hasNext()) {
                final String j = iter.next();
                HashSet<Attributes> attr = new HashSet<Attributes>();
                if (this.list.containsKey(j)) {
                    attr = this.list.get(j);
                }
                attr.add(k);
                this.list.put(j, attr);
            }
        }
    }
    
    /**
     * Works through a queue of newly reached columns. Each column is queued at most once, because
     * only columns not yet in the result are added. Example with {A}->{B} and {B,C}->{D}: the
     * closure of {A,C} gains B when A is taken, and gains D once B and C have both lowered {B,C}'s
     * count to zero, giving {A,B,C,D}. The order in which columns are taken does not change the
     * result.
     */
    public Attributes getLinClosure(final Attributes x) {
        this.intialization();
        final Attributes newDep = new Attributes();
        newDep.addAll(x.get());
        final HashSet<String> update = new HashSet<String>();
        update.addAll(x.get());
        while (update.size() > 0) {
            final String a = update.iterator().next();
            update.remove(a);
            if (this.list.containsKey(a)) {
                final HashSet<Attributes> list_a = this.list.get(a);
                final Iterator<Attributes> list_a_iter = list_a.iterator();
                while (list_a_iter.hasNext()) {
                    final Attributes nextFDLHS = list_a_iter.next();
                    final RHSAttributes nextFDRHS = this.map.get(nextFDLHS);
                    this.count.put(nextFDLHS, this.count.get(nextFDLHS) - 1);
                    // a dependency fires once every attribute of its left side has been reached
                    if (this.count.get(nextFDLHS) == 0 && nextFDRHS != null) {
                        final Set<String> add = SetOperations.setDifference(nextFDRHS.getAll(), newDep.get());
                        newDep.addAll(add);
                        update.addAll(add);
                    }
                }
            }
        }
        return newDep;
    }
    
    /**
     * Only left sides already in the equivalences set are followed, starting from x itself, and
     * each one's right-side entries join that set. Right-side columns not in x are queued. The
     * outcome is left in count, which getEf reads.
     */
    public void modifiedLinClosure(final Attributes x) {
        this.intialization();
        final HashSet<Attributes> equivalences = new HashSet<Attributes>();
        equivalences.add(x);
        final Attributes newDep = new Attributes();
        newDep.addAll(x.get());
        final HashSet<String> update = new HashSet<String>();
        update.addAll(x.get());
        while (update.size() > 0) {
            final String a = update.iterator().next();
            update.remove(a);
            if (this.list.containsKey(a)) {
                final HashSet<Attributes> list_a = this.list.get(a);
                final Iterator<Attributes> list_a_iter = list_a.iterator();
                while (list_a_iter.hasNext()) {
                    final Attributes nextFDLHS = list_a_iter.next();
                    if (equivalences.contains(nextFDLHS)) {
                        if (this.count.get(nextFDLHS) >= 0) {
                            this.count.put(nextFDLHS, this.count.get(nextFDLHS) - 1);
                            equivalences.addAll(this.map.get(nextFDLHS).get());
                            final RHSAttributes nextFDRHS = this.map.get(nextFDLHS);
                            final Set<String> add1 = SetOperations.setDifference(nextFDRHS.getAll(), x.get());
                            update.addAll(add1);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Keeps the left sides whose counter is exactly zero after modifiedLinClosure; left sides
     * never reached keep a positive count and are excluded.
     */
    public Set<Attributes> getEf(final Attributes x) {
        this.modifiedLinClosure(x);
        final Set<Attributes> Ef = new HashSet<Attributes>();
        final Iterator<Attributes> countIter = this.count.keySet().iterator();
        while (countIter.hasNext()) {
            final Attributes k = countIter.next();
            if (this.count.get(k) == 0) {
                Ef.add(k);
            }
        }
        return Ef;
    }
    
    /**
     * Collects every left side k other than x that passes SetOperations.isASubSet against x's
     * closure. When x has several columns, k must also pass isASubSet of k's right side against
     * x's columns; for a single-column x, k's right side must instead contain x.
     */
    public Set<Attributes> getEf1(final Attributes x) {
        final Attributes closure = this.getLinClosure(x);
        final Set<String> closureElements = closure.get();
        final Set<Attributes> ef = new HashSet<Attributes>();
        final Iterator<Attributes> keyIter = this.map.getKeys().iterator();
        while (keyIter.hasNext()) {
            final Attributes k = keyIter.next();
            if (!k.equals(x)) {
                if (SetOperations.isASubSet(closureElements, k.get())) {
                    if (x.size() > 1) {
                        if (SetOperations.isASubSet(this.map.get(k).getAll(), x.get())) {
                            ef.add(k);
                        }
                    } else if (this.map.get(k).contains(x)) {
                        ef.add(k);
                    }
                }
            }
        }
        return ef;
    }
    
    /**
     * Maps every left side to its getEf1 set; each entry recomputes a full closure, so the cost is
     * the number of left sides times one closure.
     */
    public HashMap<Attributes, Set<Attributes>> getefBar() {
        final HashMap<Attributes, Set<Attributes>> efBar = new HashMap<Attributes, Set<Attributes>>();
        final Iterator<Attributes> keyIter = this.map.getKeys().iterator();
        while (keyIter.hasNext()) {
            final Attributes k = keyIter.next();
            efBar.put(k, this.getEf1(k));
        }
        return efBar;
    }
}
