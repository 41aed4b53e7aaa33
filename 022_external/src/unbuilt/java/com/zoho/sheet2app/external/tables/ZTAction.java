/*
 * Creates tables from an imported sheet and then pushes the rows into them. Both execute (action 0
 * over HTTP) and the static createApp take a JSON array of table definitions and rewrite it with
 * ZTImportUtils.processTablesJSON against the user's zuid:jkey Redis store. They then call
 * ZTAPIUtils.createTable with the stored file name and size. A record-push task starts only when
 * the reply's status is SUCCESS. Each path that takes a pooled Redis connection returns it in
 * finally.
 */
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

import org.apache.struts2.interceptor.ServletRequestAware;
import org.apache.struts2.interceptor.ServletResponseAware;
import org.json.JSONArray;
import org.json.JSONObject;

import redis.clients.jedis.Jedis;

/*
 * handles the table creation and record push actions for Zoho Tables
 */
public class ZTAction implements ServletRequestAware, ServletResponseAware
{

    private static final Logger LOGGER = Logger.getLogger(ZTAction.class.getName());
    HttpServletRequest request;
    HttpServletResponse response;

    /**
     * Distinct powers of two, so each constant occupies its own bit.
     */
    public static final int DFS = 1;
    public static final int REDIS = 2;
    public static final int API = 4;
    public static final int FILE = 8;

    public String execute() throws Exception
    {
        response.setContentType("application/json;charset=UTF-8");
        // A missing or non-numeric action throws out of execute before any try block, and any
        // action other than 0 writes nothing.
        PrintWriter writer = response.getWriter();
        Jedis client = null;
        int action = Integer.parseInt(request.getParameter("action"));
        String callback = request.getParameter("callback");
        switch (action)
        {
            case 0:
            {
                {
                    String jkeyZuid = null;
                    try
                    {
                        String tablesJSON = request.getParameter("formJSON");// array
                        String transactionId = request.getParameter("transId");
                        String jkey = request.getParameter("jkey");
                        String dateOrder = request.getParameter("dateOrder");
                        if (jkey != null)
                        {
                            jkeyZuid = IAMApiWrapper.getZuid() + ":" + jkey;
                        }
                        client = RedisDataStore.getJedisConnection();
                        JSONArray tablesJSONModified = new JSONArray(tablesJSON);
                        tablesJSONModified = ZTImportUtils.processTablesJSON(jkeyZuid, tablesJSONModified);
                        // Here dateOrder is taken as given from the request, whereas createApp
                        // derives it from the stored data.
                        String result = ZTAPIUtils.createTable(callback, transactionId, tablesJSONModified.toString(), RedisDataStore.getFileName(client, jkeyZuid), RedisDataStore.getFileSize(client, jkeyZuid), dateOrder);
                        LOGGER.log(Level.INFO, ">>Tables response {0}", new Object[]
                                {
                                        result
                                });
                        JSONObject resultJSON = new JSONObject(result);
                        // Only an explicit status of SUCCESS starts the push; a reply with no
                        // status or any other value gets the fixed English error below.
                        if (resultJSON.has("status") && resultJSON.getString("status").equals("SUCCESS"))
                        {
                            LOGGER.log(Level.INFO, "STARTING...RECORD PUSH FOR TABLES");
                            // The push path depends on method: when it is absent ZTImportDataTask
                            // runs, when it is 10 ZTFileShareTask runs, and any other number
                            // writes no body at all.
                            String method = request.getParameter("method");
                            if(method!=null)
                            {
                                // A non-numeric method throws here and is handled by the catch
                                // block like any other failure, including deletion of the store.
                                int _imethod = Integer.valueOf(method);
                                if(_imethod == 10)
                                {
                                    LOGGER.log(Level.INFO, "SHEET2APP::Record Push using Redis & Files started");
                                    // Both tasks receive a fresh parse of the raw formJSON
                                    // parameter, not the array returned by processTablesJSON.
                                    ZTFileShareTask task = new ZTFileShareTask(client, jkeyZuid, transactionId, callback, new JSONArray(tablesJSON));
                                    JSONArray ar = task.run();
                                    // The file-share task's array is wrapped as an object under
                                    // result, while the import task's result is written as it is.
                                    writer.write(new JSONObject().put("result", ar).toString());            
                                }
                            }
                            else 
                            {
                                ZTImportDataTask task = new ZTImportDataTask(client, IAMApiWrapper.getTicket(), jkeyZuid, transactionId, callback, new JSONArray(tablesJSON));
                                writer.write(task.executeTask().toString());
                            }       
                        }
                        else
                        {
                            String msg = "Error in creating the table. Please report the issue.";
                            writer.write(new JSONObject().put("error", msg).toString());
                        }
                    }
                    catch (Exception e)
                    {
                        // Only the message is logged, not the stack trace, and this reply uses the
                        // English ERR_500 text whatever the request locale.
                        LOGGER.log(Level.SEVERE, "Exception while creating tables::" + e.getMessage());
                        String errMsg = MessageResourcesUtil.getErrorMessage("ERR_500", LocaleConstants.EN);
                        writer.write(new JSONObject().put("error", errMsg).toString());
                        // This cleanup runs only on an exception; a non-SUCCESS status above
                        // leaves the progress connection and the store in place.
                        ProgressHandler.closeProgressConnection(jkeyZuid);
                        RedisDataStore.deleteStore(jkeyZuid);
                    }
                    finally
                    {
                        if (writer != null)
                        {
                            writer.close();
                        }
                        RedisDataStore.returnRedis(client);
                    }
                    break;
                }
            }
            // Case 0 ends with break inside its block, so it does not fall into default.
            default:
            {
                break;
            }
        }
        return null;
    }

