/*
 * Keeps import-status records for one scope and form in an object-store bucket whose name is built
 * from the scope id and form id. Each import's metadata is stored as a map under the key
 * zuid-jkey. A separate importInProgress-zuid object holds a single boolean flag. The first
 * constructor checks admin rights through the user-details API; admins list every record, and
 * others list only keys that start with their own zuid. getImportProgress reads the flag and, if
 * it is set, runs getAllImportMeta, which re-checks in-progress records, writes back the ones that
 * have finished, and deletes the flag once none are left running. Every object is written with a
 * 86400-second TTL, which updateTimeToLive resets.
 */
package com.zoho.sheet2app.importStatus.userDetails;

import com.zoho.sheet2app.external.common.Service;
import com.zoho.sheet2app.external.creator.CreatorAPIManager;
import com.zoho.sheet2app.external.creator.CreatorAPIParameters;
import com.zoho.sheet2app.importStatus.ImportMeta;
import com.zoho.sheet2app.importStatus.util.ImportStatusUtils;
import com.zoho.sheet2app.importer.util.ServiceBasedImportUtil;
import com.zoho.sheet2app.service.IAMApiWrapper;
import com.zoho.sheet2app.stratus.StratusUtils;
import com.zoho.sheet2app.stratus.operation.StratusOperations;
import com.zoho.sheet2app.stratus.operation.parameters.BucketOperationParameters;
import com.zoho.sheet2app.stratus.operation.parameters.CreateObjectParameters;
import com.zoho.sheet2app.stratus.operation.parameters.DeleteObjectParameters;
import com.zoho.sheet2app.stratus.operation.parameters.ListObjectParameter;
import com.zoho.sheet2app.stratus.operation.parameters.ObjectOperationParameters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreatorUserImportDetails extends UserDetails implements UserInterface {

    /**
     * Stays false unless the role is 1 and validateAdmin returns true; this decides whether the
     * listing methods filter keys by the caller's zuid.
     */
    private boolean isAdmin = false;
    private String scopeId;
    private static final Logger LOGGER = Logger.getLogger(CreatorUserImportDetails.class.getName());
    /**
     * jkey and orgObjectName are set only by the three-argument constructor, so writeImportMeta
     * and updateTimeToLive need an instance built that way.
     */
    private String jkey;
    private String orgBucketName;
    private String orgObjectName;
    private String statusObjectName;
    /**
     * Cached copy of the status flag, refreshed by writeImportProgress and getImportProgress.
     */
    private boolean importInProgress;

    public CreatorUserImportDetails(JSONObject obj, String portalId, boolean forceReadPortalDomain) {
        scopeId = obj.getString("scopeId");
        int role = obj.getInt("role");
        // Only role 1 triggers the admin check; any exception from it is logged and isAdmin stays
        // false.
        if (role == 1) {
            try {
                isAdmin = validateAdmin(obj.getString("scopeName"), obj.getString("appLinkName"), obj.optString("callback", null), portalId, forceReadPortalDomain);
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Exception while validating api", ex);
            }
        } else {
            ServiceBasedImportUtil.getCustomerPortalUrl(portalId, obj.optString("callback", null), true);
        }
        String formId = obj.getString("formId");
        // For scopeId "s1" and formId "f9" the bucket is "s1-f9-s2a".
        orgBucketName = this.getOrgBucketName(scopeId, formId);
        statusObjectName = getStatusObjectName(IAMApiWrapper.getZuid());
    }

    /**
     * The scope name is stored in scopeId, so bucket names match the ones the JSON constructor
     * builds from the scope id.
     */
    public CreatorUserImportDetails(String scopeName, String componentId, String jkey) {
        this.scopeId = scopeName;
        this.jkey = jkey;
        this.orgBucketName = getOrgBucketName(scopeName, StratusUtils.parseString(componentId));
        String zuid = IAMApiWrapper.getZuid();
        orgObjectName = getOrgObjectName(zuid, this.jkey);
        statusObjectName = getStatusObjectName(zuid);
    }

    @Override
    public List<ImportMeta> getImportMeta() {
        List<ImportMeta> meta = new ArrayList();
        String prefix = "";
        // An empty prefix lists every key in the bucket; a zuid prefix keeps only that user's
        // records, because record keys start with "zuid-".
        if (!isAdmin) {
            String zuid = IAMApiWrapper.getZuid();
            prefix = zuid;
        }
        boolean isBucketExists = (Boolean) StratusUtils.executeOperation(StratusOperations.IS_BUCKET_EXISTS, new BucketOperationParameters("ZohoCreatorOrg", orgBucketName)).getObject();
        if (isBucketExists) {
            List<String> objectKeys = (List<String>) StratusUtils.executeOperation(StratusOperations.LIST_OBJECT_KEYS, new ListObjectParameter("ZohoCreatorOrg", orgBucketName, prefix)).getObject();
            for (String objectKey : objectKeys) {
                // Status-flag keys and lastAccessed keys do not hold metadata maps, so they are
                // skipped before being parsed as ImportMeta.
                if (!objectKey.contains("importInProgress") && !objectKey.contains("lastAccessed")) {
                    ImportMeta im = getImportMeta(objectKey);
                    meta.add(im);
                }
            }
        }
        return meta;
    }

    @Override
    public List<ImportMeta> getAllImportMeta() {
        List<ImportMeta> meta = new ArrayList();
        try {
            String prefix = "";
            if (!isAdmin) {
                String zuid = IAMApiWrapper.getZuid();
                prefix = zuid;
            }
            boolean isBucketExists = (Boolean) StratusUtils.executeOperation(StratusOperations.IS_BUCKET_EXISTS, new BucketOperationParameters("ZohoCreatorOrg", orgBucketName)).getObject();
            if (isBucketExists) {
                List<String> objectKeys = (List<String>) StratusUtils.executeOperation(StratusOperations.LIST_OBJECT_KEYS, new ListObjectParameter("ZohoCreatorOrg", orgBucketName, prefix)).getObject();
                for (String objectKey : objectKeys) {
                    if (!objectKey.contains("importInProgress") && !objectKey.contains("lastAccessed")) {
                        ImportMeta im = getImportMeta(objectKey);
                        // The record is added before it is validated, so the list holds the same
                        // object and later reflects its updated state.
                        meta.add(im);
                        if (im.isInProgress()) {
                            ImportStatusUtils.validateImportProgress(im);
                            // validateImportProgress may clear the in-progress state; only then is
                            // the record rewritten under the zuid and jkey it was read from.
                            if (!im.isInProgress()) {
                                writeObject(orgBucketName, getOrgObjectName(im.getZuid(), im.getJkey()), im);
                            }
                        }
                    }
                }
                // The flag is deleted only when it is set and no collected record is still in
                // progress; an empty list counts as none in progress.
                if (readImportProgress(orgBucketName, statusObjectName) && validateImportInProgress(meta)) {
                    deleteImportProgress();
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception occured when fetching buckets", ex);
        }
        return meta;
    }

    /**
     * Reads the stored map and splits the key at its first '-': "123-abc-def" gives zuid "123"
     * and, after removing "123-", jkey "abc-def".
     */
    public ImportMeta getImportMeta(String objectName) {
        Object metaObject = StratusUtils.executeOperation(StratusOperations.READ_OBJECT_CONTENT, new ObjectOperationParameters("ZohoCreatorOrg", orgBucketName, objectName)).getObject();
        HashMap<String, String> map = (HashMap<String, String>) metaObject;
        ImportMeta im = ImportMeta.getImportMetaFromMap(map);
        String zuid = objectName.split("-")[0];
        im.setZuid(zuid);
        im.setJkey(objectName.replace(zuid.concat("-"), ""));
        return im;
    }

    /**
     * Shared with UserDetails, which rebuilds record keys through getOrgObjectName.
     */
    public static String getOrgBucketName(String scopeId, String formComponentID) {
        return scopeId.concat("-").concat(formComponentID).concat("-s2a");
    }

    public static String getOrgObjectName(String zuid, String jkey) {
        return zuid.concat("-").concat(jkey);
    }

    public String getScopeName() {
        return scopeId;
    }

    public void setScopeName(String scopeName) {
        this.scopeId = scopeName;
    }

    @Override
    public void writeImportMeta(ImportMeta object) {
        // The bucket is created on first write, so the first import for a scope and form needs no
        // setup step.
        boolean isBucketExists = (Boolean) StratusUtils.executeOperation(StratusOperations.IS_BUCKET_EXISTS, new BucketOperationParameters("ZohoCreatorOrg", orgBucketName)).getObject();
        if (!isBucketExists) {
            StratusUtils.executeOperation(StratusOperations.CREATE_BUCKET, new BucketOperationParameters("ZohoCreatorOrg", orgBucketName));
        }
        writeObject(orgBucketName, orgObjectName, object);
    }

    private static void writeObject(String bucketName, String objectName, ImportMeta meta) {
        // The record is stored as meta.getHashMap() with an 86400-second TTL, so it expires a day
        // after its last write unless the TTL is refreshed.
        StratusUtils.executeOperation(StratusOperations.CREATE_OBJECT, new CreateObjectParameters("ZohoCreatorOrg", bucketName, objectName, 86400L, meta.getHashMap()));
    }

    public String getStatusObjectName(String zuid) {
        // Because the name contains "importInProgress", both listing methods skip this object when
        // reading records.
        return "importInProgress".concat("-").concat(zuid);
    }

    /**
     * The callback overrides the domain only when it is non-empty, and portal settings apply only
     * when portalId is non-null. The user list is searched for the first entry whose email_id
     * equals the caller's email, and the result is whether its profile_name is "Administrator". A
     * response code other than 3000, no matching user, or any exception returns false.
     */
    private static boolean validateAdmin(String scopeName, String appName, String callback, String portalId, boolean forcePortalDomain) {
        boolean isAdmin = false;
        CreatorAPIParameters apiParameters = new CreatorAPIParameters(scopeName);
        if (callback != null && callback.length() > 0) {
            apiParameters.setCreatorDomain(callback);
        }
        try {
            if (portalId != null) {
                apiParameters.setForceReadPortalUrl(forcePortalDomain);
                apiParameters.setPortalId(portalId);
            }
            LOGGER.log(Level.INFO, "Validating admin");
            String email = IAMApiWrapper.getUserEmail();
            // The API result carries its JSON payload as a string under "response", so it is
            // parsed a second time here.
            JSONObject response = new JSONObject(CreatorAPIManager.api.getUserDetails(appName, apiParameters, email).getString("response"));
            if (response.has("code") && response.getInt("code") == 3000) {
                JSONArray users = response.getJSONArray("users");
                for (int i = 0; i < users.length(); i++) {
                    JSONObject user = users.getJSONObject(i);
                    if (user.get("email_id").equals(email)) {
                        isAdmin = user.get("profile_name").equals("Administrator");
                        return isAdmin;
                    }
                }
            } else {
                LOGGER.log(Level.SEVERE, "Get user api failed: ", response);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while validating api", ex);
        }
        return isAdmin;
    }

    public boolean isImportInProgress() {
        return importInProgress;
    }

    public void setImportInProgress(boolean importInProgress) {
        this.importInProgress = importInProgress;
    }

    public void writeImportProgress(boolean status) {
        setImportInProgress(status);
        // The boolean itself is the object content, with the same 86400-second TTL as the records.
        StratusUtils.executeOperation(StratusOperations.CREATE_OBJECT, new CreateObjectParameters("ZohoCreatorOrg", orgBucketName, statusObjectName, 86400L, importInProgress));
    }

    public void deleteImportProgress() {
        StratusUtils.executeOperation(StratusOperations.DELETE_OBJECT, new DeleteObjectParameters("ZohoCreatorOrg", orgBucketName, statusObjectName));
        LOGGER.log(Level.INFO, "Status deleted successfully");
    }

    /**
     * Returns false when the object is missing and also on any exception, including content that
     * is not a Boolean.
     */
    private static boolean readImportProgress(String bucketName, String objectName) {
        try {
            Object isObjectExists = StratusUtils.executeOperation(StratusOperations.IS_OBJECT_EXISTS, new ObjectOperationParameters("ZohoCreatorOrg", bucketName, objectName)).getObject();
            if (!(Boolean) isObjectExists) {
                return false;
            }
            Object metaObject = StratusUtils.executeOperation(StratusOperations.READ_OBJECT_CONTENT, new ObjectOperationParameters("ZohoCreatorOrg", bucketName, objectName)).getObject();
            return (Boolean) metaObject;
        } catch (Exception ex) {
            return false;
        }
    }

    public boolean getImportProgress() {
        // A set flag is not trusted as-is. getAllImportMeta may clear it after re-checking the
        // records, so it is read again to return the state after cleanup.
        importInProgress = readImportProgress(orgBucketName, statusObjectName);
        if (importInProgress) {
            getAllImportMeta();
            importInProgress = readImportProgress(orgBucketName, statusObjectName);
        }
        return importInProgress;
    }

    /**
     * Returns true only when no record is in progress, so an empty list also yields true.
     */
    private boolean validateImportInProgress(List<ImportMeta> importList) {
        int importInProgress = 0;
        for (ImportMeta meta : importList) {
            if (meta.isInProgress()) {
                importInProgress++;
            }
        }
        return importInProgress == 0;
    }

    @Override
    public String getOrgBucketName() {
        return orgBucketName;
    }

    @Override
    public Service getService() {
        return Service.creator;
    }

    @Override
    public String getOrgObjectName() {
        return orgObjectName;
    }

    public void updateTimeToLive() {
        // Only the TTL of this user's record is reset to 86400 seconds; the status-flag object
        // keeps its own expiry.
        CreateObjectParameters params = new CreateObjectParameters("ZohoCreatorOrg", orgBucketName, orgObjectName);
        params.setTtlInSec(86400L);
        StratusUtils.executeOperation(StratusOperations.UPDATE_TTL, params);
    }

}
