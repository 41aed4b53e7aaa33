/*
 * Holds the bucket name on top of the organization kept by StratusOperationParameters, plus an
 * encryption id and an encryption flag. The two-argument constructor leaves encryption off; the
 * three-argument one turns it on and stores the id. Subclasses build on this class, and
 * isEncryptionEnabled reports encryption only when the global SheetAppConstants.ENABLE_ENCRYPTION
 * switch also allows it.
 */
package com.zoho.sheet2app.stratus.operation.parameters;

import com.zoho.sheet2app.service.constants.SheetAppConstants;

public class BucketOperationParameters extends StratusOperationParameters {
	
	private String bucketName;
	
	/**
	 * Stays 0 unless the three-argument constructor or setEncryptionId assigns it.
	 */
	private long encryptionId;
    private boolean encryptionEnabled;
    
	public BucketOperationParameters(String organizationName, String bucketName) {
		super(organizationName);
		this.bucketName = bucketName;
		encryptionEnabled = false;
	}
	
	public BucketOperationParameters(String organizationName, String bucketName, long encryptionId) {
		super(organizationName);
		this.bucketName = bucketName;
		encryptionEnabled = true;
		this.encryptionId = encryptionId;
	}
	
	public String getBucketName() {
		return bucketName;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}

	@Override
	public String toString() {
		// Appends "::" and the bucket name to the parent's text, so subclasses extend the chain
		// one segment at a time; a null bucketName makes concat throw NullPointerException.
		return super.toString().concat("::").concat(bucketName);
	}

	public long getEncryptionId() {
		return encryptionId;
	}

	public void setEncryptionId(long encryptionId) {
		this.encryptionId = encryptionId;
	}

	/**
     * @return the encryptionEnabled
     */
    public boolean isEncryptionEnabled() {
        // Both the instance flag and the global constant must be true; when the constant is false,
        // this returns false whatever the constructors or setter stored.
        return encryptionEnabled && SheetAppConstants.ENABLE_ENCRYPTION;
    }

    /**
     * @param encryptionEnabled
     *        the encryptionEnabled to set
     */
    public void setEncryptionEnabled(boolean encryptionEnabled) {
        
        this.encryptionEnabled = encryptionEnabled;
    }
	
}
