/*
 * Stand-in for the machine-learning library's algorithm settings (com.zlabs.ml), which no registry
 * serves. For the similar-words clusterer it reads, from the JSON it is given:
 * distanceClustering / threshold (cluster words whose Jaro similarity reaches the threshold,
 * default 0.85), soundClustering / phoneticAlgo (cluster words with the same phonetic code; on
 * when a phonetic algorithm is named and soundClustering is not set false) and idMentioned (each
 * line starts with an id). The other keys (distance, which can only be JARO, numWordNeighbour,
 * blockSize, contextClustering) change nothing here.
 */
package com.zlabs.ml.api;

import com.zlabs.ml.algo.textanalysis.clustering.words.SWCParameters.PhoneticAlgorithm;
import com.zlabs.ml.api.train.Algorithm;
import com.zlabs.ml.util.MLException;

import org.json.JSONObject;

public class AlgorithmParameters {

	private boolean distanceClustering;
	private double threshold;
	private PhoneticAlgorithm phoneticAlgorithm;
	private boolean idMentioned;

	public static AlgorithmParameters newInstance(JSONObject params, Algorithm algorithm) throws MLException {
		AlgorithmParameters parameters = new AlgorithmParameters();
		try {
			parameters.distanceClustering = params.optBoolean("distanceClustering", false);
			parameters.threshold = Double.parseDouble(params.optString("threshold", "0.85"));
			if (params.optBoolean("soundClustering", params.has("phoneticAlgo"))) {
				parameters.phoneticAlgorithm = params.optEnum(PhoneticAlgorithm.class, "phoneticAlgo", PhoneticAlgorithm.NYSIIS);
			}
			parameters.idMentioned = params.optBoolean("idMentioned", false);
		} catch (RuntimeException e) {
			throw new MLException("Invalid parameters " + params, e);
		}
		return parameters;
	}

	public boolean isDistanceClustering() {
		return distanceClustering;
	}

	public double getThreshold() {
		return threshold;
	}

	/**
	 * Null when sound clustering is off.
	 */
	public PhoneticAlgorithm getPhoneticAlgorithm() {
		return phoneticAlgorithm;
	}

	public boolean isIdMentioned() {
		return idMentioned;
	}
}
