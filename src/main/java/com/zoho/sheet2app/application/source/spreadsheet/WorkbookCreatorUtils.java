/*
 * Builds workbooks from a file name, an in-memory text string or an input stream, choosing load
 * options from a format code, optional CSV settings and an encoding name. It also maps file
 * extensions, or formats detected in a stream, to the numeric format codes these loaders take. The
 * two stream-loading methods close the stream they are given whether loading succeeds or fails, so
 * a caller cannot read that stream again. Library errors from the option-driven loader are wrapped
 * in WorkbookParserException, with an error kind chosen from the exception's code.
 */
package com.zoho.sheet2app.application.source.spreadsheet;

import com.aspose.cells.CellsException;
import com.aspose.cells.Encoding;
import com.aspose.cells.FileFormatInfo;
import com.aspose.cells.FileFormatUtil;
import com.aspose.cells.LoadFilter;
import com.aspose.cells.LoadOptions;
import com.aspose.cells.TxtLoadOptions;
import com.aspose.cells.Workbook;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class WorkbookCreatorUtils {
		
	private static final Logger LOGGER = Logger.getLogger(WorkbookCreatorUtils.class.getName());
	
	/**
	 * Named delimiters for CSV options. A name not in this map falls back to a comma when the
	 * options are built.
	 */
	private static final HashMap<String,Character> DELIMITERS = new HashMap<String,Character>() {

		private static final long serialVersionUID = 1L;

		{
			put("space",' '); 
			put("pipe", '|');
			put("semi", ';');
			put("comma",',');		
		}
	};
	
	static Workbook createWorkBook(String fileName) throws Exception {
		
		Workbook wb = null;
		
		try {
		
			wb = new Workbook(fileName);
		}
		catch(Exception e) {
			
			// Failures are rethrown unchanged, without logging.
			throw e;
		}		
		
		return wb;
	}
	
	// Handle extracting from txt sheet start
	
	static Workbook createWorkbookWithText(String textData, char separator) throws Exception {
		
		Workbook wb = null;
		InputStream stream = null;
		try {
			 // The text is encoded as UTF-8 before loading, and the in-memory stream is closed
			 // whether or not loading succeeds.
			 stream = new ByteArrayInputStream(textData.getBytes(StandardCharsets.UTF_8));
			 TxtLoadOptions options = new TxtLoadOptions();
			 options.setSeparator(separator);		
			 wb = new Workbook(stream, options);
		}
		catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while creating workbook using text load options with a String", e);
			throw e;
		}finally {
			if(stream != null)
				stream.close();
		}
		
		return wb;
	}
	
	// Handle extracting from txt sheet end
	
	static Workbook createWorkBook(InputStream inputStream) throws Exception {
		
		Workbook wb = null;
		
		try {
		
			wb = new Workbook(inputStream);
		}
		catch(Exception e) {
			
			LOGGER.log(Level.SEVERE, "Exception while creating workbook using input stream", e.getMessage());
			throw e;
			
		}	
		finally {
			if(inputStream != null)
				inputStream.close();
		}
		
		return wb;
	}

	static Workbook createWorkBook(InputStream inputStream, int format, JSONObject csvOptions, String encoding,boolean filterObjects) throws Exception {
		
		Workbook wb = null;
		
		try {
			
			LoadOptions loadOptions = new LoadOptions();
			
			// When csvOptions is present, it takes precedence over format. The "tab" delimiter
			// loads with code 11, the code getLoadFormat gives tsv; any other delimiter loads with
			// code 1 and the mapped separator. A missing "delimiter" key makes getString throw
			// JSONException.
			if(csvOptions != null) {
				
				String delimiter = csvOptions.getString("delimiter");
				
				TxtLoadOptions txtLoadOptions;
				if("tab".equals(delimiter)) {
					
					txtLoadOptions = new TxtLoadOptions(11);
				}
				else {
					
					txtLoadOptions = new TxtLoadOptions(1);

					txtLoadOptions.setSeparator(DELIMITERS.getOrDefault(delimiter, ','));
				}	
				
				// values are kept as they are written in the text
				txtLoadOptions.setConvertNumericData(false);
				txtLoadOptions.setConvertDateTimeData(false);
				txtLoadOptions.setCheckExcelRestriction(false);
				
				loadOptions = txtLoadOptions;
			}
			else if(format == 1 || format == 11) {
				
				TxtLoadOptions txtLoadOptions = new TxtLoadOptions(format);
				txtLoadOptions.setConvertNumericData(false);
				txtLoadOptions.setConvertDateTimeData(false);
				
				//If encoding is not utf-8  then we are passing a encoding from aspose [own/internal]
				if(encoding != null && !"utf-8".equalsIgnoreCase(encoding)) {
					
					// Only non-UTF-8 names are looked up. A name the library cannot resolve leaves
					// the default encoding in place.
					Encoding encodingInstance = Encoding.getEncoding(encoding);
					
					if(encodingInstance != null) {
						
						txtLoadOptions.setEncoding(encodingInstance);
					}				
				}
				
				txtLoadOptions.setCheckExcelRestriction(false);
				loadOptions = txtLoadOptions;
			}
			else {
				
				loadOptions  = new LoadOptions(format);
				
				// The object filter is applied only to non-text formats; filterObjects is ignored
				// on both text paths.
				if(filterObjects) {
					
					loadOptions.setLoadFilter(new LoadFilter(1172305151));
				}
			}
			
			loadOptions.setMemorySetting(1);
	
			wb = new Workbook(inputStream, loadOptions);
		}
		catch (CellsException ce) {
			
			// Codes 4 and 8 get their own error kinds, and any other code gets a general one.
			// Because these throws happen inside a catch clause, the generic catch below does not
			// log them.
			if (ce.getCode() == 4) {
			
				throw new WorkbookParserException(ce, "Cells Exception", WorkbookParserError.WORKBOOK_CREATION_FAILURE);
			} 
			else if (ce.getCode() == 8) {
			
				throw new WorkbookParserException(ce, "Password protected document",	WorkbookParserError.PASSWORD_PROTECTED_DOCUMENT);
			} 
			else {
				
				throw new WorkbookParserException(ce, "Cells Exception",	WorkbookParserError.CELLS_EXCEPTION);
			}	
		} 
		catch (Exception e) {
			
			LOGGER.log(Level.INFO, "Format Constant>> {0}", format);
			LOGGER.log(Level.SEVERE, "Exception while creating workbook using load options with input stream", e);
			throw e;
		
		}
		finally {
			
			// The caller's stream is closed here on success and failure alike.
			if(inputStream != null)
				inputStream.close();
		}
		
		return wb;
	}
	
	/**
	 * Maps a file extension [csv, xls, ods, tsv, xlsx, xlsm, numbers, sxc, fods] to its load format.
	 * @param fileFormat the file extension
	 * @return the load format, or -1 for an unsupported extension
	 */
	public static int getLoadFormat(String fileFormat) {
		
		// Matching is case-insensitive, xlsx and xlsm share code 6, and a null argument throws
		// NullPointerException.
		int loadFormat = -1; //default value
		
		if(fileFormat.equalsIgnoreCase("csv")) {
			loadFormat = 1;
		}
		else if(fileFormat.equalsIgnoreCase("xls")) {
			loadFormat = 5;
		}
		else if(fileFormat.equalsIgnoreCase("ods")) {
			loadFormat = 14;
		}
		else if(fileFormat.equalsIgnoreCase("tsv")) {
			loadFormat = 11;
		}
		else if(fileFormat.equalsIgnoreCase("xlsx") || fileFormat.equalsIgnoreCase("xlsm")) {
			loadFormat = 6;
		}
		else if(fileFormat.equalsIgnoreCase("numbers")) {
			loadFormat = 56;
		}
		else if(fileFormat.equalsIgnoreCase("sxc")) {
			loadFormat = 60;
		}
		else if(fileFormat.equalsIgnoreCase("fods")) {
			loadFormat = 59;
		}
		
		return loadFormat;
	}
	
	public static int getInputStreamType(InputStream is) throws Exception {
		
		FileFormatInfo fileFormat = FileFormatUtil.detectFileFormat(is);
		
		LOGGER.log(Level.INFO, "Detected file format type {0}", fileFormat.getFileFormatType());
		
		int fileFormatCode = fileFormat.getLoadFormat();
		
		LOGGER.log(Level.INFO, "Detected load format {0}", fileFormatCode);
		
		int loadFormat = 0;
		
		// Only the five codes that getLoadFormat also produces, for csv, xls, ods, tsv and xlsx,
		// pass through. Any other detected format yields 0 rather than the -1 that getLoadFormat
		// uses.
		if(fileFormatCode == 1) {
			
			loadFormat = 1;
		}
		else if(fileFormatCode == 5) {
			
			loadFormat = 5;
		}
		else if(fileFormatCode == 14) {
			
			loadFormat = 14;
		}
		else if(fileFormatCode == 11) {
			
			loadFormat = 11;
		}
		else if(fileFormatCode == 6) {
			
			loadFormat = 6;
		}
		
		return loadFormat;
	}
}
