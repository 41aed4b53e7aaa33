/*
 * Read-side view of a stored object: JSON metadata, a content stream, and creation and update
 * times.
 */
package com.zoho.sheet2app.stratus.storage;

import java.io.InputStream;

import org.json.JSONObject;

public interface FileObject {
	public JSONObject getMeta();

	public boolean hasMetaData();

	public InputStream getContent();

	public long getUpdatedAt();

	public long getCreatedAt();
}
