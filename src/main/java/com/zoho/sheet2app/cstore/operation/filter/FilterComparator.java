/*
 * Decides whether a single cell value passes a single filter criterion, with one static method per
 * condition that branches on the column type. Text-style checks lower-case both sides or use
 * case-insensitive comparison. Date, date-time and time values are parsed with the parsers held by
 * the FilterCriteria and compared against its pre-parsed Dates from getV1 and getV2. Numbers are
 * parsed with Double.parseDouble. The class holds no state, and a parse failure yields false
 * rather than an exception.
 */
package com.zoho.sheet2app.cstore.operation.filter;

import java.text.ParseException;
import java.util.Date;

/**
 * <code>FilterComparator</code> contains the definition of all the predefined filter conditions.
 * The data in the corresponding filter column is compared with the filter criteria using the expected condition.
 */
public class FilterComparator {

	/**
	 * Ignores columnType and matches case-insensitively on the raw strings, so a value
	 * "Report2020" passes the input "REP".
	 */
	public static boolean startsWith(final int columnType, final FilterCriteria fc, final String value) {
		final boolean ret = value.toLowerCase().startsWith(fc.getPrimaryInput().toLowerCase());
		return ret;
	}

	public static boolean endsWith(int columnType, FilterCriteria fc, String value) {
		boolean ret = value.toLowerCase().endsWith(fc.getPrimaryInput().toLowerCase());
		return ret;
	}

	/**
	 * Both sides are lower-cased before the substring test, so "Hello World" contains "WORLD";
	 * endsWith above and startsWith work the same way.
	 */
	public static boolean contains(int columnType, FilterCriteria fc, String value) {
		boolean ret = value.toLowerCase().contains(fc.getPrimaryInput().toLowerCase());
		return ret;
	}

	/**
	 * This is the plain negation of contains, so a value that contains the input fails and every
	 * other value passes.
	 */
	public static boolean notContains(int columnType, FilterCriteria fc, String value) {
		return !contains(columnType, fc, value);
	}

	/**
	 * For date-like types, the cell is parsed and compared against v1; any other column type falls
	 * through to a case-insensitive string match at the end.
	 */
	public static boolean equal(int columnType, FilterCriteria fc, String value) {
		if(columnType == FilterColumnType.DATE) {
			try
			{
				Date temp = fc.getDateParser().parse(value);
				boolean ret = temp.compareTo(fc.getV1()) == 0 ? true : false;
				return ret;
			}
			catch(ParseException e) {
				return false;
			}
		}
		else if(columnType == FilterColumnType.DATE_TIME) {
			try
			{
				// parseDateTimeString returns null when neither pattern fits; compareTo on that
				// null throws, and the broad catch below turns it into false.
				Date temp = parseDateTimeString(value, fc);

				boolean ret = temp.compareTo(fc.getV1()) == 0 ? true : false;
				return ret;
			}
			catch(Exception e) {
				return false;
			}
		}
		else if(columnType == FilterColumnType.TIME) {
			try
			{
				Date temp = fc.getTimeParser().parse(value);
				boolean ret = temp.compareTo(fc.getV1()) == 0 ? true : false;
				return ret;
			}
			catch(ParseException e) {
				return false;
			}
		}
		// TEXT, NUMBER and unknown types compare as strings, so for a NUMBER column "1" is not
		// equal to "1.0".
		return value.equalsIgnoreCase(fc.getPrimaryInput());
	}

