/*
 * Runs a file import: it picks an importer by the given type or by file extension, makes a data
 * store key for the run, and turns the imported database into a JSON response for the client.
 * route writes that JSON to the servlet response, while getImportResponse does the work: it
 * configures an ImportManager, calls the matching importer, records the locale, file source and
 * date format under the key, then adds suggestions and field mappings. Import errors become an
 * error JSON; other exceptions reach route, which writes a generic 500 message. Access resources
 * are closed and the refresh token is revoked on every exit.
 */
package com.zoho.sheet2app.importer;

import com.zoho.sheet2app.application.json.ApplicationJSON;
import com.zoho.sheet2app.application.json.SmartImportSuggestions;
import com.zoho.sheet2app.application.json.ZTApiApplicationJSON;
import com.zoho.sheet2app.application.schema.impl.DatabaseImpl;
import com.zoho.sheet2app.application.schema.impl.TableImpl;
import com.zoho.sheet2app.application.schema.smartSuggestions.SheetAppSmartSuggestions;
import com.zoho.sheet2app.application.source.accessDB.schema.impl.AccessDatabaseImpl;
import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.external.common.Service;
import com.zoho.sheet2app.external.creator.ColumnToFieldMapperV2;
import com.zoho.sheet2app.external.creator.CreatorFormFields;
import com.zoho.sheet2app.external.creator.action.ZCRActions;
import com.zoho.sheet2app.external.tables.ZTApplicationJSON;
import com.zoho.sheet2app.importer.util.AccessImportUtil;
import com.zoho.sheet2app.importer.util.SpreadsheetImportUtil;
import com.zoho.sheet2app.service.IAMApiWrapper;
import com.zoho.sheet2app.service.OAuthUtil;
import com.zoho.sheet2app.service.constants.SheetAppConstants;
import com.zoho.sheet2app.util.MessageResourcesUtil;

import java.io.PrintWriter;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

import redis.clients.jedis.Jedis;

public class ImportRouter {
    public static final Logger LOGGER = Logger.getLogger(ImportRouter.class.getName());

    /**
     * Compared with the file's size in bytes; larger files are imported read-only.
     */
    public static final long MAX_DATA_SIZE = SheetAppConstants.MAX_PROCESSING_DATA_SIZE;

    /**
     * With a null response the import still runs but nothing is written. Any exception from
     * getImportResponse is logged and answered with a localized 500 error JSON, and the writer is
     * closed in every case.
     */
    public static void route(HttpServletResponse response, ImportType importType, FileWrapper fileWrapper, LocaleConstants locale) {
        PrintWriter responseWriter = null;
        JSONObject result = null;
        try {
            if (response != null) {
                response.setContentType("application/json;charset=UTF-8");
                responseWriter = response.getWriter();
            }
            result = getImportResponse(importType, fileWrapper, locale);
            if (result != null && responseWriter != null) {
                responseWriter.write(result.toString());
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "SHEET2APP::Exception in import router", e);
            if (responseWriter != null) {
                responseWriter.write(new JSONObject().put("error", MessageResourcesUtil.getErrorMessage("ERR_500", locale)).toString());
            }
        } finally {
            if (responseWriter != null) {
                responseWriter.close();
            }
        }
    }

