/*
 * Stand-in for the machine-learning library's checked exception (com.zlabs.ml), which no registry
 * serves.
 */
package com.zlabs.ml.util;

public class MLException extends Exception {

	public MLException(String message, Throwable cause) {
		super(message, cause);
	}
}
