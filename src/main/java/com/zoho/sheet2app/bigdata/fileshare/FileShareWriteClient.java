/*
 * Stores a shared file's content as an object named after the file in the zuid's bucket, using the
 * setting's organization and time to live. The bucket is checked first and created when absent, so
 * a user's first share also sets up the bucket.
 */
package com.zoho.sheet2app.bigdata.fileshare;

import com.zoho.sheet2app.stratus.StratusUtils;
import com.zoho.sheet2app.stratus.operation.StratusOperations;
import com.zoho.sheet2app.stratus.operation.parameters.BucketOperationParameters;
import com.zoho.sheet2app.stratus.operation.parameters.CreateObjectParameters;

import java.io.IOException;
import java.io.InputStream;

/**
 * Writes a shared file's content into object storage through StratusUtils, creating the user's
 * bucket on first use.
 */
public class FileShareWriteClient {

	private final StratusFileShareSetting setting;
	private final SharedFile file;
	private final String zuid;

	public FileShareWriteClient(StratusFileShareSetting setting, SharedFile file, String zuid) {
		this.setting = setting;
		this.file = file;
		this.zuid = zuid;
	}

	public void write(InputStream stream) throws IOException {
		String bucket = StratusUtils.getBucketName(zuid);
		Object exists = StratusUtils.executeOperation(StratusOperations.IS_BUCKET_EXISTS,
				new BucketOperationParameters(setting.getOrganizationName(), bucket)).getObject();
		// Any answer other than Boolean TRUE, including null, is taken to mean the bucket is
		// missing.
		if (!Boolean.TRUE.equals(exists)) {
			StratusUtils.executeOperation(StratusOperations.CREATE_BUCKET, new BucketOperationParameters(setting.getOrganizationName(), bucket));
		}
		CreateObjectParameters params = new CreateObjectParameters(setting.getOrganizationName(), bucket, file.getName(),
				setting.getTimeToLive(), stream.readAllBytes());
		// Keeps the bytes as they are, which is the form FileShareReadClient reads back as byte[].
		params.setSerialize(false);
		StratusUtils.executeOperation(StratusOperations.CREATE_OBJECT, params);
	}
}
