/*
 * Gives the organization and time to live that the file-share clients pass to storage, both fixed
 * constants, and holds the caller's OAuth token.
 */
package com.zoho.sheet2app.bigdata.fileshare;

import com.zoho.sheet2app.stratus.StratusConstants;

/**
 * Where shared files are kept: the Sheet2App dataspace, in the bucket of the user who shares
 * them, for TTL_LFU seconds. The OAuth token the caller got for the storage scope goes with the
 * setting; the storage calls of StratusUtils do not take one.
 */
public class StratusFileShareSetting {

	private String oauthToken;

	/**
	 * Returns this so the token can be set in the same expression that builds the setting.
	 */
	public StratusFileShareSetting setOAuthToken(String oauthToken) {
		this.oauthToken = oauthToken;
		return this;
	}

	public String getOrganizationName() {
		return StratusConstants.SHEET2APP_DATASPACE_NAME;
	}

	public long getTimeToLive() {
		return StratusConstants.TTL_LFU;
	}
}
