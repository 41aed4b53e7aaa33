/*
 * Stand-in for the security filter's exception (com.adventnet.iam.security), which no registry
 * serves. It carries an error code such as "MULTIPART_PARSE_FAILED".
 */
package com.adventnet.iam.security;

public class IAMSecurityException extends RuntimeException {

	private final String errorCode;

	public IAMSecurityException(String errorCode, Throwable cause) {
		super(errorCode, cause);
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}
}
