/*
 * Stand-in for the similar-words clusterer's result (com.zlabs.ml), which no registry serves,
 * computed from the data when it is made:
 * - word and ids: each distinct non-blank value with the ids of the lines holding it;
 * - non-alpha cluster: the values with no letter or digit;
 * - fingerprint clusters: values equal once lower-cased, stripped of punctuation and with their
 *   words sorted and deduplicated (a single value repeated on several lines is a cluster too);
 * - similar-sound clusters: values whose words have the same phonetic codes (commons-codec);
 * - distance clusters: values linked by a Jaro similarity of at least the threshold.
 * A group of values is a cluster when it holds two values or more, except as said above. Clusters
 * that are off in the parameters are null. With idMentioned each line is "id<delimiter>value";
 * otherwise the line is the value and its position the id.
 */
package com.zlabs.ml.algo.textanalysis.clustering.words;

import com.zlabs.ml.algo.textanalysis.clustering.words.SWCParameters.PhoneticAlgorithm;
import com.zlabs.ml.api.AlgorithmParameters;
import com.zlabs.ml.api.data.DataProcessor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.codec.StringEncoder;
import org.apache.commons.codec.language.DaitchMokotoffSoundex;
import org.apache.commons.codec.language.DoubleMetaphone;
import org.apache.commons.codec.language.Metaphone;
import org.apache.commons.codec.language.Nysiis;
import org.apache.commons.codec.language.RefinedSoundex;
import org.apache.commons.codec.language.Soundex;
import org.apache.commons.codec.language.bm.BeiderMorseEncoder;

public class QueryResult {

	private static final Pattern LETTER_OR_DIGIT = Pattern.compile("[\\p{L}\\p{N}]");
	private static final Pattern NOT_WORD = Pattern.compile("[^\\p{L}\\p{N}\\s]");

	private final Map<String, List<String>> wordAndID = new LinkedHashMap<>();
	private final Set<String> nonAlphaCluster;
	private final Set<Set<String>> fingerPrintCluster;
	private final Set<Set<String>> similarSoundCluster;
	private final Set<Set<String>> clustersUsingDistance;
	private int duplicatesCount;
	private int emptyWordsCount;

	public QueryResult(DataProcessor data, AlgorithmParameters parameters) {
		List<String> lines = data.getLines();
		for (int i = 0; i < lines.size(); i++) {
			String id = String.valueOf(i);
			String value = lines.get(i);
			if (parameters.isIdMentioned()) {
				int at = value.indexOf(data.getDelimiter());
				id = at < 0 ? value : value.substring(0, at);
				value = at < 0 ? "" : value.substring(at + data.getDelimiter().length());
			}
			if (value.trim().isEmpty()) {
				emptyWordsCount++;
				continue;
			}
			List<String> ids = wordAndID.computeIfAbsent(value, v -> new ArrayList<>());
			if (!ids.isEmpty()) {
				duplicatesCount++;
			}
			ids.add(id);
		}
		List<String> words = new ArrayList<>();
		Set<String> nonAlpha = new LinkedHashSet<>();
		for (String word : wordAndID.keySet()) {
			(LETTER_OR_DIGIT.matcher(word).find() ? words : nonAlpha).add(word);
		}
		nonAlphaCluster = isCluster(nonAlpha) ? nonAlpha : new LinkedHashSet<>();
		fingerPrintCluster = group(words, QueryResult::fingerprint, this::isCluster);
		StringEncoder encoder = encoder(parameters.getPhoneticAlgorithm());
		similarSoundCluster = encoder == null ? null : group(words, word -> phoneticCode(encoder, word), values -> values.size() > 1);
		clustersUsingDistance = parameters.isDistanceClustering() ? distanceClusters(words, parameters.getThreshold()) : null;
	}

	private boolean isCluster(Set<String> values) {
		return values.size() > 1 || (values.size() == 1 && wordAndID.get(values.iterator().next()).size() > 1);
	}

	/**
	 * Groups the words by key (a null or empty key groups nothing) and keeps the groups that pass.
	 */
	private static Set<Set<String>> group(List<String> words, Function<String, String> key, Predicate<Set<String>> isCluster) {
		Map<String, Set<String>> groups = new LinkedHashMap<>();
		for (String word : words) {
			String k = key.apply(word);
			if (k != null && !k.isEmpty()) {
				groups.computeIfAbsent(k, g -> new LinkedHashSet<>()).add(word);
			}
		}
		return groups.values().stream().filter(isCluster).collect(Collectors.toCollection(LinkedHashSet::new));
	}

