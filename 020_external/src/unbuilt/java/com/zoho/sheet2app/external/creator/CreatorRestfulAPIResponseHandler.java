/*
 * Turns the JSON reply from a create-application call into a small result object with a SUCCESS or
 * FAILURE flag, plus the app link name on success or the message on a permission error.
 */
package com.zoho.sheet2app.external.creator;

import org.json.JSONObject;

public class CreatorRestfulAPIResponseHandler 
{
	public static final String RESULT = "result";
	public static final String ERROR = "error";

	public static final String RESULT_SUCCESS = "SUCCESS";
	public static final String RESULT_FAILURE = "FAILURE";

	public static JSONObject createApp(JSONObject responseJSON) throws Exception
	{
		// parse response
		int SUCCESS_CODE = 3000;
		int DS_ERROR_CODE = 5030;
		int PERMISSION_ERROR_CODE = 5040;

		// A null or empty reply yields null rather than a result object, so callers must check for
		// null.
		if(responseJSON == null || responseJSON.length() == 0)
		{
			return null;
		}

		JSONObject appResponse = new JSONObject();

		// A missing or non-integer code becomes -1, which matches no branch, so the method returns
		// an empty object with no result key.
		int code = responseJSON.optInt("code", -1);

		if(code == SUCCESS_CODE)
		{
			appResponse.put(RESULT, RESULT_SUCCESS);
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

}
