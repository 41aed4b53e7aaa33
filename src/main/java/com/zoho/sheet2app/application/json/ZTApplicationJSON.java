/*
 * Builds column JSON using the type-name strings in TypeNames and renames the default sheet when
 * naming a table. columnJSON looks at the subtype of the column's properties, adds the attributes
 * for that subtype, and picks a type name through the private mappers. A lookup column replaces
 * that name, and the generic DataType mapper fills in when no name was chosen. Flags shared by all
 * types and an optional formula are added last. The formula is dropped if the inherited
 * isValidFormula rejects it, or if it is nested while allowNestedFormula is off.
 */
package com.zoho.sheet2app.application.json;

import com.zoho.sheet2app.application.json.constants.TypeNames;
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
import com.zoho.sheet2app.application.schema.impl.TableImpl;
import com.zoho.sheet2app.service.constants.SheetAppConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Variations: 
 * DataTypes and attributes
 * getTableName()
 */
public class ZTApplicationJSON extends ApplicationJSON{
	
	public ZTApplicationJSON(DatabaseImpl db) throws JSONException, Exception{
		super(db);
	}

	//Use Zoho's data type names
	@Override
	public JSONObject columnJSON(ColumnImpl column) {
		JSONObject col = new JSONObject();
		String typeName = null;
		ColumnProperties props = column.getProperties();
		if(props instanceof StringColumnProperties){
			StringColumnProperties strProps = (StringColumnProperties)props;
			// A max length of zero or less is treated as none, and no key is written.
			if(strProps.getMaxLength() > 0) col.put("maxLength", strProps.getMaxLength());
			// With org.json, putting a null value removes the key. The shared step below writes
			// the same initial value again when it is non-null.
			col.put("initial", strProps.getInitialValue());
			if(strProps.getSource() != null)	col.put("values", new JSONArray(strProps.getSource()));
			if(strProps.hasMultipleValues()) col.put("multipleValues", strProps.hasMultipleValues());
			typeName = getStringTypeName(strProps);
		}
		else if(props instanceof NumberColumnProperties){
			NumberColumnProperties numProps = (NumberColumnProperties)props;
			// Only auto-number columns carry a "start" value.
			if(numProps.isAutoNumber()) col.put("start", numProps.getStartNumber());
			typeName = getNumberTypeName(numProps);
		}
		else if(props instanceof DecimalColumnProperties){
			DecimalColumnProperties decProps = (DecimalColumnProperties)props;
			col.put("noOfDecimals", decProps.getNoOfDecimals());
			// maxLength is 10 unless there are 10 or more decimals, in which case it is 19. For
			// example, 2 decimals give 10 and 12 decimals give 19.
			int maxLength = 10;
			if(decProps.getNoOfDecimals() >= 10) maxLength = 19;
			col.put("maxLength", maxLength);
			typeName = getDecimalTypeName(decProps);
		}
		else if(props instanceof DateColumnProperties){
			DateColumnProperties dateProps = (DateColumnProperties) props;
			col.put("format", dateProps.getDateFormat());
			col.put("hasMultipleDateFormats", dateProps.hasMultipleDateFormats());
			col.put("dateOrder", dateProps.getDateOrder());
			if(dateProps.isStandardised()) col.put("isStandardised", true);
			typeName = getDateTypeName(dateProps);
		}
		
		// A lookup overrides whatever type the branches above chose. With lookup tables enabled,
		// the column becomes MULTI_SELECT_LOOKUP and carries a "lookUp" object. Otherwise it
		// becomes plain SINGLE_LINE with no lookup data.
		if(column.getLookupColumn() != null){
			if(SheetAppConstants.ENABLE_LOOKUP_TABLES){
				typeName = TypeNames.MULTI_SELECT_LOOKUP;
				col.put("lookUp", getLookupJSON(column));
			}else{
				typeName = TypeNames.SINGLE_LINE;
			}
		}
		
		// typeName is still null here when no properties branch matched, or when the date, number
		// or decimal mapper found no match.
		if(typeName == null)	typeName = getTypeName(props);
		
		col.put("col", column.getColumnIndex());
		col.put("typeName", typeName);
		// "required" and "unique" are written only when they are true, so their absence means
		// false.
		if(props.isRequired()) col.put("required", props.isRequired());
		if(props.isUnique()) col.put("unique", props.isUnique());
		if(props.getInitialValue()!=null)col.put("initial", props.getInitialValue());
		
		if(props.getFormula() != null){//Zoho format
			// The formula property is a JSON string with "formula", "tokens" and "refers".
			// getString and getJSONArray throw JSONException if a key is missing.
			JSONObject formulaJSON = new JSONObject(props.getFormula());
			boolean dropFormula = ((!allowNestedFormula) && isNestedFormula(column.getTable(),formulaJSON)) || (!isValidFormula(column.getTable(),formulaJSON));
			if(!dropFormula){
				col.put("formula", formulaJSON.getString("formula"));
				// Tokens are stored as a serialized string, while refers stays a JSON array.
				col.put("tokens", formulaJSON.getJSONArray("tokens").toString());
				col.put("refers", formulaJSON.getJSONArray("refers"));
			}
		}
		return col;
	}
	
