/*
 * Records usage events for a servlet application through the FeatureTracker library in two ways.
 * doFilter wraps each request: it resolves a path, looks up a TrackerConf for it, and when one
 * exists, tracking is enabled and a zuid is present, it calls FeatureTracker.start, enriches the
 * current TrackerData, then passes the request down the chain. FeatureTracker.complete runs in the
 * finally block on every path. The static helpers build a standalone TrackerData from a map for
 * uploads, table detection and app actions, and hand it to TrackerDataStore; the numeric-code
 * lookups turn request or caller codes into readable labels.
 */
package com.zoho.sheet2app.instrument.ma;

import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.zoho.instrument.ma.FeatureTracker;
import com.zoho.instrument.ma.TrackerConf;
import com.zoho.instrument.ma.TrackerData;
import com.zoho.instrument.ma.TrackerDataStore;
import com.zoho.sheet2app.importer.FileWrapper;
import com.zoho.sheet2app.service.IAMApiWrapper;
import com.zoho.sheet2app.service.constants.SheetAppConstants;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.zoho.sheet2app.instrument.ma.FeatureTrackingConstants.*;

/**
 * Servlet filter with no instance state; every helper besides the Filter callbacks is static and
 * reads the shared tracking flag and the current zuid.
 */
public class FeatureTrackingFilter implements Filter {

    private static final Logger LOGGER = Logger.getLogger(FeatureTrackingFilter.class.getName());

    /**
     * No setup is needed, because the filter keeps no configuration.
     */
    @Override
    public void init(FilterConfig conf) throws ServletException {
        return;
    }

    @Override
    public void doFilter(ServletRequest requests, ServletResponse responses, FilterChain chain) throws IOException, ServletException {
        // The cast assumes the container only hands HTTP requests to this filter.
        HttpServletRequest request = (HttpServletRequest) requests;
        String urlString;
        try {
            SecurityRequestWrapper securityWrapper = SecurityRequestWrapper.getInstance(request);
            urlString = securityWrapper.getURLActionRule().getPath();
        } catch (IAMSecurityException e) {
            urlString = request.getRequestURL().toString();
            urlString = urlString.substring(urlString.lastIndexOf("/"));
        }
        LOGGER.log(Level.FINE, "URL : {0}", urlString);
        // Marks whether chain.doFilter has been called, so the catch block can tell a downstream
        // failure (rethrown) from a tracking failure (request still served). Without it the
        // request could be processed twice or not at all.
        boolean passedOn = false;
        try {
            TrackerConf conf = FeatureTracker.getTrackerConf(urlString);
            if (conf != null && SheetAppConstants.ENABLE_MICS_TRACKING) {
                // Anonymous requests skip tracking but are still served; finally still calls
                // complete although start never ran.
                if(IAMApiWrapper.getZuid() == null){
                    passedOn = true;
                    chain.doFilter(requests, responses);
                    return;
                }
                // A non-numeric zuid throws NumberFormatException here, before passedOn is set, so
                // the catch block still forwards the request.
                long zuid = Long.parseLong(IAMApiWrapper.getZuid());
                LOGGER.log(Level.FINE, "Tracker conf is : {0}", conf.toString());
                // start must run before getTrackerData, because the data object read next is the
                // one start opened for this conf.
                FeatureTracker.start(conf);
                TrackerData trackerData = FeatureTracker.getTrackerData();
                // For dcaction and normalizeTables paths the numeric "action" parameter becomes a
                // label. A missing or non-numeric value throws and falls to the catch block, and
                // an unmapped code adds a null label.
                if (trackerData.getFeatureURL().contains("dcaction") || trackerData.getFeatureURL().contains("normalizeTables")) {
                    trackerData.addParam(ACTION_NAME, getDCActionName(Integer.parseInt(requests.getParameter(ACTION))));
                    String service = request.getParameter(SERVICE);
                    if (service != null && service.length() > 0) {
                        trackerData.addParam(SERVICE, service);
                    }
                }
                FeatureTracker.includeSasID(trackerData);
                // The same zuid is used as both org ID and user ID.
                trackerData.setOrgID(zuid);
                trackerData.setZuid(zuid);
                FeatureTracker.includeDefaults(conf, request);
                addUserAgentData(request, trackerData);
                // Set just before handing off, so any exception from downstream is rethrown rather
                // than triggering a second doFilter.
                passedOn = true;
                chain.doFilter(requests, responses);
            } else {
                LOGGER.log(Level.FINE, "Feature tracking is not enabled");
                passedOn = true;
                chain.doFilter(requests, responses);
            }
        } catch (Exception ex) {
            if (passedOn) {
                throw ex;
            }
            // Tracking failed before the hand-off, so the request is served first and the failure
            // is only logged.
            chain.doFilter(requests, responses);
            LOGGER.log(Level.SEVERE, "Exception while processing feature tracking", ex);
        } finally {
            // complete runs on every exit, including the early return. Its own errors are logged
            // and swallowed so they never mask the response or an earlier exception.
            try {
                FeatureTracker.complete();
                LOGGER.log(Level.FINE, "Feature Tracking complete");
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Exception while completing feature tracking", ex);
            }
        }
    }

