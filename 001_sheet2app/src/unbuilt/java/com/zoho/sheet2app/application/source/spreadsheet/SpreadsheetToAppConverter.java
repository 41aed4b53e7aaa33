package com.zoho.sheet2app.application.source.spreadsheet;

import com.aspose.cells.Workbook;
import com.zoho.sheet2app.application.schema.impl.DatabaseImpl;
import com.zoho.sheet2app.application.source.spreadsheet.schema.impl.SpreadsheetDatabaseImpl;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Converter class that converts a spreadsheet workbook to {@link DatabaseImpl}.
 *
 * @see DatabaseImpl
 */
public class SpreadsheetToAppConverter {

  /**
   * Static and mutable: the setters change these for every later conversion in the process.
   */
  private static String defaultDateFormat = "dd-MMM-yyyy";

  private static String defaultDateTimeFormat = "dd-MMM-yyyy HH:mm:ss";

  private static String defaultTimeFormat = "HH:mm:ss";

  /**
   * Applied to every WorkbookConnection this class creates.
   */
  private static int maxNumberOfColumns = 500;

  private static final Logger LOGGER = Logger.getLogger(SpreadsheetToAppConverter.class.getName());

  /**
   * Converts an inputStream of a spreadsheet to {@link DatabaseImpl}.
   *
   * @param inputStream a {@link InputStream} of the spreadsheet
   * @param loadFormat the load format of the spreadsheet
   * @param appdateformat represents the date format acceptable by the app. String should be
   *        formatted in Java SimpleDateFormat
   * @param csvOptions parameters required to load a spreadsheet
   * @param analyserSettings settings for the analyser, may be null
   * @return {@link DatabaseImpl} built from the spreadsheet, or null if the conversion fails
   * @throws Exception
   */
  public static DatabaseImpl convertToApp(InputStream inputStream, int loadFormat,
      String appdateformat, JSONObject csvOptions,
      SpreadsheetAnalyserSettings analyserSettings) throws Exception {
    long t1 = System.currentTimeMillis();
    BufferedInputStream bufferedInputStream = null;
    InputstreamEncodingDetector encodingDetector = null;
    String encoding = null;
    try {
      try {
        // encoding is detected only for plain-text load formats
        if (analyserSettings != null && analyserSettings.isDetectEncoding()
            && (loadFormat == 1 || loadFormat == 11)) {
          // Once the stream is wrapped, the workbook is read from the buffered stream, not the raw
          // one.
          bufferedInputStream = new BufferedInputStream(inputStream);
          encodingDetector = new InputstreamEncodingDetector(bufferedInputStream);
          encoding = encodingDetector.getCharset();
          LOGGER.log(Level.INFO, "SHEET2APP::Encoding of file is {0}", encoding);
        }
      } catch (Exception excep) {
        // A detection failure is logged and conversion goes on. encoding stays null unless the
        // charset was already read.
        LOGGER.log(Level.SEVERE, "SHEET2APP::Exception while detecting the encoding", excep);
      }
      try {
        Workbook workbook =
            WorkbookCreatorUtils.createWorkBook(bufferedInputStream != null ? bufferedInputStream
                : inputStream, loadFormat, csvOptions, encoding);
        LOGGER.log(Level.INFO, "Time taken for workbook creation:: {0}",
            (System.currentTimeMillis() - t1));
        DatabaseImpl database = convert(workbook, appdateformat, analyserSettings);
        database.setEncoding(encoding);
        // Same plain-text format codes as the detection check above.
        boolean isPlainText = (loadFormat == 1 || loadFormat == 11) ? true : false;
        database.setPlainTextFile(isPlainText);
        return database;
      } catch (Exception dataException) {
        throw dataException;
      }
    } catch (Exception exce) {
      LOGGER.log(Level.SEVERE, "SHEET2APP::Exception while converting inputstream to workbook",
          exce);
      return null;
    } finally {
      if (encodingDetector != null) {
        encodingDetector.close();
      }
      // Closing the buffered wrapper also closes the caller's stream. Without encoding detection,
      // the caller's stream is left open.
      if (bufferedInputStream != null) {
        bufferedInputStream.close();
      }
    }
  }

  /**
   * Builds the workbook straight from text. There is no encoding detection, and exceptions reach
   * the caller instead of becoming null.
   */
  public static DatabaseImpl convertToApp(String textData, char seperator, String appdateformat,
      JSONObject csvOptions, SpreadsheetAnalyserSettings analyserSettings) throws Exception {
    Workbook workbook = WorkbookCreatorUtils.createWorkbookWithText(textData, seperator);
    return convert(workbook, appdateformat, analyserSettings);
  }

