/*
 * Stand-in for the provisioning service's settings decryption (com.adventnet.sas.provisioning),
 * which no registry serves. Settings here are kept in plain text, so a value decrypts to itself.
 */
package com.adventnet.sas.provisioning;

public class Configuration {

	public static String decrypt(String encrypted) throws Exception {
		return encrypted;
	}
}
