/*
 * Static helpers that reshape on-premise Creator API responses. Both createApp variants hand a
 * response that has a "code" key to CreatorRestfulAPIResponseHandler; otherwise they rebuild a
 * small result object with applinkname, sharedBy and error details. The list and form helpers read
 * "apps" or "appcomponents" only when "result" is exactly "success", and fill either returned
 * objects or collections passed in by the caller. The record-push helpers check the shape of the
 * response, tag it with the form name and current record count, and log and rethrow when the check
 * or parsing fails.
 */
package com.zoho.sheet2app.external.creator;

import com.zoho.creator.client.reflection.api.CreatorsSheetReflectionAPI.ClientComponentType;
import com.zoho.sheet2app.importer.LocaleConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Converts responses of the on-premise Creator API into the forms used by the
 * importer.
 */
public class CreatorOnPremiseAPIResponseHandler {

	private static final Logger LOGGER = Logger
			.getLogger(CreatorOnPremiseAPIResponseHandler.class.getName());

	/**
	 * A response is accepted when it has either "status" or "code"; it is then tagged with
	 * formname and the record count from parameters.
	 */
	public static JSONObject importRecordsResponseHandler(JSONObject resp,
			String formLinkName, CreatorAPIParameters parameters)
			throws Exception {

		if (resp == null) {
			LOGGER.log(Level.SEVERE,
					"SHEET2APP::Empty response for record push.");
		}
		try {

			// The bare exception thrown here goes to the catch below, which logs the full response
			// before rethrowing.
			if (!resp.has("status") && !resp.has("code")) {				
				throw new Exception();
			}

			resp.put("formname", formLinkName);
			resp.put("recordcount", parameters.getCurrentNumberOfRecords());
			return resp;
		} catch (Exception e) {
			LOGGER.log(
					Level.SEVERE,
					String
							.format("SHEET2APP::Error parsing record push response.Response: %s",
									String.valueOf(resp)), e);
			throw e;
		}

	}

	/**
	 * Success is matched ignoring case; when both "scopename" and "sharedBy" exist, "sharedBy" is
	 * written last and wins.
	 */
	public static JSONObject createApp(JSONObject response) throws Exception {
		if (response.has("code")) {
			return CreatorRestfulAPIResponseHandler.createApp(response);
		}
		JSONObject newResponse = new JSONObject();
		if (response.has("result") && response.getString("result").equalsIgnoreCase("success")) {
			newResponse.put("result", "SUCCESS");
			if (response.has("applinkname")) {
				newResponse.put("applinkname", response.getString("applinkname"));
			} else if (response.has("applicationdetailsjson")) {
				newResponse.put("applinkname", response.getJSONObject("applicationdetailsjson")
						.getString("applicationlinkname"));
			}
			if (response.has("scopename")) {
				newResponse.put("sharedBy", response.getString("scopename"));
			}
			if (response.has("sharedBy")) {
				newResponse.put("sharedBy", response.getString("sharedBy"));
			}
		} else {
			newResponse.put("result", "FAILURE");
			// errormessage is copied only when errortype is also present.
			if (response.has("errortype")) {
				newResponse.put("errortype", response.getString("errortype"));
				if (response.has("errormessage")) {
					newResponse.put("errormessage", response.getString("errormessage"));
				}
			}
		}
		return newResponse;
	}

	/**
	 * Works like the one-argument createApp, but also logs the raw response, passes the locale on
	 * to the REST handler and copies "scopeid" as scopeId.
	 */
	public static JSONObject createApp(JSONObject response, LocaleConstants locale) throws Exception {
		
		LOGGER.log(Level.INFO, "on prem create app response");
		LOGGER.log(Level.INFO, response.toString()); 
		if(response.has("code")) {
			return CreatorRestfulAPIResponseHandler.createApp(response, locale);
		}
		
		JSONObject newResponse = new JSONObject();

		if (response.has("result")
				&& response.getString("result").equalsIgnoreCase("success")) {
			newResponse.put("result", "SUCCESS");

			if (response.has("applinkname")) {
				newResponse.put("applinkname",
						response.getString("applinkname"));
			} else if (response.has("applicationdetailsjson")) {

				newResponse.put("applinkname",
						(response.getJSONObject("applicationdetailsjson").getString("applicationlinkname")));
			}
			if (response.has("scopename")) {
				newResponse.put("sharedBy", response.getString("scopename"));
			}
			if (response.has("sharedBy")) {
				newResponse.put("sharedBy", response.getString("sharedBy"));
			}
			if (response.has("scopeid")) {
				// getInt throws when "scopeid" is not numeric, and the exception leaves this
				// method.
				newResponse.put("scopeId", response.getInt("scopeid"));
			}

		} else {
			newResponse.put("result", "FAILURE");

			if (response.has("errortype")) {
				newResponse.put("errortype", response.getString("errortype"));

				if (response.has("errormessage")) {
					newResponse.put("errormessage",
							response.getString("errormessage"));
				}
			}

		}

		return newResponse;
	}

	/**
	 * Here "result" must be exactly "success"; "SUCCESS" yields an empty object without an
	 * "appList" key.
	 */
	public static JSONObject getApplicationsList(JSONObject response) {

		JSONObject newResponse = new JSONObject();

		if (response.has("result")
				&& response.getString("result").equals("success")) {
			
			JSONArray apps = response.getJSONArray("apps");
			
			JSONArray newList = new JSONArray();
			for(int i = 0; i< apps.length(); i++) {
				JSONObject app = apps.getJSONObject(i);
				newList.put(new JSONObject().put("application_name",app.getString("applicationdisplayname"))
				.put("link_name",app.getString("applicationlinkname")));
			}
			newResponse.put("appList",newList);
		}

		return newResponse;
	}
	
