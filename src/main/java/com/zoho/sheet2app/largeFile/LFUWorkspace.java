/*
 * Describes one upload together with its push status, and is stored as one Kryo value.
 */
package com.zoho.sheet2app.largeFile;

import com.zoho.sheet2app.upload.MigrationStatus;

/**
 * A large-file upload of one import (jkey): the uploaded file, its name and text encoding, and the
 * push status. Registered with Kryo (KryoUtils), so its fields stay plain; LFUWorkspaceUtils
 * stores it.
 */
public class LFUWorkspace {

	private String fileName;
	private String encoding;
	private LFUFile file;
	private MigrationStatus migrationStatus;

	/**
	 * Sets the name, the encoding and the file together, so the name and encoding always belong to
	 * the file set with them.
	 */
	public void setFile(String fileName, String encoding, LFUFile file) {
		this.fileName = fileName;
		this.encoding = encoding;
		this.file = file;
	}

	public String getFileName() {
		return fileName;
	}

	public String getEncoding() {
		return encoding;
	}

	public LFUFile getFile() {
		return file;
	}

	public MigrationStatus getMigrationStatus() {
		return migrationStatus;
	}

	/**
	 * Set separately from the file, so the status can change while the uploaded file stays the
	 * same.
	 */
	public void setMigrationStatus(MigrationStatus migrationStatus) {
		this.migrationStatus = migrationStatus;
	}
}
