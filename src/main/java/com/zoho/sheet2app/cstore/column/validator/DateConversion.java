/*
 * Validates and converts free-text date and date-time values against the six day/month/year orders
 * named by DateFormats. Input is first matched against a regex that separates the date text from
 * an optional trailing time. delimit then splits the date into tokens, and validateDate assigns
 * those tokens to day, month and year in the order the format letters give. The public methods
 * return a flag, the set of matching orders, or a string reformatted with
 * DateTimeConversionProperties. Time text is checked or parsed by TimeConversion. Inputs that fail
 * to match make the helpers return null, and the callers catch the resulting NullPointerException
 * to report an invalid value.
 */
package com.zoho.sheet2app.cstore.column.validator;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Year;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import com.zoho.sheet2app.validator.datetime.properties.DateObject;

public class DateConversion {
	
		/**
		 * Holds the names of all six DateFormats orders. getValidDateFormats and the one-argument
		 * validateDate try each of them, and the static block makes the set unmodifiable.
		 */
		private static Set<String> formats = new HashSet<String>();
	
		static {
			Set<String> aSet = new HashSet<>();
			aSet.add(DateFormats.DMY.name());
			aSet.add(DateFormats.DYM.name());
			aSet.add(DateFormats.MDY.name());
			aSet.add(DateFormats.MYD.name());
			aSet.add(DateFormats.YDM.name());
			aSet.add(DateFormats.YMD.name());
			
			formats = Collections.unmodifiableSet(aSet);
		}
	
		private static final String[] MONTHS = new String[] { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug",
	            "Sep", "Oct", "Nov", "Dec" };
		
		/**
		 * Accepts three date shapes: numbers joined by one repeated separator (the \1
		 * backreference), such as "25/12/2023"; a month word between two numbers with the same
		 * separator, such as "25-Dec-2023"; or words followed by "number, number", such as
		 * "December 25, 2023". Whatever follows the date goes into the named group time.
		 */
		private static final String DATE_TIME_FORMAT = "(?:(?:\\d+\\s*([\\.\\s-\\/])\\s*\\d+\\s*\\1\\s*\\d+)|(?:\\d+([\\s-])[A-Za-z]+\\2\\d+)|(?:[A-za-z\\s]+\\d+,\\s*\\d+))(?<time>[\\s\\d+:A-Za-z\\.]*)";
		
		/**
		 * The same three date shapes as DATE_TIME_FORMAT without the time group, so a matching
		 * value must be only a date.
		 */
		private static final String DATE_FORMAT =  "(?:(?:\\d+\\s*([\\.\\s-\\/])\\s*\\d+\\s*\\1\\s*\\d+)|(?:\\d+([\\s-])[A-Za-z]+\\2\\d+)|(?:[A-za-z\\s]+\\d+,\\s*\\d+))";
		
		private static final Pattern DATE_TIME_PATTERN = Pattern.compile(DATE_TIME_FORMAT);
		
		private static final Pattern DATE_PATTERN = Pattern.compile(DATE_FORMAT);
		
		private static final String DATE_KEY = "date";
		
		private static final String TIME_KEY = "time";
	
	/**
	 * Checks whether the value is a valid date in the given format
	 */
	public static boolean isValidDate(String date,String inputFormat){
		try{
			// When the value does not match DATE_PATTERN, delimitDate returns null and
			// validateDate throws on reading its length; the catch below turns that into false.
			LocalDate parsedDate = validateDate(delimitDate(date),inputFormat,null);
			if(parsedDate != null)
				return true;
			else 
				return false;
		}catch(NullPointerException e){
			return false;
		}
	}
	
	/**
	 * Returns true for a valid date with a valid time
	 */
	public static boolean isValidDateTime(String date,String inputFormat){
		HashMap<String,String> dateTimeMap = null;
		String time = null;
		String[] dateTemp = null;
		try {
			// Returns null when the input does not match DATE_TIME_PATTERN, so the next line
			// throws and the method returns false.
			dateTimeMap = delimitDateTime(date);
			time = validateTime(dateTimeMap.get(TIME_KEY));
			dateTemp = delimit(dateTimeMap.get(DATE_KEY));
			LocalDate parsedDate = validateDate(dateTemp,inputFormat,null);
			if(parsedDate != null && time != null)
				return true; //is a date with time
			else
				return false;
		}catch(NullPointerException e){
			return false;
		}
	}
	
