package com.zoho.sheet2app.application.source.spreadsheet.common;

import com.aspose.cells.CellsHelper;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CellUtils {

	public static final Logger LOGGER = Logger.getLogger(CellUtils.class.getName());

	/**
	 * Returns RangePoints for the inputs provided & returns null, if there is any exception
	 *
	 * @param currentSheetName current sheetname in which cellName is being used
	 * @param label can be whole range name or just the cell address like 'Sheet1'!A1:A2 or 'Sheet1'!A1 or $A$1:$B$2 or $A$1 or A1
	 * @return RangePoints
	 */
	public static RangePoints getCellRange(String currentSheetName, String label) {
	    // Any failure returns null, including an empty or null label.
	    try{
	      String reference = label.trim();
	      String sheetName=null ;
	      int startRow = -1 ;
	      int startCol = -1;
	      int endRow = -1;
	      int endCol = -1;

	      char separator='!';

	      // A quoted sheet name runs from the first character to the last quote, so a '!' inside
	      // the quotes stays part of the name; only the text after the closing quote is kept as
	      // the reference.
	      if(reference.charAt(0)=='\''){
	        int last=reference.lastIndexOf('\'');
	        sheetName = reference.substring(1,last);
	        reference = reference.substring(last+1);
	      }

	      // An unquoted sheet name is whatever comes before '!'. If the name was already quoted,
	      // the '!' is only stripped.
	      int sep_index = reference.indexOf(separator);
	      if(sep_index != -1) {
	        if(sheetName == null) {
	          sheetName = reference.substring(0, sep_index);
	        }
	        reference = reference.substring(sep_index+1);
	      }

	      // Absolute markers are dropped, so $A$1 and A1 give the same indices.
	      reference = reference.replace("$", "");

	      if(reference.contains(":")) {
	        String[] cells = reference.split(":");
	        try {
	          int[] start = CellsHelper.cellNameToIndex(cells[0]);
	          int[] end = CellsHelper.cellNameToIndex(cells[1]);
	          // If either index array is empty, the -1 defaults stay, RangePoints rejects them,
	          // and the outer catch returns null.
	          if(start.length!=0 && end.length!=0) {
	            startRow = start[0];
	            startCol = start[1];
	            endRow = end[0];
	            endCol = end[1];
	          }
			}
			catch (Exception e) {
				LOGGER.log(Level.INFO,e.getMessage());
				return null;
			}
	      }
	      else {
	        try {
			  int[] rc = CellsHelper.cellNameToIndex(reference);
			  if(rc.length!=0)
			  {
				startRow = rc[0];
				startCol = rc[1];
				endRow = rc[0];
				endCol = rc[1];
			  }
	        }
			catch (Exception e) {
				LOGGER.log(Level.INFO,e.getMessage());
				return null;
			}
	      }

	      // A reference with no sheet part falls back to the caller's current sheet.
	      if(sheetName==null) {
	        sheetName = currentSheetName;
	      }

	      RangePoints range = new RangePoints(sheetName, startRow, startCol, endRow, endCol);

	      return range;
	    }catch(Exception e){
			return null;
		}
	}
}
