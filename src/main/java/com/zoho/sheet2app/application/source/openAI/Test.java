/*
 * Reads locally stored test inputs keyed by a file id: a data file returned as a raw stream, and a
 * metadata file parsed as JSON.
 */
package com.zoho.sheet2app.application.source.openAI;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class Test {
	/**
	 * Returns null when the file cannot be opened; otherwise the caller owns the stream and must
	 * close it.
	 */
	public static InputStream getInputStream(String fileId) throws IOException {
		String path = "/Users/example-user/Downloads/june5/data_" + fileId + ".txt";
		File file = null;
		InputStream inputStream = null;
		file = new File(path);
		try {
			inputStream = new FileInputStream(file);
		} catch (Exception e) {
		}

		return inputStream;
	}

	/**
	 * Any read or parse error yields null instead of an exception; the stream is closed in the
	 * finally block either way.
	 */
	public static JSONObject getAppMeta(String fileId) throws IOException {
		String path = "/Users/example-user/Downloads/june5/meta_" + fileId + ".json";
		File file = null;
		InputStream inputStream = null;
		file = new File(path);
		try {
			inputStream = new FileInputStream(file);
			String jsonString = readFromInputStream(inputStream);
			JSONObject jsonObject = new JSONObject(jsonString);
			return jsonObject;
		} catch (Exception e) {
			return null;

		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}
	}

	/**
	 * Line terminators are dropped, so lines are joined end to end; closing the reader also closes
	 * the given stream.
	 */
	private static String readFromInputStream(InputStream inputStream) throws IOException {
		StringBuilder resultStringBuilder = new StringBuilder();
		try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				resultStringBuilder.append(line);
			}
		}
		return resultStringBuilder.toString();
	}
}
