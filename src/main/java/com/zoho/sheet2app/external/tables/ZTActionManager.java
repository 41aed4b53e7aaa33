/*
 * Struts action that starts a tables import from sheet data held in Redis. The framework injects
 * request and response through the two with methods before execute runs; execute writes its JSON
 * reply straight to the response writer and returns null. Only action 0 is handled. It resolves
 * the data store from jkey and refuses if the store is gone or an import is already running.
 * Otherwise it hands the form JSON, relations and a TablesAPIParameters built from the request to
 * ZTAction.importTables.
 */
package com.zoho.sheet2app.external.tables;

import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.cstore.RedisDataStoreKeysQuery;
import com.zoho.sheet2app.external.common.Service;
import com.zoho.sheet2app.external.creator.action.ZCRActions;
import com.zoho.sheet2app.importer.LocaleConstants;
import com.zoho.sheet2app.importer.ResourceIdentifier;
import com.zoho.sheet2app.instrument.ma.FeatureTrackingFilter;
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

public class ZTActionManager implements ServletRequestAware, ServletResponseAware
{

   private static final Logger LOGGER = Logger.getLogger(ZTActionManager.class.getName());
   HttpServletRequest request;
   HttpServletResponse response;
   /**
    * Distinct powers of two, so they can be combined as bit flags; for example, REDIS | FILE is
    * 10.
    */
   public static final int DFS = 1;
   public static final int REDIS = 2;
   public static final int API = 4;
   public static final int FILE = 8;

   public void withServletResponse(HttpServletResponse response)
   {
      this.response = response;
   }

   @Override
   public void withServletRequest(HttpServletRequest request)
   {
      this.request = request;
   }

   public String execute() throws Exception
   {
      response.setContentType("application/json;charset=UTF-8");
      PrintWriter writer = response.getWriter();
      // A missing or non-numeric action throws here, before any output; any value other than 0
      // writes nothing.
      int action = Integer.parseInt(request.getParameter("action"));
      String callback = request.getParameter("callback");
      LocaleConstants locale = ZCRActions.getLocaleConstant(request.getLocale().getLanguage());
      switch (action)
      {
         case 0:
         {
            String storeId = null;
            Object responseJSON = null;
            try
            {
               String tablesJSON = request.getParameter("formJSON");
               String transactionId = request.getParameter("transId");
               String jkey = request.getParameter("jkey");
               String dateOrder = request.getParameter("dateOrder");
               String relations = request.getParameter("relations");
               JSONArray relationArray = (relations != null)? new JSONArray(relations):null; 

               // Without jkey the store id stays null, and the availability check below decides
               // the outcome.
               if (jkey != null)
               {
                  ResourceIdentifier resourceIdentifier = new ResourceIdentifier(Service.tables.toString(), jkey);
                  storeId = resourceIdentifier.getDataStoreKey();
               }

               Jedis client = null;
               try
               {
                  client = RedisDataStore.getJedisConnection();
                  // The store is looked up first under the tables service key, then again with no
                  // service. If neither exists, or the check throws, a localized
                  // DATA_STORED_CLEARED_ERROR is written. The connection is returned in finally
                  // even on these early returns.
                  if (!RedisDataStoreKeysQuery.isDataStoreAvailable(client, storeId))
                  {
                     ResourceIdentifier identifier = new ResourceIdentifier(null, jkey);
                     storeId = identifier.getDataStoreKey();
                     if (!RedisDataStoreKeysQuery.isDataStoreAvailable(client, storeId))
                     {
                        String errMsg = MessageResourcesUtil.getErrorMessage("DATA_STORED_CLEARED_ERROR", locale);
                        writer.write(new JSONObject().put("error", errMsg).toString());
                        return null;
                     }
                  }
               }
               catch (Exception e)
               {
                  LOGGER.log(Level.SEVERE, "Exception while checking tables data store::", e);
                  String errMsg = MessageResourcesUtil.getErrorMessage("DATA_STORED_CLEARED_ERROR", locale);
                  writer.write(new JSONObject().put("error", errMsg).toString());
                  return null;
               }
               finally
               {
                  RedisDataStore.returnRedis(client);
               }

               // A second request while an import runs for the same store gets no body at all.
               if (ZCRActions.isImportInProgress(storeId))
               {
                  LOGGER.log(Level.INFO, "SHEET2APP::Tables import already in progress");
                  return null;
               }

               TablesAPIParameters params = new TablesAPIParameters(callback, transactionId, dateOrder, false);
               JSONArray tablesJSONModified = new JSONArray(tablesJSON);
               responseJSON = ZTAction.importTables(tablesJSONModified, storeId,relationArray,params,-1);
               writer.write(responseJSON.toString());
            }
            catch (Exception e)
            {
               // Any import failure writes the generic ERR_500 message in English and closes the
               // progress connection for the store.
               LOGGER.log(Level.SEVERE, "Exception while creating tables::", e.getMessage());
               String errMsg = MessageResourcesUtil.getErrorMessage("ERR_500", LocaleConstants.EN);
               writer.write(new JSONObject().put("error", errMsg).toString());
               ProgressHandler.closeProgressConnection(storeId);
            }
            finally
            {
               if (writer != null)
               {
                  writer.close();
               }
            }
            // Feature tracking runs after the writer is closed, and only when the import produced
            // a response.
            if (responseJSON != null)
            {
               FeatureTrackingFilter.appActionFilter("Table Creation", responseJSON, -1);
            }
         }
         
      }
      return null;
   }
}
