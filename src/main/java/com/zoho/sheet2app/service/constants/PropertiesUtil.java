/*
 * Loads key-value settings from property files into one static Properties set shared by all
 * callers, and reads typed values back from it. Each call to addToSheetappProperties merges
 * another file into that set, so a lookup sees only files loaded before it. A separate static
 * version string is set by readJsStaticVersion and returned by getStaticResourceVersion, which
 * gives null until a read succeeds.
 */
package com.zoho.sheet2app.service.constants;

import com.zoho.conf.Configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;

public class PropertiesUtil {
	/**
	 * Created by the first call whose file opens; stays null until then.
	 */
	private static Properties sheetappProperties = null;
	private static String version = null;
	private final static Logger LOGGER = Logger.getLogger(PropertiesUtil.class.getName());

	public static enum PropertyType {
		INT, LONG, BOOLEAN
	};

	public static void addToSheetappProperties(String path) {

		FileInputStream fis = null;
		try {
			File f = new File(path);
			fis = new FileInputStream(f);
			// Loading into the existing set merges files, so a key in a later file replaces the
			// same key from an earlier one.
			if(sheetappProperties != null) {
				sheetappProperties.load(fis);
			} else {
				sheetappProperties = new Properties();
				sheetappProperties.load(fis);
			}
		} catch (FileNotFoundException f) {
			LOGGER.log(Level.SEVERE, "FILE NOT FOUND EXCEPTION - while reading {0}", path);
		} catch (IOException i) {
			LOGGER.log(Level.SEVERE, "IO EXCEPTION - while reading {0}", path);
		} finally {
			IOUtils.closeQuietly(fis);
		}
	}

	public static String getSheetappPropertyValue(String propertyName) {
		return sheetappProperties != null ? sheetappProperties.getProperty(propertyName) : null;
	}
	
	/**
	 * Parses the raw string by type, and a missing key or unparseable text falls back to that
	 * type's zero value; for example "abc" read as INT throws NumberFormatException, is logged,
	 * and yields 0.
	 */
	public static Object getSheetappPropertyValue(String propertyName, PropertyType type) {
		try {
			String value = sheetappProperties.getProperty(propertyName);
			if(sheetappProperties != null && value != null) {
				if(type == PropertyType.LONG) {
					return Long.valueOf(value);
				} else if(type == PropertyType.INT) {
					return Integer.valueOf(value);
				} else if(type == PropertyType.BOOLEAN) {
					return Boolean.valueOf(value);
				}
			}
		} catch(Exception e) {
			LOGGER.log(Level.INFO, "SHEETAPP::Invalid property type>> {0} , {1}", new String[] {propertyName, type.toString()});
		}
		return getDefaultValue(type);
	}
	
	private static Object getDefaultValue(PropertyType type) {
		if(type == PropertyType.LONG) {
			return 0L;
		} else if(type == PropertyType.INT) {
			return 0;
		} else if(type == PropertyType.BOOLEAN) {
			return false;
		}
		return null;
	}
	
	public static Object getSheetappPropertyValue(String propertyName, PropertyType type, Object defaultValue) {
		Object value = getSheetappPropertyValue(propertyName, type);
		return value == null?defaultValue:value;
	}

	public static String getStaticResourceVersion() {
		return version;
	}

	public static String getOrgIDS() {
		return sheetappProperties.getProperty("ZOHO_ORG_IDS");
	}

	public static String readJsStaticVersion() {

		FileInputStream fis = null;
		String StaticVersion = null;
		try {
			// The version file sits under the app.home configuration directory and is read fresh
			// on each call, apart from the shared properties.
			File f = new File(Configuration.getString("app.home") + "/blog/sheet2app.txt");
			fis = new FileInputStream(f);
			Properties prop = new Properties();
			prop.load(fis);
			StaticVersion = prop.getProperty("StaticVersion").trim();
			version = StaticVersion;
		} catch (FileNotFoundException f) {
			LOGGER.info("FILE NOT FOUND EXCEPTION - while reading /blog/sheet2app.txt");
		} catch (IOException i) {
			LOGGER.info("IO EXCEPTION - while reading /blog/sheet2app.txt");
		} finally {
			IOUtils.closeQuietly(fis);
		}
		return StaticVersion;
	}

}