	/**
	 * Checks if the value is date or datetime
	 * Returns 0 if date
	 * Returns 1 if datetime
	 * Returns -1 for others (invalid date)
	 */
	public static int isDateOrDateTime(String inputDate){
		String validTime = null;
		HashMap<String,String> dateTimeMap = null;
		
		try {
			
			dateTimeMap = delimitDateTime(inputDate);
			       
			validTime = validateTime(dateTimeMap.get(TIME_KEY));
			LocalDate validDate = validateDate(delimit(dateTimeMap.get(DATE_KEY)));
			if(validTime != null && validDate != null){
				return 1; //datetime
			}
			else if(validDate != null && dateTimeMap.get(TIME_KEY).length() == 0) {
		        return 0; //date without time
			}
			else{
				return -1; //invalid date		
			}
		}catch(NullPointerException e ){
			return -1;
		}
	}
	
	/**
	 * Parses a date and returns the formats in which it is valid
	 */
	public static DateObject parseDate(String inputDate){
		String validTime = null;
		Set<String> dateFormats = new HashSet<String>();
		HashMap<String,String> dateTimeMap = null;
		String[] dateTemp = null;
		
		try{
			dateTimeMap = delimitDateTime(inputDate);
			
			validTime = validateTime(dateTimeMap.get(TIME_KEY));
			DateObject date = new DateObject();
			
			dateTemp = delimit(dateTimeMap.get(DATE_KEY));
			// For "05/06/2023" only DMY and MDY succeed; in the other orders the "2023" token
			// lands on the month or the day and is rejected.
			dateFormats = getValidDateFormats(dateTemp);
			date.setFormats(dateFormats);
	
			if(dateFormats != null && dateFormats.size() > 0){
				if(validTime != null){
					date.setIsDateTime(true);
				}
				else if(dateTimeMap.get(TIME_KEY).length() == 0) {
					date.setIsDateTime(false);
				}
				else
					date = null;
			}
			else
				date = null;
			return date;
		}catch(NullPointerException e ){
			return null;
		}
	}
	
	/**
	 * Checks for a valid date-format
	 */
	private static boolean checkDateFormat(String value){
		Matcher m = DATE_PATTERN.matcher(value);
		return m.matches();
	}
	
	/**
	 * Delimits a date based on the date-format
	 */
	private static String[] delimitDate(String date){
		if(checkDateFormat(date)){
			return delimit(date);
		}
		else{
			return null;
		}
	}
	
	/**
	 * Delimits a datetime based on the format
	 * Returns HashMap<String,String> with date and time as keys
	 */
	private static HashMap<String,String> delimitDateTime(String inputDate){
		String time;
		Matcher m = DATE_TIME_PATTERN.matcher(inputDate);
		
		if(m.matches()){
			time = "";
			HashMap<String,String> dateTime = new HashMap<String,String>();
			
			// For "2023-12-25T10:30" the time group captures "T10:30", which becomes "10:30".
			// Removing that from the input leaves "2023-12-25T", and delimit splits off the
			// trailing T.
			if(m.group(TIME_KEY).length() != 0){
				time = m.group(TIME_KEY);
				time = time.replace("T", "");
				inputDate = inputDate.replace(time, "");
			}
			dateTime.put(DATE_KEY, inputDate.trim());
			dateTime.put(TIME_KEY, time.trim());
			
			return dateTime;
		}
		else {
			return null;
		}
	}
	
	/**
	 * Converts and returns the date in the format specified by user
	 */
	public static String convertDate(String inputDate, DateTimeConversionProperties props){
		String outputDate = "";
		try{
			String[] dateTokens = delimitDate(inputDate);
			
			// In non-strict mode, a value that fails DATE_PATTERN is still split on separators and
			// its blank tokens are dropped. In strict mode the null tokens make validateDate
			// throw, and the method returns null.
			if(dateTokens == null && !props.isStrict()){
				dateTokens = delimit(inputDate);
				dateTokens = format(dateTokens);
			}

			// The enum name, such as "DMY", sets the order in which the tokens are read.
			LocalDate parsedDate = validateDate(dateTokens,props.getInputFormat().toString(),props);		
			
			outputDate = convertDateFormat(parsedDate,props.getOutputFormat());
		}
		catch(NullPointerException e ){
			outputDate = null;
		}
		
		return outputDate;
		
	}
	
	/**
	 * Trims the date tokens and drops the empty ones
	 */
	private static String[] format(String[] dateTokens){
		ArrayList<String> formattedDateTokens = new ArrayList<>();
		
		for(int i=0;i<dateTokens.length;i++){
			String token = dateTokens[i];
			token = token.trim();
			token = token.replace("\\s*", "");
			if(token.length() > 0)
				formattedDateTokens.add(token);
		}
		String[] formattedTokens = new String[formattedDateTokens.size()];
		return formattedDateTokens.toArray(formattedTokens);
	}
	