  /**
   * Converts the bytes of a spreadsheet to {@link DatabaseImpl}. The load format is detected from
   * the content.
   *
   * @param bytes a byte array of the spreadsheet
   * @param appdateformat represents the date format acceptable by the app. String should be
   *        formatted in Java SimpleDateFormat
   * @param csvOptions parameters required to load a spreadsheet
   * @param analyserSettings settings for the analyser, may be null
   * @return {@link DatabaseImpl} built from the spreadsheet, or null if the conversion fails
   * @throws Exception
   */
  public static DatabaseImpl convertToApp(byte[] bytes, String appdateformat, JSONObject csvOptions,
      SpreadsheetAnalyserSettings analyserSettings) throws Exception {
    // The type probe reads its own copy of the bytes, so the stream handed on for conversion
    // starts at the first byte.
    int loadFormat = WorkbookCreatorUtils.getInputStreamType(new ByteArrayInputStream(bytes));
    LOGGER.log(Level.INFO, "Unknown  extension, loadFormat: {0}", loadFormat);
    return convertToApp(new ByteArrayInputStream(bytes), loadFormat, appdateformat, csvOptions,
        analyserSettings);
  }

  /**
   * overloading the method to include file format detection also.
   *
   * @param inputStream
   * @param fileFormat
   * @param appdateformat represents the date format acceptable by the app. String should be
   *        formatted in Java SimpleDateFormat
   * @param csvOptions
   * @param analyserSettings
   * @return
   * @throws Exception
   */
  public static DatabaseImpl convertToApp(InputStream inputStream, String fileFormat,
      String appdateformat, JSONObject csvOptions, SpreadsheetAnalyserSettings analyserSettings)
      throws Exception {
    int loadFormat = 0;
    if (fileFormat == null) {
      // The probe reads from the same stream that is then passed on for conversion.
      loadFormat = WorkbookCreatorUtils.getInputStreamType(inputStream);
      LOGGER.log(Level.INFO, "Unknown spreadsheet extension, loadFormat: {0}", loadFormat);
    } else {
      loadFormat = WorkbookCreatorUtils.getLoadFormat(fileFormat);
      // -1 means the extension was not recognised, so the format is detected from the content.
      if (loadFormat == -1) {
        loadFormat = WorkbookCreatorUtils.getInputStreamType(inputStream);
      }
    }
    return convertToApp(inputStream, loadFormat, appdateformat, csvOptions, analyserSettings);
  }

  private static DatabaseImpl convert(Workbook workbook, String appdateformat,
      SpreadsheetAnalyserSettings analyserSettings) throws Exception {
    DatabaseImpl s2aDatabaseImpl = null;
    long t1 = System.currentTimeMillis();
    if (workbook != null) {
      String dateformat = defaultDateFormat;
      String datetimeformat = defaultDateTimeFormat;
      // A custom date format also sets the date-time format, for example "dd/MM/yyyy" gives
      // "dd/MM/yyyy HH:mm:ss". The time format always stays the default.
      if (appdateformat != null && !appdateformat.isEmpty()) {
        dateformat = appdateformat;
        datetimeformat = appdateformat + " " + "HH:mm:ss";
      }
      WorkbookConnection connection = new WorkbookConnection(workbook);
      connection.setMaxNumberOfColumns(maxNumberOfColumns);
      connection.setDefaultDateFormat(dateformat);
      connection.setDefaultDateTimeFormat(datetimeformat);
      // Without settings, the connection keeps its own blank-row and data-only defaults.
      if (analyserSettings != null) {
        connection.setBlankRowSeparator(analyserSettings.isBlankRowSeparator());
        connection.setOnlyDataAndType(analyserSettings.isAnalyseOnlyDataAndType());
      }
      SpreadsheetDatabaseImpl db = new SpreadsheetDatabaseImpl(connection, "");
      db.setParseDateFormat(dateformat);
      db.setParseDateTimeFormat(datetimeformat);
      db.setParseTimeFormat(defaultTimeFormat);
      s2aDatabaseImpl = db;
      LOGGER.log(Level.INFO, "Time taken for creating s2a db:: {0}",
          (System.currentTimeMillis() - t1));
    }
    return s2aDatabaseImpl;
  }

  public static String getDefaultDateFormat() {
    return defaultDateFormat;
  }

  public static void setDefaultDateFormat(String defaultDateFormat) {
    SpreadsheetToAppConverter.defaultDateFormat = defaultDateFormat;
  }

  public static String getDefaultDateTimeFormat() {
    return defaultDateTimeFormat;
  }

  public static void setDefaultDateTimeFormat(String defaultDateTimeFormat) {
    SpreadsheetToAppConverter.defaultDateTimeFormat = defaultDateTimeFormat;
  }

  public static int getMaxNumberOfColumns() {
    return maxNumberOfColumns;
  }

  public static void setMaxNumberOfColumns(int maxNumberOfColumns) {
    SpreadsheetToAppConverter.maxNumberOfColumns = maxNumberOfColumns;
  }

}
