/*
 * Groups similar text values from one list into clusters and returns them as JSON, and tells
 * whether a cluster type is phonetic. getCluster_V2 wraps the input strings in a one-column table
 * and runs fuzzy string clustering on column 0 with every matching method enabled. It then formats
 * the groups as a misspelling response.
 */
package com.zoho.sheet2app.dc;

import com.zoho.sheet2app.dc.dedup.DedupConstructor;
import com.zoho.sheet2app.dc.dedup.DedupParams;
import com.zoho.sheet2app.dc.dedup.constants.ClusterType;
import com.zoho.sheet2app.dc.dedup.responseUtils.DedupResponseUtils;
import com.zoho.sheet2app.dc.tableInterface.TableInterface;

import java.util.List;
import java.util.logging.Logger;

import org.json.JSONArray;

public class Cluster {
	  private static final Logger LOGGER = Logger.getLogger(Cluster.class.getName());
	public static final String CLUSTER_LIST_DELIMITER = ",";
	public static final int BLOCK_SIZE=2;

	/**
	 * Sets a JVM-wide system property, so every reader of mlservice.dir in this process sees the
	 * new path.
	 */
	public static void setPropertiesFilePath(String path) {
		System.setProperty("mlservice.dir", path);
	}
	
	/**
	 * Each input string must have the form "id,text"; SheetDataStoreObj parses it, and strings
	 * without a comma are dropped.
	 */
	public static JSONArray getCluster_V2(List<String> columnValues) throws Exception {
		TableInterface datastore = new SheetDataStoreObj(columnValues);
	    DedupParams paramsObj = new DedupParams();
	    paramsObj.setMethod(ClusterType.ALL);
	    DedupConstructor dedupObj = new DedupConstructor(datastore, paramsObj);
	    JSONArray respObject = DedupResponseUtils.generateMisspellingResponse(datastore, 0, dedupObj.fixMisspelling(0), true);
	            return respObject;
	}

	/** Checks if a cluster is of phonetic type
	 * 
	 * @param type-- Type of cluster to be checked
	 * @return True if phonetic of false
	 */
	public static boolean isPhoneticType(ClusterType type) {
		// Depends on enum declaration order: every ClusterType declared from SOUNDEX through
		// BEIDER_MORSE_ENCODER, both included, counts as phonetic, so reordering or inserting
		// constants changes the answer.
		if (type.ordinal() >= ClusterType.SOUNDEX.ordinal() && type.ordinal() <= ClusterType.BEIDER_MORSE_ENCODER.ordinal()) {
			return true;
		}
		return false;
	}

}