    @Override
    public void setServletRequest(HttpServletRequest hsr)
    {
        request = hsr;
    }

    @Override
    public void setServletResponse(HttpServletResponse hsr)
    {
        response = hsr;
    }

    /*
     * used for importing JSON data to Zoho Tables.
     */
    public static JSONObject createApp(JSONArray tablesJSON, String transactionId, String jkey, String callback)
    {

        // Does the same work as action 0 without a request, but dateOrder comes from
        // ZTImportUtils.getDateOrder over the stored data. The passed array, the same object
        // handed to processTablesJSON, goes to ZTImportDataTask, and the result is returned
        // instead of written. The return value is an object under result on success, an error
        // object on an exception, or null when the status is not SUCCESS. The store is not deleted
        // on failure.
        LOGGER.log(Level.INFO, ">>> Table Creation started tid={0} callback={1} json = {2}", new Object[]
                {
                        transactionId, callback, tablesJSON
                });
        String jkeyZuid = null;
        if (jkey != null)
        {
            jkeyZuid = IAMApiWrapper.getZuid() + ":" + jkey;
        }
        JSONObject obj = null;
        Jedis client = null;
        try
        {
            client = RedisDataStore.getJedisConnection();
            JSONArray tablesJSONModified = tablesJSON;
            tablesJSONModified = ZTImportUtils.processTablesJSON(jkeyZuid, tablesJSONModified);
            String dateOrder = ZTImportUtils.getDateOrder(client, jkeyZuid, tablesJSONModified);
            String result = ZTAPIUtils.createTable(callback, transactionId, tablesJSONModified.toString(), RedisDataStore.getFileName(client, jkeyZuid), RedisDataStore.getFileSize(client, jkeyZuid), dateOrder);
            LOGGER.log(Level.INFO, ">>Tables response {0}", new Object[]
                    {
                            result
                    });
            JSONObject resultJSON = new JSONObject(result);
            if (resultJSON.has("status") && resultJSON.getString("status").equals("SUCCESS"))
            {
                LOGGER.log(Level.INFO, "STARTING...RECORD PUSH FOR TABLES");
                ZTImportDataTask task = new ZTImportDataTask(client, IAMApiWrapper.getTicket(), jkeyZuid, transactionId, callback, tablesJSON);
                // The cast expects executeTask to return a JSONArray; any other type raises
                // ClassCastException, which the catch block turns into the error object.
                JSONArray resp = (JSONArray) task.executeTask();

                obj = new JSONObject();
                obj.put("result", resp);
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, " Exception while quick Import", e);
            String msg = "Error in creating the table. Please report the issue.";
            obj = new JSONObject().put("error", msg);
        }
        finally
        {
            // Unlike execute, this returns the connection only if one was obtained.
            if (client != null)
            {
                RedisDataStore.returnRedis(client);
            }
        }
        return obj;
    }
}
