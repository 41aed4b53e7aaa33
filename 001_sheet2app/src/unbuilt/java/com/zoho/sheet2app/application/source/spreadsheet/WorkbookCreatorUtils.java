/*
 * Builds Aspose Cells Workbook objects from a file name, a text string or an input stream, picking
 * load options from a format code or from CSV options. The stream-based builders close the stream
 * they are given in finally, so callers cannot reuse it. getLoadFormat maps file extensions to the
 * format codes the builders and WorkbookConnection test for. getInputStreamType maps a detected
 * stream format onto a subset of those codes.
 */
package com.zoho.sheet2app.application.source.spreadsheet;

import com.aspose.cells.CellsException;
import com.aspose.cells.Encoding;
import com.aspose.cells.FileFormatInfo;
import com.aspose.cells.FileFormatUtil;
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
	 * These are the names a caller may pass as the CSV "delimiter" option. Any other name falls
	 * back to a comma, and "tab" is handled separately as TSV.
	 */
	private static final HashMap<String, Character> DELIMITERS = new HashMap<String, Character>() {
		private static final long serialVersionUID = 1L;
		{
			put("space", ' ');
			put("pipe", '|');
			put("semi", ';');
			put("comma", ',');
		}		
	};
	
	/**
	 * Given the valid file name, creates a Cells Workbook object for it.
	 * 
	 * @param fileName
	 * @return a Cells Workbook Object
	 * @throws Exception
	 */
	static Workbook createWorkBook(String fileName) throws Exception
	{
		Workbook wb = null;
		try {

			wb = new Workbook(fileName);
		}
		catch(Exception e) {

			throw e;
		}
		return wb;
	}

	static Workbook createWorkbookWithText(String textData, char separator) throws Exception {
		Workbook wb = null;
		InputStream stream = null;
		try 
		{
			// The text is encoded as UTF-8 before parsing, and each line is split on the given
			// separator.
			stream = new ByteArrayInputStream(textData.getBytes(StandardCharsets.UTF_8));
			TxtLoadOptions options = new TxtLoadOptions();
			options.setSeparator(separator);
			wb = new Workbook(stream, options);
			
		}
	    catch(Exception e) {
	    	LOGGER.log(Level.SEVERE, "Exception while creating workbook using text load options with a String", e);
			throw e;
		} finally {
			if (stream != null) {
				stream.close();
			}
		}
		return wb;
	}
	
	static Workbook createWorkBook(InputStream inputStream) throws Exception
	{
		Workbook wb = null;		
		try
		{
			wb = new Workbook(inputStream);
		}		
	    catch (Exception e) {
	    	LOGGER.log(Level.SEVERE, "Exception while creating workbook using input stream", e.getMessage());
	    	throw e;
	    }
	    finally
	    {
	    	// The caller's stream is closed on success as well as on failure.
	    	if(inputStream != null)
	    		inputStream.close();
	    }

	    return wb;
	}
	
	static Workbook createWorkBook(InputStream inputStream, int format, JSONObject csvOptions, String encoding) throws Exception
	{
		Workbook wb = null;		
		try
		{
			LoadOptions loadOptions = new LoadOptions();
			// CSV options take precedence over the format argument, so a non-null csvOptions loads
			// text whatever format says. getString throws if "delimiter" is absent.
			if(csvOptions != null) {
				String delimiter = (String) csvOptions.getString("delimiter");
				TxtLoadOptions txtLoadOptions;
				if("tab".equals(delimiter)) {
					// "tab" loads with the TSV code; every other delimiter loads as CSV with the
					// mapped separator.
					txtLoadOptions = new TxtLoadOptions(11);
				} else {
					txtLoadOptions = new TxtLoadOptions(1);
					txtLoadOptions.setSeparator(DELIMITERS.getOrDefault(delimiter, ',').charValue());
				}
				// Numeric and date conversion stay off so cells keep their source text.
				// TableRowsImporter relies on this when it normalises numbers in CSV/TSV columns.
				txtLoadOptions.setConvertNumericData(false);
				txtLoadOptions.setConvertDateTimeData(false);
				txtLoadOptions.setCheckExcelRestriction(false);
				loadOptions = txtLoadOptions;
			} else if(format == 1 || format == 11) {
				TxtLoadOptions txtLoadOptions = new TxtLoadOptions(format);
				txtLoadOptions.setConvertNumericData(false);
				txtLoadOptions.setConvertDateTimeData(false);
				// The encoding is set only for names other than UTF-8 that Encoding.getEncoding
				// recognises; otherwise the library default applies.
				if(encoding != null && !"utf-8".equalsIgnoreCase(encoding)) {
					Encoding encodingInstance = Encoding.getEncoding(encoding);
					if(encodingInstance != null) {
						txtLoadOptions.setEncoding(encodingInstance);
					}
				}
				txtLoadOptions.setCheckExcelRestriction(false);
				loadOptions = txtLoadOptions;
			} else {
				loadOptions = new LoadOptions(format);
			}
			loadOptions.setMemorySetting(1);
			wb = new Workbook(inputStream, loadOptions);
		}		
	    catch (CellsException ce) {
	    	// Aspose error codes are mapped to WorkbookParserError kinds, with code 8 reported as
	    	// a password-protected document. The original exception is kept as the cause.
	    	if(ce.getCode() == 4) {
	    		throw new WorkbookParserException(ce, "Cells Exception", WorkbookParserError.WORKBOOK_CREATION_FAILURE);
	    	}
	    	else if(ce.getCode() == 8) {
	    		throw new WorkbookParserException(ce, "Password protected document", WorkbookParserError.PASSWORD_PROTECTED_DOCUMENT);
	    	}
	    	else {
	    		throw new WorkbookParserException(ce, "Cells Exception", WorkbookParserError.CELLS_EXCEPTION);
	    	}

	    }
		
		catch(Exception e) {
			// Other exceptions log the format code and are then rethrown unchanged.
			LOGGER.log(Level.INFO, "Format Constant>> {0}", format);
	    	LOGGER.log(Level.SEVERE, "Exception while creating workbook using load options with input stream", e);
			throw e;
		}
	    finally
	    {
	    	if(inputStream != null)
	    		inputStream.close();
	    }

	    return wb;
	}
	
	public static int getLoadFormat(String fileFormat) {
		// Matching ignores case, so "XLSX" gives 6, and an unknown extension returns -1.
		int loadFormat = -1;
		if(fileFormat.equalsIgnoreCase("csv")) {
			loadFormat = 1;
		} else if(fileFormat.equalsIgnoreCase("xls")) {
			loadFormat = 5;
		} else if(fileFormat.equalsIgnoreCase("ods")) {
			loadFormat = 14;
		} else if(fileFormat.equalsIgnoreCase("tsv")) {
			loadFormat = 11;
		} else if(fileFormat.equalsIgnoreCase("xlsx")) {
			loadFormat = 6;
		} else if(fileFormat.equalsIgnoreCase("numbers")) {
			loadFormat = 56;
		} else if(fileFormat.equalsIgnoreCase("sxc")) {
			loadFormat = 60;
		} else if(fileFormat.equalsIgnoreCase("fods")) {
			loadFormat = 59;
		}
		
		return loadFormat;
	}
	
	
	public static int getInputStreamType(InputStream is) throws Exception {
		
		FileFormatInfo fileFormat = FileFormatUtil.detectFileFormat(is);
		
		LOGGER.log(Level.INFO, "Detected file format type {0}", fileFormat.getFileFormatType());
		
		int fileFrmt = fileFormat.getLoadFormat();
		
		LOGGER.log(Level.INFO, "Detected load format {0}", fileFrmt);
		
		// Only five detected formats pass through. Any other, including 56, which getLoadFormat
		// gives for "numbers", returns 0 rather than getLoadFormat's -1.
		int loadFormat = 0;
		
		if(fileFrmt == 1) {
			loadFormat = 1;
		} else if(fileFrmt == 5) {
			loadFormat = 5;
		} else if(fileFrmt == 14) {
			loadFormat = 14;
		}  else if(fileFrmt == 11) {
			loadFormat = 11;
		} else if(fileFrmt == 6) {
			loadFormat = 6;
		} 

		return loadFormat;
	}

}
