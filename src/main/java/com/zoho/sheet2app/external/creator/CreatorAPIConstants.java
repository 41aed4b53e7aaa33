/*
 * Key names for Creator API calls, grouped as request inputs, header names, ID-generator options
 * and the ticket prefix. Each constant is only a string, and callers choose where it goes in a
 * request.
 */
package com.zoho.sheet2app.external.creator;

/*
constants related to creator API calls
 */
public class CreatorAPIConstants {

	// inputs to creator API calls
	public static final String APPLINKNAME = "applinkname";
	/**
	 * Spelled in camel case, unlike APPLINKNAME, so the two keys are not interchangeable.
	 */
	public static final String DELETE_APPLINKNAME = "appLinkName";
	public static final String CREATORAPI = "creatorapi";
	public static final String SCOPE = "scope";
	public static final String TICKET = "ticket";
	public static final String AUTHTOKEN = "authtoken";

	//headers
	public static final String AUTHORIZATION = "Authorization";
	public static final String FROMSERVICE = "fromService";
	public static final String USERNAME = "userName";
	public static final String GDOCID = "gdocId";
	public static final String SHARED_BY = "sharedBy";
	public static final String ISC_SIGNATURE = "iscsignature";
	public static final String EMAIL = "email";
	public static final String COMPONENTS = "components";

	//ID Generator
	public static final String REQUIRE_ID = "id_required";
	public static final String DEMO_USER_NAME = "demo_user_name";

	//formats
	public static final String ZOHO_TICKET = "Zoho-ticket ";

	/**
	 * Plain key strings for portal and user identifiers.
	 */
	public static final String PORTAL_ID = "portal_id";
	public static final String ZUID = "zuid";

}
