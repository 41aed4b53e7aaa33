package com.aspose.cells;

/*
 * Stands in for com.aspose.cells.CellsException of the commercial spreadsheet library: a
 * replacement written for this project. Codes: 4 the file is corrupt or of a format that cannot
 * be read, 8 the file is password protected.
 */

public class CellsException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	static final int FILE_CORRUPTED = 4;
	static final int PASSWORD_PROTECTED = 8;

	private final int code;

	CellsException(int code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
