/*
 * Parameters for listing the keys of one bucket.
 */
package com.zoho.sheet2app.stratus.operation.parameters;

/**
 * Lists the object keys of a bucket, only those starting with the prefix when one is given.
 */
public class ListObjectParameter extends BucketOperationParameters {

	/**
	 * Null when the two-argument constructor is used; there is no setter, so the prefix is fixed
	 * at construction.
	 */
	private String prefix;

	public ListObjectParameter(String organizationName, String bucketName) {
		super(organizationName, bucketName);
	}

	public ListObjectParameter(String organizationName, String bucketName, String prefix) {
		super(organizationName, bucketName);
		this.prefix = prefix;
	}

	public String getPrefix() {
		return prefix;
	}
}
