/*
 * Stand-in for the similar-words clusterer's parameter names (com.zlabs.ml), which no registry
 * serves: the phonetic encodings (those of commons-codec) and the string distance.
 */
package com.zlabs.ml.algo.textanalysis.clustering.words;

public class SWCParameters {

	public enum PhoneticAlgorithm {
		SOUNDEX, REFINED_SOUNDEX, NYSIIS, METAPHONE, DOUBLE_METAPHONE, DAITCH_MOKOTOFF_SOUNDEX, BEIDER_MORSE_ENCODER
	}

	public enum Distance {
		JARO
	}
}
