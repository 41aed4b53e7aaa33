/*
 * Caches stripped partitions for column combinations and builds new ones from the closest cached
 * combination, multiplying in the rest from the single-column partitions of
 * TableStrippedPartitions. Three maps share each cached id: cache holds the partition, ids lists
 * ids under each column they contain, and level groups ids by column count so a whole level can be
 * dropped. size tracks the row ids held, and addPartiton stops the caller with an
 * InterruptedException once it passes CACHE_SIZE.
 */
package com.zoho.sheet2app.dc.normalization.meta.partitions;

import com.zoho.sheet2app.dc.normalization.meta.partitions.operation.PartitionOperations;
import com.zoho.sheet2app.dc.normalization.utils.SetOperations;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CachedPartitions {

	private static final int CACHE_SIZE = 10000000;
	HashMap<String, StrippedPartition> cache = new HashMap<String, StrippedPartition>();
	HashMap<String, Set<String>> ids = new HashMap<String, Set<String>>();
	HashMap<Integer, Set<String>> level = new HashMap<Integer, Set<String>>();
	public static final Logger LOGGER = Logger.getLogger(CachedPartitions.class.getName());
	private int size; // Total number of row ids held by the cached partitions
	TableStrippedPartitions table;

	public CachedPartitions(TableStrippedPartitions table) {
		this.table = table;
	}

	public boolean isPartitionCached(String id) {
		return cache.keySet().contains(id);
	}

	/**
	 * Adds the partition's row ids to size before the limit check, then records the id under each
	 * given column and under the column count, which is how later lookups find it.
	 */
	public void addPartiton(Set<String> columns, StrippedPartition partition) throws InterruptedException {
		String id = partition.getColumn();
		size += partition.getPartitonRowIdSize();
		if (size > CACHE_SIZE) {
			LOGGER.log(Level.INFO, "Number of keys : {0} ::  levels in cached",
					new Object[] { cache.size(), level });
			throw new InterruptedException("Cache size exceeded");
		}
		cache.put(id, partition);

		for (String c : columns) {
			Set<String> set = ids.get(c);
			if (set == null) {
				set = new HashSet<String>();
			}
			set.add(id);
			ids.put(c, set);
		}

		Set<String> levelIds = level.get(columns.size());
		if (levelIds == null) {
			levelIds = new HashSet<>();
		}
		levelIds.add(id);
		level.put(columns.size(), levelIds);

	}

	/**
	 * Drops every partition cached for this column count and takes their row ids off size; the ids
	 * index keeps their ids, which lookups filter out by checking cache.
	 */
	public void clearLevel(int levelid) {
		if (level.containsKey(levelid)) {
			Set<String> levelKeys = level.get(levelid);
			for (String levelKey : levelKeys) {
				StrippedPartition partition = cache.remove(levelKey);
				if (partition != null) {
					size -= partition.getPartitonRowIdSize();
				}
			}
			level.remove(levelid);
		}
	}

	public void removePartition(String id) {
		if (cache.containsKey(id)) {
			size -= cache.remove(id).getPartitonRowIdSize();
		}
	}

	/**
	 * Multiplies the table partitions of the columns in iteration order and caches the result;
	 * columns must not be empty, or c stays null.
	 */
	public StrippedPartition getPartitionFromTable(Set<String> columns) throws InterruptedException {
		StrippedPartition c = null;
		Iterator<String> lhsIter = columns.iterator();
		while (lhsIter.hasNext()) {
			if (c == null) {
				c = table.getPartition(lhsIter.next());
			} else {
				c = PartitionOperations.product(c, table.getPartition(lhsIter.next()));
			}
		}
		addPartiton(columns, c);
		return c;
	}

	/**
	 * Example: with {A,B} cached and {A,B,C} asked, only C is left and is multiplied in from the
	 * table; with only {A} cached, {B,C} is first built and cached from the table, then multiplied
	 * with {A}. Each new product is cached under the full column set.
	 */
	public StrippedPartition getPartition(Set<String> columns) throws InterruptedException {
		String closestId = getClosestPossibleId(columns);
		if (closestId == null) {
			return getPartitionFromTable(columns);
		}
		Set<String> deconstructedClosestId = PartitionOperations.deconstructId(closestId);
		Set<String> remainingIds = SetOperations.setDifference(columns, deconstructedClosestId);
		if (remainingIds.size() == 0) {
			return cache.get(closestId);
		} else if (remainingIds.size() == 1) {
			StrippedPartition closestIdPartition = getPartition(closestId);
			StrippedPartition product = PartitionOperations.product(closestIdPartition, table.getPartition(remainingIds.iterator().next()));
			addPartiton(columns, product);
			return product;
		} else {
			StrippedPartition remainingIdsPartition = getPartitionFromTable(remainingIds);
			StrippedPartition closestIdPartition = getPartition(closestId);
			StrippedPartition product = PartitionOperations.product(closestIdPartition, remainingIdsPartition);
			addPartiton(columns, product);
			return product;
		}
	}

	public StrippedPartition getPartition(String id) {
		if (cache.containsKey(id)) {
			return cache.get(id);
		} else {
			return table.getPartition(id);
		}
	}

	/**
	 * Returns the exact id when cached, else the cached id with the highest count of requested
	 * columns that list it, ties going to the longer id string, or null when no candidate passes
	 * the subset check. Example: asking {A,B,C} with {A,B} and {C} cached gives counts 2 and 1, so
	 * {A,B} wins.
	 */
	public String getClosestPossibleId(Set<String> columns) {
		String id = PartitionOperations.constructId(columns);
		if (cache.containsKey(id)) {
			return id;
		}
		HashMap<String, Integer> countMap = new HashMap<String, Integer>();
		for (String c : columns) {
			if (ids.containsKey(c)) {
				Set<String> cachedIdSet = ids.get(c);
				for (String cc : cachedIdSet) {
					// The ids index is not pruned when partitions leave the cache, so each
					// candidate is checked against cache first.
					if (cache.containsKey(cc)) {
						int count = 0;
						if (countMap.containsKey(cc)) {
							count = countMap.get(cc);
						}
						if (SetOperations.isASubSet(columns, PartitionOperations.deconstructId(cc))) {
							countMap.put(cc, ++count);
						}
					}
				}
			}
		}

		List<Map.Entry<String, Integer>> list = new LinkedList<Map.Entry<String, Integer>>(countMap.entrySet());
		Collections.sort(list, new Comparator<Map.Entry<String, Integer>>() {
			@Override
			public int compare(Map.Entry<String, Integer> o1, Map.Entry<String, Integer> o2) {
				if (o2.getValue().equals(o1.getValue())) {
					return (o2.getKey().length() - o1.getKey().length());
				}
				return o2.getValue().compareTo(o1.getValue());
			}
		});
		for (Map.Entry<String, Integer> l : list) {
			if (SetOperations.isASubSet(columns, PartitionOperations.deconstructId(l.getKey()))) {
				return l.getKey();
			}
		}
		return null;
	}

	public void clearLevel(HashSet<Set<String>> keysToPrune) {
		for (Set<String> key : keysToPrune) {
			String id = PartitionOperations.constructId(key);
			if (cache.containsKey(id)) {
				cache.remove(id);
			}
		}
	}

	public void printCachedIds() {

		return;
	}

}