    /**
     * Returns the response JSON, or an error JSON for an ImportException; other exceptions
     * propagate to the caller.
     */
    public static JSONObject getImportResponse(ImportType importType, FileWrapper fileWrapper, LocaleConstants locale
    ) throws Exception {
        JSONObject result = null;

        DatabaseImpl database = null;
        try {
            // jkey goes back to the client, while the stored data is keyed by the user's id, a
            // colon and jkey.
            String jkey = generateKey();
            String dataStoreKey = IAMApiWrapper.getZuid()+":"+jkey;
            ImportManager importManager = new ImportManager();
            importManager.setDataStoreKey(dataStoreKey);
            importManager.setDetectEncoding(SheetAppConstants.AUTO_DETECT_CSV_ENCODING);
            if (fileWrapper.getSize() > MAX_DATA_SIZE) {
                importManager.setReadOnly(true);
            }
            // Name and address detection is off when data is added to an existing schema and also
            // for the tables service.
            if (fileWrapper.getTableSchema() != null) {
                importManager.setNameAddressDetectionEnabled(false);
            }
            if (fileWrapper.getService() == Service.tables) {
                importManager.setNameAddressDetectionEnabled(false);
            }
            // If getting the token fails, the failure is logged at INFO and the import goes on
            // without a token.
            if (SheetAppConstants.ENABLE_NER) {
                try {
                    importManager.setApiToken(OAuthUtil.getAccessTokenForUser());
                } catch (Exception e) {
                    LOGGER.log(Level.INFO, "Exception while getting access token", e);
                }
            }
            // getImportType treats any unknown extension as a spreadsheet, so "xlsx" gives
            // SPREADSHEET; after this one of the five branches below always runs.
            if (importType == null) {
                importType = getImportType(fileWrapper.getFileExtension());
            }
            if (importType == ImportType.SPREADSHEET) {
                database = SpreadsheetImportUtil.importSpreadsheet(importManager, fileWrapper);
            } else if (importType == ImportType.ACCESS_DATABASE) {
                database = AccessImportUtil.importAccess(importManager, fileWrapper);
            } else if (importType == ImportType.JSON) {
                database = SpreadsheetImportUtil.importJSON(importManager, fileWrapper);
            } else if (importType == ImportType.VCARD) {
                database = SpreadsheetImportUtil.importVCard(importManager, fileWrapper);
            } else if (importType == ImportType.ICALENDAR) {
                database = SpreadsheetImportUtil.importCalendar(importManager, fileWrapper);
            }
            // These entries are stored before the null check below, so they are written even when
            // the importer returned no database.
            ZCRActions.storeLocale(dataStoreKey, locale);
            ZCRActions.storeFileSource(dataStoreKey, fileWrapper.getSource() != null ? fileWrapper.getSource().toString() : null);

            // Setting Dateformat
            String dateformat = fileWrapper.getAppdateformat();
            if(dateformat!=null && !dateformat.isEmpty()){
                ZCRActions.storeAppDateFormat(dataStoreKey, fileWrapper.getAppdateformat().toString());
            }

            // Thrown inside the try, so the ImportException catch below turns it into the
            // localized unsupported-format error JSON.
            if (database == null) {
                throw new ImportException(null, ImportErrorType.UNSUPPORTED_FORMAT);
            }
            TableSchema schema = fileWrapper.getTableSchema();
            // The tables service uses the API-shaped JSON for REST calls and ZTApplicationJSON
            // otherwise; every other service uses ApplicationJSON.
            if (fileWrapper.getService() != null && fileWrapper.getService() == Service.tables) {
                result = fileWrapper.isApiCall() ? new ZTApiApplicationJSON(database).getJSON() : new ZTApplicationJSON(database).getJSON();
            } else {
                result = new ApplicationJSON(database).getJSON();
            }
            if (importType == ImportType.SPREADSHEET) {
                // csv is true only for csv or tsv extensions, ignoring case; other spreadsheet
                // formats give false.
                result.put("csv", "csv".equalsIgnoreCase(fileWrapper.getFileExtension()) || "tsv".equalsIgnoreCase(fileWrapper.getFileExtension()));
            } else if (importType == ImportType.ACCESS_DATABASE) {
                result.put("access", true);
            }
            result.put("fileName", fileWrapper.getFileName());
            result.put("jkey", jkey);

            // Read-only imports get plain suggestions only. Other imports get plain and Zia
            // suggestions when ENABLE_ZIA_DATE is on, and no suggestions when it is off.
            if (importManager.isReadOnly()) {
                result.put("readOnly", true);
                result.put("suggestions", SmartImportSuggestions.getSuggestions(importManager.getDataStoreKey(), result));
            }
            if (!importManager.isReadOnly() && SheetAppConstants.ENABLE_ZIA_DATE){
                result.put("suggestions", SmartImportSuggestions.getSuggestions(importManager.getDataStoreKey(), result));
                Object ziaSuggestions = getZSuggestions(database, dataStoreKey, importType == ImportType.ACCESS_DATABASE,fileWrapper.isEnviromentEnabled());
                result.put("zSuggestions", ziaSuggestions);
            }
            if (schema != null) {
                // With a target schema, the response also carries the schema's fields and the
                // mapping of imported columns to them, and is flagged as adding data.
                ColumnToFieldMapperV2 mapper = new ColumnToFieldMapperV2(database, schema);
                JSONObject fieldsInfo = new JSONObject();
                fieldsInfo.put("fields", mapper.getFieldInfoJSON());
                fieldsInfo.put("fieldsMapping", mapper.getColumnToFieldMappings());
                result.put("fieldsInfo", fieldsInfo);
                result.put("isAddData", true);

                // The cast depends on creator schemas being CreatorFormFields.
                if (schema.getService() == Service.creator) {
                    CreatorFormFields creatorSchema = (CreatorFormFields) schema;
                    result.put("appLinkName", creatorSchema.getAppLinkName());
                    result.put("formLinkName", creatorSchema.getFormLinkName());
                }
            }
        } catch (ImportException ie) {
            // Import errors are answered, not thrown: the caller gets a JSON holding only the
            // error message.
            String clientErrorMessage = ImportErrorMessageHandler.getErrorMessage(ie, locale);
            result = new JSONObject().put("error", clientErrorMessage);
            LOGGER.log(Level.SEVERE, "Exception while importing >> {0}", ie.getCause());
        } catch (Exception e) {
            throw e;
        } finally {
            // Runs on success and failure alike, releasing Access resources and then revoking the
            // refresh token.
            if (database instanceof AccessDatabaseImpl) {
                ((AccessDatabaseImpl) database).closeResources();
            }

            //Revoking refresh token
            OAuthUtil.revokeRefreshTokenForUser(null, null, null);
        }
        return result;
    }

