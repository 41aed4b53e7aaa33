/*
 * Keeps process-wide reserved keywords in a concurrent map that init fills from a JSON file under
 * the app home conf directory, and exposes them as a set.
 */
package com.zoho.sheet2app.external.creator;

import com.zoho.conf.Configuration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZCRSettings {

	private static ConcurrentHashMap<String, Boolean> delugeKeywordsMap = new ConcurrentHashMap<>();
	private static ConcurrentHashMap<String, String> iconNamesMap = new ConcurrentHashMap<>();

	private static final Logger LOGGER = Logger.getLogger(ZCRSettings.class.getName());

	/**
	 * At most this many entries of the RESERVED_KEYS array are loaded; the rest are ignored.
	 */
	private static final int MAX_NUMBER_OF_WORDS = 10000;
	/**
	 * Resolved once when the class loads, from the app.home configuration value.
	 */
	private static final String RESERVED_KEYS_PATH = Configuration.getString("app.home") + File.separator + "conf"
			+ File.separator + "ReservedKeys.json";

	public static void init() {
		try {
			try (BufferedReader br = new BufferedReader(new FileReader(RESERVED_KEYS_PATH))) {
				String json = br.lines().collect(Collectors.joining());
				JSONObject reservedWordsJSON = new JSONObject(json);
				JSONArray words = reservedWordsJSON.getJSONArray("RESERVED_KEYS");
				for (int i = 0; i < words.length() && i < MAX_NUMBER_OF_WORDS; i++) {
					delugeKeywordsMap.put(words.getString(i), true);
				}
			}
			// These two words are added only after the file has been read; if opening or parsing
			// fails, the catch skips them and the map keeps whatever it held.
			delugeKeywordsMap.put("update", true);
			delugeKeywordsMap.put("cancel", true);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while storing Deluge key words");
		}
	}

	/**
	 * @return deluge keywords set
	 */
	public static Set<String> getReservedWordsSet() {
		// Returns the map's live key view, so words added by a later init show up in it.
		return delugeKeywordsMap.keySet();
	}

	public static ConcurrentHashMap<String, String> getIconNameMap() {
		return iconNamesMap;
	}

}
