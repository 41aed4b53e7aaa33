/*
 * Converts AI-generated app metadata into design-view JSON. It builds an OpenAIDatabaseImpl with
 * an empty store key and default parser settings, runs build, and renders the result through
 * DesignViewJSON.
 */
package com.zoho.sheet2app.application.source.openAI;

import com.zoho.sheet2app.application.json.DesignViewJSON;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

 public class AIImporterClient
 {
     private static final Logger LOGGER = Logger.getLogger(AIImporterClient.class.getName());

     public static JSONObject parseAIJSON(JSONObject meta) {
         OpenAIParserSettings settings = new OpenAIParserSettings();
         try {
             OpenAIDatabaseImpl db = new OpenAIDatabaseImpl(meta, "", settings);
             db.build();
             DesignViewJSON json = new DesignViewJSON(db);
             return json.getJSON();
         }
         catch (Exception e) {
             // Any failure, including malformed metadata, is logged and the method then returns
             // null instead of throwing.
             LOGGER.log(Level.SEVERE, "Exception while parsing open ai meta :{0}", e);
         }
         return null;
     }
 }
