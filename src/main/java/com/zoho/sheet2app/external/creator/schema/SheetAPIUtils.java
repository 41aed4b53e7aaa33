/*
 * Downloads a workbook by resource ID from the Sheet service as xlsx, through a signed POST that
 * carries an IAM ticket plus signed user IP and user agent headers. The body is read into memory
 * through a 5 MB limit. The bytes are wrapped in a FileWrapper tagged as coming from Sheet for the
 * tables service and named from the response's Content-Disposition entry.
 */
package com.zoho.sheet2app.external.creator.schema;

import com.adventnet.iam.security.SecurityUtil;
import com.zoho.sheet2app.external.common.Service;
import com.zoho.sheet2app.httpClient.SheetAppHTTPClient;
import com.zoho.sheet2app.httpClient.SheetAppHTTPClientResponse;
import com.zoho.sheet2app.httpClient.SheetAppHTTPClientUtils;
import com.zoho.sheet2app.importer.FileWrapper;
import com.zoho.sheet2app.importer.ImportErrorType;
import com.zoho.sheet2app.importer.ImportException;
import com.zoho.sheet2app.service.IAMApiWrapper;
import com.zoho.sheet2app.service.constants.SheetAppConstants;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.fileupload.util.LimitedInputStream;
import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class SheetAPIUtils {
    
    private static final Logger LOGGER = Logger.getLogger(SheetAPIUtils.class.getName());
    
    private static final String ZOHO_REMOTE_USER_IP = "Z-SIGNED_REMOTE_USER_IP";
    private static final String ZOHO_USER_AGENT = "Z-USERAGENT";
    /**
     * 5 × 1024 × 1024 = 5,242,880 bytes.
     */
    private static final long MAX_FILE_SIZE = 5 * 1024 * 1024;
    private static final String FORMAT = "xlsx";
    private static final String METHOD = "workbook.download";

    public static FileWrapper getFileWrapper(String resourceId) throws Exception {
        String url = SheetAppConstants.SHEET_URL + SheetAppConstants.SHEET_PATH;
        // The resource ID is appended directly after the host and path.
        url = "https://".concat(url).concat(resourceId);
        LOGGER.log(Level.INFO, "SheetAPI Call  : {0}", url);
        FileWrapper fileWrapper;
        byte[] bytes;
        InputStream inputStream = null;
        String ticket = IAMApiWrapper.getTicket();

        Map<String, String> params = new HashMap<>();
        params.put("method", METHOD);
        params.put("format", FORMAT);
        params.put("iscsignature", SecurityUtil.sign());
        params.put("ticket", ticket);
        Map<String, String> headers = new HashMap<>();
        headers.put(ZOHO_REMOTE_USER_IP, IAMApiWrapper.generateRemoteUserIPSignature());
        headers.put(ZOHO_USER_AGENT, IAMApiWrapper.getUserAgent());

        SheetAppHTTPClient client = new SheetAppHTTPClient(url, SheetAppHTTPClient.Method.POST, params, headers);
        client.setMaxReponseLength(MAX_FILE_SIZE);
        client.setFetchInputstream(true);

        SheetAppHTTPClientResponse clientResponse = SheetAppHTTPClientUtils.send(client);
        JSONObject responsJSON = clientResponse.getResponse();
        inputStream = clientResponse.getInputStream();
        // Reading past the limit makes LimitedInputStream call raiseError, which throws an
        // IOException wrapping an ImportException of type FILE_SIZE_EXCEEDED, so callers can
        // unwrap the cause to tell an oversized file from other read failures.
        LimitedInputStream limitedInputStream = new LimitedInputStream(inputStream,
                client.getMaxReponseLength()) {
            @Override
            protected void raiseError(long pSizeMax, long pCount)
                    throws IOException {
                if (pSizeMax < pCount) {
                    throw new IOException(new ImportException(null, "File size limit exceeded",
                            ImportErrorType.FILE_SIZE_EXCEEDED));
                }
            }
        };
        try {
            bytes = IOUtils.toByteArray(limitedInputStream);
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
        fileWrapper = new FileWrapper(bytes);
        fileWrapper.setSource(FileWrapper.FILE_SOURCE.SHEET);
        fileWrapper.setService(Service.tables);
        fileWrapper.setSize(bytes.length);
        if (responsJSON.has("Content-Disposition")) {
            // The name is the text after the first double quote up to the first dot after
            // "filename=", URL-decoded: the segment filename="Q1%20Sales.xlsx" gives "Q1%20Sales",
            // then "Q1 Sales". A header with no filename segment leaves the name unset.
            for (String header : responsJSON.getString("Content-Disposition").split(";")) {
                if (header.trim().startsWith("filename=")) {
                    String fileName = header.substring(header.indexOf("\"") + 1,
                            header.indexOf(".", header.indexOf("filename=")));
                    fileName = URLDecoder.decode(fileName, "UTF-8");
                    fileWrapper.setFileName(fileName);
                    break;
                }
            }
        } else {
            // Used only when the response has no Content-Disposition entry at all.
            fileWrapper.setFileName("Test");
        }
        
        return fileWrapper;
    }

}
