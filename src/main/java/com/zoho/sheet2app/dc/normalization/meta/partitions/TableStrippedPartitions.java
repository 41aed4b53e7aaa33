/*
 * Builds and holds the stripped partition of each table column or column group, keyed by column id
 * string. One constructor takes every table column, naming each by its index; the other follows
 * NormalizationColumnMeta entries and writes back on each meta whether its column is empty,
 * non-null, unique or fully duplicate.
 */
package com.zoho.sheet2app.dc.normalization.meta.partitions;

import com.zoho.sheet2app.dc.normalization.meta.NormalizationColumnMeta;
import com.zoho.sheet2app.dc.normalization.meta.partitions.operation.PartitionOperations;
import com.zoho.sheet2app.dc.tableInterface.TableInterface;
import com.zoho.sheet2app.dc.tableInterface.Value;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class TableStrippedPartitions {

	/**
	 * In the meta constructor this is the number of metas, which can differ from the table's
	 * column count.
	 */
	private int columnCount = 0; // number of columns in the table
	private HashMap<String, StrippedPartition> partitions = new HashMap<String, StrippedPartition>();

	public TableStrippedPartitions(TableInterface table) throws Exception {
		construct(table);
		setColumnCount(table.getNumberOfColumns());
	}

	public TableStrippedPartitions(TableInterface table, Collection<NormalizationColumnMeta> collection) throws Exception {
		construct(table, collection);
		setColumnCount(collection.size());
	}

	private void construct(TableInterface table) throws Exception {

		for (int i = 0; i < table.getNumberOfColumns(); i++) {
			setStrippedPartition(PartitionOperations.createStrippedPartition(Integer.toString(i), table.getColumnIterator(i)));
		}
	}

	public Set<String> getKeys() {
		return partitions.keySet();
	}

	private void construct(TableInterface table, Collection<NormalizationColumnMeta> metas) throws Exception {
		for (NormalizationColumnMeta prop : metas) {

			if (prop.isSingleColumn()) {
				setStrippedPartition(PartitionOperations.createStrippedPartition(prop.getColumnId(), table.getColumnIterator(prop.getColumn().iterator().next())));
			} else {
				// One iterator per column goes into a LinkedHashSet, so their order follows the
				// meta's column set; a single-column meta reads only its first column.
				LinkedHashSet<Iterator<Value>> columnIterator = new LinkedHashSet<>();
				for (Integer i : prop.getColumn()) {
					columnIterator.add(table.getColumnIterator(i));
				}
				setStrippedPartition(PartitionOperations.createPartitionOfMultipleColumns(prop.getColumnId(), columnIterator));
			}

			StrippedPartition partition = getPartition(prop.getColumnId());
			prop.setEmptyColumn(partition.isEmptyColumn());
			prop.setNonNullColumn(partition.hasNoNullValues());
			// Stripping removes every value that occurs once, so a partition with no groups means
			// each value is unique.
			prop.setUnique(partition.getSize() == 0);
			prop.setFullyDuplicate(partition.isFullyDuplicate());
		}
	}

	@Override
	public String toString() {
		return partitions.toString();
	}

	/**
	 * Keys by the partition's own column, so a second partition with the same column replaces the
	 * first.
	 */
	public void setStrippedPartition(StrippedPartition a) {
		this.partitions.put(a.getColumn(), a);
	}

	public StrippedPartition getPartition(String column) {
		return partitions.get(column);
	}

	public int getColumnCount() {
		return columnCount;
	}

	public void setColumnCount(int columnCount) {
		this.columnCount = columnCount;
	}

}
