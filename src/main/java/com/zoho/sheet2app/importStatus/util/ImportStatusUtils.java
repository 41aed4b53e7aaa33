/*
 * Reads and writes import-status data through StratusUtils.executeOperation, always under the same
 * fixed org string, with names built by joining parts with hyphens. Status meta and the
 * service-specific object are stored as single objects with a time-to-live, while error summaries
 * and failed records live in containers whose elements are written in numbered parts and read back
 * as one stream. validateImportProgress ties these together: it loads the stored meta for an
 * in-progress import, decides whether the import has stalled, and if so writes a TERMINATED status
 * back. updateTtl refreshes the lifetime of both the meta object and the service object.
 */
package com.zoho.sheet2app.importStatus.util;

import com.zoho.sheet2app.cstore.KryoUtils;
import com.zoho.sheet2app.cstore.RedisDataUtils;
import com.zoho.sheet2app.importStatus.ImportMeta;
import com.zoho.sheet2app.importStatus.ImportStatusMeta;
import com.zoho.sheet2app.importStatus.ImportStatusServiceObject;
import com.zoho.sheet2app.largeFile.csvParser.CsvFileParser;
import com.zoho.sheet2app.stratus.StratusUtils;
import com.zoho.sheet2app.stratus.operation.StratusOperations;
import com.zoho.sheet2app.stratus.operation.parameters.AddContainerElementParameters;
import com.zoho.sheet2app.stratus.operation.parameters.BucketOperationParameters;
import com.zoho.sheet2app.stratus.operation.parameters.ContainerOperationParameters;
import com.zoho.sheet2app.stratus.operation.parameters.CreateObjectParameters;
import com.zoho.sheet2app.stratus.operation.parameters.ObjectOperationParameters;
import com.zoho.sheet2app.stratus.storage.FileObject;
import com.zoho.sheet2app.util.IOHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import static com.zoho.sheet2app.importStatus.util.ImportStatusKeys.ERROR_RECORDS;
import static com.zoho.sheet2app.importStatus.util.ImportStatusKeys.META_OBJECT_NAME;
import static com.zoho.sheet2app.importStatus.util.ImportStatusKeys.REPORT_OBJECT_NAME;
import static com.zoho.sheet2app.importStatus.util.ImportStatusKeys.SERVICE_OBJECT_NAME;

public class ImportStatusUtils {

    private static final Logger LOGGER = Logger.getLogger(ImportStatusUtils.class.getName());


