/*
 * Adds an element name to the container-level parameters, naming one element inside a container.
 * The encryption constructor calls the three-argument container constructor, then turns encryption
 * on and stores the id through the inherited setters.
 */
package com.zoho.sheet2app.stratus.operation.parameters;

public class ContainerElementParameters extends ContainerOperationParameters {
	
	private String elementName;
	
	public ContainerElementParameters(String organizationName, String bucketName, 
			String containerName, String elementName) {
		super(organizationName, bucketName, containerName);
		this.elementName = elementName;
	}
	
	public ContainerElementParameters(String organizationName, String bucketName, 
            String containerName, String elementName,long encryptionId) {
        super(organizationName, bucketName, containerName);
        // The parent constructor used here takes no encryption id, so encryption is set afterwards
        // through the setters.
        this.setEncryptionEnabled(true);
        this.setEncryptionId(encryptionId);
        this.elementName = elementName;
}

	public String getElementName() {
		return elementName;
	}

	public void setElementName(String elementName) {
		this.elementName = elementName;
	}

	@Override
	public String toString() {
		// The resulting text ends with the element name; a null name makes concat throw
		// NullPointerException.
		return super.toString().concat("::").concat(elementName);
	}
	
}
