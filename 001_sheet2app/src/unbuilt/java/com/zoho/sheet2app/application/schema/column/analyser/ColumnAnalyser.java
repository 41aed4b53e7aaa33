/*
 * Infers the field type of one spreadsheet column and stores the resulting ColumnProperties on
 * that column. Unless a type is passed in, the first non-empty value is classified as decimal,
 * date, date-time or text. The iterator is then replaced by a fresh one, and a type-specific
 * analyser reads the values to refine the choice. Both constructors run the whole analysis, so the
 * column's properties are set as soon as the object exists.
 */
package com.zoho.sheet2app.application.schema.column.analyser;

import com.zoho.sheet2app.application.schema.DataType;
import com.zoho.sheet2app.application.schema.Value;
import com.zoho.sheet2app.application.schema.column.properties.BooleanColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.ColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.DateColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.DecimalColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.NumberColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.StringColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.type.BooleanType;
import com.zoho.sheet2app.application.schema.column.properties.type.DateType;
import com.zoho.sheet2app.application.schema.column.properties.type.NumericType;
import com.zoho.sheet2app.application.schema.column.properties.type.StringType;
import com.zoho.sheet2app.application.schema.impl.ColumnImpl;
import com.zoho.sheet2app.cstore.column.validator.DateFormats;
import com.zoho.sheet2app.cstore.column.validator.ValidatorUtils;

import java.util.Iterator;

/**
 *Analyzes the first non-empty value of the column to get its primitive type,
 *then analyses the remaining values to get the column properties.
 */
public class ColumnAnalyser{

	private ColumnImpl columnImpl;
	
	private Iterator<Value> columnIterator;
	
	private DataType type;
	
	/**
	 * Order matters here. getType tries these names in this sequence through DateFormats.valueOf
	 * and returns on the first one that accepts the value.
	 */
	private static String[] dateFormats = {"DMY", "DYM", "MDY", "MYD", "YMD", "YDM"};

	public ColumnAnalyser(ColumnImpl columnImpl) throws Exception {
		super();
		this.columnImpl = columnImpl;
		this.columnIterator = columnImpl.iterator();
		
		this.getColumnProperties();
	}
	
	/**
	 * When a type is supplied, no first-value probe happens and the given iterator is used as it
	 * is, so the caller decides which values the analysers see.
	 */
	public ColumnAnalyser(ColumnImpl columnImpl, 
			Iterator<Value> columnIterator, DataType type) throws Exception {
		super();
		this.columnImpl = columnImpl;
		this.columnIterator = columnIterator;
		this.type = type;
		
		this.getColumnProperties();
	}

	/**
	 * Get primitive data type of the first non-empty value, 
	 * skipping empty values.
	 */
	private void getPrimitiveType(){
		// The first non-empty value is consumed here, and the column is then read again from its
		// start. If all values are empty, type stays null and the column falls back to SINGLE_LINE.
		while(this.columnIterator.hasNext()){
			Value value = this.columnIterator.next();
			if(value != null && value.getDisplayValue().trim().length() != 0){
				this.type = getType(value.getDisplayValue());
				break;
			}
		}
	}
	
	/**
	 * Anything Double.valueOf parses counts as DECIMAL, so "42" and "1e3" both give DECIMAL, and
	 * this method never returns NUMBER or BOOLEAN. Only when parsing throws are the six date
	 * orders tried, then the six date-time orders, with TEXT as the fallback.
	 */
	private static DataType getType(String value){
		try{
			Double.valueOf(value);
			return DataType.DECIMAL;
		}
		catch(Exception e){
			for(int i=0 ; i<dateFormats.length ; i++){
				if(ValidatorUtils.isValidDate(value, DateFormats.valueOf(dateFormats[i]))){
					return DataType.DATE;
				}
			}
			for(int i=0 ; i<dateFormats.length ; i++){
				if(ValidatorUtils.isValidDateTime(value, DateFormats.valueOf(dateFormats[i]))){
					return DataType.DATE_TIME;
				}
			}
			return DataType.TEXT;
		}
	}
	
	private void getColumnProperties() throws Exception {
		if(this.type == null){
			this.getPrimitiveType();
			// The probe consumed values, so a new iterator from the column lets the analysers see
			// every value, including the first non-empty one.
			this.columnIterator = this.columnImpl.iterator();
		}
		ColumnProperties properties = null;
		// Text values may still turn out to be numeric. If the string analyser reports neither a
		// string type nor a numeric type, properties stays null and the SINGLE_LINE default below
		// applies.
		if(this.type == DataType.TEXT)
		{
			StringColumnAnalyser strAnalyser = new StringColumnAnalyser(this.columnIterator);
			strAnalyser.setAnalyseNumericText(true);
			
			if(strAnalyser.getType() != null){
				properties = 
						new StringColumnProperties(strAnalyser.getType());
				
			}else if(strAnalyser.getNumericType() != null){
				NumericType numberType = strAnalyser.getNumericType();
				if(numberType == NumericType.NUMBER){
					properties = 
							new NumberColumnProperties(numberType);
				}else if(numberType == NumericType.DECIMAL){
					properties = 
							new DecimalColumnProperties(numberType);
					((DecimalColumnProperties)properties).setNoOfDecimals(strAnalyser.getNoOfDecimals());
				}
			}
		}
		else if(this.type == DataType.NUMBER || this.type == DataType.DECIMAL){
			// NUMBER arrives only through the second constructor. A null numeric type gives plain
			// TEXT properties, and auto-numbering is checked before the other cases. A
			// whole-number column is only flagged as a possible parent and assigns no properties,
			// so the SINGLE_LINE default below is stored for it.
			NumericColumnAnalyser numAnalyser = new NumericColumnAnalyser(this.columnIterator);
			
			if(numAnalyser.getType() == null){
				properties = new ColumnProperties(DataType.TEXT);
			}else if(numAnalyser.isAutoNumber()){
				NumberColumnProperties numProperties = 
						new NumberColumnProperties(NumericType.AUTO_NUMBER);
				numProperties.setAutoNumber(true);
				numProperties.setStartNumber((int) numAnalyser.getStartNumber());
				properties = numProperties;
			}else if(numAnalyser.isWholeNumber()){
				//Marking the column as possible parent....
				this.columnImpl.setPossibleParent(true);
			}else if(numAnalyser.getType() == NumericType.DECIMAL){
				// When the analyser reports zero decimals, the column is stored as NUMBER instead
				// of DECIMAL.
				if(numAnalyser.getNoOfDecimals() > 0){
					DecimalColumnProperties temp = new DecimalColumnProperties(NumericType.DECIMAL);
					temp.setNoOfDecimals(numAnalyser.getNoOfDecimals());
					properties = temp;
				}
				else{
					NumberColumnProperties temp = new NumberColumnProperties(NumericType.NUMBER);
					properties = temp;
				}
			}else{
				properties = new ColumnProperties(DataType.NUMBER);
			}
		}else if(this.type == DataType.DATE){
			properties = new DateColumnProperties(DateType.DATE, null) ;
		}else if(this.type == DataType.DATE_TIME){
			properties = new DateColumnProperties(DateType.DATE_TIME, null);
		}else if(this.type == DataType.BOOLEAN ){
			// getType never yields BOOLEAN, so this branch runs only when the second constructor
			// is given that type.
			properties = new BooleanColumnProperties(BooleanType.DECISION_BOX);
		}
		
		// This also covers a column with no non-empty value, where type stays null and no branch
		// above matches.
		if(properties == null){
			properties = new StringColumnProperties(StringType.SINGLE_LINE);
		}
		this.columnImpl.setProperties(properties);
	}
}
