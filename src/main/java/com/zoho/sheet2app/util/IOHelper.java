/*
 * Converts among strings, byte arrays and input streams, encoding strings as UTF-8 and reading
 * streams fully into memory.
 */
package com.zoho.sheet2app.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

public class IOHelper {

	public static InputStream stringToStream(String str) {
		return new ByteArrayInputStream((str).getBytes(StandardCharsets.UTF_8));
	}

	public static InputStream byteToStream(byte[] bytes) {
		return new ByteArrayInputStream(bytes);
	}
	
	public static byte[] streamToByes(InputStream input) throws IOException {
		try {
			return IOUtils.toByteArray(input);
		}catch(IOException e) {
			throw e;
		}finally {
			// Runs after both a successful read and a rethrown IOException, so the passed stream
			// ends up closed either way.
			input.close();
		}
	}
}
