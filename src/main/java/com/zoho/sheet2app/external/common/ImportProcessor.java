/*
 * Routes an import request by its from parameter to a new CreatorImport, ZTImport or ZSEImport and
 * returns that importer's JSON result. A missing or unrecognized from value returns null rather
 * than raising an error. Each request builds its own importer instance.
 */
package com.zoho.sheet2app.external.common;

import com.zoho.sheet2app.external.creator.CreatorImport;
import com.zoho.sheet2app.external.search.ZSEImport;
import com.zoho.sheet2app.external.tables.ZTImport;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class ImportProcessor   {

	public static JSONObject routeRequest(HttpServletRequest request) throws Exception {
		String from = request.getParameter("from");
		
		if(from != null) {
			
			if(Service.creator.toString().equals(from)) {
				CreatorImport creatorImport = new CreatorImport(); 
				return creatorImport.processRequest(request);
			} else if(Service.tables.toString().equals(from)) {
				ZTImport tablesImport = new ZTImport(); 
				return tablesImport.processRequest(request);
			} else if(Service.zsearch.toString().equals(from)) {
				ZSEImport searchImport = new ZSEImport(); 
				return searchImport.processRequest(request);
			}
		}
		return null;
	}
}
