/*
 * Holds one cluster: the ids of its values, the id of the value chosen to replace them, and the
 * cluster's index, all fixed by the package-private constructor.
 */
package com.zoho.sheet2app.dc;

import java.util.Set;

public class ClusterEntity {

    private Set<Integer> valueIds;
    private int replaceValueId;
    private int index;

    ClusterEntity(int index, Set<Integer> ids, int replaceValueId) {
        this.valueIds = ids;
        this.replaceValueId = replaceValueId;
        this.index = index;
    }
    
    public Set<Integer> getValueIds(){
        return valueIds;
    }
    
    public int getReplaceValueId() {
        return replaceValueId;
    }

    public int getClusterIndex() {
        return index;
    }
}
