/*
 * Chooses properties for a column treated as plain text. It runs one StringColumnAnalyser over all
 * the values with numeric and date detection on, then stores the result on the column. The
 * constructor performs the whole analysis, so the properties are set before it returns.
 */
package com.zoho.sheet2app.application.schema.column.analyser;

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

public class PlainTextColumnAnalyser{

	private ColumnImpl columnImpl;

	private ColumnProperties properties = null;
	
	/**
	 * This is read once, by _analyse during construction, and passed on to the string analyser.
	 */
	private boolean stripTrailingZeroes;
	
	public PlainTextColumnAnalyser(ColumnImpl columnImpl) throws Exception {
		super();
		this.columnImpl = columnImpl;
		
		_analyse();
		this.columnImpl.setProperties(properties);
	}
	
	/**
	 * The checks follow a fixed precedence: a numeric type wins, then a date type, then a decision
	 * box, and only then the string type with its initial value. So a column the analyser finds
	 * numeric becomes NUMBER or DECIMAL even when a string type was also reported.
	 */
	private void _analyse() throws Exception{

		StringColumnAnalyser strAnalyser = new StringColumnAnalyser(columnImpl.iterator());
		strAnalyser.setAnalyseNumericText(true);
		strAnalyser.setAnalyseDateText(true);
		strAnalyser.setStripTrailingZeroes(stripTrailingZeroes);
		StringType stringType = strAnalyser.getType();
		if(strAnalyser.getNumericType() != null){
			NumericType numberType = strAnalyser.getNumericType();
			if(numberType == NumericType.NUMBER){
				properties = 
						new NumberColumnProperties(numberType);
			}else if(numberType == NumericType.DECIMAL){
				properties = 
						new DecimalColumnProperties(numberType);
				((DecimalColumnProperties)properties).setNoOfDecimals(strAnalyser.getNoOfDecimals());
			}
		}else if(strAnalyser.getDateType() != null){
			DateType dateType = strAnalyser.getDateType();
			properties = new DateColumnProperties(dateType, null) ;
		}else if(strAnalyser.getBooleanType() == BooleanType.DECISION_BOX){
			properties = new BooleanColumnProperties(BooleanType.DECISION_BOX);
		}else{
			properties = 
					new StringColumnProperties(stringType);
			if(strAnalyser.getInitialValue() != null){
				properties.setInitialValue(strAnalyser.getInitialValue());
			}
		}
		// This is reached when the numeric type is neither NUMBER nor DECIMAL, because that branch
		// then assigns nothing.
		if(properties == null){
			properties = new StringColumnProperties(StringType.SINGLE_LINE);
		}
	}

	/**
	 * @return the stripTrailingZeroes
	 */
	public boolean isStripTrailingZeroes() {
		return stripTrailingZeroes;
	}

	/**
	 * @param stripTrailingZeroes the stripTrailingZeroes to set
	 */
	public void setStripTrailingZeroes(boolean stripTrailingZeroes) {
		this.stripTrailingZeroes = stripTrailingZeroes;
	}
	
}
