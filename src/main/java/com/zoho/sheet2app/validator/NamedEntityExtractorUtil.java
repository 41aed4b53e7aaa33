package com.zoho.sheet2app.validator;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class NamedEntityExtractorUtil {
	
	/**
	 * Keys are lower case, and getValidPrefix lower-cases its argument, so "DR" and "dr" both give
	 * "Dr".
	 */
	private static final Map<String, String> PREFIXES = new HashMap<String, String>() {{
				put("mr", "Mr");
				put("ms", "Ms");
				put("mrs", "Mrs");
				put("miss", "Miss");
				put("dr", "Dr");
				put("prof", "Prof");
				put("master", "Master");
				put("madam", "Madam");
				put("hon", "Hon");
				put("sir", "Sir");
			}};
	
	private static final Map<String, String> SUFFIXES = new HashMap<String, String>() {{ 
				put("jr", "Jr");
				put("sr", "Sr");
				put("phd", "PhD");
				put("md", "MD");
			}};

	
	// Handle the prefix, last name, suffix for the given input and return the handled values
	public static String[] extractNameTokens(String value) {//Parsing name fields
		String name = value;
		String prefix = "";
		String firstName = "";
		String midName = "";
		String lastName = "";
		String suffix = "";

		// "Dr. John  Smith" becomes "Dr John Smith": the period turns into a space and the double
		// space collapses. \w also keeps digits and "_".
		name = name.replaceAll("[^\\p{L}\\w\\,'\\s]", " ").replaceAll("\\s{2,}"," ").trim(); //remove all special characters except , '
		// Splits at the first comma only; with limit 2, any further commas stay in the second
		// part.
		String[] commaSplit = name.split(",",2);
		name = commaSplit[0].trim();
		String[] spaceSplit = name.split("\\s+");

		// "Smith Jr, Mr John Paul" gives prefix "Mr", first "John", middle "Paul", last "Smith"
		// and suffix "Jr". An input ending in a comma, such as "Smith,", takes the other branch.
		if(commaSplit.length > 1 && !commaSplit[1].equals("")) // Format: last name, then the rest after the comma
		{	String[] afterComma = commaSplit[1].trim().split(" ",2);

			if(afterComma.length > 1 )
			{	String validPrefix = getValidPrefix(afterComma[0]);

				if(validPrefix != null) {
					prefix = validPrefix;
					String[] rest = afterComma[1].trim().split(" ",2);
					if(rest.length > 1){firstName  = rest[0]; midName = rest[1];
					}else{firstName  = afterComma[1];}

				} else {firstName = afterComma[0]; midName = afterComma[1];}
			} else {firstName = commaSplit[1].trim();}

			// A prefix before the comma replaces one found after it.
			String leadingPrefix = getValidPrefix(spaceSplit[0]);

			if(leadingPrefix != null) {
				prefix = leadingPrefix;
				int index = name.indexOf(' ');
				name = index == -1 ? "" : name.substring(index+1);
			}

			// spaceSplit was taken before the prefix was cut off, so this still looks at the last
			// original word.
			String trailingSuffix = spaceSplit[spaceSplit.length-1];
			// A single word before the comma is always the last name, even if it reads like a
			// suffix.
			if(spaceSplit.length > 1 && (trailingSuffix = getValidSuffix(trailingSuffix)) != null) {
				suffix = trailingSuffix;
				int index = name.lastIndexOf(' ');
				lastName = index == -1 ? "" : name.substring(0,index);
			} else { lastName = name; }
		}
		else // Format: [prefix] first [middle] [last] [suffix]
		{	String actualName = name;
			// Prefix and suffix are both looked up on the uncut words; "Dr" alone gives prefix
			// "Dr" and empty names.
			String validPrefix = getValidPrefix(spaceSplit[0]);
			String validSuffix = getValidSuffix(spaceSplit[spaceSplit.length-1]);

			if(validPrefix != null) {
				prefix = validPrefix;
				int index = actualName.indexOf(' ');
				actualName = index == -1 ? "" : actualName.substring(index+1).trim();
			}

			if(validSuffix != null) {
				suffix = validSuffix;
				int index = actualName.lastIndexOf(' ');
				actualName = index == -1 ? "" : actualName.substring(0,index).trim();
			}

			String[] names = actualName.split(" ");
			firstName = names[0];
			if(names.length > 1) {
				lastName = names[names.length-1];
				if(names.length > 2) {
					// Everything between the first and last space is the middle part: "John Paul
					// George Smith" gives "Paul George".
					midName = actualName.substring(actualName.indexOf(' ')+1, actualName.lastIndexOf(' '));
				}
			}
		}

		// When only a first name was found, a one-element array is returned; otherwise the array
		// has four slots, so callers must check the length.
		if(prefix.equals("") && lastName.equals("") && suffix.equals(""))
		{
			String[] nameArray = {firstName};
			return nameArray;
		}
		// The middle name is folded into the last name, so the slots are prefix, first name, last
		// name and suffix.
		if(!midName.equals("")){lastName = midName + " " + lastName;}
		String[] nameArray = {prefix, firstName, lastName, suffix};
		return nameArray;
	}
	/*
	 * Returns the fingerprint of the given value
	 */
	public static String getFingerprint(String value) {
		return FingerprintUtil.getFingerprint(value, true);
	}
	
	/*
	 * Returns the normalised prefix, or null if the string is not a known prefix
	 */
	public static String getValidPrefix(String string) {
		// string must not be null; an unknown word returns null.
		return PREFIXES.get(string.toLowerCase());
	}
	
	/*
	 * Returns the normalised suffix, or null if the string is not a known suffix
	 */
	public static String getValidSuffix(String string) {
		return SUFFIXES.get(string.toLowerCase());
	}
	
	/*
	 * Check whether the value is a phone number and which type of it.
	 * 
	 * Below are the types of validation with condition.
	 * 
	 *  - ALL_PHONE_WITH_ALL_CODE
	 *  	===> Numbers has countrycode & all are phonenumbers
	 *  
	 *  - ALL_PHONE_WITHOUT_CODE
	 *  	=> Numbers has no countrycode & all are phonenumbers
	 *  
	 *  - ALL_PHONE_WITH_SOME_CODE
	 *  	=> Numbers has partially with countrycode & all are phonenumbers [may have invalid phonecode]
	 *  
	 *  - ALL_PHONE_WITH_FORMAT
	 *  	=> No countrycode, but all are phonenumbers with a valid phone number structure
	 *  	
	 *  Returns whether the values are phone numbers or not with types 
	 */
	private static PhoneNumberDetection isPhonenumber(Set<String> values){
		// An empty set is NO_PHONE.
		int sampleSize = values.size();
		if(sampleSize > 0) {
			int noOfValidPhoneNumberFormat = 0;
			int noOfValidPhoneNumber = 0;
			int noOfValidPhoneFormat = 0;
			for(String value : values) {
				// Both inner checks run only for values passing isValidPhoneNumberFormat, so
				// noOfValidPhoneFormat and noOfValidPhoneNumberFormat never exceed
				// noOfValidPhoneNumber.
				if(ValidatorUtils.isValidPhoneNumberFormat(value)) {
					noOfValidPhoneNumber++;
					if(ValidatorUtils.isValidPhoneNumber(value)) {
						noOfValidPhoneFormat++;
					}
					if(ValidatorUtils.isValidPhoneNumberStructure(value)) {
						noOfValidPhoneNumberFormat++;
					}
					
				}
			}
			
			// Checked first, so when every value passes isValidPhoneNumber the structure count is
			// not consulted.
			if(sampleSize == noOfValidPhoneFormat) {
				return PhoneNumberDetection.ALL_PHONE_WITH_ALL_CODE;
			}
			else if (sampleSize == noOfValidPhoneNumber) {
				// With 10 values all passing the format check and 3 passing isValidPhoneNumber,
				// the result is ALL_PHONE_WITH_SOME_CODE whatever the structure count.
				if(noOfValidPhoneFormat > 0) {
					return PhoneNumberDetection.ALL_PHONE_WITH_SOME_CODE;
				}
				else if(noOfValidPhoneNumberFormat == sampleSize) {
					return PhoneNumberDetection.ALL_PHONE_WITH_FORMAT;
				}
				else return PhoneNumberDetection.ALL_PHONE_WITHOUT_CODE;
			}else if (noOfValidPhoneNumber < sampleSize && noOfValidPhoneNumber > 0) {
				// At least one value, but not all, passed the format check.
				return PhoneNumberDetection.SOME_PHONE;
			}
		}
		
		return PhoneNumberDetection.NO_PHONE;
	}
	
	/*
	 * Return boolean result over the phone number types provided by isPhonenumber(Set<String> values).
	 */
	public static boolean isPhoneNumber(Set<String> values, String header) {
		/*
		 * Valid if all values are phone numbers with code or with a phone number structure,
		 * or, when the header names a phone field, if all values are phone numbers without code.
		 */
		
		PhoneNumberDetection isPhoneNumber = isPhonenumber(values);
		
		// SOME_PHONE and NO_PHONE are always rejected.
		boolean isValidPhone = isPhoneNumber.equals(PhoneNumberDetection.ALL_PHONE_WITH_ALL_CODE) ||
				isPhoneNumber.equals(PhoneNumberDetection.ALL_PHONE_WITH_SOME_CODE) ||
				isPhoneNumber.equals(PhoneNumberDetection.ALL_PHONE_WITH_FORMAT);
		
		if(! isValidPhone) {
			// Numbers without code are accepted only when the header names a phone field; a null
			// or empty header rejects them.
			isValidPhone = isPhoneNumber.equals(PhoneNumberDetection.ALL_PHONE_WITHOUT_CODE) 
					&& HeaderAnalyserUtils.doesHeaderMatchDataType(header, HeaderAnalyserUtils.PHONE_NUMBER);
		}
		return isValidPhone;
	}
	
	/*
	 * Return boolean result over the phone number types provided by isPhonenumber(Set<String> values).
	 * For multiple comma separated phone numbers.
	 */
	public static boolean isMultiplePhoneNumber(Set<String> values, String header) {
		/*
		 * Valid if all values are phone numbers with code or with a phone number structure,
		 * or, when the header names a phone field, if all values are phone numbers without code.
		 */
		Set<String> phoneNumbers = splitPhoneNumber(values);
		// No values means no phone column.
		if(phoneNumbers.size() > 0) {
			
			PhoneNumberDetection isPhoneNumber = isPhonenumber(phoneNumbers);
			
			boolean isValidPhone = isPhoneNumber.equals(PhoneNumberDetection.ALL_PHONE_WITH_ALL_CODE) ||
					isPhoneNumber.equals(PhoneNumberDetection.ALL_PHONE_WITH_SOME_CODE) ||
					isPhoneNumber.equals(PhoneNumberDetection.ALL_PHONE_WITH_FORMAT);
			
			if(! isValidPhone) {
				isValidPhone = isPhoneNumber.equals(PhoneNumberDetection.ALL_PHONE_WITHOUT_CODE) 
						&& HeaderAnalyserUtils.doesHeaderMatchDataType(header, HeaderAnalyserUtils.PHONE_NUMBER);
			}
			return isValidPhone;
		} else return false;
	}
	
	/**
	 * @param values
	 * This function splits comma separated phone numbers
	 * @return the set of single phone numbers
	 */
	private static Set<String> splitPhoneNumber(Set<String> values) {
		Set<String> phoneNumber = new HashSet<String>();
		for(String value : values) {
			if(value.contains(",")) { 
				// Pieces keep any spaces around them, and the set merges repeats across cells, so
				// {"1,2", "2"} yields two numbers.
				phoneNumber.addAll(Arrays.asList(value.split(",")));
			} else {
				phoneNumber.add(value);
			}
		}
		return phoneNumber;
	}
}
