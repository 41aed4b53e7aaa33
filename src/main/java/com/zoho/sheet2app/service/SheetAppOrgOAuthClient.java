/*
 * Gets and caches access tokens for the service's own account, one per scope, and revokes them all
 * on close. getAccessToken posts a client-credentials form to the token endpoint only when the
 * scope has no cached token. The token is then reused until close posts each one to the revoke
 * endpoint and empties the cache.
 */
package com.zoho.sheet2app.service;

import com.zoho.sheet2app.service.constants.SheetAppConstants;
import com.zoho.sheet2app.util.httpClient.SheetAppHTTPClient;
import com.zoho.sheet2app.util.httpClient.SheetAppHTTPClientUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * The service's own account: its tokens come from the accounts server by the client-credentials
 * grant of the OAuth client in the settings, one per scope, and close() revokes them.
 */
public class SheetAppOrgOAuthClient implements OAuthClient {

	private static final Logger LOGGER = Logger.getLogger(SheetAppOrgOAuthClient.class.getName());

	/**
	 * Maps scope to access token; getAccessToken fills it and close empties it.
	 */
	private final Map<String, String> tokens = new HashMap<>();

	@Override
	public String getAccessToken(String scope) throws IOException {
		String token = tokens.get(scope);
		if (token == null) {
			try {
				LinkedHashMap<String, String> params = new LinkedHashMap<>();
				params.put("client_id", SheetAppConstants.OAUTH_CLIENT_ID);
				params.put("client_secret", SheetAppConstants.OAUTH_CLIENT_SECRET);
				params.put("grant_type", "client_credentials");
				params.put("scope", scope);
				SheetAppHTTPClient client = new SheetAppHTTPClient(SheetAppConstants.OAUTH_ACCOUNTS_URL + "/oauth/v2/token", SheetAppHTTPClient.Method.POST, params);
				JSONObject response = new JSONObject(SheetAppHTTPClientUtils.send(client));
				if (!response.has("access_token")) {
					throw new IOException("No access token for scope " + scope + ": " + response.optString("error"));
				}
				token = response.getString("access_token");
			} catch (IOException e) {
				throw e;
			} catch (Exception e) {
				throw new IOException(e);
			}
			// Reached only with a token, so a failed fetch caches nothing and the next call tries
			// again.
			tokens.put(scope, token);
		}
		return token;
	}

	@Override
	public void close() {
		for (String token : tokens.values()) {
			try {
				LinkedHashMap<String, String> params = new LinkedHashMap<>();
				params.put("token", token);
				SheetAppHTTPClient client = new SheetAppHTTPClient(SheetAppConstants.OAUTH_ACCOUNTS_URL + "/oauth/v2/token/revoke", SheetAppHTTPClient.Method.POST, params);
				SheetAppHTTPClientUtils.send(client);
			} catch (Exception e) {
				LOGGER.log(Level.INFO, "SHEET2APP::Exception while revoking org token", e);
			}
		}
		// Cleared even when revokes failed, so a later getAccessToken fetches fresh tokens.
		tokens.clear();
	}
}
