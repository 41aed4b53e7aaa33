/*
 * Stand-in for the sign-in service's OAuth token calls (com.adventnet.iam), which no registry
 * serves. Tokens are opaque strings: a refresh token is the signature of the user id and the
 * scopes, an access token the signature of its refresh token (see SecurityUtil.sign).
 */
package com.adventnet.iam;

import com.adventnet.iam.security.SecurityUtil;

public class OAuthAPI {

	public String generateUserOAuthRefreshTokenbyTicket(String clientId, long zuid, String[] scopes, String serviceName, String arg4, String arg5) throws IAMException {
		return "1000." + SecurityUtil.sign(zuid + ":" + String.join(",", scopes));
	}

	public String generateInternalOAuthAccessToken(String clientId, long zuid, String refreshToken, String serviceName, String arg4, String arg5) throws IAMException {
		return "1000." + SecurityUtil.sign(zuid + ":" + refreshToken);
	}
}
