/*
 * Finds near-duplicate values in one column by phonetic encoding. Each non-blank cell is stripped
 * to letters and whitespace, and every word is encoded with a Commons Codec encoder. The codes go
 * into a PhoneticDataObject trie whose root is the first code. The average number of words per
 * entry drives both the trie scoring and the merge threshold, and PhoneticMerge turns the scored
 * candidates into groups of row ids. wordCount and avgWords are instance fields, so calls on one
 * instance share them.
 */
package com.zoho.sheet2app.dc.dedup;

import com.zoho.sheet2app.dc.ClusterType;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.apache.commons.codec.Encoder;
import org.apache.commons.codec.EncoderException;

public class PhoneticDeduplication {

    private static final Logger LOGGER = Logger.getLogger(PhoneticDeduplication.class.getName());
    /**
     * Stays null when the type is FINGERPRINT; otherwise it holds the encoder loaded by name.
     */
    Encoder encodingType = null;
    /**
     * Matches any character that is not an ASCII letter or whitespace, so digits and punctuation
     * are removed before encoding.
     */
    static final Pattern SPECIAL_CHARS_NUM = Pattern.compile("[^A-Za-z\\s]");
    /**
     * Reset at the start of each dedupSingleColumn call, so the average covers that call only.
     */
    int wordCount = 0;
    /**
     * Integer average of words per entry from the latest dedupSingleColumn call; it is both the
     * trie depth at which getDupIndices stops splitting and the base of the merge threshold.
     */
    int avgWords;

    public PhoneticDeduplication(DedupParams params) throws InstantiationException,
            IllegalAccessException, ClassNotFoundException {

        if (params.getPhoneticType() != ClusterType.FINGERPRINT) {
            encodingType = getClass(params.getPhoneticType());
        }
    }

    private static Encoder getClass(ClusterType clusterType)
            throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        // clusterType.getValue() must be the simple name of a class in
        // org.apache.commons.codec.language that implements Encoder and has a public no-argument
        // constructor; otherwise reflection or the cast throws.
        return (Encoder) Class.forName("org.apache.commons.codec.language." + clusterType.getValue()).newInstance();

    }

    /**
     * Performs Deduplication on a single column.
     *
     * @param itr entries of cell value and row id
     * @return groups of duplicate row ids
     */
    public Set<TreeSet<Integer>> dedupSingleColumn(Iterator<Map.Entry<String, Integer>> itr) throws EncoderException {
        // Counts every entry, blank ones included, so blank cells lower the average.
        int itrCount = 0;
        wordCount = 0;
        HashMap<String, PhoneticDataObject> phoneticMap = new HashMap<>();
        while (itr.hasNext()) {
            Map.Entry<String, Integer> tempMap = itr.next();
            String key = tempMap.getKey();
            int id = tempMap.getValue();
            //Replace Special Chars from String
            key = SPECIAL_CHARS_NUM.matcher(key).replaceAll("");
            if (key.trim().length()!= 0) {
                key = getKeyValue(key);
                PhoneticDataObject tempObj = new PhoneticDataObject();
                String[] keyVals = key.split(" ");
                tempObj.setKey(keyVals[0].trim());
                // A new root is stored only when the first code is unseen; otherwise the existing
                // root takes the entry and the fresh object is dropped.
                if (phoneticMap.containsKey(keyVals[0])) {
                    tempObj = phoneticMap.get(keyVals[0]);
                    tempObj.setKeyInteger(key, id);
                } else {
                    tempObj.setKeyInteger(key, id);
                    phoneticMap.put(keyVals[0], tempObj);
                }
            }
            itrCount++;
        }

        if (itrCount > 0){
            // Integer division, e.g. 7 words over 3 entries gives 2.
            avgWords = wordCount / itrCount;
        }else{
            avgWords = wordCount;
        }
        LOGGER.log(Level.INFO, "Average word count : {0}", avgWords);
        Set<PhoneticResponseObject> results = new HashSet<>();
        Collection<PhoneticDataObject> values = phoneticMap.values();
        Iterator<PhoneticDataObject> itr1 = values.iterator();
        while (itr1.hasNext()) {
            PhoneticDataObject temp = itr1.next();
            results.addAll(temp.getDupIndices(avgWords, 1));
        }
        double threshold = 0;
        // An average of 2 gives 0.5; otherwise the threshold is one below the average, e.g. 3
        // gives 2.0 and 1 gives 0.0.
        if (avgWords == 2) {
            threshold = 0.5;
        } else {
            threshold = avgWords - 1;
        }

        boolean smartMerge = true;
        return PhoneticMerge.merge(PhoneticMerge.normalize(results), threshold, smartMerge);

    }

    /**
     * Used to generate keys for each entry in map
     *
     * @param key : Data to encode
     * @return : Key for each entry
     */
    private String getKeyValue(String key) throws EncoderException {
        key = encode(key);
        return key;
    }

    private String encode(String value) throws EncoderException {//language Encoder

        // Splits on runs of spaces. Each word adds to wordCount and is encoded on its own, and the
        // codes are joined with single spaces so the trie can split them again.
        String[] splitString = value.trim().split(" +");
        String code = "";
        //for Avg word count
        wordCount += splitString.length;

        for (int i = 0; i < splitString.length; i++) {
            code += getEncodedValue(splitString[i]) + " ";
        }
        code = code.trim();

        return code;
    }

    private String getEncodedValue(String value) throws EncoderException {
        return (String) encodingType.encode(value);
    }

    /**
     * Returns true when the string has no digit; an empty string also returns true, since count
     * and length are both zero.
     */
    public static boolean checkNum(String value) {
        int count = 0;
        for (int i = 0; i < value.length(); i++) {
            if (Character.isDigit(value.charAt(i))) {
                return false;
            } else {
                count++;
            }
        }

        if (count == value.length()) {
            return true;
        } else {
            return false;
        }
    }

}
