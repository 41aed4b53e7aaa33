/*
 * Stand-in for the machine-learning library's algorithm names (com.zlabs.ml), which no registry
 * serves. Only the similar-words clusterer is here.
 */
package com.zlabs.ml.api.train;

public enum Algorithm {
	SIMILAR_WORDS_CLUSTERER
}
