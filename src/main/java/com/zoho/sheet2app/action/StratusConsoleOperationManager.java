/*
 * Runs read-only and maintenance console operations against Stratus storage and the DFS file
 * system, and returns each outcome as a JSON array. The framework injects the request and
 * response, then calls execute, which parses componentName and hands the request to doOperation.
 * doOperation first switches on the component number and then, for components 1 and 2, on
 * operationName. Every branch appends to one JSONArray that execute wraps as {"result": [...],
 * "success": "true"}. Any exception along the way is logged and replaced by {"success": "false"}.
 */
package com.zoho.sheet2app.action;

import com.adventnet.iam.security.UploadedFileItem;
import com.zoho.sheet2app.cstore.ext.version.UndoRedoUtil;
import com.zoho.sheet2app.files.storage.FileSystemManager;
import com.zoho.sheet2app.importer.ResourceManager;
import com.zoho.sheet2app.largeFile.utils.LFUParserUtils;
import com.zoho.sheet2app.service.constants.SheetAppConstants;
import com.zoho.sheet2app.stratus.StratusUtils;
import com.zoho.sheet2app.stratus.operation.StratusOperations;
import com.zoho.sheet2app.stratus.operation.parameters.BucketOperationParameters;
import com.zoho.sheet2app.stratus.operation.parameters.ContainerOperationParameters;
import com.zoho.sheet2app.stratus.operation.parameters.ListBucketParameters;
import com.zoho.sheet2app.stratus.operation.parameters.ListObjectParameter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.action.ServletRequestAware;
import org.apache.struts2.action.ServletResponseAware;
import org.json.JSONArray;
import org.json.JSONObject;

public class StratusConsoleOperationManager implements ServletRequestAware,ServletResponseAware{
    
    HttpServletRequest request;
    HttpServletResponse response;
    private static final Logger LOGGER = Logger.getLogger(StratusConsoleOperationManager.class.getName());
    /**
     * Formats the last-accessed value in operation 6 as day, three-letter month, year and 24-hour
     * time, using the JVM's default time zone. The one instance is shared by every request.
     */
    private static DateFormat updatedDateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
  
    public void withServletResponse(HttpServletResponse response) {
        this.response = response;
    }
    
    public void withServletRequest(HttpServletRequest request) {
        this.request = request;
    }

    /**
     * Writes the JSON body directly and returns null, so the framework renders no view. The writer
     * is closed in finally, on both the success path and the failure path.
     */
    public String execute() throws Exception {
        JSONObject responseObject = new JSONObject();
        response.setContentType("application/json;charset=UTF-8");
        PrintWriter writer = response.getWriter();
        try {
            // Integer.valueOf throws NumberFormatException when componentName is missing or not
            // numeric. The catch below turns that into a success of "false" with no result key.
            int componentId = Integer.valueOf(request.getParameter("componentName"));
            JSONArray result  = doOperation(componentId,request);
            responseObject.put("result", result);
            responseObject.put("success", "true");
            writer.write(responseObject.toString());
        } catch(Exception e) {
            responseObject.put("success", "false");
            LOGGER.log(Level.SEVERE, "Exception while fetching stratus console ", e);
            writer.write(responseObject.toString());
        } finally {
            writer.close();
        }
        return null;
    }
        
