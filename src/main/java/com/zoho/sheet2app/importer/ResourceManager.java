/*
 * Generates and holds an identifier for one import's stored data, along with its expiry in seconds
 * and a read-only flag, and builds the data store key from the user's zuid and that identifier.
 * Four constructors create a fresh random identifier, and the String constructor adopts an
 * existing one. The zuid is fetched lazily from IAMApiWrapper on the first getDataStoreKey call
 * and cached, so getZuid returns null until then. Static helpers build and split keys without an
 * instance.
 */
package com.zoho.sheet2app.importer;

import com.zoho.sheet2app.service.IAMApiWrapper;

import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;

/**
 * Identifies one import's stored data; its data store key is "zuid:resourceID" ("service:zuid:resourceID"
 * when made for a service).
 */
public class ResourceManager {

	private static final Logger LOGGER = Logger.getLogger(ResourceManager.class.getName());

	private String resourceID;
	/*
	 * Data expiryTime in seconds
	 */
	private int expiryTime;
	private boolean readOnly;
	/**
	 * Cached by getDataStoreKey; null until that method has run.
	 */
	private String zuid = null;
	private String service = null;

	public ResourceManager() {
		LOGGER.log(Level.INFO, "New sheet2app resource created");
		//generate key
		this.resourceID = generateKey();
	}

	public ResourceManager(int expiryTime) {
		LOGGER.log(Level.INFO, "New sheet2app resource created");
		//generate key
		this.resourceID = generateKey();
		this.expiryTime = expiryTime;
	}

	public ResourceManager(int expiryTime, boolean readOnly) {
		LOGGER.log(Level.INFO, "New sheet2app resource created");
		//generate key
		this.resourceID = generateKey();
		this.expiryTime = expiryTime;
		this.readOnly = readOnly;
	}

	/**
	 * A resource of a service: its data store key is "service:zuid:resourceID", as
	 * ResourceIdentifier(service, resourceID) gives it.
	 */
	public ResourceManager(String service, int expiryTime) {
		// Delegating reuses the key generation and the log line; readOnly stays false.
		this(expiryTime);
		this.service = service;
	}

	/**
	 * Adopts an existing identifier without logging, so expiryTime stays 0 and readOnly stays
	 * false.
	 */
	public ResourceManager(String resourceID) {
		this.resourceID = resourceID;
	}

	/**
	 * The key is the UUID text, epoch milliseconds and a number from 0 to 999 concatenated with no
	 * separator, so it contains no ':' and stays one token when a data store key is split.
	 */
	private static String generateKey() {
		UUID uuid = UUID.randomUUID();
		long tStamp = System.currentTimeMillis();

		int jkey = (int)(Math.random()*1000);
		return uuid.toString() + tStamp + jkey;
	}
	
	public String getResourceID() {
		return resourceID;
	}
	
	public int getExpiryTime() {
		return expiryTime;
	}

	public void setExpiryTime(int expiryTime) {
		this.expiryTime = expiryTime;
	}
	public String getDataStoreKey() throws Exception {
		if (zuid == null) {
			// Only the first call asks IAM, and later calls reuse the cached value.
			zuid = IAMApiWrapper.getZuid();
			if (zuid == null || "-1".equals(zuid)) {
				throw new Exception("Cannot create a resource since zuid is invalid>>"+zuid);
			}
		}
		// An empty service counts as none: with service "" the key is "zuid:resourceID".
		return service == null || service.length() == 0 ? zuid + ":" + resourceID : service + ":" + zuid + ":" + resourceID;
	}
	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	/**
	 * Takes no service, so the result matches only keys of instances created without one.
	 */
	public static String getDataStoreKey(String zuid, String resourceID) {
		return zuid + ":" + resourceID;
	}
	/**
	 * StringUtils.split drops empty tokens, so a key with an empty segment yields fewer elements
	 * and the later parts shift position.
	 */
	public static String[] splitDataStoreKey(String dataStoreKey) {
		return StringUtils.split(dataStoreKey, ":");
	}

	public String getZuid() {
		return zuid;
	}
	
}
