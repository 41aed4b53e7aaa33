/*
 * Builds an app from an uploaded or cloud spreadsheet. Table detection output is reshaped by
 * createFormsJSON and turned into a script by ConstructDS. CreatorAPIManager.api then creates the
 * app, and records are pushed either inline or by ZCRImportDataTask on a new thread. Import state
 * lives in RedisDataStore under the key "<zuid>:<jkey>". It is deleted after an inline push or a
 * failed creation, and kept for the deferred task. The other methods fetch a target form's fields
 * and use ColumnToFieldMapper to score how each detected table's columns map to them, flagging the
 * best table.
 */
package com.zoho.sheet2app.external.creator;

import com.adventnet.iam.security.UploadedFileItem;
import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.cstore.RedisDataStoreKeysQuery;
import com.zoho.sheet2app.external.common.DataSource;
import com.zoho.sheet2app.external.creator.deluge.ConstructDS;
import com.zoho.sheet2app.importer.FileWrapper;
import com.zoho.sheet2app.importer.ImportRouter;
import com.zoho.sheet2app.importer.LocaleConstants;
import com.zoho.sheet2app.importer.util.CloudImportUtils;
import com.zoho.sheet2app.importer.util.ExternalImportUtil;
import com.zoho.sheet2app.service.IAMApiWrapper;
import com.zoho.sheet2app.service.constants.SheetAppConstants;
import com.zoho.sheet2app.upload.Workspace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZCRImportProcessUtils
{
    private static final Logger LOGGER = Logger.getLogger(ZCRImportProcessUtils.class.getName());

    /**
     * Uploaded files go through table detection with onlyDataAndType false and no password, then
     * the shared private overload builds the app.
     */
    public static JSONObject createAppWithRecords(ArrayList<UploadedFileItem> fitems, String owner, boolean deferRecordPush, String callbackDomain, Workspace workspace, LocaleConstants locale) throws Exception
    {
        JSONObject detectTablesObj = ExternalImportUtil.getTablesResponse(fitems, false, callbackDomain, null, locale, null);

        return createAppWithRecords(detectTablesObj, owner, deferRecordPush, workspace);
    }

    /**
     * The cloud document is fetched as a FileWrapper and run through the same import response as
     * an upload before the app is built.
     */
    public static JSONObject createAppWithRecords(String owner, String cloudService, String docId, String filePath, String docType, String docName, String accId, boolean deferRecordPush, Workspace workspace, LocaleConstants locale) throws Exception
    {
        FileWrapper fileWrapper = CloudImportUtils.getCloudStream(cloudService, docId, filePath, docType, docName, accId, locale);

        JSONObject detectTablesObj = ImportRouter.getImportResponse(null, fileWrapper, locale);

        return createAppWithRecords(detectTablesObj, owner, deferRecordPush, workspace);
    }

    /**
     * Returns null for null input, a non-success reply or any exception; the exception is logged,
     * not thrown.
     */
    private static JSONObject createAppWithRecords(JSONObject detectTablesObj, String sharedBy, boolean deferRecordPush, Workspace workspace) throws Exception
    {
        // Declared outside the try so the finally block can still delete the store after a
        // failure.
        String jkeyZuid = null;        

        try
        {                        
            if(detectTablesObj == null)
            {
                return null;
            }
            
            String fileName = detectTablesObj.getString("fileName");

            // Only the last extension is removed, so "report.v2.xlsx" becomes "report.v2" and a
            // name without a dot is kept whole.
            if(fileName.contains("."))
            {
                fileName = fileName.substring(0, fileName.lastIndexOf("."));
            }

            JSONArray formsJSON = createFormsJSON(detectTablesObj);

            String jkey = detectTablesObj.getString("jkey");

            // Joining the current user's zuid with the detection jkey, e.g. "123:abc", keeps one
            // user's import data apart from another's under the same jkey.
            jkeyZuid = IAMApiWrapper.getZuid() + ":" + jkey;

            ConstructDS cds = new ConstructDS(jkeyZuid, DataSource.REDIS);

            // The forms metadata and child-parent maps read from cds later are only read after
            // this conversion has run.
            String delugeScript = cds.convertJSONToDS(fileName, null, null, formsJSON);


            RedisDataStoreKeysQuery.getValue(null, jkeyZuid, "domain");

            String result = CreatorAPIManager.api.createApp(delugeScript, new CreatorAPIParameters(sharedBy, null));

            JSONObject resultJSON = new JSONObject(result);

            // The Creator reply is read through its response handler, as app creation on the
            // import page does.
            JSONObject response = (CreatorAPIManager.api instanceof CreatorRestfulAPI) ? CreatorRestfulAPIResponseHandler.createApp(resultJSON) : CreatorOnPremiseAPIResponseHandler.createApp(resultJSON);

            // On failure the store is deleted here. When records are not deferred, the finally
            // block deletes it again.
            if(response == null || !response.getString("result").equals("SUCCESS"))
            {
                if(jkeyZuid != null)
                {
                    RedisDataStore.deleteStore(jkeyZuid);
                }

                return null;
            }

            String appLinkName = response.getString("applinkname");

            // sharedBy is filled in when the reply lacks it, because the link built below reads it
            // from the response.
            if(!response.has("sharedBy"))
            {
                response.put("sharedBy", sharedBy);
            }

            String formDelugeName = null;

            // Only when formsMetaMap has an entry under "0_0" does its formDelugeName become the
            // form anchor of the returned link.
            if(cds.getFormsMetaMap().containsKey("0_0"))
            {
                formDelugeName = cds.getFormsMetaMap().get("0_0").getString("formDelugeName");
            }

            CreatorAPIParameters parameters = new CreatorAPIParameters(sharedBy, null);

            if(deferRecordPush)
            {
                // The deferred task gets the current ticket, the store key and both maps, and runs
                // on its own thread. The finally block skips deleting the store because the task
                // still reads it.
                ZCRImportDataTask importData = new ZCRImportDataTask(IAMApiWrapper.getTicket(), jkeyZuid, appLinkName, parameters, cds.getFormsMetaMap(), cds.getChildParentsMap());

                Thread importDataThread = new Thread(importData);

                importDataThread.start();
            }
            else
            {

                HashMap<String, JSONObject> formsMetaMap = cds.getFormsMetaMap();
                HashMap<String, JSONArray> childParentMap = cds.getChildParentsMap();

                // The inline push finishes inside this call, so the store can be deleted in the
                // finally block afterwards.
                ZCRImportUtils.pushRecords(jkeyZuid, DataSource.REDIS, appLinkName, parameters, formsMetaMap, childParentMap, workspace);
            }

            LOGGER.log(Level.INFO, "SHEET2APP::App created with records without preview");

            response.put("key", jkey);

            if(formDelugeName != null)
            {
                // The link takes the form CREATOR_URL + "/owner/myapp#Form:Orders" for owner
                // "owner", app link name "myapp" and form name "Orders".
                response.put("link", SheetAppConstants.CREATOR_URL + "/" + response.getString("sharedBy") + "/" + response.getString("applinkname") + "#Form:" + formDelugeName);
            }
            else
            {
                response.put("link", SheetAppConstants.CREATOR_URL + "/" + response.getString("sharedBy") + "/" + response.getString("applinkname") + "#");
            }

            return response;
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "SHEET2APP>>Exception while creating app with records.", e);

            return null;
        }
        finally
        {
            // Runs on success and on failure alike. In the deferred case the store is left for
            // ZCRImportDataTask, except after a failed reply, which deletes it above.
            if(!deferRecordPush && jkeyZuid != null)
            {
                RedisDataStore.deleteStore(jkeyZuid);
            }
        }
    }

    /**
     * The output keeps the input's nesting: one array per section of "data", holding one form
     * object per table, with sid, tid, headerIndex, formName, optional validations and a "type"
     * array of field definitions.
     */
    public static JSONArray createFormsJSON(JSONObject tables) throws Exception
    {

        JSONArray data = tables.getJSONArray("data");

        JSONArray forms = new JSONArray();

        int sheetSize = data.length();

        for(int section = 0; section < sheetSize; section++)
        {
            JSONArray sectionArr = data.getJSONArray(section);

            JSONArray sectionForms = new JSONArray();

            for(int table = 0; table < sectionArr.length(); table++)
            {
                JSONObject form = new JSONObject();

                JSONObject tableJSON = sectionArr.getJSONObject(table);

                JSONArray records = tableJSON.getJSONArray("records");

                JSONArray header = null;

                // The first record row is the header. With no records, every display name falls
                // back to the column's type name.
                if(records.length() != 0)
                {
                    header = records.getJSONArray(0);
                }

                int sid = tableJSON.getInt("sid");

                form.put("sid", sid);

                int tid = tableJSON.getInt("tid");

                form.put("tid", tid);

                // headerIndex defaults to 1 and is written in both branches, so every form carries
                // it.
                int headerIndex = 1;

                if(tableJSON.has("headerIndex"))
                {
                    headerIndex = tableJSON.getInt("headerIndex");

                    form.put("headerIndex", headerIndex);
                }
                else
                {
                    form.put("headerIndex", headerIndex);
                }

                String formName = tableJSON.getString("sn");

                form.put("formName", formName);

                if(tableJSON.has("dv"))
                {
                    JSONArray validations = tableJSON.getJSONArray("dv");

                    form.put("validations", validations);
                }

                JSONArray types = tableJSON.getJSONArray("type");

                JSONArray fieldTypes = new JSONArray();

                for(int col = 0; col < types.length(); col++)
                {
                    JSONObject fieldType = new JSONObject();

                    JSONObject typeJSON = types.getJSONObject(col);

                    String columnType = typeJSON.getString("typeName");

                    fieldType.put("typeName", columnType);

                    fieldType.put("col", typeJSON.getInt("col"));

                    // The header cell at the same position as the type entry supplies the display
                    // name, so the header row needs at least as many cells as there are types.
                    String displayName = header != null ? header.getJSONObject(col).getString("v") : columnType;

                    fieldType.put("displayName", displayName);

                    if(typeJSON.has("required"))
                    {
                        boolean isRequired = typeJSON.getBoolean("required");

                        // A DECISION_BOX column is never marked required, even when detection says
                        // so. Other types keep "required" only when it is true.
                        isRequired = isRequired && !("DECISION_BOX".equals(columnType)) ? true : false;

                        if(isRequired)
                        {
                            fieldType.put("required", true);
                        }
                    }

                    if(typeJSON.has("unique"))
                    {
                        boolean isUnique = typeJSON.getBoolean("unique");

                        if(isUnique)
                        {
                            fieldType.put("unique", true);
                        }
                    }
                    if(typeJSON.has("maxLength"))
                    {
                        fieldType.put("maxLength", typeJSON.getInt("maxLength"));
                    }

                    boolean isCurrency = false;

                    // isCurrency is set only when the DECIMAL test fails, because of short-circuit
                    // evaluation. For DECIMAL it stays false, so only CURRENCY columns copy a
                    // symbol, while all three types copy noOfDecimals.
                    if("DECIMAL".equals(columnType) || (isCurrency = "CURRENCY".equals(columnType)) || "PERCENT".equals(columnType))
                    {
                        if(isCurrency && typeJSON.has("symbol"))
                        {
                            fieldType.put("symbol", typeJSON.getString("symbol"));
                        }

                        if(typeJSON.has("noOfDecimals"))
                        {
                            fieldType.put("noOfDecimals", typeJSON.getInt("noOfDecimals"));
                        }
                    }
                    else if("AUTO_NUMBER".equals(columnType))
                    {
                        int start = 1;

                        // "start" must be present, since getInt replaces the default of 1 and
                        // throws if the key is missing.
                        start = typeJSON.getInt("start");

                        // The auto-number start is shifted by the rows above the header. For start
                        // 1 and headerIndex 3 the field starts at 3.
                        start += (headerIndex-1);

                        fieldType.put("start", start);
                    }
                    else if("DROP_DOWN".equals(columnType) || "RADIO_BUTTON".equals(columnType) || "MULTI_SELECT_CHECKBOX".equals(columnType) || "MULTI_SELECT_LIST".equals(columnType))
                    {
                        if(typeJSON.has("values"))
                        {
                            fieldType.put("values", typeJSON.get("values"));
                        }
                    }
                    else if("SINGLE_SELECT_LOOKUP".equals(columnType) || "MULTI_SELECT_LOOKUP".equals(columnType))
                    {
                        // A lookup keeps only its dependants, its column number and the sid/tid of
                        // the table it points to, copied from "lookUp.range".
                        JSONObject fieldLookup = new JSONObject();

                        JSONObject lookupObj = typeJSON.getJSONObject("lookUp");

                        if(lookupObj.has("dependants"))
                        {
                            fieldLookup.put("dependants", lookupObj.getJSONArray("dependants"));
                        }

                        int colNo = lookupObj.getInt("colNo");

                        fieldLookup.put("colNo",colNo);

                        JSONObject range = lookupObj.getJSONObject("range");

                        int psid = range.getInt("sid");
                        int ptid = range.getInt("tid");

                        fieldLookup.put("sid", psid);
                        fieldLookup.put("tid", ptid);

                        fieldType.put("lookUp", fieldLookup);
                    }
                    else if("SINGLE_LINE".equals(columnType))
                    {
                        String initial = null;

                        if(typeJSON.has("initial"))
                        {
                            initial = typeJSON.getString("initial");

                            fieldType.put("initial", initial);
                        }
                    }

                    // eq and formula are copied for every column type, after the type-specific
                    // branches.
                    if(typeJSON.has("eq"))
                    {
                        fieldType.put("eq", typeJSON.getJSONObject("eq"));
                    }

                    if(typeJSON.has("formula"))
                    {
                        fieldType.put("formula", typeJSON.getString("formula"));
                    }

                    fieldTypes.put(fieldType);
                }

                form.put("type", fieldTypes);

                sectionForms.put(form);

            }

            forms.put(sectionForms);
        }



        return forms;
    }

    /**
     * A failure to fetch the form's fields propagates. A failure while mapping columns is only
     * logged, and the tables are returned with fields but without "mappings".
     */
    public static JSONObject getTablesResponse(ArrayList<UploadedFileItem> fitems, boolean onlyDataAndType, String domainForAPICall, String password, String appLinkName, String formLinkName, String sharedBy, boolean isOAuth, LocaleConstants locale) throws Exception
    {
        JSONObject tables = ExternalImportUtil.getTablesResponse(fitems, onlyDataAndType, domainForAPICall, password, locale, null);

        JSONArray fields = CreatorAPIManager.api.getFormFieldTypes(appLinkName, formLinkName, new CreatorAPIParameters(sharedBy, null));

        fields = getFormFieldTypes(fields);

        try
        {
            JSONArray mappings = getColumnAndFieldMap(appLinkName, formLinkName, sharedBy,tables, fields);

            tables.put("mappings", mappings);
        }
        catch(Exception e)
        {
            LOGGER.log(Level.INFO,"SHEET2APP::Exception while finding field and column mapping",e);
        }

        tables.put("fields", fields);

        return tables;
    }

    /**
     * Type codes unknown to FormFieldTypeMap are dropped. NAME and ADDRESS fields become one entry
     * per subfield, keyed by "<field>.<subfield>", with display names such as "Name - First Name".
     * Without subfields they yield no entry. "required" appears only when true, and "dataType" is
     * omitted for UNKNOWN categories.
     */
    public static JSONArray getFormFieldTypes(JSONArray fields) throws Exception
    {
        JSONArray formFields = new JSONArray();

        for(int i = 0; i < fields.length(); i++)
        {
            JSONObject fieldObj = fields.getJSONObject(i);

            String fieldName = fieldObj.getString("link_name");

            String displayName = fieldObj.getString("display_name");

            boolean required = fieldObj.getBoolean("mandatory");

            String typeName = FormFieldTypeMap.getTypeName(fieldObj.getInt("type"));

            if (typeName != null)
            {
                DataCategory category = FormFieldTypeMap.getCategory(typeName);

                JSONObject fieldProps = new JSONObject().put("displayName", displayName).put("typeName", typeName);
                if (category != DataCategory.UNKNOWN)
                {
                    fieldProps.put("dataType", category.toString());
                }

                if(required){
                    fieldProps.put("required", required);
                }

                if("NAME".equals(typeName) || "ADDRESS".equals(typeName))
                {

                    if(fieldObj.has("subfields"))
                    {
                        JSONArray subfields = fieldObj.getJSONArray("subfields");

                        for(int idx = 0; idx < subfields.length(); idx++)
                        {
                            // Each subfield gets its own copy of the parent's props, made by
                            // re-parsing its JSON text, so renaming one subfield's displayName
                            // leaves the others untouched.
                            JSONObject subfldProps = new JSONObject(fieldProps.toString());
                            String fieldDelugeName = fieldName + "." + subfields.getJSONObject(idx).getString("link_name");
                            subfldProps.put("displayName",displayName +" - "+ subfields.getJSONObject(idx).getString("display_name"));
                            formFields.put(new JSONObject().put("field", fieldDelugeName).put("props", subfldProps));
                        }
                    }
                }
                else
                {
                    formFields.put(new JSONObject().put("field", fieldName).put("props", fieldProps));
                }
            }
        }
        return formFields;
    }

    /**
     * Reads a differently shaped field list keyed by "fieldname" and "displayname". A null list
     * yields an empty array.
     */
    public static JSONArray getFormFieldTypesJSON(String appLinkName, String formLinkName, String sharedBy, String domainForAPICall) throws Exception
    {
        JSONArray fields = CreatorAPIManager.api.getFormFieldTypes(appLinkName, formLinkName, new CreatorAPIParameters(sharedBy, null));

        JSONArray formFields = new JSONArray();

        if(fields == null)
        {
            return formFields;
        }

        for(int i=0; i < fields.length(); i++)
        {
            JSONObject fieldObj = fields.getJSONObject(i);

            String fieldName = fieldObj.getString("fieldname"); //Field Deluge Name
            String displayName = fieldObj.getString("displayname");
            int fieldType = fieldObj.getInt("type");

            String typeName = FormFieldTypeMap.getTypeName(fieldType);

            // Unknown type codes are kept as SINGLE_LINE, while lookup and multi-line fields are
            // left out of the result.
            if(typeName == null)
            {
                typeName = "SINGLE_LINE";
            }
            else if("SINGLE_SELECT_LOOKUP".equals(typeName) || "MULTI_SELECT_LOOKUP".equals(typeName) || "MULTI_LINE".equals(typeName))
            {
                continue;
            }


            JSONObject field = new JSONObject();

            // For NAME and ADDRESS fields, the deluge name points at the first subfield holding
            // first_name or address_line_1, using that subfield's labelname; e.g.
            // "Name.first_name".
            if((("NAME".equals(typeName)) || (("ADDRESS".equals(typeName)))) && (fieldObj.has("subfields")))
            {

                JSONArray subfields = fieldObj.getJSONArray("subfields");

                for(int idx=0; idx<subfields.length() ; idx++)
                {
                    JSONObject subfieldJSON = subfields.getJSONObject(idx);

                    if(subfieldJSON.has("first_name"))
                    {
                        field.put("delugeName", fieldName+"."+subfieldJSON.getString("labelname"));
                        break;
                    }
                    if(subfieldJSON.has("address_line_1"))
                    {
                        field.put("delugeName", fieldName+"."+subfieldJSON.getString("labelname"));
                        break;
                    }
                }
            }

            // Any field not given a subfield name above, including NAME or ADDRESS without a
            // matching subfield, uses its plain field name.
            if(!field.has("delugeName"))
            {
                field.put("delugeName", fieldName);
            }

            field.put("displayName",displayName);

            field.put("typeName", typeName);

            formFields.put(field);
        }
        return formFields;
    }

    public static JSONObject importPastedData(String pastedData, char separator, String domainForAPICall,String appLinkName,String formLinkName, String sharedBy, boolean isOAuth) throws Exception
    {
        return null;
    }

    /**
     * Fields and mappings are added only when both link names are given. Otherwise the raw import
     * response is returned.
     */
    public static JSONObject importCloudData(String sharedBy, String cloudService, String docId, String filePath, String docType, String docName, String accId, String appLinkName,String formLinkName, String domainForAPICall, LocaleConstants locale) throws Exception
    {
        FileWrapper fileWrapper = CloudImportUtils.getCloudStream(cloudService, docId, filePath, docType, docName, accId, locale);

        JSONObject response = ImportRouter.getImportResponse(null, fileWrapper, locale);

        if(appLinkName != null && formLinkName != null)
        {
            JSONArray fields = CreatorAPIManager.api.getFormFieldTypes(appLinkName, formLinkName, new CreatorAPIParameters(sharedBy, null));

            fields = getFormFieldTypes(fields);

            try
            {
                // As with uploads, a mapping failure is logged and leaves the response without
                // "mappings".
                JSONArray mappings = getColumnAndFieldMap(appLinkName, formLinkName, sharedBy, response, fields);

                response.put("mappings", mappings);
            }
            catch(Exception e)
            {
                LOGGER.log(Level.INFO,"SHEET2APP::Exception while finding field and column mapping(cloud import)",e);
            }

            response.put("fields", fields);
        }

        return response;
    }

    /**
     * One ColumnToFieldMapper built from the form fields is reused for every table. Its score and
     * mappings are read straight after each mapColumnToField call, before the next table replaces
     * them.
     */
    public static JSONArray getColumnAndFieldMap(String appLinkName, String formLinkName, String ownerName, JSONObject tables, JSONArray fields) throws Exception
    {

        ColumnToFieldMapper cfmapper = new ColumnToFieldMapper(fields);

        JSONArray metaData = tables.getJSONArray("data");

        JSONArray mappingsArr = new JSONArray();

        int bestMatchIndex = -1;
        int maxTableScore = 0;

        for(int sid = 0; sid < metaData.length(); sid++)
        {
            JSONArray tablesArr = metaData.getJSONArray(sid);

            for(int tid = 0; tid < tablesArr.length(); tid++)
            {
                JSONObject table = tablesArr.getJSONObject(tid);

                JSONArray records = table.getJSONArray("records");

                JSONArray types = table.getJSONArray("type");

                JSONArray columns = new JSONArray();

                for(int col = 0; col < types.length(); col++)
                {
                    JSONObject typeObj = types.getJSONObject(col);

                    int colId = typeObj.getInt("col");

                    String colTypeName = typeObj.getString("typeName");

                    // Column names come from the first record row, so every table needs a header
                    // row with a cell for each type entry, or getJSONArray throws.
                    String colName = records.getJSONArray(0).getJSONObject(col).getString("v");

                    JSONObject column = new JSONObject();

                    columns.put(column.put("col", colId).put("typeName", colTypeName).put("colName", colName));
                }

                cfmapper.mapColumnToField(columns);

                int tableScore = cfmapper.getTableScore();

                // Tables scoring 0 get no entry, so positions in mappingsArr need not match table
                // positions.
                if(tableScore != 0)
                {
                    mappingsArr.put(new JSONObject().put("sid", sid).put("tid", tid).put("keyPairs", cfmapper.getColumnToFieldMappings()));

                    // Only a strictly higher score moves the best match, so ties keep the earlier
                    // table. For scores 0, 5, 5, two entries are added and bestMatch goes on the
                    // first of them.
                    if(tableScore > maxTableScore)
                    {
                        maxTableScore = tableScore;

                        // The index refers to mappingsArr, not to the table's sid or tid.
                        bestMatchIndex = mappingsArr.length()-1;
                    }
                }
            }
        }

        // When no table scores above 0, the array is empty and no entry is flagged as bestMatch.
        if(bestMatchIndex != -1)
        {
            mappingsArr.getJSONObject(bestMatchIndex).put("bestMatch", true);
        }
        

        return mappingsArr;
    }
}
