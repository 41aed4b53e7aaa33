/*
 * Creates forms and their paired views in a remote app by sending their definition scripts in
 * batches, then records each created form's numeric id in the caller's form metadata.
 * addFormAPICallV2 walks the forms either in map order or in a given key order, builds one
 * definition object per form, and sends a batch through CreatorAPIManager.api every five forms and
 * after the last one. Each response is parsed twice: isAddFormAndViewSuccess takes the first
 * section's form and view link names, and getFormComponentId collects every form link name and id
 * pair into a shared map. At the end, modifyFormsMetaMap copies those ids into formsMetaMap.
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

public class ZCRAddFormRequestUtils {

    private final static Logger LOGGER = Logger.getLogger(ZCRAddFormRequestUtils.class.getName());

    /**
     * Adds the forms and their views to the app in batches and stores each form's component id in formsMetaMap.
     *
     * @return the link names of the first added form and view
     */
    public static JSONObject addFormAPICallV2(ArrayList<String> order, HashMap<String, JSONObject> formScripts, HashMap<String, JSONObject> viewScripts, String appLinkName, CreatorAPIParameters parameters, HashMap<String, JSONObject> formsMetaMap) throws JSONException, Exception {
        // Batch size. With 12 forms, calls go out after the 5th, 10th and 12th form, and the last
        // call is triggered by formIndex + 1 == noOfForms.
        int noOfComponentsPerAPI = 5;
        JSONObject firstComponentName = null;
        JSONArray components = new JSONArray();
        int componentIndex = 0;
        // noOfForms counts formScripts, so in the ordered branch the last partial batch is sent
        // only if order holds as many keys as formScripts.
        int noOfForms = formScripts.size();
        int formIndex = 0;
        HashMap<String, String> formComponentIdMap = new HashMap<>();
        // Without an order, forms are sent in HashMap iteration order, which is unspecified. Every
        // form key needs a view script under the same key in viewScripts.
        if (order == null) {
            for (Map.Entry<String, JSONObject> entry : formScripts.entrySet()) {
                JSONObject scriptInfo = entry.getValue();
                JSONObject viewInfo = viewScripts.get(entry.getKey());
                JSONObject definition = new JSONObject();
                definition.put("formdefinition", scriptInfo.getString("script"));
                definition.put("viewdefinition", viewInfo.getString("script"));
                components.put(definition);
                componentIndex++;
                if (componentIndex == noOfComponentsPerAPI || (formIndex + 1 == noOfForms)) {
                    String resp = CreatorAPIManager.api.addFormAndView(components, appLinkName, parameters);
                    JSONObject batchLinks = isAddFormAndViewSuccess(resp);
                    // Only the first batch's link names are kept, so the result points at the
                    // first form and view of the first batch.
                    if (firstComponentName == null) {
                        firstComponentName = batchLinks;
                    }
                    // Ids from every batch accumulate in formComponentIdMap until the loop ends;
                    // each batch also starts a fresh component array.
                    getFormComponentId(resp, formComponentIdMap);
                    componentIndex = 0;
                    components = new JSONArray();
                    // Pauses between batch calls for the configured delay, including after the
                    // final batch.
                    Thread.sleep(SheetAppConstants.ADD_FORM_DELAY);
                }
                formIndex++;
            }
        } else {
            // Same batching as the branch above, but keys come from order, so forms are created in
            // that sequence.
            Iterator<String> tableKeyItr = order.iterator();
            while (tableKeyItr.hasNext()) {
                String key = tableKeyItr.next();
                JSONObject scriptInfo = formScripts.get(key);
                JSONObject viewInfo = viewScripts.get(key);
                JSONObject definition = new JSONObject();
                definition.put("formdefinition", scriptInfo.getString("script"));
                definition.put("viewdefinition", viewInfo.getString("script"));
                components.put(definition);
                componentIndex++;
                if (componentIndex == noOfComponentsPerAPI || (formIndex + 1 == noOfForms)) {
                    String resp = CreatorAPIManager.api.addFormAndView(components, appLinkName, parameters);
                    JSONObject batchLinks = isAddFormAndViewSuccess(resp);
                    if (firstComponentName == null) {
                        firstComponentName = batchLinks;
                    }
                    getFormComponentId(resp, formComponentIdMap);
                    componentIndex = 0;
                    components = new JSONArray();
					Thread.sleep(SheetAppConstants.ADD_FORM_DELAY);
                }
                formIndex++;
            }
        }
        // Runs only after every batch has been sent, so it sees the ids from all responses.
        modifyFormsMetaMap(formComponentIdMap, formsMetaMap);
        // The result carries the first batch's form link name as link, plus its view link name.
        return new JSONObject().put("result", "SUCCESS").put("link", firstComponentName.getString("formLinkName")).put("viewLinkName", firstComponentName.getString("viewLinkName"));
    }

    /**
     * Accepts a response whose status or result equals success, ignoring case. On any other
     * status, or on a parse error, it logs the problem and returns null.
     */
    private static JSONObject isAddFormAndViewSuccess(String response) {
        try {
            JSONObject json = new JSONObject(response);
            if ((json.has("status") && json.getString("status").equalsIgnoreCase("success")) || (json.has("result") && json.getString("result").equalsIgnoreCase("success"))) {
                JSONObject responseJSON = json.getJSONObject("response");
                JSONArray sections = responseJSON.getJSONArray("sectioncomponentdetails");
                JSONObject links = new JSONObject();
                links.put("formLinkName", sections.getJSONObject(0).getJSONObject("formdetails").getString("formlinkname"));
                links.put("viewLinkName", sections.getJSONObject(0).getJSONObject("viewdetails").getString("viewlinkname"));
                return links;
            } else {
                LOGGER.log(Level.SEVERE, "Add form failure response >>{0}", response);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while parsing add forms and views response", e);
        }
        return null;
    }

    /**
     * Maps each section's formlinkname to its formid written as a decimal string. A failure status
     * is logged, and entries added before a parse error stay in the map.
     */
    private static void getFormComponentId(String response, HashMap<String, String> formComponentIdMap) {
        try {
            JSONObject json = new JSONObject(response);
            if ((json.has("status") && json.getString("status").equalsIgnoreCase("success")) || (json.has("result") && json.getString("result").equalsIgnoreCase("success"))) {
                JSONObject responseJSON = json.getJSONObject("response");
                JSONArray sections = responseJSON.getJSONArray("sectioncomponentdetails");
                JSONObject formDetails;
                for (int j = 0; j < sections.length(); j++) {
                    formDetails = sections.getJSONObject(j).getJSONObject("formdetails");
                    formComponentIdMap.put(formDetails.getString("formlinkname"), String.valueOf(formDetails.getLong("formid")));
                }
            } else {
                LOGGER.log(Level.SEVERE, "Add form failure response >>{0}", response);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while getting component id from add form", e);
        }
    }

    /**
     * Matches each meta's formDelugeName against the link names returned by the server; a meta
     * whose name was not returned gets the null lookup result.
     */
    private static void modifyFormsMetaMap(HashMap<String, String> formComponentIdMap, HashMap<String, JSONObject> formsMetaMap) {
        for (String formKey : formsMetaMap.keySet()) {
            JSONObject formMeta = formsMetaMap.get(formKey);
            formMeta.put("formComponentId", formComponentIdMap.get(formMeta.get("formDelugeName")));
        }
    }

}
