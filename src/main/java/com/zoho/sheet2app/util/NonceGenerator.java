/*
 * Builds a URL-safe nonce from 16 SecureRandom bytes followed by the current time in milliseconds.
 * Both parts are Base64url-encoded without padding, and each call logs one line.
 */
package com.zoho.sheet2app.util;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NonceGenerator {

    private static final Logger LOGGER = Logger.getLogger(NonceGenerator.class.getName());

    public static String getNonce() {
        SecureRandom random = new SecureRandom();
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        Base64.Encoder enc = java.util.Base64.getUrlEncoder().withoutPadding();
        // 16 bytes encode to 22 characters and the 8-byte long to 11, so every nonce is 33
        // characters long.
        String value = enc.encodeToString(bytes)
                + enc.encodeToString(ByteBuffer.allocate(8).putLong(System.currentTimeMillis()).array());
        LOGGER.log(Level.INFO, "SHEETAPP:: Nonce generated.");
        return value;
    }
}