	/**
	 * In the date branches an unparseable cell returns false, so such a value passes neither equal
	 * nor notEqual.
	 */
	public static boolean notEqual(int columnType, FilterCriteria fc, String value) {
		if(columnType == FilterColumnType.DATE) {
			try
			{
				Date temp = fc.getDateParser().parse(value);
				boolean ret = temp.compareTo(fc.getV1()) != 0 ? true : false;
				return ret;
			}
			catch(ParseException e) {
				return false;
			}
		}
		else if(columnType == FilterColumnType.DATE_TIME) {
			try
			{
				Date temp = parseDateTimeString(value, fc);
				boolean ret = temp.compareTo(fc.getV1()) != 0 ? true : false;
				return ret;
			}
			catch(Exception e) {
				return false;
			}
		}
		else if(columnType == FilterColumnType.TIME) {
			try
			{
				Date temp = fc.getTimeParser().parse(value);
				boolean ret = temp.compareTo(fc.getV1()) != 0 ? true : false;
				return ret;
			}
			catch(ParseException e) {
				return false;
			}
		}
		// Non-date types are handled by negating equal, which gives a case-insensitive string
		// inequality.
		return !equal(columnType, fc, value);
	}

	/**
	 * Trimming first means a value of only spaces counts as empty; columnType and the criterion
	 * are unused.
	 */
	public static boolean empty(int columnType, FilterCriteria fc, String value) {
		return value.trim().isEmpty();
	}

	public static boolean notEmpty(int columnType, FilterCriteria fc, String value) {
		return !empty(columnType, fc, value);
	}

	/**
	 * Each branch asks whether the cell lies after the criterion value. Types not listed here
	 * return false.
	 */
	public static boolean greaterThan(int columnType, FilterCriteria fc, String value) {
		if(columnType == FilterColumnType.DATE) {
			try
			{
				Date temp = fc.getDateParser().parse(value);
				boolean ret = temp.compareTo(fc.getV1()) > 0 ? true : false;
				return ret;
			}
			catch(ParseException e) {
				return false;
			}
		}
		else if(columnType == FilterColumnType.DATE_TIME) {
			try
			{
				Date temp = parseDateTimeString(value, fc);
				boolean ret = temp.compareTo(fc.getV1()) > 0 ? true : false;
				return ret;
			}
			catch(Exception e) {
				return false;
			}
		}
		else if(columnType == FilterColumnType.TIME) {
			try
			{
				Date temp = fc.getTimeParser().parse(value);
				boolean ret = temp.compareTo(fc.getV1()) > 0 ? true : false;
				return ret;
			}
			catch(ParseException e) {
				return false;
			}
		}
		else if(columnType == FilterColumnType.NUMBER) {
			try
			{
				// The input sits on the left, so the test reads input < value; for example, input
				// 10 with a cell of 12.5 gives true.
				boolean ret = Double.parseDouble(fc.getPrimaryInput()) < Double.parseDouble(value);
				return ret;
			}
			catch(Exception e) {
				return false;
			}
		}
		else if(columnType == FilterColumnType.TEXT) {
			// Text order is case-insensitive and lexicographic, so "banana" is greater than
			// "Apple".
			int compare = value.compareToIgnoreCase(fc.getPrimaryInput());
			return (compare > 0);
		}
		return false;
	}

	/**
	 * This mirrors greaterThan with the comparison reversed in every branch.
	 */
	public static boolean lesserThan(int columnType, FilterCriteria fc, String value) {
		if(columnType == FilterColumnType.DATE) {
			try
			{
				Date temp = fc.getDateParser().parse(value);
				boolean ret = temp.compareTo(fc.getV1()) < 0 ? true : false;
				return ret;
			}
			catch(ParseException e) {
				return false;
			}
		}
		else if(columnType == FilterColumnType.DATE_TIME) {
			try
			{
				Date temp = parseDateTimeString(value, fc);
				boolean ret = temp.compareTo(fc.getV1()) < 0 ? true : false;
				return ret;
			}
			catch(Exception e) {
				return false;
			}
		}
		else if(columnType == FilterColumnType.TIME) {
			try
			{
				Date temp = fc.getTimeParser().parse(value);
				boolean ret = temp.compareTo(fc.getV1()) < 0 ? true : false;
				return ret;
			}
			catch(ParseException e) {
				return false;
			}
		}
		else if(columnType == FilterColumnType.NUMBER) {
			try
			{
				// input > value means the cell is smaller; for example, input 10 with a cell of 9
				// gives true.
				boolean ret = Double.parseDouble(fc.getPrimaryInput()) > Double.parseDouble(value);
				return ret;
			}
			catch(Exception e) {
				return false;
			}
		}
		else if(columnType == FilterColumnType.TEXT) {
			int compare = value.compareToIgnoreCase(fc.getPrimaryInput());
			return (compare < 0);
		}
		return false;
	}

