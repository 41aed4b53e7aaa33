/*
 * Turns a DatabaseImpl of grouped tables into one JSONObject that describes each table's columns,
 * rules, formats and preview rows, and the relationships between columns. getJSON is the entry
 * point: it walks the tables in iterator order and builds each one with getTableJSON, which builds
 * each column with columnJSON and the validation, conditional format and column format helpers.
 * getJSON then adds document-level date formats, encoding and relationships. Static type-name
 * helpers map the column property kinds to type-name strings, and the formula checks decide
 * whether a column's formula is written. Subclasses can rename keys through transformKeyName and
 * change number type names through getNumberType.
 */
package com.zoho.sheet2app.application.json;

import com.zoho.sheet2app.application.schema.DataType;
import com.zoho.sheet2app.application.schema.Relationship;
import com.zoho.sheet2app.application.schema.column.properties.ColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.DateColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.DecimalColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.NumberColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.StringColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.entities.ColumnFormat;
import com.zoho.sheet2app.application.schema.column.properties.entities.ConditionalFormatRule;
import com.zoho.sheet2app.application.schema.column.properties.entities.ValidationRule;
import com.zoho.sheet2app.application.schema.column.properties.type.DateType;
import com.zoho.sheet2app.application.schema.column.properties.type.NumericType;
import com.zoho.sheet2app.application.schema.column.properties.type.StringType;
import com.zoho.sheet2app.application.schema.impl.ColumnImpl;
import com.zoho.sheet2app.application.schema.impl.DatabaseImpl;
import com.zoho.sheet2app.application.schema.impl.TableImpl;
import com.zoho.sheet2app.application.schema.intrface.Column;
import com.zoho.sheet2app.application.source.openAI.OpenAIDatabaseImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationJSON {

	protected DatabaseImpl database;
	/**
	 * getJSON builds up this object and returns the object itself, so calling getJSON again writes
	 * into the same object and overwrites its keys.
	 */
	protected JSONObject applicationJSON = new JSONObject();
	/**
	 * Number of rows asked for as the preview of each table in getTableJSON.
	 */
	protected static final int PREVIEW_RECORDS_COUNT = 11;
	/**
	 * maxLength written for a decimal column with DEFAULT_DECIMAL_LENGTH or more decimals.
	 */
	protected static final int MAX_DECIMAL_LENGTH = 19;
	/**
	 * maxLength written for a decimal column with fewer decimals than this, and also the decimal
	 * count at which the length switches to MAX_DECIMAL_LENGTH.
	 */
	protected static final int DEFAULT_DECIMAL_LENGTH = 10;
	/**
	 * When false, a formula that refers to a column which has its own formula is left out of the
	 * column JSON.
	 */
	protected boolean allowNestedFormula = false;
	/**
	 * When false, getTableJSON reads neither preview records nor the last record from the
	 * database.
	 */
	protected boolean fetchPreviewRecords = true;
	
	public boolean isFetchPreviewRecords() 
	{
		return fetchPreviewRecords;
	}

	
	public void setFetchPreviewRecords(boolean fetchPreviewRecords) 
	{
		this.fetchPreviewRecords = fetchPreviewRecords;
	}

	/**
	 * Only stores the database; nothing is read until getJSON is called.
	 */
	public ApplicationJSON(DatabaseImpl database) throws JSONException, Exception
	{
		this.database = database;
	}
	
	public void setNestedFormulaAllowed(boolean allowNestedFormula)
	{
		this.allowNestedFormula = allowNestedFormula;
	}
	/**
	 * Tables of one group must come next to each other, because a new inner array starts whenever
	 * the group index differs from the previous table's: indexes 0,0,1 give [[t0,t1],[t2]], while
	 * 0,1,0 give three arrays.
	 */
	public JSONObject getJSON() throws JSONException, Exception
	{	
		JSONArray data = new JSONArray();
		
		Iterator<TableImpl> iterator = database.iterator();
		
		// Starting at -1 makes the first table open the first group array.
		int groupIndex = -1;
		
		JSONArray groupArray=null;
		
		while(iterator.hasNext())
		{
			TableImpl table = iterator.next();
			
			if(table.getGroupIndex() != groupIndex)
			{
				// Flushes the finished group before the next one starts; the last group is flushed
				// after the loop.
				if(groupArray != null)
				{
					data.put(groupArray);
				}
				groupArray = new JSONArray();
				groupIndex = table.getGroupIndex();
			}
			
			JSONObject tableJSON = getTableJSON(table);
			// sid and tid are the same coordinates that lookups and relationships use to point at
			// this table.
			tableJSON.put("sid", table.getGroupIndex());
			
			tableJSON.put("tid", table.getTableIndex());
			groupArray.put(tableJSON);
		}
		
		if(groupArray !=null && groupArray.length() > 0)
		{
			data.put(groupArray);
		}
		
		applicationJSON.put(DocumentJSONKeys.DATA_JSONARRAY, data);
		applicationJSON.put(DocumentJSONKeys.DATE_FORMAT_STR, database.getParseDateFormat());
		applicationJSON.put(DocumentJSONKeys.DATE_TIME_FORMAT_STR, database.getParseDateTimeFormat());
		// Only an OpenAIDatabaseImpl source gets fileName in the output.
		if(database instanceof OpenAIDatabaseImpl)
		{
			applicationJSON.put(DocumentJSONKeys.FILE_NAME_STR, database.getName());
		}
		JSONArray relationships = getRelationshipsJSON(database.getRelationships());
		// This class's getRelationshipsJSON always returns an array, possibly empty, so the null
		// check matters only for an override.
		if(relationships != null)
		{
			applicationJSON.put(DocumentJSONKeys.RELATIONS_JSONARRAY, relationships);
		}
		applicationJSON.put(DocumentJSONKeys.ENCODING, database.getEncoding());
		return applicationJSON;
	}
	
	/**
	 * The column array goes under the transformed "type" key. dv, conditionalFormats and
	 * colFormats are added only when at least one column has such an entry, and each entry carries
	 * its column index so it can be matched back to its column.
	 */
	public JSONObject getTableJSON(TableImpl table) throws JSONException, Exception
	{
		JSONObject tableJSON = new JSONObject();
		JSONArray columnJSONArray = new JSONArray();
		
		JSONArray validations = new JSONArray();
		
		JSONArray cformats = new JSONArray();
		
		JSONArray formats= new JSONArray();
		
		List<ColumnImpl> columns = table.getColumns();
		
		for(ColumnImpl column : columns)
		{
			columnJSONArray.put(columnJSON(column));
			
			ValidationRule validation = column.getProperties().getValidationRule();
			if(validation != null)
			{
				validations.put(getDataValidationJSON(column.getColumnIndex(), validation));
			}
			
			ArrayList<ConditionalFormatRule> formatRules = column.getProperties().getFormatRules();
			if(formatRules != null && formatRules.size() > 0)
			{
				cformats.put(getConditionalFormatRules(column.getColumnIndex(), formatRules));
			}
			if(column.getProperties().getColumnFormat() != null)
			{
				formats.put(getColumnFormatJSON(column.getColumnIndex(), column.getProperties().getColumnFormat()));
			}
		}
		
		tableJSON.put(transformKeyName("type"), columnJSONArray);
		if(validations.length() > 0)
			tableJSON.put("dv", validations);
		
		if(cformats.length() > 0)
			tableJSON.put("conditionalFormats", cformats);
		
		if(formats.length() > 0)
			tableJSON.put("colFormats", formats);
		
		tableJSON.put(transformKeyName("sn"), getTableName(table));
		
		if(table.getAlias() != null)
			tableJSON.put("alias", table.getAlias());
		
		int length = table.getRowCount();
		tableJSON.put(transformKeyName("recordlength"), length);
		

		if(fetchPreviewRecords)
		{
			// Tries a ranged read of PREVIEW_RECORDS_COUNT rows from row 0 first; a database that
			// throws UnsupportedOperationException for ranged reads is read with getNextRecords
			// instead.
			try
			{
				tableJSON.put("records", database.getRecords(table.getName(), 0, PREVIEW_RECORDS_COUNT));
			}
			catch(UnsupportedOperationException ex)
			{
				tableJSON.put("records", database.getNextRecords(table.getName(), PREVIEW_RECORDS_COUNT));
			}
			JSONArray lastRecord = database.getLastRecord(table.getName());
			// getLastRecord returns an array of rows, and only its first row is written as
			// lastRecord.
			if(lastRecord != null && lastRecord.length() > 0)
			{
				tableJSON.put("lastRecord", lastRecord.getJSONArray(0));
			}
		}
		
		return tableJSON;
	}
	
	/**
	 * Type-specific keys come from the matching properties subclass. A lookup column then
	 * overrides the type name, and a type name that is still null falls back to getTypeName on the
	 * DataType. The shared keys (index, type name, required, unique, initial, formula) are written
	 * last.
	 */
	public JSONObject columnJSON(ColumnImpl column)
	{

		JSONObject columnJSON = new JSONObject();
		ColumnProperties properties = column.getProperties();
		
		String typeName = null;
		if(properties instanceof StringColumnProperties)
		{
			StringColumnProperties strProperties = (StringColumnProperties)properties;
			
			// Max length and unique count are written only when positive.
			if(strProperties.getMaxLength() > 0)
			{
				columnJSON.put(ColumnJSONKeys.MAX_LENGTH_INT, strProperties.getMaxLength());
			}
			if(strProperties.getUniqueCount() > 0)
			{
				columnJSON.put(ColumnJSONKeys.UNIQUE_VALUE_COUNT, strProperties.getUniqueCount());
			}
			// org.json removes the key when the value is null, so a null initial value leaves no
			// initial key here.
			columnJSON.put(ColumnJSONKeys.INITIAL_STR, strProperties.getInitialValue());
			if(strProperties.getSource() != null)
			{
				columnJSON.put(ColumnJSONKeys.VALUES_JSONARRAY, new JSONArray(strProperties.getSource()));
			}
			typeName = getStringTypeName(strProperties);
		}
		else if(properties instanceof NumberColumnProperties)
		{
			NumberColumnProperties numProperties = (NumberColumnProperties)properties;
			
			// The start number is written only for auto-number columns.
			if(numProperties.isAutoNumber())
			{
				columnJSON.put(ColumnJSONKeys.START_INT, numProperties.getStartNumber());
			}
			// -1 means no digit limit, so maxLength is left out.
			if(numProperties.getMaxDigits() != -1)
			{
				columnJSON.put(ColumnJSONKeys.MAX_LENGTH_INT, numProperties.getMaxDigits());
			}
			typeName = getNumberType(numProperties);
		}
		else if(properties instanceof DecimalColumnProperties)
		{
			DecimalColumnProperties decProperties = (DecimalColumnProperties)properties;
			columnJSON.put(ColumnJSONKeys.NO_OF_DECIMALS_INT, decProperties.getNoOfDecimals());
			columnJSON.put(ColumnJSONKeys.SYMBOL_STR, decProperties.getCurrencyCode());
			// For example, 2 decimals gives maxLength 10 and 12 decimals gives 19.
			int maxLen = decProperties.getNoOfDecimals() >= DEFAULT_DECIMAL_LENGTH ? MAX_DECIMAL_LENGTH : DEFAULT_DECIMAL_LENGTH; 
			columnJSON.put(ColumnJSONKeys.MAX_LENGTH_INT, maxLen );
			typeName = getDecimalTypeName(decProperties);
		}
		else if(properties instanceof DateColumnProperties)
		{
			DateColumnProperties dateProperties = (DateColumnProperties)properties;
		 	columnJSON.put(ColumnJSONKeys.DATE_FORMAT_STR, dateProperties.getDateFormat());
		 	if(dateProperties.isStandardised())
		 	{
		 		columnJSON.put(ColumnJSONKeys.STANDARDISED, true);
		 	}
			typeName = getDateTypeName(dateProperties);
		}

		// Checked after the type branches, so a lookup column is typed as a lookup whatever its
		// underlying properties are.
		if(column.getLookupColumn() != null)
		{
			typeName = isMultiSelectLookup(column) ? "MULTI_SELECT_LOOKUP" : "SINGLE_SELECT_LOOKUP";
			columnJSON.put(ColumnJSONKeys.LOOKUP_JSON, getLookupJSON(column));
		}
		
		// Reached when the properties match none of the four subclasses, or when the type helper
		// returned null, for example for a NumericType other than NUMBER or AUTO_NUMBER.
		if(typeName == null)
		{
			typeName = getTypeName(properties);
		}
		
		columnJSON.put(transformKeyName(ColumnJSONKeys.COLUMN_INDEX_INT), column.getColumnIndex());
		columnJSON.put(transformKeyName(ColumnJSONKeys.TYPE_NAME_STR), typeName);
		
		// required and unique are written only when true.
		if(properties.isRequired())
			columnJSON.put(transformKeyName(ColumnJSONKeys.REQUIRED_BOOLEAN), properties.isRequired());
		
		if(properties.isUnique())
			columnJSON.put(ColumnJSONKeys.UNIQUE_BOOLEAN, properties.isUnique());
		
		// When the general initial value is set, it overwrites the one the string branch already
		// put.
		if(properties.getInitialValue() != null)
			columnJSON.put(ColumnJSONKeys.INITIAL_STR, properties.getInitialValue());
		
		if(properties.getFormula() != null)
		{
			// getFormula holds a JSON string with formula, tokens and refers keys; tokens is
			// written back out as a string and refers as an array.
			JSONObject formula = new JSONObject(properties.getFormula());
			
			// The formula is dropped when nesting is off and it refers to another formula column,
			// or when isValidFormula rejects its arithmetic.
			boolean dropFormula = (!allowNestedFormula && isNestedFormula(column.getTable(), formula)) || !isValidFormula(column.getTable(), formula);
			if(!dropFormula)
			{
				columnJSON.put(ColumnJSONKeys.FORMULA_STR, formula.getString(ColumnJSONKeys.FORMULA_STR));
				columnJSON.put(ColumnJSONKeys.FORMULA_TOKENS_STR, formula.getJSONArray(ColumnJSONKeys.FORMULA_TOKENS_STR).toString());
				columnJSON.put(ColumnJSONKeys.FORMULA_REFERS_ARR, formula.getJSONArray(ColumnJSONKeys.FORMULA_REFERS_ARR));
			}
			
		}
		
		return columnJSON;
	}
	
	/**
	 * Public and non-final, so a subclass can write a different table name under "sn".
	 */
	public String getTableName(TableImpl table)
	{
		return table.getName();
	}

	/**
	 * Name written for the table keys "type", "sn" and "recordlength" and the column keys "col",
	 * "typeName" and "required". A subclass that writes these under other names overrides it.
	 */
	protected String transformKeyName(String key)
	{
		return key;
	}

	/**
	 * Type name of a number column; a subclass that names number types its own way overrides it.
	 */
	protected String getNumberType(NumberColumnProperties properties)
	{
		return getNumberTypeName(properties);
	}
	
	/**
	 * Looks up each column id in refers and returns true as soon as a referred column has a
	 * formula of its own; a formula with no refers key counts as not nested.
	 */
	protected static boolean isNestedFormula(TableImpl table, JSONObject formula)
	{
		if(formula != null && formula.has(ColumnJSONKeys.FORMULA_REFERS_ARR))
		{
			JSONArray indexes = formula.getJSONArray(ColumnJSONKeys.FORMULA_REFERS_ARR);
			for(int i=0 ; i<indexes.length(); i++)
			{
				int columnId = indexes.getInt(i);
				Column column = table.getColumnById(columnId);
				
				ColumnProperties properties = column.getProperties();
				if(properties != null && properties.getFormula() != null)
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Finds the first +, -, * or / that has a token on both sides and returns whether both
	 * neighbours are numeric; later operators are not checked. An operator at either end is passed
	 * over, and a formula with no such operator, or whose tokens cannot be read, counts as valid.
	 * For tokens [A, +, 2], the result is true when A refers to a number column and false when A
	 * is a text column.
	 */
	protected static boolean isValidFormula(TableImpl table, JSONObject formula)
	{
		try
		{
			JSONArray tokens = formula.getJSONArray(ColumnJSONKeys.FORMULA_TOKENS_STR);
			for(int i=0; i<tokens.length(); i++)
			{
				JSONObject token = tokens.getJSONObject(i);
				String type = token.getString("type");
				String value = token.getString("value");
				if(type.equals("OPERATOR"))
				{
	 				if(value.equals("/") || value.equals("*") || value.equals("-") || value.equals("+"))
					{
						if(i>0 && i<tokens.length()-1) //arithmetic operator with operands on both sides
						{
							JSONObject firstToken = tokens.getJSONObject(i-1);
							JSONObject secondToken = tokens.getJSONObject(i+1);
							return (isNumericToken(table, firstToken) && isNumericToken(table, secondToken));
						}
					}
				}
			}
		}
		catch(Exception ex)
		{
		}
		
		return true;
	}

	/**
	 * A variable counts as numeric when its column has number or decimal properties, and a
	 * constant when Double.parseDouble accepts it; any other token type, or a token that throws
	 * while being read, is treated as numeric.
	 */
	private static boolean isNumericToken(TableImpl table, JSONObject token) 
	{
		try
		{
			String type = token.getString("type");
			String value = token.getString("value");
			
			if("VARIABLE".equals(type))
			{
				// The first three characters of the value are skipped and the rest is read as a
				// 1-based column number, so a suffix of 5 maps to column id 4.
				int colIndex = Integer.parseInt(value.substring(3))-1;
				
				ColumnProperties properties = table.getColumnById(colIndex).getProperties();
				
				return properties instanceof NumberColumnProperties || properties instanceof DecimalColumnProperties;
			}
			else if("CONSTANT".equals(type))
			{
				try
				{
					Double.parseDouble(value);
					return true;
				}
				catch(NumberFormatException ex)
				{
				}
				return false;
			}

		}
		catch(Exception ex)
		{
		}
		return true;
	}

	/**
	 * Fallback when no type-specific name was found; a DataType not listed here becomes
	 * SINGLE_LINE.
	 */
	private static String getTypeName(ColumnProperties properties) 
	{
		DataType type = properties.getType();
		
		if(type == DataType.BOOLEAN)
		{
			return "DECISION_BOX";
		}
		else if(type == DataType.TEXT)
		{
			return "SINGLE_LINE";
		}
		else if(type == DataType.DATE)
		{
			return "DATE";
		}
		else if(type == DataType.DATE_TIME)
		{
			return "DATE_TIME";
		}
		else if(type == DataType.NUMBER)
		{
			return "NUMBER";
		}
		else if(type == DataType.DECIMAL)
		{
			return "DECIMAL";
		}
		
		return "SINGLE_LINE";
	}
	
	/**
	 * Writes each field of the rule unchanged under the short DvJSONKeys names, tagged with the
	 * column index.
	 */
	protected JSONObject getDataValidationJSON(int col, ValidationRule validationRule)
	{
		JSONObject rule = new JSONObject();
		
		rule.put(DvJSONKeys.OPR_INT, validationRule.getOperator());
		rule.put(DvJSONKeys.COL_INT, col);
		rule.put(DvJSONKeys.HINT_MSG_STR, validationRule.getHintMsg());
		rule.put(DvJSONKeys.ERR_MSG_STR, validationRule.getErrMsg());
		rule.put(DvJSONKeys.TYPE_INT, validationRule.getType());
		rule.put(DvJSONKeys.STOP_BOOL, validationRule.isStop());
		rule.put(DvJSONKeys.VAL1_STR, validationRule.getVal1());
		rule.put(DvJSONKeys.VAL2_STR, validationRule.getVal2());
		
		return rule;
	}
	
	/**
	 * Collects the rules of one column, in list order, under cfarray next to the column index.
	 */
	protected JSONObject getConditionalFormatRules(int col, ArrayList<ConditionalFormatRule> formatRules)
	{
		JSONObject rulesJSON = new JSONObject();

		JSONArray rules = new JSONArray();
		
		for(ConditionalFormatRule formatRule : formatRules)
		{
			JSONObject rule = getConditionalFormatRule(formatRule);
			if(rule != null)
				rules.put(rule);
		}
		rulesJSON.put("col", col);
		rulesJSON.put(CfJSONKeys.CF_ARRAY, rules);
		return rulesJSON;
	}
	
	/**
	 * Rule fields sit at the top level, and the colours and font flags are nested under style.
	 */
	private JSONObject getConditionalFormatRule(ConditionalFormatRule formatRule)
	{
		JSONObject rule = new JSONObject();
		
		rule.put(CfJSONKeys.OPERATOR, formatRule.getOperator());
		rule.put(CfJSONKeys.TIMEPERIOD, formatRule.getTimePeriod());
		rule.put(CfJSONKeys.TEXT, formatRule.getText());
		rule.put(CfJSONKeys.HINT, formatRule.getHintText());
		rule.put(CfJSONKeys.TYPE, formatRule.getType());
		rule.put(CfJSONKeys.FORMULA1, formatRule.getFormula1());
		rule.put(CfJSONKeys.FORMULA2, formatRule.getFormula2());
		
		JSONObject style = new JSONObject();
		style.put(CfJSONKeys.BG_COLOR, formatRule.getBgColor());
		style.put(CfJSONKeys.FONT_COLOR, formatRule.getFontColor());
		style.put(CfJSONKeys.IS_BOLD, formatRule.isBold());
		style.put(CfJSONKeys.IS_STRIKETHROUGH, formatRule.isStrikethrough());
		style.put(CfJSONKeys.IS_ITALICS, formatRule.isItalics());
		style.put(CfJSONKeys.IS_UNDERLINED, formatRule.getUnderlined());
		
		rule.put(CfJSONKeys.STYLE, style);
		
		return rule;
	}

	/**
	 * Unlike conditional format styles, font flags are written only when true, while both colours
	 * are always written.
	 */
	protected JSONObject getColumnFormatJSON(int col, ColumnFormat format)
	{
		JSONObject formatJSON = new JSONObject();
		
		formatJSON.put("col", col);
		if(format.isBold()) formatJSON.put(CfJSONKeys.IS_BOLD, true);
		if(format.isItalics()) formatJSON.put(CfJSONKeys.IS_ITALICS, true);
		if(format.isStrikeThrough()) formatJSON.put(CfJSONKeys.IS_STRIKETHROUGH, true);
		if(format.isUnderlined()) formatJSON.put(CfJSONKeys.IS_UNDERLINED, true);
		formatJSON.put(CfJSONKeys.BG_COLOR, format.getBgColor());
		formatJSON.put(CfJSONKeys.FONT_COLOR, format.getFontColor());
		return formatJSON;
	}
	
	/**
	 * Describes the column this lookup reads from: its index and name, and its table's sid, tid
	 * and name under range. It also records whether one or many values can be picked, and from the
	 * relationship takes any dependant child/parent column pairs and the display column indexes;
	 * empty dependants or showCols lists are left out.
	 */
	public JSONObject getLookupJSON(ColumnImpl column)
	{
		ColumnImpl parentColumn = column.getLookupColumn();
		JSONObject lookup = new JSONObject();
		lookup.put("colNo", parentColumn.getColumnIndex());
		lookup.put(ColumnJSONKeys.COL_NM_STR, parentColumn.getName());
		
		lookup.put("range", new JSONObject()
		.put("sid", parentColumn.getTable().getGroupIndex())
		.put("tid", parentColumn.getTable().getTableIndex()).put("sn", parentColumn.getTable().getName()));
		
		lookup.put("single_select", !isMultiSelectLookup(column));
		
		lookup.put("boundToName", column.getBoundColumnName());
		
		Relationship relationship = column.getRelationship();
		if(relationship != null)
		{
			Set<Relationship> dependants = relationship.getDependants();
			
			if(dependants != null)
			{
				JSONArray dependantsArray = new JSONArray();
				
				for(Relationship dependant : dependants)
				{
					JSONObject dependantJSON = new JSONObject();
					dependantJSON.put("c", dependant.getChild().getColumnIndex());
					dependantJSON.put("p", dependant.getParent().getColumnIndex());
					dependantsArray.put(dependantJSON);
				}
				if(dependantsArray.length() > 0)
				{
					lookup.put("dependants", dependantsArray);
				}
			}
			
			ArrayList<Integer> displayColumnsList = relationship.getDisplayColumns();
			
			if(displayColumnsList != null)
			{
				JSONArray showCols = new JSONArray();
				for(Integer index: displayColumnsList)
				{
					showCols.put(index);
				}
				
				if(showCols.length() > 0)
				{
					lookup.put("showCols", showCols);
				}
			}
		}
		
		return lookup;
	}
	
	/**
	 * Static type-name mapping for callers that hold only properties. Unlike columnJSON, it
	 * ignores lookups, calls getNumberTypeName directly rather than the overridable getNumberType,
	 * and returns null when a helper does.
	 */
	public static String getTypeNameString(ColumnProperties properties)
	{
		if(properties instanceof StringColumnProperties)
		{
			return getStringTypeName((StringColumnProperties)properties);
		}
		else if(properties instanceof NumberColumnProperties)
		{
			return getNumberTypeName((NumberColumnProperties)properties);
		}
		else if(properties instanceof DecimalColumnProperties)
		{
			return getDecimalTypeName((DecimalColumnProperties)properties);
		}
		else if(properties instanceof DateColumnProperties)
		{
			return getDateTypeName((DateColumnProperties)properties);
		}
		
		return "SINGLE_LINE";
	}
	
	/**
	 * valueOf throws IllegalArgumentException when getTypeName is not the name of a StringType
	 * constant; the listed constants map to their type names and any other constant to
	 * SINGLE_LINE.
	 */
	private static String getStringTypeName(StringColumnProperties properties)
	{
		StringType stringType = StringType.valueOf(properties.getTypeName());

		if(stringType == StringType.DROPDOWN)
		{
			return "DROP_DOWN";
		}
		else if(stringType == StringType.RADIO_BUTTON)
		{
			return "RADIO_BUTTON";
		}
		else if(stringType == StringType.MULTI_SELECT_LIST)
		{
			return "MULTI_SELECT_LIST";
		}
		else if(stringType == StringType.MULTI_LINE)
		{
			return "MULTI_LINE";
		}
		else if(stringType == StringType.RICH_TEXT)
		{
			return "RICH_TEXT";
		}
		else if(stringType == StringType.URL)
		{
			return "URL";
		}
		else if(stringType == StringType.EMAIL)
		{
			return "EMAIL";
		}
		else if(stringType == StringType.ADDRESS)
		{
			return "ADDRESS";
		}
		else if(stringType == StringType.PHONE_NUMBER)
		{
			return "PHONE_NUMBER";
		}
		else if(stringType == StringType.NAME)
		{
			return "NAME";
		}
		
		return "SINGLE_LINE";
	}
	
    
	/**
	 * DATE_TIME_MIXED shares the DATE_TIME name; other constants give null, which columnJSON then
	 * replaces by calling getTypeName.
	 */
	private static String getDateTypeName(DateColumnProperties properties) 
	{
		DateType dateType = DateType.valueOf(properties.getTypeName());
		
	    if (dateType == DateType.DATE)
	    {
	      return "DATE";
	    }
	    else if (dateType == DateType.DATE_TIME)
	    {
	      return "DATE_TIME";
	    }
	    else if (dateType == DateType.TIME)
	    {
	      return "TIME";
	    }
	    else if (dateType == DateType.DATE_TIME_MIXED)
	    {
	      return "DATE_TIME";
	    }
		return null;
	}
	
	/**
	 * Plain and auto numbers share the NUMBER type name; in the column JSON only the start key
	 * tells them apart.
	 */
	private static String getNumberTypeName(NumberColumnProperties properties) 
	{
		NumericType numericType = NumericType.valueOf(properties.getTypeName());
		
		if(numericType == NumericType.NUMBER)
		{
			return "NUMBER";
		}
		else if(numericType == NumericType.AUTO_NUMBER)
		{
			return "NUMBER";
		}
		
		return null;
	}
	
	/**
	 * Any other NumericType constant returns null.
	 */
	private static String getDecimalTypeName(DecimalColumnProperties properties) 
	{
		NumericType numericType = NumericType.valueOf(properties.getTypeName());

		if(numericType == NumericType.DECIMAL)
		{
			return "DECIMAL";
		}
		else if(numericType == NumericType.PERCENT)
		{
			return "PERCENT";
		}
		else if(numericType == NumericType.CURRENCY)
		{
			return "CURRENCY";
		}
		
		return null;
	}
	
    /**
     * Each relationship becomes {p, c}, with each side located by its table's sid and tid and its
     * column index, the same sid and tid that getJSON puts on each table.
     */
    protected JSONArray getRelationshipsJSON(List<Relationship> relationships)
    {
        JSONArray relationshipsArr = new JSONArray();

        for (Relationship relationship : relationships) {
           JSONObject relationshipJSON = new JSONObject();

            JSONObject parent = new JSONObject();
            parent.put("sid", relationship.getParent().getTable().getGroupIndex());
            parent.put("tid", relationship.getParent().getTable().getTableIndex());
            parent.put("col", relationship.getParent().getColumnIndex());

            JSONObject child = new JSONObject();
            child.put("sid", relationship.getChild().getTable().getGroupIndex());
            child.put("tid", relationship.getChild().getTable().getTableIndex());
            child.put("col", relationship.getChild().getColumnIndex());

           relationshipJSON.put("p", parent);
           relationshipJSON.put("c", child);
             relationshipsArr.put(relationshipJSON);
        }
    return relationshipsArr;
    }

	/**
	 * A lookup column without a relationship is treated as single select.
	 */
	private static boolean isMultiSelectLookup(Column column)
	{
		if(column.getRelationship() != null)
		{
			return column.getRelationship().isMultiSelectLookup();
		}
		return false;
	}
}
