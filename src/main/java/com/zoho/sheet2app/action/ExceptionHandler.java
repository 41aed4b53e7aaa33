/*
 * Servlet that both GET and POST route to a handler that reports a failed request with a localized
 * message. If the request carries an IAMSecurityException attribute, its error code picks the
 * message. The request's URI, headers and action parameter then decide between forwarding to the
 * error JSP and writing a JSON body. Otherwise the servlet error status code picks the message and
 * the request is always forwarded to the JSP. The locale comes from the request language through
 * ZCRActions.getLocaleConstant, and OOPS_SOME_ERR_REPORT is the default message on both paths.
 */
package com.zoho.sheet2app.action;

import com.adventnet.iam.security.IAMSecurityException;
import com.zoho.sheet2app.external.creator.action.ZCRActions;
import com.zoho.sheet2app.importer.LocaleConstants;
import com.zoho.sheet2app.util.MessageResourcesUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class ExceptionHandler extends HttpServlet {

    private static final Logger LOGGER = Logger.getLogger(ExceptionHandler.class.getName());

    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        handleError(request, response);
    }

    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        handleError(request, response);
    }

    /**
     * Any exception raised while building either response is caught and ignored inside this
     * method.
     */
    void handleError(HttpServletRequest request, HttpServletResponse response) {
        LocaleConstants locale = ZCRActions.getLocaleConstant(request.getLocale().getLanguage());

        // An IAMSecurityException stored under its class name as the attribute key selects the
        // security-error path.
        if (request.getAttribute(IAMSecurityException.class.getName()) != null) {
            PrintWriter out = null;
            String msg = MessageResourcesUtil.getErrorMessage("OOPS_SOME_ERR_REPORT", locale);
            try {
                out = response.getWriter();
                IAMSecurityException iamEx = (IAMSecurityException) request.getAttribute(IAMSecurityException.class.getName());

                // origin is declared here but assigned only after the message has been chosen.
                String origin, errorCode = iamEx.getErrorCode();

                // Codes are compared exactly, including case and spaces, so " INVALID CSV FORMAT "
                // matches only with its surrounding spaces; unlisted codes keep the default
                // message.
                if (errorCode.equals("FILE_SIZE_MORE_THAN_ALLOWED_SIZE")) {
                    msg = MessageResourcesUtil.getErrorMessage("FILE_SIZE_MORE_THAN_ALLOWED_SIZE", locale);
                } else if (errorCode.equals("IMPORT_URL_SSL_HANDSHAKE_FAILED")) {
                    msg = MessageResourcesUtil.getErrorMessage("UNABLE_TO_IMPORT", locale);
                } else if (errorCode.equals("INVALID_FILE_EXTENSION") || errorCode.equals("UNMATCHED_FILE_CONTENT_TYPE") || errorCode.equals("CSV PARSE ERROR") || errorCode.equals(" INVALID CSV FORMAT ") || errorCode.equals("CSS_PARSE_FAILED")) {
                    msg = MessageResourcesUtil.getErrorMessage("INVALID_FILE_EXTENSION", locale);
                } else if (errorCode.equals("URL_RULE_NOT_CONFIGURED")) {
                    msg = MessageResourcesUtil.getErrorMessage("ERR_404", locale);
                } else if (errorCode.equals("INVALID_IMPORT_URL")) {
                    msg = MessageResourcesUtil.getErrorMessage("INVALID_IMPORT_URL", locale);
                } else if (errorCode.equals("URL_ROLLING_THROTTLES_LIMIT_EXCEEDED")) {
                    msg = MessageResourcesUtil.getErrorMessage("URL_THROTTLE_EXCEEDED_MSG", locale);
                }

                // Falls back to the Referer header when Origin is absent, so origin is null only
                // when both headers are missing.
                origin = request.getHeader("Origin");
                String referer = request.getHeader("Referer");
                if (origin == null) {
                    origin = referer;
                }
                // Standard servlet error attribute that holds the URI of the request that failed.
                String uri = (String) request.getAttribute("javax.servlet.error.request_uri");

                // Page requests get the error page; action/AJAX requests get a JSON error
                if (uri.equals("/import") && origin != null) {
                    // An /import request with an Origin or Referer header gets the HTML error
                    // page, with the message passed as the msg query parameter.
                    request.getRequestDispatcher("/jsp/errorpage.jsp?msg=" + msg).forward(request, response);
                } else if (request.getParameter("action") == null && !uri.equals("/detectTables.do") && !uri.equals("/detectAccessTables.do") && !uri.equals("/getfiles.do")) {
                    request.getRequestDispatcher("/jsp/errorpage.jsp?msg=" + msg).forward(request, response);
                } else {
                    // Writes a body such as {"msg": "...", "type": "INVALID_IMPORT_URL"}, pairing
                    // the localized message with the raw error code.
                    out.println(new JSONObject().put("msg", msg).put("type", errorCode));
                }
            } catch (Exception e) {
            } finally {
                // Closes the writer on every path where it was obtained, including after a
                // forward.
                if (out != null) {
                    out.close();
                }
            }
        } else {
            try {
                String divmsg = MessageResourcesUtil.getErrorMessage("OOPS_SOME_ERR_REPORT", locale);
                // Status codes other than 400, 403, 404, 408 and 500, or no code at all, keep the
                // default message.
                if (request.getAttribute("javax.servlet.error.status_code") != null) {
                    Integer statusCode = (Integer) request.getAttribute("javax.servlet.error.status_code");
                    switch (statusCode) {
                        case 400:
                            divmsg = MessageResourcesUtil.getErrorMessage("ERR_400", locale);
                            break;
                        case 404:
                            divmsg = MessageResourcesUtil.getErrorMessage("ERR_404", locale);
                            break;
                        case 500:
                            divmsg = MessageResourcesUtil.getErrorMessage("ERR_500", locale);
                            break;
                        case 403:
                            divmsg = MessageResourcesUtil.getErrorMessage("ERR_403", locale);
                            break;
                        case 408:
                            divmsg = MessageResourcesUtil.getErrorMessage("ERR_408", locale);
                            break;
                        default:
                            break;
                    }
                }
                // Non-security errors are always forwarded to the error JSP and are never answered
                // with JSON.
                request.getRequestDispatcher("/jsp/errorpage.jsp?msg=" + divmsg).forward(request, response);
            } catch (Exception e) {
            }
        }

    }

}
