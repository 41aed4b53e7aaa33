package com.zoho.sheet2app.dc;

/**
 * ClusterType.java
 * To get clusterType values for Similar Word Cluster 
 */
public enum ClusterType {
	FINGERPRINT("Fingerprint"),
	/**
	 * SOUNDEX through BEIDER_MORSE_ENCODER must stay contiguous, because Cluster.isPhoneticType
	 * compares ordinals against these two ends.
	 */
	SOUNDEX("Soundex"),
	REFINED_SOUNDEX("RefinedSoundex"),
	NYSIIS("Nysiis"),
	METAPHONE("Metaphone"),
	DOUBLE_METAPHONE("DoubleMetaphone"),
	DAITCH_MOKOTOFF_SOUNDEX("DaitchMokotoffSoundex"),
	BEIDER_MORSE_ENCODER("bm.BeiderMorseEncoder"),
	DISTANCE("Distance"),
	CONTEXT("Context"),
	/**
	 * Dedup methods: every method, or the phonetic one only.
	 */
	ALL("All"),
	PHONETIC("Phonetic"),
	/**
	 * Distance measures; with "Distance" appended the value names a class in
	 * org.apache.commons.text.similarity (commons-text has no JaroDistance).
	 */
	LEVENSHTEIN("Levenshtein"),
	JACCARD("Jaccard"),
	JARO("Jaro"),
	JAROWINKLER("JaroWinkler");

	/**
	 * For the phonetic types, the encoder's class name under org.apache.commons.codec.language.
	 */
	private final String value;

	ClusterType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
