/*
 * Carries what an element upload into a container needs: the inherited organization, bucket,
 * container and element names, plus the raw bytes, a content type, a content length and a time to
 * live. Both constructors default the time to live; the second also passes an encryption id up so
 * the parent turns encryption on. The content type stays null and the length stays 0 until their
 * setters are called.
 */
package com.zoho.sheet2app.stratus.operation.parameters;

public class AddContainerElementParameters extends ContainerElementParameters {
	
	private String contentType;
	private long contentLength;
	private byte[] elementData;
	private long ttlInSec;
	
	public AddContainerElementParameters(String organizationName, String bucketName, String containerName,
		String elementName, byte[] elementData) {
		super(organizationName, bucketName, containerName, elementName);
		this.elementData = elementData;
		
		// The product is 129600 seconds; setTtlInSec can replace it after construction.
		ttlInSec = 36 * 3600; //1.5 day;
	}
	
	public AddContainerElementParameters(String organizationName, String bucketName, String containerName,
			String elementName, byte[] elementData, long encryptionId) {
			super(organizationName, bucketName, containerName, elementName, encryptionId);
			this.elementData = elementData;
			
			ttlInSec = 36 * 3600; //1.5 day;
		}

	public long getContentLength() {
		return contentLength;
	}

	public String getContentType() {
		return contentType;
	}

	/**
	 * Hands back the stored array itself, the same reference the constructor or setter received,
	 * so changes made through it are seen here.
	 */
	public byte[] getElementData() {
		return elementData;
	}
	
	public long getTtlInSec() {
		return ttlInSec;
	}

	public void setContentLength(long contentLength) {
		this.contentLength = contentLength;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setElementData(byte[] elementData) {
		this.elementData = elementData;
	}

	public void setTtlInSec(long ttlInSec) {
		this.ttlInSec = ttlInSec;
	}
}