    /**
     * Only checks that a User-Agent header exists; the header's content is not parsed, and the
     * four fields are set to empty strings. With no header the fields are left untouched.
     */
    private static void addUserAgentData(HttpServletRequest req, TrackerData data) {
        String userAgent = req.getHeader("User-Agent");  // No I18N
        if (userAgent != null) {
            data.setBrowser("");                          // No I18N
            data.setBrowserVersion("");                   // No I18N
            data.setOs("");                               // No I18N
            data.setDevice("");                           // No I18N
        }
    }

    @Override
    public void destroy() {
        return;
    }

    /**
     * Builds a TrackerData outside the FeatureTracker.start flow, with the zuid as org, SAS and
     * user ID, and copies each map entry as a param. The zuid is parsed even when tracking is off,
     * so a null or non-numeric zuid throws to the caller; the callers in this class catch and log
     * it.
     */
    public static void addNewTrackKey(String featureName,String featureURL, Map<String,String> trackerData) {
        long zuid = Long.parseLong(IAMApiWrapper.getZuid());
        TrackerData data = new TrackerData(featureName,featureURL);
        data.setOrgID(zuid);
        data.setSasID(zuid);
        data.setZuid(zuid);

        for (Map.Entry<String,String> entry : trackerData.entrySet()) {
            data.addParam(entry.getKey(), entry.getValue());
        }

        if(SheetAppConstants.ENABLE_MICS_TRACKING) {
            TrackerDataStore.addTrackerData(data);
        }

    }

    /**
     * Records a file event, under the upload feature when isUpload is true and under detectTables
     * otherwise. The upload event uses its URL as its feature name too.
     */
    public static void constructTrackerData(FileWrapper fileWrapper, boolean isUpload) {

        if(SheetAppConstants.ENABLE_MICS_TRACKING) {
            try {

                Map<String, String> trackerData = new HashMap<>();

                // String.valueOf turns a null source or service into the text "null" instead of
                // failing.
                trackerData.put(SOURCE, String.valueOf(fileWrapper.getSource()));
                if (fileWrapper.getFileExtension() != null) {
                    trackerData.put(FILE_EXTENSTION, fileWrapper.getFileExtension());
                }

                trackerData.put(SERVICE, String.valueOf(fileWrapper.getService()));  // No I18N

                // A size of zero, a negative size or one above 2 GB gives null, so FILE_SIZE is
                // simply left out.
                String fileSizeRange = getFileSizeRange(fileWrapper.getSize());
                if (fileSizeRange != null) {
                    trackerData.put(FILE_SIZE, fileSizeRange);
                    LOGGER.log(Level.INFO, "File size in Bytes : {0}. File size in MB : {1}", new Object[]{fileWrapper.getSize(), fileSizeRange});
                }

                if (isUpload) {
                    addNewTrackKey(UPLOAD_FEATURE_URL, UPLOAD_FEATURE_URL, trackerData);
                } else {
                    addNewTrackKey(DETECT_TABLES_FEATURE_NAME, DETECT_TABLES_FEATURE_URL, trackerData);
                }
            } catch (Exception e) {
                // Failures are logged at INFO and never reach the caller, so tracking cannot break
                // an upload.
                LOGGER.log(Level.INFO, "Exception while constructing construct TrackerData : {0}", e);
            }
        }

    }

