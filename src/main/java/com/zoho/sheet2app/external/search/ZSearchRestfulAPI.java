/*
 * Sends CSV records to the search service's import endpoint. importRecords builds the URL, adds an
 * IAM ticket, a signature and the primary-key field as parameters, attaches the headers from
 * addMandatoryHeaders, and POSTs the CSV as the body, returning the JSON reply.
 */
package com.zoho.sheet2app.external.search;

import com.adventnet.iam.security.SecurityUtil;
import com.zoho.sheet2app.httpClient.SheetAppHTTPClient;
import com.zoho.sheet2app.httpClient.SheetAppHTTPClientUtils;
import com.zoho.sheet2app.service.IAMApiWrapper;
import com.zoho.sheet2app.service.constants.SheetAppConstants;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ZSearchRestfulAPI {

	private static final Logger LOGGER = Logger.getLogger( ZSearchRestfulAPI.class.getName());
	private static final String ZOHO_REMOTE_USER_IP = "Z-SIGNED_REMOTE_USER_IP";
	private static final String ZOHO_USER_AGENT   = "Z-USERAGENT";

	public static JSONObject importRecords( String appId, String dsName, int uniqueCol, String csvData, String primaryKey,
		String isCatalyst, String environment, String projectId ) throws Exception {

		// The placeholders are filled with form-encoded values whose + is turned into %20, because
		// a plus in a path is not read as a space; an app id of my app becomes my%20app.
		String url = SheetAppConstants.ZSEARCH_URL + SheetAppConstants.ZSEARCH_IMPORT_DATA_API_URL;
			   // A configured URL without a scheme is reached over https.
			   url = url.replace( "{appId}", URLEncoder.encode( appId, "UTF-8" ).replace( "+", "%20" ) ).replace( "{dsId}", URLEncoder.encode( dsName, "UTF-8" ).replace( "+", "%20" ) );
			   url = url.contains( "://" ) ? url : "https://".concat( url );

		Map<String, String> params = new HashMap<String, String>();

	    String ticket  = IAMApiWrapper.getTicket();
	    params.put( "ticket" , ticket );
	    params.put( "iscsignature", SecurityUtil.sign() );
		params.put( "object_id_field", primaryKey );
		// The three optional platform parameters are sent only when the caller passed them.
		if ( isCatalyst != null ) {
			params.put( ZSEParameters.IS_CATALYST, isCatalyst );
		}
		if ( environment != null ) {
			params.put( ZSEParameters.ENVIRONMENT, environment );
		}
		if ( projectId != null ) {
			params.put( ZSEParameters.PROJECT_ID, projectId );
		}

		SheetAppHTTPClient client = new SheetAppHTTPClient( url, SheetAppHTTPClient.Method.POST, params, addMandatoryHeaders ( null  ), csvData );
		return SheetAppHTTPClientUtils.send(client).getResponse();
		
	}

	public static Map<String, String> addMandatoryHeaders(Map<String, String> headers) {
		// A null map is replaced by a new one; otherwise the caller's map is filled in place and
		// returned.
		if (headers == null) {
			headers = new HashMap<String, String>();

		}
		try {
			headers.put( ZOHO_REMOTE_USER_IP, IAMApiWrapper.generateRemoteUserIPSignature() );
			headers.put( ZOHO_USER_AGENT, IAMApiWrapper.getUserAgent());
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while generating IP signature", e);
		}
		return headers;
	}
}
