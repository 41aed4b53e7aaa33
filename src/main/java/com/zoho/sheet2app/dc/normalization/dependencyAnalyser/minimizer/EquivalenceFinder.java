/*
 * Finds pairs of left sides that each appear in the other's set from LinClosure.getefBar and
 * records them in a separate DependencyMap, leaving the input map untouched. A pair X, Y is added
 * as X->Y when X is visited and as Y->X when Y is visited, so each equivalence is stored in both
 * directions.
 */
package com.zoho.sheet2app.dc.normalization.dependencyAnalyser.minimizer;

import com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties.entities.Attributes;
import com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties.entities.Dependency;
import com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties.entities.DependencyMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class EquivalenceFinder {
    List<Dependency> sortedDependencies;
    DependencyMap map;
    /**
     * Output of findEquivalences: each left side mapped to the left sides found equivalent to it.
     */
    DependencyMap equivalences;

    public EquivalenceFinder(final List<Dependency> sortedDependencies, final DependencyMap map) {
        this.equivalences = new DependencyMap();
        this.sortedDependencies = sortedDependencies;
        this.map = map;
    }

    /**
     * Example: if efBar gives {A}->{{B}} and {B}->{{A}}, both {A}->{B} and {B}->{A} are recorded;
     * if {B}'s set lacks {A}, neither is.
     */
    public DependencyMap findEquivalences() {
        final LinClosure closure = new LinClosure(this.map);
        final HashMap<Attributes, Set<Attributes>> efBar = closure.getefBar();
        final Iterator<Attributes> efBarIter = efBar.keySet().iterator();
        while (efBarIter.hasNext()) {
            final Attributes X = efBarIter.next();
            final Set<Attributes> efX = efBar.get(X);
            final Iterator<Attributes> efIter = efX.iterator();
            while (efIter.hasNext()) {
                final Attributes Y = efIter.next();
                if (!Y.equals(X)) {
                    if (efBar.get(Y) != null) {
                        if (efBar.get(Y).contains(X)) {
                            this.equivalences.addDependency(X, Y);
                            final Iterator<String> bIter = X.get().iterator();
                            while (bIter.hasNext()) {
                                final String b = bIter.next();
                                final Attributes B = new Attributes();
                                B.add(b);
                            }
                        }
                    }
                }
            }
        }
        return this.equivalences;
    }
}
