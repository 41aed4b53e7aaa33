package com.zoho.sheet2app.dc;

/**
 * ClusterType.java
 * To get clusterType values for Similar Word Cluster 
 */
public enum ClusterType {
	FINGERPRINT,
	/**
	 * SOUNDEX through BEIDER_MORSE_ENCODER must stay contiguous, because Cluster.isPhoneticType
	 * compares ordinals against these two ends.
	 */
	SOUNDEX,
	REFINED_SOUNDEX,
	NYSIIS,
	METAPHONE,
	DOUBLE_METAPHONE,
	DAITCH_MOKOTOFF_SOUNDEX,
	BEIDER_MORSE_ENCODER,
	DISTANCE,
	CONTEXT
}