	private static String fingerprint(String word) {
		String[] tokens = NOT_WORD.matcher(word.toLowerCase(Locale.ROOT)).replaceAll("").trim().split("\\s+");
		return String.join(" ", new TreeSet<>(Arrays.asList(tokens)));
	}

	private static StringEncoder encoder(PhoneticAlgorithm algorithm) {
		if (algorithm == null) {
			return null;
		}
		switch (algorithm) {
			case SOUNDEX:
				return new Soundex();
			case REFINED_SOUNDEX:
				return new RefinedSoundex();
			case METAPHONE:
				return new Metaphone();
			case DOUBLE_METAPHONE:
				return new DoubleMetaphone();
			case DAITCH_MOKOTOFF_SOUNDEX:
				return new DaitchMokotoffSoundex();
			case BEIDER_MORSE_ENCODER:
				return new BeiderMorseEncoder();
			default:
				return new Nysiis();
		}
	}

	/**
	 * The codes of the words of the value, or null when a word cannot be encoded.
	 */
	private static String phoneticCode(StringEncoder encoder, String word) {
		StringBuilder code = new StringBuilder();
		try {
			for (String token : word.trim().split("\\s+")) {
				code.append(encoder.encode(token)).append(' ');
			}
		} catch (Exception e) {
			return null;
		}
		return code.toString().trim();
	}

	/**
	 * Links every two words whose Jaro similarity (lower-cased) reaches the threshold and returns
	 * the linked groups. Words are compared shortest first, so the comparison of a word stops at the
	 * first word too long to reach the threshold.
	 */
	private static Set<Set<String>> distanceClusters(List<String> words, double threshold) {
		List<String> sorted = new ArrayList<>(words);
		sorted.sort(Comparator.comparingInt(String::length));
		int[] parent = new int[sorted.size()];
		for (int i = 0; i < parent.length; i++) {
			parent[i] = i;
		}
		for (int i = 0; i < sorted.size(); i++) {
			String a = sorted.get(i).toLowerCase(Locale.ROOT);
			for (int j = i + 1; j < sorted.size(); j++) {
				String b = sorted.get(j).toLowerCase(Locale.ROOT);
				if ((2.0 + (double) a.length() / b.length()) / 3 < threshold) {
					break;
				}
				if (jaro(a, b) >= threshold) {
					parent[root(parent, i)] = root(parent, j);
				}
			}
		}
		Map<Integer, Set<String>> groups = new LinkedHashMap<>();
		for (int i = 0; i < sorted.size(); i++) {
			groups.computeIfAbsent(root(parent, i), r -> new LinkedHashSet<>()).add(sorted.get(i));
		}
		return groups.values().stream().filter(group -> group.size() > 1).collect(Collectors.toCollection(LinkedHashSet::new));
	}

	private static int root(int[] parent, int i) {
		while (parent[i] != i) {
			i = parent[i] = parent[parent[i]];
		}
		return i;
	}

	private static double jaro(String a, String b) {
		if (a.equals(b)) {
			return 1;
		}
		int range = Math.max(0, Math.max(a.length(), b.length()) / 2 - 1);
		boolean[] matchedA = new boolean[a.length()];
		boolean[] matchedB = new boolean[b.length()];
		int matches = 0;
		for (int i = 0; i < a.length(); i++) {
			for (int j = Math.max(0, i - range); j < Math.min(b.length(), i + range + 1); j++) {
				if (!matchedB[j] && a.charAt(i) == b.charAt(j)) {
					matchedA[i] = matchedB[j] = true;
					matches++;
					break;
				}
			}
		}
		if (matches == 0) {
			return 0;
		}
		int transpositions = 0;
		for (int i = 0, k = 0; i < a.length(); i++) {
			if (matchedA[i]) {
				while (!matchedB[k]) {
					k++;
				}
				if (a.charAt(i) != b.charAt(k++)) {
					transpositions++;
				}
			}
		}
		return ((double) matches / a.length() + (double) matches / b.length() + (matches - transpositions / 2.0) / matches) / 3;
	}

	public Map<String, List<String>> getWordAndID() {
		return wordAndID;
	}

	public Set<String> getNonAlphaCluster() {
		return nonAlphaCluster;
	}

	public Set<Set<String>> getFingerPrintCluster() {
		return fingerPrintCluster;
	}

	public Set<Set<String>> getSimilarSoundCluster() {
		return similarSoundCluster;
	}

	public Set<Set<String>> getClustersUsingDistance() {
		return clustersUsingDistance;
	}

	public int getDuplicatesCount() {
		return duplicatesCount;
	}

	public int getEmptyWordscount() {
		return emptyWordsCount;
	}
}
