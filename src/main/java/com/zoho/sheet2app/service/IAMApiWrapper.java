/*
 * Reads the current user, ticket and request from the IAM library and issues OAuth tokens for that
 * user. Each method fetches the current context from IAMUtil on each call, and nothing is cached.
 * The two token methods combine the internal client id, the current user's zuid parsed as a long,
 * and the current service name.
 */
package com.zoho.sheet2app.service;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthAPI;
import com.adventnet.iam.User;
import com.zoho.sheet2app.service.constants.SheetAppConstants;

public class IAMApiWrapper {
	
	/**
	 * Gives null when no user is bound to the current request.
	 */
	public static String getZuid() {
		User user = IAMUtil.getCurrentUser(); 
		if(user != null) {
			return user.getZuid();
		} 
		return null;
	}
	
	/**
	 * Gives -1 when there is no current user.
	 */
	public static long getZoid() {
		User user = getUser(); 
		if(user != null) {
			return user.getZOID();
		} 
		return -1;
	}
	
	/**
	 * Full name of the current user; null when there is none.
	 */
	public static String getUserName() {
		User user = getUser();
		if(user != null) {
			return user.getFullName();
		}
		return null;
	}

	/**
	 * Primary e-mail address of the current user; null when there is none.
	 */
	public static String getUserEmail() {
		User user = getUser();
		if(user != null) {
			return user.getPrimaryEmail();
		}
		return null;
	}

	/**
	 * The caller must pass a non-null user.
	 */
	public static String getZuid(User user) {
		return user.getZuid();
	}
	
	public static String getTicket() {
		return IAMUtil.getCurrentTicket();
	}
	
	public static User getUser() {
		return IAMUtil.getCurrentUser();
	}
	
	/**
	 * There is no null check, so this needs a current user.
	 */
	public static String getTimezone() {
		return IAMUtil.getCurrentUser().getTimezone();
	}
	
	public static String getServiceName() {
		return IAMProxy.getInstance().getCurrentServiceName();
	}
	
	public static String generateRemoteUserIPSignature() throws Exception { 
		return IAMUtil.generateRemoteUserIPSignature(IAMUtil.getCurrentRequest());	
	}
	
	public static String getUserAgent() {
		return IAMUtil.getUserAgent(IAMUtil.getCurrentRequest());
	}
	
	/**
	 * If there is no current user, getZuid gives null and Long.parseLong(null) throws
	 * NumberFormatException before any IAM call.
	 */
	public static String getRefreshToken(String[] scope) throws NumberFormatException, IAMException {
		OAuthAPI authApi = IAMProxy.getInstance().getOAuthAPI();
		return authApi.generateUserOAuthRefreshTokenbyTicket(SheetAppConstants.INTERNAL_OAUTH_CLIENT_ID, Long.parseLong(getZuid()), scope, getServiceName(), null, null);
	}
	
	/**
	 * Exchanges the given refresh token for an access token; the zuid rule of getRefreshToken
	 * applies here as well.
	 */
	public static String getAccessToken(String refreshToken) throws NumberFormatException, IAMException {
		OAuthAPI authApi = IAMProxy.getInstance().getOAuthAPI();
		return authApi.generateInternalOAuthAccessToken(SheetAppConstants.INTERNAL_OAUTH_CLIENT_ID, Long.parseLong(getZuid()), refreshToken, getServiceName(), null, null);
	}
	
}