	/**
	 * Converts and returns the datetime in the format specified by user
	 */
	public static String convertDateTime(String inputDate, DateTimeConversionProperties props){
		String outputDate = "";
		HashMap<String,String> dateTimeMap = null;
		try {

			dateTimeMap = delimitDateTime(inputDate);
			
			// In non-strict mode a date without a time is given midnight, so TimeConversion still
			// has a time to parse.
			if(!props.isStrict() && (dateTimeMap.get(TIME_KEY).length() == 0)){
				dateTimeMap.put(TIME_KEY, LocalTime.of(0, 0, 0).toString());
			}
			
			LocalDate parsedDate = validateDate(delimit(dateTimeMap.get(DATE_KEY)),props.getInputFormat().toString(),props);
			LocalTime parsedTime = TimeConversion.parseTime(dateTimeMap.get(TIME_KEY),props.isStrict()).getTime();

			// Drops any fraction of a second, so 10:30:15.250 becomes 10:30:15.
			if(!props.isIncludeMilliSeconds()){
				parsedTime = parsedTime.truncatedTo(ChronoUnit.SECONDS);
			}
			
			LocalDateTime parsedDateTime = parsedDate.atTime(parsedTime);
			
			outputDate = convertDateTimeFormat(parsedDateTime,props.getOutputFormat());
			
		}catch(NullPointerException e){
			outputDate = null;
		}
		
		return outputDate;
	}
	
	private static String convertDateFormat(LocalDate correctDate, String outputFormat){
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern(outputFormat);
		String result = "";
		try {
			result = formatter.format(correctDate);
		} catch(Exception e){
			// If the formatter cannot print this value, the ISO form such as "2023-12-25" is
			// returned instead.
			result = correctDate.toString();
		}
		return result;
	}
	
	public static String convertDateTimeFormat(LocalDateTime correctDateTime, String outputFormat){
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern(outputFormat);
		String result = "";
		try {
			result = formatter.format(correctDateTime);
		} catch(Exception e){
			result = correctDateTime.toString();
		}
		return result;
	}
	
	private static String validateTime(String time){
		if(TimeConversion.isValidTime(time))
			return time;
		else
			return null;
	}

	private static String[] delimit(String temp){
		//Separators followed by whitespace (e.g. "dd-MMM, yyyy") become a single space
		temp = StringUtils.normalizeSpace(temp);
		temp = temp.replaceAll("[,.\\/-]+\\s", " ");
		// The lookbehind splits on a T only when it follows a digit, so ISO values split while
		// month words containing "t" stay whole.
		String regex = "[\\s,.\\/-]|(?<=\\d)T";
		return temp.split(regex);
	}
	
	private static Set<String> getValidDateFormats(String[] dateTokens){
		Set<String> validFormats = new HashSet<String>();
		Iterator<String> iter = formats.iterator();
		while (iter.hasNext()) {
			String format = iter.next();
			// Passing null properties means exactly three tokens are required and the year is read
			// as a plain integer.
			LocalDate parsedDate = validateDate(dateTokens, format, null);
			if(parsedDate != null){
				validFormats.add(format);
			}
		}	
		return validFormats;
	}
	
	private static LocalDate validateDate(String[] dateTokens){
		// Returns the date from the first order that succeeds. HashSet gives no defined iteration
		// order, so an ambiguous value such as "05/06/2023" may parse as either order.
		Iterator<String> iter = formats.iterator();
		while (iter.hasNext()) {
			String format = iter.next();
			LocalDate parsedDate = validateDate(dateTokens, format, null);
			if(parsedDate != null){
				return parsedDate;
			}
		}
		return null;
	}
	