	/**
	 * This is the inclusive form of greaterThan, so a cell equal to the input passes.
	 */
	public static boolean greaterThanEq(int columnType, FilterCriteria fc, String value) {
		if(columnType == FilterColumnType.DATE) {
			try
			{
				Date temp = fc.getDateParser().parse(value);
				boolean ret = temp.compareTo(fc.getV1()) >= 0 ? true : false;
				return ret;
			}
			catch(ParseException e) {
				return false;
			}

		}
		else if(columnType == FilterColumnType.DATE_TIME) {
			try
			{
				Date temp = parseDateTimeString(value, fc);
				boolean ret = temp.compareTo(fc.getV1()) >= 0 ? true : false;
				return ret;
			}
			catch(Exception e) {
				return false;
			}
		}
		else if(columnType == FilterColumnType.TIME) {
			try
			{
				Date temp = fc.getTimeParser().parse(value);
				boolean ret = temp.compareTo(fc.getV1()) >= 0 ? true : false;
				return ret;
			}
			catch(ParseException e) {
				return false;
			}
		}
		else if(columnType == FilterColumnType.NUMBER) {
			try
			{
				// With input 10, a cell of exactly 10 passes because 10 <= 10.
				boolean ret = Double.parseDouble(fc.getPrimaryInput()) <= Double.parseDouble(value);
				return ret;
			}
			catch(Exception e) {
				return false;
			}
		}
		else if(columnType == FilterColumnType.TEXT) {
			int compare = value.compareToIgnoreCase(fc.getPrimaryInput());
			return (compare >= 0);
		}
		return false;
	}

	/**
	 * This is the inclusive form of lesserThan, with the same per-type branches.
	 */
	public static boolean lesserThanEq(int columnType, FilterCriteria fc, String value) {
		if(columnType == FilterColumnType.DATE) {
			try
			{
				Date temp = fc.getDateParser().parse(value);
				boolean ret = temp.compareTo(fc.getV1()) <= 0 ? true : false;
				return ret;
			}
			catch(ParseException e) {
				return false;
			}

		}
		else if(columnType == FilterColumnType.DATE_TIME) {
			try
			{
				Date temp = parseDateTimeString(value, fc);
				boolean ret = temp.compareTo(fc.getV1()) <= 0 ? true : false;
				return ret;
			}
			catch(Exception e) {
				return false;
			}
		}
		else if(columnType == FilterColumnType.TIME) {
			try
			{
				Date temp = fc.getTimeParser().parse(value);
				boolean ret = temp.compareTo(fc.getV1()) <= 0 ? true : false;
				return ret;
			}
			catch(ParseException e) {
				return false;
			}
		}
		else if(columnType == FilterColumnType.NUMBER) {
			try
			{
				boolean ret = Double.parseDouble(fc.getPrimaryInput()) >= Double.parseDouble(value);
				return ret;
			}
			catch(Exception e) {
				return false;
			}
		}
		else if(columnType == FilterColumnType.TEXT) {
			int compare = value.compareToIgnoreCase(fc.getPrimaryInput());
			return (compare <= 0);
		}
		return false;
	}

