/*
 * Pairs one parent column with a set of dependent columns, merges relationships whose parents are
 * equal, and renames all dependents together.
 */
package com.zoho.sheet2app.dc.normalization.schemaConstructor;

import java.util.HashSet;
import java.util.Set;

public class NormalizationRelationShip {

    private NormalizedTableColumn parent;
    private Set<NormalizedTableColumn> dependents = new HashSet<>();

    public NormalizedTableColumn getParent() {
        return parent;
    }

    public void setParent(NormalizedTableColumn parent) {
        this.parent = parent;
    }

    public Set<NormalizedTableColumn> getDependents() {
        return dependents;
    }

    public void setDependents(Set<NormalizedTableColumn> dependents) {
        this.dependents = dependents;
    }

    public void addDependent(NormalizedTableColumn c) {
        dependents.add(c);
    }

    public void addDependent(NormalizationRelationShip dependent) {
        // The parent must already be set. Otherwise this call throws. A relationship with a
        // different parent is silently ignored.
        if (parent.equals(dependent.parent)) {
            dependents.addAll(dependent.getDependents());
        }
    }

    /**
     * Only the dependents get the new header. The parent keeps its own.
     */
    public void setName(String Name) {
        for (NormalizedTableColumn d : dependents) {
            d.setColumnHeader(Name);
        }
    }
}
