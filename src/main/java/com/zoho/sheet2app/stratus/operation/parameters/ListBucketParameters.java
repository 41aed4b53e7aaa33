/*
 * Filter values for listing an organization's buckets.
 */
package com.zoho.sheet2app.stratus.operation.parameters;

/**
 * Lists the organization's buckets; a creation or update time keeps only the buckets created or
 * updated after it (epoch milliseconds).
 */
public class ListBucketParameters extends StratusOperationParameters {

	/**
	 * Both stay null until their setters are called; because the fields are boxed, null and 0 are
	 * distinct values here.
	 */
	private Long createdAt;
	private Long updatedAt;

	public ListBucketParameters(String organizationName) {
		super(organizationName);
	}

	public Long getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Long createdAt) {
		this.createdAt = createdAt;
	}

	public Long getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(Long updatedAt) {
		this.updatedAt = updatedAt;
	}
}
