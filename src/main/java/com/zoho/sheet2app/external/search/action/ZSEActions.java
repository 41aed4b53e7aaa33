/*
 * Implements the search-service actions that ZSEActionManager dispatches, and addFields answers
 * with a new empty JSON object. importRecords gathers ids, limits and the fields list from the
 * request, builds the Redis table key and hands everything to ZSEImportUtil.pushRecords. A failure
 * becomes an error key holding the service's own text or a localized message, and the resource's
 * stored user data is cleared once the push is attempted.
 */
package com.zoho.sheet2app.external.search.action;

import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.external.common.SheetAppHTTPClientException;
import com.zoho.sheet2app.external.search.ZSEParameters;
import com.zoho.sheet2app.importer.LocaleConstants;
import com.zoho.sheet2app.importer.ResourceIdentifier;
import com.zoho.sheet2app.external.creator.action.ZCRActions;
import com.zoho.sheet2app.importer.util.ExternalImportUtil;
import com.zoho.sheet2app.util.MessageResourcesUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZSEActions {

	private static final Logger LOGGER = Logger.getLogger( ZSEActions.class.getName());

	public static Object addFields( HttpServletRequest request, int action ) throws Exception {

		JSONObject response    = new JSONObject();
		return response;
	}

	public static Object importRecords(  HttpServletRequest request, int action, ResourceIdentifier resource ) throws Exception {

		JSONObject response    = new JSONObject();
		String appId           = request.getParameter( ZSEParameters.APP_ID );
		String dsId            = request.getParameter( ZSEParameters.DATA_SOURCE_ID );
		request.getParameter( "jkey" );
		// These parse before the try, so a missing or non-numeric section, table or primary-key
		// value throws to the caller, and the clean-up in finally does not run.
		int sid                = Integer.parseInt( request.getParameter( ZSEParameters.SECTION_ID ) );
		int tid                = Integer.parseInt( request.getParameter( ZSEParameters.TABLE_ID ) );
		int pkCol              = Integer.parseInt( request.getParameter( ZSEParameters.PRIMARY_KEY_COL ) );
		String jkeyZuid        = resource.getDataStoreKey();
		String fields          = request.getParameter( ZSEParameters.FIELDS_JSON_ARRAY );
		String recordLimit     = request.getParameter( ZSEParameters.RECORDS_LIMIT );
		String isCatalyst      = request.getParameter( ZSEParameters.IS_CATALYST );
		String environment     = request.getParameter( ZSEParameters.ENVIRONMENT );
		String projectId       = request.getParameter( ZSEParameters.PROJECT_ID );
		LocaleConstants locale = ZCRActions.getLocaleConstant( request.getLocale().getLanguage() );
		// Stays 0 when the row limit is absent; a non-numeric value throws, like the ids above.
		int rowLimit = 0;
		if ( recordLimit != null ) {
			rowLimit = Integer.parseInt( recordLimit );
		}

		String tableKey = RedisDataStore.getRedisTableId( sid, tid );
		try {

			JSONArray fieldsList   = new JSONArray( fields );
			response = ZSEImportUtil.pushRecords( appId, dsId, jkeyZuid, tableKey, fieldsList, rowLimit, pkCol, isCatalyst, environment, projectId );
		} catch ( SheetAppHTTPClientException e ) {
			LOGGER.log( Level.SEVERE, "Exception in ZSEAction {0}", e );
			JSONObject errorResponse = e.getResponse();
			// The error body's response entry is itself JSON text whose own response object may
			// carry error_message; the text {"response":{"error_message":"Limit reached"}} yields
			// the error Limit reached.
			JSONObject resultJSON = new JSONObject( errorResponse.getString("response"));
			resultJSON = resultJSON.getJSONObject("response");
			if ( resultJSON.has("error_message") ) {
				String error_message = resultJSON.getString( "error_message" );
				response.put( "error", error_message );
				return response;
			} else {
				response.put( "error", MessageResourcesUtil.getErrorMessage( "OOPS_SOME_ERR_REPORT", locale ) );
				return response;
			}
		} catch ( Exception e ) {
			LOGGER.log( Level.SEVERE, "Exception in ZSEAction {0}", e );
			response.put( "error", MessageResourcesUtil.getErrorMessage( "OOPS_SOME_ERR_REPORT", locale ) );
			return response;
		}
		finally{
			// Runs on success and on both error returns, so the stored data for this key is
			// removed whatever the outcome of the push.
			ExternalImportUtil.clearAllUserDataUsingStorageKey( jkeyZuid );
		}
		return response;
	}
}
