/*
 * Stand-in for the security filter's uploaded file (com.adventnet.iam.security), which no registry
 * serves. SecurityFilter makes one per file part of a multipart request; the file is a temporary
 * copy that lives until the request ends.
 */
package com.adventnet.iam.security;

import java.io.File;
import java.util.Map;

public class UploadedFileItem {

	private final String fileName;
	private final Map<String, String> headerFields;
	private final File uploadedFile;

	UploadedFileItem(String fileName, Map<String, String> headerFields, File uploadedFile) {
		this.fileName = fileName;
		this.headerFields = headerFields;
		this.uploadedFile = uploadedFile;
	}

	/**
	 * The name the client gave the file.
	 */
	public String getFileName() {
		return fileName;
	}

	public long getFileSize() {
		return uploadedFile.length();
	}

	/**
	 * The headers of the part, e.g. "Content-Disposition" and "Content-Type".
	 */
	public Map<String, String> getHeaderFields() {
		return headerFields;
	}

	public File getUploadedFile() {
		return uploadedFile;
	}
}
