/*
 * Turns an ImportException into a localized message for the client by mapping its error type to a
 * message resource key.
 */
package com.zoho.sheet2app.importer;

import com.zoho.sheet2app.util.MessageResourcesUtil;

public class ImportErrorMessageHandler {
    public static String getErrorMessage(ImportException e, LocaleConstants locale) {
        ImportErrorType type = e.getError();
        // This is the starting value, so any type the switch doesn't list, such as
        // MALFORMED_APP_META, keeps this generic message.
        String msg = MessageResourcesUtil.getErrorMessage("OOPS_SOME_ERR_REPORT", locale);
        switch (type) {
            case UNSUPPORTED_FORMAT:
                msg = MessageResourcesUtil.getErrorMessage("INVALID_FILE_EXTENSION", locale);
                break;
            case COLUMNS_LIMIT_EXCEEDED:
                msg = MessageResourcesUtil.getErrorMessage("COLUMNS_EXCEEDED", locale);
                // Fills the message's {0} placeholder with 400; the braces are escaped because
                // replaceAll takes a regex.
                msg = msg.replaceAll("\\{0\\}", String.valueOf(400));
                break;
            // Cloud and local size errors share one message.
            case CLOUD_FILE_SIZE_EXCEEDED:
            case FILE_SIZE_EXCEEDED:
                msg = MessageResourcesUtil.getErrorMessage("FILE_SIZE_MORE_THAN_ALLOWED_SIZE", locale);
                break;
            case PROTECTED_DOCUMENT_ERROR:
                msg = MessageResourcesUtil.getErrorMessage("FILE_PWD_ERROR", locale);
                break;
            case CLOUD_FETCH_ERROR:
                msg = MessageResourcesUtil.getErrorMessage("CLOUD_CANNOT_FETCH", locale);
                break;
            case MALFORMED_JSON:
                msg = MessageResourcesUtil.getErrorMessage("MALFORMED_JSON", locale);
                break;
            // These server-side and file access failures all show the generic 500 message, not
            // their own detail.
            case INTERNAL_SERVER_ERROR:
            case SECURITY_ERROR:
            case VIRUS_DETECTED:
            case FILE_IO_ERROR:
            case INVALID_FILE_PATH:
                msg = MessageResourcesUtil.getErrorMessage("ERR_500", locale);
                break;
            default:
                break;
        }
        return msg;
    }
}
