/*
 * Groups the rows of one or more columns into classes of rows whose cell values share a
 * fingerprint, and intersects such groupings. createPartition(Iterator, boolean) builds the
 * fingerprint-to-rows map, which createStrippedPartition and createPartition(String, Iterator)
 * wrap as a StrippedPartition or a Partition. The product methods refine two groupings by tagging
 * each row with the positions of its classes in both, using a probe table built from the first
 * grouping. Combined groupings are named by constructId with the sorted, underscore-joined set of
 * the source column ids.
 */
package com.zoho.sheet2app.dc.normalization.meta.partitions.operation;

import com.zoho.sheet2app.dc.normalization.meta.partitions.Partition;
import com.zoho.sheet2app.dc.normalization.meta.partitions.StrippedPartition;
import com.zoho.sheet2app.dc.tableInterface.Value;
import com.zoho.sheet2app.validator.FingerprintUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;

public class PartitionOperations {

	public static final Logger LOGGER = Logger.getLogger(PartitionOperations.class.getName());

	/**
	 * Returns a map from fingerprint to row indices. Each value is lowercased and trimmed before
	 * fingerprinting, so rows that differ only in case or outer spaces fall together, and a row
	 * index seen twice under one key is kept once. isSplitPreview is passed straight to
	 * FingerprintUtil.getFingerprint.
	 */
	public static HashMap<String, Set<Integer>> createPartition(Iterator<Value> iterator,boolean isSplitPreview) {

		HashMap<String, Set<Integer>> map = new HashMap<>();

		while (iterator.hasNext()) {
			Value currentValue = (Value) iterator.next();

			String next = currentValue.getDisplayValue();
			next = next.toLowerCase();
			next = next.trim();
			next = FingerprintUtil.getFingerprint(next, false,isSplitPreview);

			Set<Integer> rowId = (Set<Integer>) map.get(next);
			if (rowId == null) {
				rowId = new HashSet<Integer>();
			}
			rowId.add(currentValue.getRowIndex());
			map.put(next, rowId);
		}

		return map;
	}

	/**
	 * Folds the columns from left to right with productWithoutId, so the result keeps rows whose
	 * values agree in every column, and colId is set only at the end. The set must hold at least
	 * one iterator, because the first next() throws NoSuchElementException on an empty set.
	 */
	public static StrippedPartition createPartitionOfMultipleColumns(String colId, LinkedHashSet<Iterator<Value>> columnIterator) {
		Iterator<Iterator<Value>> itr = columnIterator.iterator();
		StrippedPartition partition = createStrippedPartition("", itr.next());

		while (itr.hasNext()) {
			partition = productWithoutId(partition, createStrippedPartition("", itr.next()));
		}
		partition.setColumn(colId);
		return partition;

	}

	public static StrippedPartition createStrippedPartition(String colId, Iterator<Value> itr) {

		HashMap<String, Set<Integer>> map = createPartition(itr,true);

		StrippedPartition column = new StrippedPartition(colId, map.values());
		// A "" key means some rows fingerprint to the empty string, so the column is flagged as
		// having nulls, and also as empty when that is its only key. Otherwise a single key means
		// every row has the same value.
		if (map.containsKey("")) {
			column.setHasNoNullValues(false);
			if (map.size() <= 1) {
				column.setEmptyColumn(true);
			}
		} else {
			if (map.size() == 1) {
				column.setFullyDuplicate(true);
			}
			column.setHasNoNullValues(true);
		}
		return column;
	}

	public static Partition createPartition(String colId, Iterator<Value> iterator) {

		Partition column = new Partition(colId, createPartition(iterator,false).values());
		return column;
	}

	/**
	 * Maps each row index to the position of its class in the set's iteration order. For example,
	 * classes {1,2},{3} give 1->0, 2->0, 3->1, and these positions only mean something within one
	 * call.
	 */
	private static HashMap<Integer, Integer> getProbeTable(StrippedPartition partition) {
		HashMap<Integer, Integer> probeTable = new HashMap<Integer, Integer>();
		Set<HashSet<Integer>> rowIndices = partition.getPartitions();
		Iterator<HashSet<Integer>> outerIter = rowIndices.iterator();
		int setId = 0;

		while (outerIter.hasNext()) {
			HashSet<Integer> set = outerIter.next();
			Iterator<Integer> innerIter = set.iterator();

			while (innerIter.hasNext()) {
				probeTable.put(innerIter.next(), setId);
			}
			setId++;
		}

		return probeTable;
	}

