/*
 * Builds the data behind each import-status action: the list of a user's imports with their
 * progress, chunks of a sheet's error report, an overall progress flag and the failed-records CSV.
 * Request parameters give the service, workspace key, sheet, portal and an optional importDetails
 * JSON. getUserDetails turns these into a UserDetails, or a CreatorUserImportDetails for the
 * creator service, which supplies the ImportMeta entries. Each ImportMeta then locates its stored
 * status data in a bucket named from its owner's zuid, which is why the error-report paths first
 * work out whose zuid to use. All methods are static and share only the formatters.
 */
package com.zoho.sheet2app.importStatus.action;

import com.zoho.sheet2app.external.common.Service;
import com.zoho.sheet2app.importStatus.ImportMeta;
import com.zoho.sheet2app.importStatus.ImportStatusMeta;
import com.zoho.sheet2app.importStatus.userDetails.CreatorUserImportDetails;
import com.zoho.sheet2app.importStatus.userDetails.UserDetails;
import com.zoho.sheet2app.importStatus.util.ImportStatusConstants;
import com.zoho.sheet2app.importStatus.util.ImportStatusUtils;
import com.zoho.sheet2app.service.IAMApiWrapper;
import com.zoho.sheet2app.stratus.StratusUtils;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImportStatusActions {
	
    private static final Logger LOGGER = Logger.getLogger(ImportStatusActions.class.getName());
    
    private static final DateFormat createdDateTimeParser = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
    /**
     * Formats an import's creation instant in the user's zone as day, abbreviated month,
     * four-digit year and 24-hour time.
     */
    private static final DateTimeFormatter createdDateTimeFormatter = DateTimeFormatter.ofPattern("dd-MMM-yyyy HH:mm:ss");
    /**
     * Formats the list's refresh time as weekday plus 24-hour time, with no date.
     */
    private static final DateTimeFormatter updatedDateFormat = DateTimeFormatter.ofPattern("E HH:mm:ss");
    
      /**
       * Method to get the list of app names(importers).
       * If jkey and service type are passed then the import details will be of app(workspace)
       * If only service type is passed then import details of all jkeys will be returned
       * @param request
       * @return jsonObject with the updated time and the import list
       */
	public static JSONObject getAppList(HttpServletRequest request) {
	    
	    String service = request.getParameter(ImportStatusActionParameters.SERVICE);
	    String portalId = request.getParameter(ImportStatusActionParameters.PORTAL_ID);
	    // A null service becomes empty so that the string switch in getUserDetails, which throws
	    // on null, falls to its default branch.
	    if(service==null) {
	        service="";
	    }
        String jkey = request.getParameter(ImportStatusActionParameters.WORKSPACE_KEY);
        String importDetails = request.getParameter(ImportStatusActionParameters.IMPORT_DETAILS);
        JSONObject object = new JSONObject();
        if (importDetails!=null) {
            object =  new JSONObject(importDetails);
        }
        UserDetails userDetails = getUserDetails(object, service, portalId, false);
        List<ImportMeta> importMetaList;
        boolean ignoreShowImportStatusParam = false;
        // A workspace key narrows the list to that workspace and shows all of its imports, even
        // those whose showImportStatus flag is off.
        if(jkey!=null) {
            ignoreShowImportStatusParam = true;
            importMetaList = userDetails.getImportMetaWithJkey(jkey);
        }
        else{
            importMetaList = userDetails.getAllImportMeta();
        }
        
        // Three-letter IDs are first mapped through the JDK alias table, for example EST becomes
        // the fixed offset -05:00. An ID that still fails to parse falls back to the server's
        // default zone.
        String timeZone = IAMApiWrapper.getTimezone();
        if(ZoneId.SHORT_IDS.containsKey(timeZone)) {
			timeZone=ZoneId.SHORT_IDS.get(timeZone);
		}
		ZoneId timeZoneId;
		try {
			timeZoneId = ZoneId.of(timeZone);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Exception while getting user time zone",e);
			timeZoneId = ZoneId.systemDefault();
		}
        
        // The same zone is used for each entry's createdTime and for updatedTime, so both show the
        // user's local time.
        JSONArray importMetaDetails = getImportDetails(importMetaList, userDetails, ignoreShowImportStatusParam,timeZoneId);
        return 
        		new JSONObject()
        				.put(ImportStatusActionParameters.UPDATED_TIME, Instant.ofEpochMilli(System.currentTimeMillis()).atZone(timeZoneId).format(updatedDateFormat)
                )
        				.put(ImportStatusActionParameters.IMPORT_LIST, importMetaDetails)
        ;
	}
	
    /**
     * Returns one chunk of a sheet's error report. The zuid defaults to the signed-in user's. When
     * the creator service sends importDetails, the zuid of the first listed import whose jkey
     * matches the requested workspace replaces it, so that owner's bucket is read. A missing or
     * non-numeric chunkId throws NumberFormatException to the caller.
     */
    public static JSONArray getErrorSummary(HttpServletRequest request) {
        String workspaceId = request.getParameter(ImportStatusActionParameters.WORKSPACE_KEY);
        String zuid = IAMApiWrapper.getZuid();
        String sheetId = request.getParameter(ImportStatusActionParameters.TABLE_ID);
        String portalId = request.getParameter(ImportStatusActionParameters.PORTAL_ID);
        int chunkId = Integer.parseInt(request.getParameter(ImportStatusActionParameters.CHUNK_ID));
        ImportMeta meta = new ImportMeta();
        meta.setJkey(workspaceId);
        meta.setSheetId(sheetId);
        String service = request.getParameter(ImportStatusActionParameters.SERVICE);
        String importDetails = request.getParameter(ImportStatusActionParameters.IMPORT_DETAILS);
        if (service != null && service.equals(Service.creator.name()) && importDetails != null) {
            JSONObject importDetailObject = new JSONObject(importDetails);
            CreatorUserImportDetails creatorUserDetails = new CreatorUserImportDetails(importDetailObject, portalId, false);
            List<ImportMeta> metaList = creatorUserDetails.getAllImportMeta();
            LOGGER.log(Level.INFO, "Meta for shared users : {0}", metaList.toString());
            // Use the owner's zuid of the matching workspace, if any
            for (ImportMeta m : metaList) {
                if (m.getJkey().equals(workspaceId)) {
                    zuid = m.getZuid();
                    break;
                }
            }
        }
        meta.setZuid(zuid);
        return readErrorReport(meta, chunkId);
    }

    /**
     * An IOException from the read yields an empty array, so the client sees no rows instead of an
     * error. A non-numeric zuid in Long.valueOf is not caught here.
     */
    private static JSONArray readErrorReport(ImportMeta meta, int chunkId) {
        try {
            return ImportStatusUtils.readImportStatusRecordsChunk(StratusUtils.getBucketName(meta.getZuid()), meta.getJkey(), meta.getSheetId(), chunkId, Long.valueOf(meta.getZuid()));
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Exception while reading error summary", e);
            return new JSONArray();
        }
    }
	
	/**
	 * Chooses the UserDetails type by service name. Only "creator" gets CreatorUserImportDetails,
	 * built from the importDetails JSON and the portal ID; every other value gets a plain
	 * UserDetails. A null service throws, so callers must pass an empty string or check first.
	 */
	private static UserDetails getUserDetails(JSONObject object, String service, String portalId, boolean forceReadPortalDomain) {
	    switch(service) {
	        case "creator" :
                CreatorUserImportDetails creatorUserDetails = new CreatorUserImportDetails(object, portalId, forceReadPortalDomain);
                return creatorUserDetails;
            default :
                UserDetails userDetails = new UserDetails();
                return userDetails;
	    }
	}
	
    /**
     * Turns stored CSV lines into one JSON entry per line. Putting a List wraps it as its own
     * JSONArray, so the line a,b,c becomes [["a","b","c"]]. String.split drops trailing empty
     * fields, so a,b,, yields only a and b.
     */
    public static JSONArray getSummary(List<String> records) {
        JSONArray response = new JSONArray();
        for (String record : records) {
            response.put(new JSONArray().put(Arrays.asList(record.split(ImportStatusActionParameters.DELIMITER))));
        }
        return response;
    }
	
	/**
	 * Reads the status meta of each visible import from its owner's bucket, under an object name
	 * built from jkey, "meta" and sheetId, then returns the entries newest first. If building an
	 * entry throws, the error is logged and that import is left out.
	 */
	public static JSONArray getImportDetails(List<ImportMeta> importMetaList, UserDetails userDetails, boolean ignoreShowImportStatusParam, ZoneId timeZoneId) {
        JSONArray arr = new JSONArray();
        List<JSONObject> jsonValues = new ArrayList<JSONObject>();
        // Reading meta file of all imports
        for (ImportMeta importMeta : importMetaList) {
            if (ignoreShowImportStatusParam || importMeta.isShowImportStatus()) {
                ImportStatusMeta is = ImportStatusUtils.readImportStatusMeta(StratusUtils.getBucketName(importMeta.getZuid()), importMeta.getSheetId(), ImportStatusUtils.getObjectName(new String[] { importMeta.getJkey(), "meta", importMeta.getSheetId() }));
                try {
                    jsonValues.add(getJSONObject(is, userDetails, importMeta,timeZoneId));
                } catch (Exception e) {
                	LOGGER.log(Level.INFO, "Exception when fetching import details", e);
				}
            }
        }
        // sorting imports by creation time, newest first
        Collections.sort(jsonValues, new Comparator<JSONObject>() {
            // Comparing b's stamp with a's gives descending order, so stamps 2000 and 1000 put the
            // 2000 entry first. If getLong throws, the values not yet read stay 0. When a lacks
            // the stamp the pair compares equal, and when only b lacks it, a sorts first.
            public int compare(JSONObject a, JSONObject b) {
                long date1 = 0;
                long date2 = 0;
                try {
                	date1=a.getLong("createdTimeStamp");
                	date2=b.getLong("createdTimeStamp");
                }catch (JSONException e) {}
                
                return Long.compare(date2, date1);
            }
        });

        for (JSONObject json : jsonValues) {
            arr.put(json);
        }
        
        return arr;
    }
	
	/**
	 * Maps one import's stored status onto the fields the client reads. Later puts replace earlier
	 * ones, which is why the order matters: a FAILED or TERMINATED import first gets the generic
	 * OOPS_SOME_ERR_REPORT message, and a stored error key, when present, then replaces it.
	 */
	private static JSONObject getJSONObject(ImportStatusMeta is, UserDetails u,ImportMeta meta, ZoneId timeZoneId) {
		JSONObject obj = new JSONObject();
		obj.put(ImportStatusActionParameters.WORKSPACE_KEY, meta.getJkey());
        obj.put(ImportStatusActionParameters.FILE_NAME, is.getFileName());
        obj.put(ImportStatusActionParameters.SHEET_NAME, is.getSheetName());
        obj.put(ImportStatusActionParameters.RECORDS, is.getNoOfRecords());
        obj.put(ImportStatusActionParameters.CREATED_TIME, 
        		Instant.ofEpochMilli(is.getCreatedDateTime()).atZone(timeZoneId).format(createdDateTimeFormatter)
        );
        obj.put(ImportStatusActionParameters.CREATED_TIME_STAMP, is.getCreatedDateTime());
        obj.put(ImportStatusActionParameters.TABLE_ID, meta.getSheetId());
        obj.put(ImportStatusActionParameters.FAILURE_COUNT, is.getNoOfFailedRecords());
        obj.put(ImportStatusActionParameters.PROCESSED_COUNT, is.getNoOfProcessedRecords());
        obj.put(ImportStatusActionParameters.APP_SOURCE, meta.getAppCreationSource());
        // importStatus is true for every status except IN_PROGRESS, so aborted, failed and
        // terminated imports also count as completed.
        boolean isCompleted = false;
        if(is.getStatus() == (ImportStatusConstants.IN_PROGRESS)){
            isCompleted = false;
        }
        else{
            isCompleted = true;
        }
        obj.put(ImportStatusActionParameters.STATUS, isCompleted);
        // If no percentage is stored but the row count is known, progress is derived from
        // processed plus failed rows. For example, 30 processed and 10 failed out of 200 gives 40
        // * 100 / 200 = 20. The > 0 guard avoids dividing by zero, the 100L makes the arithmetic
        // long, and the integer division truncates, so 199 of 200 shows 99.
        if(is.getPercentage() == 0 && is.getNoOfRecords() > 0) {
            obj.put(ImportStatusActionParameters.PERCENTAGE, (((is.getNoOfProcessedRecords() + is.getNoOfFailedRecords())) * 100L) / is.getNoOfRecords());
        } else {
            obj.put(ImportStatusActionParameters.PERCENTAGE, is.getPercentage());
        }
        // aborted is set for ABORTED, FAILED and TERMINATED alike.
        if(is.getStatus() == (ImportStatusConstants.ABORTED)) {
            obj.put(ImportStatusActionParameters.ABORTED, true);
        }
        obj.put(ImportStatusActionParameters.ERROR_SUMMARY_COUNT, is.getNoOfErrorReportRecords());
        if(u != null && u instanceof CreatorUserImportDetails) {
            CreatorUserImportDetails details = (CreatorUserImportDetails)u;
        }
        obj.put(ImportStatusActionParameters.IMPORTER_NAME, meta.getImporterName());
        if (is.getStatus() == (ImportStatusConstants.FAILED)) {
            obj.put(ImportStatusActionParameters.ERROR_MSG, "OOPS_SOME_ERR_REPORT");
            obj.put(ImportStatusActionParameters.ABORTED, true);
        }
        if (is.getStatus() == (ImportStatusConstants.TERMINATED)) {
            obj.put(ImportStatusActionParameters.ERROR_MSG, "OOPS_SOME_ERR_REPORT");
            obj.put(ImportStatusActionParameters.ABORTED, true);
        }
        // hasDownload and isLFU, like aborted, are only ever put as true, so clients must treat a
        // missing key as false.
        if(is.isContainsDownload()) {
            obj.put(ImportStatusActionParameters.HAS_DOWNLOAD, true);
            }
        if (is.getErrorKey() != null) {
            obj.put(ImportStatusActionParameters.ERROR_MSG, is.getErrorKey());
        }
        if (is.isLFU()) {
            obj.put(ImportStatusActionParameters.IS_LFU, true);
        }
		return obj;
	}
	
	/**
	 * Returns the progress from a CreatorUserImportDetails under "status". Unlike the list path,
	 * it is built with forceReadPortalDomain set to true. Any other service, and any exception,
	 * yields status false, so a failure looks the same as no progress.
	 */
	public static JSONObject getImportStatus(HttpServletRequest request) {
       try {
            String service = request.getParameter(ImportStatusActionParameters.SERVICE);
            String importDetails = request.getParameter(ImportStatusActionParameters.IMPORT_DETAILS);
            String portalId = request.getParameter(ImportStatusActionParameters.PORTAL_ID);
            JSONObject object = new JSONObject();
            if(importDetails!=null) {
               object = new JSONObject(importDetails); 
            }
            if(service!=null && service.equals(Service.creator.toString())) {
               CreatorUserImportDetails userDetails = (CreatorUserImportDetails) getUserDetails(object, service, portalId, true);
                return new JSONObject().put(ImportStatusActionParameters.SUMMARY_STATUS, userDetails.getImportProgress());//get status
            }
            return new JSONObject().put(ImportStatusActionParameters.SUMMARY_STATUS, false);//get status
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while fetching status of import", e);
        }
        return new JSONObject().put(ImportStatusActionParameters.SUMMARY_STATUS, false);//get status
    }
    
       /**
        * Builds the failed-records CSV for one sheet and resolves the zuid the same way
        * getErrorSummary does. Nothing here catches exceptions, so failures reach the manager's
        * handler.
        */
       public static ByteArrayOutputStream constructErrorReport(HttpServletRequest request) {
        String workspaceId = request.getParameter(ImportStatusActionParameters.WORKSPACE_KEY);
        String zuid = IAMApiWrapper.getZuid();
        String portalId = request.getParameter(ImportStatusActionParameters.PORTAL_ID);
        String sheetId = request.getParameter(ImportStatusActionParameters.TABLE_ID);
        ImportMeta meta = new ImportMeta();
        meta.setJkey(workspaceId);
        meta.setSheetId(sheetId);
        String service = request.getParameter(ImportStatusActionParameters.SERVICE);
        String importDetails = request.getParameter(ImportStatusActionParameters.IMPORT_DETAILS);
        if (service != null && service.equals(Service.creator.name()) && importDetails != null) {
            JSONObject importDetailObject = new JSONObject(importDetails);
            CreatorUserImportDetails creatorUserDetails = new CreatorUserImportDetails(importDetailObject, portalId, false);
            List<ImportMeta> metaList = creatorUserDetails.getAllImportMeta();
            // Use the owner's zuid of the matching workspace, if any
            for (ImportMeta m : metaList) {
                if (m.getJkey().equals(workspaceId)) {
                    zuid = m.getZuid();
                    break;
                }
            }
        }
        meta.setZuid(zuid);
        return downloadErrorReport(meta);
    }

    private static ByteArrayOutputStream downloadErrorReport(ImportMeta meta) {
        return ImportStatusUtils.readFailedRecords(StratusUtils.getBucketName(meta.getZuid()), meta.getSheetId(), meta.getJkey(), Long.valueOf(meta.getZuid()));
    }
}
