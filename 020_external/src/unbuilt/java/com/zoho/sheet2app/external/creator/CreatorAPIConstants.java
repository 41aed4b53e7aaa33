/*
 * Collects public static final string constants so callers share one spelling of each key; the
 * class has no state or logic. DELETE_APPLINKNAME and APPLINKNAME differ only in letter case, so
 * in a case-sensitive lookup one cannot stand in for the other.
 */
package com.zoho.sheet2app.external.creator;

public class CreatorAPIConstants {
    public static final String APPLINKNAME = "applinkname";
    public static final String DELETE_APPLINKNAME = "appLinkName";  // to match with the delete API's request parameter
    public static final String CREATORAPI = "creatorapi";
    public static final String SCOPE = "scope";
    public static final String TICKET = "ticket";
    public static final String AUTHTOKEN = "authtoken";
    public static final String AUTHORIZATION = "Authorization";
    public static final String FROMSERVICE = "fromService";
    public static final String USERNAME = "userName";
    public static final String GDOCID = "gdocId";
    public static final String SHARED_BY = "sharedBy";

    public static final String ISC_SIGNATURE = "iscsignature";
}
