/*
 * Sends each storage operation to the backend in ObjectStorageManager.api. Each case casts the
 * generic parameters to the subtype it needs and puts any return value into a
 * StratusOperationResult. Before the operations in a fixed set, it rewrites a per-bucket timestamp
 * object that records when the bucket was last used, and GET_LAST_ACCESSED_TIME reads that object
 * back. A flag on the parameters decides whether objects are stored as Kryo-serialized values or
 * as raw bytes. Failures inside the dispatch are logged, not thrown, so callers must check whether
 * the result holds an object.
 */
package com.zoho.sheet2app.stratus.operation;

import com.zoho.sheet2app.cstore.KryoUtils;
import com.zoho.sheet2app.service.constants.SheetAppConstants;
import com.zoho.sheet2app.stratus.StratusClientConstants;
import com.zoho.sheet2app.stratus.operation.parameters.AddContainerElementParameters;
import com.zoho.sheet2app.stratus.operation.parameters.BucketOperationParameters;
import com.zoho.sheet2app.stratus.operation.parameters.ContainerElementParameters;
import com.zoho.sheet2app.stratus.operation.parameters.ContainerOperationParameters;
import com.zoho.sheet2app.stratus.operation.parameters.CreateObjectParameters;
import com.zoho.sheet2app.stratus.operation.parameters.DeleteObjectParameters;
import com.zoho.sheet2app.stratus.operation.parameters.ListBucketParameters;
import com.zoho.sheet2app.stratus.operation.parameters.ListObjectParameter;
import com.zoho.sheet2app.stratus.operation.parameters.ObjectOperationParameters;
import com.zoho.sheet2app.stratus.operation.parameters.StratusOperationParameters;
import com.zoho.sheet2app.util.IOHelper;

import java.io.OutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * All opertaion to the object system is called here
 */
public class StratusOperationManager implements StratusOpInterface{

    private static final Logger LOGGER = Logger.getLogger(StratusOperationManager.class.getName());
    /**
     * Operations that refresh the bucket's last-access timestamp before they run. The set is
     * unmodifiable once the static block finishes.
     */
    private static final Set<StratusOperations> updateAccessedTimeFor;

    static
    {
        Set<StratusOperations> set = new HashSet<StratusOperations>();
        set.add(StratusOperations.CREATE_OBJECT);
        set.add(StratusOperations.READ_OBJECT_CONTENT);
        set.add(StratusOperations.CREATE_CONTAINER);
        set.add(StratusOperations.CREATE_ELEMENT);
        set.add(StratusOperations.UPDATE_ELEMENT);
        set.add(StratusOperations.GET_CONTAINER);
        set.add(StratusOperations.GET_OBJECT);
        set.add(StratusOperations.GET_ELEMENT);
        set.add(StratusOperations.LIST_CONTAINER);
        set.add(StratusOperations.LIST_OBJECTS);
        set.add(StratusOperations.LIST_OBJECT_KEYS);
        updateAccessedTimeFor = Collections.unmodifiableSet(set);

    }

    /**
     * Reads the LAST_ACCESSED object as plain unencrypted text and parses it as a long. A stored
     * "12345" gives 12345, and a missing object gives -1. Non-numeric text throws
     * NumberFormatException, which the dispatch catch logs.
     */
    private Long readLastAccessTime(BucketOperationParameters parameters) throws Exception
    {
        ObjectOperationParameters params = new ObjectOperationParameters(parameters.getOrganizationName(), parameters.getBucketName(),StratusClientConstants.LAST_ACCESSED);
        params.setSerialize(false);
        params.setEncryptionEnabled(false);
        if(ObjectStorageManager.api.isObjectExists(params))
        {
            // The text was written with the default charset by updateLastAccessedTime, and it is
            // decoded the same way here.
            byte[] content = IOHelper.streamToByes(ObjectStorageManager.api.readObjectContent(params));
            String timeText = new String(content);
            return Long.valueOf(timeText);
        }
        return -1l;
    }

    /**
     * Writes the current epoch milliseconds as text into the LAST_ACCESSED object, but only when
     * the bucket already exists. This keeps the timestamp write from acting on a bucket that is
     * missing.
     */
    private void updateLastAccessedTime(BucketOperationParameters parameters) throws Exception
    {
        if(ObjectStorageManager.api.isBucketExists(parameters.getBucketName()))
        {
            CreateObjectParameters params = new CreateObjectParameters(parameters.getOrganizationName(), parameters.getBucketName(),StratusClientConstants.LAST_ACCESSED, String.valueOf(System.currentTimeMillis()).getBytes());
            params.setSerialize(false);
            params.setEncryptionEnabled(false);
            params.setUpdateTtl(false);
            // Turning off the last-access update stops the nested CREATE_OBJECT, which is in the
            // tracked set, from calling this method again without end.
            params.setUpdateLastAccessTime(false);
            executeLocalOperation(StratusOperations.CREATE_OBJECT, params);
        }
    }

