/*
 * Scans up to 10,000 non-blank actual values once, on the first getType call, and classifies the
 * column as auto-number, whole number or decimal. Consecutive whole numbers make an auto-number. A
 * value that is neither a long nor digits followed by zero decimals switches to decimal checking,
 * where one value outside ±1E19 or one that cannot be parsed gives a null type. The other getters
 * report the flags and counts that this scan leaves, so they return defaults until getType has
 * run.
 */
package com.zoho.sheet2app.application.schema.column.analyser;

import com.zoho.sheet2app.application.schema.Value;
import com.zoho.sheet2app.application.schema.column.properties.type.NumericType;

import java.util.Iterator;

public class NumericColumnAnalyser {
	private Iterator<Value> columnIterator;
	private NumericType numericType;
	private int noOfDecimals;
	private boolean isDecimal;
	private boolean isAutoNumber;
	private long startNumber;
	private boolean isWholeNumber;
	/**
	 * Used only when counting digits after the separator; parsing itself goes through Double,
	 * which expects a dot.
	 */
	private char decimalSeparator = '.';
	private boolean analysed;
	private static final int MAX_ROWS_TO_ANALYSE = 10000;
	private static final double MAX_DOUBLE_VALUE = +1E19;
	private static final double MIN_DOUBLE_VALUE = -1E19;

	public NumericColumnAnalyser(Iterator<Value> columnIterator) {
		this.columnIterator = columnIterator;
	}

	public NumericType getType() {
		if (!analysed) {
			this.numericType = iterate();
			analysed = true;
		}
		return this.numericType;
	}

	private NumericType iterate() {
		boolean  assumeWholeNum = true;
		boolean  assumeAutoNumber = true;
		Long prevAutoNum = null;
		Long startNumber = null;
		// Auto-number example: "5","6","7" gives start 5 and stays consecutive; "5","7" fails at 7
		// because 7 != 6.
		for (int index = 0; columnIterator.hasNext() && index != MAX_ROWS_TO_ANALYSE; index++) {
			Value cellValue = columnIterator.next();
			if (cellValue != null) {
				String value = cellValue.getActualValue();
				// skip blank cells
				if (value != null && value.trim().length() != 0) {
					if (assumeWholeNum) {
						try {
							long longValue = Long.parseLong(value);
							if (assumeAutoNumber) {
								if (prevAutoNum != null) {
									if (longValue != prevAutoNum + 1) {
										assumeAutoNumber = false;
									}
								} else if (startNumber == null) {
									startNumber = longValue;
								}
								prevAutoNum = longValue;
							}
						} catch (Exception e) {
							// Texts like "4.00" keep the whole-number assumption but are not added
							// to the auto-number sequence.
							if (!DataTypeAnalyserUtils.isNumberWithDecimal(value)) {
								assumeWholeNum = false;
								assumeAutoNumber = false;
							}
						}
					}
					if (!assumeWholeNum) {
						if (!isValidDecimal(value)) {
							return null;
						}
						// For "1.25", the dot sits at index 1 in 4 characters, so 4 - 1 - 1 = 2
						// decimals; the largest count seen is kept.
						int noOfDecimalPoints = getNumberOfDecimals(value);
						if (noOfDecimalPoints > noOfDecimals) {
							this.noOfDecimals = noOfDecimalPoints;
							this.isDecimal = true;
						}
					}
				}
			}
		}
		if (startNumber != null) {
			this.startNumber = startNumber;
		}
		this.isWholeNumber = assumeWholeNum;
		this.isAutoNumber = assumeAutoNumber;
		return analyse();
	}

	public char getDecimalSeparator() {
		return decimalSeparator;
	}

	public void setDecimalSeparator(char decimalSeparator) {
		this.decimalSeparator = decimalSeparator;
	}

	private NumericType analyse() {
		if (isAutoNumber) {
			return NumericType.AUTO_NUMBER;
		}
		if (isWholeNumber) {
			return NumericType.NUMBER;
		}
		if (isDecimal()) {
			return NumericType.DECIMAL;
		}
		return NumericType.NUMBER;
	}

	private int getNumberOfDecimals(String value) {
		try {
			if (value == null || (value.contains("e") || value.contains("E"))) {
				return 0;
			}
			int decimalPosition = value.indexOf(decimalSeparator);
			// A leading separator, as in ".5", or no separator at all counts as zero decimals.
			if (decimalPosition <= 0) {
				return 0;
			}
			return value.length() - decimalPosition - 1;
		} catch (Exception e) {
			return 0;
		}
	}

	public static boolean isValidDecimal(String value) {
		try {
			double d = Double.parseDouble(value);
			if (d > MAX_DOUBLE_VALUE || d < MIN_DOUBLE_VALUE) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public int getNoOfDecimals() {
		return noOfDecimals;
	}

	public boolean isDecimal() {
		return isDecimal;
	}

	public boolean isAutoNumber() {
		return isAutoNumber;
	}

	public boolean isWholeNumber() {
		return isWholeNumber;
	}

	public long getStartNumber() {
		return startNumber;
	}

}