	/**
	 * Returns null unless the result is "success"; apps with the same display name count once in
	 * the set.
	 */
	public static Set<String> getApplicationNames(JSONObject response) {

		JSONObject newResponse = new JSONObject();
		if (response.has("result")
				&& response.getString("result").equals("success")) {
			
			Set<String> appNames = new HashSet<String>();
			JSONArray apps = response.getJSONArray("apps");
			
			for(int i = 0; i< apps.length(); i++) {
				JSONObject app = apps.getJSONObject(i);
				appNames.add(app.getString("applicationdisplayname"));
			}
			return appNames;
		}

		return null;
	}

	/**
	 * Progress is sent to the client under parameters.getJkey() before parsing, with the total
	 * given as -1.
	 */
	public static JSONObject importRecords(String formLinkName,
			String responseString, CreatorAPIParameters parameters)
			throws Exception {

		JSONObject result = new JSONObject().put(
				"recordsProcessed", parameters.getCurrentNumberOfRecords())
				.put("total", -1);

		ZCRImportUtils.sendStatusToClient(parameters.getJkey(), result);
		if (responseString == null || responseString.trim().length() == 0) {
			LOGGER.log(Level.SEVERE,
					"SHEET2APP::Empty response for record push.");
		}
		JSONObject resp = null;
		try {

			// An unparsable string makes the JSONObject constructor throw; the catch logs it and
			// rethrows.
			resp = new JSONObject(responseString);

			if (!resp.has("result")) {
				throw new Exception();
			}

			resp.put("formname", formLinkName);
			resp.put("recordcount", parameters.getCurrentNumberOfRecords());
			return resp;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,
					"SHEET2APP::Error parsing record push response ", e);
			throw e;
		}

	}

	/**
	 * Returns null for a null response or when "fields" cannot be read; in the second case the
	 * exception is logged, not thrown.
	 */
	public static JSONArray getFormFields(JSONObject response) throws Exception {

		try {
			if (response == null)
				return null;
			return response.getJSONArray("fields");
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,
					"SHEET2APP::Exception while fetching form field types.");
		}

		return null;
	}

	/**
	 * Appends to the caller's lists: FORM components go to formNames, REPORT components to
	 * viewNames, and other component types are ignored.
	 */
	public static void getFormNames(JSONObject response,
			ArrayList<String> formNames, ArrayList<String> viewNames) {
		if (response.has("result")
				&& response.getString("result").equals("success")) {
			JSONArray components = response.getJSONArray("appcomponents");
			for (int i = 0; i < components.length(); i++) {
				JSONObject component = components
						.getJSONObject(i);
				int componentType = component.getInt("componenttype");
				ClientComponentType currentType = ClientComponentType
						.getComponent(componentType);
				if (currentType == ClientComponentType.FORM) {
					formNames.add(component
							.getString("componentlinkname"));
				} else if (currentType == ClientComponentType.REPORT) {
					viewNames.add(component
							.getString("componentlinkname"));
				}
			}
		}
	}

	/**
	 * Returns an empty array when the result is not "success".
	 */
	public static JSONArray getFormNames(JSONObject response) {
		
		
		JSONArray forms = new JSONArray();
		if (response.has("result")
				&& response.getString("result").equals("success")) {
			JSONArray components = response.getJSONArray("appcomponents");
			for (int i = 0; i < components.length(); i++) {
				JSONObject component = components
						.getJSONObject(i);
				int componentType = component.getInt("componenttype");
				ClientComponentType currentType = ClientComponentType
						.getComponent(componentType);
				if (currentType == ClientComponentType.FORM) {
					
					JSONObject form = new JSONObject();
					form.put("formDisplayName", component
							.getString("componentdisplayname"));
					
					form.put("formLinkName", component
							.getString("componentlinkname"));	
				                            
                    forms.put(form);

				}
			}
		}
		
		return forms;
	}
	
	/**
	 * formLinkNames maps each form link name to a key of formsMetaMap, and every such key must
	 * have an entry; for example, {"Orders"→"f1"} and a component "Orders" with id 123 put "123"
	 * under formComponentId in formsMetaMap's "f1" entry.
	 */
	public static void setComponentIds(JSONObject response,HashMap<String,String> formLinkNames,HashMap<String,JSONObject> formsMetaMap){

		if (response.has("result") && response.getString("result").equals("success")) {
			for(String formLinkName : formLinkNames.keySet()) {
				String formId = formLinkNames.get(formLinkName);
				JSONArray components = response.getJSONArray("appcomponents");
				for(int formIndex = 0; formIndex< components.length(); formIndex++) {
					JSONObject formComponent = (JSONObject) components.get(formIndex);	
					if(formLinkName.equals(formComponent.getString("componentlinkname"))) {
						long componentId = formComponent.getLong("componentid");
						formsMetaMap.get(formId).put("formComponentId",String.valueOf(componentId));

					}
				}
			}
		}
		else {
			// On failure nothing is written into formsMetaMap; the response is only logged.
			LOGGER.log(Level.SEVERE,"Fetching component id failed : {0}",response);
		}

	}




}
