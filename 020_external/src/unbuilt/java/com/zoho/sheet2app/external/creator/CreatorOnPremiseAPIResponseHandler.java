/*
 * Converts raw JSON responses from the on-premise Creator API into the smaller shapes that the
 * import code uses. Each static method takes a response that has already been fetched. It checks
 * whether "result" is "success" and then builds a new JSON object, a set, or a list from the
 * fields it needs. createApp hands any response that carries a "code" key to
 * CreatorRestfulAPIResponseHandler. The class keeps no state apart from its logger.
 */
package com.zoho.sheet2app.external.creator;

import com.zoho.creator.client.reflection.api.CreatorsSheetReflectionAPI;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreatorOnPremiseAPIResponseHandler {
	private static final Logger LOGGER = Logger.getLogger(CreatorOnPremiseAPIResponseHandler.class.getName());

	/**
	 * Produces an object whose "result" is always either "SUCCESS" or "FAILURE", so callers never
	 * need to check the raw lowercase value.
	 */
	public static JSONObject createApp(JSONObject response) throws Exception {
		if (response.has("code")) {
			return CreatorRestfulAPIResponseHandler.createApp(response);
		}
		JSONObject newResponse = new JSONObject();
		// This check ignores case, while the other methods here need an exact lowercase "success".
		if (response.has("result") && response.getString("result").equalsIgnoreCase("success")) {
			newResponse.put("result", "SUCCESS");
			// A top-level "applinkname" wins over the one nested in "applicationdetailsjson". If
			// neither is present, the result has no applinkname at all.
			if (response.has("applinkname")) {
				newResponse.put("applinkname", response.getString("applinkname"));
			} else if (response.has("applicationdetailsjson")) {
				newResponse.put("applinkname", response.getJSONObject("applicationdetailsjson")
						.getString("applicationlinkname"));
			}
			if (response.has("scopename")) {
				newResponse.put("sharedBy", response.getString("scopename"));
			}
			// This is written after scopename, so when both keys are present "sharedBy" overwrites
			// the value taken from "scopename".
			if (response.has("sharedBy")) {
				newResponse.put("sharedBy", response.getString("sharedBy"));
			}
		} else {
			newResponse.put("result", "FAILURE");
			// "errormessage" is copied only when "errortype" is also present. A message that
			// arrives alone is dropped.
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
	 * On a non-success response this returns an empty object with no "appList" key. Callers must
	 * test for the key and not expect an empty list.
	 */
	public static JSONObject getApplicationsList(JSONObject response) {
		JSONObject newResponse = new JSONObject();
		if (response.has("result") && response.getString("result").equals("success")) {
			JSONArray apps = response.getJSONArray("apps");
			JSONArray newList = new JSONArray();
			for (int i = 0; i < apps.length(); i++) {
				JSONObject app = apps.getJSONObject(i);
				newList.put(new JSONObject().put("application_name", app.getString("applicationdisplayname"))
						.put("link_name", app.getString("applicationlinkname")));
			}
			newResponse.put("appList", newList);
		}
		return newResponse;
	}

	/**
	 * Returns null rather than an empty set when the response is not a success. Apps that share a
	 * display name collapse into one entry.
	 */
	public static Set<String> getApplicationNames(JSONObject response) {
		JSONObject newResponse = new JSONObject();
		if (response.has("result") && response.getString("result").equals("success")) {
			Set<String> appNames = new HashSet<>();
			JSONArray apps = response.getJSONArray("apps");
			for (int i = 0; i < apps.length(); i++) {
				JSONObject app = apps.getJSONObject(i);
				appNames.add(app.getString("applicationdisplayname"));
			}
			return appNames;
		}
		return null;
	}

	public static JSONObject importRecords(String formLinkName, String responseString, CreatorAPIParameters parameters)
			throws Exception {
		// Progress is reported to the client before the response is parsed, with -1 as the third
		// argument, so the status goes out even if parsing fails below.
		ZCRImportUtils.sendStatusToClient(parameters.getJkey(), parameters.getCurrentNumberOfRecords(), -1L);
		// An empty response is only logged here. It still reaches the JSONObject constructor,
		// which throws and lands in the catch block.
		if (responseString == null || responseString.trim().length() == 0) {
			LOGGER.log(Level.SEVERE, "SHEET2APP::Empty response for record push.");
		}
		JSONObject resp = null;
		try {
			resp = new JSONObject(responseString);
			// A body with no "result" key is treated like a parse error. It is logged and rethrown
			// to the caller.
			if (!resp.has("result")) {
				throw new Exception();
			}
			resp.put("formname", formLinkName);
			resp.put("recordcount", parameters.getCurrentNumberOfRecords());
			return resp;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "SHEET2APP::Error parsing record push response ", e);

			throw e;
		}
	}

	/**
	 * Returns null for a null response or when "formmeta" or "fields" is missing. The exception is
	 * logged and not rethrown, even though the signature declares it.
	 */
	public static JSONArray getFormFields(JSONObject response) throws Exception {
		try {
			if (response == null) {
				return null;
			}
			JSONObject formMeta = response.getJSONObject("formmeta");
			return formMeta.getJSONArray("fields");
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "SHEET2APP::Exception while fetching form field types.");
			return null;
		}
	}

	/**
	 * Adds entries to the caller's lists in place and returns nothing. Component types other than
	 * FORM and REPORT are skipped, and on a non-success response the lists stay as they were.
	 */
	public static void getFormNames(JSONObject response, ArrayList<String> formNames, ArrayList<String> viewNames) {
		if (response.has("result") && response.getString("result").equals("success")) {
			JSONArray components = response.getJSONArray("appcomponents");
			for (int i = 0; i < components.length(); i++) {
				JSONObject component = components.getJSONObject(i);
				int componentType = component.getInt("componenttype");
				CreatorsSheetReflectionAPI.ClientComponentType currentType = CreatorsSheetReflectionAPI.ClientComponentType.getComponent(componentType);
				if (currentType == CreatorsSheetReflectionAPI.ClientComponentType.FORM) {
					formNames.add(component.getString("componentlinkname"));
				} else if (currentType == CreatorsSheetReflectionAPI.ClientComponentType.REPORT) {
					viewNames.add(component.getString("componentlinkname"));
				}
			}
		}
	}

	/**
	 * Unlike the overload above, this collects only forms, with both display and link names. It
	 * returns an empty array when the response is not a success.
	 */
	public static JSONArray getFormNames(JSONObject response) {
		JSONArray forms = new JSONArray();
		if (response.has("result") && response.getString("result").equals("success")) {
			JSONArray components = response.getJSONArray("appcomponents");
			for (int i = 0; i < components.length(); i++) {
				JSONObject component = components.getJSONObject(i);
				int componentType = component.getInt("componenttype");
				CreatorsSheetReflectionAPI.ClientComponentType currentType = CreatorsSheetReflectionAPI.ClientComponentType.getComponent(componentType);
				if (currentType == CreatorsSheetReflectionAPI.ClientComponentType.FORM) {
					JSONObject form = new JSONObject();
					form.put("formDisplayName", component.getString("componentdisplayname"));
					form.put("formLinkName", component.getString("componentlinkname"));
					forms.put(form);
				}
			}
		}
		return forms;
	}
}
