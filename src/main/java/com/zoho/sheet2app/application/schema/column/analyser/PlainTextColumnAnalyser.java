/*
 * Derives column properties from the column's text by running a StringColumnAnalyser with numeric
 * and date detection turned on, then stores the result on the column from the constructor.
 * Detected kinds are tried in order: number, then date, then a decision-box boolean. Otherwise the
 * column gets a string type along with any suggested initial value.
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

public class PlainTextColumnAnalyser {
	private ColumnProperties properties = null;
	private ColumnImpl columnImpl;
	private boolean stripTrailingZeroes;

	public PlainTextColumnAnalyser(ColumnImpl columnImpl) throws Exception {
		this.columnImpl = columnImpl;
		_analyse();
		// Properties are never null here, because _analyse ends with a single-line fallback.
		columnImpl.setProperties(properties);
	}

	private void _analyse() throws Exception {
		StringColumnAnalyser strAnalyser = new StringColumnAnalyser(columnImpl.iterator());
		strAnalyser.setAnalyseNumericText(true);
		strAnalyser.setAnalyseDateText(true);
		strAnalyser.setStripTrailingZeroes(stripTrailingZeroes);
		StringType stringType = strAnalyser.getType();
		// Because it is checked first, a numeric result wins even if the string analyser also
		// reports a date or boolean.
		if (strAnalyser.getNumericType() != null) {
			NumericType numberType = strAnalyser.getNumericType();
			if (numberType == NumericType.NUMBER) {
				properties = new NumberColumnProperties(numberType);
			} else if (numberType == NumericType.DECIMAL) {
				properties = new DecimalColumnProperties(numberType);
				((DecimalColumnProperties) properties).setNoOfDecimals(strAnalyser.getNoOfDecimals());
			}
		} else if (strAnalyser.getDateType() != null) {
			DateType dateType = strAnalyser.getDateType();
			properties = new DateColumnProperties(dateType, strAnalyser.getDateTimePattern());
		} else if (strAnalyser.getBooleanType() == BooleanType.DECISION_BOX) {
			properties = new BooleanColumnProperties(BooleanType.DECISION_BOX);
		} else {
			properties = new StringColumnProperties(stringType);
			// The initial value is copied only for string columns; numeric, date and boolean
			// results ignore it.
			if (strAnalyser.getInitialValue() != null) {
				properties.setInitialValue(strAnalyser.getInitialValue());
			}
		}

		// Reached only when the numeric type is neither NUMBER nor DECIMAL, since every other
		// branch assigns properties.
		if (properties == null) {
			properties = new StringColumnProperties(StringType.SINGLE_LINE);
		}
	}

	public boolean isStripTrailingZeroes() {
		return stripTrailingZeroes;
	}

	public void setStripTrailingZeroes(boolean stripTrailingZeroes) {
		this.stripTrailingZeroes = stripTrailingZeroes;
	}

}
