/*
 * Holds the object key and optional MIME type of a shared file, and converts it to and from {name,
 * mime} JSON.
 */
package com.zoho.sheet2app.bigdata.fileshare;

import org.json.JSONObject;

/**
 * A file shared through object storage, named by its object key. Its JSON form ({name, mime}) is
 * what is handed to the party that reads it, and build turns it back into a SharedFile.
 */
public class SharedFile {

	private String name;
	private String mime;

	public SharedFile(String name) {
		this.name = name;
	}

	public static SharedFile build(JSONObject json) {
		// name is required, since getString throws JSONException when it is missing. A missing
		// mime gives null.
		SharedFile file = new SharedFile(json.getString("name"));
		file.setMIME(json.optString("mime", null));
		return file;
	}

	public String getName() {
		return name;
	}

	public void setMIME(String mime) {
		this.mime = mime;
	}

	public JSONObject getAsJson() {
		// When mime is null, org.json leaves the key out, and build reads it back as null.
		return new JSONObject().put("name", name).put("mime", mime);
	}
}