    /**
     * Derives a success or failure status from the response of an app-level action, then records
     * it under the feature that action maps to. Any exception, such as a failed cast, is logged
     * and dropped.
     */
    public static void appActionFilter(String actionName, Object responseJSON, int appSource) {

        if(SheetAppConstants.ENABLE_MICS_TRACKING) {

            try {
                Map<String,String> trackerData = new HashMap<>();
                JSONObject response = null;
                String status = null;

                // A null actionName throws here and is caught. An unlisted name leaves status
                // null, and the second switch then records nothing.
                switch (actionName) {
                    case FeatureTrackingConstants.APP_CREATION:
                    case FeatureTrackingConstants.CREATOR_UPLOAD:
                    case FeatureTrackingConstants.ZSE_IMPORT_DATA:
                        // These actions expect a JSONObject; any other type throws
                        // ClassCastException, which the outer catch logs.
                        response = (JSONObject) responseJSON;
                        status = !response.has("error") ? SUCCESS : FAILURE;
                        break;
                    case FeatureTrackingConstants.ADD_FORM:
                        response = (JSONObject) responseJSON;
                        // Success needs no "error" key and a "result" that is absent or not
                        // exactly "FAILURE". For example, {"result":"FAILURE"} gives failure and
                        // {"result":"ok"} gives success.
                        status = !response.has("error") && (!response.has("result") || !response.getString("result").equals("FAILURE")) ? SUCCESS : FAILURE;     // No I18n
                        break;
                    case FeatureTrackingConstants.TABLE_CREATION_FEATURE_NAME:
                    case FeatureTrackingConstants.ADD_RECORDS:
                        // A JSONObject succeeds only with status "SUCCESS"; any JSONArray counts
                        // as success; null or any other type is a failure.
                        if(responseJSON instanceof JSONObject) {
                            response = (JSONObject) responseJSON;
                            status = response.has("status") && response.getString("status").equals("SUCCESS") ? SUCCESS : FAILURE;
                        } else if(responseJSON instanceof JSONArray){
                            status = SUCCESS;
                        }else{
                            status = FAILURE;
                        }
                        break;
                }

                // Only app creation and creator upload carry a source label, taken from appSource.
                if(FeatureTrackingConstants.APP_CREATION.equals(actionName) || FeatureTrackingConstants.CREATOR_UPLOAD.equals(actionName)){
                    trackerData.put(SOURCE, getAppCreationSource(appSource));
                }

                trackerData.put(STATUS, status);
                // Creator upload events carry no action-name param; every other action records its
                // own name.
                if(!FeatureTrackingConstants.CREATOR_UPLOAD.equals(actionName)) {
                    trackerData.put(ACTION_NAME, actionName);
                }

                // App creation, add form and add records all share the appaction feature, while
                // the other actions each get their own feature name and URL.
                switch (actionName) {
                    case FeatureTrackingConstants.APP_CREATION:
                    case FeatureTrackingConstants.ADD_FORM:
                    case FeatureTrackingConstants.ADD_RECORDS:
                        addNewTrackKey(FeatureTrackingConstants.APP_ACTION_FEATURE_NAME, FeatureTrackingConstants.APP_ACTION_FEATURE_URL, trackerData);
                        break;
                    case FeatureTrackingConstants.ZSE_IMPORT_DATA:
                        addNewTrackKey(FeatureTrackingConstants.ZSEARCH_INDEX_FEATURE_NAME, FeatureTrackingConstants.ZSEARCH_SERVICE_FEATURE_URL, trackerData);
                        break;
                    case FeatureTrackingConstants.TABLE_CREATION_FEATURE_NAME:
                        addNewTrackKey(FeatureTrackingConstants.TABLE_CREATION_FEATURE_NAME, FeatureTrackingConstants.TABLE_SERVICE_FEATURE_URL, trackerData);
                        break;
                    case FeatureTrackingConstants.CREATOR_UPLOAD:
                        addNewTrackKey(FeatureTrackingConstants.CREATOR_UPLOAD, FeatureTrackingConstants.CREATOR_UPLOAD, trackerData);
                        break;
                }
            }catch(Exception e){
                LOGGER.log(Level.INFO, "Exception while constructing App Action Filter : {0}", e);
            }
        }
    }

    /**
     * Buckets a byte count with an exclusive lower bound and an inclusive upper bound. For
     * example, 1048576 gives "0-1MB" and 1048577 gives "1-5MB". The 2048L keeps the product in
     * long, because 2048 * 1048576 = 2^31 would overflow int.
     */
    public static String getFileSizeRange(long fileSize) {
        int MB_IN_BYTES = 1024 * 1024;
        if (fileSize > 0 && fileSize <= MB_IN_BYTES) {
            return "0-1MB";
        }
        if (fileSize > MB_IN_BYTES && fileSize <= (5 * MB_IN_BYTES)) {
            return "1-5MB";
        }
        if (fileSize > (5 * MB_IN_BYTES) && fileSize <= (10 * MB_IN_BYTES)) {
            return "5-10MB";
        }
        if (fileSize > (10 * MB_IN_BYTES) && fileSize <= (20 * MB_IN_BYTES)) {
            return "10-20MB";
        }
        if (fileSize > (20 * MB_IN_BYTES) && fileSize <= (50 * MB_IN_BYTES)) {
            return "20-50MB";
        }
        if (fileSize > (50 * MB_IN_BYTES) && fileSize <= (100 * MB_IN_BYTES)) {
            return "50-100MB";
        }
        if (fileSize > (100 * MB_IN_BYTES) && fileSize <= (500 * MB_IN_BYTES)) {
            return "100-500MB";
        }
        if (fileSize > (500 * MB_IN_BYTES) && fileSize <= (2048L * MB_IN_BYTES)) {
            return "500MB-2GB";
        }
        return null;
    }