	private static LocalDate validateDate(String[] delimitedDate, String inputFormat, DateTimeConversionProperties props){
		
		// With no properties, or in strict mode, exactly three tokens are required. Non-strict
		// mode accepts fewer tokens but rejects more than three.
		if(delimitedDate.length != 3){
			if(props == null || props.isStrict())
				return null;
		}
		
		if(props != null){
			if(!props.isStrict() && delimitedDate.length > 3){
				return null;
			}
		}
		
		// An enum name such as "DMY" splits into the letters "D", "M" and "Y".
		String[] delimitedFormat = inputFormat.split("");
		boolean dateFlag = true;
		boolean monthFlag = true;
		boolean yearFlag = true;
		boolean parsedCurrToken; 
		String currDateToken,token;
		int date = 0, month = 0, year = 0;
		int index = 0;
		int len = 3;
		
		len = (delimitedDate.length <= len)?delimitedDate.length:len;
		
		// index only moves forward past letters whose field is already filled. For "25/12/2023"
		// with DMY, token 1 fills d; token 2 skips d and fills m; token 3 skips m and fills y.
		for(int i=0;i<len;i++){
			parsedCurrToken = false;
			currDateToken = delimitedDate[i].trim();
			while(!parsedCurrToken){
				 token = delimitedFormat[index].trim().toLowerCase();
				 switch(token){
				 	case "d":
				 	case "dd":
				 		if(dateFlag){
				 			try{
				 				date = Integer.parseInt(currDateToken);
				 			}
				 			catch(Exception e){
				 				date = 0;
				 			}	
				 			dateFlag = false;
				 			parsedCurrToken = true;
				 		}
				 		else{
				 			index++;
				 		}
				 		break;
				 	case "m":
				 	case "mm":
				 		if(monthFlag){
				 			month = getMonth(currDateToken);	
				 			monthFlag = false;
				 			parsedCurrToken = true;
				 		}
				 		else{
				 			index++;
				 		}
				 		break;
				 	case "y":
				 	case "yy":
				 	case "yyyy":
				 		if(yearFlag ){
				 			try {
				 				year = getYear(currDateToken, props);
				 			}
				 			catch(NumberFormatException e){
				 				year = -1;
				 			}
				 			yearFlag = false;
				 			parsedCurrToken = true;
				 		}
				 		else{
				 			index++;
				 		}
				 		break;
				 }
			 }
		}
		
		// When no token reached the year, such as non-strict "5-3" with DMY, the current year from
		// the system clock is used.
		if(yearFlag){
			year = getDefaultYear();
		}
		
		if(validateDate(date, month, year)){
			return getFormattedDate(date, month, year);
		}
		else{
			return null;
		}
	}
	
	
	private static int getYear(String year, DateTimeConversionProperties props){
		
		try{
			if(props != null){
				if(props.isStrict()){
					// Strict mode always uses the two-digit formatter, whatever the token's
					// length.
					Year parsedYear = Year.parse(year, props.getFormatter(2));
					return parsedYear.getValue();
				}
				else{
					// Leading zeros are stripped, and a single digit is padded back to two. For
					// example, "007" becomes "7" and then "07", which is parsed with the two-digit
					// formatter for the pivot year.
					year = String.valueOf(Integer.parseInt(year));
					if(year.length() == 1){
						String prependZero = "0";
						year = prependZero.concat(year);
					}
					Year parsedYear = Year.parse(year, props.getFormatter(year.length()));
					return parsedYear.getValue();
				}
			}
			else{
				// Without properties the token is taken literally, so "23" means year 23.
				return Integer.parseInt(year);
			}
			
		}catch(DateTimeParseException e){
			return -1;
		}catch(NullPointerException e){
			return -1;
		}catch(NumberFormatException e){
			return -1;
		}

	}
	
	private static int getDefaultYear(){
		int year = LocalDate.now().getYear();
		return year;
	}
	
	private static int getMonth(String month){
		
		// Numbers of one or two digits are used as the month as they are, so "13" is returned and
		// later rejected. Longer numbers fall through to the name search and give 0.
		if(month.matches("[0-9]+")){
			if(month.length()<=2){
				int monthInt = Integer.parseInt(month);
				return monthInt;
			}
		}
		for (int i = 0; i < MONTHS.length; i++) {
			String monthName = MONTHS[i];
			// Matches by substring, so "December" and "DEC" both give 12.
			if(month.toLowerCase().contains(monthName.toLowerCase())){
				return i+1;
			}
		}
		return 0;
	}
	
	private static boolean validateDate(int date, int month, int year){
		
		// A year of -1 marks a failed year parse.
		if(year >= 0){
			int daysInMonth = getNoOfDays(month, year);
			return isValidDateValue(date, daysInMonth);
		}
		else{
			return false;
		}
		
	}
	
	private static LocalDate getFormattedDate(int day, int month, int year){
			LocalDate date = LocalDate.of(year, month, day);
			return date;
	}
	
	private static boolean isValidDateValue(int date,int daysInMonth){
		if(daysInMonth > 0){
			
			if((date > daysInMonth) || (date <= 0)){
				return false;
			}
			else{
				return true;
			}
		
		}
		else{
			return false;
		}
	}
	
	 private static int getNoOfDays(int month,int year) {
	        // Months outside 1–12 give 0 days, and isValidDateValue treats that as invalid.
	        switch(month) {
	            case 1: case 3: case 5: case 7: case 8: case 10: case 12 :
	                return 31;
	            case 4: case 6: case 9: case 11:
	                return 30;
	            case 2:
	                if(isLeapYear(year)) {
	                    return 29;
	                } else {
	                    return 28;
	                }
	            default:
	            	return 0;
	        }
	    }
	
	 private static boolean isLeapYear(int year) {
	        // Gregorian rule: 2000 is a leap year, 1900 is not, and 2024 is.
	        if(year%400 == 0) {
	            return true;
	        }
	        if(year%100 == 0) {
	            return false;
	        }
	        if((year%4 == 0)) {
	            return true;
	        }
	        return false;
	    }	
		
}
