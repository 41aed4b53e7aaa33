/*
 * Push states; Workspace stores them by name(), so renaming a constant breaks statuses already
 * stored.
 */
package com.zoho.sheet2app.upload;

/**
 * Push state of a large-file workspace and of each of its sheets. Kryo writes it by ordinal, so
 * new states go at the end.
 */
public enum MigrationStatus {
	STARTED,
	PAUSE,
	STOP,
	RESET,
	SUCCESS;
}