    /**
     * Unlisted codes return an empty string rather than null, so the SOURCE param is always
     * present for the actions that set it.
     */
    public static String getAppCreationSource(int action) {
        switch (action) {
            case 1:
                return "Local file";       // No I18N
            case 2:
                return "Open AI";          // No I18N
            case 3:
                return "Zoho AI";          // No I18N
            case 4:
                return "Zoho Tables";      // No I18N
            case 7:
                return "Google drive Add On";  // No I18N
            default:
                return "";                     // No I18N

        }
    }

    /**
     * Maps the numeric action request parameter to a label that doFilter stores as the action
     * name. The codes are not contiguous; any unlisted code returns null.
     */
    public static String getDCActionName(int action) {

        switch (action) {
            case 13:
                return SORT;
            case 14:
                return GET_COL;
            case 15:
                return EXPORT;
            case 16:
                return GET_TABLE;
            case 17:
                return SET_CELL;
            case 18:
                return GET_CELL;
            case 19:
                return CLUSTER;
            case 20:
                return REPLACE_CELL;
            case 21:
                return REPLACE_CELLS;
            case 22:
                return EXPLORE;
            case 23:
                return INSERT_ROW;
            case 24:
                return FILL_MISSING;
            case 25:
                return FILL_DOWN;
            case 26:
                return SPLIT_COLUMN;
            case 27:
                return UNESCAPE_HTML;
            case 29:
                return REPLACE_CELLS_BY_ID;
            case 30:
                return CHANGE_TEXT_CASE;
            case 31:
                return FILTER;
            case 32:
                return REPLACE_ROWS;
            case 33:
                return REMOVE_ROWS;
            case 34:
                return CLEAR_SORT;
            case 35:
                return REMOVE_BLANKS;
            case 36:
                return SUGGEST_DUPS;
            case 37:
                return SET_HEADER;
            case 38:
                return FILL_AVERAGE;
            case 39:
                return FILL_MAX_OCCURRENCE;
            case 40:
                return MERGE_COLUMNS;
            case 41:
                return FIND_REPLACE;
            case 42:
                return FIND;
            case 43:
                return SPLIT_ADDRESS_PREVIEW;
            case 46:
                return SPLIT_ADDRESS;
            case 48:
                return GET_COL_BY_POS;
            case 50:
                return UNDO;
            case 51:
                return REDO;
            case 52:
                return IS_UNIQUE_COLUMN;
            case 53:
                return IS_SUBSET_COLUMN;
            case 54:
                return SPLIT_NAME_COLUMN;
            case 55:
                return APPLY_FILTER;
            case 56:
                return CLEAR_FILTER;
            case 57:
                return SPLIT_COLUMN_PREVIEW;
            case 58:
                return SET_HEADER_VALUE;
            case 59:
                return SELECT_COLUMN;
            case 60:
                return IS_DECISION_BOX;
            case 61:
                return VALIDATE_COLUMN;
            case 62:
                return VALIDATE_CELL;
            case 63:
                return HAS_BLANKS;
            case 65:
                return DEDUPLICATE;
            case 66:
                return FORMAT_PHONE_NUMBER;
            case 67:
                return CLUSTER_V2;
            case 68:
                return VALIDATE_MULTI;
            case 69:
                return SMART_SUGGESTIONS;
            case 70:
                return FORMAT_DATE_PREVIEW;
            case 71:
                return FORMAT_DATE;
            case 72:
                return REPLACE_HEADER_VALUES;
            case 73:
                return GET_DATE_FORMAT;
            case 75:
                return INSERT_COLUMN;
            case 76:
                return NORMALIZE_TABLE;
            case 79:
                return DELETE_COLUMN;
            case 80:
                return NORMALIZE_TABLE_PREVIEW;
            default:
                return null;
        }
    }
}
