/*
 * Enumerates the two bases on which clusters can be sorted.
 */
package com.zoho.sheet2app.dc;

public enum SortType {
	CLUSTER_SIZE, CLUSTER_VALUE
}
