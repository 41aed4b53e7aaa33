/*
 * Infers what kind of field a column of cell values should become, reading the values once through
 * the supplied iterator. getType runs the single pass, which samples the first values for email,
 * URL, currency and percent, tracks whether the values stay numeric, date, date-time or time, and
 * counts distinct trimmed values in a buffer. The pass stores a string, numeric or date result,
 * plus a boolean result for true/false sets, so the other getters and the pattern and order
 * queries only hold data after getType. Option setters must be called before getType, because the
 * iterator is consumed and the pass runs at most once.
 */
package com.zoho.sheet2app.application.schema.column.analyser;

import com.zoho.sheet2app.application.schema.Value;
import com.zoho.sheet2app.application.schema.column.properties.type.BooleanType;
import com.zoho.sheet2app.application.schema.column.properties.type.DateType;
import com.zoho.sheet2app.application.schema.column.properties.type.NumericType;
import com.zoho.sheet2app.application.schema.column.properties.type.StringType;
import com.zoho.sheet2app.validator.ValidatorUtils;
import com.zoho.sheet2app.validator.datetime.DateConversion;
import com.zoho.sheet2app.validator.datetime.TimeConversion;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.stream.Collectors;

public class StringColumnAnalyser {

	/**
	 * Source of the column's values; consumed by the one pass in iterate.
	 */
	private Iterator<Value> columnIterator;

	private StringType stringType;
	private NumericType numericType;
	private DateType dateType;
	private BooleanType booleanType;
	/**
	 * Largest number of fraction digits seen among decimal values.
	 */
	private int noOfDecimals = 0;
	private String initialValue;
	/**
	 * Maps each trimmed distinct value to how many times it was added; capped at MAX_BUFFER_SIZE
	 * keys and used for enumeration and boolean detection.
	 */
	private HashMap<String, Integer> buffer = new HashMap<String, Integer>();

	/**
	 * Caps both the number of non-blank values fully analysed and the number of distinct values
	 * kept in the buffer.
	 */
	private static final int MAX_BUFFER_SIZE = 10000;
	/**
	 * Counts how many analysed date, date-time and time values fit each format pattern; one value
	 * may add to several patterns.
	 */
	private HashMap<String, Integer> patternMap = new HashMap<String, Integer>();
	/**
	 * Counts how many analysed date or date-time values fit each date order.
	 */
	private HashMap<String, Integer> dateOrderMap = new HashMap<String, Integer>();
	/**
	 * Once set, addToBuffer accepts nothing, not even repeats of values already counted.
	 */
	private boolean bufferFull = false;
	/**
	 * Matches runs of whitespace other than carriage return and line feed, so collapsing it keeps
	 * line breaks.
	 */
	private static final String TRIM_UNNECESSARY_REGEX = "[^\\S\\r\\n]+";

	/**
	 * Equals the number of buffer keys, since it grows only when a new key is inserted.
	 */
	private int noOfUniques = 0;

	public int getNoOfUniques() {
		return noOfUniques;
	}

	/**
	 * Counts every value the buffer accepted, repeats included; the base for the 70% enumeration
	 * cut-off.
	 */
	private int totalNoOfValues = 0;
	/**
	 * Counts distinct buffered values that contain a comma, not their occurrences.
	 */
	private int csvCount = 0;

	public static final int MAX_SINGLELINE_LENGTH = 255;
	/**
	 * Only the first this many analysed values are tested for email, URL, currency, percent and
	 * comma-separated lists.
	 */
	private static final int SAMPLE_SIZE = 10;

	/**
	 * Enables numeric detection; iterate clears it at the first value that fails.
	 */
	private boolean analyseNumericText;
	/**
	 * Enables date and date-time detection; iterate clears it at the first value that is neither.
	 */
	private boolean analyseDateText;
	private boolean stripTrailingZeroes;
	private boolean analyseDatePattern;
	private boolean analyseDateOrder;

