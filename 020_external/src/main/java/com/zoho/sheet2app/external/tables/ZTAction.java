package com.zoho.sheet2app.external.tables;

import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.importer.LocaleConstants;
import com.zoho.sheet2app.service.IAMApiWrapper;
import com.zoho.sheet2app.util.MessageResourcesUtil;
import com.zoho.sheet2app.util.ProgressHandler;

import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.action.ServletRequestAware;
import org.apache.struts2.action.ServletResponseAware;
import org.json.JSONArray;
import org.json.JSONObject;

import redis.clients.jedis.Jedis;

/**
 * Struts action. Only CREATE_TABLE is handled; any other action value writes nothing and returns
 * null.
 */
public class ZTAction implements ServletRequestAware, ServletResponseAware{

	private final static Logger LOGGER = Logger.getLogger(ZTAction.class.getName());

	HttpServletRequest request;
	HttpServletResponse response;
	
	/**
	 * Distinct bit values, so they can be combined with | and tested with &.
	 */
	public static final int DFS 		= 1;
	public static final int REDIS 		= 2;
	public static final int API 		= 4;
	public static final int FILE 		= 8;
	
	public void withServletResponse(HttpServletResponse hsr){
		this.response = hsr;
	}
	
	public void withServletRequest(HttpServletRequest hsr){
		this.request = hsr;
	}
	
	public String execute() throws Exception{
		response.setContentType("application/json;charset=UTF-8");
		PrintWriter writer = response.getWriter();
		Jedis client  = null;
		// Throws NumberFormatException for a missing or non-numeric action, before the try block
		// below.
		int action = Integer.parseInt(request.getParameter("action"));
		String callback=request.getParameter("callback");
		
		switch(action){
		case ZTActionConstants.CREATE_TABLE:
			
			String jkey = null;
			try{
				String tablesJSON = request.getParameter("formJSON");
				String transId = request.getParameter("transId");
				jkey = request.getParameter("jkey");
				String dateOrder = request.getParameter("dateOrder");
				
				// Redis keys are namespaced per user as zuid:jkey. The same prefixing happens in
				// createApp.
				if(jkey != null){
					jkey = IAMApiWrapper.getZuid()+":"+jkey;
				}
				
				client = RedisDataStore.getJedisConnection(); 
				
				JSONArray tablesJSONModified = new JSONArray(tablesJSON);
				
				// Only table creation uses the processed JSON. Both record-push paths below parse
				// the original formJSON again.
				tablesJSONModified = ZTImportUtils.processTablesJSON(jkey, tablesJSONModified);
				
				String result = ZTAPIUtils.createTable(callback,transId,tablesJSONModified.toString(),RedisDataStore.getFileName(client,jkey),RedisDataStore.getFileSize(client,jkey),dateOrder);
				LOGGER.log(Level.INFO, ">>Tables response {0}",result);
				
				JSONObject resultJSON = new JSONObject(result);
									
				if(resultJSON.has("status") && resultJSON.getString("status").equals("SUCCESS"))
				{
					
					LOGGER.log(Level.INFO, "STARTING...RECORD PUSH FOR TABLES");
					String method = request.getParameter("method");
					// Method 10 selects the file-share path. Any other non-null method writes no
					// response body. An absent method uses ZTImportDataTask.
					if(method != null) {
						int methodCode = Integer.valueOf(method);
						if(methodCode == 10) {
							LOGGER.log(Level.INFO, "SHEET2APP::Record Push using Redis & Files started");
							ZTFileShareTask task = new ZTFileShareTask(client,jkey,transId,callback,new JSONArray(tablesJSON));
							JSONArray ar=task.run();
							writer.write(new JSONObject().put("result", ar).toString());
						}
					}
					else{
					
						//All records are imported through ZTImportDataTask
						ZTImportDataTask task=new ZTImportDataTask(client,IAMApiWrapper.getTicket(),jkey,transId,callback,new JSONArray(tablesJSON));
						writer.write(task.executeTask().toString());
					}
				}	
				else
				{
					String msg="Error in creating the table. Please report the issue.";
					writer.write(new JSONObject().put("error", msg).toString());
				}
			}catch(Exception e){
				LOGGER.log(Level.SEVERE,"Exception while creating tables::"+e.getMessage());
				String errMsg=MessageResourcesUtil.getErrorMessage("ERR_500",LocaleConstants.EN);
				writer.write(new JSONObject().put("error", errMsg).toString());
				ProgressHandler.closeProgressConnection(jkey);
				RedisDataStore.deleteStore(jkey);
			}
			finally{
				if(writer != null){
					writer.close();
				}
				// The Redis connection is returned here, so tasks given this client must finish
				// before execute returns.
				RedisDataStore.returnRedis(client);
			}
		}
		return null;
	}
	
	/**
	 * Same flow as CREATE_TABLE without a servlet. The date order is derived from stored data, not
	 * taken from a request. Returns null when the status is not SUCCESS, and an "error" object on
	 * exception.
	 */
	public static JSONObject createApp(JSONArray tablesJSON,String transId,String jkey,String callback){
	
		LOGGER.log(Level.INFO, ">>> Table Creation started tid={0} callback={1} json = {2}", new Object[]{transId,callback,tablesJSON});

		if(jkey != null){
			jkey = IAMApiWrapper.getZuid()+":"+jkey;
		}
	
		JSONObject obj = null; 

		Jedis client = null;
		try{
			client = RedisDataStore.getJedisConnection();
			
			JSONArray tablesJSONModified = tablesJSON;
			
			tablesJSONModified = ZTImportUtils.processTablesJSON(jkey, tablesJSONModified);
			
			String dateOrder = ZTImportUtils.getDateOrder(client,jkey,tablesJSONModified);
			
			String result = ZTAPIUtils.createTable(callback,transId, tablesJSONModified.toString(), RedisDataStore.getFileName(client, jkey), RedisDataStore.getFileSize(client, jkey), dateOrder);
			
			LOGGER.log(Level.INFO, ">>Tables response {0}",result);
			JSONObject resultJSON = new JSONObject(result);
								
			if(resultJSON.has("status") && resultJSON.getString("status").equals("SUCCESS"))
			{
				LOGGER.log(Level.INFO, "STARTING...RECORD PUSH FOR TABLES");
				
				ZTImportDataTask task = new ZTImportDataTask(client,IAMApiWrapper.getTicket(),jkey,transId,callback,tablesJSON);
				JSONArray resp = (JSONArray)task.executeTask();
				obj = new JSONObject();
				obj.put("result", resp);
			}
		}catch(Exception e){
			LOGGER.log(Level.SEVERE, " Exception while quick Import",e);
			String msg="Error in creating the table. Please report the issue.";
			obj = new JSONObject().put("error", msg);
		}
		finally{
			if(client != null){
				RedisDataStore.returnRedis(client);
			}
		}
		return obj;
	}
}
