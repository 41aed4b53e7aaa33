/*
 * Turns an import request into the JSON reply for the tables service. processRequest first copies
 * the transaction id, callback, frame origin and row limit request parameters into instance
 * fields, then getResponse builds the reply from those fields. The fields therefore carry state
 * between the two calls, and the reply always reflects the last request read.
 */
package com.zoho.sheet2app.external.tables;

import com.zoho.sheet2app.external.common.ImportProcess;
import com.zoho.sheet2app.external.common.Service;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ZTImport implements ImportProcess
{
   protected String transactionId;
   protected String callback;
   private String frameOrigin;
   private String rowlimit;

   @Override
   public JSONObject processRequest(HttpServletRequest request) throws Exception
   {
      getProcessingParameters(request);
      return getResponse();
   }

   private JSONObject getResponse() throws JSONException
   {
      JSONObject response = new JSONObject();
      response.put("service", Service.tables.toString());
      response.put(ZTJSONConstants.TRANSACTION_ID, transactionId);
      // Row limit and frame origin are optional parameters and are added to the reply only when
      // the request carried them.
      if(rowlimit != null)
      {
         response.put(ZTJSONConstants.ROW_LIMIT, rowlimit);
      }
      response.put(ZTJSONConstants.CALLBACK,callback);
      if (frameOrigin != null)
      {
         response.put(ZTJSONConstants.FRAME_ORIGIN, frameOrigin);
      }
      return response;
   }

   protected void getProcessingParameters(HttpServletRequest request) throws Exception
   {
      transactionId = request.getParameter(ZTJSONConstants.TRANSACTION_ID);
      callback = request.getParameter(ZTJSONConstants.CALLBACK);
      frameOrigin = request.getParameter(ZTJSONConstants.FRAME_ORIGIN);
      rowlimit = request.getParameter(ZTJSONConstants.ROW_LIMIT);
   }
}
