/*
 * Stand-in for the security filter's settings of a web context (com.adventnet.iam.security), which
 * no registry serves. Only handed to the antivirus scan, which reads nothing from it.
 */
package com.adventnet.iam.security;

public class SecurityFilterProperties {

	public static SecurityFilterProperties getInstance(String context) {
		return new SecurityFilterProperties();
	}
}
