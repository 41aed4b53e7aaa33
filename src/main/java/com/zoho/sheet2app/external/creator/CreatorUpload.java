/*
 * Creates a Creator application from an AI-generated file. The instance method opens a Redis
 * connection, gets a resource id and fills in the import parameters. The static method then
 * imports the AI data into a database model, converts it to Creator's model, analyses and builds
 * it, and creates the app. If sample data exists, it also pushes the records. The instance method
 * owns the Redis connection and the temporary data store key, and releases both in finally
 * whatever the outcome.
 */
package com.zoho.sheet2app.external.creator;

import com.zoho.sheet2app.application.schema.impl.DatabaseImpl;
import com.zoho.sheet2app.application.source.openAI.OpenAIDatabaseImpl;
import com.zoho.sheet2app.application.source.openAI.OpenAIParserSettings;
import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.external.common.Service;
import com.zoho.sheet2app.external.creator.action.ZCRActions;
import com.zoho.sheet2app.external.creator.importTask.DataConnector;
import com.zoho.sheet2app.external.creator.importTask.RedisDataConnector;
import com.zoho.sheet2app.external.creator.schema.ZCRDBImplConverterProperties;
import com.zoho.sheet2app.external.creator.schema.ZCRDelugeUtils;
import com.zoho.sheet2app.external.creator.schema.impl.ZCRDatabaseImpl;
import com.zoho.sheet2app.importer.FileWrapper;
import com.zoho.sheet2app.importer.ImportManager;
import com.zoho.sheet2app.importer.LocaleConstants;
import com.zoho.sheet2app.importer.ResourceIdentifier;
import com.zoho.sheet2app.importer.ResourceManager;
import com.zoho.sheet2app.importer.util.SpreadsheetImportUtil;
import com.zoho.sheet2app.service.constants.SheetAppConstants;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import redis.clients.jedis.Jedis;

public class CreatorUpload {

    public static final Logger LOGGER = Logger.getLogger(CreatorUpload.class.getName());

    public JSONObject createAppWithAI(String fileId, String timezone, String sharedBy, String scopeId ) {

        Jedis client = null; //for jkey existing in redis
        String jkeyZuid= null ;
        try {
            client = RedisDataStore.getJedisConnection();
            // The resource manager supplies both the data store key deleted in finally and the
            // resource id used as jkey.
            ResourceManager resourceManager = new ResourceManager(Service.creator.toString(),14400);
            jkeyZuid = resourceManager.getDataStoreKey();
            String jkey = resourceManager.getResourceID();
            ResourceIdentifier resource = new ResourceIdentifier(Service.creator.toString(), jkey);
            ImportManager importManager = new ImportManager(resourceManager);
            importManager.setEnableZia(false);
            // For the OpenAI source the wrapper holds no local file; the content is identified by
            // the AI file id and scope id set below.
            File openAIFile = null ;
            FileWrapper fileWrapper = new FileWrapper(openAIFile);
            fileWrapper.setService(Service.creator);
            fileWrapper.setSource(FileWrapper.FILE_SOURCE.OPENAI);
            fileWrapper.setAIFileId(fileId);
            fileWrapper.setScopeId(scopeId);
            CreatorAPIParameters extraParameters = new CreatorAPIParameters(sharedBy);
            extraParameters.setJkey(jkey);
            extraParameters.setFileId(fileId);
            // setOnEmpty together with openAIAPI makes the import properties carry
            // onImportError=setEmpty and isAIData, as built in
            // CreatorOnpremiseAPI.getImportDataPropertiesJSON.
            extraParameters.setSetOnEmpty(true);
            extraParameters.setScopeId(scopeId);
            extraParameters.setLocale(LocaleConstants.EN);
            extraParameters.setOpenAIAPI(true);
            extraParameters.setAppCreationSource(2);
            
            return createAppWithAI(resource, importManager, fileWrapper, extraParameters, client, timezone);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception While creating LLM Application", e);
            return new JSONObject().put("result","FAILURE");
        } finally {
            RedisDataStore.returnRedis(client);
            // A failure while deleting the data store is ignored so that it cannot replace the
            // returned result.
            try {
                RedisDataStore.deleteStore(jkeyZuid);
            } catch (Exception ignore) {
            }
        }
    }
    
    /**
     * Exceptions propagate to the caller, and cleanup of the Redis client and store is left to the
     * caller. Records pass between steps through a Redis data connector keyed by the resource's
     * data store key.
     */
    public static JSONObject createAppWithAI(ResourceIdentifier resource, ImportManager importManager, FileWrapper fileWrapper, CreatorAPIParameters extraParameters, Jedis client, String timezone) throws Exception {
        String jkeyZuid = resource.getDataStoreKey();
        DataConnector dataConnector = new RedisDataConnector(jkeyZuid, client);
        OpenAIParserSettings settings = new OpenAIParserSettings();
        // Limits the AI parser to the application-wide maximum table and column counts.
        settings.setNumberOfTables(SheetAppConstants.MAX_TABLES_COUNT); 
        settings.setNumberOfColumns(SheetAppConstants.MAX_COLUMNS_COUNT); 

        DatabaseImpl database = SpreadsheetImportUtil.importOpenAIApp(importManager, fileWrapper, extraParameters, settings);
        // The cleaned database name serves both as the converter's app name and as the name passed
        // to processCreateApp.
        String databaseName = ZCRDelugeUtils.removeUnsupportedCharacters(database.getName());

        ZCRDBImplConverterProperties zCRDBImplConverterProperties = new ZCRDBImplConverterProperties();
        zCRDBImplConverterProperties.enableAll();  
        zCRDBImplConverterProperties.setAppName(databaseName);
        zCRDBImplConverterProperties.setTimezone(timezone);
        ZCRDatabaseImpl zcrDatabaseImpl = CreatorUploadZCRDBImplConverter.convert(database, zCRDBImplConverterProperties, extraParameters);

        // The timezone is set on the converted model as well as in the converter properties,
        // before analysis and build.
        zcrDatabaseImpl.setTimeZone(timezone);
        ZCRDelugeUtils.analyser(zCRDBImplConverterProperties, zcrDatabaseImpl, dataConnector, extraParameters);

        zcrDatabaseImpl.build();
        JSONObject createAppResponseJSON = null;
        createAppResponseJSON = ZCRActions.processCreateApp(zcrDatabaseImpl, databaseName, extraParameters, resource, dataConnector);
        Object pushRecordResponseJSON = null;
        JSONObject response = null ;
        
        // Success is judged only by the absence of an error key. In that case the response must
        // carry applinkname, formLinkName and reportLinkName, or getString throws.
        if(!createAppResponseJSON.has("error")) {
            response = new JSONObject();
            String appLinkName = createAppResponseJSON.getString("applinkname");
            response.put("result" , "SUCCESS");
            response.put("appLinkName" , appLinkName);
            response.put("formLinkName" , createAppResponseJSON.getString("formLinkName"));
            response.put("reportLinkName" , createAppResponseJSON.getString("reportLinkName"));
            // The cast requires the importer to have returned an OpenAIDatabaseImpl. If pushing
            // records returns a JSONArray, the success response is kept; otherwise the push result
            // object replaces it.
            if(((OpenAIDatabaseImpl)database).hasSampleData()) {
                pushRecordResponseJSON = ZCRActions.processPushRecords(null, appLinkName, databaseName, dataConnector, client, resource, extraParameters, null);
                response = pushRecordResponseJSON instanceof JSONArray ? response : (JSONObject)pushRecordResponseJSON ;
            }
        } else {
            response = createAppResponseJSON ;
        }

        return response ;
    }
}
