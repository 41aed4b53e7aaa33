/*
 * Loads two JSON files of string-to-string maps, fingerprint.json and checksums-sha384.json, from
 * the conf folder under the app.home setting into a lazily created singleton. initiate() must run
 * first, because getInstance() and the static lookups read the static field directly. Before that
 * call, getInstance() returns null and every lookup throws NullPointerException.
 */
package com.zoho.sheet2app.util;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zoho.conf.Configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class NimbusResourcesUtil {

	/**
	 * Stays null until initiate() succeeds, and is assigned only once after that.
	 */
	private static NimbusResourcesUtil nimbusResources;

	private static final Logger LOGGER = Logger.getLogger(NimbusResourcesUtil.class.getName());

	private static final String FINGERPRINT_JSON_FILE_NAME = "fingerprint.json";
	private static final String CONTENT_INTEGRITY_JSON_FILE_NAME = "checksums-sha384.json";

	private final Map<String, String> fingerprintedResources = new HashMap<>();
	private final Map<String, String> integrityChecksums = new HashMap<>();

	/**
	 * IOException is wrapped in an unchecked exception, so a failed load leaves the field null and
	 * a later initiate() tries again.
	 */
	private NimbusResourcesUtil() {
		try {
			init();
			LOGGER.log(Level.INFO, "Nimbus initialized :{0}", fingerprintedResources.size());
		} catch (IOException e) {
			throw new RuntimeException("Exception when initializing nimbus", e);
		}
	}

	/**
	 * The class lock makes concurrent first calls build only one instance.
	 */
	public static synchronized NimbusResourcesUtil initiate() {
		if (nimbusResources == null)
			nimbusResources = new NimbusResourcesUtil();

		return nimbusResources;
	}

	public static NimbusResourcesUtil getInstance() {
		return nimbusResources;
	}

	private synchronized void init() throws IOException {
		fingerprintedResources.putAll(readJsonFile(retrieveFileContent(FINGERPRINT_JSON_FILE_NAME)));
		integrityChecksums.putAll(readJsonFile(retrieveFileContent(CONTENT_INTEGRITY_JSON_FILE_NAME)));
	}

	/**
	 * A missing name is logged as SEVERE. If the name contains "MessageResources", for example
	 * MessageResources_ZSEARCH_JP.js, the entry for MessageResources_CREATOR_EN.js is returned;
	 * otherwise the result is null. A null name throws at contains().
	 */
	public static String getFingerprintedVersion(String originalFileName) {
		if (!nimbusResources.fingerprintedResources.containsKey(originalFileName)) {
			LOGGER.log(Level.SEVERE, "File name not found in nimbus map: {0}", originalFileName);
			if(originalFileName.contains("MessageResources")){
				return nimbusResources.fingerprintedResources.get("MessageResources_CREATOR_EN.js");
			}
		}
		return nimbusResources.fingerprintedResources.get(originalFileName);
	}

	/**
	 * Same lookup and fallback as getFingerprintedVersion, applied to the checksum map.
	 */
	public static String getContentChecksum(String originalFileName) {
		if (!nimbusResources.integrityChecksums.containsKey(originalFileName)) {
			LOGGER.log(Level.SEVERE, "Checksum not found in nimbus map: {0}", originalFileName);
			if(originalFileName.contains("MessageResources")){
				return nimbusResources.integrityChecksums.get("MessageResources_CREATOR_EN.js");
			}
		}
		return nimbusResources.integrityChecksums.get(originalFileName);
	}

	private static FileInputStream retrieveFileContent(String fileName) throws IOException {
		File f = new File(Configuration.getString("app.home") + "/conf/" + fileName);
		FileInputStream fis = new FileInputStream(f);
		return fis;
	}

	/**
	 * The finally block closes the stream whether or not parsing fails, and parse errors are
	 * rethrown unchanged.
	 */
	private static Map<String, String> readJsonFile(FileInputStream rawBytes) throws IOException {
		try {
			ObjectMapper objectMapper = new ObjectMapper();
			// The anonymous subclass keeps the generic type, so Jackson builds a Map<String,
			// String> rather than a raw map.
			TypeReference<Map<String, String>> typeRef = new TypeReference<Map<String, String>>() {

			};
			return objectMapper.readValue(rawBytes, typeRef);
		} catch (IOException e) {
			throw e;
		} finally {
			rawBytes.close();
		}
	}
}
