/*
 * Infers, in one pass over a column's values, what kind of text field the column holds:
 * multi-line, email, URL, a numeric or date/time type, a boolean, or an enumeration such as
 * dropdown, radio button or multi-select. getType runs the analysis. iterate scans up to 10000
 * non-blank values, testing the first ten for email and URL shape and the rest for numbers, dates
 * and times, while addToBuffer tallies trimmed distinct values. When no numeric or date type is
 * found, analyseForEnumeration decides the type from those tallies. The setters for numeric, date
 * and trailing-zero handling must be called before getType, and the other getters are meaningful
 * only after it.
 */
package com.zoho.sheet2app.application.schema.column.analyser;

import com.zoho.sheet2app.application.schema.Value;
import com.zoho.sheet2app.application.schema.column.properties.type.BooleanType;
import com.zoho.sheet2app.application.schema.column.properties.type.DateType;
import com.zoho.sheet2app.application.schema.column.properties.type.NumericType;
import com.zoho.sheet2app.application.schema.column.properties.type.StringType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

public class StringColumnAnalyser {

	private Iterator<Value> columnIterator;

	private StringType stringType;
	private NumericType numericType;
	private DateType dateType;
	private BooleanType booleanType;
	/**
	 * Largest count of digits after the decimal point among the decimal values seen.
	 */
	private int noOfDecimals = 0;
	private String initialValue;
	//uniques mapped to counts
	private HashMap<String, Integer> buffer = new HashMap<String, Integer>();
	private static final int MAX_BUFFER_SIZE = 10000;
	/**
	 * Set once the buffer reaches its size limit, and never cleared.
	 */
	private boolean bufferFull = false;
	private int noOfUniques = 0;
	/**
	 * Occurrences stored in the buffer. This is the base for the 70% enumeration cut-off.
	 */
	private int totalNoOfValues = 0;
	private int csvCount = 0;
	public static final int MAX_SINGLELINE_LENGTH = 255;
	/**
	 * Analysis switches that must be set before getType. iterate turns the numeric and date
	 * switches off when a value fails their test.
	 */
	private boolean analyseNumericText;
	private boolean analyseDateText;
	private boolean stripTrailingZeroes;
	
	/**
	 * Number of leading counted values that are examined for email and URL shape.
	 */
	private static final int SAMPLE_SIZE = 10;

	public StringColumnAnalyser(Iterator<Value> columnIterator) {
		this.columnIterator = columnIterator;
	}

	/**
	 * Scans only while no string, numeric or date type has been found, so a second call never
	 * rescans the consumed iterator. When the column was classed as numeric or date, iterate
	 * returns null, and the result must then be read from getNumericType or getDateType.
	 */
	public StringType getType() {

		if(stringType == null && numericType == null && dateType == null) {
			stringType = iterate();
		}
		return stringType;
	}
	
	public NumericType getNumericType() {
		return numericType;
	}

	public DateType getDateType() {
		return dateType;
	}

	public BooleanType getBooleanType() {
		return booleanType;
	}

