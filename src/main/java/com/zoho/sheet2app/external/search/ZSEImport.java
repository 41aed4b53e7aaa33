/*
 * Turns an incoming servlet request into a JSON description of a search-service import tagged with
 * the zsearch service name. processRequest copies the request parameters into instance fields and
 * getResponse reads them back, so the two share state and one instance must not serve concurrent
 * requests.
 */
package com.zoho.sheet2app.external.search;

import com.zoho.sheet2app.external.common.Service;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class ZSEImport {

	private String appId;
	private String dsId;
	private String fieldLimit;
	private String sourceURL;
	private String recordLimit;
	private String frameOrigin;
	private String isCatalyst;
	private String environment;
	private String projectId;

	public JSONObject processRequest(HttpServletRequest request) throws Exception {

		appId = request.getParameter( ZSEParameters.APP_ID );
		// Read from the data_source parameter but echoed under the dsId key in the response.
		dsId = request.getParameter( ZSEParameters.DATA_SOURCE );
		fieldLimit = request.getParameter( ZSEParameters.FIELDS_LIMIT );
		sourceURL = request.getParameter( ZSEParameters.SOURCE_URL );
		recordLimit = request.getParameter( ZSEParameters.RECORDS_LIMIT );
		frameOrigin = request.getParameter( ZSEParameters.FRAME_ORIGIN );
		isCatalyst = request.getParameter( ZSEParameters.IS_CATALYST );
		environment = request.getParameter( ZSEParameters.ENVIRONMENT );
		projectId = request.getParameter( ZSEParameters.PROJECT_ID );

		return getResponse();
	}

	private JSONObject getResponse() {

		JSONObject response = new JSONObject();
		response.put( "service",  Service.zsearch.toString() );
		response.put( ZSEParameters.APP_ID, appId );
		response.put( ZSEParameters.DATA_SOURCE_ID, dsId );
		response.put( ZSEParameters.FIELDS_LIMIT, fieldLimit );
		response.put( ZSEParameters.RECORDS_LIMIT, recordLimit );
		// org.json drops a key whose value is null, so absent parameters, including the four put
		// above without a check, are left out of the response either way.
		if(sourceURL != null) {
			response.put( ZSEParameters.SOURCE_URL, sourceURL );
		}
		if(frameOrigin != null) {
			response.put( ZSEParameters.FRAME_ORIGIN, frameOrigin );
		}
		if(isCatalyst != null) {
			response.put( ZSEParameters.IS_CATALYST, isCatalyst );
		}
		if(environment != null) {
			response.put( ZSEParameters.ENVIRONMENT, environment );
		}
		if(projectId != null) {
			response.put( ZSEParameters.PROJECT_ID, projectId );
		}
		return response;
		
	}
}
