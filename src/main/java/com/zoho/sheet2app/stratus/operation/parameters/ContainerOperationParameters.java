/*
 * Parameters that name a container inside an organization's bucket, with an optional time-to-live
 * in seconds and an optional sort property.
 */
package com.zoho.sheet2app.stratus.operation.parameters;

public class ContainerOperationParameters extends BucketOperationParameters {

	private String containerName;
	private long ttlInSec;
	private String sortBy;

	/**
	 * The TTL stays 0 unless given to the other constructor.
	 */
	public ContainerOperationParameters(String organizationName, String bucketName, String containerName) {
		super(organizationName, bucketName);
		this.containerName = containerName;
	}

	/**
	 * Same as the three-argument form, but with the TTL in seconds.
	 */
	public ContainerOperationParameters(String organizationName, String bucketName, String containerName, long ttlInSec) {
		super(organizationName, bucketName);
		this.containerName = containerName;
		this.ttlInSec = ttlInSec;
	}

	public String getContainerName() {
		return containerName;
	}

	public long getTtlInSec() {
		return ttlInSec;
	}

	/**
	 * The element property the elements are read in order of, such as "createdAt"; null for no
	 * order.
	 */
	public String getSortBy() {
		return sortBy;
	}

	public void setSortBy(String sortBy) {
		this.sortBy = sortBy;
	}

	@Override
	public String toString() {
		// Appends "::" and the container name to the parent's text; a null container name makes
		// concat throw NullPointerException.
		return super.toString().concat("::").concat(containerName);
	}
}
