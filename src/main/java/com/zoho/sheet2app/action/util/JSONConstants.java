/*
 * Holds key names shared by JSON response objects.
 */
package com.zoho.sheet2app.action.util;

public class JSONConstants {

	/*JSON Object Attributes*/

	public static final String TICKET 				= "ticket";
	public static final String MSG 					= "msg";
	public static final String ERROR 				= "error";

}