    @Override
    public StratusOperationResult executeLocalOperation(StratusOperations operation, StratusOperationParameters parameters)
    {
        StratusOperationResult result = new StratusOperationResult();

        // The timestamp is written before the requested operation runs, and never for on-premise
        // installations. A failed write is logged, and the operation still proceeds.
        if(!SheetAppConstants.ON_PREMISE_INSTALLATION && parameters.isUpdateLastAccessTime() && StratusOperationManager.updateAccessedTimeFor.contains(operation))
        {
            try
            {
                // Tracked operations must pass a BucketOperationParameters subtype. Any other type
                // fails this cast, and the failure is only logged.
                updateLastAccessedTime((BucketOperationParameters) parameters);
            }
            catch (Exception e)
            {
                LOGGER.log(Level.SEVERE, "Exception while updating last accessed time :{0}", e);
            }
        }

        try
        {
            // LIST_BUCKETS, DELETE_OBJECT_BY_PREFIX, LIST_OBJECTS and BUCKET_STATS have no case
            // here, so they return a result with no object set.
            switch (operation) {
                case DELETE_BUCKET:
                    ObjectStorageManager.api.deleteBucket((BucketOperationParameters) parameters);
                    break;
                case CREATE_BUCKET:
                    ObjectStorageManager.api.createBucket((BucketOperationParameters) parameters);
                    break;
                case CREATE_OBJECT: {
                    OutputStream stream = null;
                    // Exceptions while writing are logged here and not passed on, so a failed
                    // write still returns normally. Only an error from close reaches the outer
                    // catch.
                    try {
                        CreateObjectParameters createObjectParameters = (CreateObjectParameters) parameters;
                        stream = ObjectStorageManager.api.createObject(createObjectParameters);
                        byte[] serialisedObjBytes;
                        // With serialization on, any object is Kryo-encoded. With it off, the
                        // object must already be a byte array, or the cast fails and the inner
                        // catch logs it.
                        if (createObjectParameters.isSerialize())
                            serialisedObjBytes = KryoUtils.serialiseCustomClassV1(createObjectParameters.getObject());
                        else {
                            serialisedObjBytes = (byte[]) createObjectParameters.getObject();
                        }
                        stream.write(serialisedObjBytes);
                    } catch (Exception e) {
                        LOGGER.log(Level.SEVERE, "Exception while writing object", e);
                    } finally {
                        if (stream != null)
                            stream.close();
                    }
                    break;
                }
                case LIST_BUCKET_NAMES:
                    result.setObject(ObjectStorageManager.api.listBuckets((ListBucketParameters) parameters));
                    break;
                case READ_OBJECT_CONTENT: {
                    ObjectOperationParameters objectParameters = (ObjectOperationParameters) parameters;
                    byte[] byteArray = IOHelper.streamToByes(ObjectStorageManager.api.readObjectContent((ObjectOperationParameters) parameters));
                    // The serialize flag must match the one used when the object was written.
                    // Otherwise Kryo decoding fails or the caller receives raw bytes.
                    if (objectParameters.isSerialize())
                        result.setObject(KryoUtils.deserialiseCustomClassV1(byteArray));
                    else {
                        result.setObject(byteArray);
                    }
                    break;
                }
                case LIST_OBJECT_KEYS:
                    result.setObject(ObjectStorageManager.api.listObjectKeys((ListObjectParameter) parameters));
                    break;
                case IS_BUCKET_EXISTS: {
                    BucketOperationParameters bucketParameters = (BucketOperationParameters) parameters;
                    result.setObject(ObjectStorageManager.api.isBucketExists(bucketParameters.getBucketName()));
                    break;
                }
                case CREATE_CONTAINER:
                    ObjectStorageManager.api.createContainer((ContainerOperationParameters) parameters);
                    break;
                case CREATE_ELEMENT:
                case UPDATE_ELEMENT: {
                    OutputStream os = null;
                    try {
                        AddContainerElementParameters addElementParams = (AddContainerElementParameters) parameters;
                        // One block serves both cases, and only the stream source differs. Both
                        // write the same element bytes.
                        os = (operation == StratusOperations.CREATE_ELEMENT) ? ObjectStorageManager.api
                                .createElement(addElementParams)
                                : ObjectStorageManager.api.updateElement(addElementParams);
                        os.write(addElementParams.getElementData());
                    } catch (Exception e) {
                        // Unlike CREATE_OBJECT, errors here are rethrown after the stream is
                        // closed, so the outer catch logs them along with the operation and
                        // parameters.
                        throw e;
                    } finally {
                        if (os != null) {
                            os.close();
                        }
                    }
                    break;
                }
                case DELETE_OBJECT:
                    result.setObject(ObjectStorageManager.api.deleteObject((DeleteObjectParameters) parameters));
                    break;

                case DELETE_CONTAINER:
                    ObjectStorageManager.api.deleteContainer((ContainerOperationParameters) parameters);
                    break;
                case UPDATE_TTL:
                    // The TTL update takes CreateObjectParameters, so callers must build that type
                    // even though no content is written.
                    ObjectStorageManager.api.updateTimeToLive((CreateObjectParameters) parameters);
                    break;
                case GET_CONTAINER:
                    result.setObject(ObjectStorageManager.api.getContainer((ContainerOperationParameters) parameters));
                    break;
                case IS_OBJECT_EXISTS:
                    result.setObject(ObjectStorageManager.api.isObjectExists((ObjectOperationParameters) parameters));
                    break;
                case GET_OBJECT:
                    result.setObject(ObjectStorageManager.api.getObject((ObjectOperationParameters) parameters));
                    break;
                case GET_ELEMENT:
                    result.setObject(ObjectStorageManager.api.getElement((ContainerElementParameters) parameters));
                    break;
                case LIST_CONTAINER:
                    result.setObject(ObjectStorageManager.api.listContainers((ContainerOperationParameters) parameters));
                    break;
                case GET_LAST_ACCESSED_TIME:
                    // Yields -1 when the bucket has no timestamp object yet.
                    result.setObject(readLastAccessTime((BucketOperationParameters) parameters));
                    break;

                case GET_CONTAINER_STREAM: {
                    result.setObject(ObjectStorageManager.api.getContainerStream((ContainerOperationParameters) parameters));
                    break;
                }

            }
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception during stratus operations:{0} ", e);
            LOGGER.log(Level.INFO, "Operation performed :{0} :: {1}", new Object[]{operation, parameters.toString()});
        }
        return result;
    }

}
