/*
 * Stand-in for the machine-learning library's data reader (com.zlabs.ml), which no registry serves.
 * The data is a list of lines, given directly or read from a file (UTF-8); when the first line names
 * the columns it is left out.
 */
package com.zlabs.ml.api.data;

import com.zlabs.ml.api.train.Algorithm;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class DataProcessor {

	private final List<String> lines;
	private String delimiter = ",";

	private DataProcessor(List<String> lines) {
		this.lines = lines;
	}

	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	public String getDelimiter() {
		return delimiter;
	}

	public List<String> getLines() {
		return lines;
	}

	public static class TrainerBuilder {

		private List<String> listData;
		private String dataPath;
		private boolean isColumnNameSpecified;

		public TrainerBuilder(Algorithm algorithm) {
		}

		public TrainerBuilder setListData(List<String> listData) {
			this.listData = listData;
			return this;
		}

		public TrainerBuilder setDataPath(String dataPath) {
			this.dataPath = dataPath;
			return this;
		}

		public TrainerBuilder setIsColumnNameSpecified(boolean isColumnNameSpecified) {
			this.isColumnNameSpecified = isColumnNameSpecified;
			return this;
		}

		public DataProcessor build() throws Exception {
			List<String> lines = new ArrayList<>(listData != null ? listData : Files.readAllLines(Paths.get(dataPath), StandardCharsets.UTF_8));
			if (isColumnNameSpecified && !lines.isEmpty()) {
				lines.remove(0);
			}
			return new DataProcessor(lines);
		}
	}
}