    /**
     * Component 1 lists or inspects Stratus buckets, containers and objects. Component 2 checks
     * whether a DFS file exists, component 3 deletes scopes listed in an uploaded file, and
     * component 4 reports disk usage for a scope. An unknown component number returns an empty
     * array.
     */
    public static JSONArray doOperation(int componentName,HttpServletRequest request) {
        JSONArray response = new JSONArray();
        // The list starts empty, so operations 4 and 6 and unknown operation numbers add nothing
        // in the copy loop further down. Their results are put into the response directly.
        List<String> list = new ArrayList<>();
        switch(componentName){
            case 1: 
                {
                    String bucketName = request.getParameter("bucketName");
                    String containerName = request.getParameter("containerName");
                    int orgName = Integer.valueOf(request.getParameter("orgName"));
                    // Only orgName 1 selects "Sheet2AppOrg"; every other integer selects the other
                    // organisation name.
                    String organizationName = orgName == 1 ? "Sheet2AppOrg" : "ZohoCreatorOrg";
                    int opName = Integer.valueOf(request.getParameter("operationName"));
    
                    switch(opName){
                        case 1: 
                        {
                            ListBucketParameters param = new ListBucketParameters(organizationName);
                            String createdAt = request.getParameter("createdAt");
                            // An empty createdAt is ignored here. Operation 5 only checks for
                            // null, so there an empty value reaches Long.valueOf and fails.
                            if(createdAt != null && createdAt.length() > 0){
                                param.setCreatedAt(Long.valueOf(createdAt));
                            }
                            // Every Stratus call in this method passes false to
                            // setUpdateLastAccessTime.
                            param.setUpdateLastAccessTime(false);
                            list = (List<String>) StratusUtils.executeOperation(StratusOperations.LIST_BUCKET_NAMES, param).getObject();
                        }	
                        break;
                        case 2:
                        {
                            ListObjectParameter ob = new ListObjectParameter(organizationName,bucketName);
                            ob.setUpdateLastAccessTime(false);
                            list = (List<String>) StratusUtils.executeOperation(StratusOperations.LIST_OBJECT_KEYS,ob).getObject();
                        }	
                            
                        break;
                        case 3:
                        {
                            ContainerOperationParameters ob = new ContainerOperationParameters(organizationName,bucketName,containerName);
                            ob.setUpdateLastAccessTime(false);
                            list = (List<String>) StratusUtils.executeOperation(StratusOperations.LIST_CONTAINER,ob).getObject();
                        }	
                            
                        break;
                        case 4:
                        {
                            ContainerOperationParameters ob = new ContainerOperationParameters(organizationName,bucketName,containerName);
                            ob.setUpdateLastAccessTime(false);
                            // The bucket statistics come back as a single JSONObject, which
                            // becomes the only element of the array.
                            response.put((JSONObject)StratusUtils.executeOperation(StratusOperations.BUCKET_STATS,ob).getObject());
                        }	
                        break; 
                        case 5:
                        {
                            // Same listing as operation 1, but it can also filter on the
                            // updatedAfter parameter, which is passed to setUpdatedAt.
                            ListBucketParameters param = new ListBucketParameters(organizationName);
                            String createdAt = request.getParameter("createdAt");
                            String updatedAt = request.getParameter("updatedAfter");
                            param.setUpdateLastAccessTime(false);
                            if(createdAt != null){
                                param.setCreatedAt(Long.valueOf(createdAt));
                            }
                            if(updatedAt != null){
                                param.setUpdatedAt(Long.valueOf(updatedAt));
                            }
                            list = (List<String>) StratusUtils.executeOperation(StratusOperations.LIST_BUCKET_NAMES, param).getObject();
                        }	
                        break;
                        case 6 :
                        {
                            BucketOperationParameters param = new BucketOperationParameters(organizationName, bucketName);
                            param.setUpdateLastAccessTime(false);
                            // The Long result is cast and handed to DateFormat.format, which reads
                            // a Number as epoch milliseconds. The formatted string is added as the
                            // single array element.
                            response.put(updatedDateFormat.format((Long) StratusUtils.executeOperation(StratusOperations.GET_LAST_ACCESSED_TIME, param).getObject()));
                        }
                        break;
                    }
                    // Copies the names returned by operations 1, 2, 3 and 5 into the response, in
                    // the order they were returned.
                    Iterator<String> itr = list.iterator();
    
                    while(itr.hasNext())
                    {
                        response.put(itr.next());
                    }
                }
                break ;
              
            case 2:
                {
                    String zuid = request.getParameter("zuid");
                    String jkey = request.getParameter("jkey");
                    String blockId = request.getParameter("blockId");
                    String scope = null;
                    String fileName = null;
                    int opName = Integer.valueOf(request.getParameter("operationName"));
    
                    switch(opName){
                    	
                        case 1: 
                        {
                           // Operation 1 checks the path from UndoRedoUtil under the data store
                           // key for zuid and jkey. Operation 2 checks the LFU DFS path for "0"
                           // under the LFU scope.
                           scope = ResourceManager.getDataStoreKey(zuid, jkey);
                           fileName = UndoRedoUtil.getPath();
                        }
                        break;
                        case 2:
                        {
                            scope = LFUParserUtils.getScope(zuid, jkey);
                            fileName = LFUParserUtils.getDFSFilePath("0");
                        }
                         break;
                    }
                    
                    // The true or false outcome is returned as a single {"status": ...} object.
                    boolean state = FileSystemManager.api.isExists(scope, SheetAppConstants.DFS_SERVICE_NAME, fileName, blockId);
                    response.put(new JSONObject().put("status", state));
                }
                break;
                
            case 3:
                {
                    // Only the first file of the multipart attribute is read. If the attribute is
                    // missing or empty, nothing is added and the array stays empty.
                    ArrayList<UploadedFileItem> uploadedFilesList = (ArrayList<UploadedFileItem>) request
                            .getAttribute("MULTIPART_FORM_REQUEST");
                    if (uploadedFilesList != null && uploadedFilesList.size() > 0) {
                        UploadedFileItem uploadedFileItem = uploadedFilesList.get(0);
                        File file = uploadedFileItem.getUploadedFile();
                        
                        int count = 0;
                        int successCount = 0;
                        JSONArray failed = new JSONArray();
                        String scopeToDelete = null;
                        // Each line of the uploaded file is a scope to delete
                        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
                            String line;
                            while ((line = br.readLine()) != null) {
                                 scopeToDelete = line.trim();
                                 // Scopes are deleted one at a time in file order. A false return
                                 // counts as a failure, but the loop continues.
                                 boolean status = FileSystemManager.api.deleteUser(scopeToDelete,SheetAppConstants.DFS_SERVICE_NAME);
                                
                                if(status) {
                                	successCount++;
                                } else if(failed.length() < 100) {
                                	failed.put(scopeToDelete);
                                }
                                count++;
                            }
                        } catch (IOException e) {
                        	LOGGER.log(Level.SEVERE, "Exception while deleting users ", e);
                        	LOGGER.log(Level.INFO, "Exception while deleting scope :{0} :: {1}",new Object[]{count, scopeToDelete});
                        }
                        
                        LOGGER.log(Level.INFO, "Count of scopes deleted :{0}",count);
                        response.put(new JSONObject().put("deleteAttempted", count).put("deleteSuccessful", successCount).put("failedScopes", failed));
                    }

                }
                break;
            
           case 4:
        	   String scope = request.getParameter("scope");
        	   // The long returned by getDiskUsage is reported under the "status" key.
        	   long diskUtilizationPercentage = FileSystemManager.api.getDiskUsage(scope,SheetAppConstants.DFS_SERVICE_NAME);
        	   response.put(new JSONObject().put("status", diskUtilizationPercentage));
           break;
       }
        return response;
    }
}