    /**
     * Writes {@link ImportStatusMeta ImportStatus} in the given bucket
     *
     * @param bucketName  the name of the bucket where the key is to be stored
     * @param objectName       the key to be written
     * @param meta        the {@link ImportStatusMeta ImportStatus} object to be stored
     * @param checkBucket a flag to check for bucket existence
     */
    public static void writeImportStatusMeta(String bucketName, String objectName, ImportStatusMeta meta, boolean checkBucket) {
        try {
            // The existence check runs first so the bucket is created only when it is missing;
            // callers that know the bucket exists pass false to skip both calls.
            if (checkBucket) {
                boolean isBucketExists = (boolean) StratusUtils.executeOperation(StratusOperations.IS_BUCKET_EXISTS, new BucketOperationParameters("Sheet2AppOrg",bucketName)).getObject();
                if (!isBucketExists) {
                    StratusUtils.executeOperation(StratusOperations.CREATE_BUCKET, new BucketOperationParameters("Sheet2AppOrg",bucketName));
                }
            }
            // Passes 86400 as the time-to-live argument, the same value
            // writeServiceSpecificDetails uses.
            StratusUtils.executeOperation(StratusOperations.CREATE_OBJECT, new CreateObjectParameters("Sheet2AppOrg", bucketName,objectName,86400l, meta));
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Joins the parts with hyphens, so {"j1", "meta", "s1"} becomes "j1-meta-s1"; readers must
     * build the same array in the same order to find the object.
     */
    public static String getObjectName(String[] values) {
        return String.join("-", values);
    }

    public static String getContainerName(String[] values) {
        return String.join("-", values);
    }

    public static ImportStatusMeta readImportStatusMeta(String bucketName, String sheetId, String objectName) {
        return (ImportStatusMeta) StratusUtils.executeOperation(StratusOperations.READ_OBJECT_CONTENT, new ObjectOperationParameters("Sheet2AppOrg", bucketName, objectName)).getObject();
    }

    public static FileObject getImportStatusMeta(String bucketName, String sheetId, String objectName) {
        return (FileObject) StratusUtils.executeOperation(StratusOperations.GET_OBJECT, new ObjectOperationParameters("Sheet2AppOrg", bucketName, objectName)).getObject();
    }

    /**
     * Each call adds one element named after partNumber, holding the bytes the stream contains at
     * the time of the call.
     */
    public static void writeImportStatusErrorSummary(String bucketName, ByteArrayOutputStream os, int partNumber, String objectName, long encryptKey) {
        StratusUtils.executeOperation(StratusOperations.CREATE_ELEMENT, new AddContainerElementParameters("Sheet2AppOrg", bucketName, objectName, String.valueOf(partNumber), os.toByteArray(), encryptKey));
    }

    /*
     * Reads one chunk of the import error report as rows of a JSON array
     */
    public static JSONArray readImportStatusRecordsChunk(String bucketName, String jkey, String sheetId, int chunkId, long encryptKey) throws IOException {
        JSONArray arr = new JSONArray();
        // The container name has the form jkey-errorReport-sheetId-chunkId, for example
        // "j1-errorReport-s1-2" for chunk 2.
        ContainerOperationParameters containerReadParams = new ContainerOperationParameters("Sheet2AppOrg", bucketName, getContainerName(new String[]{jkey, REPORT_OBJECT_NAME, sheetId, String.valueOf(chunkId)}));
        containerReadParams.setEncryptionEnabled(true);
        containerReadParams.setEncryptionId(encryptKey);
        // Sorting by creation time returns the parts in the order they were written, so rows keep
        // their original order across parts.
        containerReadParams.setSortBy("createdAt");
        InputStream elements = (InputStream) StratusUtils.executeOperation(StratusOperations.GET_CONTAINER_STREAM, containerReadParams).getObject();
        CsvFileParser parser = new CsvFileParser(elements);
        try {
            // Each kept row becomes an inner JSON array of its cell strings, giving an array of
            // arrays such as [["a","b"],["c","d"]].
            parser.parse((row, rowId) -> {
                // rows with id -1 are skipped
                if ((long) rowId != -1l) {
                    JSONArray rowArray = new JSONArray();
                    for (String r : (List<String>) row) {
                        rowArray.put(r);
                    }
                    arr.put(rowArray);
                }

            });
        } catch (Exception e) {
            throw e;
        } finally {
            // Closing in finally releases the parser even when parsing throws.
            parser.close();
        }
        return arr;
    }

    public static org.apache.commons.io.output.ByteArrayOutputStream readFailedRecords(String bucketName, String sheetId, String jkey, long encryptionId){
        org.apache.commons.io.output.ByteArrayOutputStream outputStream = new org.apache.commons.io.output.ByteArrayOutputStream();
        // Always reads chunk "0" of the error-records container for this jkey and sheet.
        ContainerOperationParameters containerReadParams = new ContainerOperationParameters("Sheet2AppOrg", bucketName, getContainerName(new String[]{jkey, ERROR_RECORDS, sheetId,"0"}));
        containerReadParams.setEncryptionEnabled(true);
        containerReadParams.setEncryptionId(encryptionId);
        InputStream elements = (InputStream) StratusUtils.executeOperation(StratusOperations.GET_CONTAINER_STREAM, containerReadParams).getObject();
        try{
            IOUtils.copy(elements,outputStream);
            LOGGER.log(Level.INFO, "Failed records file size constructed for download : {0}", outputStream.size());
        }catch (IOException e){
            LOGGER.log(Level.SEVERE, "Exception while constructing failed records ",e);
        }
        return outputStream;
    }

    /**
     * Deletes the container with this name through DELETE_CONTAINER.
     */
    public static void deleteObject(String bucketName, String objectName) {
        StratusUtils.executeOperation(StratusOperations.DELETE_CONTAINER, new ContainerOperationParameters("Sheet2AppOrg", bucketName, objectName));
    }

    public static void initializeMultiPart(String bucketName, String objectName) {
        // Creates the container that later error-summary parts are added to, with 129600 as its
        // time-to-live argument.
        StratusUtils.executeOperation(StratusOperations.CREATE_CONTAINER, new ContainerOperationParameters("Sheet2AppOrg", bucketName, objectName, 129600l));
    }

    public static void writeServiceSpecificDetails(String bucketName, ImportStatusServiceObject object, String jkey) {
        StratusUtils.executeOperation(StratusOperations.CREATE_OBJECT, new CreateObjectParameters("Sheet2AppOrg", bucketName, getServiceSpecificObjectKey(jkey), 86400l, object));
    }

    public static ImportStatusServiceObject readServiceSpecficObject(String bucketName, String jkey) {
        try {
            Object object = null;
            ImportStatusServiceObject serviceObj = null;
            // Checking existence first means a missing object yields a fresh
            // ImportStatusServiceObject instead of a failed read.
            if ((Boolean) StratusUtils.executeOperation(StratusOperations.IS_OBJECT_EXISTS, new ObjectOperationParameters("Sheet2AppOrg", bucketName, getServiceSpecificObjectKey(jkey))).getObject()){
                object = StratusUtils.executeOperation(StratusOperations.READ_OBJECT_CONTENT, new ObjectOperationParameters("Sheet2AppOrg", bucketName, getServiceSpecificObjectKey(jkey))).getObject();
            }
            // The stored content may come back either as a JSONObject, which is wrapped, or as the
            // object itself, which is cast.
            if (object == null)
                serviceObj = new ImportStatusServiceObject();
            else if (object instanceof JSONObject)
                serviceObj = new ImportStatusServiceObject((JSONObject) object);
            else
                serviceObj = (ImportStatusServiceObject) object;
            return serviceObj;
        } catch (Exception e) {
            return new ImportStatusServiceObject();
        }

    }
    /**
     * Wraps the input in double quotes, so abc becomes "abc"; a null input makes concat throw a
     * NullPointerException.
     */
    public static String encloseWithQuotes(String inp) {
        return "\"".concat(inp).concat("\"");
    }

    /**
     * Only imports flagged in progress are checked; the same meta instance is returned, changed
     * only when the import is judged stalled.
     */
    public static ImportMeta validateImportProgress(ImportMeta meta){
        if(meta.isInProgress()){
            String bucketName = StratusUtils.getBucketName(meta.getZuid());
            FileObject object = getImportStatusMeta(bucketName,meta.getSheetId(), ImportStatusUtils.getObjectName(new String[]{meta.getJkey(), META_OBJECT_NAME, meta.getSheetId()}));
            InputStream inputStream = object.getContent();
            boolean isNewKryo = true;
            if(object.hasMetaData()){
                JSONObject objectMeta = object.getMeta();
                // IS_KRYO_NEW defaults to true when the object has no metadata or lacks the flag,
                // so only objects explicitly marked false take the older deserialiser.
                isNewKryo = objectMeta.optBoolean("IS_KRYO_NEW",true);
            }
            try{
                byte[] byteArray = IOHelper.streamToByes(inputStream);
                ImportStatusMeta obj;
                if(isNewKryo) {
                    obj = (ImportStatusMeta) KryoUtils.deserialiseCustomClassV1(byteArray);
                }else{
                    LOGGER.log(Level.INFO,"Serialised in old kryo flow");
                    obj = (ImportStatusMeta) RedisDataUtils.deserialise(byteArray);
                }
                long durationAfterUpdate;
                // The last update time is used when it is positive; otherwise the meta's creation
                // time is the reference point, both in milliseconds.
                if(object.getUpdatedAt()>0){
                    durationAfterUpdate = System.currentTimeMillis() - object.getUpdatedAt();
                }else {
                    durationAfterUpdate = System.currentTimeMillis() - obj.getCreatedDateTime();
                }
                LOGGER.log(Level.INFO, "object updated at : {0} :: average time :{1} ", new Object[]{object.getUpdatedAt(),obj.getAverageTime()});
                // Operator precedence makes this (stale && IN_PROGRESS && average > 0) || (average
                // == -1 && stale), where stale means more than 900000 ms since the reference time.
                // For example, 1,000,000 ms elapsed with status IN_PROGRESS and average 2.5
                // terminates, while the same case with average 0 does not.
                if ((durationAfterUpdate>900000L)&&((obj.getStatus()==ImportStatusConstants.IN_PROGRESS)&&(obj.getAverageTime()>0f))||((obj.getAverageTime()==-1)&&(durationAfterUpdate>900000L))){
                    LOGGER.log(Level.INFO, "Import terminated : average time :{0} :: jkey : {1}", new Object[]{obj.getAverageTime(),meta.getJkey()});
                    obj.setStatus(ImportStatusConstants.TERMINATED);
                    meta.setInProgress(false);
                    obj.setContainsDownload(false);
                    // Writes the updated meta back under the same name, passing false because the
                    // bucket was just read from and so already exists.
                    writeImportStatusMeta(bucketName,ImportStatusUtils.getObjectName(new String[]{meta.getJkey(),META_OBJECT_NAME,meta.getSheetId()}),obj,false);
                }
            }catch (IOException e){
                LOGGER.log(Level.SEVERE,"Exception while validating import status ",e);
            }
        }
        return meta;
    }

    public static void updateTtl(long timeToLive,String bucketName, String sheetId, String objectName, String jkey){
        // The same time-to-live is applied to both the named object and this jkey's
        // service-specific object; the content argument is null because only the lifetime changes.
        StratusUtils.executeOperation(StratusOperations.UPDATE_TTL, new CreateObjectParameters("Sheet2AppOrg", bucketName, objectName, timeToLive, null));
        StratusUtils.executeOperation(StratusOperations.UPDATE_TTL, new CreateObjectParameters("Sheet2AppOrg", bucketName, getServiceSpecificObjectKey(jkey), timeToLive, null));
    }

    /**
     * Produces "serviceObject-" followed by the jkey, for example "serviceObject-j1".
     */
    public static String getServiceSpecificObjectKey(String jkey){
        return SERVICE_OBJECT_NAME.concat("-").concat(jkey);
    }

}
