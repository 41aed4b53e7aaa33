/*
 * Sends form-encoded POST requests to the tables service: one creates tables, one imports a batch
 * of records, and one is a generic call. Every request carries an IAM ticket in the "ticket"
 * parameter. When a callback is given, the URL's subdomain is rewritten with
 * CreatorAPIUtils.changeSubDomain. Each method returns the raw response body from
 * SheetAppHTTPClientUtils.send.
 */
package com.zoho.sheet2app.external.tables;

import com.zoho.sheet2app.external.creator.CreatorAPIUtils;
import com.zoho.sheet2app.service.IAMApiWrapper;
import com.zoho.sheet2app.service.constants.SheetAppConstants;
import com.zoho.sheet2app.util.httpClient.SheetAppHTTPClient;
import com.zoho.sheet2app.util.httpClient.SheetAppHTTPClientUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ZTAPIUtils 
{
	private static final Logger LOGGER = Logger.getLogger(ZTAPIUtils.class.getName()); 

	public static String createTable(String callback,String tid,String json,String fileName,long fileSize,String dateOrder) throws Exception
	{
		String url=ZTServiceConstants.ZT_URL+ZTServiceConstants.ZT_CREATE_TABLE_URL;
		
		// A null callback keeps the default host. Otherwise the subdomain is swapped, so the same
		// endpoint path is reached on the callback's domain.
		if(callback!=null)
		{
			url=CreatorAPIUtils.changeSubDomain(url, callback);
		}
		
		LOGGER.log(Level.INFO,"Create table API call..."+url);
		
		Map<String,String> params=new HashMap<String,String>();
		
		params.put("tid", tid);
		params.put("tablesJSON",json );
		
		params.put("fileName",fileName);
		params.put("fileSize",String.valueOf(fileSize));
		// dateOrder is sent only while ENABLE_ICS_VCF is on. With the flag off it is dropped, even
		// when the caller passes a value.
		if(SheetAppConstants.ENABLE_ICS_VCF){
			params.put("dateOrder",dateOrder);
		}
		
		// Table creation always fetches a new ticket. Unlike importRecords, the caller cannot pass
		// one in.
		String ticket=IAMApiWrapper.getTicket();
		params.put("ticket", ticket);
		
		SheetAppHTTPClient client=new SheetAppHTTPClient(url,SheetAppHTTPClient.Method.POST,params);
		client.setContentType("application/x-www-form-urlencoded");
		// Both create and import set the form-encoded content type and header explicitly.
		// sendRequestToZohoTables leaves the client's defaults in place.
		client.setContentTypeHeader(true);
		
		return SheetAppHTTPClientUtils.send(client); 
		
	}
	
	public static String importRecords(String callback,String ticket,String transactionId,int tableId,String data,boolean isLastData) throws Exception
	{
		String url=ZTServiceConstants.ZT_URL+ZTServiceConstants.ZT_IMPORT_URL;
		
		if(callback!=null)
		{
			url=CreatorAPIUtils.changeSubDomain(url, callback);
		}
		
		LOGGER.log(Level.INFO,"Import table records API call..."+url);
		
		Map<String,String> params=new HashMap<String,String>();
		
		params.put("transId",transactionId);
		params.put("table_id",String.valueOf(tableId));
		params.put("recordsJSON", data);
		
		// last_push is added only on the final batch, where it is always "true". If it is absent,
		// the service is given no end-of-data flag.
		if(isLastData==true){
			params.put("last_push",String.valueOf(isLastData));
		}
		
		// A caller that already holds a ticket can pass it in for every batch. Only a null ticket
		// triggers a new lookup.
		if(ticket==null)
		{
			ticket=IAMApiWrapper.getTicket();
		}
		
		params.put("ticket", ticket);
		
		SheetAppHTTPClient client=new SheetAppHTTPClient(url,SheetAppHTTPClient.Method.POST,params);
		client.setContentType("application/x-www-form-urlencoded");
		client.setContentTypeHeader(true);
		
		return SheetAppHTTPClientUtils.send(client); 
		
	}
	
	public static String sendRequestToZohoTables(String url,Map<String,String> params,String ticket) throws Exception
	{
		LOGGER.log(Level.INFO,"Zoho Tables API call...{0}",url);
				
		if(ticket==null)
		{
			ticket=IAMApiWrapper.getTicket();
		}
		
		// The ticket is written into the caller's map, so the map must be mutable and will keep
		// the entry after the call.
		params.put("ticket", ticket);
		
		
		SheetAppHTTPClient client=new SheetAppHTTPClient(url,SheetAppHTTPClient.Method.POST,params);
		
		return SheetAppHTTPClientUtils.send(client);
	}
	
	/**
	 * Joins ZT_URL with the given path and applies the same callback subdomain rule, without
	 * sending anything.
	 */
	public static String getTablesUrl(String callback,String urlType)
	{
		String url = ZTServiceConstants.ZT_URL +urlType;
		if(callback!=null){
			url=CreatorAPIUtils.changeSubDomain(url, callback);
		}
		
		return url;
	}
}