    /**
     * Matching ignores case and surrounding spaces, so " MDB " gives ACCESS_DATABASE; a null
     * extension throws NullPointerException.
     */
    public static ImportType getImportType(String fileExtension) {
        fileExtension = fileExtension.toLowerCase().trim();
        if ("accdb".equals(fileExtension) || "mdb".equals(fileExtension) || "mde".equals(fileExtension)) {
            return ImportType.ACCESS_DATABASE;
        } else if ("json".equals(fileExtension)) {
            return ImportType.JSON;
        } else if ("vcf".equals(fileExtension)) {
            return ImportType.VCARD;
        } else if ("ics".equals(fileExtension)) {
            return ImportType.ICALENDAR;
        } else {
            return ImportType.SPREADSHEET;
        }
    }

    /**
     * Joins the random UUID text, the current time in milliseconds and a whole number from 0 to
     * 999.
     */
    public static String generateKey() {
        UUID uuid = UUID.randomUUID();
        String jkey = uuid.toString() + System.currentTimeMillis() + (int) (Math.random() * 1000);
        return jkey;
    }

    /**
     * Builds Zia suggestions from the database's first table only and returns them with the
     * elapsed milliseconds under "Time taken". Any exception gives null, which JSONObject.put
     * treats as leaving zSuggestions out of the response.
     */
    private static Object getZSuggestions(DatabaseImpl db, String dataStoreKey, boolean isAccess,boolean isEnvironmentEnabled){
        Jedis client = null;
        try{
        long t = System.currentTimeMillis();
        client = RedisDataStore.getJedisConnection();
        TableImpl tableIter = (TableImpl) db.iterator().next();
        String tableId = RedisDataStore.getRedisTableId(tableIter.getGroupIndex(), tableIter.getTableIndex());
        JSONObject result = SheetAppSmartSuggestions.getSuggestions(tableIter, client, dataStoreKey, tableId, isAccess,isEnvironmentEnabled);
        JSONObject responseObj = new JSONObject().put("result", result).put("Time taken", System.currentTimeMillis() - t);
        return responseObj;
        }catch (Exception e){
            return null;
        }finally{
            // The Redis connection is handed back through returnRedis on every exit.
            RedisDataStore.returnRedis(client);
        }
    }
}
