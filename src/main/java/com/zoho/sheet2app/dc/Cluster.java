package com.zoho.sheet2app.dc;

import com.zlabs.ml.algo.textanalysis.clustering.words.SWCParameters;
import com.zlabs.ml.api.AlgorithmParameters;
import com.zlabs.ml.api.train.Algorithm;
import com.zlabs.ml.util.MLException;
import com.zoho.sheet2app.action.util.DataCleaningResponseUtils;
import com.zoho.sheet2app.dc.dedup.DataStore;
import com.zoho.sheet2app.dc.dedup.DataStoreTable;
import com.zoho.sheet2app.dc.dedup.DedupConstructor;
import com.zoho.sheet2app.dc.dedup.DedupParams;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static entry points that build similar-words clustering parameters, run SimilarWordsClient on a
 * list or file of values, and convert the result to JSON.
 */
public class Cluster {

    private static final Logger LOGGER = Logger.getLogger(Cluster.class.getName());
    /**
     * Separates the row id from the value in each "rowId,value" entry.
     */
    public static final String CLUSTER_LIST_DELIMITER = ",";
    /**
     * Used as the split limit, so only the first comma separates: "7,a,b" gives ["7", "a,b"] and
     * the value keeps its commas.
     */
    public static final int BLOCK_SIZE = 2;

    /**
     * Sets the directory of the algorithm properties file
     * @param path
     * 			path containing algorithm properties file
     */
    public static void setPropertiesFilePath(String path) {
        // Sets a JVM-wide system property, so it affects every caller in the process.
        System.setProperty("mlservice.dir", path);
    }

    /**
     * convert the list of words into clusters
     * @param columnValues
     * 				list of values
     * @return
     * 		cluster list, or null if there is none
     * @throws Exception
     */
    public static JSONArray getCluster(List<String> columnValues) throws Exception {
        // A null cluster type selects the size-dependent parameters. Null comes back both when
        // clustering throws and when no "clusters" key is present.
        JSONObject result = getCluster(columnValues, null, true, true, false, false);
        if (result != null && result.has("clusters")) {
            return result.getJSONArray("clusters");
        }
        return null;
    }

    /**
     * convert the list of words into misspelling clusters
     * @param columnValues
     * 				list of values
     * @return
     * 		misspelling response
     * @throws Exception
     */
    public static JSONArray getCluster_V2(List<String> columnValues) throws Exception {
        // SheetDataStoreObj keeps only entries that split into exactly two parts. Column index 0
        // is the store's only column.
        DataStore datastore = new SheetDataStoreObj(columnValues);
        DedupParams paramsObj = new DedupParams();
        paramsObj.setMethod(ClusterType.ALL);
        DedupConstructor dedupObj = new DedupConstructor(new DataStoreTable(datastore), paramsObj);
        JSONArray respObject = DataCleaningResponseUtils.generateMisspellingResponse(datastore, 0,
                dedupObj.fixMisspelling(0), true);
        return respObject;
    }


    /**
     * convert the list of words into cluster and duplicates
     * @param columnValues
     * 			list of values
     * @param clusterType
     * 				type of cluster algorithm
     * @return
     * 		object contained cluster list and duplicate list
     * @throws Exception
     */
    public static JSONObject getCluster(List<String> columnValues, ClusterType clusterType) throws Exception {
        // Does not call setDuplicatesRequired, so duplicate detection stays at the client's
        // default.
        return getCluster(columnValues, clusterType, true, true, true);
    }

