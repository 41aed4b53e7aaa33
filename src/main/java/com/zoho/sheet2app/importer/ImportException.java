/*
 * Checked exception that carries an ImportErrorType with its message and cause, so callers can
 * branch on the error kind through getError.
 */
package com.zoho.sheet2app.importer;

public class ImportException extends Exception {

	private com.zoho.sheet2app.importer.ImportErrorType errorType;
	
	public ImportException(Throwable t, String message, com.zoho.sheet2app.importer.ImportErrorType errorType) {
		super(message, t);
		this.errorType = errorType;
	}
	
	public ImportException(Throwable t, com.zoho.sheet2app.importer.ImportErrorType errorType) {
		// With no message given, the text is a fixed prefix followed by the error type's string
		// form.
		super("Import Exception : "+errorType,t);
		this.errorType = errorType;
	}

	public com.zoho.sheet2app.importer.ImportErrorType getError() {
		return errorType;
	}
	
}
