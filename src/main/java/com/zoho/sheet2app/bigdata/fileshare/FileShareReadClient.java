/*
 * Fetches a shared file's whole content from object storage and returns it as an in-memory stream.
 * It uses the same organization, the same per-user bucket of zuid and the same object key (the
 * file's name) that the write side uses.
 */
package com.zoho.sheet2app.bigdata.fileshare;

import com.zoho.sheet2app.stratus.StratusUtils;
import com.zoho.sheet2app.stratus.operation.StratusOperations;
import com.zoho.sheet2app.stratus.operation.parameters.ObjectOperationParameters;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a shared file's content back from object storage through StratusUtils.
 */
public class FileShareReadClient {

	private final StratusFileShareSetting setting;
	private final SharedFile file;
	private final String zuid;

	public FileShareReadClient(StratusFileShareSetting setting, SharedFile file, String zuid) {
		this.setting = setting;
		this.file = file;
		this.zuid = zuid;
	}

	public InputStream read() throws IOException {
		ObjectOperationParameters params = new ObjectOperationParameters(setting.getOrganizationName(),
				StratusUtils.getBucketName(zuid), file.getName());
		// Asks for the raw bytes rather than a serialized object, which is why the result is cast
		// to byte[] below.
		params.setSerialize(false);
		Object content = StratusUtils.executeOperation(StratusOperations.READ_OBJECT_CONTENT, params).getObject();
		// A missing object comes back as null content and is turned into an IOException that names
		// the file.
		if (content == null) {
			throw new IOException("Shared file " + file.getName() + " not found");
		}
		return new ByteArrayInputStream((byte[]) content);
	}
}
