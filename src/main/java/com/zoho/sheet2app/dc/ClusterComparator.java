/*
 * Orders clusters, each a set of value maps, either by the "value" of the first map the set's
 * iterator yields (compared ignoring case) or by how many members the set holds. The sign is then
 * multiplied by sortOrder, so 1 sorts ascending and -1 descending.
 */
package com.zoho.sheet2app.dc;

import java.util.Comparator;
import java.util.Map;
import java.util.Set;

public class ClusterComparator implements Comparator<Set<Map<String, Object>>> {

    SortType sortType;
    int sortOrder;

    ClusterComparator(SortType sortType, int sortOrder) {
        this.sortType = sortType;
        this.sortOrder = sortOrder;
    }

    @Override
    public int compare(Set<Map<String, Object>> o1, Set<Map<String, Object>> o2) {
        SortType sortType = this.sortType;
        int sortOrder = this.sortOrder;
        // Starts at 1, so equal values or sizes keep 1 before being multiplied by sortOrder, and
        // any other sortType returns 1 unchanged.
        int compare = 1;
        if (sortType == SortType.CLUSTER_VALUE) {

            // Which map comes first depends on the set's own iteration order.
            String replaceVal1 = (String) o1.iterator().next().get("value");
            String replaceVal2 = (String) o2.iterator().next().get("value");

            if (replaceVal1.compareToIgnoreCase(replaceVal2) > 0) {
                compare = 1;
            } else if (replaceVal1.compareToIgnoreCase(replaceVal2) < 0) {
                compare = -1;
            }

            compare *= sortOrder;
        } else if (sortType == SortType.CLUSTER_SIZE) {
            int count1 = o1.size();
            int count2 = o2.size();

            if (count1 > count2) {
                compare = 1;
            } else if (count1 < count2) {
                compare = -1;
            }

            compare *= sortOrder;
        }

        return compare;
    }
}
