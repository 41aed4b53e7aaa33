/*
 * Splits a free-text personal name into title, first name, middle-plus-last name and suffix,
 * handling both a "Last, First Middle" form and a "Title First Middle Last Suffix" form. Titles
 * and suffixes are recognised by lowercase lookup in two fixed maps. The parts are built in static
 * fields shared by every call, which is why the extractor is synchronized. getFingerprint is a
 * separate pass-through to FingerprintUtil.
 */
package com.zoho.sheet2app.util;

import com.zoho.sheet2app.validator.FingerprintUtil;

import java.util.HashMap;
import java.util.Map;

public class NameExtractorUtil {

	// Name of Titles and Suffixes

	private static final Map<String, String> PREFIXES = new HashMap<String, String>() {
		{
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
		}
	};

	private static final Map<String, String> SUFFIXES = new HashMap<String, String>() {
		{
			put("jr", "Jr");
			put("sr", "Sr");
			put("phd", "PhD");
			put("md", "MD");
		}
	};

	/**
	 * Scratch state shared across calls; each call resets it, and a read outside the class lock
	 * may see a half-built result.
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
		// A null value fails here with NullPointerException. For example, "Dr. John  Smith"
		// becomes "Dr John Smith" once digits, periods and other symbols become spaces and runs of
		// spaces collapse.
		name = name.replaceAll("[^a-zA-Z,'\\s]", " ").replaceAll("\\s{2,}", " ").trim();
		// The limit of 2 means only the first comma splits, and any later commas stay in the
		// second part.
		String[] commaSplit = name.split(",", 2);
		name = commaSplit[0].trim();
		String[] spaceSplit = name.split("\\s+");
		// A trailing comma with nothing after it takes the no-comma branch. Example: "Smith, Mr
		// John Paul" gives title Mr, first John, middle Paul, and last Smith, so the result is
		// ["Mr","John","Paul Smith",""].
		if (commaSplit.length > 1 && !commaSplit[1].equals("")) {// First, split based on comma
			// has comma
			String[] spaceSplit2 = commaSplit[1].trim().split(" ", 2);// there may be space in firstname
			if (spaceSplit2.length > 1) {
				// Space available
				String prefix = spaceSplit2[0];
				if ((prefix = getValidPrefix(prefix)) != null) {// check for firsttoken is pref
					NameExtractorUtil.prefix = prefix;
					String[] spaceSplit3 = spaceSplit2[1].trim().split(" ", 2);// middlename
					if (spaceSplit3.length > 1) {
						firstName = spaceSplit3[0];
						midName = spaceSplit3[1];
					} else {
						firstName = spaceSplit2[1];
					}
				} else {
					firstName = spaceSplit2[0];
					midName = spaceSplit2[1];
				}// end of has prefix
			} else {
				firstName = commaSplit[1].trim();
			}
			// check for prefix
			String prefix = spaceSplit[0];
			// A title found before the comma replaces any title found after it.
			if ((prefix = getValidPrefix(spaceSplit[0])) != null) {
				NameExtractorUtil.prefix = prefix;
				int index = name.indexOf(' ');
				name = index == -1 ? "" : name.substring(index + 1);
			}
			// check for suffix
			String suffix = spaceSplit[spaceSplit.length - 1];
			// The check needs more than one token so that a lone surname matching a suffix word
			// stays as the last name.
			if (spaceSplit.length > 1 && (suffix = getValidSuffix(suffix)) != null) {
				NameExtractorUtil.suffix = suffix;
				int index = name.lastIndexOf(' ');
				lastName = index == -1 ? "" : name.substring(0, index);
			} else
				lastName = name;
		}
		// No Comma
		else {
			String actualName = name;
			String prefix = spaceSplit[0];
			String suffix = spaceSplit[spaceSplit.length - 1];
			// Example: "Prof Ann Marie Lee PhD" strips Prof and PhD, then "Ann Marie Lee" gives
			// first Ann, last Lee and middle Marie.
			if ((prefix = getValidPrefix(prefix)) != null) {
				NameExtractorUtil.prefix = prefix;
				int index = actualName.indexOf(' ');
				actualName = index == -1 ? "" : actualName.substring(index + 1).trim();
			}
			// Unlike the comma branch, a single token can match here, so "Jr" alone yields an
			// empty first name and the suffix Jr.
			if ((suffix = getValidSuffix(suffix)) != null) {
				NameExtractorUtil.suffix = suffix;
				int index = actualName.lastIndexOf(' ');
				actualName = index == -1 ? "" : actualName.substring(0, index).trim();
			}
			String[] names = actualName.split(" ");
			firstName = names[0];
			if (names.length > 1) {
				lastName = names[names.length - 1];
				if (names.length > 2) {// Twoword lastnames are not handled
					midName = actualName.substring(actualName.indexOf(' ') + 1, actualName.lastIndexOf(' '));
				}
			}
		}

		// return parts of name;

		if (NameExtractorUtil.prefix.equals("") && lastName.equals("") && NameExtractorUtil.suffix.equals("")) {
			return new String[] { firstName };
		} else
			return new String[] { NameExtractorUtil.prefix, firstName,
					!midName.equals("") ? midName + " " + lastName : lastName, NameExtractorUtil.suffix };
	}

	public static String getFingerprint(String value) {
		return FingerprintUtil.fingerprintNoSort(value);
	}

	/**
	 * Returns null for unknown tokens, which the extractor uses to decide whether the token is a
	 * title.
	 */
	public static String getValidPrefix(String string) {
		return PREFIXES.get(string.toLowerCase());
	}

	public static String getValidSuffix(String string) {
		return SUFFIXES.get(string.toLowerCase());
	}
}
