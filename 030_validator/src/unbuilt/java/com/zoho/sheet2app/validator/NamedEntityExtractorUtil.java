/*
 * Splits a person's name into prefix, first, middle-and-last and suffix parts, and decides whether
 * a column of values holds phone numbers. extractNameTokens writes its working values into static
 * fields, so it is synchronized; calls serialize, and the fields keep the last call's parts. Phone
 * detection counts values that pass three ValidatorUtils checks and maps the counts to a
 * PhoneNumberDetection value. An outcome without a code is accepted only when the header carries a
 * phone keyword from HeaderAnalyserUtils.
 */
package com.zoho.sheet2app.validator;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class NamedEntityExtractorUtil {

	/**
	 * Keys are lowercase and lookups lowercase the input; values are the display forms. Dots are
	 * stripped earlier, so "Dr." is looked up as "dr".
	 */
	private static final Map<String,String> PREFIXES = new HashMap<String,String>() {{
		put("mr","Mr");
		put("ms","Ms");
		put("mrs","Mrs");
		put("miss","Miss");
		put("dr","Dr");
	    put("prof","Prof");
	    put("master","Master");
	    put("madam","Madam");
	    put("hon","Hon");
	    put("sir","Sir");
	}};
	
	private static final Map<String,String> SUFFIXES = new HashMap<String,String>() {{
		put("jr","Jr");
		put("sr","Sr");
		put("phd","PhD");
		put("md","MD");
	}};
	
	/**
	 * Shared state for extractNameTokens, reset to empty strings at the start of each call.
	 */
	static String prefix;
	static String firstName;
	static String midName;
	static String lastName;
	static String suffix;
	static String name;
	
	public static synchronized String[] extractNameTokens(String value) {
		name = value;
		suffix = lastName = midName = firstName = prefix = "";
		// Replaces everything except letters, word characters, commas, apostrophes and whitespace
		// with a space, then collapses runs: "Dr. John" becomes "Dr John".
		name = name.replaceAll("[^\\p{L}\\w\\,'\\s]", " ").replaceAll("\\s{2,}", " ").trim();
		// Splits at the first comma only, for the "Last, First" form.
		String[] commaSplit = name.split(",", 2);
		name = commaSplit[0].trim();
		String[] spaceSplit = name.split("\\s+");
	    // Example: "Smith Jr, Dr John Paul" yields prefix "Dr", first "John" and mid "Paul". The
	    // part before the comma then yields suffix "Jr" and last "Smith". The result is
	    // ["Dr","John","Paul Smith","Jr"].
	    if(commaSplit.length > 1 && !commaSplit[1].equals("")) {
	        String[] spaceSplit2 = commaSplit[1].trim().split(" ", 2);
	        if( spaceSplit2.length > 1) {
	            String prefix = spaceSplit2[0];
	            if((prefix = getValidPrefix(prefix)) != null) {
	                NamedEntityExtractorUtil.prefix = prefix;
	                String[] spaceSplit3 = spaceSplit2[1].trim().split(" ", 2);
	                if(spaceSplit3.length > 1) {
	                	NamedEntityExtractorUtil.firstName = spaceSplit3[0];
	                	NamedEntityExtractorUtil.midName = spaceSplit3[1];
	                } else {
	                	NamedEntityExtractorUtil.firstName = spaceSplit2[1];
	                }
	            } else {
	            	NamedEntityExtractorUtil.firstName = spaceSplit2[0];
	            	NamedEntityExtractorUtil.midName = spaceSplit2[1];
	            }
	        } else {
	        	NamedEntityExtractorUtil.firstName = commaSplit[1].trim();
	        }
			// A prefix before the comma is also accepted, and it removes the first word from the
			// last name.
			String prefix = spaceSplit[0];
			if((prefix = getValidPrefix(spaceSplit[0])) != null) {
				NamedEntityExtractorUtil.prefix = prefix;
			    int index = name.indexOf(' ');
			    name = (index == -1) ? "" : name.substring(index + 1);
			}

			// The suffix is checked only when more than one word comes before the comma; otherwise
			// the whole part becomes the last name.
			String suffix = spaceSplit[spaceSplit.length - 1];
	        if(spaceSplit.length > 1 && (suffix = getValidSuffix(suffix)) != null) {
	        	NamedEntityExtractorUtil.suffix = suffix;
			    int index = name.lastIndexOf(' ');
	            NamedEntityExtractorUtil.lastName = (index == -1) ? "" : name.substring(0, index);
			} else {
				NamedEntityExtractorUtil.lastName = name;
			}
		} else {
			// Example: "Mr John Paul Smith Sr" strips "Mr" and "Sr", leaving "John Paul Smith":
			// first "John", last "Smith", mid "Paul".
			String actualName = name;
			String prefix = spaceSplit[0];
			String suffix = spaceSplit[spaceSplit.length - 1];
			if((prefix = getValidPrefix(prefix)) != null) {
				NamedEntityExtractorUtil.prefix = prefix;
				int index = actualName.indexOf(' ');
				actualName = (index == -1) ? "" : actualName.substring(index + 1).trim();
			}
			if((suffix = getValidSuffix(suffix)) != null) {
				NamedEntityExtractorUtil.suffix = suffix;
			    int index = actualName.lastIndexOf(' ');
			    // A lone suffix such as "Jr" leaves an empty actualName, so firstName becomes "".
			    actualName = (index == -1) ? "" : actualName.substring(0, index).trim();
			}
			String[] names = actualName.split(" ");
			
			NamedEntityExtractorUtil.firstName = names[0];
	        if(names.length > 1) {
	        	NamedEntityExtractorUtil.lastName = names[names.length -1];
	            if(names.length > 2) {
	            	// The middle name is everything between the first and last space, so several
	            	// middle words stay together.
	            	NamedEntityExtractorUtil.midName = actualName.substring(actualName.indexOf(' ') + 1, actualName.lastIndexOf(' '));
	            }
	        }
		}
	    // Only a first name gives a one-element array, e.g. "John" gives ["John"]. Anything else
	    // gives four slots with middle and last joined, e.g. "John Smith" gives
	    // ["","John","Smith",""].
	    if (NamedEntityExtractorUtil.prefix.equals("") && NamedEntityExtractorUtil.lastName.equals("") && NamedEntityExtractorUtil.suffix.equals("")) {
	    	String[] partsOfName = new String[] {firstName};
	        return partsOfName;
	    } else {
	    	String[] partsOfName = new String[] {NamedEntityExtractorUtil.prefix, firstName, (!midName.equals("") ? midName + " " + lastName : lastName), suffix};
	    	return partsOfName;
	    }
	}
	
	public static String getFingerprint(String value) {
		return FingerprintUtil.getFingerprint(value, true);
	}

	public static String getValidPrefix(String text) {
		// Returns null for an unknown word; null text throws.
		return PREFIXES.get(text.toLowerCase());
	}
	
	public static String getValidSuffix(String text) {
		return SUFFIXES.get(text.toLowerCase());
	}
	
	/**
	 * Three counts are kept, each per distinct value. noOfValidPhoneNumber counts values passing
	 * isValidPhoneNumberFormat. noOfValidPhoneFormat counts those that also pass
	 * isValidPhoneNumber, and noOfValidPhoneNumberFormat counts those that also pass
	 * isValidPhoneNumberStructure. Example: four values all pass the format check and one passes
	 * isValidPhoneNumber, which gives ALL_PHONE_WITH_SOME_CODE.
	 */
	private static PhoneNumberDetection isPhonenumber(Set<String> values) {
		int sampleSize = values.size();
		if (sampleSize > 0) {
			int noOfValidPhoneNumberFormat = 0;
			int noOfValidPhoneNumber = 0;
			int noOfValidPhoneFormat = 0;
			for (String value : values) {
				if (ValidatorUtils.isValidPhoneNumberFormat(value)){
					noOfValidPhoneNumber++;
					if (ValidatorUtils.isValidPhoneNumber(value)) {
						noOfValidPhoneFormat++;
					}
					if (ValidatorUtils.isValidPhoneNumberStructure(value)) {
						noOfValidPhoneNumberFormat++;
					}
				}

			}
			if (sampleSize == noOfValidPhoneFormat) {
				return PhoneNumberDetection.ALL_PHONE_WITH_ALL_CODE;
			} else if (sampleSize == noOfValidPhoneNumber) {
				if (noOfValidPhoneFormat > 0) {
					return PhoneNumberDetection.ALL_PHONE_WITH_SOME_CODE;
				} else if (noOfValidPhoneNumberFormat == sampleSize) {
					return PhoneNumberDetection.ALL_PHONE_WITH_FORMAT;
				} else {
					return PhoneNumberDetection.ALL_PHONE_WITHOUT_CODE;
				}
			} else if (noOfValidPhoneNumber < sampleSize && noOfValidPhoneNumber > 0) {
				// Some but not all values pass the format check. An empty set or zero passes falls
				// through to NO_PHONE.
				return PhoneNumberDetection.SOME_PHONE;
			}

		}
		return PhoneNumberDetection.NO_PHONE;
	}
	
	/**
	 * The three ALL_PHONE outcomes with a code or format are accepted outright.
	 * ALL_PHONE_WITHOUT_CODE needs a phone keyword in the header, and SOME_PHONE and NO_PHONE are
	 * rejected.
	 */
	public static boolean isPhoneNumber(Set<String> values,String header) {
		PhoneNumberDetection isPhoneNumber = isPhonenumber(values);
		boolean isValidPhone = isPhoneNumber.equals(PhoneNumberDetection.ALL_PHONE_WITH_ALL_CODE)
				|| isPhoneNumber.equals(PhoneNumberDetection.ALL_PHONE_WITH_SOME_CODE)
				|| isPhoneNumber.equals(PhoneNumberDetection.ALL_PHONE_WITH_FORMAT);
		if (!isValidPhone) {
			isValidPhone = (isPhoneNumber.equals(PhoneNumberDetection.ALL_PHONE_WITHOUT_CODE))
					&& HeaderAnalyserUtils.doesHeaderMatchDataType(header,HeaderAnalyserUtils.PHONE_NUMBER);

		}
		return isValidPhone;
	}

	/**
	 * Applies the same rule as isPhoneNumber after splitting comma-separated values. If no pieces
	 * result, it returns false.
	 */
	public static boolean isMultiplePhoneNumber(Set<String> values, String header) {
		Set<String> phoneNumbers = splitPhoneNumber(values);
		if (phoneNumbers.size() > 0) {
			PhoneNumberDetection isPhoneNumber = isPhonenumber(phoneNumbers);
			boolean isValidPhone = isPhoneNumber.equals(PhoneNumberDetection.ALL_PHONE_WITH_ALL_CODE)
					|| isPhoneNumber.equals(PhoneNumberDetection.ALL_PHONE_WITH_SOME_CODE)
					|| isPhoneNumber.equals(PhoneNumberDetection.ALL_PHONE_WITH_FORMAT);
			if (!isValidPhone) {
				isValidPhone = (isPhoneNumber.equals(PhoneNumberDetection.ALL_PHONE_WITHOUT_CODE))
						&& HeaderAnalyserUtils.doesHeaderMatchDataType(header, HeaderAnalyserUtils.PHONE_NUMBER);
			}
			return isValidPhone;
		} else {
			return false;
		}
	}

	/**
	 * Pieces are not trimmed, so "a, b" yields " b". The set removes repeated pieces, and
	 * String.split drops trailing empty pieces.
	 */
	private static Set<String> splitPhoneNumber(Set<String> values) {
		Set<String> phoneNumber = new HashSet<String>();
		for (String value : values) {
			if (value.contains(",")) {
				phoneNumber.addAll(Arrays.asList(value.split(",")));
			} else {
				phoneNumber.add(value);
			}
		}
		return phoneNumber;
	}


	
}
