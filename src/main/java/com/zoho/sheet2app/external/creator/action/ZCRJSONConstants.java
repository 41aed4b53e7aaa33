/*
 * Shared key names; ERROR is the field the action manager writes its localized error messages
 * under.
 */
package com.zoho.sheet2app.external.creator.action;

/**
 * The Keys used in JSON
 *
 */
public class ZCRJSONConstants {

	public static final String ERROR = "error";
	
	public static final String MSG = "msg";
	
	public static final String TICKET = "ticket";
	
	public static final String AUTHORIZATION = "Authorization";
}
