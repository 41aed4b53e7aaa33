/*
 * Extends the bucket parameters with an object name and a serialize flag that defaults to true.
 * The four-argument constructor goes through the bucket constructor that turns encryption on; the
 * three-argument one leaves encryption off. toString appends the object name after the bucket
 * chain.
 */
package com.zoho.sheet2app.stratus.operation.parameters;

public class ObjectOperationParameters extends BucketOperationParameters {
	
	private String objectName;
	private boolean serialize = true;

	public ObjectOperationParameters(String organizationName, 
			String bucketName, String objectName) {
		super(organizationName, bucketName);
		this.setObjectName(objectName);
	}

	public ObjectOperationParameters(String organizationName, 
            String bucketName, String objectName,long encryptionId) {
        super(organizationName, bucketName,encryptionId);
        this.setObjectName(objectName);
}
	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}
	
	@Override
	public String toString() {
		// Produces text ending in "::" plus the bucket name, then "::" plus the object name; a
		// null objectName makes concat throw NullPointerException.
		return super.toString().concat("::").concat(objectName);
	}

	public boolean isSerialize() {
		return serialize;
	}

	public void setSerialize(boolean serialize) {
		this.serialize = serialize;
	}
}
