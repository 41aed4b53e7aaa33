/*
 * Implements CreatorAPIInterface for on-premise deployments by delegating each supported operation
 * to the singleton CreatorsSheetReflectionAPI. Static helpers build the request property JSON from
 * CreatorAPIParameters, and that JSON is passed alongside the payload. Responses for record
 * import, update and form field queries go through CreatorOnPremiseAPIResponseHandler. Other
 * responses are returned as serialised JSON strings or wrapped under a "response" key. Some
 * interface operations throw UnsupportedOperationException, so callers must not depend on them
 * with this implementation. The AI-related methods read per-file streams whose names are built
 * from the file id in CreatorAPIParameters.
 */
package com.zoho.sheet2app.external.creator;

import com.zoho.creator.client.reflection.api.CreatorsSheetReflectionAPI;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CreatorOnpremiseAPI implements CreatorAPIInterface {

    @Override
    public String deleteApp(String appName, CreatorAPIParameters params) throws Exception {
        throw new UnsupportedOperationException();
    }

    @Override
    public String createApp(String formDataAsJson, CreatorAPIParameters params) throws Exception {
        // The app definition is passed through unchanged. Only the creation source number from
        // params is converted to a string and added to the fixed property set under
        // app_creation_source.
        JSONObject responseJSON = CreatorsSheetReflectionAPI.getInstance().importApp(formDataAsJson,
        		getCreateAppPropertiesJSON(Integer.toString(params.getAppCreationSource())));
        return responseJSON.toString();
    }

    @Override
    public JSONObject importRecords(String formDataAsJson, String appName, String formName, CreatorAPIParameters params)
            throws Exception {
        throw new UnsupportedOperationException();
    }

    @Override
    public JSONObject importRecords(String[][] csvArray, String appName, String formName, CreatorAPIParameters params)
            throws Exception {
        // Rows go to importFormData as a 2D array, together with the properties built from params.
        // The raw response is serialised and passed with formName and params to the response
        // handler, which builds the returned JSON.
        JSONObject responseJSON = CreatorsSheetReflectionAPI.getInstance().importFormData(csvArray, appName, formName,
        		getImportDataPropertiesJSON(params));
        return CreatorOnPremiseAPIResponseHandler.importRecords(formName, responseJSON.toString(), params);
    }

    @Override
    public JSONArray getFormFieldTypes(String appName, String formName, CreatorAPIParameters params) throws Exception {
        // getFields receives the boolean returned by getFormFieldsPropertiesJSON. The response
        // handler turns the returned object into the JSON array of field types.
        JSONObject responseJSON = CreatorsSheetReflectionAPI.getInstance().getFields(appName, formName,
                getFormFieldsPropertiesJSON());
        return CreatorOnPremiseAPIResponseHandler.getFormFields(responseJSON);
    }

    @Override
    public void getApplicationComponents(String appName, CreatorAPIParameters params, ArrayList<String> formNames,
            ArrayList<String> reportNames) throws Exception {
        // Fills the caller's formNames and reportNames lists in place from the app components
        // response. Nothing is returned, so callers read the results from the lists they passed
        // in.
        JSONObject responseJSON = CreatorsSheetReflectionAPI.getInstance().getAppComponents(appName);
        CreatorOnPremiseAPIResponseHandler.getFormNames(responseJSON, formNames, reportNames);
    }
    
	@Override
	public JSONArray getFormsList(String appName, CreatorAPIParameters params) throws Exception {
		// Makes the same getAppComponents call as getApplicationComponents. Here the handler's
		// single-argument overload returns the form names as a JSON array instead of filling
		// lists.
		JSONObject responseJSON = CreatorsSheetReflectionAPI.getInstance().getAppComponents(appName);
		return CreatorOnPremiseAPIResponseHandler.getFormNames(responseJSON);
	}

    @Override
    public String getComponentId(String appName, CreatorAPIParameters params, ArrayList<String> reportNames)
            throws Exception {
        // Returns the whole components response serialised, leaving the caller to extract
        // component ids from it.
        JSONObject responseJSON = CreatorsSheetReflectionAPI.getInstance().getAppComponents(appName);
        return responseJSON.toString();
    }

    /**
     * Every value except app_creation_source is fixed. Flags such as deploy and redirect are
     * stored as the strings "true" and "false", not as JSON booleans.
     */
    public static JSONObject getCreateAppPropertiesJSON(String creatorAppSrc) {
        JSONObject createAppPropertiesJSON = new JSONObject();
        createAppPropertiesJSON.put("simpleimport", "true");
        createAppPropertiesJSON.put("layoutType", "-1");
        createAppPropertiesJSON.put("createType", "script");
        createAppPropertiesJSON.put("appAccess", "private");
        createAppPropertiesJSON.put("deploy", "true");
        createAppPropertiesJSON.put("scriptaction", "parse");
        createAppPropertiesJSON.put("import", "pasteData");
        createAppPropertiesJSON.put("redirect", "false");
        createAppPropertiesJSON.put("scope", "creatorapi");
        createAppPropertiesJSON.put("isUploadTool", "true");
        createAppPropertiesJSON.put("fromService", "ZohoSheet");
        createAppPropertiesJSON.put("filetype", "Excel");
        createAppPropertiesJSON.put("app_creation_source",creatorAppSrc);
        return createAppPropertiesJSON;
    }

    /**
     * Builds the properties for the upsert call. batch_import_id and on_import_error are added
     * only when params supplies them, while is_last_batch, need_data and execute_workflow are
     * always present.
     */
    public static JSONObject getUpdateDataPropertiesJSON(JSONObject permission, CreatorAPIParameters params) {
        JSONObject properties = new JSONObject();

        if (params.getBatchImportId() != null) {
            properties.put("batch_import_id", params.getBatchImportId());
        }

        // With a permission object, referenceCol names the column used to match existing rows.
        // is_update is the inverse of appendNoMatch: appendNoMatch true gives "false", and false
        // gives "true". Both keys must exist, or getString or getBoolean throws JSONException.
        if (permission != null) {
            properties.put("criteria_column", permission.getString("referenceCol"));
            boolean appendNoMatch = permission.getBoolean("appendNoMatch");
            properties.put("is_update", appendNoMatch ? "false" : "true");
        } else {
            // Without permission, is_update is stored as a JSON boolean rather than the string
            // form used in the branch above.
            properties.put("is_update", false);
        }

        properties.put("is_last_batch", params.isLastChunk());
        properties.put("need_data", true);

        String importErrorMode = params.getImportErrorMode();
        if (importErrorMode != null) {
            properties.put("on_import_error", importErrorMode);
        }

        boolean isConditionalExecuteWorkflow = params.isExecuteWorkflow();
        properties.put("execute_workflow", isConditionalExecuteWorkflow);

        return properties;
    }

    /**
     * Properties for importFormData. zc_ownername comes from the sharing user, and the two
     * skip-script flags become the strings "true" or "false".
     */
    public static JSONObject getImportDataPropertiesJSON(CreatorAPIParameters params) {
        JSONObject properties = new JSONObject();
        properties.put("zc_ownername", params.getSharedBy());
        properties.put("isPasteData", "true");
        properties.put("errorLog", "true");
        properties.put("fromService", "ZohoSheet");

        boolean skipOnSubmitScript = params.isSkipOnSubmitScript();
        properties.put("SKIP_ONSUBMIT", String.valueOf(skipOnSubmitScript));

        boolean skipOnCommitScript = params.isSkipOnCommitScript();
        properties.put("SKIP_ONCOMMIT", String.valueOf(skipOnCommitScript));

        // onImportError=setEmpty is added only when setOnEmpty is true; otherwise the key is
        // absent.
        if (params.isSetOnEmpty()) {
            properties.put("onImportError", "setEmpty");
        }

        // FILE_DATEFORMAT falls back to DMY when params has no date order, so the key is always
        // sent.
        if (params.getDateOrder() != null) {
            properties.put("FILE_DATEFORMAT", params.getDateOrder());
        } else {
            properties.put("FILE_DATEFORMAT", "DMY");
        }

        // isAIData is set only for the OpenAI flow; CreatorUpload turns openAIAPI on for
        // AI-created apps.
        if(params.isOpenAIAPI()) {
        	properties.put("isAIData", "true");
        }
        return properties;
    }

    public static boolean getFormFieldsPropertiesJSON() {
        JSONObject properties = new JSONObject();
        properties.put("islookupfetch", true);
        return true;
    }

    @Override
    public String addFormAndView(JSONArray formJSON, String appName, CreatorAPIParameters params) throws Exception {
        // The form definitions go under componentsdefinition with createform set to true. The
        // serialised response from importAppComponents is returned without further handling.
        JSONObject reqJSON = new JSONObject();
        reqJSON.put("createform", true);
        reqJSON.put("componentsdefinition", formJSON);

        JSONObject responseJSON = CreatorsSheetReflectionAPI.getInstance().importAppComponents(appName, reqJSON);
        return responseJSON.toString();
    }
    
    @Override
    public String getReservedWords() throws Exception {
    	throw new UnsupportedOperationException();
    };

    @Override
    public JSONObject getLookupParentRecIds(String appName, String formName, String parentFieldName,
            long fetchRecordsCount, long recordOffset, CreatorAPIParameters params) throws Exception {

        // The count and offset are narrowed from long to int by cast. The options result is
        // serialised and wrapped under "response", the same shape that
        // CreatorRestfulAPIResponseHandler.handleErrorResponse reads as a string.
        JSONObject result = new JSONObject();
        result.put("response", CreatorsSheetReflectionAPI.getInstance()
                .getAllOptions(appName, formName, parentFieldName, (int) fetchRecordsCount, (int) recordOffset)
                .toString());
        return result;
    }

    @Override
    public JSONObject updateRecords(String[][] csvArray, String appName, String parentAppName,
            String parentReportLinkName, JSONObject permission, CreatorAPIParameters params) throws Exception {
        // Upserts rows into the report named parentReportLinkName in appName, using properties
        // from getUpdateDataPropertiesJSON. The handler interprets the result with parentAppName
        // rather than appName.
        JSONObject responseJSON = CreatorsSheetReflectionAPI.getInstance().upsert(appName, parentReportLinkName,
                getUpdateDataPropertiesJSON(permission, params), csvArray);
        return CreatorOnPremiseAPIResponseHandler.importRecordsResponseHandler(responseJSON, parentAppName, params);
    }
    
	@Override
	public JSONObject updateRecords(String formDataAsJson, String appName, String formName, String parentReportLinkName, JSONObject permission, CreatorAPIParameters params) throws Exception {
		return null;
	}

	@Override
	public JSONObject getLookupParentRecIdsV2(String creatorAppName, String parentAppName, String parentFieldName,
			String pageToken, CreatorAPIParameters params) throws Exception {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public String getDefaultWorkspaceName() throws Exception {
		return null;
	}

    @Override
    public JSONObject getFormFieldTypesForAD(String appName, String formName, CreatorAPIParameters parameters)
            throws Exception {
        // Passes false where getFormFieldTypes passes the helper's result. Returns the raw fields
        // response without going through the handler.
        return CreatorsSheetReflectionAPI.getInstance().getFields(appName, formName, false);
    }
    
	@Override
	public String createRedirectFileInGdrive(String filename, String scopeId) throws Exception {
		return null;
	}

	@Override
	public void mapDocIdToCreatorApp(String appName, String filename, String scopeId) throws Exception {
	}
	

	@Override
	public JSONArray getGeneratedLinkName(JSONObject response, CreatorAPIParameters params) throws Exception {
		return null;
	}
	
	@Override 
	public JSONObject getOpenAIAppMeta(CreatorAPIParameters extraParameters) throws Exception {
		// Reads the meta stream stored under the file id plus a fixed suffix and parses it with
		// JSONTokener. Try-with-resources closes the stream, and any failure is rethrown
		// unchanged.
		try (InputStream metaIS = CreatorsSheetReflectionAPI.getInstance().getAIFileStream(extraParameters.getFileId()+"-metazc_ai_dotjson")){
			JSONObject metaJSON = new JSONObject(new JSONTokener(metaIS));
			return metaJSON;
		}catch (Exception e) {
			throw e;
		}	
	}
	
	@Override 
	public JSONObject getOpenAISampleData(CreatorAPIParameters extraParameters) throws Exception {
	    InputStream sampledataIS = null;
	    JSONObject respJSON = null; 
		try {
		// Sample data uses a different suffix from the meta file and is parsed by
		// CreatorRestfulAPI.parseOpenAIAPISampleData. Unlike in getOpenAIAppMeta, a failure here
		// does not propagate.
		String fileName = extraParameters.getFileId()+"-datazc_ai_dottxt";
		sampledataIS = CreatorsSheetReflectionAPI.getInstance().getAIFileStream(fileName);
		respJSON = CreatorRestfulAPI.parseOpenAIAPISampleData(sampledataIS);
		} catch(Exception e){
			return respJSON; // no readable sample data: return what was parsed so far
		}
		finally {
			// The stream is closed in finally because it is not opened with try-with-resources. An
			// exception from close still propagates as the declared Exception.
			if (sampledataIS != null) {
				sampledataIS.close();
			}
		}
		return respJSON;
	}
	
	@Override
	public String getSampleDataSource(CreatorAPIParameters extraParameters) throws Exception {
		String sourceAppName = null;
		
		// The suffix is appended directly to the file id. The stream is parsed by
		// CreatorRestfulAPI.parseDataSource to get the source app name, and try-with-resources
		// closes it.
		try (InputStream integIS =  CreatorsSheetReflectionAPI.getInstance()
				.getAIFileStream(extraParameters.getFileId() + "zc_ai_dotinteg")) {
			sourceAppName = CreatorRestfulAPI.parseDataSource(integIS);
		}catch (Exception e) {
			throw e;
		}
		
		return sourceAppName;
	}
	
	@Override
	public JSONObject getUserDetails(String appName, CreatorAPIParameters apiParameters, String email)
			throws Exception {
		
		// Looks up one user by wrapping the email in a one-element array. The result is serialised
		// under "response", the same wrapper that getLookupParentRecIds uses.
		JSONObject responseObject = CreatorsSheetReflectionAPI.getInstance().getAppUsers(appName, new String[] {email});
		return new JSONObject().put("response",responseObject.toString());
	}

	@Override
	public JSONObject getReportFieldTypesForAD(String appLinkName, String formLinkName, String reportLinkName,
			CreatorAPIParameters parameters) throws Exception {
		// Fields are fetched by app and form only, exactly as getFormFieldTypesForAD does.
		return CreatorsSheetReflectionAPI.getInstance().getFields(appLinkName, formLinkName, false);
	}
	
	@Override
	public String getPortalUrl(String appLinkName, String portalLinkName) throws Exception {		
		return null;
	}
}
