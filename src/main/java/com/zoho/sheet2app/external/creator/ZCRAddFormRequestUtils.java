/*
 * Creates forms with their views in a Creator application, sending the definition scripts in
 * batches of up to five per API call. Each form key pairs a form script with its view script as
 * one queued component. A batch is sent when it is full or when the last form is reached, with a
 * fixed delay after every call. The first batch that reports success supplies the form and view
 * link names returned to the caller.
 */
package com.zoho.sheet2app.external.creator;

import com.zoho.sheet2app.service.constants.SheetAppConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZCRAddFormRequestUtils 
{
    private static final Logger LOGGER = Logger.getLogger(ZCRAddFormRequestUtils.class.getName());
    
    public static JSONObject addFormAPICallV2(ArrayList<String> order, HashMap<String, JSONObject> formScripts, HashMap<String, JSONObject> viewScripts, String appLinkName, CreatorAPIParameters parameters) throws JSONException, Exception
    {
        JSONObject firstComponentName = null;
        int noOfComponentsPerAPI = 5;
        
        JSONArray components = new JSONArray();
        JSONObject scriptInfo;
        JSONObject viewInfo;
        String key;
        int componentIndex = 0;
        // The last-batch test compares against the number of form scripts, so every key taken from
        // order must also exist in formScripts and viewScripts.
        int noOfForms = formScripts.size();
            
        Iterator<String> tableKeyItr;
        int formIndex = 0;

        // Without an order list, forms are sent in HashMap iteration order, which is unspecified,
        // so which form lands in the first batch can vary.
        if(order == null)   //HashMap iteraion order is risky
        {
            for(Map.Entry<String,JSONObject> entry : formScripts.entrySet())
            {
                scriptInfo = entry.getValue();
                viewInfo = viewScripts.get(entry.getKey());

                JSONObject definition = new JSONObject();
                definition.put("formdefinition", scriptInfo.getString("script"));
                definition.put("viewdefinition", viewInfo.getString("script"));

                components.put(definition);
                componentIndex++;

                // Sends the batch when five components are queued or the current form is the last;
                // for example, seven forms go out as a batch of five and then a batch of two.
                if((componentIndex == noOfComponentsPerAPI) || ((formIndex + 1) == noOfForms))
                {
                    String resp = CreatorAPIManager.api.addFormAndView(components, appLinkName, parameters);
                    JSONObject batchLinks = isAddFormAndViewSuccess(resp);
                    // Only the first non-null link result is kept; a failed batch returns null
                    // here and leaves the next successful batch to supply the links.
                    if(firstComponentName == null)
                    {
                        firstComponentName = batchLinks;
                    }

                    componentIndex = 0;
                    components = new JSONArray();

                    Thread.sleep(SheetAppConstants.ADD_FORM_DELAY);
                }
                formIndex++;
            }
                    
        }
        else
        {

            tableKeyItr = order.iterator();
            
            while(tableKeyItr.hasNext())
            {
                key = tableKeyItr.next();

                scriptInfo = formScripts.get(key);
                viewInfo = viewScripts.get(key);

                JSONObject definition = new JSONObject();
                definition.put("formdefinition", scriptInfo.getString("script"));
                definition.put("viewdefinition", viewInfo.getString("script"));

                components.put(definition);
                componentIndex++;

                if((componentIndex == noOfComponentsPerAPI) || ((formIndex + 1) == noOfForms))
                {
                    String resp = CreatorAPIManager.api.addFormAndView(components, appLinkName, parameters);
                    JSONObject batchLinks = isAddFormAndViewSuccess(resp);
                    if(firstComponentName == null)
                    {
                        firstComponentName = batchLinks;
                    }

                    componentIndex = 0;
                    components = new JSONArray();

                    Thread.sleep(SheetAppConstants.ADD_FORM_DELAY);
                }
                formIndex++;
            }        
        }
        
        return new JSONObject().put("result", "SUCCESS")
                                .put("link", firstComponentName.getString("formLinkName"))
                                .put("viewLinkName", firstComponentName.getString("viewLinkName"));       
       
    }

    private static JSONObject isAddFormAndViewSuccess(String response)
    {
        try
        {
            JSONObject json = new JSONObject(response);

            // Accepts either a status field or a result field equal to success, ignoring case; any
            // other reply is logged and yields null.
            if((json.has("status") && json.getString("status").equalsIgnoreCase("success")) || (json.has("result") && json.getString("result").equalsIgnoreCase("success")))
            {
                JSONObject responseJSON = json.getJSONObject("response");
                JSONArray sections = responseJSON.getJSONArray("sectioncomponentdetails");
                JSONObject links = new JSONObject();
                // Only the first entry of sectioncomponentdetails is read, so the returned links
                // describe the first form and view of the batch.
                links.put("formLinkName", sections.getJSONObject(0).getJSONObject("formdetails").getString("formlinkname"));
                links.put("viewLinkName", sections.getJSONObject(0).getJSONObject("viewdetails").getString("viewlinkname"));
                
                return links;
            }
            else
            {
                LOGGER.log(Level.SEVERE, "Add form failure response >>{0}", response);
            }
        
        }
        catch(Exception e)
        {
            // Malformed JSON or a missing key is logged rather than thrown, so the caller gets the
            // same null as for a failure reply.
            LOGGER.log(Level.SEVERE, "Exception while parsing add forms and views response", e);
        }
            
        return null;
    }

}