	/**
	 * When set, values past the analysis limit are not read unless checkAllForEnumeration is set,
	 * and integer columns are not reconsidered as enumerations.
	 */
	private boolean isStrict;
	private boolean checkCurrecny = false;
	private boolean checkPercent = false;
	private boolean checkAllForEnumeration = false;
	private boolean dontTrimMiddle = false;
	private boolean checkMultipleValue = false;
	/**
	 * Non-blank values analysed in the pass; also the denominator in hasMultipleDateFormats.
	 */
	private int analysedCount = 0;
	private boolean hasMultipleValue;

	public StringColumnAnalyser(Iterator<Value> columnIterator) {
		this.columnIterator = columnIterator;
	}

	/**
	 * Runs iterate only while no string, numeric or date result exists; every return path in
	 * iterate stores one of them first, so later calls return the stored result, which is null
	 * when the column was classed as numeric or date.
	 */
	public StringType getType() {
		if (stringType == null && numericType == null && dateType == null) {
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

	/**
	 * Each non-blank value is cleaned, then tested in order: multi-line, the sample-only
	 * email/URL/currency/percent checks, numeric, date or date-time, and time. Numeric, date and
	 * time detection stop at their first failure and reset their counts, so a positive count at
	 * the end means every value reaching that test passed. The counts then pick the result, with
	 * enumeration analysis as the fallback.
	 */
	private StringType iterate() {
		analysedCount = 0;
		int emailCount = 0, urlCount = 0, phoneCount = 0;
		int dateCount = 0, dateTimeCount = 0, timeCount = 0;
		int decimalTextCount = 0, numberTextCount = 0, currencyCount = 0, percentCount = 0;
		int multipleValueCount = 0;
		boolean analyseNumberText = true;
		// Time and date-time tracking start from the caller's date flag but are switched off
		// separately from it.
		boolean analyseTimeText = this.analyseDateText;
		boolean analyseDateTimeText = this.analyseDateText;
		while (columnIterator.hasNext()) {
			// Only the first MAX_BUFFER_SIZE non-blank values are analysed; blank ones are skipped
			// without being counted.
			if (analysedCount < MAX_BUFFER_SIZE) {
				Value value = columnIterator.next();
				String displayValue = value.getDisplayValue();
				if (displayValue == null || displayValue.trim().length() == 0) {
					continue;
				}

				// Cleaning keeps interior line breaks so the multi-line test below still sees
				// them.
				displayValue = preProcessCellValue(displayValue, dontTrimMiddle);

				analysedCount++;
				// One multi-line or over-long value ends the pass at once; the buffer is cleared
				// and the remaining values are left unread.
				if (displayValue.contains("\n") || displayValue.length() > MAX_SINGLELINE_LENGTH) {
					this.stringType = StringType.MULTI_LINE;
					buffer.clear();
					return stringType;
				}
				// The four sample checks are exclusive per value: the first that matches counts
				// it, and the numeric and date tests are skipped for that value.
				if (analysedCount <= SAMPLE_SIZE && ValidatorUtils.isValidEmail(displayValue)) {
					emailCount++;
				} else if (analysedCount <= SAMPLE_SIZE && ValidatorUtils.isURL(displayValue)) {
					urlCount++;
				} else if (this.checkCurrecny && analysedCount <= SAMPLE_SIZE
						&& ValidatorUtils.isValidCurrency(displayValue)) {
					currencyCount++;
				} else if (this.checkPercent && analysedCount <= SAMPLE_SIZE
						&& ValidatorUtils.isValidPercent(displayValue)) {
					percentCount++;
				} else {
					// Once any sample value counted as email or URL, later values skip the
					// numeric, date and time tests and are only checked as comma lists and
					// buffered.
					if (!(emailCount == 0 && urlCount == 0)) {
						if (this.checkMultipleValue && analysedCount <= SAMPLE_SIZE && displayValue.contains(",")) {
							String[] multipleValues = displayValue.split(",");
							if (ValidatorUtils.containsMultipleEmail(multipleValues)) {
								emailCount++;
								multipleValueCount++;
							} else if (ValidatorUtils.containsMultipleURL(multipleValues)) {
								urlCount++;
								multipleValueCount++;
							}
						}
						addToBuffer(displayValue);
						// Decide on email/url/phone once the sample is complete or the column ends
						if (analysedCount == SAMPLE_SIZE || !columnIterator.hasNext()) {
							if (multipleValueCount > 0) {
								this.hasMultipleValue = true;
							}
							// A type is chosen only when every analysed value so far matched; with
							// 10 values of which 9 are emails, the pass goes on.
							if (emailCount == analysedCount) {
								this.stringType = StringType.EMAIL;
								return stringType;
							} else if (urlCount == analysedCount) {
								this.stringType = StringType.URL;
								return stringType;
							} else if (phoneCount == analysedCount) {
								this.stringType = StringType.PHONE_NUMBER;
								return stringType;
							}
						}
						continue;
					}
					if (this.analyseNumericText) {
						// Numeric tests use the cell's underlying value, while the display text is
						// what gets buffered.
						String cellValue = value.getActualValue();
						Matcher matcher = DataTypeAnalyserUtils.NUMBER_PATTERN.matcher(cellValue);
						if (matcher.matches()) {
							// Signed values and values with leading zeros are not treated as numbers
							if ((cellValue.contains("+") && !(cellValue.contains("e") || cellValue.contains("E")))
									|| (cellValue.length() > 1 && cellValue.startsWith("0")
											&& !cellValue.contains("."))) {
								// The value is then skipped entirely: it is neither buffered nor
								// tested as a date or time. A matching "007" or "+5" ends numeric
								// detection, while "1e+5" and "0.5" pass this guard.
								this.analyseNumericText = false;
								numberTextCount = decimalTextCount = 0;
								continue;
							} else {
								String decimalValue = null;
								// Integers are accepted only until the first decimal appears;
								// after that every numeric value goes through the decimal check.
								if (analyseNumberText && DataTypeAnalyserUtils.isValidNumericString(cellValue)) {
									numberTextCount++;
									addToBuffer(displayValue);
									// Numeric matches move straight to the next value, so they are
									// never tested as dates and skip the sample decision.
									continue;
								} else if ((decimalValue = DataTypeAnalyserUtils.getValidDecimalString(cellValue,
										stripTrailingZeroes)) != null) {
									decimalTextCount++;
									addToBuffer(displayValue);
									// Tracks the widest fraction seen: if the returned string is
									// "12.340", dec_pos is 2 and count is 6 - 2 - 1 = 3.
									int dec_pos = decimalValue.indexOf(".");
									if (dec_pos != -1) {
										int count = decimalValue.length() - dec_pos - 1;
										if (count > noOfDecimals)
											noOfDecimals = count;
									}
									if (analyseNumberText)
										analyseNumberText = false;
									continue;
								} else {
									// A pattern match that is neither a valid integer nor decimal
									// also ends numeric detection, but unlike the guard above the
									// value still goes on to the date tests.
									this.analyseNumericText = false;
									numberTextCount = decimalTextCount = 0;
								}
							}
						} else {
							this.analyseNumericText = false;
							numberTextCount = decimalTextCount = 0;
						}
					}

					if (analyseDateText || analyseDateTimeText) {
						boolean isDate = false, isDateTime = false;
						// A value counts as date or date-time, not both; date formats are tried
						// first.
						if (isDate = ValidatorUtils.isValidDate(displayValue)) {
							if (this.analyseDatePattern) {
								// Every pattern returned for the value gains a count, so one value
								// can credit several patterns.
								Set<String> patterns = DateConversion.getDateFormatPatterns(displayValue, false);
								for (String pattern : patterns) {
									int patterncount = 0;
									if (patternMap.containsKey(pattern)) {
										patterncount = patternMap.get(pattern);
									}
									patterncount++;
									patternMap.put(pattern, patterncount);
								}
							}
							if (this.analyseDateOrder) {
								Set<String> dateOrders = DateConversion.getDateOrders(displayValue, false);
								for (String dateOrder : dateOrders) {
									int patterncount = 0;
									if (dateOrderMap.containsKey(dateOrder)) {
										patterncount = dateOrderMap.get(dateOrder);
									}
									patterncount++;
									dateOrderMap.put(dateOrder, patterncount);
								}
							}
							dateCount++;
						} else if (isDateTime = ValidatorUtils.isValidDateTime(displayValue)) {
							if (this.analyseDatePattern) {
								Set<String> patterns = DateConversion.getDateTimeFormatPatterns(displayValue);
								for (String pattern : patterns) {
									int patterncount = 0;
									if (patternMap.containsKey(pattern)) {
										patterncount = patternMap.get(pattern);
									}
									patterncount++;
									patternMap.put(pattern, patterncount);
								}
							}

							if (this.analyseDateOrder) {
								Set<String> dateOrders = DateConversion.getDateOrders(displayValue, false);
								for (String dateOrder : dateOrders) {
									int patterncount = 0;
									if (dateOrderMap.containsKey(dateOrder)) {
										patterncount = dateOrderMap.get(dateOrder);
									}
									patterncount++;
									dateOrderMap.put(dateOrder, patterncount);
								}
							}
							dateTimeCount++;
						}
						if (!isDate && !isDateTime) {
							// The first value that is neither ends date and date-time detection
							// for the rest of the pass, clearing the caller's flag field too, and
							// both counts reset.
							this.analyseDateText = analyseDateTimeText = false;
							dateTimeCount = dateCount = 0;
						}
					}

					// Time detection is independent, so a value accepted by both the date and time
					// tests counts as both.
					if (analyseTimeText) {
						if (ValidatorUtils.isValidTime(displayValue)) {
							if (this.analyseDatePattern) {
								String pattern = TimeConversion.getTimeFormat(displayValue);
								int patterncount = 0;
								if (patternMap.containsKey(pattern)) {
									patterncount = patternMap.get(pattern);
								}
								patterncount++;
								patternMap.put(pattern, patterncount);
							}
							timeCount++;
						} else {
							analyseTimeText = false;
							timeCount = 0;
						}
					}
					// Comma lists are checked here too, so a sample mixing single and listed
					// emails can still reach the all-email decision.
					if (this.checkMultipleValue && analysedCount <= SAMPLE_SIZE && displayValue.contains(",")) {
						String[] multipleValues = displayValue.split(",");
						if (ValidatorUtils.containsMultipleEmail(multipleValues)) {
							emailCount++;
							multipleValueCount++;
						} else if (ValidatorUtils.containsMultipleURL(multipleValues)) {
							urlCount++;
							multipleValueCount++;
						}
					}
					// Every value reaching here is buffered, whatever the other tests found.
					addToBuffer(displayValue);
				}
				// Decide on email/url/phone once the sample is complete or the column ends
				if (analysedCount == SAMPLE_SIZE || !columnIterator.hasNext()) {
					if (multipleValueCount > 0) {
						this.hasMultipleValue = true;
					}
					if (emailCount == analysedCount) {
						this.stringType = StringType.EMAIL;
						return stringType;
					} else if (urlCount == analysedCount) {
						this.stringType = StringType.URL;
						return stringType;
					} else if (phoneCount == analysedCount) {
						this.stringType = StringType.PHONE_NUMBER;
						return stringType;
					}
				}
			} else {
				// Beyond the analysis limit, values are only collected for enumeration
				if (this.isStrict && !this.checkAllForEnumeration) {
					// Strict mode stops reading here unless full enumeration is requested.
					break;
				}
				// Values past the limit are buffered raw, without cleaning or blank skipping;
				// addToBuffer trims and drops blanks itself.
				Value value = columnIterator.next();
				String displayValue = value.getDisplayValue();
				addToBuffer(displayValue);
			}
		}
		// Repeats the all-match decision after the loop, since the in-loop check is skipped for
		// values that continue early or are read past the limit.
		if (analysedCount > 0) {
			if (multipleValueCount > 0) {
				this.hasMultipleValue = true;
			}
			if (emailCount == analysedCount) {
				this.stringType = StringType.EMAIL;
				return stringType;
			} else if (urlCount == analysedCount) {
				this.stringType = StringType.URL;
				return stringType;
			} else if (phoneCount == analysedCount) {
				this.stringType = StringType.PHONE_NUMBER;
				return stringType;
			}
		}
		// Precedence after the sample types: numeric, then date and date-time, time, currency,
		// percent, and enumeration last. A decimal column whose values showed no fraction digits
		// is classed as number.
		if (decimalTextCount > 0) {
			if (noOfDecimals == 0) {
				numericType = NumericType.NUMBER;
				// Outside strict mode an integer column with fewer than 10 distinct values is
				// returned as an enumeration type, though numericType stays set.
				if (!isStrict && (noOfUniques < 10))
					return analyseForEnumeration();
			}

			else
				numericType = NumericType.DECIMAL;
		}

		else if (numberTextCount > 0) {
			numericType = NumericType.NUMBER;
			if (!isStrict && (noOfUniques < 10))
				return analyseForEnumeration();
		}

		else if (dateCount > 0 && dateTimeCount > 0) {
			dateType = DateType.DATE_TIME_MIXED;
		} else if (dateCount > 0) {
			dateType = DateType.DATE;
		} else if (dateTimeCount > 0) {
			dateType = DateType.DATE_TIME;
		} else if (timeCount > 0) {
			dateType = DateType.TIME;
		} else if (currencyCount > 0) {
			numericType = NumericType.CURRENCY;
		} else if (percentCount > 0) {
			numericType = NumericType.PERCENT;
		} else {
			if (buffer.size() == 1) {
				// Stores a lone distinct value even when it is too sparse for
				// analyseForEnumeration to do so, e.g. a single occurrence, where 1 is not below
				// 0.7.
				initialValue = buffer.keySet().iterator().next();
			}
			return analyseForEnumeration();
		}

		// Reached only after a numeric or date result was stored; getType then returns null and
		// callers read getNumericType or getDateType.
		return null;
	}

	public boolean isCheckAllForEnumeration() {
		return checkAllForEnumeration;
	}

	public void setCheckAllForEnumeration(boolean checkAllForEnumeration) {
		this.checkAllForEnumeration = checkAllForEnumeration;
	}

	/**
	 * Chooses a widget type from the buffer counts. Only true/false values make a decision box;
	 * otherwise fewer distinct values than 70% of all values give a dropdown above 3 distinct,
	 * radio buttons for 2 or 3, or single line with an initial value for one. For 20 values the
	 * cut-off is 14, so 5 distinct give DROPDOWN and 3 give RADIO_BUTTON. Comma lists may then
	 * override this with a multi-select type.
	 */
	StringType analyseForEnumeration() {
		double CUT_OFF = 0.7;
		Double max = (CUT_OFF * totalNoOfValues);
		int UNIQUES_BREAK_POINT = 3;
		StringType type = StringType.SINGLE_LINE;
		// Boolean sets are accepted regardless of the cut-off; the boolean result is stored
		// separately and the returned string type stays SINGLE_LINE.
		if (noOfUniques > 0 && noOfUniques <= 2 && isBooleanSet(buffer.keySet())) {
			booleanType = BooleanType.DECISION_BOX;
		} else if (noOfUniques < max) {
			if (noOfUniques > UNIQUES_BREAK_POINT)
				type = StringType.DROPDOWN;
			else if (noOfUniques <= 2) {
				if (isBooleanSet(buffer.keySet())) {
					booleanType = BooleanType.DECISION_BOX;
				} else if (noOfUniques == 1) {
					type = StringType.SINGLE_LINE;
					initialValue = buffer.keySet().iterator().next();
				} else {
					type = StringType.RADIO_BUTTON;
				}
			} else {
				type = StringType.RADIO_BUTTON;
			}

		}
		// Comma separated values may indicate a multi-select column
		if (csvCount > 0 && csvCount >= 0.5 * totalNoOfValues) {
			// Counts are rebuilt as if each comma value were split. E.g. buffer {"a,b":1, "a":1},
			// total 2, csvCount 1: "a,b" drops uniques to 1 and total to 1; "a" already exists
			// alone and "b" is new, so uniques become 2 and total 1 + 2 * 1 = 3; 2 is below 2.1,
			// giving MULTI_SELECT_CHECKBOX.
			int uniquesBeforeSplit = noOfUniques;
			int currentNoOfUniques = uniquesBeforeSplit;
			int currentTotalNoOfVals = totalNoOfValues;
			boolean csvAdded = false;
			int duplicatePartsCount = 0;
			int duplicatePartsAsSingleValueCount = 0;
			Map<String, Integer> tempBuffer = new HashMap<>();
			for (Map.Entry<String, Integer> entry : buffer.entrySet()) {
				String value = entry.getKey();
				if (value.contains(",")) {
					currentNoOfUniques--;
					int countOfCSV = entry.getValue();
					currentTotalNoOfVals = currentTotalNoOfVals - countOfCSV;
					String[] parts = value.split(",");
					// split drops trailing empty strings, so "a," gives one part; such a value
					// only leaves the counts.
					if (parts.length == 1) {
						continue;
					} else {
						for (String part : parts) {
							csvAdded = true;
							part = part.trim();
							if (!tempBuffer.containsKey(part) && !buffer.containsKey(part)) {
								tempBuffer.put(part, 1);
								currentNoOfUniques++;
							} else if (tempBuffer.containsKey(part)) {
								int count = tempBuffer.get(part);
								tempBuffer.put(part, ++count);
								duplicatePartsCount++;
							} else if (buffer.containsKey(part)) {
								int count = buffer.get(part);
								tempBuffer.put(part, ++count);
								duplicatePartsAsSingleValueCount++;
							}
						}
						currentTotalNoOfVals = currentTotalNoOfVals + parts.length * countOfCSV;
						duplicatePartsCount += duplicatePartsAsSingleValueCount;
						duplicatePartsCount = duplicatePartsCount * countOfCSV;
					}
				}
			}
			// Multi-select needs at least one part that also occurs as a standalone value; the
			// split counts then face the same 70% and 3-value rules.
			if (csvAdded && duplicatePartsAsSingleValueCount > 0 && duplicatePartsCount > 0) {
				max = (CUT_OFF * currentTotalNoOfVals);
				if (currentNoOfUniques < max) {
					if (currentNoOfUniques > UNIQUES_BREAK_POINT)
						type = StringType.MULTI_SELECT_LIST;
					else
						type = StringType.MULTI_SELECT_CHECKBOX;
				}
			}
		}
		return type;
	}

	/**
	 * Trimmed, case-insensitive check that every value is "true" or "false"; an empty set passes.
	 */
	private boolean isBooleanSet(Set<String> values) {
		for (String value : values) {
			value = value.trim().toLowerCase();
			if (!(value.equals("true") || value.equals("false"))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Counts a value into the buffer and returns whether it was accepted. Values are trimmed and
	 * must be non-empty and shorter than MAX_SINGLELINE_LENGTH.
	 */
	private boolean addToBuffer(String value) {

		// The flag is set on the first call after the buffer reaches the cap, so that call and all
		// later ones are rejected.
		if (!bufferFull && buffer.size() == MAX_BUFFER_SIZE) {
			bufferFull = true;
		}

		if (!bufferFull && value != null && (value = value.trim()).length() > 0
				&& value.length() < StringColumnAnalyser.MAX_SINGLELINE_LENGTH) {
			int count = 0;
			if (buffer.containsKey(value)) {
				count = buffer.get(value);
			} else {
				noOfUniques++;
				if (value.contains(",")) {
					csvCount++;
				}
			}
			buffer.put(value, ++count);
			totalNoOfValues++;
			return true;
		}
		return false;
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

	public boolean isAnalyseDatePattern() {
		return analyseDatePattern;
	}

	public void setAnalyseDatePattern(boolean analyseDatePattern) {
		this.analyseDatePattern = analyseDatePattern;
	}

	public boolean isAnalyseDateOrder() {
		return analyseDateOrder;
	}

	public void setAnalyseDateOrder(boolean analyseDateOrder) {
		this.analyseDateOrder = analyseDateOrder;
	}

	/**
	 * Returns the most counted pattern; ties go to the first in HashMap iteration order, and null
	 * means nothing was counted.
	 */
	public String getDateTimePattern() {
		String maxPattern = null;
		int maxCount = 0;
		for (String pattern : patternMap.keySet()) {
			if (patternMap.get(pattern) > maxCount) {
				maxCount = patternMap.get(pattern);
				maxPattern = pattern;
			}
		}
		return maxPattern;
	}

	/**
	 * Same selection over the counted date orders.
	 */
	public String getDateOrder() {
		String maxDateOrder = null;
		int maxCount = 0;
		for (String dateOrder : dateOrderMap.keySet()) {
			if (dateOrderMap.get(dateOrder) > maxCount) {
				maxCount = dateOrderMap.get(dateOrder);
				maxDateOrder = dateOrder;
			}
		}
		return maxDateOrder;
	}

	public boolean isStrict() {
		return isStrict;
	}

	public void setStrict(boolean isStrict) {
		this.isStrict = isStrict;
	}

	public boolean isCheckCurrecny() {
		return checkCurrecny;
	}

	public void setCheckCurrecny(boolean checkCurrecny) {
		this.checkCurrecny = checkCurrecny;
	}

	public boolean isCheckPercent() {
		return checkPercent;
	}

	public void setCheckPercent(boolean checkPercent) {
		this.checkPercent = checkPercent;
	}

	/**
	 * Returns up to limit distinct buffered values; HashMap order decides which ones.
	 */
	public Set<String> getUniqueValues(int limit) {
		return buffer.keySet().stream().limit(limit).collect(Collectors.toSet());
	}

	/**
	 * Trims, strips leading and trailing line-break runs, then unless dontTrimMiddle is set
	 * collapses each run of other whitespace into one space, e.g. "  a \t b\n" becomes "a b". Null
	 * is returned as null.
	 */
	public static String preProcessCellValue(String value, boolean dontTrimMiddle) {
		if(value !=null) {
			value = value.trim().replaceAll("^[\\r\\n]+|[\\r\\n]+$", "");
			if(dontTrimMiddle) {
				return value;
			}
			value = value.replaceAll(TRIM_UNNECESSARY_REGEX, " ");
		}
		return value;
	}

	public boolean isDontTrimMiddle() {
		return dontTrimMiddle;
	}

	public void setDontTrimMiddle(boolean dontTrimMiddle) {
		this.dontTrimMiddle = dontTrimMiddle;
	}

	public void setCheckMultipleValue(boolean checkMultipleValue) {
		this.checkMultipleValue = checkMultipleValue;
	}

	public boolean isCheckMultipleValue() {
		return checkMultipleValue;
	}

	public boolean isMultipleValue() {
		return hasMultipleValue;
	}

	public void setHasMultipleValue(boolean hasMultipleValue) {
		this.hasMultipleValue = hasMultipleValue;
	}

	/**
	 * True when more than one date order was counted and the given order covers fewer values than
	 * were analysed, e.g. 7 of 10; an order never counted gives false.
	 */
	public boolean hasMultipleDateFormats(String dateOrder) {
		int max[] = { 0 };
		if (dateOrderMap.size() > 1 && dateOrderMap.get(dateOrder) != null) {
			int dateOrderCount = dateOrderMap.get(dateOrder);
			if (dateOrderCount < analysedCount) {

				return true;
			}
		}
		return false;
	}

}