	private StringType iterate() {

		int emailCount = 0, urlCount = 0, phoneCount = 0;
		int dateCount = 0, dateTimeCount = 0, timeCount = 0;
		int analysedCount = 0;
		int decimalTextCount = 0, numberTextCount = 0;
		boolean analyseNumberText = true;
		boolean analyseTimeText = analyseDateText;
		boolean analyseDateTimeText = analyseDateText;
		// Blank or whitespace-only values are skipped and not counted.
		outer : while(columnIterator.hasNext() && analysedCount < MAX_BUFFER_SIZE) {

			Value value = columnIterator.next();
			String displayValue = value.getDisplayValue();
			if(displayValue == null || displayValue.trim().length() == 0) {
				continue;
			}
			analysedCount++;
			// A single value with a line break or over 255 characters makes the whole column
			// multi-line and ends the scan at once.
			if(displayValue.contains("\n") || displayValue.length() > MAX_SINGLELINE_LENGTH) {
				stringType = StringType.MULTI_LINE;
				buffer.clear();
				return stringType;
			}
			// Values that match email or URL are not added to the buffer.
			if(analysedCount <= SAMPLE_SIZE && DataTypeAnalyserUtils.isEmail(displayValue)) {
				emailCount++;
			} else if(analysedCount <= SAMPLE_SIZE && DataTypeAnalyserUtils.isURL(displayValue)) {
				urlCount++;
			} else {
				// Once any email or URL has been seen, later values skip the numeric and date
				// tests and only go into the buffer.
				if(emailCount == 0 && urlCount == 0) {
					if(analyseNumericText) {
						String cellValue = value.getActualValue();
						Matcher numberMatcher = DataTypeAnalyserUtils.NUMBER_PATTERN.matcher(cellValue);
						if(numberMatcher.matches()) {
							// A plus sign with no exponent, or a leading zero with no point such
							// as 007, switches numeric analysis off for the rest of the column and
							// resets its counts. That value is not buffered.
							if(((cellValue.contains("+") && !(cellValue.contains("e") || cellValue.contains("E")) ) || 
									(cellValue.length() > 1 && cellValue.startsWith("0") && !cellValue.contains(".")) )) {
								analyseNumericText = false;
								decimalTextCount = numberTextCount = 0;
								continue;
							}
							if (analyseNumberText && DataTypeAnalyserUtils.isValidNumericString(cellValue)) {
								numberTextCount++;
								addToBuffer(displayValue);
								continue;
							}
							String decimalValue = null;
							// Integers count as number text only until the first decimal is seen.
							// After that they go through this decimal path.
							if ((decimalValue = DataTypeAnalyserUtils.getValidDecimalString(cellValue, stripTrailingZeroes)) != null) {
								decimalTextCount++;
								int dec_pos = decimalValue.indexOf(".");
								if(dec_pos != -1) {
									// Counts the digits after the point in the returned string.
									// For example, 12.375 gives 6 - 2 - 1 = 3.
									int count = decimalValue.length() - dec_pos - 1;
									if(count > noOfDecimals) {
										noOfDecimals = count;
									}
								}
								if(analyseNumberText) {
									analyseNumberText = false;
								}
								// Numeric values skip the sample check below.
								addToBuffer(displayValue);
								continue outer;
							}
							// A value that matches the number pattern but is neither valid form
							// also disables numeric analysis, then goes on to the date tests.
							analyseNumericText = false;
							decimalTextCount = numberTextCount = 0;
						} else {
							analyseNumericText = false;
							decimalTextCount = numberTextCount = 0;
						}
					}
					if(analyseDateText || analyseDateTimeText) {
						boolean isDate = false;
						boolean isDateTime = false;
						if (isDate = DataTypeAnalyserUtils.isValidDate(displayValue)) {
							dateCount++;
						} else if (isDateTime = DataTypeAnalyserUtils.isValidDateTime(displayValue)) {
							dateTimeCount++;
						}
						// One value that is neither a date nor a date-time stops date analysis for
						// good and clears both counts.
						if (!isDate && !isDateTime) { 
							analyseDateText = false;
							analyseDateTimeText = false;
							dateTimeCount = dateCount = 0;
						} 
					} 
					// Time analysis starts from the date setting but is switched off separately,
					// by the first value that is not a time.
					if(analyseTimeText) {
						if(DataTypeAnalyserUtils.isValidTime(displayValue)) {
							timeCount++;
						} else {
							analyseTimeText = false;
							timeCount = 0;
						}
					}
				}
				addToBuffer(displayValue);
			}
			if(analysedCount == SAMPLE_SIZE || !columnIterator.hasNext()) {
				if(emailCount == analysedCount) {
					stringType = StringType.EMAIL;
					return stringType;
				} else if(urlCount == analysedCount) {
					stringType = StringType.URL;
					return stringType;
				} else if(phoneCount == analysedCount) {
					stringType = StringType.PHONE_NUMBER;
					return stringType;
				}
			}
		}
		// Repeats the all-email or all-URL test for scans that ended without the sample check,
		// such as when the values after the last counted one are blank.
		if(analysedCount > 0) {
			if(emailCount == analysedCount) {
				stringType = StringType.EMAIL;
				return stringType;
			} else if(urlCount == analysedCount) {
				stringType = StringType.URL;
				return stringType;
			} else if(phoneCount == analysedCount) {
				stringType = StringType.PHONE_NUMBER;
				return stringType;
			}
		}
		// Numeric takes precedence over date. Decimals with no fractional digits give NUMBER.
		// Dates mixed with date-times give DATE_TIME_MIXED. In each of these branches iterate
		// returns null.
		if(decimalTextCount > 0) {
			if(noOfDecimals == 0) {
				numericType = NumericType.NUMBER;
			} else {
				numericType = NumericType.DECIMAL;
			}
		} else if(numberTextCount > 0) {
			numericType = NumericType.NUMBER;
		} else if(dateCount > 0 && dateTimeCount > 0) {
			dateType = DateType.DATE_TIME_MIXED;
		} else if(dateCount > 0) {
			dateType = DateType.DATE;
		} else if(dateTimeCount > 0) {
			dateType = DateType.DATE_TIME;
		} else if(timeCount > 0) {
			dateType = DateType.TIME;
		} else {
			// With exactly one distinct value, that value becomes the initial value.
			if(buffer.size() == 1) {
				initialValue = buffer.keySet().iterator().next();
			}
			return analyseForEnumeration();
		}
		return null;
	}
	/**
	 * Compares the distinct count with 70% of the buffered values. For 10 values, 5 uniques (5 < 7
	 * and above 3) give DROPDOWN, 3 give RADIO_BUTTON and 8 stay SINGLE_LINE. A true/false pair
	 * sets DECISION_BOX and leaves the string type as SINGLE_LINE.
	 */
	StringType analyseForEnumeration() {
		double CUT_OFF = 0.7;
		Double max = CUT_OFF * totalNoOfValues;
		int UNIQUES_BREAK_POINT = 3;
		StringType type = StringType.SINGLE_LINE;
		if(noOfUniques == 2 && isBooleanSet(buffer.keySet())) {
			booleanType = BooleanType.DECISION_BOX;
		} else if(noOfUniques < max) {
			if(noOfUniques > UNIQUES_BREAK_POINT) {
				type = StringType.DROPDOWN;
			} else if(noOfUniques <= 2) {
				if(isBooleanSet(buffer.keySet())) {
					booleanType = BooleanType.DECISION_BOX;
				} else if(noOfUniques == 1) {
					type = StringType.SINGLE_LINE;
					initialValue = buffer.keySet().iterator().next();
				} else {
					type = StringType.RADIO_BUTTON;
				}
			} else {
				type = StringType.RADIO_BUTTON;
			}

		} 
		// Runs when distinct comma-holding values number at least half of all buffered
		// occurrences, and may override the type chosen above.
		if(csvCount > 0 && csvCount >= 0.5 * totalNoOfValues) {
			//find additional uniques formed by splitting the CSV's with ,
			int uniquesBeforeSplit = noOfUniques;
			int currentNoOfUniques = uniquesBeforeSplit;
			int currentTotalNoOfVals = totalNoOfValues;
			boolean csvAdded = false;
			int duplicatePartsCount = 0, duplicatePartsAsSingleValueCount = 0;
			Map<String, Integer> tempBuffer = new HashMap<String, Integer>();
			for(Map.Entry<String, Integer> entry : buffer.entrySet()) {
				String value = entry.getKey();
				if(value.contains(",")) {
					currentNoOfUniques--; //reduce counter for CSV value added previously
					int countOfCSV = entry.getValue();
					currentTotalNoOfVals -= countOfCSV;
					// Replaces a CSV value by its parts. For example, "a,b" seen twice removes one
					// unique and two values, then adds back 2 * 2 = 4 values plus one unique for
					// each part not seen before.
					String[] parts = value.split(",");
					if(parts.length == 1) {
						continue;
					}
					for(String part : parts) {
						csvAdded = true;
						part = part.trim();
						if(!tempBuffer.containsKey(part) && !buffer.containsKey(part)) {
							tempBuffer.put(part, 1);
							currentNoOfUniques++;
						} else if(tempBuffer.containsKey(part)) {
							int count = tempBuffer.get(part);
							tempBuffer.put(part, count+1);
							duplicatePartsCount++;
						} else if(buffer.containsKey(part)) {
							int count = buffer.get(part);
							tempBuffer.put(part, count+1);
							duplicatePartsAsSingleValueCount++;
						}
					}
					currentTotalNoOfVals += (parts.length * countOfCSV);
					duplicatePartsCount = (duplicatePartsCount + duplicatePartsAsSingleValueCount) * countOfCSV;
				}
			}
			// Multi-select needs at least one part that also occurs standalone, and the split
			// uniques must stay under 70% of the new total. More than three uniques give a list;
			// otherwise checkboxes are used.
			if(csvAdded && duplicatePartsAsSingleValueCount > 0 && duplicatePartsCount > 0) {
				max = CUT_OFF * currentTotalNoOfVals;
				if(currentNoOfUniques < max) {
					if(currentNoOfUniques > UNIQUES_BREAK_POINT) {
						type = StringType.MULTI_SELECT_LIST;
					} else {
						type = StringType.MULTI_SELECT_CHECKBOX;
					}
				}
			}
		}
		return type;
	}

