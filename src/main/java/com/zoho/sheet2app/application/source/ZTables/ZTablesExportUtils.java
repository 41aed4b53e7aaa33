/*
 * Reads the JSON a Tables export left in object storage and reports the app creation back through
 * ZTAPIUtils. appCreationCallback loads the base meta. For a completed creation it maps each
 * exported form, by its sid and tid, to the ztableId stored for that table, then builds the app's
 * URL. readObject is the one path to storage: it picks the user's bucket, checks that the object
 * exists and decodes its bytes as UTF-8. Every reader therefore returns null for an object never
 * written.
 */
package com.zoho.sheet2app.application.source.ZTables;

import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.external.creator.CreatorAPIParameters;
import com.zoho.sheet2app.external.creator.CreatorRestfulAPI;
import com.zoho.sheet2app.external.tables.ZTAPIUtils;
import com.zoho.sheet2app.importer.ResourceIdentifier;
import com.zoho.sheet2app.service.constants.SheetAppConstants;
import com.zoho.sheet2app.stratus.StratusConstants;
import com.zoho.sheet2app.stratus.StratusUtils;
import com.zoho.sheet2app.stratus.operation.StratusOperations;
import com.zoho.sheet2app.stratus.operation.parameters.ObjectOperationParameters;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A Tables export leaves its base in object storage, as JSON text in the user's bucket of the
 * service's organization: the base meta under "jkey-tablesBaseMeta" (baseId, baseName,
 * transactionId, tablesCallback, and baseMeta: per table id "tb_sid_tid" its ztableId, noOfRows
 * and fields), and the choices of a column under "jkey-tb_sid_tid_col-tablesChoiceMeta".
 */
public class ZTablesExportUtils {

    /**
     * Tells Tables how the app creation of an export went: "initiated", "cancelled" or
     * "completed". Only "completed" uses the other arguments, to name the exported tables and the
     * app. Returns the Tables reply.
     */
    public static String appCreationCallback(String zuid, String jkey, CreatorAPIParameters parameters, String appLinkName,
            String appName, HashMap<String, JSONObject> formsMetaMap, String sharedBy, String action) throws Exception {
        // Loaded before the action is examined, so "initiated" and "cancelled" also fail when no
        // export is stored under jkey.
        JSONObject baseInfo = getBaseMetaFromStratus(jkey, zuid);
        if (baseInfo == null) {
            throw new Exception("No Tables export stored for " + jkey);
        }
        String tableIds = null;
        String applicationUrl = null;
        // The constant comes first, so a null action is treated like any non-completed action and
        // sends a null table list and URL.
        if ("completed".equals(action)) {
            JSONObject baseMeta = baseInfo.getJSONObject("baseMeta");
            List<String> ids = new ArrayList<>();
            for (JSONObject form : formsMetaMap.values()) {
                // org.json throws a JSONException when a form's sid and tid give no entry in
                // baseMeta, or when that entry has no ztableId.
                ids.add(baseMeta.getJSONObject(RedisDataStore.getRedisTableId(form.getInt("sid"), form.getInt("tid"))).getString("ztableId"));
            }
            // formsMetaMap is a HashMap, so the ids follow its iteration order, not form order;
            // two forms give e.g. "id1,id2".
            tableIds = String.join(",", ids);
            // The URL is the app builder's base URL for these parameters, followed by
            // CREATOR_ACCESS_APP_URL with {sharedBy} and {appLinkName} filled in.
            applicationUrl = CreatorRestfulAPI.getCreatorUrl(parameters)
                    + SheetAppConstants.CREATOR_ACCESS_APP_URL.replace("{sharedBy}", sharedBy).replace("{appLinkName}", appLinkName);
        }
        // optString with a null default passes null, not an empty string, when transactionId or
        // tablesCallback is missing.
        return ZTAPIUtils.exportToCreatorCallback(tableIds, sharedBy, appName, applicationUrl,
                baseInfo.optString("transactionId", null), baseInfo.optString("tablesCallback", null), action);
    }

    /**
     * Null when the export stored no base meta.
     */
    public static JSONObject getBaseMetaFromStratus(String jkey, String zuid) {
        // The object name is jkey followed directly by TABLES_BASE_META_KEY, in the bucket of
        // zuid.
        String content = readObject(zuid, jkey + StratusConstants.TABLES_BASE_META_KEY);
        return content != null ? new JSONObject(content) : null;
    }

    /**
     * tableId is the table id with the column number appended ("tb_sid_tid_col"); null when no
     * choices were stored for that column.
     */
    public static JSONArray readChoiceArrayFromStratus(String tableId, String jkeyZuid) {
        ResourceIdentifier resource = new ResourceIdentifier(jkeyZuid);
        // ResourceIdentifier splits the combined key. The object name is the jkey, "-", the table
        // id, then TABLES_CHOICE_META_KEY: for jkey J and table id tb_1_2_3 it starts
        // "J-tb_1_2_3".
        String content = readObject(resource.getZuid(), resource.getJkey() + "-" + tableId + StratusConstants.TABLES_CHOICE_META_KEY);
        return content != null ? new JSONArray(content) : null;
    }

    private static String readObject(String zuid, String objectName) {
        // The bucket is chosen per user from zuid, inside the SHEET2APP_DATASPACE_NAME data space.
        ObjectOperationParameters params = new ObjectOperationParameters(StratusConstants.SHEET2APP_DATASPACE_NAME, StratusUtils.getBucketName(zuid), objectName);
        // The content comes back unserialized, as the byte[] cast below.
        params.setSerialize(false);
        // A false, null or non-Boolean reply all count as missing, so no read is attempted.
        if (!Boolean.TRUE.equals(StratusUtils.executeOperation(StratusOperations.IS_OBJECT_EXISTS, params).getObject())) {
            return null;
        }
        byte[] content = (byte[]) StratusUtils.executeOperation(StratusOperations.READ_OBJECT_CONTENT, params).getObject();
        // Stored text is always decoded as UTF-8.
        return content != null ? new String(content, StandardCharsets.UTF_8) : null;
    }
}
