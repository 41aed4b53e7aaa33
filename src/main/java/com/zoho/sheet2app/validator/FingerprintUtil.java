package com.zoho.sheet2app.validator;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;

public class FingerprintUtil {
	// Patterns for finding delimiter characters
	private static final Pattern DELIMITERS = Pattern.compile("[\\.\\,\\-\\_\\;]");
	
	// Patterns for finding any non-alphabetic character.Except "A-Za-z\\s" values
	private static final Pattern SPECIAL_CHARS_NUM = Pattern.compile("[^A-Za-z\\s]");
	
	// Patterns for finding any non-alphabetic characters & numbers.Except "A-Za-z0-9\\s" values
	private static final Pattern SPECIAL_CHARS = Pattern.compile("[^A-Za-z0-9\\s]");
	
	// Patterns for finding values with two or more whitespaces
	private static final Pattern EXTRA_SPACE = Pattern.compile("\\s{2,}");
	
	// Patterns for finding values that contain at least one letter
	private static final String ALPHA_NUMERIC = ".*?[a-zA-Z].*";

	// Patterns for finding leading single-letter initials separated by whitespace
	private static final Pattern INITIAL_CHARS = Pattern.compile("([a-zA-Z]\\s+(?=[A-Za-z]\\s+)(?:[A-Za-z]\\s+)+)(.*)");
	
	// Pattern for finding only English content
	private static final Pattern ONLY_ENGLISH_CONTENT = Pattern.compile("^[\\p{Graph}\\p{Space}]*$");
	
	// value to be replaced in data
	private static final Map<String, String> replace;
	static {
		Map<String, String> map = new HashMap<String, String>();
		map.put("&", "and");
		map.put("limited", "ltd");
		replace = Collections.unmodifiableMap(map);
	}
	
	// words to be dropped off from data while calculating the fingerprint
	private static final Set<String> dropWords;
	static {
		HashSet<String> tempSet = new HashSet<String>();
		tempSet.add("and");
		tempSet.add("or");
		tempSet.add("in");
		tempSet.add("the");
		tempSet.add("of");
		tempSet.add("a");
		tempSet.add("an");
		tempSet.add("for");
		
		dropWords = Collections.unmodifiableSet(tempSet);
	}
	
	/*
	 * Builds a key from the space separated words of the value:
	 * sorted, de-duplicated, without drop words, each followed by a space.
	*/
	public static String fingerprintKey(String value) {
		// Splits on the space character only. Runs of spaces yield empty fragments, which are
		// skipped below, and tabs stay inside a fragment.
		String[] frags = value.split(" "); // Retrieve the value that is split by space
		// The TreeSet sorts in natural String order and drops duplicates, so "smith john john"
		// gives "john smith " with a trailing space.
		TreeSet<String> sort_words = new TreeSet<String>(); // Splitted values are kept sorting
		for (String s : frags) {
			sort_words.add(s); // This sorted values are to be placed in treeset
		}
		StringBuffer str_buffer = new StringBuffer();
		Iterator<String> itr = sort_words.iterator(); // Using iterator to retrieve the multiple values
		while(itr.hasNext()) {
			String temp = itr.next();
			// Trim before the checks so a fragment holding only a tab is dropped and "the\t" still
			// counts as a drop word.
			temp = temp.trim();
			if(!temp.isEmpty() && !dropWords.contains(temp)){
				str_buffer.append(temp);
				str_buffer.append(' ');
			}
		}
		return str_buffer.toString();
	}
	
	// Check for values that need to be replaced in the given input
	private static String replaceWords(String value) {
		// This is plain substring replacement, so "unlimited" becomes "unltd". No replacement
		// produces another key, so map order does not change the result.
		for(String k : replace.keySet()) {
			value = value.replace(k, replace.get(k));
		}
		return value;
	}
	
	// Unescapes the HTML entities in an input
	public static String unescapeHTMLEntity(String value) {
		return StringEscapeUtils.unescapeHtml4(value);
	}
	
	// Replaces matching values with replaceValue
	private static String replaceDelimiters(String value, String replaceValue) {
		return DELIMITERS.matcher(value).replaceAll(replaceValue);
	}
	
	// Replaces matching values with replaceValue
	private static String replaceSpecialCharacters(String value, String replaceValue) {
		return SPECIAL_CHARS.matcher(value).replaceAll(replaceValue);
	}
	
