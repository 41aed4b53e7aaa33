/*
 * Converts a tabular database model (tables, columns, relationships) into a single JSON object
 * that describes an application's schema plus preview data. The constructor does all the work at
 * once: it walks the tables in iteration order, builds one JSON object per table via getTableJSON,
 * which calls columnJSON for each column along with helpers for validations, conditional formats
 * and column formats, and groups tables into arrays by group index. Database-wide settings and
 * relationships are then attached, and getJSON returns the finished object. Several type-name
 * helpers are static so other code can map column properties to type names without building a
 * whole application JSON.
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
import com.zoho.sheet2app.application.source.accessDB.schema.impl.AccessDatabaseImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationJSON
{
	private DatabaseImpl source;
	/**
	 * Filled entirely inside the constructor; getJSON hands out this same instance, so changes
	 * made by a caller are seen by every later caller.
	 */
	private JSONObject applicationJSON = new JSONObject ();
	private int preview_record_count = 0;
	/**
	 * Default number of preview records fetched per table when the single-argument constructor is
	 * used.
	 */
	private static final int PREVIEW_RECORDS_COUNT = 11;
	/**
	 * Set once in the constructor and used only to change how getTableJSON reports record length.
	 */
	private boolean isAccessDb;
	/**
	 * Reported as maxLength for decimal columns with DEFAULT_DECIMAL_LENGTH or more decimal
	 * places; otherwise DEFAULT_DECIMAL_LENGTH is reported.
	 */
	protected static final int MAX_DECIMAL_LENGTH = 19;
	protected static final int DEFAULT_DECIMAL_LENGTH = 10;
	/**
	 * Read by columnJSON when it decides whether a formula that refers to another formula column
	 * is kept.
	 */
	protected boolean allowNestedFormula = false;

	public ApplicationJSON (DatabaseImpl source) throws JSONException, Exception
	{
		this (source, PREVIEW_RECORDS_COUNT);
	}
	
	/**
	 * The constructor has already built the JSON, so changing this afterwards affects only later
	 * direct calls to columnJSON, not the result of getJSON.
	 */
	public void setNestedFormulaAllowed (boolean allowNestedFormula)
	{
		this.allowNestedFormula = allowNestedFormula;
	}

	public ApplicationJSON (DatabaseImpl source, int count) throws JSONException, Exception
	{
		this.source = source;
		this.preview_record_count = count;
		this.isAccessDb = source instanceof AccessDatabaseImpl;
		JSONArray data = new JSONArray ();
		Iterator<TableImpl> iterator = source.iterator ();
		// Tables are grouped by comparing each group index with the previous table's, so only
		// consecutive tables with equal group indexes share an array; a repeated index after a
		// different one starts a new array.
		int groupIndex = -1;
		JSONArray groupArray = null;
		while (iterator.hasNext ())
		{
			TableImpl table = iterator.next ();
			if (table.getGroupIndex ()!=groupIndex)
			{
				// The array for the group just finished is added only when a different group index
				// is met, which is why the last group must be added after the loop.
				if (groupArray!=null)
				{
					data.put (groupArray);
				}
				groupArray = new JSONArray ();
				groupIndex = table.getGroupIndex ();
			}
			JSONObject tableJSON = getTableJSON (table);
			// sid and tid let the client address each table by group and position; lookups and
			// relations in this file use the same pair.
			tableJSON.put ("sid", table.getGroupIndex ());
			tableJSON.put ("tid", table.getTableIndex ());
			groupArray.put (tableJSON);
		}
		// Adds the final group, which the loop never closes; with no tables nothing is added and
		// "data" stays an empty array.
		if (groupArray!=null && groupArray.length ()>0)
		{
			data.put (groupArray);
		}
		applicationJSON.put ("data", data);
		applicationJSON.put ("dateFormat", source.getParseDateFormat ());
		applicationJSON.put ("dateTimeFormat", source.getParseDateTimeFormat ());
		// Relationships are emitted after all tables, as sid/tid/col triples rather than nested
		// objects.
		applicationJSON.put ("relations", getRelationshipsJSON (source.getRelationships ()));
		applicationJSON.put ("encoding", source.getEncoding ());
	}
	
	public JSONObject getJSON ()
	{
		return this.applicationJSON;
	}
	
	/**
	 * Builds one table's JSON: column definitions under "type", optional per-column rule arrays,
	 * record length, name and alias, preview records and the last record.
	 */
	private JSONObject getTableJSON (TableImpl table) throws JSONException, Exception
	{
		JSONObject tableJSON = new JSONObject ();
		JSONArray columnJSONArray = new JSONArray ();
		JSONArray validations = new JSONArray ();
		JSONArray cformats = new JSONArray ();
		JSONArray formats = new JSONArray ();
		List <ColumnImpl> columns = table.getColumns ();
		for (ColumnImpl column:columns)
		{
			columnJSONArray.put (columnJSON (column));
			//column formatting
			ValidationRule validation = column.getProperties ().getValidationRule ();
			if (validation != null)
			{
				validations.put (getDataValidationJSON (column.getColumnIndex (), validation));
			}
			ArrayList <ConditionalFormatRule> formatRules = column.getProperties ().getFormatRules ();
			if (formatRules!=null && formatRules.size ()>0)
			{
				cformats.put (getConditionalFormatRules (column.getColumnIndex (), formatRules));
			}
			if (column.getProperties ().getColumnFormat ()!=null)
			{
				formats.put (getColumnFormatJSON (column.getColumnIndex (), column.getProperties ().getColumnFormat ()));
			}
		}
		tableJSON.put ("type", columnJSONArray);
		// The three rule arrays are written only when non-empty, so a table with no rules carries
		// none of these keys.
		if (validations.length ()>0)
		{
			tableJSON.put ("dv", validations);
		}
		if (cformats.length ()>0)
		{
			tableJSON.put ("conditionalFormats", cformats);
		}
		if (formats.length ()>0)
		{
			tableJSON.put ("colFormats", formats);
		}
		int length = table.getRowCount ();
		// For an Access database the length is the row count plus one, with zero rows still giving
		// 1; for example 5 rows give 6 and 0 rows give 1.
		if (isAccessDb)
		{
			length = table.getRowCount ()==0 ? 1 : table.getRowCount ()+1;
		}
		tableJSON.put ("recordlength", length);
		tableJSON.put ("sn", table.getName ());
		if (table.getAlias ()!=null)
		{
			tableJSON.put ("alias", table.getAlias ());
		}
		// Prefers a ranged fetch starting at record 0; sources that throw
		// UnsupportedOperationException for it are read with getNextRecords instead, taking the
		// same count.
		try
		{
			tableJSON.put ("records", source.getRecords (table.getName (), 0, preview_record_count));
		}
		catch (UnsupportedOperationException e)
		{
			tableJSON.put ("records", source.getNextRecords (table.getName (), preview_record_count));
		}
		JSONArray lastRecord = source.getLastRecord (table.getName ());
		// The source returns the last record wrapped in an array, so only its first element is
		// stored.
		if (lastRecord!=null && lastRecord.length ()>0)
		{
			tableJSON.put ("lastRecord", lastRecord.getJSONArray (0));
		}
		return tableJSON;
	}
	
	/**
	 * Builds one column's definition: first adds type-specific keys and a type name from the
	 * concrete properties class, then lets a lookup override the type name, falls back to the
	 * DataType mapping when no name was found, and finally adds flags, initial value and a formula
	 * if it passes the checks.
	 */
	public JSONObject columnJSON (ColumnImpl column)
	{
		JSONObject columnJSON = new JSONObject ();
		String typeName = null;
		ColumnProperties properties = column.getProperties ();
		if (properties instanceof StringColumnProperties)
		{
			StringColumnProperties strProperties = (StringColumnProperties) properties;
			if (strProperties.getMaxLength ()>0)
			{
				columnJSON.put ("maxLength", strProperties.getMaxLength ());
			}
			columnJSON.put ("initial", strProperties.getInitialValue ());
			if (strProperties.getSource ()!=null)
			{
				columnJSON.put ("values", new JSONArray (strProperties.getSource ()));
			}
			typeName = getStringTypeName (strProperties);
		}
		else if (properties instanceof NumberColumnProperties)
		{
			NumberColumnProperties numProperties = (NumberColumnProperties) properties;
			if (numProperties.isAutoNumber ())
			{
				columnJSON.put ("start", numProperties.getStartNumber ());
			}
			typeName = getNumberTypeName (numProperties);
		}
		else if (properties instanceof DecimalColumnProperties)
		{
			DecimalColumnProperties decProperties = (DecimalColumnProperties) properties;
			columnJSON.put ("noOfDecimals", decProperties.getNoOfDecimals ());
			// For example 2 decimal places gives maxLength 10, while 12 gives 19.
			int maxLen = decProperties.getNoOfDecimals () >= DEFAULT_DECIMAL_LENGTH ? MAX_DECIMAL_LENGTH : DEFAULT_DECIMAL_LENGTH;
			columnJSON.put ("maxLength", maxLen);
			typeName = getDecimalTypeName (decProperties);
		}
		else if (properties instanceof DateColumnProperties)
		{
			DateColumnProperties dateProperties = (DateColumnProperties) properties;
			columnJSON.put ("format", dateProperties.getDateFormat ());
			if (dateProperties.isStandardised ())
			{
				columnJSON.put (ColumnJSONKeys.STANDARDISED, true);
			}
			typeName = getDateTypeName (dateProperties);
		}
		// A lookup column is always reported as SINGLE_SELECT_LOOKUP, whatever type name its
		// properties produced.
		if (column.getLookupColumn ()!=null)
		{
			typeName = "SINGLE_SELECT_LOOKUP";
			columnJSON.put (ColumnJSONKeys.LOOKUP_JSON, getLookupJSON (column));
		}
		// Reached for properties of none of the four handled classes, or when a sub-type helper
		// returned null for an unmapped enum value.
		if (typeName==null)
		{
			typeName = getTypeName (properties);
		}
		columnJSON.put (ColumnJSONKeys.COLUMN_INDEX_INT, column.getColumnIndex ());
		columnJSON.put (ColumnJSONKeys.TYPE_NAME_STR, typeName);
		// Required and unique are written only when true, so their absence means false.
		if (properties.isRequired ())
		{
			columnJSON.put (ColumnJSONKeys.REQUIRED_BOOLEAN, properties.isRequired ());
		}
		if (properties.isUnique ())
		{
			columnJSON.put (ColumnJSONKeys.UNIQUE_BOOLEAN, properties.isUnique ());
		}		
		// Overwrites the string-specific "initial" written earlier whenever the general properties
		// supply a value.
		if (properties.getInitialValue ()!=null)
		{
			columnJSON.put ("initial", properties.getInitialValue ());
		}
		if (properties.getFormula ()!=null)
		{
			// The formula is stored as JSON text holding the formula string, its token list and
			// the ids of the columns it refers to.
			JSONObject formula = new JSONObject (properties.getFormula ());
			// The nested check runs only when nesting is disallowed; a formula is dropped if it
			// refers to another formula column in that case, or if isValidFormula rejects it. A
			// dropped formula leaves no formula keys on the column.
			boolean dropFormula = (!allowNestedFormula && isNestedFormula (column.getTable (), formula)) || !isValidFormula (column.getTable (), formula);
			if (!dropFormula)
			{
				columnJSON.put (ColumnJSONKeys.FORMULA_STR, formula.getString (ColumnJSONKeys.FORMULA_STR));
				// Tokens are written as a JSON string, while refers stays a JSON array.
				columnJSON.put (ColumnJSONKeys.FORMULA_TOKENS_STR, formula.getJSONArray (ColumnJSONKeys.FORMULA_TOKENS_STR).toString ());
				columnJSON.put (ColumnJSONKeys.FORMULA_REFERS_ARR, formula.getJSONArray (ColumnJSONKeys.FORMULA_REFERS_ARR));
			}
		}
		
		return columnJSON;
	}

	/**
	 * Returns true as soon as any column id in the formula's refers list belongs to a column that
	 * itself has a formula; a formula without refers counts as not nested.
	 */
	protected static boolean isNestedFormula (TableImpl table, JSONObject formula)
	{
		if (formula != null && formula.has (ColumnJSONKeys.FORMULA_REFERS_ARR))
		{
			JSONArray indexes = formula.getJSONArray (ColumnJSONKeys.FORMULA_REFERS_ARR);
			for (int i = 0; i < indexes.length (); i++)
			{
				int columnId = indexes.getInt (i);
				Column column = table.getColumnById (columnId);
				ColumnProperties properties = column.getProperties ();
				if (properties != null && properties.getFormula () != null)
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Checks only the first arithmetic operator (+, -, *, /) that has a token on both sides; the
	 * formula is valid exactly when both neighbours are numeric, and later operators are never
	 * examined. Formulas with no such operator, and any parsing failure, count as valid.
	 */
	protected static boolean isValidFormula (TableImpl table, JSONObject formula)
	{
		try
		{
			JSONArray tokens = formula.getJSONArray (ColumnJSONKeys.FORMULA_TOKENS_STR);
			for (int i = 0; i < tokens.length (); i++)
			{
				JSONObject token = tokens.getJSONObject (i);
				String type = token.getString ("type");
				String value = token.getString ("value");
				if (type.equals ("OPERATOR") && (value.equals ("/") || value.equals ("*") || value.equals ("-") || value.equals ("+")) && i > 0 && i < tokens.length () - 1)
				{
					JSONObject firstToken = tokens.getJSONObject (i - 1);
					JSONObject secondToken = tokens.getJSONObject (i + 1);
					// For example tokens [VARIABLE on a number column, OPERATOR "+", CONSTANT
					// "abc"] return false because "abc" does not parse as a double.
					return isNumericToken (table, firstToken) && isNumericToken (table, secondToken);
				}
			}
			return true;
		}
		catch (Exception e)
		{
			return true;
		}
	}

	/**
	 * Decides whether one formula token is numeric; tokens of any type other than VARIABLE or
	 * CONSTANT, and any token that cannot be read, are treated as numeric.
	 */
	private static boolean isNumericToken (TableImpl table, JSONObject token)
	{
		try
		{
			String type = token.getString ("type");
			String value = token.getString ("value");
			if ("VARIABLE".equals (type))
			{
				// Drops the first three characters of the variable and reads the rest as a 1-based
				// column number; for example "abc4" maps to column id 3.
				int colIndex = Integer.parseInt (value.substring (3)) - 1;
				ColumnProperties properties = table.getColumnById (colIndex).getProperties ();
				return properties instanceof NumberColumnProperties || properties instanceof DecimalColumnProperties;
			}
			else if ("CONSTANT".equals (type))
			{
				try
				{
					Double.parseDouble(value);
					return true;
				}
				catch (NumberFormatException e)
				{
					// not a numeric constant
				}
				return false;
			}
			return true;
		}
		catch (Exception e)
		{
			return true;
		}
	}
	
	/**
	 * Fallback mapping from the broad DataType to a type name, used only when columnJSON found no
	 * name; any unmapped type becomes SINGLE_LINE.
	 */
	private static String getTypeName (ColumnProperties properties)
	{
		DataType type = properties.getType ();
		if (type==DataType.BOOLEAN)
		{
			return "DECISION_BOX";
		}
		if (type==DataType.TEXT)
		{
			return "SINGLE_LINE";
		}
		if(type == DataType.DATE)
		{
			return "DATE";
		}
		if(type == DataType.DATE_TIME)
		{
			return "DATE_TIME";
		}
		if (type==DataType.NUMBER)
		{
			return "NUMBER";
		}
		if (type==DataType.DECIMAL)
		{
			return "DECIMAL";
		}
		return "SINGLE_LINE";
	}

	/**
	 * All rule fields are written unconditionally, together with the owning column index under
	 * "col".
	 */
	private JSONObject getDataValidationJSON (int col, ValidationRule validationRule)
	{
		JSONObject rule = new JSONObject();
		rule.put("opr", validationRule.getOperator());
		rule.put(ColumnJSONKeys.COLUMN_INDEX_INT, col);
		rule.put("hmsg", validationRule.getHintMsg());
		rule.put("msg", validationRule.getErrMsg());
		rule.put("type", validationRule.getType());
		rule.put("stop", validationRule.isStop());
		rule.put("val1", validationRule.getVal1());
		rule.put("val2", validationRule.getVal2());
		return rule;
	}
	
	/**
	 * Wraps every rule of one column in an object holding the column index and a "cfarray" list.
	 */
	private JSONObject getConditionalFormatRules (int col, ArrayList <ConditionalFormatRule> formatRules)
	{
		JSONObject rulesJSON = new JSONObject ();
		JSONArray rules = new JSONArray ();
		for (ConditionalFormatRule formatRule : formatRules)
		{
			JSONObject rule = getConditionalFormatRule (formatRule);
			if (rule!=null)
			{
				rules.put (rule);
			}
		}
		rulesJSON.put (ColumnJSONKeys.COLUMN_INDEX_INT, col);
		rulesJSON.put ("cfarray", rules);
		return rulesJSON;
	}
	
	private JSONObject getConditionalFormatRule (ConditionalFormatRule formatRule)
	{
		JSONObject rule = new JSONObject ();
		rule.put ("operator", formatRule.getOperator ());
		rule.put ("timeperiod", formatRule.getTimePeriod ());
		rule.put ("text", formatRule.getText ());
		rule.put ("hint", formatRule.getHintText ());
		rule.put ("type", formatRule.getType ());
		rule.put ("formula1", formatRule.getFormula1 ());
		rule.put ("formula2", formatRule.getFormula2 ());
		
		JSONObject style = new JSONObject ();
		style.put ("bgcolor", formatRule.getBgColor ());
		style.put ("fontcolor", formatRule.getFontColor ());
		style.put ("isbold", formatRule.isBold ());
		style.put ("isstrikethrough", formatRule.isStrikethrough ());
		style.put ("isitalics", formatRule.isItalics ());
		// Font flags and colours are nested under "style", separate from the rule's condition
		// fields.
		style.put ("isunderlined", formatRule.getUnderlined ());
		
		rule.put ("style", style);
		return rule;
	}
	
	/**
	 * Style flags are added only when true, whereas both colours are always written.
	 */
	private JSONObject getColumnFormatJSON (int col, ColumnFormat format)
	{
		JSONObject formatJSON = new JSONObject ();
		formatJSON.put (ColumnJSONKeys.COLUMN_INDEX_INT, col);
		if (format.isBold ())
		{
			formatJSON.put ("isbold", true);
		}
		if (format.isItalics ())
		{
			formatJSON.put ("isitalics", true);
		}
		if (format.isStrikeThrough ())
		{
			formatJSON.put ("isstrikethrough", true);
		}
		if (format.isUnderlined ())
		{
			formatJSON.put ("isunderlined", true);
		}
		formatJSON.put ("bgcolor", format.getBgColor ());
		formatJSON.put ("fontcolor", format.getFontColor ());
		return formatJSON;
	}
	
	/**
	 * Describes the parent column a lookup points to, by index, name and a range of group index,
	 * table index and table name, with optional dependant pairs and display columns.
	 */
	public JSONObject getLookupJSON (ColumnImpl column)
	{
		ColumnImpl parentColumn = column.getLookupColumn ();
		JSONObject lookup = new JSONObject ();
		lookup.put ("colNo", parentColumn.getColumnIndex ());
		lookup.put (ColumnJSONKeys.COL_NM_STR, parentColumn.getName ());
		lookup.put ("range", new JSONObject ().put ("sid", parentColumn.getTable ().getGroupIndex ()).put ("tid", parentColumn.getTable ().getTableIndex ()).put ("sn", parentColumn.getTable ().getName ()));
		lookup.put ("single_select", true);
		lookup.put ("boundToName", column.getBoundColumnName ());
		Relationship relationship = column.getRelationship ();
		if (relationship!=null)
		{
			// Each dependant becomes a child/parent pair of column indexes; the array is attached
			// only if it ends up non-empty.
			Set <Relationship> dependants = relationship.getDependants ();
			if (dependants!=null)
			{
				JSONArray dependantsArray = new JSONArray ();
				for (Relationship dependant : dependants)
				{
					JSONObject dependantJSON = new JSONObject ();
					dependantJSON.put ("c", dependant.getChild ().getColumnIndex ());
					dependantJSON.put ("p", dependant.getParent ().getColumnIndex ());
					dependantsArray.put (dependantJSON);
				}
				if (dependantsArray.length ()>0)
				{
					lookup.put ("dependants", dependantsArray);
				}
			}
			// Display column indexes are copied as given and attached only when there is at least
			// one.
			ArrayList <Integer> displayColumnsList = relationship.getDisplayColumns ();
			if (displayColumnsList!=null)
			{
				JSONArray showCols = new JSONArray ();
				for (Integer index : displayColumnsList)
				{
					showCols.put (index);
				}
				if (showCols.length ()>0)
				{
					lookup.put ("showCols", showCols);
				}
			}
		}
		return lookup;
	}
	
	/**
	 * Same subclass dispatch as columnJSON, but with no lookup override and no DataType fallback,
	 * so it can return null when a sub-type helper finds no match.
	 */
	public static String getTypeNameString (ColumnProperties properties)
	{
		if (properties instanceof StringColumnProperties)
		{
			return getStringTypeName ((StringColumnProperties) properties);
		}
		else if (properties instanceof NumberColumnProperties)
		{
			return getNumberTypeName ((NumberColumnProperties) properties);
		}
		else if (properties instanceof DecimalColumnProperties)
		{
			return getDecimalTypeName ((DecimalColumnProperties) properties);
		}
		else if (properties instanceof DateColumnProperties)
		{
			return getDateTypeName ((DateColumnProperties) properties);
		}
		return "SINGLE_LINE";
	}
	
	private static String getStringTypeName (StringColumnProperties properties)
	{
		// Enum.valueOf throws IllegalArgumentException if the stored type name is not a StringType
		// constant; valid names not listed below map to SINGLE_LINE.
		StringType stringType = StringType.valueOf (properties.getTypeName ());
		if (stringType==StringType.DROPDOWN)
		{
			return "DROP_DOWN";
		}
		if (stringType==StringType.RADIO_BUTTON)
		{
			return "RADIO_BUTTON";
		}
		if (stringType==StringType.MULTI_SELECT_LIST)
		{
			return "MULTI_SELECT_LIST";
		}
		if (stringType==StringType.MULTI_LINE)
		{
			return "MULTI_LINE";
		}
		if (stringType==StringType.RICH_TEXT)
		{
			return "RICH_TEXT";
		}
		if (stringType==StringType.URL)
		{
			return "URL";
		}
		if (stringType==StringType.EMAIL)
		{
			return "EMAIL";
		}
		if (stringType==StringType.ADDRESS)
		{
			return "ADDRESS";
		}
		if (stringType==StringType.PHONE_NUMBER)
		{
			return "PHONE_NUMBER";
		}
		if (stringType==StringType.NAME)
		{
			return "NAME";
		}
		return "SINGLE_LINE";
	}
	
	private static String getDateTypeName (DateColumnProperties properties)
	{
		DateType dateType = DateType.valueOf (properties.getTypeName ());
		if (dateType==DateType.DATE)
		{
			return "DATE";
		}
		if (dateType==DateType.DATE_TIME)
		{
			return "DATE_TIME";
		}
		if (dateType==DateType.TIME)
		{
			return "TIME";
		}
		// Mixed date-time columns are reported with the same name as plain date-time columns.
		if (dateType==DateType.DATE_TIME_MIXED)
		{
			return "DATE_TIME";
		}
		return null;
	}
	
	private static String getNumberTypeName (NumberColumnProperties properties)
	{
		NumericType numericType = NumericType.valueOf (properties.getTypeName ());
		if (numericType==NumericType.NUMBER)
		{
			return "NUMBER";
		}
		// Auto-number columns share the NUMBER type name; columnJSON marks them apart only through
		// the "start" key.
		if (numericType==NumericType.AUTO_NUMBER)
		{
			return "NUMBER";
		}
		return null;
	}
	
	private static String getDecimalTypeName (DecimalColumnProperties properties)
	{
		NumericType numericType = NumericType.valueOf (properties.getTypeName ());
		if (numericType==NumericType.DECIMAL)
		{
			return "DECIMAL";
		}
		if (numericType==NumericType.PERCENT)
		{
			return "PERCENT";
		}
		if (numericType==NumericType.CURRENCY)
		{
			return "CURRENCY";
		}
		return null;
	}
	
	/**
	 * Each relationship becomes a "p" and a "c" object holding the sid, tid and column index of
	 * its parent and child columns.
	 */
	private JSONArray getRelationshipsJSON (List <Relationship> relationships)
	{
		JSONArray relationshipsArr = new JSONArray ();
		for (Relationship relationship : relationships)
		{
			JSONObject relationshipJSON = new JSONObject ();
			JSONObject parent = new JSONObject ();
			parent.put ("sid", relationship.getParent ().getTable ().getGroupIndex ());
			parent.put ("tid", relationship.getParent ().getTable ().getTableIndex ());
			parent.put (ColumnJSONKeys.COLUMN_INDEX_INT, relationship.getParent ().getColumnIndex ());
			JSONObject child = new JSONObject ();
			child.put ("sid", relationship.getChild ().getTable ().getGroupIndex ());
			child.put ("tid", relationship.getChild ().getTable ().getTableIndex ());
			child.put (ColumnJSONKeys.COLUMN_INDEX_INT, relationship.getChild ().getColumnIndex ());
			relationshipJSON.put ("p", parent);
			relationshipJSON.put ("c", child);
			relationshipsArr.put (relationshipJSON);
		}
		return relationshipsArr;
	}
}
