/*
 * Infers one spreadsheet column's data type and presentation properties from an Aspose worksheet,
 * and stores them on the column. The constructor does all the work in two passes. First it scans
 * up to MAX_ROWS_TO_ANALYSE data rows of the raw cells, counting value types and reading the first
 * rows' display styles, formula, validation and conditional formats. Then it picks a DataType and
 * re-reads the column's actual values through string or numeric analysers to build a
 * ColumnProperties object. The scan leaves its findings in fields that the second pass reads, so
 * the scan must finish first. List validations and VLOOKUP formulas can also link this column to
 * columns of other tables in the same database, as lookup columns or relationships.
 */
package com.zoho.sheet2app.application.source.spreadsheet.column.analyser;

import com.aspose.cells.Cell;
import com.aspose.cells.CellArea;
import com.aspose.cells.Cells;
import com.aspose.cells.Range;
import com.aspose.cells.Style;
import com.aspose.cells.Validation;
import com.aspose.cells.Worksheet;
import com.aspose.cells.WorksheetCollection;
import com.zoho.sheet2app.application.schema.DataType;
import com.zoho.sheet2app.application.schema.Relationship;
import com.zoho.sheet2app.application.schema.Value;
import com.zoho.sheet2app.application.schema.column.analyser.NumericColumnAnalyser;
import com.zoho.sheet2app.application.schema.column.analyser.StringColumnAnalyser;
import com.zoho.sheet2app.application.schema.column.properties.BooleanColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.ColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.DateColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.DecimalColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.NumberColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.StringColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.entities.ColumnFormat;
import com.zoho.sheet2app.application.schema.column.properties.entities.ConditionalFormatRule;
import com.zoho.sheet2app.application.schema.column.properties.entities.ValidationRule;
import com.zoho.sheet2app.application.schema.column.properties.type.BooleanType;
import com.zoho.sheet2app.application.schema.column.properties.type.DateType;
import com.zoho.sheet2app.application.schema.column.properties.type.NumericType;
import com.zoho.sheet2app.application.schema.column.properties.type.StringType;
import com.zoho.sheet2app.application.schema.impl.ColumnImpl;
import com.zoho.sheet2app.application.schema.impl.TableImpl;
import com.zoho.sheet2app.application.source.spreadsheet.SpreadsheetAnalyserSettings;
import com.zoho.sheet2app.application.source.spreadsheet.WorkbookConnection;
import com.zoho.sheet2app.application.source.spreadsheet.common.CellUtils;
import com.zoho.sheet2app.application.source.spreadsheet.common.FormulaParser;
import com.zoho.sheet2app.application.source.spreadsheet.common.RangePoints;
import com.zoho.sheet2app.application.source.spreadsheet.common.TableUtils;
import com.zoho.sheet2app.application.source.spreadsheet.formula.SpreadsheetFormulaParser;
import com.zoho.sheet2app.application.source.spreadsheet.schema.impl.SpreadsheetColumnImpl;
import com.zoho.sheet2app.application.source.spreadsheet.schema.impl.SpreadsheetTableImpl;
import com.zoho.sheet2app.dc.smartSuggestions.constants.DateFormats;
import com.zoho.sheet2app.validator.ValidatorUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class SpreadsheetColumnAnalyser
{
	/**
	 * Worksheet named by the column's table, looked up in the workbook at construction.
	 */
	private Worksheet sheet;
	
	/**
	 * First data row: the table's start row, or the row below it when the table's first row is a
	 * header.
	 */
	private int startRow;
	/**
	 * Last table row; the scan in _iterate may stop earlier, but style counts, list validation
	 * coverage and rule ranges use this full bound.
	 */
	private int endRow;		
	/**
	 * Column index in the sheet, not relative to the table, used for every cell lookup.
	 */
	private int columnIndex;
	
	/**
	 * Cell value type code to number of cells with that code; codes 1 and 32 are never entered,
	 * and the scan stops once a second code appears, so it holds at most two keys.
	 */
	private HashMap<Integer, Integer> columnTypes = new HashMap<Integer, Integer>();
	/**
	 * Cells carrying each font style; a style reaches the column format only when its count equals
	 * the full data row count.
	 */
	private HashMap<FontStyle, Integer> columnStyles = new HashMap<>();
	/**
	 * Background colour to cell count; addStyle only stores the first colour it sees, so this
	 * never holds more than one key.
	 */
	private HashMap<String, Integer> bgColorMap = new HashMap<>();
	/**
	 * Font colour to cell count, kept to at most one key in the same way as the background
	 * colours.
	 */
	private HashMap<String, Integer> fontColorMap = new HashMap<>();
	
	

	//Output
	private DataType type;
	/**
	 * Set only by list validation, to DROPDOWN or RADIO_BUTTON; when set, text columns skip the
	 * string analyser.
	 */
	private StringType stringType;
	/**
	 * Values of a literal list validation, turned into the column source for text columns.
	 */
	private List<String> source;
	
	//Rich Text -> Below Fields with Single Value
	private boolean isRichText;
	/**
	 * Numeric kind from the first numeric cell's display style; CURRENCY or PERCENT here override
	 * what NumericColumnAnalyser finds in the values.
	 */
	private NumericType numericType;
	
	//Numeric Display Style
	private boolean numericDisplayStyleAnalysed = false;
	/**
	 * Currency code from that same display style; a non-null code forces numericType to CURRENCY.
	 */
	private String currency;
	
	//Date display Style - format
	private DateType dateType;
	/**
	 * Becomes true only once a date cell with non-null display text is seen, so a date cell
	 * without text leaves later date cells to be tried.
	 */
	private boolean dateDisplayStyleAnalysed = false;
	/**
	 * Format from the most recently read date display style; paired with dateType for date
	 * columns.
	 */
	private String dateFormat;
	
	
	//Validation
	private boolean validationAnalysed = false;

	/**
	 * Non-list validation of the first data row's cell, attached to the properties unless the
	 * source is CSV or TSV.
	 */
	private ValidationRule validationRule;
	
	/**
	 * Token object for the first data row's formula; cleared when the second row also has a
	 * formula whose "formula" string differs, so only a formula repeated down the column is kept.
	 */
	private JSONObject formula;
	/**
	 * Keeps conditional format rules from being read more than once.
	 */
	private boolean formatAnalysed = false;
	/**
	 * Conditional formatting that applies to this column, read when the first data row is scanned.
	 */
	private ArrayList<ConditionalFormatRule> conditionalFormatRules;
	
	/**
	 * Set when a list validation refers to a column of another table; lookupColumn then holds that
	 * column.
	 */
	private boolean isLookup;
	private ColumnImpl lookupColumn;
	/**
	 * Source of the workbook and settings, and of the CSV/TSV flag that turns off format,
	 * validation, lookup and formula output.
	 */
	private WorkbookConnection connection;
	private SpreadsheetAnalyserSettings analyserSettings;
	private SpreadsheetColumnImpl columnImpl;
	private SpreadsheetTableImpl tableImpl;


	/**
	 * Created on the first non-VLOOKUP formula and reused for the second row.
	 */
	private SpreadsheetFormulaParser formulaParser;
	
	/**
	 * Runs the whole analysis, so on return the column already holds its properties. The two
	 * passes read different data: _iterate reads raw cells and styles, while the value iterator
	 * supplies the column's actual values.
	 */
	public SpreadsheetColumnAnalyser(WorkbookConnection connection, SpreadsheetColumnImpl column) throws Exception
	{
		this.connection = connection;
		this.analyserSettings = connection.getAnalyserSettings();
		WorksheetCollection wc = connection.getWorkbook().getWorksheets();
		// The table must be a SpreadsheetTableImpl; the cast throws otherwise.
		SpreadsheetTableImpl table = (SpreadsheetTableImpl) column.getTable();
		this.sheet = wc.get(table.getSheetName());
		this.startRow = table.getStartRow();
		// Header skip: a table on rows 3..20 with a header row gives data rows 4..20.
		this.startRow = table.isFirstRowHeader()?this.startRow+1:this.startRow;
		this.endRow = table.getEndRow();		
		this.columnIndex = column.getSheetColumnIndex();
		this.columnImpl = column;
		this.tableImpl = (SpreadsheetTableImpl) columnImpl.getTable();
		
		// Must run before the property step: it sets type and the display-style, validation,
		// formula and lookup fields that step reads.
		_iterate();
		Iterator<Value> columnIterator = getActualValueColumnIterator();
		_getSpreadsheetColumnProperties(columnIterator);
		
	}
	
	/**
	 * Starts the value iterator at index 1 when there is a header, matching the shift applied to
	 * startRow so the header is never analysed as data.
	 */
	private Iterator<Value> getActualValueColumnIterator() throws Exception
	{
		if(tableImpl.isFirstRowHeader()) //Skip first row if header row is first row
		{
			return columnImpl.actualValueIterator(1);
		}
		else
		{
			return columnImpl.actualValueIterator();
		}
	}

    /**
     * Walks the column's data rows, counting value types and capturing display styles, formula,
     * validation and conditional formats from the first qualifying cells, then sets type through
     * _getCategory.
     */
    private void _iterate()
    {
    	Cells cells = sheet.getCells();
    	int start = startRow;
    	int end = endRow;
    	// The cap is a count of rows from start. With start 200 and end 20000, rows
    	// 200..10199 are scanned.
    	end = Math.min(start + MAX_ROWS_TO_ANALYSE - 1, end);
    	if(start>end)
    	{
    		return;
    	}
    	
        for (int row = start; row<=end; row++){
            // checkCell yields null for rows with no cell object; such rows are skipped without
            // being counted.
            Cell cell = cells.checkCell(row, this.columnIndex);
            if (cell != null)
            {
            	    //Counting the Available Data Types
            		int count = addType(cell.getType());
            		// A second distinct value type ends the scan at once, before this cell's
            		// styles or formula are read; _getCategory then makes the column text.
            		if(count > 1)
            		{
            			break;
            		}
            	    
            		//Analyse numeric display style (Currency /percentage)
            		if(!numericDisplayStyleAnalysed)
            		{
            			// Only the first cell with type code 2 sets the numeric display style;
            			// later cells of that code are not checked.
            			if(cell.getType() == 2)
            			{
            				analyseNumericDisplayStyle(cell.getDisplayStyle());
            				numericDisplayStyleAnalysed = true;
            			}
            		}
            		
            		//Analyse Date Type (Date / DateTime / Time Display Style)
            		if(!dateDisplayStyleAnalysed)
            		{
            			// analyseDateDisplayStyle runs for each type-4 cell until one with display
            			// text fixes dateType and stops further checks.
            			if(cell.getType() == 4)
            			{
            				analyseDateDisplayStyle(cell.getDisplayStyle());
            				if(cell.getDisplayStringValue()!=null)
            				{
            					// The display text decides date, time or date-time, replacing the
            					// type that analyseDateDisplayStyle read from the style.
            					dateType = getDateType(cell.getDisplayStringValue());
            					dateDisplayStyleAnalysed = true;
            				}
            			}
            		}
            		                    
                    // Any exception while reading formula, validation or formats is swallowed for
                    // this row; its type count is already recorded and the scan goes on.
                    try
                    {
                    	if(!analyserSettings.isAnalyseOnlyDataAndType())
                    	{
	                    	// Only the first two data rows matter; with no cell object at the
	                    	// start row, no formula is taken, since the second row only compares.
	                    	if(row==start || row == start+1) //Analyse First 1 or 2 Cell Formula
		                    {
	                    		if(cell.getFormula()!=null)
	                    		{
			                    	if(row == start) //Analyse First Row, to get formula
			                    	{
			                    		formula = analyseFormula(cell);
			                    	}		
			                    	else if(row==start+1) //Analyse second row formula
			                    	{
			                    		// When the first row yielded nothing (no formula, or a
			                    		// VLOOKUP, which returns null), the second row is ignored.
			                    		if(formula!=null)
			                    		{
			                    			JSONObject secondFormula = analyseFormula(cell);
				                    		if(secondFormula!=null)
				                    		{
				                    			// Equal strings keep the first row's object
				                    			// unchanged.
				                    			if(!formula.getString("formula").equals(secondFormula.getString("formula")))
				                        		{
				                        			formula=null;
				                        		}
				                    		}                    		
			                    		}
			                    	}
	                    		}
		                    }
                    	}
                    	
                    	if(!analyserSettings.isAnalyseOnlyDataAndType())
                    	{
		                    // Validation comes only from the first data row's cell; a missing cell
		                    // there means no validation is recorded.
		                    if(row == start) // Analyse first row Validation Rule
		                    {
		                    	if(!validationAnalysed)
		                    	{
		                    		if(cell.getValidation()!=null)
		                    		{
		                    			// validation type 3 is a list
		                    			if(cell.getValidation()!=null&& cell.getValidation().getType() == 3)
			                            {
			                            	analyseListValidation(cell.getValidation());
			                            }
			                            else
			                            {
			                            	validationRule = getValidation(cell.getValidation(), cell.getType(), startRow, endRow);
			                            }
		                    			validationAnalysed = true;
		                    		}
		                    	}
		                    }
		                    
		                    // Rules are requested with the first cell's value type.
		                    if(row == start)
		                    {
		                    	if(!formatAnalysed)
		                    	{
		                    		conditionalFormatRules = getConditionalFormatRules(cell.getType());
		                    		formatAnalysed = true;
		                    	}
		                    }
                    	}
	                    
                    }
                    catch(Exception e)
	                    {
	                    	
	                    }
               
            }
        }
        // Sets the type field from the counts gathered above; the return value is not used here.
        _getCategory();
    }
    
    /**
     * Date-time is tested before time, so a value that passes both is DATE_TIME; a value matching
     * neither is treated as DATE.
     */
    private static DateType getDateType(String value)
	{
    	if(ValidatorUtils.isValidDateTime(value))
    	{
    		return DateType.DATE_TIME;
    	}
    	else if(ValidatorUtils.isValidTime(value))
    	{
    		return DateType.TIME;
    	}
    	return DateType.DATE;
	}

	/**
	 * With two counted types the column becomes TEXT; with one, the loop selects it; with none,
	 * maxType stays -1 and is passed to SpreadsheetColumnAnalyserUtils.getType as is.
	 */
	private DataType _getCategory()
    {
    	int max = 0;
        int maxType = -1;
        
        // At most two keys can exist, because _iterate stops at the second.
        if(columnTypes.size() > 1 )
        {
            type = DataType.TEXT;
            return DataType.MIXED;
        }
        
        for ( Map.Entry<Integer, Integer> entry : columnTypes.entrySet()) 
        {
        	if (entry.getValue() > max) 
        	{
        	   max = entry.getValue();
        	   maxType = entry.getKey();
        	}
        }
        
        type = SpreadsheetColumnAnalyserUtils.getType(maxType);
        
        return type;
    }
    
    /**
     * Builds one ColumnProperties from type and the scan fields, falling back to single-line text
     * when no branch produced one. For sources other than CSV/TSV it then adds formatting, lookup
     * link, validation, conditional formats and formula, and stores the result on the column.
     */
    private void _getSpreadsheetColumnProperties(Iterator<Value> columnIterator) throws Exception
    {
    	Object o = null;
    	if(type == DataType.TEXT)
        {	
        	// Rich text takes precedence over list validation and value analysis.
        	if(isRichText)
        	{
        		o = new StringColumnProperties(StringType.RICH_TEXT);
        	}
        	else if(stringType!=null)
    		{
        			o = new StringColumnProperties(stringType);
        			
        			// Dropdown and radio columns, whose values come from a list, are marked as
        			// possible children; any other list-derived type marks a possible parent.
        			if(StringType.DROPDOWN.equals(stringType) || StringType.RADIO_BUTTON.equals(stringType))
        			{
        				columnImpl.setPossibleChild(true);
        			}
        			else
        			{
        				columnImpl.setPossibleParent(true);
        			}
    		}
        	else
    		{
    			// Text columns without a list type are judged from their actual values, with each
    			// detection switched by the analyser settings.
    			StringColumnAnalyser strAnalyser = new StringColumnAnalyser(columnIterator);
    			if(connection.isCSVOrTSV())
    			{
    				// Only CSV and TSV sources also check whether text values are numbers.
    				strAnalyser.setAnalyseNumericText(true);
    			}
    			strAnalyser.setDontTrimMiddle(analyserSettings.isDontTrimMiddleSpaces());
    			strAnalyser.setAnalyseDateText(true);
    			strAnalyser.setAnalyseDatePattern(analyserSettings.isAnalyseDatePattern());
    			strAnalyser.setStrict(analyserSettings.isStrict());
    			strAnalyser.setCheckCurrecny(analyserSettings.isAnalyseForCurrency());
    			strAnalyser.setCheckPercent(analyserSettings.isAnalyseForPercent());
    			strAnalyser.setCheckAllForEnumeration(analyserSettings.isAnalyseAllForEnumeration());
    			strAnalyser.setCheckMultipleValue(analyserSettings.isAnalyseMultipleValue());
    			strAnalyser.setAnalyseDateOrder(analyserSettings.isAnalyseDateOrder());
    	    	// This local stringType hides the field of the same name until the end of this
    	    	// block.
    	    	StringType stringType = strAnalyser.getType();
    	    	if(stringType!=null && (stringType == StringType.DROPDOWN || stringType == StringType.RADIO_BUTTON))
    	    	{
    	    		o = new StringColumnProperties(stringType);
    	    		if(strAnalyser.getInitialValue()!=null)
    	    		{
    	    			((ColumnProperties)o).setInitialValue(strAnalyser.getInitialValue());
    	    		}
    	    		
    	    		if(analyserSettings.isGetUniqueValues())
	    			{
	    				((StringColumnProperties)o).setSource(strAnalyser.getUniqueValues(
	    						analyserSettings.isAnalyseAllForEnumeration() ? strAnalyser.getNoOfUniques() : 100));
	    			}
	    	    	((StringColumnProperties)o).setUniqueCount(strAnalyser.getNoOfUniques());
    			}    	    	
    	    	else if(strAnalyser.getNumericType()!=null)
    	    	{
        			NumericType numberType = strAnalyser.getNumericType();
        			// NUMBER and DECIMAL get their own property classes, and PERCENT and CURRENCY
        			// become decimal properties without a decimal count; any other numeric type
        			// leaves o null and falls to the single-line default.
        			if(numberType == NumericType.NUMBER)
        			{
        				o = new NumberColumnProperties(numberType);
        			}
        			else if(numberType == NumericType.DECIMAL)
        			{
        				o = new DecimalColumnProperties(numberType);
        				((DecimalColumnProperties)o).setNoOfDecimals(strAnalyser.getNoOfDecimals());
        			}
        			if(numberType == NumericType.PERCENT || numberType == NumericType.CURRENCY)
        			{
        				o = new DecimalColumnProperties(numberType);
        			}
        		}    
    	    	else if(strAnalyser.getDateType()!=null)
        		{
        			DateType dateType = strAnalyser.getDateType();
        			// Pattern and day/month/year order are derived from the values, and the
        			// multiple-format check is made against that order.
        			o = new DateColumnProperties(dateType, strAnalyser.getDateTimePattern());
        			((DateColumnProperties)o).setDateOrder(strAnalyser.getDateOrder());
        			((DateColumnProperties)o).setHasMultipleDateFormats(strAnalyser.hasMultipleDateFormats(strAnalyser.getDateOrder()));
        			
        		} 
        		else if(strAnalyser.getBooleanType()==BooleanType.DECISION_BOX)
        		{
        			o = new BooleanColumnProperties(BooleanType.DECISION_BOX);
        		}
        		else
        		{
        			// Default text: the analyser's own string type, plus initial value,
        			// multi-value flag and, in non-strict mode only, the unique count.
        			o = new StringColumnProperties(stringType);
    	    		if(strAnalyser.getInitialValue()!=null)
    	    		{
    	    			((ColumnProperties)o).setInitialValue(strAnalyser.getInitialValue());
    	    		}
    	    		if(strAnalyser.isMultipleValue())
    	    		{
    	    			((StringColumnProperties)o).setHasMultipleValues(true);
    	    		}
    	    		if((strAnalyser.getNoOfUniques()>0) && !analyserSettings.isStrict())
    	    		{
    	    			((StringColumnProperties)o).setUniqueCount(strAnalyser.getNoOfUniques());
    	    		}
    			}    
    		}
    	    
    	    // source is only ever set together with stringType, so o here comes from the rich-text
    	    // or stringType branch, both StringColumnProperties; the set collapses duplicate list
    	    // values.
    	    if(source!=null)
    	    {
    	    	((StringColumnProperties) o).setSource(new HashSet<>(source));
    	    }
        }
        else if(type == DataType.NUMBER ||type == DataType.DECIMAL)
        {
        	 // The display style of the first numeric cell wins over the values: currency keeps
        	 // its code and decimal count, percent keeps only the decimal count.
        	 NumericColumnAnalyser numAnalyser = new NumericColumnAnalyser(columnIterator);
        	 NumericType numericType = numAnalyser.getType();
        	 
        	 if(this.numericType == NumericType.CURRENCY)
        	 {
        		 DecimalColumnProperties temp = new DecimalColumnProperties(this.numericType);
        		 temp.setCurrencyCode(currency);
        		 temp.setNoOfDecimals(numAnalyser.getNoOfDecimals());
        		 o = temp;
        	 }
        	 else if(this.numericType == NumericType.PERCENT)
    		 {
        		 DecimalColumnProperties temp = new DecimalColumnProperties(this.numericType);
        		 temp.setNoOfDecimals(numAnalyser.getNoOfDecimals());
        		 o = temp;
    		 }
    		 else if(numericType!=null)
     		{
            	//Auto Number
            	if(numAnalyser.isAutoNumber()) //check if autonumber
            	{
            		NumberColumnProperties numProperties = new NumberColumnProperties(NumericType.AUTO_NUMBER);
            		numProperties.setAutoNumber(true);
            		// The start number is truncated to int.
            		numProperties.setStartNumber((int)numAnalyser.getStartNumber());
            		o = numProperties;
            	}
            	else if(numAnalyser.isWholeNumber()) 
        		{
        			columnImpl.setPossibleParent(true);
        			o = new NumberColumnProperties(NumericType.NUMBER);
        		}
        		else if(numAnalyser.getNoOfDecimals() > 0)
        		{
        			DecimalColumnProperties decProperties = new DecimalColumnProperties(numAnalyser.getType());
        			decProperties.setNoOfDecimals(numAnalyser.getNoOfDecimals());
        			o = decProperties;
        		}
            	else
            	{
        			NumberColumnProperties numProperties = new NumberColumnProperties(numAnalyser.getType());
        			o = numProperties;
            	}
     		
     		}
    		else
    		{
    			// The analyser found no numeric type, so the properties carry only the data type.
    			o = new ColumnProperties(type);
    		}
        }
    	else if(type == DataType.DATE || type == DataType.DATE_TIME || type == DataType.TIME)
        {
        	// Date columns trust the display style: the order is fixed to DMY and the dates are
        	// flagged standardised. Without a dateType, o stays null and the column becomes
        	// single-line text.
        	if(dateType!=null)
        	{
        		o = new DateColumnProperties(dateType, dateFormat);
        		((DateColumnProperties)o).setStandardised(true);
        		((DateColumnProperties)o).setDateOrder(DateFormats.DMY.name());
        		((DateColumnProperties)o).setHasMultipleDateFormats(false);
        	}
        	
        }
        else if(type == DataType.BOOLEAN)
        {
        	o = new BooleanColumnProperties(BooleanType.DECISION_BOX);
        	
        }
        
    	// Catches every type with no branch, and branches that built nothing.
    	if(o==null)
    	{
    		o = new StringColumnProperties(StringType.SINGLE_LINE);
    	}
    	
    	// CSV and TSV columns get none of format, lookup, validation, conditional formats or
    	// formula.
    	if(!connection.isCSVOrTSV())
		{
			if(columnStyles.size()>0)
			{
				((ColumnProperties)o).setColumnFormat(getColumnStyleFormat());
			}
			if(isLookup)
			{
				columnImpl.setLookupColumn(lookupColumn);
			}
			
			if(validationRule!=null)
			{
				((ColumnProperties)o).setValidationRule(validationRule);
			}
			if(conditionalFormatRules!=null)
			{
				((ColumnProperties)o).setFormatRules(conditionalFormatRules);
			}
			if(formula != null)
			{
				((ColumnProperties)o).setFormula(formula.toString());
			}
		}
    	
    	columnImpl.setProperties((ColumnProperties)o);
    }
    
    /**
     * Builds formatting that holds down the column. A font style is set only if its cell count
     * equals endRow - startRow + 1; for data rows 4..20 that is 17 cells. A colour is set only
     * when its map has exactly one entry.
     */
    private ColumnFormat getColumnStyleFormat()
    {
    	ColumnFormat format = new ColumnFormat();
    	for(Map.Entry<FontStyle, Integer> entry :columnStyles.entrySet())
    	{
    		int count = entry.getValue();
    		if(count == (this.endRow - this.startRow) + 1)
    		{
        		// Font styles other than these four leave the format unchanged.
        		if(entry.getKey() == FontStyle.Bold)
        		{
        			format.setBold(true);
        		}
        		else if(entry.getKey() == FontStyle.Italic)
        		{
        			format.setItalics(true);
        		}
        		else if(entry.getKey() == FontStyle.Underlined)
        		{
        			format.setUnderlined(true);
        		}
        		else if(entry.getKey() == FontStyle.Strikethrough)
        		{
        			format.setStrikeThrough(true);
        		}
    		}
    	}
    	if(bgColorMap.size() == 1)
    	{
    		format.setBgColor(bgColorMap.keySet().iterator().next());
    	}
    	if(fontColorMap.size() == 1)
    	{
    		format.setFontColor(fontColorMap.keySet().iterator().next());
    	}
    	
    	return format;
    }
    

    
    /**
     * Handles a list validation on the first data cell. It applies only if one of its areas spans
     * all the column's data rows: an area on rows 1..100 covers rows 4..50, but an area on rows
     * 5..100 does not. Area columns are not compared. A literal list sets the string type and
     * source; an "=" reference may link a lookup column. Any exception is swallowed.
     */
    private void analyseListValidation(Validation validation )
    {
    	try
    	{
    		 if(validation!=null)
             {
	             CellArea[] al = validation.getAreas();
	             boolean columnHasDvList = false;
	             for (int index = 0; index < al.length; index++) 
	         	 {
	             	CellArea ca = al[index];
	             	if(startRow >= ca.StartRow && endRow <= ca.EndRow)
	         		{
	             		columnHasDvList = true;
	         			break;
	         		}
	         	 }
	             if(columnHasDvList)
	             {
	            	 String srcArea = validation.getFormula1();
	            	 if(srcArea!=null)
	            	 {
	            		 // Without a leading "=", the formula is a literal list of values.
	            		 if(!srcArea.startsWith("="))
		        		 {
		        			List<String> listVals = SpreadsheetColumnAnalyserUtils.getStaticListSourceValues(srcArea);
		        			if(listVals!=null)
		        			{
		        				// Four or more values give DROPDOWN, three or fewer RADIO_BUTTON.
		        				if(listVals.size() > 3)
		        				{
		        					stringType = StringType.DROPDOWN;
		        				}
		        				else
		        				{
		        					stringType = StringType.RADIO_BUTTON;
		        				}
		        				source = listVals;		        				
		        			}		        			
		        		 }
		        		 else
		        		 {
			        		// The reference is first tried as a workbook name, with "=" removed; a
			        		// named range's refers-to text is parsed after dropping its first
			        		// character.
			        		Range namedRange = sheet.getWorkbook().getWorksheets().getRangeByName(srcArea.substring(1));
			        		RangePoints srcAreaRange = null;
			        		if (namedRange != null) 
			        		{
			        		    srcAreaRange = CellUtils.getCellRange(sheet.getName(), namedRange.getRefersTo().substring(1));
			        		}
			        		else if (srcArea.charAt(0) == '=' && srcArea.indexOf('+') == -1) {		        			
			        		    srcAreaRange = CellUtils.getCellRange(sheet.getName(), srcArea.substring(1));
			        		}
			        		ColumnImpl columnRef = getColumnReference(columnImpl.getTable(), srcAreaRange);
			        		if(columnRef!=null)
			        		{
			        			isLookup = true;
			        			lookupColumn = columnRef;
			        		}
		        		}
	            	 }	            	
	             }
	             
             }
    	}
    	catch(Exception e)
    	{
    		
    	}
       
    }
    
    /**
     * Finds the column of another table, on the range's sheet, that a single-column range covers.
     * The range must start at the table's start row or one below it (header skipped) and end at
     * the table's end row. With a table on rows 10..50, a range on rows 11..50 in the column's
     * sheet column matches. A null or multi-column range gives null.
     */
    private ColumnImpl getColumnReference(TableImpl currentTable, RangePoints range)
   {
   	if(range != null)
   	{
   		if(range.getStartCol() == range.getEndCol())
   		{
   			int rangeSR = range.getStartRow();
   			int rangeER = range.getEndRow();
   			int rangeCol = range.getStartCol();
   			
   			Iterator<TableImpl> tableItr = columnImpl.getTable().getDatabase().iterator();
       		while(tableItr.hasNext())
       		{
       			SpreadsheetTableImpl table = (SpreadsheetTableImpl) tableItr.next();
       			if (!table.getSheetName().equals(range.getSheetName())) {
                    continue;
                }
                // The table owning this column is never its own lookup source.
                if (currentTable == table) {
                    continue;
                }
                int tableSR = table.getStartRow();
                int tableER = table.getEndRow();
                List<ColumnImpl> columns = table.getColumns();
                Iterator<ColumnImpl> itr = columns.iterator();
                while(itr.hasNext())
                {
                	SpreadsheetColumnImpl currColumn = (SpreadsheetColumnImpl) itr.next();
                    
               		 // The first matching column in database order wins.
               		 if((rangeSR == tableSR || rangeSR == tableSR+1) && (rangeER == tableER) && (rangeCol == currColumn.getSheetColumnIndex()))
               		 {
               			 return currColumn;
               		 }
               		
                }
   			}   			
   		}
   	}
		return null;    	
    }
    
    /**
     * Finds the table whose range equals the given one, either as is or with its start row moved
     * down one for a header. A table also matches when the shifted range isContainedIn the given
     * one. The first table in database order wins; any exception gives null.
     */
    private TableImpl getTableReference(RangePoints range)
   	{
    	try
    	{
    		Iterator<TableImpl> tableItr = columnImpl.getTable().getDatabase().iterator();
        	while(tableItr.hasNext())
        	{
        		TableImpl table = tableItr.next();
        		RangePoints tableRangePoints = new RangePoints((SpreadsheetTableImpl) table);
        		if(tableRangePoints.isSame(range))
        		{
        			return table;
        		}
        		else
        		{
        			// addStartRow changes tableRangePoints itself, so the isContainedIn test below
        			// also uses the shifted range.
        			tableRangePoints.addStartRow(1);
        			if(tableRangePoints.isSame(range))
            		{
            			return table;
            		}
        		}
        		if(tableRangePoints.isContainedIn(range))
        		{
        			return table;
        		}
        	}
    	}
    	catch(Exception e)
    	{
    		return null;
    	}
    	return null;    	
   }
   				

	/**
	 * Records one cell's type code and returns the number of distinct codes so far; _iterate stops
	 * when this exceeds one. Codes 2, 2, 2 give {2:3} and return 1; a following 4 returns 2. Codes
	 * 1 and 32 return the size unchanged, so they never end the scan.
	 */
	private int addType(Integer type)
    {
    	// cell value types 1 and 32 are not counted
    	if(type == 1 || type == 32)
    	{
    		return columnTypes.size();
    	}
    	int count =1;
    	if(columnTypes.containsKey(type))
    	{
    		count = columnTypes.get(type);
    		count++;
    	}
    	columnTypes.put(type, count);
    	return columnTypes.size();
    }
    
    /**
     * Collects a cell's colours and font styles. Each colour map keeps the first colour it
     * receives and counts later cells of that colour, dropping any other colour.
     * getColumnStyleFormat's size check therefore passes whenever a colour was recorded.
     */
    private void addStyle(Style style)
    {
    	if(style!=null)
    	{
    		String fontColor = TableUtils.getColorCodeFromStyle(style, true, true);
    		if(fontColor!=null)
        	{
        		if(!fontColorMap.containsKey(fontColor))
            	{
    				if(fontColorMap.size() == 0)
    				{
    					fontColorMap.put(fontColor, 1);
    				}
            	}
        		else
        		{
        			fontColorMap.put(fontColor, fontColorMap.get(fontColor)+1);
        		}
        	}
        	
        	String bgColor = TableUtils.getColorCodeFromStyle(style, false, true);
        	if(bgColor!=null)
        	{
        		if(!bgColorMap.containsKey(bgColor))
            	{
    				if(bgColorMap.size()==0)
        			{
    					bgColorMap.put(bgColor, 1);
        			}
            	}
        		else
        		{
        			bgColorMap.put(bgColor, bgColorMap.get(bgColor)+1);
        		}
        	}
        	
        	addFontStyle(style);
        	
    	}
    	
    	
    }
    
    /**
     * The currency check runs last, so a style with a currency code yields CURRENCY whatever
     * getNumericDisplayStyle returned; a null style leaves both fields as they were.
     */
    private void analyseNumericDisplayStyle(Style displayStyle)
        {
        	if(displayStyle!=null)
        	{
        		numericType = SpreadsheetColumnAnalyserUtils.getNumericDisplayStyle(displayStyle);		
        		currency = SpreadsheetColumnAnalyserUtils.getCurrencyCode(displayStyle);
        		if(currency!=null)
        		{
        			numericType = NumericType.CURRENCY;
        		}
        	}
        }
    
    /**
     * Runs for each date cell until one has display text, so dateFormat ends up from the last cell
     * read.
     */
    private void analyseDateDisplayStyle(Style style)
    {
    	dateType = SpreadsheetColumnAnalyserUtils.getDateDisplayStyle(style);
    	dateFormat = SpreadsheetColumnAnalyserUtils.getDateFormat(style);
    }
    
    /**
     * Each style in the font's set is counted once per cell; a null set adds nothing.
     */
    private void addFontStyle(Style style)
    {
    	Set<FontStyle> fontStyles = SpreadsheetColumnAnalyserUtils.getFontStyle(style.getFont());
    	if(fontStyles!=null)
    	{
    		for(FontStyle fontStyle : fontStyles)
        	{
        		int count =1;
            	if(columnStyles.containsKey(fontStyle))
            	{
            		count = columnStyles.get(fontStyle);
            		count++;
            	}
    			columnStyles.put(fontStyle, count);	
        	}
    	}    	    	
    }

    /**
     * Returns a cell's formula as tokens relative to the table's range, with the first character
     * dropped as the leading "=". A VLOOKUP formula is passed to analyseVlookupFormula to link
     * columns instead, and null is returned. A missing table or any exception also gives null.
     */
    private JSONObject analyseFormula(Cell cell) 
    {
    	try
        {
        	String formula = cell.getFormula();
        	if(formula == null)
        	{
        		return null;
        	}
        	formula = formula.substring(1);
        	
	    	List<String> args = FormulaParser.getFormulaTokens(formula, "VLOOKUP");
	    	
	    	if(args == null || args.size() == 0)
	    	{
	    		TableImpl tableImpl = columnImpl.getTable();
	    		if(tableImpl == null)
	    		{
	    			return null;
	    		}
	    		
	    		RangePoints currentTable = new RangePoints((SpreadsheetTableImpl)tableImpl);
	    		if(formulaParser == null)
	    		{
	    			formulaParser = new SpreadsheetFormulaParser(analyserSettings.isSubstitute());
	    		}
	    		return SpreadsheetColumnAnalyserUtils.tokeniseCellFormula(formulaParser, currentTable, cell);
	    	}
	    	else
	    	{
	    		analyseVlookupFormula(cell, args);
	    	}
        }
        catch(Exception e)
        {
        }
    	return null;
        
    }
    
    /**
     * Reads VLOOKUP arguments as lookup value, table and column index. It links the lookup-value
     * column of this table to the first column of the referenced table. If that yields a
     * relationship, this column is added as its dependant. It returns without change when any part
     * cannot be resolved.
     */
    private void analyseVlookupFormula(Cell cell, List<String> args )
    {
    	int column = -1;
    	try
    	{
    		// A non-numeric index is evaluated on the first worksheet; the result is cast to
    		// Double, and a failing cast or evaluation propagates to analyseFormula, which
    		// swallows it.
    		column = Integer.parseInt(args.get(2));
    	}
    	catch(NumberFormatException e)
    	{
    		Worksheet ws = connection.getWorkbook().getWorksheets().get(0);
    		Double val = (Double) ws.calculateFormula(args.get(2));
    		column = val.intValue();    		
    	}
    	    	
		if(column == -1)
		{
			return;
		}
		
		int startColumn = tableImpl.getStartColumn();
		int endColumn = tableImpl.getEndColumn();
		// Position within the table: a cell in sheet column 5 of a table starting at column 2
		// gives 3.
		int currentColumnIndex = cell.getColumn() - startColumn;
		
		RangePoints lookupcell = CellUtils.getCellRange(sheet.getName(),args.get(0));
		
		int lookupColumnIndex = -1;
		
		// The lookup value must be one cell inside the table's columns and on the formula's own
		// row; sheet column 3 in a table starting at column 2 gives table column 1.
		if(lookupcell != null 
				&& lookupcell.getStartRow() == lookupcell.getEndRow() 
				&& lookupcell.getStartCol() == lookupcell.getEndCol()
				&& lookupcell.getStartCol() >= startColumn 
				&& lookupcell.getStartCol() <= endColumn
				&& lookupcell.getStartRow() == cell.getRow())
		{
			lookupColumnIndex = lookupcell.getStartCol() - startColumn;
		}
		else if(cell.getTable() != null)
		{
			// For a cell inside a worksheet table, the lookup value is read as a structured
			// reference and its header label gives the column.
			String hlabel = TableUtils.getLabelFromStructuralReference(args.get(0));
			lookupColumnIndex = TableUtils.getTableColumnIndex(TableUtils.getInsertedTableHeader(cell.getTable()), hlabel);	
		}
		
		if(lookupColumnIndex == -1)
		{
			return;
		}
		
		try
		{
			String reference = args.get(1);
			String sheetNm = this.sheet.getName();
			// The table argument is resolved as a workbook name first, then as a table name.
			Range tablerange = connection.getWorkbook().getWorksheets().getRangeByName(reference);
			if(tablerange == null)
			{
				
				tablerange = TableUtils.getReferenceForTableName(connection.getWorkbook(), reference);
			}
			
			RangePoints tableReferencePoints = null;
								
			
			int SR = -1;
			int SC = -1;
			int ER = -1;
			int EC = -1;
			
			if(tablerange !=null )
			{
				SR = tablerange.getFirstRow();
				SC = tablerange.getFirstColumn();
				// Bounds follow from first row and count: first row 2 with 10 rows gives ER 11;
				// columns work the same way.
				ER = SR+ tablerange.getRowCount() -1;
				EC = SC + tablerange.getColumnCount() -1;
				
				// The referenced range's own sheet is used, falling back to this sheet when it has
				// no name.
				sheetNm = tablerange.getWorksheet().getName()!=null ? tablerange.getWorksheet().getName() : this.sheet.getName();
				tableReferencePoints = new RangePoints(sheetNm,SR, SC, ER, EC);
			}
			else
			{
				RangePoints srcAreaRange = CellUtils.getCellRange(sheet.getName(), reference);
				tableReferencePoints = srcAreaRange;
			}	
			TableImpl parentTableReference = getTableReference(tableReferencePoints);
			
			if(parentTableReference != null)
			{
				// The referenced table's first column is taken as the key that VLOOKUP searches.
				ColumnImpl parentColumnReference = (ColumnImpl) parentTableReference.getColumn(0);
				
				ColumnImpl lookupColumnReference = (ColumnImpl) columnImpl.getTable().getColumn(lookupColumnIndex);
				Relationship relationship = lookupColumnReference.setLookupColumn(parentColumnReference);
				if(relationship != null)
				{
					// VLOOKUP column numbers start at 1, so 3 maps to table column index 2.
					Relationship dependant = new Relationship(columnImpl.getTable().getColumn(currentColumnIndex), parentTableReference.getColumn(column-1));
					relationship.addDependants(dependant);
				}
			}
			
		}
		catch(Exception e) 
		{
			
		}
		
    }

    
    /**
     * The rule is built for the given row range, using the first cell's value type.
     */
    private ValidationRule getValidation(Validation validation, int cellType, int sr, int er)
	{    	
		return TableUtils.getValidationForColumn(connection, validation, cellType, sr, er);
	}
    
    /**
     * Conditional formats for this sheet column within the table's column span, over rows
     * startRow..endRow, keyed by the first cell's value type.
     */
    private ArrayList<ConditionalFormatRule> getConditionalFormatRules(int cellValuetype)
	{
		return TableUtils.getConditionalFormatForCol(sheet, startRow, endRow, columnImpl.getSheetColumnIndex(), tableImpl.getStartColumn(), tableImpl.getEndColumn(), cellValuetype);		
	}
    
    /**
     * The cap applies to the number of rows scanned from the first data row.
     */
    static final int MAX_ROWS_TO_ANALYSE = 10000;
	  
}
