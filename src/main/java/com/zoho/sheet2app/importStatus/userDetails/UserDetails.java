/*
 * Reads import metadata for the current user from a bucket derived from their zuid. Service
 * objects in that bucket name the other buckets that hold the user's records. Each record is then
 * read from those buckets under the zuid-jkey key, built by CreatorUserImportDetails.
 * getImportMetaWithJkey follows a single jkey, and getAllImportMeta walks every service object. A
 * record that fails to load is logged and skipped, so the rest are still returned.
 */
package com.zoho.sheet2app.importStatus.userDetails;

import com.zoho.sheet2app.importStatus.ImportMeta;
import com.zoho.sheet2app.importStatus.ImportStatusServiceObject;
import com.zoho.sheet2app.importStatus.util.ImportStatusUtils;
import com.zoho.sheet2app.service.IAMApiWrapper;
import com.zoho.sheet2app.stratus.StratusUtils;
import com.zoho.sheet2app.stratus.operation.StratusOperations;
import com.zoho.sheet2app.stratus.operation.parameters.BucketOperationParameters;
import com.zoho.sheet2app.stratus.operation.parameters.ListObjectParameter;
import com.zoho.sheet2app.stratus.operation.parameters.ObjectOperationParameters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UserDetails {

    private static final Logger LOGGER = Logger.getLogger(UserDetails.class.getName());

    public List<ImportMeta> getImportMetaWithJkey(String jkey) {
        String zuid = IAMApiWrapper.getZuid();
        String bucketName = StratusUtils.getBucketName(zuid);
        return getMeta(bucketName, jkey);
    }
    private static ImportMeta getCreatorMeta(String bucketName, String zuid, String jkey) {
        // The content is read as a raw map. jkey and zuid are set from the arguments rather than
        // taken from the stored map.
        Object object = StratusUtils.executeOperation(StratusOperations.READ_OBJECT_CONTENT, new ObjectOperationParameters("ZohoCreatorOrg", bucketName, CreatorUserImportDetails.getOrgObjectName(zuid, jkey))).getObject();
        ImportMeta metaObj = ImportMeta.getImportMetaFromMap((HashMap) object);
        metaObj.setJkey(jkey);
        metaObj.setZuid(zuid);
        return metaObj;
    }
    private List<ImportMeta> getMeta(String bucketName, String jkey) {
        // Takes the text before the first '-' of the bucket name as the zuid, so record keys line
        // up only when the bucket name begins with it.
        String zuid = bucketName.split("-")[0];
        List<ImportMeta> meta = new ArrayList();

        ImportStatusServiceObject serverSpecificObject = ImportStatusUtils.readServiceSpecficObject(bucketName, jkey);
        try {
            Set<String> bucketNameList = serverSpecificObject.getBucketNames();
            Iterator<String> iterator = bucketNameList.iterator();
            while (iterator.hasNext()) {
                String bName = iterator.next();
                // Each bucket has its own try, so one unreadable record does not drop the others.
                try {
                    meta.add(getCreatorMeta(bName, zuid, jkey));
                } catch (Exception ex) {
                    LOGGER.log(Level.SEVERE, "Exception while fetching user meta", ex);
                }
            }
        } catch (Exception ex) {
            //Exception if serverSpecificObject is null
        }

        return meta;
    }

    public List<ImportMeta> getAllImportMeta() {
        List<ImportMeta> meta = new ArrayList();
        String zuid = IAMApiWrapper.getZuid();
        String bucketName = StratusUtils.getBucketName(zuid);
        // Uses a different org constant from the record reads in getCreatorMeta, because the
        // service objects and the records live under separate orgs.
        boolean isBucketExists = (Boolean) StratusUtils.executeOperation(StratusOperations.IS_BUCKET_EXISTS, new BucketOperationParameters("Sheet2AppOrg", bucketName)).getObject();
        if (isBucketExists) {
            List<String> serviceSpecificObject = (List<String>) StratusUtils.executeOperation(StratusOperations.LIST_OBJECT_KEYS, new ListObjectParameter("Sheet2AppOrg", bucketName, "serviceObject")).getObject();
            for (String objectKey : serviceSpecificObject) {
                // "serviceObject-abc" yields jkey "abc".
                String jkey = objectKey.replace("serviceObject".concat("-"), "");
                // Unlike getMeta, nothing here catches a failure to read the service object or its
                // bucket set, so it propagates to the caller.
                ImportStatusServiceObject serverSpecificObject = ImportStatusUtils.readServiceSpecficObject(bucketName, jkey);
                Set<String> bucketNameList = serverSpecificObject.getBucketNames();
                Iterator<String> iterator = bucketNameList.iterator();
                while (iterator.hasNext()) {
                    String bName = iterator.next();
                    try {
                        meta.add(getCreatorMeta(bName, zuid, jkey));
                    } catch (Exception ex) {
                        LOGGER.log(Level.SEVERE, "Exception while fetching user meta", ex);
                    }
                }
            }
        }

        return meta;
    }
}
