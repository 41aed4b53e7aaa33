/*
 * Groups similar strings from a list or a comma-delimited file into clusters by running the
 * similar-words clusterer query and reshaping its output. Each public find method builds a
 * DataProcessor and passes it to one core method. That method gathers non-alpha, fingerprint,
 * phonetic and distance clusters in that order. When all types are requested, it merges and prunes
 * overlapping clusters, then turns each cluster into value maps that carry row ids and counts.
 * Each call overwrites the per-type counters and the duplicate and blank counts held in instance
 * fields, so the getters report the latest call and must be read after it.
 */
package com.zoho.sheet2app.dc;

import com.google.common.collect.Sets;
import com.zlabs.ml.algo.textanalysis.clustering.words.QueryResult;
import com.zlabs.ml.api.AlgorithmParameters;
import com.zlabs.ml.api.data.DataProcessor;
import com.zlabs.ml.api.query.Query;
import com.zlabs.ml.api.train.Algorithm;
import com.zlabs.ml.api.train.TrainerParameters;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SimilarWordsClient {

	/**
	 * Sort direction multipliers; only ASCENDING is passed to the cluster comparator.
	 */
	private static final int ASCENDING = 1, DESCENDING = -1;
	private static final SortType SORT_TYPE = SortType.CLUSTER_VALUE;
	private static final boolean SORT_DUPLICATES = true;
	private ClusterComparator comparator;
	private static final Logger LOGGER = Logger.getLogger(SimilarWordsClient.class.getName());
	private AlgorithmParameters algorithmParameters;
	/**
	 * Per-type cluster counts, written during each find call and adjusted as clusters are merged,
	 * removed or moved to duplicates; removeClusters also reads them to map an index back to its
	 * type range.
	 */
	private int noOfFingerprintClusters, noOfPhoneticsClusters, noOfDistanceClusters, noOfNonAlphaClusters, noOfDuplicates, noOfBlanks;
	/**
	 * When false, single-value clusters are still counted but left out of the result.
	 */
	private boolean isDuplicatesRequired = true;

	public SimilarWordsClient(AlgorithmParameters algorithParameters) {

		algorithmParameters = algorithParameters;
		if (SORT_TYPE == SortType.CLUSTER_VALUE) {
			comparator = new ClusterComparator(SORT_TYPE, ASCENDING);
		} else {
			comparator = new ClusterComparator(SORT_TYPE, ASCENDING);
		}
	}

	public Map<String, Object> findSimilarWordsForList(List<String> listquery, ClusterType clusterType, boolean allClusters, boolean sorted) throws Exception {

		// Fewer than two values yield null rather than an empty map.
		if (listquery.size() < 2) {
			return null;
		}
		boolean breakdown = allClusters;
		return findSimilarWordsForList(listquery, clusterType, allClusters, sorted, breakdown);
	}

	private Map<String, Object> findSimilarWordsForList(List<String> listquery, ClusterType clusterType, boolean allClusters, boolean sorted, boolean breakdown) throws Exception {

		if (listquery.size() < 2) {
			return null;
		}
		// List input is built with the column-name flag off, unlike file input; values are split
		// on commas.
		DataProcessor dataprocessor = new DataProcessor.TrainerBuilder(Algorithm.SIMILAR_WORDS_CLUSTERER).setListData(listquery).setIsColumnNameSpecified(false).build();
		dataprocessor.setDelimiter(",");

		// Downstream, a null cluster type means gather every type and merge overlaps.
		if (allClusters) {
			return findSimilarWords(dataprocessor, null, sorted, breakdown);
		} else {
			return findSimilarWords(dataprocessor, clusterType, sorted, breakdown);
		}
	}

	public Map<String, Object> findSimilarWordsForFile(String path, ClusterType clusterType, boolean allClusters, boolean sorted) throws Exception {

		// File input sets the column-name flag on; the delimiter is a comma, as for lists.
		DataProcessor dataprocessor = new DataProcessor.TrainerBuilder(Algorithm.SIMILAR_WORDS_CLUSTERER).setDataPath(path).setIsColumnNameSpecified(true).build();
		dataprocessor.setDelimiter(",");
		if (allClusters) {
			return findSimilarWords(dataprocessor, null, sorted);
		} else {
			return findSimilarWords(dataprocessor, clusterType, sorted);
		}
	}

	private Map<String, Object> findSimilarWords(DataProcessor dataprocessor, ClusterType clusterType, boolean sorted) throws Exception {

		return findSimilarWords(dataprocessor, clusterType, sorted, false);
	}

	private Map<String, Object> findSimilarWords(DataProcessor dataprocessor, ClusterType clusterType, boolean sorted, boolean breakdown) throws Exception {

		Map<String, Object> result = new HashMap<String, Object>();
		TrainerParameters trainerParams = new TrainerParameters(dataprocessor);
		Query query = Query.newInstance(trainerParams, algorithmParameters);
		QueryResult queryResult = (QueryResult) query.getQueryResult();
		// Insertion order fixes the type ranges used later: non-alpha first, then fingerprint,
		// phonetic, distance.
		Set<Set<String>> clusters = new LinkedHashSet<Set<String>>();
		int noOfSingleDuplicatesSet = 0, phStart = -1, phEnd = -1;

		Map<String, List<String>> valueAndIdMap = queryResult.getWordAndID();
		Comparator<Map<String, Object>> clusterComparator = getClusterComparator();

		// Reset the per-type counters, since the instance still holds them from the previous call.
		noOfFingerprintClusters = noOfPhoneticsClusters = noOfDistanceClusters = noOfNonAlphaClusters = 0;
		boolean singleNonAlpha = false;
		if (clusterType == null) {
			if (queryResult.getNonAlphaCluster() != null) {
				Set<String> nonAlphaClusters = queryResult.getNonAlphaCluster();
				if (nonAlphaClusters.size() > 0) {
					// All non-alpha values form one cluster; remember whether it holds a single
					// value, because that cluster later goes to duplicates and the fingerprint
					// count is corrected for it.
					singleNonAlpha = nonAlphaClusters.size() == 1;
					clusters.add(nonAlphaClusters);
					noOfNonAlphaClusters = clusters.size();
				}
			}

			if (queryResult.getFingerPrintCluster() != null) {
				Set<Set<String>> fpClusters = queryResult.getFingerPrintCluster();
				if (fpClusters.size() > 0) {
					clusters.addAll(fpClusters);
					// Counts come from the growth of the set, so a cluster equal to one already
					// added is not counted. Example: one non-alpha cluster plus three fingerprint
					// clusters gives size 4 and a fingerprint count of 3.
					noOfFingerprintClusters = clusters.size() - noOfNonAlphaClusters;
				}
			}

			phStart = noOfNonAlphaClusters + noOfFingerprintClusters;
			if (queryResult.getSimilarSoundCluster() != null) {
				Set<Set<String>> phClusters = queryResult.getSimilarSoundCluster();
				if (phClusters.size() > 0) {
					clusters.addAll(phClusters);
					// Example continued: five phonetic clusters, two of them equal to fingerprint
					// ones, grow the set to 7, so the phonetic count is 3, phStart is 4 and phEnd
					// is 6.
					noOfPhoneticsClusters = clusters.size() - (noOfFingerprintClusters + noOfNonAlphaClusters);
				}
			}
			phEnd = phStart + noOfPhoneticsClusters - 1;

			if (queryResult.getClustersUsingDistance() != null) {
				Set<Set<String>> dtClusters = queryResult.getClustersUsingDistance();
				if (dtClusters.size() > 0) {
					clusters.addAll(dtClusters);
					noOfDistanceClusters = clusters.size() - (noOfFingerprintClusters + noOfPhoneticsClusters + noOfNonAlphaClusters);
				}
			}
		} else if (clusterType.equals(ClusterType.FINGERPRINT)) {
			clusters = queryResult.getFingerPrintCluster();
			noOfFingerprintClusters = clusters.size();
		} else if (Cluster.isPhoneticType(clusterType)) {
			Set<Set<String>> fpclusters = queryResult.getFingerPrintCluster();
			clusters = queryResult.getSimilarSoundCluster();
			// Drops phonetic clusters equal to a fingerprint cluster, so only sound-based
			// groupings remain in this branch.
			clusters.removeAll(fpclusters);
			noOfPhoneticsClusters = clusters.size();
		} else if (clusterType.equals(ClusterType.DISTANCE)) {
			clusters = queryResult.getClustersUsingDistance();
			noOfDistanceClusters = clusters.size();
		}

		long t1 = System.currentTimeMillis();
		// Merging runs only when all types are requested; it works on a list so that indexes line
		// up with the type ranges above.
		if (clusterType == null) {
			ArrayList<Set<String>> clustersToMerge = new ArrayList<Set<String>>();
			clustersToMerge.addAll(clusters);
			int removed = mergeAndRemoveClusters(clustersToMerge, valueAndIdMap);
			// Rebuild the set only when something was merged or removed; by then removeClusters
			// has already lowered the counters.
			if (removed > 0) {
				phStart = noOfNonAlphaClusters + noOfFingerprintClusters;
				phEnd = phStart + noOfPhoneticsClusters - 1;
				clusters = new LinkedHashSet<Set<String>>();
				clusters.addAll(clustersToMerge);
			}
			clustersToMerge.clear();
		}
		LOGGER.log( Level.INFO, "Test::Time taken for merging clusters>>" + (System.currentTimeMillis() - t1));

		Set<Set<Map<String, Object>>> clustersSet = null;
		if (sorted) {
			// When sorted, clusters are ordered by the shared comparator; otherwise they keep type
			// order.
			clustersSet = new TreeSet<Set<Map<String, Object>>>(comparator);

		} else {
			clustersSet = new LinkedHashSet<Set<Map<String, Object>>>();
		}
		Set<Set<Map<String, Object>>> duplicatesSet = null;
		if (isDuplicatesRequired) {
			duplicatesSet = new TreeSet<Set<Map<String, Object>>>(comparator);
		}
		if (clusters != null) {
			for (Set<String> cluster : clusters) {
				// Values within a cluster are ordered by the comparator from getClusterComparator,
				// most repeated first.
				Set<Map<String, Object>> clusterInfo = new TreeSet<Map<String, Object>>(clusterComparator);				
				for (String value : cluster) {
					Map<String, Object> valueMap = new HashMap<String, Object>();
					List<String> ids = valueAndIdMap.get(value);
					valueMap.put("rowID", ids);
					// count is the number of rows that hold this exact value.
					valueMap.put("count", ids.size());
					valueMap.put("value", value);
					clusterInfo.add(valueMap);
				}
				if (clusterInfo.size() == 0) {//<-- just to be on the safer side
					continue;
				}
				// A one-value cluster is treated as a duplicate group rather than a cluster, and
				// it is counted even when duplicates are not returned.
				if (cluster.size() == 1) {
					if (duplicatesSet != null) {
						duplicatesSet.add(clusterInfo);
					}					
					noOfSingleDuplicatesSet++;
				} else {
					clustersSet.add(clusterInfo);
				}				
			}
		}

		// Keys are added only when non-empty, so callers must handle a missing clusters or
		// duplicates key.
		if (clustersSet.size() != 0) {
			result.put("clusters", clustersSet);
		}
		if (noOfFingerprintClusters > 0) {
			// The fingerprint count is reduced by every single-value cluster moved to duplicates,
			// whatever its type.
			noOfFingerprintClusters -= noOfSingleDuplicatesSet;
			if (singleNonAlpha) {//<-- cluster with single valued set in non-alpha and since it has been removed bcs it has single duplicate
				noOfFingerprintClusters++;
			}
		}

		if (duplicatesSet != null && duplicatesSet.size() != 0) {
			result.put("duplicates", duplicatesSet);
		}
		// Duplicate and blank counts are taken straight from the query result.
		noOfDuplicates = queryResult.getDuplicatesCount();
		noOfBlanks = queryResult.getEmptyWordscount();

		return result;
	}

	/**
	 * Orders value maps within a cluster. Two values that each occur once are ordered by first row
	 * id, ascending; the ids are parsed as int, so non-numeric ids throw. Otherwise the higher
	 * count comes first: counts 5 and 2 compare as 1, which is negated to -1. Equal counts never
	 * return 0, so a TreeSet keeps every such entry; only the same value reference compares equal.
	 */
	private static Comparator<Map<String, Object>> getClusterComparator() {
		return new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> group1, Map<String, Object> group2) {
				if(group1.get("value") == group2.get("value") ) {
					return 0;
				}
				Integer count1 = (Integer)group1.get("count");
				Integer count2 = (Integer)group2.get("count");
				if(count1 == 1 && count2 == 1) {
					String rowId1 = ((List<String>)group1.get("rowID")).get(0);
					String rowId2 = ((List<String>)group2.get("rowID")).get(0);
					if(rowId1 != null && rowId2 != null) {
						return (Integer.parseInt(rowId1) > Integer.parseInt(rowId2)) ? 1 : -1;
					}
				}
				int compare = (count1 > count2) ? 1 : (count1 < count2) ? -1 : 1;
				return  -1 * compare;
			}
		};
	}

	/**
	 * Prunes clusters whose value ids are a subset of another cluster's, then unions clusters that
	 * share a replace value id, and removes the leftovers from the list in place. Returns how many
	 * indexes were removed, which the caller uses to decide whether to rebuild.
	 */
	private int mergeAndRemoveClusters(List<Set<String>> stringClusters, Map<String, List<String>> valueIdMap) throws Exception {

		long t1 = System.currentTimeMillis();
		List<ClusterEntity> clusters = getClusterEntities(stringClusters, valueIdMap);
		TreeSet<Integer> clustersToRemove = new TreeSet<Integer>();
		for (int i = 0; i < clusters.size(); i++) {//<--for obtaining i'th cluster in the list
			ClusterEntity entity1 = clusters.get(i);
			Set<Integer> valueIds1 = entity1.getValueIds();
			int isize = valueIds1.size();
			for (int j = i + 1; j < clusters.size(); j++) {//<--for comparing the i'th cluster with the remaining clusters 								
				ClusterEntity entity2 = clusters.get(j);
				Set<Integer> valueIds2 = entity2.getValueIds();
				int jsize = valueIds2.size();
				// Single-value clusters are never treated as subsets or supersets.
				if (isize == 1 || jsize == 1) {
					continue;
				}
				int index = 0, intersectionLimit = (isize < jsize) ? isize : jsize;
				// Subset test: the intersection equals the smaller size. Example: ids {1,2} and
				// {1,2,3} intersect in 2, the minimum, so the first is marked; for identical sets
				// of equal size, j is marked.
				if (Sets.intersection(valueIds1, valueIds2).size() == intersectionLimit) {//<-- check for subset								
					if (isize < jsize) {
						index = i;
					} else {
						index = j;
					}
					clustersToRemove.add(index);
				}
			}
		}

		// Indexes are added in ascending order, so the first surviving index in each group becomes
		// the merge target.
		HashMap<Integer, LinkedHashSet<Integer>> mergeMap = new HashMap<Integer, LinkedHashSet<Integer>>();		
		for (int i = 0; i < clusters.size(); i++) {
			//group cluster indexes by their replace value id
			ClusterEntity entity = clusters.get(i);
			int replaceValueId = entity.getReplaceValueId();
			LinkedHashSet<Integer> clusterIndexes = null;
			if (mergeMap.containsKey(replaceValueId)) {
				clusterIndexes = mergeMap.get(replaceValueId);
			} else {
				clusterIndexes = new LinkedHashSet<Integer>();				
			}
			clusterIndexes.add(i);						
			mergeMap.put(replaceValueId, clusterIndexes);			
		}

		Set<Integer> afterMergeRemoveIndexes = mergeClusters(stringClusters, mergeMap, clustersToRemove);
		// Union of subset removals and merged-away indexes; the TreeSet keeps them ascending for
		// removeClusters.
		clustersToRemove.addAll(afterMergeRemoveIndexes);
		
		removeClusters(stringClusters, clustersToRemove);
		LOGGER.log( Level.INFO, "Time taken to merge and remove clusters::" + (System.currentTimeMillis() - t1));

		return clustersToRemove.size();
	}

	/**
	 * For each group of two or more indexes, unions the clusters not already marked for removal
	 * into the first such index and returns the others for removal. Example: in group {2,5,7} with
	 * 5 marked, cluster 2 becomes the union of 2 and 7, and {7} is returned.
	 */
	private static Set<Integer> mergeClusters(List<Set<String>> clusters, HashMap<Integer, LinkedHashSet<Integer>> mergeMap, Set<Integer> clustersToRemove) {
		long t1 = System.currentTimeMillis();
		try {
			TreeSet<Integer> removeIndexes = new TreeSet<Integer>();
			for (Set<Integer> indexes : mergeMap.values()) {
				Set<String> values = new HashSet<String>();
				if (indexes.size() > 1) {			
					int startIndex = -1, added = 0;					
					for (Integer index : indexes) { 
						if(clustersToRemove.contains(index)) {//<-- if the cluster marked to be removed bcs of subsets,dont include it while merging
							//the cluster is going to neither be merged with others nor be added to the set
							continue;
						}
						if (startIndex == -1) {
							startIndex = index;
						} else {
							removeIndexes.add(index);
						}									
						values.addAll(clusters.get(index));						
						added++;
					}
					// Write back only when at least two clusters were actually combined.
					if (startIndex != -1 && added > 1) {
						clusters.set(startIndex, values);
						clustersToRemove.remove(startIndex);
					}
				}
			}			
			LOGGER.log(Level.INFO, "Time taken for merging clusters by replace" + (System.currentTimeMillis() - t1));
			return removeIndexes;
		} catch (Exception e) {
			return null;
		}
	}
	
	//<-- since clusters have been modified, all the index values in the treeset which were originally should be modified
	private void removeClusters(List<Set<String>> clusters, TreeSet<Integer> clustersToRemove) throws Exception {
		
		// Indexes arrive ascending, so each earlier removal shifts later ones left by one:
		// removing {2,5} deletes position 2, then position 4. The type is judged from the original
		// index against the ranges before the counters are lowered; non-alpha removals are not
		// counted.
		int shift = 0, noOfFpRemoved = 0, noOfPhRemoved = 0, noOfDtRemoved = 0;
		for (Integer index : clustersToRemove) {
			clusters.remove(index - shift);						
			if (index >= noOfNonAlphaClusters && index <= (noOfNonAlphaClusters + noOfFingerprintClusters - 1)) {
				noOfFpRemoved++;
			}
			if (index >= (noOfNonAlphaClusters + noOfFingerprintClusters) && index <= (noOfNonAlphaClusters + noOfFingerprintClusters + noOfPhoneticsClusters - 1)) {
				noOfPhRemoved++;
			}
			if (index >= (noOfNonAlphaClusters + noOfFingerprintClusters + noOfPhoneticsClusters) && index <= (noOfNonAlphaClusters + noOfFingerprintClusters + noOfPhoneticsClusters + noOfDistanceClusters - 1)) {
				noOfDtRemoved++;
			}
			shift++;			
		}
		noOfPhoneticsClusters -= noOfPhRemoved;
		noOfDistanceClusters -= noOfDtRemoved;
		noOfFingerprintClusters -= noOfFpRemoved;
	}

	/**
	 * Builds one entity per cluster from the first row id of each value. The third argument is the
	 * id of the value with the most rows, the first one on ties; when every value occurs once, the
	 * lowest id is used instead. Example: A rows [3,7] and B rows [1] give ids {3,1} and 3; A [3]
	 * and B [1] give 1.
	 */
	private static List<ClusterEntity> getClusterEntities(List<Set<String>> clusters, Map<String, List<String>> valueIdMap) {

		List<ClusterEntity> idList = new ArrayList<ClusterEntity>();
		int index = 0;
		for (Set<String> set : clusters) {
			Set<Integer> ids = new LinkedHashSet<Integer>();
			int max = 0, maxValueId = -1;
			Integer lowestRowId = null;
			for (String value : set) {
				List<String> valuesIdList = valueIdMap.get(value);
				int valueId = Integer.parseInt(valuesIdList.get(0));
				ids.add(valueId);
				if(lowestRowId == null) {
					lowestRowId = valueId;
				} else {
					if(valueId < lowestRowId) {
						lowestRowId = valueId;
					}
				}				
				if (valuesIdList.size() > max) {
					max = valuesIdList.size();
					maxValueId = valueId;
				}
			}
			if (max == 1) {
				maxValueId = lowestRowId;
			}
			ClusterEntity entity = new ClusterEntity(index, ids, maxValueId);
			idList.add(entity);
			index++;
		}

		return idList;
	}

	/**
	 * Orders a copy of a cluster by count, ascending for 1 and descending for -1; equal counts
	 * never compare as 0, so no entry is dropped.
	 */
	private static TreeSet<Map<String, Object>> sortCluster(Set<Map<String, Object>> cluster, int sortOrder) {

		TreeSet<Map<String, Object>> sortedSet = new TreeSet<Map<String, Object>>(new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> group1, Map<String, Object> group2) {
				Integer count1 = (Integer) group1.get("count");
				Integer count2 = (Integer) group2.get("count");
				int compare = (count1 > count2) ? 1 : (count1 < count2) ? -1 : 1;
				return sortOrder * compare;
			}
		});
		sortedSet.addAll(cluster);
		return sortedSet;
	}


	public int getNoOfNonAlphaClusters() {
		return noOfNonAlphaClusters;
	}

	public int getNoOfFingerprintClusters() {
		return noOfFingerprintClusters;
	}

	public int getNoOfPhoneticsClusters() {
		return noOfPhoneticsClusters;
	}

	public int getNoOfDistanceClusters() {
		return noOfDistanceClusters;
	}

	public int getNoOfDuplicates() {
		return noOfDuplicates;
	}

	public int getNoOfBlanks() {
		return noOfBlanks;
	}

	public void setDuplicatesRequired(boolean required) {
		isDuplicatesRequired = required;
	}
}
