/*
 * Keeps one OAuth refresh token per user in Redis under "SHEET2APP:Oauth:" plus the zuid, with
 * RedisHelper adding its own prefix. The token getters first read the saved token, and only if
 * none is found mint one through IAMApiWrapper and store it with no expiry. The access-token
 * getters then exchange that refresh token through IAM. If storing a fresh token fails, it is
 * revoked and the error rethrown. revokeRefreshTokenForUser posts to the accounts revoke endpoint
 * and then tries to delete the stored key.
 */
package com.zoho.sheet2app.service;

import com.adventnet.iam.User;
import com.zoho.sheet2app.redis.RedisHelper;
import com.zoho.sheet2app.service.constants.SheetAppConstants;
import com.zoho.sheet2app.util.httpClient.SheetAppHTTPClient;
import com.zoho.sheet2app.util.httpClient.SheetAppHTTPClientUtils;

import java.util.LinkedHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OAuthUtil {

	private static final Logger LOGGER = Logger.getLogger(OAuthUtil.class.getName());

	public static final String OAUTHTOKEN_KEY_PREFIX = "SHEET2APP:Oauth:";
	
	/**
	 * 5 * 60 = 300 seconds.
	 */
	public static final long OAUTHTOKEN_EXPIRY_TIME_LIMIT = 5 * 60; // 5 mins

	/**
	 * Reads the same key the refresh token is saved under. Errors are logged and turned into null.
	 */
	public static String getSavedOauthtokenForUser() {
		
		try {
			String key = OAuthUtil.getOauthStorageKey(null);
			return RedisHelper.get(key);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Unable to fetch saved OAuthtoken");
		}
		return null;
	}
	
	/**
	 * Builds the key like getOauthStorageKey; with no current user it is the bare prefix. Gives 0
	 * on a Redis error or in in-memory mode.
	 */
	public static long getTTLOfToken() {
		
		String key = OAUTHTOKEN_KEY_PREFIX;
		User user = IAMApiWrapper.getUser();
		
		if (user != null) {
			String zuid = IAMApiWrapper.getZuid(user);
			key += zuid;
		}
		
		try {
			return RedisHelper.ttl(key);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Unable to fetch saved OAuthtoken" + key);
		}
		return 0;
		
	}
	
	/**
	 * Posts the refresh-token grant as form parameters and returns the raw response body without
	 * parsing it.
	 */
	public static String getAccessFromRefreshToken(String refreshToken) throws Exception{
		String url = SheetAppConstants.OAUTH_ACCOUNTS_URL + "/oauth/v2/token";
		
		LinkedHashMap<String,String> params = new LinkedHashMap<>();
		params.put("refresh_token", refreshToken);
		params.put("client_id", SheetAppConstants.OAUTH_CLIENT_ID);
		params.put("client_secret", SheetAppConstants.OAUTH_CLIENT_SECRET);
		params.put("redirect_uri", SheetAppConstants.OAUTH_REDIRECT_URI);
		params.put("grant_type", "refresh_token");
		
		SheetAppHTTPClient client = new SheetAppHTTPClient(url,SheetAppHTTPClient.Method.POST,params);
		String resp = SheetAppHTTPClientUtils.send(client);
		
		return resp;
	}
	
	/**
	 * The current user's zuid wins over the argument, which is used only when there is no current
	 * user; a null argument then yields "SHEET2APP:Oauth:null".
	 */
	public static String getOauthStorageKey(String userZuid) {
		String key = OAUTHTOKEN_KEY_PREFIX;
		User user = IAMApiWrapper.getUser();
		
		
		if (user != null) {
			String zuid = IAMApiWrapper.getZuid();
			key += zuid;
		} else {
			// no current user: fall back to the given zuid
			key += userZuid;
		}
		
		return key;
	}

	/**
	 * Exceptions are swallowed, so a Redis failure looks like "no saved token" and leads callers
	 * to mint a new one.
	 */
	private static String getSavedRefreshTokenForUser() {
		
		try {
			String key = OAuthUtil.getOauthStorageKey(null);
			return RedisHelper.get(key);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Unable to fetch saved RT");
		}
		
		return null;
	}

	/**
	 * Expiry -1 keeps the token until revokeRefreshTokenForUser deletes the key.
	 */
	private static void saveRefreshTokenForUser(String refreshToken) throws Exception {
		
		try {
			String key = OAuthUtil.getOauthStorageKey(null);
			RedisHelper.set(key, refreshToken, -1);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Unable to save RT");
			LOGGER.log(Level.SEVERE, "Revoking RT since exception in storage");
			
			// Null ticket and zuid make the revoke use the current ticket and the current user's
			// key.
			revokeRefreshTokenForUser(refreshToken, null, null);
			
			throw e;
		}
	}
	
	public static String getAccessTokenForUser() throws Exception {
		
		try {
			String refreshToken = getSavedRefreshTokenForUser();
			// This overload always requests this single fixed scope.
			String[] scope = { "zlabsml.mltools.ALL" };
			if (refreshToken == null) {
				refreshToken = IAMApiWrapper.getRefreshToken(scope);
				saveRefreshTokenForUser(refreshToken);
			}
			String accessToken = IAMApiWrapper.getAccessToken(refreshToken);
			return accessToken;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Unable to fetch access token", e);
			throw e;
		}
	}
	
	public static String getRefreshTokenForUser(String[] scope) throws Exception {
		
		try {
			// A saved token is returned as is; the scope argument matters only when a new token
			// must be minted.
			String refreshToken = getSavedRefreshTokenForUser();
			
			if (refreshToken == null) {
				refreshToken = IAMApiWrapper.getRefreshToken(scope);
				saveRefreshTokenForUser(refreshToken);
			}
			
			return refreshToken;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Unable to fetch access token", e);
			throw e;
		}
	}
	
	public static String getAccessTokenForUser(String[] scope) throws Exception {
		
		try {
			String refreshToken = getSavedRefreshTokenForUser();
			
			if(refreshToken == null) {
				refreshToken = IAMApiWrapper.getRefreshToken(scope);
				saveRefreshTokenForUser(refreshToken);
			}
			
			String accessToken = IAMApiWrapper.getAccessToken(refreshToken);
			return accessToken;
		}
		catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Unable to fetch access token", e);
			throw e;
		}
	}

	/**
	 * A null refreshToken is looked up in Redis by zuid, and a null ticket falls back to the
	 * current one. Every exception is logged at INFO and swallowed, so callers never see a
	 * failure.
	 */
	public static void revokeRefreshTokenForUser(String refreshToken, String ticket, String zuid) {
		
		long t1 = System.currentTimeMillis();

		try {
			
			if (refreshToken == null) {
				refreshToken = RedisHelper.get(OAuthUtil.getOauthStorageKey(zuid));
			}
			
			if (refreshToken != null) {
				
				LOGGER.log(Level.INFO, "SHEET2APP::Revoking RT...");
				
				String url = SheetAppConstants.OAUTH_ACCOUNTS_URL + "/oauth/v2/token/revoke";

				LinkedHashMap<String, String> params = new LinkedHashMap<>();
				params.put("token", refreshToken);
				if (ticket == null) {
					params.put("ticket", IAMApiWrapper.getTicket());
				}
				else {
					params.put("ticket", ticket);
				}

				SheetAppHTTPClient client = new SheetAppHTTPClient(url, SheetAppHTTPClient.Method.POST, params);
				String response = SheetAppHTTPClientUtils.send(client);

				LOGGER.log(Level.INFO, "SHEET2APP::Revoke RT::" + response);

				// The elapsed milliseconds are appended directly after the text.
				String msg = "Time taken for revoking RT" + (System.currentTimeMillis() - t1);
				LOGGER.log(Level.INFO, msg);
			}
		} catch (Exception e) {
			LOGGER.log(Level.INFO, "SHEET2APP::Exception while revoking RT");
		} finally {
			try {
				// The key is deleted whenever a token was known, even if the HTTP revoke threw;
				// when nothing was found in Redis, nothing is deleted.
				if (refreshToken != null) {
					String key = OAuthUtil.getOauthStorageKey(zuid);
					LOGGER.log(Level.INFO, "SHEET2APP::OAuth key deleted::" + key);
					RedisHelper.del(key);
				}
			} catch(Exception e) {
				LOGGER.log(Level.INFO, "SHEET2APP::Exception while deleting RT from redis");
			}
		}
	}
}
