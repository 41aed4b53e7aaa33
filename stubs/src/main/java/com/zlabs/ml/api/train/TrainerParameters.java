/*
 * Stand-in for the machine-learning library's training input (com.zlabs.ml), which no registry
 * serves: the data a query runs on.
 */
package com.zlabs.ml.api.train;

import com.zlabs.ml.api.data.DataProcessor;

public class TrainerParameters {

	private final DataProcessor dataProcessor;

	public TrainerParameters(DataProcessor dataProcessor) {
		this.dataProcessor = dataProcessor;
	}

	public DataProcessor getDataProcessor() {
		return dataProcessor;
	}
}
