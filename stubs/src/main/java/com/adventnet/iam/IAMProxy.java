/*
 * Stand-in for the sign-in service's client facade (com.adventnet.iam), which no registry serves.
 * The service name is the Configuration key iam.service.name.
 */
package com.adventnet.iam;

import com.zoho.conf.Configuration;

public class IAMProxy {

	private static final IAMProxy INSTANCE = new IAMProxy();
	private final OAuthAPI oauthAPI = new OAuthAPI();

	public static IAMProxy getInstance() {
		return INSTANCE;
	}

	public String getCurrentServiceName() {
		return Configuration.getString("iam.service.name");
	}

	public OAuthAPI getOAuthAPI() {
		return oauthAPI;
	}
}
