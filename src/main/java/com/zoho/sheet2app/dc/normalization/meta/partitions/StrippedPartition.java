/*
 * Holds a stripped partition, the groups of row ids that share a value, keeping only groups with
 * at least two rows. partitonRowIdSize counts the rows in kept groups and is what CachedPartitions
 * adds up against its limit; the empty, non-null and fully-duplicate flags default to false and
 * are set only through their setters.
 */
package com.zoho.sheet2app.dc.normalization.meta.partitions;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class StrippedPartition {

	private String column;
	private Set<HashSet<Integer>> partitions;

	
	
	private boolean emptyColumn = false;
	private boolean hasNoNullValues = false;
	private boolean fullyDuplicate = false;
	private int partitonRowIdSize = 0;

	public int getPartitonRowIdSize() {
		return partitonRowIdSize;
	}

	public StrippedPartition(String col, Collection<Set<Integer>> values) {
		this.partitions  = new HashSet<HashSet<Integer>>();
		column = col;
		construct(values);
	}

	public StrippedPartition(Collection<Set<Integer>> values) {
		this.partitions  = new HashSet<HashSet<Integer>>();
		construct(values);
	}

	/**
	 * Takes the given set as is, without stripping groups or counting row ids.
	 */
	public StrippedPartition(String column, Set<HashSet<Integer>> partitions) {
		this.partitions  = new HashSet<HashSet<Integer>>();
		this.column = column;
		this.partitions = partitions;
	}

	public void setColumn(String column) {
		this.column = column;
	}

	/**
	 * Every value set must be a HashSet because of the cast. Example: {1,4}, {2} and {3,5,6} keep
	 * two groups and count five row ids.
	 */
	private void construct(Collection<Set<Integer>> values) {
		
		Iterator<Set<Integer>> iter = values.iterator();
		while (iter.hasNext()) {
			HashSet<Integer> next = (HashSet<Integer>) iter.next();
			if (next.size() > 1) {
				partitions.add(next);
				partitonRowIdSize += next.size();
			}
		}
	}

	public boolean equals(StrippedPartition partitionB) {
		return this.partitions.equals(partitionB.partitions);
	}

	/**
	 * Counts groups, not rows; zero means no value repeats.
	 */
	public int getSize() {
		return partitions.size();
	}

	public String getColumn() {
		return column;
	}

	@Override
	public String toString() {
		return partitions.toString();
	}

	public Set<HashSet<Integer>> getPartitions() {
		return partitions;
	}

	public boolean isEmptyColumn() {
		return emptyColumn;
	}

	public void setEmptyColumn(boolean emptyColumn) {
		this.emptyColumn = emptyColumn;
	}

	public boolean hasNoNullValues() {
		return hasNoNullValues;
	}

	public void setHasNoNullValues(boolean hasNullValues) {
		this.hasNoNullValues = hasNullValues;
	}

	public boolean isFullyDuplicate() {
		return fullyDuplicate;
	}

	public void setFullyDuplicate(boolean fullyDuplicate) {
		this.fullyDuplicate = fullyDuplicate;
	}
}
