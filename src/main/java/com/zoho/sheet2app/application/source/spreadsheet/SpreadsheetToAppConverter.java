/*
 * Turns spreadsheet input into a DatabaseImpl. The input can be a byte array, a stream with or
 * without a file extension, or delimited text. Byte and stream inputs first resolve a numeric load
 * format, then converge on the stream overload with an explicit load format. That overload can
 * detect the charset, builds the Aspose workbook, and passes it to convert. convert writes the
 * column limit and date formats into the caller's settings and wraps the workbook in a
 * WorkbookConnection-backed SpreadsheetDatabaseImpl. The default formats and the column limit are
 * static, so changing them affects every later conversion in the process.
 */
package com.zoho.sheet2app.application.source.spreadsheet;

import com.aspose.cells.License;
import com.aspose.cells.Workbook;
import com.zoho.sheet2app.application.schema.impl.DatabaseImpl;
import com.zoho.sheet2app.application.source.spreadsheet.schema.impl.SpreadsheetDatabaseImpl;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class SpreadsheetToAppConverter 
{


    /**
     * Static, mutable defaults shared by all callers; convert reads them at call time.
     */
    private static String defaultDateFormat = "dd-MMM-yyyy";
    private static String defaultDateTimeFormat = "dd-MMM-yyyy HH:mm:ss";
    private static String defaultTimeFormat = "HH:mm:ss";

    /**
     * Pushed into each SpreadsheetAnalyserSettings by convert.
     */
    private static int maxNumberOfColumns = 500;
    
    private static final Logger LOGGER = Logger.getLogger(SpreadsheetToAppConverter.class.getName());

    /**
     * Needs a non-null analyserSettings, because isFilterObjects() is called unconditionally at
     * workbook creation, even though the encoding check tolerates null.
     */
    public static DatabaseImpl convertToApp(InputStream inputStream, int loadFormat, String appdateformat, JSONObject csvOptions, SpreadsheetAnalyserSettings analyserSettings) throws Exception {
      long t1 = System.currentTimeMillis();
      String encoding = null;
      BufferedInputStream bufferedInputStream = null;
      InputstreamEncodingDetector encodingDetector = null;
      try
      {
        // For plain text file, have to detect encoding type directly from inputstream 
        if (analyserSettings != null && analyserSettings.isDetectEncoding() && (loadFormat==1 || loadFormat==11)) {
          // Once wrapped, the buffered stream rather than the raw one is what createWorkBook
          // reads, and it is closed in the finally block, which also closes the caller's stream.
          bufferedInputStream = new BufferedInputStream(inputStream);
          encodingDetector = new InputstreamEncodingDetector(bufferedInputStream);
          encoding = encodingDetector.getCharset();
          LOGGER.log(Level.INFO, "SHEET2APP::Encoding of file is {0}", encoding);
        }
      }catch(Exception e) 
      {
        // A failed detection is only logged; loading continues with encoding still null, and the
        // database records that null.
        LOGGER.log(Level.SEVERE, "SHEET2APP::Exception while detecting the encoding", e);
      }
      try
      {
        Workbook workbook = WorkbookCreatorUtils.createWorkBook((bufferedInputStream!=null?bufferedInputStream:inputStream), loadFormat, csvOptions, encoding, analyserSettings.isFilterObjects());
        LOGGER.log(Level.INFO, "Time taken for workbook creation:: {0}", System.currentTimeMillis() - t1);
        DatabaseImpl database = convert(workbook, appdateformat, analyserSettings);
        database.setEncoding(encoding);
        // Only load formats 1 and 11 are marked as plain text, matching the encoding-detection
        // condition above.
        boolean isPlainText = loadFormat==1 || loadFormat==11;
        database.setPlainTextFile(isPlainText);
        return database;
      }catch(Exception e) 
      {
        LOGGER.log(Level.SEVERE, "SHEET2APP::Exception while converting inputstream to workbook", e);
        throw e;
      }
      finally 
      {
        // The detector is closed before the buffered stream it reads from; both are null when
        // detection was skipped.
        if(encodingDetector!=null)
          encodingDetector.close();
        if(bufferedInputStream!=null)
          bufferedInputStream.close();
      }
    }

    /**
     * Builds the workbook directly from the text with the given separator, so no charset detection
     * runs and neither encoding nor the plain-text flag is set on the result.
     */
    public static DatabaseImpl convertToApp(String textData, char separator, String appdateformat, JSONObject csvOptions, SpreadsheetAnalyserSettings analyserSettings) throws Exception {
      Workbook workbook = WorkbookCreatorUtils.createWorkbookWithText(textData, separator);
      return convert(workbook, appdateformat, analyserSettings);
    }

    public static DatabaseImpl convertToApp(byte[] bytes, String appdateformat, JSONObject csvOptions, SpreadsheetAnalyserSettings analyserSettings) throws Exception 
    {
      // Two separate ByteArrayInputStreams are created so that sniffing the type cannot consume
      // bytes the loader later needs.
      int loadFormat = WorkbookCreatorUtils.getInputStreamType(new ByteArrayInputStream(bytes));
      return convertToApp(new ByteArrayInputStream(bytes), loadFormat, appdateformat, csvOptions, analyserSettings);
    }

    /**
     * A null extension, or one that getLoadFormat maps to -1, falls back to sniffing the stream
     * itself for the load format.
     */
    public static DatabaseImpl convertToApp(InputStream inputStream, String fileFormat, String appdateformat, JSONObject csvOptions, SpreadsheetAnalyserSettings analyserSettings) throws Exception {
      int loadFormat = 0;

      if (fileFormat == null) 
      {
        loadFormat = WorkbookCreatorUtils.getInputStreamType(inputStream);
        LOGGER.log(Level.INFO, "Unknown spreadsheet extension, loadFormat: {0}", loadFormat);
      }
      else
      {
        loadFormat = WorkbookCreatorUtils.getLoadFormat(fileFormat);
        LOGGER.log(Level.INFO, "Debug::LoadFormat{0} {1}", new Object[]{loadFormat, fileFormat});
        if(loadFormat == -1)
        {
          // unknown spreadsheet
          loadFormat = WorkbookCreatorUtils.getInputStreamType(inputStream);
        }
      }
      return convertToApp(inputStream, loadFormat, appdateformat, csvOptions, analyserSettings);
    }

  /**
   * Returns null for a null workbook. Otherwise a non-empty app format replaces the date default
   * and gets " HH:mm:ss" appended for date-time, e.g. "dd/MM/yyyy" gives "dd/MM/yyyy HH:mm:ss".
   * The time format is always the static default.
   */
  private static DatabaseImpl convert(Workbook workbook, String appdateformat, SpreadsheetAnalyserSettings analyserSettings) throws Exception {
    long t1 = System.currentTimeMillis();
    if (workbook != null) 
    {
      String dateformat = defaultDateFormat;
      String datetimeformat = defaultDateTimeFormat;
      if(appdateformat != null && !appdateformat.isEmpty())
      {
        dateformat = appdateformat;
        datetimeformat = appdateformat+" HH:mm:ss";
      }
      analyserSettings.setMaxNumberOfColumns(maxNumberOfColumns);
      analyserSettings.setDateFormat(dateformat);
      analyserSettings.setDateTimeFormat(datetimeformat);
      WorkbookConnection connection = new WorkbookConnection(workbook, analyserSettings);
      SpreadsheetDatabaseImpl db = new SpreadsheetDatabaseImpl(connection, "");
      db.setParseDateFormat(dateformat);
      db.setParseDateTimeFormat(datetimeformat);
      db.setParseTimeFormat(defaultTimeFormat);
      LOGGER.log(Level.INFO, "Time taken for creating s2a db:: {0}", System.currentTimeMillis() - t1);
      return db;
    }
    return null;
  }

    public static String getDefaultDateFormat()
    {
      return defaultDateFormat;
    }

    public static void setDefaultDateFormat(String defaultDateFormat)
    {
      SpreadsheetToAppConverter.defaultDateFormat = defaultDateFormat;
    }

    public static String getDefaultDateTimeFormat()
    {
      return defaultDateTimeFormat;
    }

    public static void setDefaultDateTimeFormat(String defaultDateTimeFormat)
    {
      SpreadsheetToAppConverter.defaultDateTimeFormat = defaultDateTimeFormat;
    }

  public static int getMaxNumberOfColumns()
  {
    return maxNumberOfColumns;
  }

  public static void setMaxNumberOfColumns(int maxNumberOfColumns)
  {
    SpreadsheetToAppConverter.maxNumberOfColumns = maxNumberOfColumns;
  }
  
  /**
   * Failures to open or apply the license file are logged, not thrown, and closeQuietly closes the
   * stream even when opening failed and it is still null.
   */
  public static void loadAsposeLicense(String filePath)
  {
  	FileInputStream fis= null;
  	try
  	{
  		File file = new File(filePath);
  		fis = new FileInputStream(file);
  		License license = new License();
  		license.setLicense(fis);

  		LOGGER.info("[SHEET2APP] >>>Aspose license loaded successfully...");
  	}
  	catch(Exception e)
  	{
  		LOGGER.log(Level.SEVERE, "[SHEET2APP] >>> Exception while reading aspose license :: ", e);
  	}finally 
  	{
  		IOUtils.closeQuietly(fis);
  	}
  }
}