    /**
     * convert the list of words into cluster and duplicates
     * @param columnValues
     * 				list of values
     * @param clusterType
     * 				type of cluster algorithm
     * @param hasRowId
     * 				to process values which has row id
     * @param allClusters
     * 				include all kind of cluster type
     * @param sorted
     * 			to get output based on sort
     * @return
     * 		object contained cluster list and duplicate list
     * @throws Exception
     */
    private static JSONObject getCluster(List<String> columnValues, ClusterType clusterType, boolean hasRowId, boolean allClusters,
            boolean sorted) throws Exception {
        // Any exception, including one while building parameters, is swallowed and null is
        // returned. Callers must check for null rather than rely on the throws clause.
        try {
            AlgorithmParameters algorithmParameters = getAlgorithmParametersInstance(columnValues.size(), clusterType,
                    hasRowId);
            SimilarWordsClient client = new SimilarWordsClient(algorithmParameters);
            Map<String, Object> result = client.findSimilarWordsForList(columnValues, clusterType, allClusters, sorted);
            return getJSONResponse(client, result);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * convert the list of words into cluster and duplicates
     * @param columnValues
     * 				list of values
     * @param clusterType
     * 				type of cluster algorithm
     * @param hasRowId
     * 				to process values which has row id
     * @param allClusters
     * 				include all kind of cluster type
     * @param sorted
     * 			to get output based on sort
     * @param duplicates
     * 			to find duplicates
     * @return
     * 		object contained cluster list and duplicate list
     * @throws Exception
     */
    public static JSONObject getCluster(List<String> columnValues, ClusterType clusterType, boolean hasRowId, boolean allClusters,
            boolean sorted, boolean duplicates) throws Exception {
        try {
            AlgorithmParameters algorithmParameters = getAlgorithmParametersInstance(columnValues.size(), clusterType,
                    hasRowId);
            SimilarWordsClient client = new SimilarWordsClient(algorithmParameters);
            client.setDuplicatesRequired(duplicates);
            Map<String, Object> result = client.findSimilarWordsForList(columnValues, clusterType, allClusters, sorted);
            return getJSONResponse(client, result);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * convert the list of words into cluster and duplicates
     * @param filePath
     * 			path of list file
     * @param clusterType
     * 				type of cluster algorithm
     * @param hasRowId
     * 				to process values which has row id
     * @param allClusters
     * 				include all kind of cluster type
     * @param sorted
     * 			to get output based on sort
     * @return
     * 		object contained cluster list and duplicate list
     * @throws Exception
     */
    public static JSONObject getCluster(String filePath, ClusterType clusterType, boolean hasRowId, boolean allClusters,
            boolean sorted) throws Exception {
        try {
            // No sample size is known for a file, so a null cluster type gets the large-sample
            // settings (threshold 0.9, no word neighbours).
            AlgorithmParameters algorithmParameters = getAlgorithmParametersInstance(null, clusterType, hasRowId);
            SimilarWordsClient client = new SimilarWordsClient(algorithmParameters);
            Map<String, Object> result = client.findSimilarWordsForFile(filePath, clusterType, allClusters, sorted);
            return getJSONResponse(client, result);
        } catch (Exception e) {
            return null;
        }
    }

    private static AlgorithmParameters getAlgorithmParametersInstance(Integer sampleSize, ClusterType clusterType, boolean hasRowId)
            throws MLException, Exception {
        return AlgorithmParameters.newInstance(getClusterParams(sampleSize, clusterType, hasRowId),
                Algorithm.SIMILAR_WORDS_CLUSTERER);
    }

    /**
     *
     * @param client
     * 		SWC client to process
     * @param result
     * 		cluster and duplicates
     * @return
     * 		parsed json object
     */
    private static JSONObject getJSONResponse(SimilarWordsClient client, Map<String, Object> result) {
        // A null result gives an empty object. "clusters" is added whenever the key exists, even
        // if empty. "duplicates" and each count are added only when non-empty or non-zero, so a
        // missing count key means zero. An exception partway is logged and the partly filled
        // response is still returned.
        JSONObject response = new JSONObject();
        JSONArray clusters = new JSONArray();
        JSONArray duplicates = new JSONArray();
        try {
            if (result != null) {
                if (result.containsKey("clusters")) {
                    // Unchecked cast. A mismatched type fails during iteration and is caught by
                    // the handler below.
                    Set<Set<Map<String, String>>> clusterSet = (Set<Set<Map<String, String>>>) result.get("clusters");
                    for (Set<Map<String, String>> set : clusterSet) {
                        JSONArray values = new JSONArray();
                        for (Map<String, String> innerValues : set) {
                            values.put(new JSONObject(innerValues));
                        }
                        clusters.put(values);
                    }
                    response.put("clusters", clusters);
                }

                if (result.containsKey("duplicates")) {
                    Set<Set<Map<String, String>>> duplicatesSet = (Set<Set<Map<String, String>>>) result.get("duplicates");
                    for (Set<Map<String, String>> set : duplicatesSet) {
                        JSONArray values = new JSONArray();
                        for (Map<String, String> innerValues : set) {
                            values.put(new JSONObject(innerValues));
                        }
                        duplicates.put(values);
                    }
                    if (duplicates.length() != 0) {
                        response.put("duplicates", duplicates);
                    }
                }

                if (client.getNoOfBlanks() != 0) {
                    response.put("blanks", client.getNoOfBlanks());
                }
                if (client.getNoOfNonAlphaClusters() != 0) {
                    response.put("na", client.getNoOfNonAlphaClusters());
                }
                if (client.getNoOfFingerprintClusters() != 0) {
                    response.put("fp", client.getNoOfFingerprintClusters());
                }
                if (client.getNoOfPhoneticsClusters() != 0) {
                    response.put("ph", client.getNoOfPhoneticsClusters());
                }
                if (client.getNoOfDistanceClusters() != 0) {
                    response.put("dt", client.getNoOfDistanceClusters());
                }
                if (client.getNoOfDuplicates() != 0) {
                    response.put("duplicatesCount", client.getNoOfDuplicates());
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while getting cluster response", e);
        }
        return response;
    }

    /**
     *
     * @param sampleSize
     * 			number of values in array
     * @param clusterType
     * 				type of cluster
     * @param hasRowId
     * 				to include row id
     * @return
     * 		parsed cluster params based on given params and sampleSize
     * @throws JSONException
     */
    private static JSONObject getClusterParams(Integer sampleSize, ClusterType clusterType, boolean hasRowId) throws JSONException {
        JSONObject params = new JSONObject();
        // The null check must stay first, because isPhoneticType dereferences its argument. A type
        // matched by no branch, such as CONTEXT, gets an empty object plus the common keys below.
        if (clusterType == null) {
            params = getClusterParams(sampleSize);
        } else if (clusterType == ClusterType.FINGERPRINT) {
            // Fingerprint only: distance and sound clustering are both off.
            params.put("distanceClustering", false).put("soundClustering", false);
        } else if (isPhoneticType(clusterType)) {
            params = getSoundClusterParams(clusterType);
        } else if (clusterType == ClusterType.DISTANCE) {
            params = getDefaultDistanceParams();
        }
        // Applied after every branch, so context clustering is always off.
        params.put("contextClustering", false);
        if (hasRowId) {
            params.put("idMentioned", true);
        }
        return params;
    }

    /**
     *
     * @return
     * 		default sound cluster params
     */
    private static JSONObject getDefaultSoundClusterParams() {
        JSONObject params = new JSONObject();
        return params.put("distanceClustering", false).put("phoneticAlgo",
                SWCParameters.PhoneticAlgorithm.NYSIIS);
    }

    /**
     *
     * @param clusterType
     * 			type of cluster
     * @return
     * 		parsed json object based on cluster type
     */
    private static JSONObject getSoundClusterParams(ClusterType clusterType) {
        // Each phonetic type turns distance clustering off and selects its own phonetic algorithm.
        // A non-phonetic type returns an empty object.
        JSONObject params = new JSONObject();
        if (clusterType == ClusterType.SOUNDEX) {
            params.put("distanceClustering", false).put("phoneticAlgo",
                    SWCParameters.PhoneticAlgorithm.SOUNDEX);
        } else if (clusterType == ClusterType.REFINED_SOUNDEX) {
            params.put("distanceClustering", false).put("phoneticAlgo",
                    SWCParameters.PhoneticAlgorithm.REFINED_SOUNDEX);
        } else if (clusterType == ClusterType.NYSIIS) {
            params.put("distanceClustering", false).put("phoneticAlgo",
                    SWCParameters.PhoneticAlgorithm.NYSIIS);
        } else if (clusterType == ClusterType.METAPHONE) {
            params.put("distanceClustering", false).put("phoneticAlgo",
                    SWCParameters.PhoneticAlgorithm.METAPHONE);
        } else if (clusterType == ClusterType.DOUBLE_METAPHONE) {
            params.put("distanceClustering", false).put("phoneticAlgo",
                    SWCParameters.PhoneticAlgorithm.DOUBLE_METAPHONE);
        } else if (clusterType == ClusterType.DAITCH_MOKOTOFF_SOUNDEX) {
            params.put("distanceClustering", false).put("phoneticAlgo",
                    SWCParameters.PhoneticAlgorithm.DAITCH_MOKOTOFF_SOUNDEX);
        } else if (clusterType == ClusterType.BEIDER_MORSE_ENCODER) {
            params.put("distanceClustering", false).put("phoneticAlgo",
                    SWCParameters.PhoneticAlgorithm.BEIDER_MORSE_ENCODER);
        }
        return params;
    }

    /**
     *
     * @return
     * 		default cluster params
     */
    private static JSONObject getDefaultClusterParams() {
        JSONObject params = new JSONObject();
        params.put("distanceClustering", true).put("distance", SWCParameters.Distance.JARO)
                .put("threshold", "0.85").put("numWordNeighbour", "1")
                .put("soundClustering", true)
                .put("phoneticAlgo", SWCParameters.PhoneticAlgorithm.NYSIIS)
                .put("blockSize", String.valueOf(2));
        return params;
    }

    /**
     *
     * @return
     * 		default distance cluster params
     */
    private static JSONObject getDefaultDistanceParams() {
        JSONObject params = new JSONObject();
        // Distance only, with sound off and a threshold of 0.9 instead of the combined default of
        // 0.85.
        params.put("distanceClustering", true).put("distance", SWCParameters.Distance.JARO)
                .put("threshold", "0.9").put("soundClustering", false)
                .put("numWordNeighbour", "1")
                .put("blockSize", String.valueOf(2));
        return params;
    }

    /**
     *
     * @param sampleSize
     * 			number of values
     * @return
     * 		parsed cluster params
     */
    private static JSONObject getClusterParams(Integer sampleSize) {
        // Up to 3000 values uses threshold 0.85 with one word neighbour. 3001 values or more, or
        // an unknown (null) size, uses 0.9 with zero neighbours.
        int SAMPLE_SIZE_BREAK_POINT = 3000;
        JSONObject params = new JSONObject();
        params.put("distanceClustering", true).put("distance", SWCParameters.Distance.JARO)
                .put("blockSize", String.valueOf(2)).put("soundClustering", true)
                .put("phoneticAlgo", SWCParameters.PhoneticAlgorithm.NYSIIS);

        if (sampleSize != null && sampleSize <= SAMPLE_SIZE_BREAK_POINT) {
            params.put("threshold", "0.85").put("numWordNeighbour", "1");
        } else {
            params.put("threshold", "0.9").put("numWordNeighbour", "0");
        }
        return params;
    }

    /**
     * This method check whether given cluster type is Phonetic type
     * @param clusterType
     * 			cluster type of enum type
     * @return boolean
     * 		whether given cluster type is Phonetic type
     */
    public static boolean isPhoneticType(ClusterType clusterType) {
        // Depends on enum declaration order: every phonetic type must sit between SOUNDEX and
        // BEIDER_MORSE_ENCODER in ClusterType. A null argument throws NullPointerException.
        return (clusterType.ordinal() >= ClusterType.SOUNDEX.ordinal()
                && clusterType.ordinal() <= ClusterType.BEIDER_MORSE_ENCODER.ordinal());
    }

}
