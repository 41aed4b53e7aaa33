/*
 * Stand-in for the security filter's signing helper (com.adventnet.iam.security), which no registry
 * serves. Signatures are HMAC-SHA256, in hex, under the key of the Configuration key
 * security.sign.key.
 */
package com.adventnet.iam.security;

import com.zoho.conf.Configuration;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;

public class SecurityUtil {

	/**
	 * Signature for a call between services: "<service name>-<time in ms>-<HMAC of the two>".
	 */
	public static String sign() {
		String payload = Configuration.getString("iam.service.name") + "-" + System.currentTimeMillis();
		return payload + "-" + sign(payload);
	}

	public static String sign(String value) {
		String key = Configuration.getString("security.sign.key");
		if (key == null) {
			throw new IllegalStateException("security.sign.key is not set");
		}
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			return Hex.encodeHexString(mac.doFinal(value.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException("HMAC-SHA256 signing failed", e);
		}
	}
}
