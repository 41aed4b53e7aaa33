/*
 * Infers a column's schema properties from its values and stores them on the column. Unless a type
 * is passed in, the first non-blank display value picks a primitive type, and the column's
 * iterator is then reopened so the chosen sub-analyser sees every value. Text columns go to
 * StringColumnAnalyser, which may still detect numbers, and numeric columns go to
 * NumericColumnAnalyser. Dates, date-times and booleans map straight to properties, and anything
 * left becomes single-line text.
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
import com.zoho.sheet2app.validator.ValidatorUtils;
import com.zoho.sheet2app.validator.datetime.DateFormats;

import java.util.Iterator;

public class ColumnAnalyser {
	private ColumnImpl columnImpl;
	private Iterator<Value> columnIterator;
	private DataType type;
	/**
	 * Day, month and year orders are tried in turn, and each name is passed to
	 * DateFormats.valueOf.
	 */
	private static String[] dateFormats = { "DMY", "DYM", "MDY", "MYD", "YMD", "YDM" };

	public ColumnAnalyser(ColumnImpl columnImpl) throws Exception {
		this.columnImpl = columnImpl;
		this.columnIterator = columnImpl.iterator();
		getColumnProperties();
	}

	/**
	 * If type is null, the given iterator is still used for inference, but analysis then reads a
	 * fresh iterator from the column.
	 */
	public ColumnAnalyser(ColumnImpl columnImpl, Iterator<Value> columnIterator, DataType type) throws Exception {
		this.columnImpl = columnImpl;
		this.columnIterator = columnIterator;
		this.type = type;
		getColumnProperties();
	}

	/**
	 * Only the first non-blank value decides; if there is none, type stays null and the column
	 * falls through to single-line text.
	 */
	private void getPrimitiveType() {
		while (columnIterator.hasNext()) {
			Value value = columnIterator.next();
			if (value != null && value.getDisplayValue().trim().length() != 0) {
				type = getType(value.getDisplayValue());
				break;
			}
		}
	}

	/**
	 * Checks run in a fixed order: anything Double accepts, such as "42" or "3.5", is DECIMAL, so
	 * whole numbers also reach the numeric branch; otherwise each date order is tried before any
	 * date-time order, and TEXT is the default.
	 */
	private static DataType getType(String value) {
		try {
			Double.valueOf(value);
			return DataType.DECIMAL;
		} catch (Exception e) {
			for (int i = 0; i < dateFormats.length; i++) {
				if (ValidatorUtils.isValidDate(value, DateFormats.valueOf(dateFormats[i]))) {
					return DataType.DATE;
				}
			}
			for (int i = 0; i < dateFormats.length; i++) {
				if (ValidatorUtils.isValidDateTime(value, DateFormats.valueOf(dateFormats[i]))) {
					return DataType.DATE_TIME;
				}
			}
		}
		return DataType.TEXT;
	}

	private void getColumnProperties() throws Exception {
		if (type == null) {
			getPrimitiveType();
			columnIterator = columnImpl.iterator();
		}
		ColumnProperties properties = null;
		if (type == DataType.TEXT) {
			// After type inference the sub-analysers read the column again from its first value.
			StringColumnAnalyser strAnalyser = new StringColumnAnalyser(columnIterator);
			strAnalyser.setAnalyseNumericText(true);
			if (strAnalyser.getType() != null) {
				properties = new StringColumnProperties(strAnalyser.getType());
			} else if (strAnalyser.getNumericType() != null) {
				NumericType numberType = strAnalyser.getNumericType();
				if (numberType == NumericType.NUMBER) {
					properties = new NumberColumnProperties(numberType);
				} else if (numberType == NumericType.DECIMAL) {
					properties = new DecimalColumnProperties(numberType);
					((DecimalColumnProperties) properties).setNoOfDecimals(strAnalyser.getNoOfDecimals());
				}
			}

		} else if (type == DataType.NUMBER || type == DataType.DECIMAL) {
			NumericColumnAnalyser numAnalyser = new NumericColumnAnalyser(columnIterator);
			// A null type means some value failed to parse as a number within range, so the column
			// is treated as text.
			if (numAnalyser.getType() == null) {
				properties = new ColumnProperties(DataType.TEXT);
			} else if (numAnalyser.isAutoNumber()) {
				NumberColumnProperties numProperties = new NumberColumnProperties(NumericType.AUTO_NUMBER);
				numProperties.setAutoNumber(true);
				// The start number is narrowed from long to int.
				numProperties.setStartNumber((int) numAnalyser.getStartNumber());
				properties = numProperties;
			} else if (numAnalyser.isWholeNumber()) {
				columnImpl.setPossibleParent(true);
			} else if (numAnalyser.getType() == NumericType.DECIMAL) {
				if (numAnalyser.getNoOfDecimals() > 0) {
					DecimalColumnProperties temp = new DecimalColumnProperties(NumericType.DECIMAL);
					temp.setNoOfDecimals(numAnalyser.getNoOfDecimals());
					properties = temp;
				} else {
					NumberColumnProperties temp = new NumberColumnProperties(NumericType.NUMBER);
					properties = temp;
				}
			} else {
				// Reached by numbers with no counted fraction digits, such as "1e3" in exponent
				// form, which is neither a whole number nor counted as having decimals.
				properties = new ColumnProperties(DataType.NUMBER);
			}
		} else if (type == DataType.DATE) {
			properties = new DateColumnProperties(DateType.DATE, null);
		} else if (type == DataType.DATE_TIME) {
			properties = new DateColumnProperties(DateType.DATE_TIME, null);
		} else if (type == DataType.BOOLEAN) {
			properties = new BooleanColumnProperties(BooleanType.DECISION_BOX);
		}

		// Covers TIME, MIXED, a null type and any branch above that set nothing.
		if (properties == null) {
			properties = new StringColumnProperties(StringType.SINGLE_LINE);
		}
		columnImpl.setProperties(properties);
	}
}