	/**
	 * Both bounds are exclusive, and v2 (or the secondary input for numbers) is the upper bound.
	 */
	public static boolean inBetween(int columnType, FilterCriteria fc, String value) {

		if(columnType == FilterColumnType.DATE) {
			try
			{
				Date temp = fc.getDateParser().parse(value);
				// If the criterion had no secondary value, v2 is null and compareTo throws; this
				// catch only handles ParseException.
				boolean ret = (temp.compareTo(fc.getV1()) > 0) && (temp.compareTo(fc.getV2()) < 0)   ? true : false;
				return ret;

			}
			catch(ParseException e) {
				return false;
			}
		}
		else if(columnType == FilterColumnType.DATE_TIME) {
			try
			{
				Date temp = parseDateTimeString(value, fc);
				boolean ret = (temp.compareTo(fc.getV1()) > 0) && (temp.compareTo(fc.getV2()) < 0)   ? true : false;
				return ret;
			}
			catch(Exception e) {
				return false;
			}
		}
		else if(columnType == FilterColumnType.TIME) {
			try
			{
				Date temp = fc.getTimeParser().parse(value);
				boolean ret = (temp.compareTo(fc.getV1()) > 0) && (temp.compareTo(fc.getV2()) < 0)   ? true : false;
				return ret;
			}
			catch(Exception e) {
				return false;
			}
		}
		else if(columnType == FilterColumnType.NUMBER) {
			try
			{
				double temp = Double.parseDouble(value);
				// With the range 10 to 20, a cell of 10 gives false, 15 gives true and 20 gives
				// false. A missing or non-numeric bound throws, and the catch returns false.
				boolean ret = Double.parseDouble(fc.getPrimaryInput()) < temp && temp < (Double.parseDouble(fc.getSecondaryInput()));
				return ret;
			}
			catch(Exception e) {
				return false;
			}
		}

		// TEXT and unknown column types have no range test and never match.
		return false;
	}

	/**
	 * This is the complement of inBetween over values that parse, so the bounds themselves count
	 * as outside.
	 */
	public static boolean notBetween(int columnType, FilterCriteria fc, String value) {

		if(columnType == FilterColumnType.DATE) {
			try
			{
				Date temp = fc.getDateParser().parse(value);
				boolean ret = (temp.compareTo(fc.getV1()) <= 0) || (temp.compareTo(fc.getV2()) >= 0)   ? true : false;
				return ret;
			}
			catch(ParseException e) {
				return false;
			}

		}
		else if(columnType == FilterColumnType.DATE_TIME) {
			try
			{
				Date temp = parseDateTimeString(value, fc);
				boolean ret = (temp.compareTo(fc.getV1()) <= 0) || (temp.compareTo(fc.getV2()) >= 0)   ? true : false;
				return ret;
			}
			catch(Exception e) {
				return false;
			}
		}
		else if(columnType == FilterColumnType.TIME) {
			try
			{
				Date temp = fc.getTimeParser().parse(value);
				boolean ret = (temp.compareTo(fc.getV1()) <= 0) || (temp.compareTo(fc.getV2()) >= 0)   ? true : false;
				return ret;
			}
			catch(ParseException e) {
				return false;
			}
		}
		else if(columnType == FilterColumnType.NUMBER) {
			try
			{
				double temp = Double.parseDouble(value);
				// With the range 10 to 20, a cell of 10 gives true, 15 gives false and 20 gives
				// true.
				boolean ret = !(Double.parseDouble(fc.getPrimaryInput()) < temp) || !(temp < (Double.parseDouble(fc.getSecondaryInput())));
				return ret;
			}
			catch(Exception e) {
				return false;
			}
		}
		// A cell that fails to parse is treated as neither between nor not-between.
		return false;
	}
	
	/**
	 * Parses the value with the 24 hour date-time parser, falling back to the 12 hour one.
	 * Returns null if neither can parse it.
	 */
	private static Date parseDateTimeString(String value, FilterCriteria fc) {
		Date temp = null;
		try
		{
			// The 24-hour pattern is tried first, so a value carrying a 24-hour clock never
			// reaches the 12-hour parser.
			temp = fc.getDateTime24Parser().parse(value);
			return temp;
		}
		catch(ParseException e) {}		//ignore
		
		try
		{
			// The fallback parser expects the same date part followed by a 12-hour clock and an
			// AM/PM marker.
			temp = fc.getDateTime12Parser().parse(value);
			return temp;
		}
		catch(ParseException e) {}		//ignore
		
		// Callers rely on their own catch blocks to turn this null into a false result.
		return null;
	}

}
