/*
 * Holds an unstripped partition of one column: each group of row ids sharing a value is copied
 * into a sorted TreeSet, and groups of any size are kept. As the groups sit in a HashSet, two
 * identical groups collapse into one.
 */
package com.zoho.sheet2app.dc.normalization.meta.partitions;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class Partition {

	private String column;
	private Set<TreeSet<Integer>> partitions = new HashSet<TreeSet<Integer>>();

	public Partition(String col, Collection<Set<Integer>> values) {
		setColumn(col);
		construct(values);
	}

	private void construct(Collection<Set<Integer>> values) {

		Iterator<Set<Integer>> iter = values.iterator();
		while (iter.hasNext()) {
			Set<Integer> next = iter.next();
			TreeSet<Integer> nextAll = new TreeSet<>();
			nextAll.addAll(next);
			partitions.add(nextAll);
		}
	}

	public Set<TreeSet<Integer>> getPartitions() {
		return partitions;
	}

	public void setPartitions(Set<TreeSet<Integer>> partitions) {
		this.partitions = partitions;
	}

	@Override
	public String toString() {
		return partitions.toString();
	}

	/**
	 * Takes the smallest row id of each group, one per distinct value; groups {1,4} and {2} give
	 * {1,2}.
	 */
	public TreeSet<Integer> getUniqueValues() {
		TreeSet<Integer> rowIds = new TreeSet<>();
		Iterator<TreeSet<Integer>> partitionIter = partitions.iterator();

		while (partitionIter.hasNext()) {
			rowIds.add(partitionIter.next().first());
		}
		return rowIds;
	}

	public String getColumn() {
		return column;
	}

	public void setColumn(String column) {
		this.column = column;
	}
}
