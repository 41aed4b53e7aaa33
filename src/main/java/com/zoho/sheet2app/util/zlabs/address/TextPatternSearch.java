package com.zoho.sheet2app.util.zlabs.address;

import java.util.LinkedHashMap;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The class is used for extracting the accurate contiguous words from query
 * match. Using some rule-based parsing logic the accurate matched text is
 * returned by the expression using what the query is matched. Additionally the
 * matched portion is removed from the source text if the expression matches.
 * Otherwise null is returned without modifying the original text.
 * 
 */
public class TextPatternSearch {

	/**
	 * Shrinks as matches are removed, so later find calls search only what earlier calls left.
	 */
	String srcText;

	StringBuilder matchedText = null;

	LinkedHashMap<String, TreeSet<TextRange>> ranges = new LinkedHashMap<String, TreeSet<TextRange>>();

	/**
	 * Set by the first removal and never cleared across find calls.
	 */
	boolean sourceModified;

	TextPatternSearch(String srcText) {
		this.srcText = srcText;
		this.ranges = new LinkedHashMap<String, TreeSet<TextRange>>();
	}

	public String getMatchedText() {
		if (this.matchedText == null)
			return null;
		return this.matchedText.toString();
	}

	public String getCurrentSourceText() {
		return this.srcText;
	}

	public boolean isSourceModified() {
		return this.sourceModified;
	}