	/* 
	 * Replaces all non-letter characters with replaceValue,
	 * but only if the value contains at least one letter
	*/
	public static String replaceDigitsInAlphaNumericValues(String value, String replaceValue) {
		// Pattern.matches needs the whole value to match, which means at least one ASCII letter.
		// All-digit values such as "12345" are returned unchanged.
		if(Pattern.matches(ALPHA_NUMERIC, value)) {
			return replaceDigits(value, replaceValue);
		}
		return value;
	}
	
	// Replaces matching values with replaceValue
	public static String replaceDigits(String value, String replaceValue) {
		return SPECIAL_CHARS_NUM.matcher(value).replaceAll(replaceValue);
	}
	
	/*
	 * Returns a string (contains the initial characters) by,
	 * Removing all whitespace characters in the first group
	 * and
	 * Adds whitespace if there are following words.
	 */
	private static String groupInitialCharacters(String value) {
		Matcher INITIAL_CHARS_MATCHER = INITIAL_CHARS.matcher(value);
		if (INITIAL_CHARS_MATCHER.matches()) {
			// Group 1 holds only letters and whitespace, so using it as a regex in replaceFirst
			// below matches it literally.
			String match = INITIAL_CHARS_MATCHER.group(1+0);
			match = match.replaceAll("\\s+", "");
			// At least two initials, each followed by whitespace, are needed. "j k rowling" gives
			// "jk rowling", but "a b c" gives "abc" because the rest, "c", is one character.
			if(INITIAL_CHARS_MATCHER.group(1+1).length() > 1) {
				match = match.concat(" ");
			}
			value = value.replaceFirst(INITIAL_CHARS_MATCHER.group(1+0),match);
		}
		return value;
	}
	
	// Replacing runs of whitespace with a single whitespace
	private static String removeExtraSpaces(String value) {
		return EXTRA_SPACE.matcher(value).replaceAll(" ");
	}
	
	public static String getFingerprint(String value, boolean ignoreNumeric, boolean ignoreNonTextCharacters){
		// value must not be null.
		value = value.trim();
		value = value.toLowerCase();
		value = unescapeHTMLEntity(value);
		// Runs after unescaping so accents written as entities are stripped too: "&eacute;"
		// becomes "é" and then "e".
		value = StringUtils.stripAccents(value);
		
		if(ignoreNonTextCharacters) {
			// Must run before special characters are removed, otherwise "&" would be deleted
			// instead of becoming "and".
			value = replaceWords(value);
			// Delimiters become spaces before other symbols are deleted, so "a.b" stays two words
			// rather than "ab".
			value = replaceDelimiters(value, " ");
			value = replaceSpecialCharacters(value, "");
		}
		
		if(ignoreNumeric) {
			value = replaceDigitsInAlphaNumericValues(value," ");
		}
		if(ignoreNonTextCharacters) {
			// Runs after delimiter removal, so "j. k. rowling" arrives as "j  k  rowling" and
			// becomes "jk rowling".
			value = groupInitialCharacters(value);
		}
		
		// Trim before collapsing so leading or trailing runs vanish instead of leaving one space.
		// A single tab is not collapsed.
		value = value.trim();
		value = removeExtraSpaces(value);
		return value;
	}
	
	public static String getFingerprint(String value, boolean ignoreNumeric){
		return getFingerprint(value, ignoreNumeric, true);
	}
	
	// Fingerprint that keeps the words in their own order (fingerprintKey sorts them)
	public static String fingerprintNoSort(String value) {
		return getFingerprint(value, true);
	}
	
	// Remove all and any whitespaces and return the rest content
	public static String phoneFingerprint(String value) {
		// Only whitespace is removed; "+", "-" and brackets are kept.
		value = value.replaceAll("\\s+", "");
		return value;
	}
	
	/* 
	 * Returns true if input consist of only,
	 * ASCII letters, digits, punctuation and space
	 */
	public static boolean isOnlyEnglishContent(String value) {
		// Null or empty input counts as not English. \p{Graph} and \p{Space} are ASCII-only in
		// Java, so any accented or non-Latin character fails.
		if(value != null && value.length() > 0) {
			Matcher matcher = ONLY_ENGLISH_CONTENT.matcher(value);
			return matcher.matches();
		}
		return false;
	}
}
