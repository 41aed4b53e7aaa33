/*
 * Turns JSON responses from the Creator REST API into small result objects: a RESULT of SUCCESS or
 * FAILURE, plus either an app link name or an error message. Localised messages are looked up
 * through MessageResourcesUtil. Each method reads the numeric code field, defaulting to -1 when it
 * is absent, and branches on codes declared locally in that method. In the createApp and
 * handleErrorResponse methods, a code matching none of the branches yields an empty object.
 * getScopeName picks the default workspace, and setComponentIds writes component ids into
 * caller-supplied form metadata.
 */
package com.zoho.sheet2app.external.creator;

import com.zoho.sheet2app.importer.LocaleConstants;
import com.zoho.sheet2app.util.MessageResourcesUtil;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreatorRestfulAPIResponseHandler {

    public static final String RESULT = "result";
    public static final String ERROR = "error";
    public static final String RESULT_SUCCESS = "SUCCESS";
    public static final String RESULT_FAILURE = "FAILURE";
    public static final String ADD_FAILED = "add_failed";
    public static final String UPDATE_FAILED = "update_failed";
    public static final String COUNT = "count";
    
    public static final Logger LOGGER = Logger.getLogger(CreatorRestfulAPIResponseHandler.class.getName());

    /**
     * Expects the API body as a JSON string under "response". A null or empty object, or one
     * without that key, yields only a generic ERR_500 error with no RESULT key.
     */
    public static JSONObject handleErrorResponse(JSONObject response, LocaleConstants locale) {

    	final int APP_DISABLED_CODE = 1080;
    	
        if(response == null || response.length() == 0 || !response.has("response"))
        {
            return new JSONObject().put(ERROR,  MessageResourcesUtil.getErrorMessage("ERR_500", locale));
        }

        // Replaces the wrapper with the parsed inner body so that code is read from the API's own
        // JSON. Any code other than 1080 returns an empty object.
        response = new JSONObject(response.getString("response"));
        JSONObject appResponse = new JSONObject();

        int code = response.optInt("code", -1);

        if(code == APP_DISABLED_CODE)
        {
            appResponse.put(RESULT, RESULT_FAILURE);
            String dsError = response.optString("message");
            // optString gives an empty string, not null, for a missing key, so the APP_DISABLED
            // message is set whenever the code is 1080.
            if(dsError != null)
            {
                appResponse.put(ERROR, MessageResourcesUtil.getErrorMessage("APP_DISABLED", locale));
            }
        }
        
        return appResponse;
    }
    
	/**
	 * Returns the name of the first workspace whose isdefault is true. Returns null when the code
	 * is not 3000 or no workspace is the default. Each entry checked must carry isdefault, or
	 * getBoolean throws.
	 */
	public static String getScopeName(String response) {
		final int SUCCESS_CODE = 3000;
		String workspaceName = null;
		
		JSONObject responseJSON = new JSONObject(response);
		int code = responseJSON.optInt("code", -1);

		if(code==SUCCESS_CODE) {
			JSONArray workspaceArray = responseJSON.getJSONArray("workspaces");
			for (int i = 0; i < workspaceArray.length(); i++) {
				JSONObject workspaceJSON = workspaceArray.getJSONObject(i);
				if (workspaceJSON.getBoolean("isdefault")) {
					workspaceName = workspaceJSON.getString("name");
					break;
				}
			}
		}
		
		return workspaceName;
	}


    /**
     * Variant without a locale that handles only 3000, 5030 and 5040. A DS error gives FAILURE
     * with no message, and a permission error passes the API message through untranslated.
     */
    public static JSONObject createApp(JSONObject responseJSON) throws Exception {
        // parse response
        int SUCCESS_CODE = 3000;
        int DS_ERROR_CODE = 5030;
        int PERMISSION_ERROR_CODE = 5040;

        if(responseJSON == null || responseJSON.length() == 0)
        {
            return null;
        }

        JSONObject appResponse = new JSONObject();

        int code = responseJSON.optInt("code", -1);

        if(code == SUCCESS_CODE)
        {
            appResponse.put(RESULT, RESULT_SUCCESS);
            // On success, application_details and its link_name must be present, or getJSONObject
            // throws.
            appResponse.put("applinkname", responseJSON.getJSONObject("application_details").get("link_name"));
        }
        else if(code == DS_ERROR_CODE)
        {
            appResponse.put(RESULT, RESULT_FAILURE);
        }
        else if(code == PERMISSION_ERROR_CODE)
        {
            appResponse.put(RESULT, RESULT_FAILURE);
            appResponse.put(ERROR, responseJSON.getString("message"));
        }

        return appResponse;
    }

    /**
     * On success, also returns the workspace id as scopeId when it is present. Known message texts
     * are mapped to localised errors.
     */
    public static JSONObject createApp(JSONObject response, LocaleConstants locale) throws Exception {

        
        final int SUCCESS_CODE = 3000;
        final int DS_ERROR_CODE = 5030;
        final int PERMISSION_ERROR_CODE = 5040;
        final int APP_LIMIT_EXCEEDED_ERROR_CODE =3140;
        
        if(response == null || response.length() == 0)
        {
        	return null;
        }

        JSONObject appResponse = new JSONObject();

        int code = response.optInt("code", -1);

        if(code == SUCCESS_CODE)
        {
            appResponse.put(RESULT, RESULT_SUCCESS);
            appResponse.put("applinkname", response.getJSONObject("application_details").get("link_name"));
            
            if(response.getJSONObject("application_details").has("workspace_id")) {
            	appResponse.put("scopeId", response.getJSONObject("application_details").get("workspace_id"));
            }
            
        }
        else if(code == DS_ERROR_CODE)
        {
            appResponse.put(RESULT, RESULT_FAILURE);
            String dsError = response.optString("message");
            // Only this substring in the API message produces APP_NAME_EXISTS. Any other 5030
            // message yields FAILURE with no ERROR key.
            if(dsError != null && dsError.contains("Application with same name already exist"))
            {
                appResponse.put(ERROR, MessageResourcesUtil.getErrorMessage("APP_NAME_EXISTS", locale));
            }
        }
        else if(code == APP_LIMIT_EXCEEDED_ERROR_CODE)
        {
        	appResponse.put(RESULT, RESULT_FAILURE);
        	String dsError = response.optString("message");
        	// As with 5030, only this exact message text maps to APP_LIMIT_EXCEEDED; any other
        	// text leaves FAILURE without an error.
        	if(dsError != null && dsError.contains("You have reached your applications limit. Upgrade your account to create more applications"))
        	{
        		appResponse.put(ERROR, MessageResourcesUtil.getErrorMessage("APP_LIMIT_EXCEEDED", locale));
        	}
        }
        else if(code == PERMISSION_ERROR_CODE)
        {
            appResponse.put(RESULT, RESULT_FAILURE);
            appResponse.put(ERROR, response.getString("message"));
        }

        return appResponse;

    }

    /**
     * When the code is 3000, each form link name found in components has its component_id stored
     * as a string. It goes into the metadata of the form whose id is the map value, and names
     * missing from the response are skipped. formsMeta must hold every such form id, or get
     * returns null and put throws.
     */
    public static void setComponentIds(JSONObject response, HashMap<String,String> formLinkNames, HashMap<String,JSONObject> formsMeta) {
        
        if(response.has("code") && response.getInt("code") == 3000) { 
        	JSONObject components = response.getJSONObject("components");
        	for(String formLinkName : formLinkNames.keySet()) {
        		if(components.has(formLinkName)) {
        			String formId = formLinkNames.get(formLinkName);
        			long componentId = components.getJSONObject(formLinkName).getLong("component_id");
        			formsMeta.get(formId).put("formComponentId", String.valueOf(componentId));
        		}
        	}
        } else {
        	// Any other response is only logged. formsMeta is left as it was, and the caller
        	// receives no error.
        	LOGGER.log(Level.SEVERE, "Fetching component id failed : {0}", response);
        }
    
    }    
}