	private static HashMap<Integer, Integer> getProbeTable(Partition partition) {
		HashMap<Integer, Integer> probeTable = new HashMap<Integer, Integer>();
		Set<TreeSet<Integer>> rowIndices = partition.getPartitions();
		Iterator<TreeSet<Integer>> outerIter = rowIndices.iterator();
		int setId = 0;

		while (outerIter.hasNext()) {
			TreeSet<Integer> set = outerIter.next();
			Iterator<Integer> innerIter = set.iterator();

			while (innerIter.hasNext()) {
				probeTable.put(innerIter.next(), setId);
			}
			setId++;
		}

		return probeTable;
	}

	private static String generateTupleId(int partitionId, int setId) {
		return Integer.toString(partitionId).concat("_").concat(Integer.toString(setId));
	}

	public static StrippedPartition product(StrippedPartition first, StrippedPartition second) {
		StrippedPartition result = productWithoutId(first, second);
		String columnKey = constructId(first.getColumn(), second.getColumn());
		result.setColumn(columnKey);

		return result;
	}

	/**
	 * The result always has an empty column id. When both inputs are equal, a new
	 * StrippedPartition is built straight from the first one's classes.
	 */
	public static StrippedPartition productWithoutId(StrippedPartition first, StrippedPartition second) {

		if (first.equals(second)) {
			StrippedPartition result = new StrippedPartition("", first.getPartitions());
			return result;
		} else {
			HashMap<Integer, Integer> probeTable = getProbeTable(first);
			HashMap<String, Set<Integer>> product = new HashMap<>();

			Set<HashSet<Integer>> partitions = second.getPartitions();
			Iterator<HashSet<Integer>> iter = partitions.iterator();
			int iterId = 0;
			while (iter.hasNext()) {
				Iterator<Integer> values = iter.next().iterator();
				while (values.hasNext()) {
					int index = values.next();
					// Rows of the second grouping that are absent from the first are dropped. For
					// example, with probe 1->0, 2->0, 3->1 and second classes {1,3},{2}, the keys
					// are 0_0={1}, 1_0={3} and 0_1={2}.
					if (probeTable.containsKey(index)) {
						String key = generateTupleId(probeTable.get(index), iterId);
						Set<Integer> indices = product.get(key);
						if (indices == null) {
							indices = new HashSet<Integer>();
						}
						indices.add(index);
						product.put(key, indices);
					}
				}
				iterId++;
			}

			StrippedPartition result = new StrippedPartition("", product.values());
			return result;
		}
	}

	public static Set<String> deconstructId(String columnID) {
		return new HashSet<String>(Arrays.asList(StringUtils.split(columnID, "_")));
	}

	public static String constructId(Set<String> columns) {
		TreeSet<String> ids = new TreeSet<String>(columns);
		return String.join("_", ids);
	}

	/**
	 * Merges both ids, removes duplicate parts and sorts them as strings, so "3_1" with "1_2"
	 * gives "1_2_3". The sort is lexicographic, so "10" comes before "2", and StringUtils.split
	 * drops empty parts.
	 */
	public static String constructId(String id_1, String id_2) {
		TreeSet<String> ids = new TreeSet<String>(deconstructId(id_1.concat("_").concat(id_2)));
		return String.join("_", ids);
	}

	/**
	 * Performs the same refinement as productWithoutId, without the equal-inputs shortcut, and
	 * names the result with constructId.
	 */
	public static Partition product(Partition first, Partition second) {
		HashMap<Integer, Integer> probeTable_1 = getProbeTable(first);
		HashMap<String, Set<Integer>> product = new HashMap<>();

		Set<TreeSet<Integer>> partitions = second.getPartitions();
		Iterator<TreeSet<Integer>> iter = partitions.iterator();
		int iterId = 0;
		while (iter.hasNext()) {
			Iterator<Integer> values = iter.next().iterator();
			while (values.hasNext()) {
				int index = values.next();
				if (probeTable_1.containsKey(index)) {
					String key = generateTupleId(probeTable_1.get(index), iterId);
					Set<Integer> indices = new HashSet<Integer>();
					if (product.containsKey(key)) {
						indices = product.get(key);
					}
					indices.add(index);
					product.put(key, indices);
				}
			}
			iterId++;
		}

		String columnKey = constructId(first.getColumn(), second.getColumn());
		Partition result = new Partition(columnKey, product.values());
		return result;

	}

	/**
	 * Returns the numbers 1 to rowCount inclusive, or an empty set when rowCount is below 1.
	 */
	public static TreeSet<Integer> getRowsForKeyTable(int rowCount) {
		TreeSet<Integer> rows = new TreeSet<Integer>();

		for (int i = 1; i <= rowCount; i++) {
			rows.add(i);
		}

		return rows;
	}
}
