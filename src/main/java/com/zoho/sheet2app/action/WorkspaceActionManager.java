/*
 * Serves workspace import actions as a Struts action that writes its JSON reply straight to the
 * servlet response instead of rendering a result. Struts injects the request and response through
 * the two setters, and that must happen before execute runs. execute reads a numeric action code,
 * looks up the workspace for the current user's zuid in every case except 507, and hands the work
 * to ActionExecutor. The returned value is wrapped under actionResponse. Any exception thrown
 * during dispatch is logged and replaced by a localized error message.
 */
package com.zoho.sheet2app.action;

import com.zoho.sheet2app.bigdata.features.ActionExecutor;
import com.zoho.sheet2app.external.creator.CreatorAPIParameters;
import com.zoho.sheet2app.external.creator.CreatorAPIUtils;
import com.zoho.sheet2app.external.creator.action.ZCRActions;
import com.zoho.sheet2app.importer.LocaleConstants;
import com.zoho.sheet2app.service.IAMApiWrapper;
import com.zoho.sheet2app.upload.MigrationStatus;
import com.zoho.sheet2app.util.MessageResourcesUtil;

import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.interceptor.ServletRequestAware;
import org.apache.struts2.interceptor.ServletResponseAware;
import org.json.JSONObject;

public class WorkspaceActionManager implements ServletRequestAware, ServletResponseAware {

    /**
     * Shared with execute, which reads all its parameters from here and so depends on
     * setServletRequest having run first.
     */
    HttpServletRequest request;
    HttpServletResponse response;
    private static final Logger LOGGER = Logger.getLogger(WorkspaceActionManager.class.getName());

    @Override
    public void setServletResponse(HttpServletResponse response) {
        this.response = response;
    }

    @Override
    public void setServletRequest(HttpServletRequest request) {
        this.request = request;
    }

    public String execute() throws Exception {
        response.setContentType("application/json;charset=UTF-8");
        JSONObject responseObject = new JSONObject();
        Object result = null;
        PrintWriter writer = null;
        // The writer is obtained, and the action code parsed, before the try block. A failure in
        // either step therefore propagates to the caller instead of producing the JSON error
        // reply.
        writer = response.getWriter();
        int action = Integer.parseInt(request.getParameter("action"));
        LOGGER.log(Level.INFO, ">>> Job Received ActionConstant={0}",action);
        try {
            switch (action) {
                case 501: {
                    String zuid = String.valueOf(IAMApiWrapper.getZuid());
                    String workspaceKey = request.getParameter("workspacekey");
                    String fileId = request.getParameter("fileid");

                    String formLinkName = request.getParameter("formLinkName");
                    String appLinkName = request.getParameter("appLinkName");
                    String userName = request.getParameter("username");
                    CreatorAPIParameters parameters = new CreatorAPIParameters(userName,
                            CreatorAPIUtils.getClientIpAddress(request));
                    // A missing formLinkName selects the plain workspace parse. When it is
                    // present, the add-data variant also receives the app link name and the
                    // caller's user name and client IP, which are bundled into
                    // CreatorAPIParameters.
                    result = formLinkName == null
                            ? ActionExecutor.parseWorkspace(
                                    ActionExecutor.getWorkspace(workspaceKey, zuid), fileId)
                            : ActionExecutor.parseWorkspaceForAddData(
                                    ActionExecutor.getWorkspace(workspaceKey, zuid), fileId, formLinkName, appLinkName,
                                    parameters);
                    break;
                }
                case 507: {
                    String zuid = String.valueOf(IAMApiWrapper.getZuid());
                    result = ActionExecutor.getUserImportSummary(zuid);
                    break;
                }
                case 508: {
                    String zuid = String.valueOf(IAMApiWrapper.getZuid());
                    String workspacekey = request.getParameter("workspacekey");
                    // start has no default here, so an absent value fails in Long.valueOf and ends
                    // in the error reply.
                    long start = Long.valueOf(request.getParameter("start"));
                    String tableId = request.getParameter("tableid");
                    result = ActionExecutor.getErrorReportForWorkspace(
                            ActionExecutor.getWorkspace(workspacekey, zuid), tableId, start);
                    break;
                }
                case 510: {
                    String zuid = String.valueOf(IAMApiWrapper.getZuid());
                    String workspaceKey = request.getParameter("workspacekey");
                    // The status is upper-cased so that a lowercase value can match a
                    // MigrationStatus constant name. A name with no matching constant, or a
                    // missing status, throws and produces the error reply.
                    String status = request.getParameter("status").toUpperCase();
                    result = ActionExecutor.setWorkspaceStatus(ActionExecutor.getWorkspace(workspaceKey, zuid),
                            MigrationStatus.valueOf(status));
                    break;
                }
                case 511: {
                    String zuid = String.valueOf(IAMApiWrapper.getZuid());
                    String workspaceKey = request.getParameter("workspacekey");
                    String fileId = request.getParameter("fileid");
                    String authtoken = request.getParameter("auth");
                    // Unlike case 508, start is optional here and falls back to 0 when the
                    // parameter is absent.
                    long start = 0;
                    if (request.getParameter("start") != null) {
                        start = Long.valueOf(request.getParameter("start"));
                    }
                    result = ActionExecutor.resumeRecordPush(ActionExecutor.getWorkspace(workspaceKey, zuid),
                            fileId, start, authtoken);
                    break;
                }
                case 512: {
                    String workspacekey = request.getParameter("workspacekey");
                    String zuid = String.valueOf(IAMApiWrapper.getZuid());
                    String tableid = request.getParameter("tableid");
                    result = ActionExecutor.resetPush(ActionExecutor.getWorkspace(workspacekey, zuid), tableid);
                }
            }
            // An action code that matches no case leaves result null. org.json's put removes the
            // key when the value is null, so the reply is then an empty object, {}.
            responseObject.put("actionResponse", result);
            writer.write(responseObject.toString());

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Workspace Action Failed actionConstant={0} ", action);
            LOGGER.log(Level.SEVERE, "Exception ", e);
            // The error text is localized from the request's locale parameter.
            LocaleConstants locale = ZCRActions.getLocaleConstant(request.getParameter("locale"));
            writer.write(new JSONObject().put("error", MessageResourcesUtil.getErrorMessage("ERR_500", locale)).toString());
            // Returning null tells Struts there is no result to render, because the reply has
            // already been written.
            return null;
        } finally {
            // This runs after either return, so the writer is closed on both the success path and
            // the error path.
            if (writer != null) {
                writer.close();
            }
        }
        return null;
    }

}
