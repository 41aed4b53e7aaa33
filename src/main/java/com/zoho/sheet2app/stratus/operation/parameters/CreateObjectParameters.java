/*
 * Describes an object to write into a bucket: the payload, a time to live in seconds, a flag
 * saying whether the time to live should be updated, and a JSON metadata map. The constructors
 * differ only in which of the payload and the time to live they fill, and an unset time to live
 * stays 0. Metadata builds up through addObjectMetaData and is read back as the same JSONObject.
 */
package com.zoho.sheet2app.stratus.operation.parameters;

import org.json.JSONObject;

public class CreateObjectParameters extends ObjectOperationParameters {

	private long ttlInSec;
	private Object object;
	/**
	 * Defaults to true, so only an explicit setUpdateTtl(false) turns it off.
	 */
	private boolean updateTtl = true;
	/**
	 * Each instance starts with its own empty map, so addObjectMetaData never works on null.
	 */
	private JSONObject objectMetaData = new JSONObject();
	
	public CreateObjectParameters(String organizationName, String bucketName, String objectName) {
		super(organizationName, bucketName, objectName);
	}
	
	public CreateObjectParameters(String organizationName, String bucketName, 
			String objectName, long ttlInSec, Object object) {
		super(organizationName, bucketName, objectName);
		this.ttlInSec = ttlInSec;
		this.object = object;
	}
	
	public CreateObjectParameters(String organizationName, String bucketName, 
			String objectName, Object object) {
		super(organizationName, bucketName, objectName);
		this.object = object;
	}

	public void addObjectMetaData(String key, Object value) {
		// JSONObject.put overwrites any earlier value stored under the same key.
		objectMetaData.put(key, value);
	}
	
	public Object getObject() {
		return object;
	}
	
	public JSONObject getObjectMetaData() {
		// Returns the live map, so a caller's edits change the metadata held here.
		return objectMetaData;
	}
	
	public long getTtlInSec() {
		return ttlInSec;
	}
	
	public boolean isUpdateTtl() {
		return updateTtl;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public void setTtlInSec(long ttlInSec) {
		this.ttlInSec = ttlInSec;
	}
	
	public void setUpdateTtl(boolean updateTtl) {
		this.updateTtl = updateTtl;
	}
}
