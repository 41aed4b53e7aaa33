/*
 * Derives an uploaded file's base name and lowercase extension from a header map. It reads the
 * filename parameter of Content-Disposition first, then falls back to Content-Type to pick a
 * spreadsheet extension. Each header may be stored either as a String or as a List whose first
 * element is used. Any failure is logged, and the map filled so far is returned.
 */
package com.zoho.sheet2app.util;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FileUtil {
    public static final Logger LOGGER = Logger.getLogger(FileUtil.class.getName());

    public static final String  FILE_EXTENSION = "FILE_EXTENSION";


    public static HashMap getFileDetails(HashMap headers)
    {
        HashMap resMap = new HashMap();
        try
        {
            String contentDisposition = null;
            try
            {
                // If the value is a List, this cast throws ClassCastException, and the catch reads
                // the list's first element instead.
                contentDisposition = (String) headers.get("Content-Disposition");
            }
            catch (Exception e)
            {
                contentDisposition = (String) ((List) headers.get("Content-Disposition")).get(0);
            }
            if (contentDisposition != null && contentDisposition.indexOf("filename") >= 0)
            {
                String[] values = contentDisposition.split(";");
                for (int i = 0; i < values.length; i++)
                {
                    // Both plain filename and extended filename* parameters match this test. When
                    // both are present, the one appearing later overwrites FILE_NAME and any
                    // extension already stored.
                    if(values[i].indexOf("filename") >= 0)
                    {
                        // Takes everything after the first '=' without trimming. For example, the
                        // parameter filename="Report.XLSX" yields "Report.XLSX" with its quotes.
                        String fileName = values[i].substring(values[i].indexOf('=') + 1);
                        // The extended form is charset'language'percent-encoded-value.
                        if (values[i].indexOf("filename*") >= 0 && fileName.indexOf('\'') >= 0)
                        {
                            String charset = fileName.substring(0, fileName.indexOf('\'')).trim();
                            // A literal '+' is escaped first so URLDecoder keeps it instead of
                            // turning it into a space. An unknown charset throws and ends parsing
                            // through the outer catch.
                            fileName = URLDecoder.decode(fileName.substring(fileName.lastIndexOf('\'') + 1).replace("+", "%2B"), charset);
                        }
                        // Quotes are stripped before the extension is split. Otherwise, for
                        // "Report.XLSX" with quotes, the extension would keep the closing quote.
                        if (fileName.indexOf('"') == 0 && fileName.lastIndexOf('"') == fileName.length() - 1)
                        {
                            fileName = fileName.substring(1, fileName.length() - 1);
                        }
                        if (fileName.indexOf('.') >= 0)
                        {
                            // The last dot wins. For "a.b.XLSX", the extension is ".xlsx" and the
                            // name is "a.b".
                            String fileExt = fileName.substring(fileName.lastIndexOf('.')).toLowerCase();
                            fileName = fileName.substring(0, fileName.lastIndexOf('.'));

                            resMap.put(FILE_EXTENSION, fileExt);
                        }
                        resMap.put("FILE_NAME", fileName);
                    }
                }
            }
            String contentType = null;
            try
            {
                contentType = (String) headers.get("Content-Type");
            }
            catch (Exception e)
            {
                contentType = (String) ((List) headers.get("Content-Type")).get(0);
            }
            // The fallback runs only when the filename gave no extension. Substring matching lets
            // parameters such as charset follow the media type.
            if (resMap.get(FILE_EXTENSION) == null && contentType != null)
            {
                if (contentType.indexOf("application/vnd.ms-excel") != -1)
                {
                    resMap.put(FILE_EXTENSION, ".xls");
                }
                else if (contentType.indexOf("application/vnd.sun.xml.calc") != -1)
                {
                    resMap.put(FILE_EXTENSION, ".sxc");
                }
                else if (contentType.indexOf("application/vnd.oasis.opendocument.spreadsheet") != -1)
                {
                    resMap.put(FILE_EXTENSION, ".ods");
                }
                else if (contentType.indexOf("text/csv") != -1)
                {
                    resMap.put(FILE_EXTENSION, ".csv");
                }
                else if (contentType.indexOf("text/tsv") != -1)
                {
                    resMap.put(FILE_EXTENSION, ".tsv");
                }
            }
        }
        catch (Exception ex)
        {
            LOGGER.log(Level.WARNING, "Exception in reading multipart file: {0}", ex.getMessage());
        }
        return resMap;
    }

}
