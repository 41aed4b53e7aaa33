/*
 * Names an object to delete from a bucket, with an optional prefix that stays null unless the
 * four-argument constructor or setPrefix supplies it.
 */
package com.zoho.sheet2app.stratus.operation.parameters;

public class DeleteObjectParameters extends ObjectOperationParameters {
	private String prefix;

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public DeleteObjectParameters(String organizationName, String bucketName, 
			String objectName) {
		super(organizationName, bucketName, objectName);
	}
	
	public DeleteObjectParameters(String organizationName, String bucketName, 
			String objectName, String prefix) {
		super(organizationName, bucketName, objectName);
		this.prefix = prefix;
	}
	
}
