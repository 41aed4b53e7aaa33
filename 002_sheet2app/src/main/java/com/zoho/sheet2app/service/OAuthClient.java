package com.zoho.sheet2app.service;

/**
 * A holder of OAuth credentials that hands out access tokens by scope.
 */
public interface OAuthClient {

	public String getAccessToken(String scope) throws Exception;

	/**
	 * Gives up the tokens handed out; they must not be used afterwards.
	 */
	public void close();
}
