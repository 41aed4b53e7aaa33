/*
 * Stand-in for the host server's configuration (com.zoho.conf), which no registry serves.
 * A value comes from the Java system property of the same name, else from configuration.properties
 * on the class path; unset keys give null. Listeners registered for a key hear of each setString.
 */
package com.zoho.conf;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Configuration {

	private static final Logger LOGGER = Logger.getLogger(Configuration.class.getName());
	private static final Properties PROPERTIES = new Properties();
	private static final Map<String, List<ConfigurationListener>> LISTENERS = new ConcurrentHashMap<>();

	static {
		try (InputStream in = Configuration.class.getClassLoader().getResourceAsStream("configuration.properties")) {
			if (in != null) {
				PROPERTIES.load(in);
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "configuration.properties could not be read", e);
		}
	}

	public static String getString(String key) {
		String value = System.getProperty(key);
		return value != null ? value : PROPERTIES.getProperty(key);
	}

	public static void setString(String key, String value) {
		PROPERTIES.setProperty(key, value);
		for (ConfigurationListener listener : LISTENERS.getOrDefault(key, List.of())) {
			listener.valueChanged(key, value);
		}
	}

	public static void registerKey(String key, ConfigurationListener listener) {
		LISTENERS.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(listener);
	}
}
