/*
 * Builds the JSON for one column sent to the tables service. The type name is chosen from the
 * column's properties subclass, with that subclass's extra attributes added. A lookup column
 * overrides the type. When no type was chosen, the base DataType decides it. The common flags come
 * next, then the formula, unless the inherited nested or validity checks drop it.
 */
package com.zoho.sheet2app.external.tables;

import com.zoho.sheet2app.application.json.ApplicationJSON;
import com.zoho.sheet2app.application.schema.DataType;
import com.zoho.sheet2app.application.schema.column.properties.ColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.DateColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.DecimalColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.NumberColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.StringColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.type.DateType;
import com.zoho.sheet2app.application.schema.column.properties.type.NumericType;
import com.zoho.sheet2app.application.schema.column.properties.type.StringType;
import com.zoho.sheet2app.application.schema.impl.ColumnImpl;
import com.zoho.sheet2app.application.schema.impl.DatabaseImpl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZTApplicationJSON extends ApplicationJSON{

	
	public ZTApplicationJSON(DatabaseImpl db) throws JSONException,Exception {
		super(db);
	}

	public JSONObject columnJSON(ColumnImpl col){
		
		
		JSONObject columnJSON=new JSONObject();
		String stypename = null;
		
		ColumnProperties properties=col.getProperties();
		if(properties instanceof StringColumnProperties) 
		{
			StringColumnProperties strProperties=(StringColumnProperties)properties;
			// maxLength is written only when positive. Zero or a negative value leaves the field
			// out.
			if(strProperties.getMaxLength()>0)
			{
				columnJSON.put("maxLength",strProperties.getMaxLength());
			}
			
			// This value can be replaced later by the generic initial value. In org.json, putting
			// a null value removes the key.
			columnJSON.put("initial", strProperties.getInitialValue());
			
			if(strProperties.getSource()!=null)
			{
				columnJSON.put("values",new JSONArray(strProperties.getSource()));
			}
			stypename=getStringTypeName(strProperties);
		}
		else if(properties instanceof NumberColumnProperties)
		{
			NumberColumnProperties numProperties=(NumberColumnProperties)properties;
			
			if(numProperties.isAutoNumber())
			{
				columnJSON.put("start", numProperties.getStartNumber());
			}
			stypename=getNumberTypeName(numProperties);
		}
		else if(properties instanceof DecimalColumnProperties)
		{
			DecimalColumnProperties decProperties=(DecimalColumnProperties)properties;
			
			columnJSON.put("noOfDecimals", decProperties.getNoOfDecimals());
			
			// The maxLength depends on the number of decimals. For example, 2 decimals gives 10
			// and 12 decimals gives 19.
			int maxLen=decProperties.getNoOfDecimals()>=10?19:10;
			columnJSON.put("maxLength", maxLen);
			stypename=getDecimalTypeName(decProperties);
		}
		else if(properties instanceof DateColumnProperties)
		{
			DateColumnProperties dateProperties=(DateColumnProperties)properties;
			columnJSON.put("format", dateProperties.getDateFormat());
			if(dateProperties.isStandardised())
			{
				columnJSON.put("isStandardised", true);
			}
			stypename=getDateTypeName(dateProperties);
		}
		
		// A lookup column always becomes SINGLE_SELECT_LOOKUP, whatever type the properties gave.
		if(col.getLookupColumn()!=null)
		{
			stypename="SINGLE_SELECT_LOOKUP";
			columnJSON.put("lookUp",getLookupJSON(col));
		}
		
		// The fallback covers properties of an unlisted subclass and subtypes whose mapper
		// returned null, such as a date subtype not handled there.
		if(stypename==null)
		{
			stypename=getTypeName(properties);
		}
		
		columnJSON.put("col", col.getColumnIndex());
		columnJSON.put("typeName", stypename);
		
		// required and unique are written only when true, never as false.
		if(properties.isRequired()){
			columnJSON.put("required", properties.isRequired());
		}
		if(properties.isUnique()){
			columnJSON.put("unique", properties.isUnique());
		}
		
		if(properties.getInitialValue()!=null){
			columnJSON.put("initial",properties.getInitialValue());
		}
		
		
		
		if(properties.getFormula()!=null){
			
			JSONObject formula = new JSONObject(properties.getFormula()); 
			// When nested formulas are not allowed and the formula is nested, it is dropped. In
			// every other case it is dropped only if isValidFormula rejects it.
			boolean dropFormula = !super.allowNestedFormula  && isNestedFormula(col.getTable(), formula) ? true : ! isValidFormula(col.getTable(), formula);
			
			if(!dropFormula){
				columnJSON.put("formula", formula.getString("formula"));
				// tokens is sent as a JSON string, while refers stays an array. The formula JSON
				// must hold all three keys.
				columnJSON.put("tokens", formula.getJSONArray("tokens").toString());
				columnJSON.put("refers", formula.getJSONArray("refers"));
			}
			
		}
		
		return columnJSON;
	}
	
	
	/**
	 * valueOf throws for a type name missing from StringType. Radio buttons map to DROP_DOWN,
	 * multi-line and rich text map to SINGLE_LINE, and checkboxes map to MULTI_SELECT_LIST. Any
	 * other listed type falls to SINGLE_LINE.
	 */
	private static String getStringTypeName(StringColumnProperties properties)
	{
		StringType type=StringType.valueOf(properties.getTypeName());
		
		if(type==StringType.DROPDOWN)
		{
			return "DROP_DOWN";
		}
		if(type==StringType.RADIO_BUTTON)
		{
			return "DROP_DOWN";
		}
		if(type==StringType.MULTI_SELECT_LIST)
		{
			return "MULTI_SELECT_LIST";
		}
		if(type==StringType.MULTI_LINE)
		{
			return "SINGLE_LINE";
		}
		if(type==StringType.RICH_TEXT)
		{
			return "SINGLE_LINE";
		}
		if(type==StringType.URL)
		{
			return "URL";
		}
		if(type==StringType.EMAIL)
		{
			return "EMAIL";
		}
		if(type==StringType.ADDRESS)
		{
			return "ADDRESS";
		}
		if(type==StringType.PHONE_NUMBER)
		{
			return "PHONE_NUMBER";
		}
		if(type==StringType.NAME)
		{
			return "NAME";
		}
		if(type==StringType.MULTI_SELECT_CHECKBOX)
		{
			return "MULTI_SELECT_LIST";
		}
		return "SINGLE_LINE";
	}
	
	/**
	 * DATE, DATE_TIME and DATE_TIME_MIXED all become DATE, and TIME becomes TIME. Any other
	 * subtype returns null, so the DataType fallback decides.
	 */
	private static String getDateTypeName(DateColumnProperties properties)
	{
		DateType type=DateType.valueOf(properties.getTypeName());
		
		if(type==DateType.DATE)
		{
			return "DATE";
		}
		if(type==DateType.DATE_TIME)
		{
			return "DATE";
		}
		if(type==DateType.TIME)
		{
			return "TIME";
		}
		if(type==DateType.DATE_TIME_MIXED)
		{
			return "DATE";
		}
		return null;
	}
	
	/**
	 * Plain and auto numbers both map to NUMBER. Other numeric subtypes return null.
	 */
	private static String getNumberTypeName(NumberColumnProperties properties)
	{
		NumericType type=NumericType.valueOf(properties.getTypeName());
		
		if(type==NumericType.NUMBER)
		{
			return "NUMBER";
		}
		if(type==NumericType.AUTO_NUMBER)
		{
			return "NUMBER";
		}
		return null;
	}
	
	/**
	 * Plain decimals map to NUMBER, and percent and currency keep their own names. Other subtypes
	 * return null.
	 */
	private static String getDecimalTypeName(DecimalColumnProperties properties)
	{
		NumericType type=NumericType.valueOf(properties.getTypeName());
		
		if(type==NumericType.DECIMAL)
		{
			return "NUMBER";
		}
		if(type==NumericType.PERCENT)
		{
			return "PERCENT";
		}
		if(type==NumericType.CURRENCY)
		{
			return "CURRENCY";
		}
		
		return null;
	}

	/**
	 * Boolean maps to DECISION_BOX, dates to DATE and numbers to NUMBER. Text and every unlisted
	 * DataType map to SINGLE_LINE.
	 */
	private static String getTypeName(ColumnProperties properties) {
		String typeName = null;
		
		DataType type = properties.getType();
		
		if(type == DataType.BOOLEAN){
			typeName = "DECISION_BOX";
		}else if(type == DataType.TEXT){
			typeName = "SINGLE_LINE";
		}else if(type == DataType.DATE){
			typeName="DATE";
		}else if(type == DataType.DATE_TIME){
			typeName="DATE";
		}else if(type == DataType.NUMBER){
			typeName="NUMBER";
		}else if(type == DataType.DECIMAL){
			typeName="NUMBER";
		}
		else{
			typeName="SINGLE_LINE";
		}
		return typeName;
	}
}
