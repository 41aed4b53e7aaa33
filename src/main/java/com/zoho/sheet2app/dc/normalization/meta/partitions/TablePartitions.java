/*
 * Builds an unstripped Partition for each column of a table, keyed by column index and named by
 * that index as a string, and combines them on request by repeated PartitionOperations.product. A
 * combined partition stored under a new id with addPartition is then found by getPartition like a
 * table column.
 */
package com.zoho.sheet2app.dc.normalization.meta.partitions;

import com.zoho.sheet2app.dc.normalization.meta.partitions.operation.PartitionOperations;
import com.zoho.sheet2app.dc.tableInterface.TableInterface;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class TablePartitions {

	private HashMap<Integer, Partition> partitions = new HashMap<Integer, Partition>();
	private int rowCount = 0;

	/**
	 * @return the rowCount
	 */
	public int getRowCount() {
		return rowCount;
	}

	/**
	 * @param rowCount
	 *            the rowCount to set
	 */
	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	public TablePartitions(TableInterface table) throws Exception {
		construct(table);
		rowCount = table.getNumberOfRows();

	}

	private void construct(TableInterface table) throws Exception {

		for (int i = 0; i < table.getNumberOfColumns(); i++) {
			partitions.put(i, PartitionOperations.createPartition(Integer.toString(i), table.getColumnIterator(i)));
		}
	}

	public Partition getPartition(int column) {
		if (partitions.containsKey(column)) {
			return partitions.get(column);
		}
		return null;
	}

	/**
	 * Leaves an existing entry untouched, so an id already in use keeps its partition.
	 */
	public void addPartition(int columnId, Set<Integer> columnsIds) {
		if (!partitions.containsKey(columnId)) {
			partitions.put(columnId, getPartition(columnsIds));
		}
	}

	/**
	 * Multiplies in iteration order; the set must not be empty and each id should already be
	 * present.
	 */
	public Partition getPartition(Set<Integer> columnsIds) {
		Iterator<Integer> setIter = columnsIds.iterator();
		Partition product = partitions.get(setIter.next());
		while (setIter.hasNext()) {
			Integer next = setIter.next();
			product = PartitionOperations.product(product, partitions.get(next));
		}

		return product;
	}

}