	/**
	 * Matches case-insensitively after trimming. An empty set yields true.
	 */
	private boolean isBooleanSet(Set<String> values) {
		String val;
		for(String value : values) {
			val = value.trim().toLowerCase();
			if(!(val.equals("true")|| val.equals("false"))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Values are trimmed first, so "a " and "a" share one count. Trimmed values of 255 or more
	 * characters are dropped. Once the map holds 10000 distinct keys, nothing further is stored or
	 * counted in totalNoOfValues.
	 */
	private boolean addToBuffer(String value) {

		if(!bufferFull && buffer.size() == MAX_BUFFER_SIZE) {
			bufferFull = true;
		}
		if(bufferFull || value == null || (value = value.trim()).length() <= 0 || value.length() >= MAX_SINGLELINE_LENGTH) {
			return false;
		} else{
			int count = 0;
			if(buffer.containsKey(value)) {
				count = buffer.get(value);
			} else {
				noOfUniques++;
				// csvCount counts distinct comma-holding values, not their occurrences.
				if(value.contains(",")) {
					csvCount++;
				}
			}
			buffer.put(value, ++count);
			totalNoOfValues++;
		}
		return true;
	}

	public boolean isAnalyseNumericText() {
		return analyseNumericText;
	}

	public void setAnalyseNumericText(boolean analyseNumericText) {
		this.analyseNumericText = analyseNumericText;
	}

	public boolean isAnalyseDateText() {
		return analyseDateText;
	}

	/**
	 * This setting also becomes the starting setting for time analysis in iterate.
	 */
	public void setAnalyseDateText(boolean analyseNumericText) {
		this.analyseDateText = analyseNumericText;
	}

	public int getNoOfDecimals() {
		return noOfDecimals;
	}

	public void setNoOfDecimals(int noOfDecimals) {
		this.noOfDecimals = noOfDecimals;
	}
	
	public String getInitialValue() {
		return initialValue;
	}

	public boolean isStripTrailingZeroes() {
		return stripTrailingZeroes;
	}

	public void setStripTrailingZeroes(boolean stripTrailingZeroes) {
		this.stripTrailingZeroes = stripTrailingZeroes;
	}
}