	@Override
	public String getTableName(final TableImpl table) {
        // Only the exact name "Sheet1" is renamed. Other names, such as "sheet1", pass through
        // unchanged.
        if(table.getName().equals("Sheet1"))   return "Table1";
        return table.getName();
    }

	private static String getStringTypeName(StringColumnProperties props) {
		// Enum.valueOf throws IllegalArgumentException when the stored name is not a StringType
		// constant.
		StringType type = StringType.valueOf(props.getTypeName());
		if(type == StringType.DROPDOWN) return TypeNames.DROP_DOWN;
		// Radio buttons are sent as drop-downs. Multi-line and rich text become single line, and
		// any type not listed also becomes SINGLE_LINE.
		if(type == StringType.RADIO_BUTTON) return TypeNames.DROP_DOWN;
		if(type == StringType.MULTI_SELECT_LIST) return TypeNames.MULTI_SELECT_LIST;
		if(type == StringType.MULTI_LINE) return TypeNames.SINGLE_LINE;
		if(type == StringType.RICH_TEXT) return TypeNames.SINGLE_LINE;
		if(type == StringType.URL) return TypeNames.URL;
		if(type == StringType.EMAIL) return TypeNames.EMAIL;
		if(type == StringType.ADDRESS) return TypeNames.ADDRESS;
		if(type == StringType.PHONE_NUMBER) return TypeNames.PHONE_NUMBER;
		if(type == StringType.NAME) return TypeNames.NAME;
		if(type == StringType.MULTI_SELECT_CHECKBOX) return TypeNames.MULTI_SELECT_LIST;
		return TypeNames.SINGLE_LINE;
	}

	private static String getDateTypeName(DateColumnProperties props) {
		DateType type = DateType.valueOf(props.getTypeName());
		// DATE, DATE_TIME and DATE_TIME_MIXED all map to DATE. Any other type returns null, which
		// leaves the choice to getTypeName.
		if(type == DateType.DATE) return TypeNames.DATE;
		if(type == DateType.DATE_TIME) return TypeNames.DATE;
		if(type == DateType.TIME) return TypeNames.TIME;
		if(type == DateType.DATE_TIME_MIXED) return TypeNames.DATE;
		return null;
	}
	
	private static String getNumberTypeName(NumberColumnProperties props) {
		NumericType type = NumericType.valueOf(props.getTypeName());
		// Plain and auto-number columns both map to DECIMAL. Other numeric types return null.
		if(type == NumericType.NUMBER) return TypeNames.DECIMAL;
		if(type == NumericType.AUTO_NUMBER) return TypeNames.DECIMAL;
		return null;
	}
	
	
	private  static String getDecimalTypeName(DecimalColumnProperties props) {
		NumericType type = NumericType.valueOf(props.getTypeName());
		// DECIMAL, PERCENT and CURRENCY keep their own names. Any other type returns null.
		if(type == NumericType.DECIMAL) return TypeNames.DECIMAL;
		if(type == NumericType.PERCENT) return TypeNames.PERCENT;
		if(type == NumericType.CURRENCY) return TypeNames.CURRENCY;
		return null;
	}
	
	private static String getTypeName(ColumnProperties props){
		DataType type = props.getType();
		// This is a fallback keyed on the DataType. Here NUMBER and DECIMAL both map to NUMBER,
		// while the numeric mappers above return DECIMAL for number columns.
		if(type == DataType.BOOLEAN) return TypeNames.DECISION_BOX;
		if(type == DataType.TEXT) return TypeNames.SINGLE_LINE;
		if(type == DataType.DATE) return TypeNames.DATE;
		if(type == DataType.DATE_TIME) return TypeNames.DATE;
		if(type == DataType.NUMBER) return TypeNames.NUMBER;
		if(type == DataType.DECIMAL) return TypeNames.NUMBER;
		return TypeNames.SINGLE_LINE;
	}
}
