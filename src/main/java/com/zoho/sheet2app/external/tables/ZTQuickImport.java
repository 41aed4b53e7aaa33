/*
 * Handles a quick import request. The inherited ZTImport steps read the request's parameters and
 * data sources first. recordPush then turns the import data into form JSON and passes it, with
 * jkey, transactionId and callback, to ZTAction.createApp, whose result is returned. Any exception
 * in these steps is logged and answered with an error JSON instead of being thrown.
 */
package com.zoho.sheet2app.external.tables;

import com.zoho.sheet2app.external.common.FormBuilder;
import com.zoho.sheet2app.external.common.QuickImport;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZTQuickImport extends ZTImport implements QuickImport {

    private static final Logger LOGGER = Logger.getLogger(ZTQuickImport.class.getName());

    @Override
    public JSONObject processRequest(HttpServletRequest request) throws Exception {
        return processRequest(request, null);
    }

    private JSONObject recordPush() {
        JSONArray tablesJSON = buildApplicationJSON(data);
        String jkey = data.getString("jkey");
        LOGGER.log(Level.INFO, " JKEY = {0} tablesJSON={1} data={2}", new Object[]{jkey, tablesJSON.toString(),data});

        return ZTAction.createApp(tablesJSON, transactionId, jkey, callback);
    }

    @Override
    public JSONObject processRequest(HttpServletRequest request, String cb) throws Exception {

        try {
            getProcessingParameters(request);
            processDataSources(request);
            return recordPush();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, " Exception while quick Import process request", e);
            return new JSONObject().put("error", "unable to process the file.");
        }
    }

    /**
     * importMeta's data is an array of sheets, each an array of table objects. Every table is
     * rebuilt through FormBuilder with the same nesting, so two sheets holding 2 and 1 tables give
     * [[f,f],[f]].
     */
    @Override
    public JSONArray buildApplicationJSON(JSONObject importMeta) {
        JSONArray data = importMeta.getJSONArray("data");
        JSONArray formJson = new JSONArray();
        for (int i = 0; i < data.length(); i++) {

            JSONArray row = new JSONArray();
            JSONArray sheet = data.getJSONArray(i);
            for (int j = 0; j < sheet.length(); j++) {
                row.put(FormBuilder.BuildForm(sheet.getJSONObject(j)).getAsJSON());
            }
            formJson.put(row);
        }
        return formJson;
    }
}
