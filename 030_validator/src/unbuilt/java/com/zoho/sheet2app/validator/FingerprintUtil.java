/*
 * Turns free text into normalized keys for comparing values. getFingerprint trims, lowercases,
 * unescapes HTML entities and strips accents. Depending on its flags, it then rewrites a few
 * words, turns delimiters into spaces, drops other symbols, replaces digits in values that contain
 * a letter, and joins runs of single-letter initials, finishing by collapsing spaces.
 * fingerprintKey is a separate path that sorts and dedupes space-separated words and drops stop
 * words. Every table is static, built at class load and only read afterwards.
 */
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
	
	private static final Pattern DELIMITERS = Pattern.compile("[\\.\\,\\-\\_\\;]");
	/**
	 * Keeps only ASCII letters and whitespace, so digits are removed too. SPECIAL_CHARS below
	 * keeps digits.
	 */
	private static final Pattern SPECIAL_CHARS_NUM = Pattern.compile("[^A-Za-z\\s]");
	private static final Pattern SPECIAL_CHARS = Pattern.compile("[^A-Za-z0-9\\s]");
	private static final Pattern EXTRA_SPACE = Pattern.compile("\\s{2,}");
	/**
	 * Used with Pattern.matches, so the whole value must match. It does when the value holds at
	 * least one ASCII letter. Without DOTALL, "." does not cross line terminators.
	 */
	private static final String ALPHA_NUMERIC = ".*?[a-zA-Z].*";
	/**
	 * Group 1 needs at least two single letters at the start, each followed by whitespace; the
	 * lookahead forces the second. Group 2 is the rest, e.g. "j k rowling" gives "j k " and
	 * "rowling".
	 */
	private static final Pattern INITIAL_CHARS = Pattern.compile("([a-zA-Z]\\s+(?=[A-Za-z]\\s+)(?:[A-Za-z]\\s+)+)(.*)");
	/**
	 * Without UNICODE_CHARACTER_CLASS, \p{Graph} and \p{Space} are ASCII-only, so any non-ASCII
	 * character makes the match fail.
	 */
	private static final Pattern ONLY_ENGLISH_CONTENT = Pattern.compile("^[\\p{Graph}\\p{Space}]*$");

	/**
	 * Keys are replaced as plain substrings, not whole words, so "unlimited" becomes "unltd".
	 */
	private static Map<String, String> replace = new HashMap<String, String>();
	static {
		Map<String,String> replaceMap = new HashMap<String, String>();
		replaceMap.put("&", "and");
		replaceMap.put("limited","ltd");
		replace = Collections.unmodifiableMap(replaceMap);
	}
	
	
	/**
	 * Only fingerprintKey reads this set, comparing it case-sensitively against trimmed tokens.
	 */
	private static Set<String> dropWords = new HashSet<String>();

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

	/**
	 * Splits on single spaces. The TreeSet sorts words in natural string order and drops
	 * duplicates. Empty tokens and stop words are then skipped, and each kept word is followed by
	 * a space. Example: "zeta alpha zeta of" gives "alpha zeta ". A null value throws.
	 */
	public static String fingerprintKey(String value) {
		// verify the string splitting delimiter
		String frags[] = value.split(" ");
		TreeSet<String> sort_words = new TreeSet<String>();

		for (String s : frags) {
			sort_words.add(s);
		}

		StringBuffer str_buffer = new StringBuffer();
		for (Iterator<String> itr = sort_words.iterator(); itr.hasNext();) {
			String temp = itr.next();

			// Consecutive spaces produce empty tokens, and those are skipped here.
			temp = temp.trim();
			if (!temp.isEmpty() && !dropWords.contains(temp)) {
				str_buffer.append(temp);
				str_buffer.append(' ');
			}
		}
		return str_buffer.toString();
	}
	private static   String replaceWords(String value) {
		for (String k:replace.keySet()) {
			value = value.replace(k, replace.get(k));
		}
		return value;
	}

	public static   String unescapeHTMLEntity(String value) {
		return StringEscapeUtils.unescapeHtml4(value);
	}
	
	private static   String replaceDelimiters(String value, String replaceValue) {
		return DELIMITERS.matcher(value).replaceAll(replaceValue);
	}

	private static   String replaceSpecialCharacters(String value, String replaceValue) {
		return SPECIAL_CHARS.matcher(value).replaceAll(replaceValue);
	}
	
	public static   String replaceDigitsInAlphaNumericValues(String value,String replaceValue) {
		// Only values with a letter lose characters, so "123" stays intact. replaceDigits removes
		// every non-letter, non-space character, not just digits.
		if (Pattern.matches(ALPHA_NUMERIC, value)) {
			value =  replaceDigits(value,replaceValue);
		}
		return value;
	}
	
	public static   String replaceDigits(String value,String replaceValue) {
		value = SPECIAL_CHARS_NUM.matcher(value).replaceAll(replaceValue);
		return value;
	}

	private static   String groupInitialCharacters(String value) {
		Matcher INITIAL_CHARS_MATCHER = INITIAL_CHARS.matcher(value);
		// Example: in "a b c", group 1 is "a b " and group 2 is "c". Because group 2 has length 1,
		// no space is kept and the result is "abc". replaceFirst treats group 1 as a regex, which
		// works because it holds only letters and whitespace.
		if (INITIAL_CHARS_MATCHER.matches()) {
			String match = INITIAL_CHARS_MATCHER.group(1);
			match = match.replaceAll("\\s+", "");
			if (INITIAL_CHARS_MATCHER.group(2).length() > 1) {
				match = match.concat(" ");
			}
			value = value.replaceFirst(INITIAL_CHARS_MATCHER.group(1), match);
		}
		return value;
	}
	
	private static   String removeExtraSpaces(String value) {
		return EXTRA_SPACE.matcher(value).replaceAll(" ");
	}
	
	/**
	 * The order matters. Lowercasing comes first so that "Limited" hits the replace map.
	 * Unescaping comes before symbol removal so that "&amp;" becomes "&" and then "and". Accents
	 * are stripped before removal so that "é" survives as "e". Example: "Smith &amp; Sons,
	 * Limited" gives "smith and sons ltd". Null input throws.
	 */
	public static   String getFingerprint(String value,boolean ignoreNumeric,boolean ignoreNonTextCharacters) {
		value = value.trim();
		value = value.toLowerCase();
		value = unescapeHTMLEntity(value);		
		value = StringUtils.stripAccents(value);
		if(ignoreNonTextCharacters) {
			value =  replaceWords(value);
			value =  replaceDelimiters(value," ");
			value =  replaceSpecialCharacters(value,"");
		}

		if(ignoreNumeric) {
			// This runs after symbol removal, so by now mostly digits are left to turn into
			// spaces.
			value =  replaceDigitsInAlphaNumericValues(value," ");
		}
		if(ignoreNonTextCharacters) {
			// Grouping runs after digits became spaces, so "a1b" style gaps can join as initials.
			value =  groupInitialCharacters(value);
		}
		// The steps above can leave leading, trailing or doubled spaces. Those are trimmed, and
		// then any run of two or more whitespace characters becomes one space.
		value = value.trim();
		value = removeExtraSpaces(value);
		return value;
	}
	/**
	 * Defaults ignoreNonTextCharacters to true.
	 */
	public static   String getFingerprint(String value,boolean ignoreNumeric) {
		return getFingerprint(value,ignoreNumeric,true);
	}
	
	public static   String phoneFingerprint(String value) {
		// Removes all whitespace and nothing else, e.g. "12 34 56" gives "123456".
		value = value.replaceAll("\\s+","");
		return value;
	}
	
	public static boolean isOnlyEnglishContent(String value) {
		// Returns false for null or empty input.
		if(value != null && value.length() > 0) {
			Matcher m = ONLY_ENGLISH_CONTENT.matcher(value);
			return m.matches();
		}
		return false;
	}

}
