/*
 * Stand-in for the security filter's antivirus scanner (com.adventnet.iam.security.antivirus),
 * which no registry serves. There is no scanner here: every scan reports the bytes clean.
 */
package com.adventnet.iam.security.antivirus;

import com.adventnet.iam.security.SecurityFilterProperties;

public class Agent {

	/**
	 * True when a virus is found; never, here.
	 */
	public static boolean nonPersistentScanForByte(byte[] bytes, SecurityFilterProperties properties) {
		return false;
	}
}
