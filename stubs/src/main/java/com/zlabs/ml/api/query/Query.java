/*
 * Stand-in for the machine-learning library's query (com.zlabs.ml), which no registry serves. For
 * the similar-words clusterer the result is a QueryResult computed from the data.
 */
package com.zlabs.ml.api.query;

import com.zlabs.ml.algo.textanalysis.clustering.words.QueryResult;
import com.zlabs.ml.api.AlgorithmParameters;
import com.zlabs.ml.api.train.TrainerParameters;

public class Query {

	private final TrainerParameters trainerParameters;
	private final AlgorithmParameters algorithmParameters;

	private Query(TrainerParameters trainerParameters, AlgorithmParameters algorithmParameters) {
		this.trainerParameters = trainerParameters;
		this.algorithmParameters = algorithmParameters;
	}

	public static Query newInstance(TrainerParameters trainerParameters, AlgorithmParameters algorithmParameters) throws Exception {
		return new Query(trainerParameters, algorithmParameters);
	}

	public Object getQueryResult() throws Exception {
		return new QueryResult(trainerParameters.getDataProcessor(), algorithmParameters);
	}
}
