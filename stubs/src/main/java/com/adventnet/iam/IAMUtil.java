/*
 * Stand-in for the sign-in service's request helpers (com.adventnet.iam), which no registry serves.
 * The security filter binds each request to its thread; while bound, the signed-in user is the one
 * of User and the ticket is the Configuration key iam.user.ticket. Threads started while handling a
 * request keep its user and ticket; outside any request there is no user.
 */
package com.adventnet.iam;

import com.adventnet.iam.security.SecurityUtil;
import com.zoho.conf.Configuration;

import javax.servlet.http.HttpServletRequest;

public class IAMUtil {

	private static final ThreadLocal<HttpServletRequest> REQUEST = new ThreadLocal<>();
	private static final InheritableThreadLocal<User> USER = new InheritableThreadLocal<>();

	/**
	 * Called by the security filter with the request it handles, and with null when it is done.
	 */
	public static void setCurrentRequest(HttpServletRequest request) {
		if (request == null) {
			REQUEST.remove();
			USER.remove();
		} else {
			REQUEST.set(request);
			USER.set(new User());
		}
	}

	public static User getCurrentUser() {
		return USER.get();
	}

	public static String getCurrentTicket() {
		return USER.get() != null ? Configuration.getString("iam.user.ticket") : null;
	}

	public static HttpServletRequest getCurrentRequest() {
		return REQUEST.get();
	}

	public static String generateRemoteUserIPSignature(HttpServletRequest request) throws Exception {
		return SecurityUtil.sign(request.getRemoteAddr());
	}

	public static String getUserAgent(HttpServletRequest request) {
		return request.getHeader("User-Agent");
	}
}
