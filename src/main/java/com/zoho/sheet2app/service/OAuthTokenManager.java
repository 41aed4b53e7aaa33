/*
 * Caches the signed-in user's access tokens per refresh token in a process-wide map, and fetches a
 * new one from the accounts server once the stored expiry has passed.
 */
package com.zoho.sheet2app.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Access tokens of the signed-in user for the calls that are sent with OAuth only. A token is got
 * from the accounts server with the user's refresh token and reused until shortly before it
 * expires.
 */
public class OAuthTokenManager {

	private static final String[] SCOPE = { "creatorapi.ALL" };

	/**
	 * Refresh token to {access token, expiry in epoch milliseconds}.
	 */
	private static final Map<String, Object[]> TOKENS = new ConcurrentHashMap<>();

	public static String getToken() throws Exception {
		String refreshToken = OAuthUtil.getRefreshTokenForUser(SCOPE);
		Object[] token = TOKENS.get(refreshToken);
		// A token is fetched when nothing is cached or its expiry is past; two threads may both
		// fetch, and the later put wins.
		if (token == null || (long) token[1] < System.currentTimeMillis()) {
			JSONObject response = new JSONObject(OAuthUtil.getAccessFromRefreshToken(refreshToken));
			if (!response.has("access_token")) {
				throw new Exception("No access token from refresh token: " + response.optString("error"));
			}
			// The expiry is cut by OAUTHTOKEN_EXPIRY_TIME_LIMIT seconds: with expires_in 3600 and
			// a limit of 300, the token is kept for 3300 s.
			long expiresIn = response.optLong("expires_in", 0) - OAuthUtil.OAUTHTOKEN_EXPIRY_TIME_LIMIT;
			token = new Object[] { response.getString("access_token"), System.currentTimeMillis() + expiresIn * 1000 };
			TOKENS.put(refreshToken, token);
		}
		return (String) token[0];
	}
}