	/**
	 * Returns the matched source text, or null on no match or any exception; srcText, unlike
	 * matchedText and ranges, persists between calls.
	 */
	public String find(String query) {
		try {

			this.matchedText = new StringBuilder();
			this.ranges = new LinkedHashMap<String, TreeSet<TextRange>>();

			// Assume text contains non-words with text chunks and match the
			// shortest character chunks that contain the query.
			// If matching chunks are different find the shortest chunk
			// Return the matching unchanged word/text chunk from srcText
			// and save ranges of srcText used

			String WORDS_WITH_CHARACTERS_REGEX = "[^\\w,\\s^\\)]*" + Pattern.quote(query) + "[^\\w,\\s^\\(]*";
			// The whole query, case-insensitive, plus any glued punctuation, never spanning commas
			// or whitespace.
			Pattern wcPattern = Pattern.compile(WORDS_WITH_CHARACTERS_REGEX, Pattern.CASE_INSENSITIVE);
			Matcher wcMatcher = wcPattern.matcher(this.srcText);

			// Variable to store the shortest length and correspondingly matched
			// input text
			int minLen = 0;
			String bestMatch = null;

			int start = -1, end = -1;

			while (wcMatcher.find()) {
				String match = wcMatcher.group(0);
				int len = match.length();
				// Zero means no match yet; the strict comparison keeps the earliest of equally
				// short matches.
				if (minLen == 0) {
					minLen = len;
					bestMatch = match;
				} else if (len < minLen) {
					minLen = len;
					bestMatch = match;
				}

				start = wcMatcher.start(0);
				// Inclusive end index, as removeText expects.
				end = wcMatcher.end(0) - 1;
			}

			if (bestMatch != null) {
				this.matchedText.append(bestMatch);

				TreeSet<TextRange> range = new TreeSet<TextRange>(new TextRangeComparator());
				range.add(new TextRange(start, end));
				removeText(range);

				return (this.matchedText.length() == 0) ? null : this.matchedText.toString();
			}

			// Separate all words and non word chunks as is in search text
			String WORD_REGEX = "[\\p{L}\\w\\.]+";
			Pattern wordPattern = Pattern.compile(WORD_REGEX);
			// Whole query not found, so each word token (letters, digits, underscores, dots) is
			// tried alone.
			Matcher wordMatcher = wordPattern.matcher(query);
			while (wordMatcher.find()) {

				String searchToken = wordMatcher.group(0);

				// Special case for numbers - as search text may be given as
				// address 123456 whereas the address is 1 2 3 4 5 6
				// or vice-versa
				if (searchToken.matches("[0-9]+")) {

					// Non-word characters are stripped before comparing, so "12 34" or "12-34" in
					// the source matches the token "1234".
					String NUMBER_SPACES_ALLOWED_REGEX = "([0-9]+\\s[0-9]+)+|[^a-zA-Z,\\s]+";

					Pattern pattern = Pattern.compile(NUMBER_SPACES_ALLOWED_REGEX, Pattern.CASE_INSENSITIVE);

					Matcher matcher = pattern.matcher(this.srcText);
					while (matcher.find()) {
						String matchedText = matcher.group(0);
						// Match is of continuous number and space chunks -
						// remove non-chars and match with the pattern
						if (matchedText.replaceAll("[\\W]+", "").equals(searchToken)) {
							TreeSet<TextRange> range = new TreeSet<TextRange>(new TextRangeComparator());
							range.add(new TextRange(matcher.start(0), matcher.end(0)));
							removeText(range);

							// Append match in the string builder
							this.matchedText.append(matchedText);
							return this.matchedText.toString();
						}
					}

					// An unfound numeric token is skipped; the first token found ends the search.
					continue;
				}

				// Search token is alpha-numeric and mixed
				if (isStrictlyAlphaNumeric(searchToken)) {

					// There is a mix of alpha-numeric characters. This may or
					// may not have any spaces in the source text, so chunks
					// with optional spaces are matched case-insensitively
					StringBuilder spacedToken = new StringBuilder();
					for (char ch : searchToken.toCharArray()) {
						if (spacedToken.length() > 0)
							spacedToken.append("[^\\w,\\s]*\\s?[^\\w,\\s]*");
						spacedToken.append(Pattern.quote(String.valueOf(ch)));
					}
					String ALPHA_NUMBER_SPACES_ALLOWED_REGEX = "(?<![^,\\s])[^\\w,\\s]*" + spacedToken + "[^\\w,\\s]*(?![^,\\s])";

					Pattern pattern = Pattern.compile(ALPHA_NUMBER_SPACES_ALLOWED_REGEX, Pattern.CASE_INSENSITIVE);

					Matcher matcher = pattern.matcher(this.srcText);
					while (matcher.find()) {
						String matchedText = matcher.group(0);

						// Strip non-word characters and compare with the
						// search token ignoring case
						if (matchedText.replaceAll("[\\W]+", "").equalsIgnoreCase(searchToken)) {
							TreeSet<TextRange> range = new TreeSet<TextRange>(new TextRangeComparator());
							range.add(new TextRange(matcher.start(0), matcher.end(0)));
							removeText(range);

							// Append match in the string builder
							this.matchedText.append(matchedText);
							return this.matchedText.toString();
						}
					}

					continue;
				}

				// Non-special case of continuous/contiguous chunks of words with
				// alphanumeric or alpha(s) only searchToken

				// For each query term, search in the source text and record
				// the ranges where it occurs.
				String regex = "[^\\w,\\s]*" + Pattern.quote(searchToken) + "[^\\w,\\s]*";
				// All occurrences are kept so extractMatches can chain them in query order.
				Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
				Matcher matcher = pattern.matcher(this.srcText);

				while (matcher.find()) {

					int si = matcher.start(0);
					int ei = matcher.end(0);

					TextRange range = new TextRange(si, ei);

					TreeSet<TextRange> rangeSet = null;
					if (this.ranges.containsKey(searchToken)) {
						rangeSet = this.ranges.get(searchToken);
					} else {
						rangeSet = new TreeSet<TextRange>(new TextRangeComparator());
					}
					rangeSet.add(range);
					// A token repeated in the query shares one set and is chained only once.
					this.ranges.put(searchToken, rangeSet);

				}
			}

			extractMatches();

			return (this.matchedText.length() == 0) ? null : this.matchedText.toString();

		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * True only if the text has at least one ASCII letter and one ASCII digit.
	 */
	private boolean isStrictlyAlphaNumeric(String text) {
		boolean hasAlpha = false, hasNumber = false;
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if ((!hasAlpha) && ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z'))) {
				hasAlpha = true;
			}
			if (!hasNumber && ch >= '0' && ch <= '9') {
				hasNumber = true;
			}
			if (hasNumber && hasAlpha) {
				return true;
			}
		}
		return false;
	}

	// Assumes the available contiguous portions of text by scanning left to
	// right
	// town -> chennai => town|area|place -> chennai|coimbatore
	// Treemap to ensure we get the chunk that has the shortest distance between
	// each matching segment
	private void extractMatches() {
		TreeMap<Integer, TextExtractor> matches = new TreeMap<Integer, TextExtractor>();
		// Insertion order puts the sets in the order tokens first appear in the query.
		Object[] sets = ranges.values().toArray();
		if (sets.length > 0) {
			// Gather all candidates
			TreeSet<TextRange> start = (TreeSet<TextRange>) sets[0];
			for (TextRange range : start) {
				TextExtractor extractor = new TextExtractor();
				extractor.addRange(range);

				// Count of appended chunks and total distance between them.
				// Every following set has to contribute a range after the
				// previous one for the candidate to be valid.
				// In case of multiple matches select the chunk that has lesser
				// distance
				int noOfAppend = 0;
				int distance = 0;
				StringBuilder matchedText = new StringBuilder();
				int endIndex = range.getEndIndex();
				matchedText.append(this.srcText.substring(range.getStartIndex(), range.getEndIndex()));

				// Check with next sets for the first value after endIndex
				for (int i = 1; i < sets.length; i++) {
					TreeSet<TextRange> next = (TreeSet<TextRange>) sets[i];

					for (TextRange nextRange : next) {

						// The first occurrence starting after the previous chunk is taken, keeping
						// words in order.
						if (nextRange.getStartIndex() <= endIndex) {
							continue;
						}

						// Keep appending the segments in the right order
						// including space separator
						distance += nextRange.getStartIndex() - endIndex;
						matchedText.append(" " + this.srcText.substring(nextRange.getStartIndex(), nextRange.getEndIndex()));
						noOfAppend++;
						endIndex = nextRange.getEndIndex();
						extractor.addRange(nextRange);
						break;

					}
				}

				// Register the ranges and applicable text
				if (noOfAppend == sets.length - 1) {
					extractor.setText(matchedText.toString());
					// Keyed by total gap, e.g. chunks [0,5) and [10,15) give 5; an equal gap
					// replaces the earlier candidate.
					matches.put(distance, extractor);
				}
			}

			if (matches != null && (!matches.isEmpty())) {
				// The smallest total gap wins: the most tightly grouped words.
				TextExtractor extractor = matches.firstEntry().getValue();
				this.matchedText.append(extractor.getText());
				removeText(extractor.getRanges());
			}

		}
	}

	// Ranges are not going to overlap as different query words matching single
	// substring in source is not valid
	// Remove the indexed positions from source text to ensure clean processing
	private void removeText(TreeSet<TextRange> ranges) {
		int shift = 0;
		for (TextRange range : ranges) {

			// Ranges come sorted by start, so subtracting removed lengths maps each onto the
			// shortened text; removing [2,4] then [8,9] turns the second into [5,6].
			int start = range.getStartIndex() - shift;
			int end = range.getEndIndex() - shift;

			// Map start and end indices to mutated source
			shift += end - start + 1;

			// End index is treated as inclusive
			end += 1;
			this.srcText = new StringBuilder(this.srcText).replace(start, end, "").toString();

			if (!this.sourceModified) {
				this.sourceModified = true;
			}
		}
	}

	public static void main(String[] args) {

	}

}
