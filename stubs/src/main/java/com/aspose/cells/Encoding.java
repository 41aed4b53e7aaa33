package com.aspose.cells;

/*
 * Stands in for com.aspose.cells.Encoding of the commercial spreadsheet library: a replacement
 * written on java.nio charsets, with only the members this project calls.
 */

import java.nio.charset.Charset;

public class Encoding {

	final Charset charset;

	private Encoding(Charset charset) {
		this.charset = charset;
	}

	/** The encoding of that name, or null when the name is unknown. */
	public static Encoding getEncoding(String name) {
		try {
			return new Encoding(Charset.forName(name));
		}
		catch (IllegalArgumentException e) {
			return null;
		}
	}
}
