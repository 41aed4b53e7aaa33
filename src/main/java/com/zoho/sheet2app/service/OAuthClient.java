/*
 * Contract for token sources keyed by scope; close drops the checked exception of AutoCloseable,
 * so try-with-resources needs no extra catch.
 */
package com.zoho.sheet2app.service;

import java.io.IOException;

/**
 * A holder of OAuth credentials that hands out access tokens by scope.
 */
public interface OAuthClient extends AutoCloseable {

	public String getAccessToken(String scope) throws IOException;

	/**
	 * Gives up the tokens handed out; they must not be used afterwards.
	 */
	public void close();
}
