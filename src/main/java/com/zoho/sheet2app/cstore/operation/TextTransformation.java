/*
 * Cleans up text columns in place: changes letter case, unescapes HTML entities and rewrites phone
 * numbers into E.164 form with libphonenumber. Each editing method opens a RedisColumnList and
 * writes a cell only when its transform yields a non-null value that differs from the text it
 * compared against. It then fills the OperationResultTable with the column id, the touched cells
 * and a description. Phone numbers take one region for the whole column or a region looked up per
 * row from a country column. For a whole column, the previous region is kept under a per-column
 * key so an old "+code" prefix can be stripped on the next run. Per-row lookups use maps built
 * once in the static initializer.
 */
package com.zoho.sheet2app.cstore.operation;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.zoho.sheet2app.cstore.RedisColumnList;
import com.zoho.sheet2app.cstore.RedisDataStoreColumn;
import com.zoho.sheet2app.cstore.RedisDataStoreKeysQuery;
import com.zoho.sheet2app.cstore.RedisReadonlyColumnList;
import com.zoho.sheet2app.cstore.TemporaryStorageManager;
import com.zoho.sheet2app.cstore.operation.update.OperationResultTable;
import com.zoho.sheet2app.cstore.reference.Cell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import redis.clients.jedis.Jedis;

public class TextTransformation {

    private static final Logger LOGGER = Logger.getLogger(TextTransformation.class.getName());

    /**
     * The three lookup maps share one integer index per supported region, and codeLookupMap turns
     * that index back into the region code. All keys are lower case.
     */
    private static HashMap<String, Integer> countryNameMap = new HashMap<>();
    private static HashMap<String, Integer> iso3CodeMap = new HashMap<>();
    private static HashMap<String, Integer> iso2CodeMap = new HashMap<>();
    private static HashMap<Integer, String> codeLookupMap = new HashMap<>();

    static {
        // Gives each supported region an index and registers under it the English display name,
        // extra aliases, the ISO2 code and, when present, the ISO3 code. Names are stored with
        // dots removed and "&" turned into "and", the same normalization getDialingCode applies to
        // input.
        Set<String> countryCodeSet = PhoneNumberUtil.getInstance().getSupportedRegions();
        int index = 0;
        for (String countryCode : countryCodeSet) {
            Locale locale = new Locale("en", countryCode);
            String countryName = locale.getDisplayCountry().toLowerCase();
            countryNameMap.put(countryName.replace(".", "").replace("&", "and"), index);
            // Alias checks compare the lower-cased display name as it was before dot removal.
            if(countryName.equals("netherlands")){
                countryNameMap.put("the " + countryName, index);
            }
            if(countryName.equals("united states")){
                countryNameMap.put("united states of america", index);
                countryNameMap.put("the united states of america", index);
                countryNameMap.put("america", index);
            }
            if(countryName.equals("u.s. virgin islands")){
                countryNameMap.put("american virgin islands", index);
                countryNameMap.put("united states virgin islands", index);
                countryNameMap.put("virgin islands of the united States", index);
                countryNameMap.put("usvi", index);
            } 
            if(countryName.equals("british virgin islands")){
                countryNameMap.put("virgin islands", index);
            }
            if (countryName.contains("bosnia and herzegovina")) {
                countryNameMap.put("bosnia", index);
                countryNameMap.put("herzegovina", index);
            }
            if (countryName.contains("wallis and futuna")) {
                countryNameMap.put("wallis", index);
                countryNameMap.put("futuna", index);
            }
            iso2CodeMap.put(countryCode.toLowerCase(), index);
            if(countryCode.toLowerCase().equals("gb")){
                iso2CodeMap.put("uk", index);
            }
            try {
                // getISO3Country throws MissingResourceException for regions without an ISO3 code.
                // Such regions stay reachable by name and ISO2 code.
                iso3CodeMap.put(locale.getISO3Country().toLowerCase(), index);
            } catch (MissingResourceException e) {
                // region has no ISO3 code
            }
            // The index advances only here, after every map entry for this region has used the
            // same value.
            codeLookupMap.put(index++, countryCode);
        }
    }

    /**
     * Lists every supported region as {"country": English name, "code": region code}, sorted by
     * name through the TreeMap. If two regions shared a display name, only the later one would
     * remain.
     */
    public static JSONArray getPhoneNumberCodesJSON() {
        JSONArray countryCodes = new JSONArray();
        Set<String> countryCodeSet = PhoneNumberUtil.getInstance().getSupportedRegions();
        TreeMap<String, String> codes = new TreeMap<>();
        for (String countryCode : countryCodeSet) {
            Locale locale = new Locale("en", countryCode);
            codes.put(locale.getDisplayCountry(), countryCode);
        }
        for (Map.Entry<String, String> entry : codes.entrySet()) {
            countryCodes.put(new JSONObject().put("country", entry.getKey()).put("code", entry.getValue()));
        }
        return countryCodes;
    }

    /**
     * Writes only non-null values whose case actually changes. The recorded cells carry a null
     * column, while the other edits here pass colId. Exceptions are logged and rethrown before
     * oprt is filled.
     */
    public static void changeTextCase(OperationResultTable oprt, Jedis client, String storeId, String tableId, int colId, TextCaseType toTextCase) throws Exception {
        ArrayList<Cell> replacedCellsInfo = new ArrayList<>();
        try (RedisColumnList list = new RedisColumnList(oprt, client, storeId, tableId, colId)) {
            Iterator<Map.Entry<Integer, String>> itr = list.iterator();
            while (itr.hasNext()) {
                Map.Entry<Integer, String> cellEntry = itr.next();
                String value = cellEntry.getValue();
                String newValue = changeCase(value, toTextCase);
                if (value != null && !value.equals(newValue)) {
                    list.setValue(newValue);
                    replacedCellsInfo.add(new Cell(cellEntry.getKey(), null, newValue));
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while change text case::" + e.getMessage());
            throw e;
        }
        oprt.setColId(colId);
        oprt.setResult(replacedCellsInfo);
        String description = getDescription(RedisDataStoreColumn.getColumnName(client, storeId, tableId, colId), toTextCase, replacedCellsInfo.size());
        oprt.setDescription(description);
    }

    /**
     * Returns null for null input. TITLE uses WordUtils.capitalizeFully, which lowercases each
     * whitespace-separated word and capitalizes its first letter, so "hELLO wORLD" becomes "Hello
     * World".
     */
    public static String changeCase(String value, TextCaseType textCase) {
        if (value != null) {
            if (textCase == TextCaseType.LOWER) {
                return value.toLowerCase();
            } else if (textCase == TextCaseType.UPPER) {
                return value.toUpperCase();
            } else if (textCase == TextCaseType.TITLE) {
                return WordUtils.capitalizeFully(value);
            } else if (textCase == TextCaseType.SENTENCE) {
                return toSentenceCase(value);
            }
        }
        return value;
    }

    /**
     * Lowercases the text and capitalises the first letter of each sentence, a sentence starting
     * the text or following ".", "!" or "?", e.g. "hELLO. wORLD" becomes "Hello. World".
     */
    private static String toSentenceCase(String value) {
        StringBuilder sb = new StringBuilder(value.toLowerCase());
        boolean sentenceStart = true;
        for (int i = 0; i < sb.length(); i++) {
            char c = sb.charAt(i);
            // Non-letters after a sentence end leave sentenceStart set. So "3 apples" becomes "3
            // Apples", and every dot in "e.g. x" starts a new sentence, giving "E.G. X".
            if (sentenceStart && Character.isLetter(c)) {
                sb.setCharAt(i, Character.toUpperCase(c));
                sentenceStart = false;
            } else if (c == '.' || c == '!' || c == '?') {
                sentenceStart = true;
            }
        }
        return sb.toString();
    }

    /**
     * Parses with countryCode as the region for numbers written without a leading "+", then
     * formats as E.164. For example, "(415) 555-0100" with "US" gives "+14155550100". Any
     * exception is swallowed and null returned, which callers treat as leaving the cell unchanged.
     */
    public static String formatPhoneNumber(String value, String countryCode) {
        String standardizedNumber = null;
        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            Phonenumber.PhoneNumber phoneNumber = phoneUtil.parseAndKeepRawInput(value, countryCode);
            standardizedNumber = phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
        } catch (Exception e) {
            //Ignoring exception
        }
        return standardizedNumber;
    }

    /**
     * Builds text such as "To title case text transformation applied on column 'Name'." plus a
     * newline and "4 cells edited.".
     */
    private static String getDescription(String columnName, TextCaseType textCase, int noOfCellsEdited) {
        StringBuilder sb = new StringBuilder();
        switch (textCase) {
            case LOWER:
                sb.append("To lower case");
                break;
            case UPPER:
                sb.append("To upper case");
                break;
            case SENTENCE:
                sb.append("To sentence case");
                break;
            case TITLE:
                sb.append("To title case");
                break;
        }
        sb.append(" text transformation applied on column '" + columnName + "'.\n");
        sb.append(noOfCellsEdited + " cells edited.");
        return sb.toString();
    }

    /**
     * unescapeHtml4 turns entities such as "&amp;" into "&". Only cells whose text changes are
     * written and reported.
     */
    public static void unescapeHTMLEntities(OperationResultTable oprt, Jedis client, String storeId, String tableId, int colId) throws Exception {
        ArrayList<Cell> cells = new ArrayList<>();
        try (RedisColumnList list = new RedisColumnList(oprt, client, storeId, tableId, colId)) {
            Iterator<Map.Entry<Integer, String>> itr = list.iterator();
            while (itr.hasNext()) {
                Map.Entry<Integer, String> cellEntry = itr.next();
                String oldValue = cellEntry.getValue();
                String escapedValue = StringEscapeUtils.unescapeHtml4(oldValue);
                // unescapeHtml4 returns null for a null cell, and the null check skips it.
                if (escapedValue != null && !escapedValue.equals(oldValue)) {
                    list.setValue(escapedValue);
                    cells.add(new Cell(cellEntry.getKey(), colId, escapedValue));
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while change text case::" + e.getMessage());
            throw e;
        }
        oprt.setColId(colId);
        oprt.setResult(cells);
        String description = "Unescaped HTML entities in " + cells.size() + " cells in column '" + RedisDataStoreColumn.getColumnName(client, storeId, tableId, colId) + "'";
        oprt.setDescription(description);
    }

    /**
     * Rewrites the whole column for the given region. The region stored by an earlier run is read
     * first so its "+code" prefix can be removed before reparsing. Example: previous "GB" and
     * value "+44 20 7946 0000" become "20 7946 0000", which is then parsed as a national number of
     * the new region. The change test compares against this stripped value. After the loop the new
     * region is stored for the next run; an exception skips that step and is rethrown.
     */
    public static void standardisePhoneNumber(OperationResultTable oprt, Jedis client, String storeId, String tableId, int colId, String countryCode) throws Exception {
        ArrayList<Cell> cells = new ArrayList<>();
        try (RedisColumnList list = new RedisColumnList(oprt, client, storeId, tableId, colId)) {
            String currentCode = getColumnCountryCode(oprt, client, storeId, tableId, colId);
            Iterator<Map.Entry<Integer, String>> itr = list.iterator();
            while (itr.hasNext()) {
                Map.Entry<Integer, String> cellEntry = itr.next();
                String oldValue = cellEntry.getValue();
                if(currentCode != null){
                    oldValue = removeCountryCode(oldValue, currentCode);
                }
                String formattedValue = formatPhoneNumber(oldValue, countryCode);
                if (formattedValue != null && !formattedValue.equals(oldValue)) {
                    list.setValue(formattedValue);
                    cells.add(new Cell(cellEntry.getKey(), colId, formattedValue));
                }
            }
            storeColumnCountryCode(oprt, client, storeId, tableId, colId, countryCode);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while phone number standardise:: {0}", e.getMessage());
            throw e;
        }
        oprt.setColId(colId);
        oprt.setResult(cells);
        String description = "Phone number standardised in  " + cells.size() + " cells in column '" + RedisDataStoreColumn.getColumnName(client, storeId, tableId, colId) + "'";
        oprt.setDescription(description);
    }

    /**
     * Takes each row's region from the country column. The two iterators advance together, so
     * entries are paired by position, not by row key, and both columns must iterate rows in the
     * same order. Rows whose country is null or unrecognized are left as they are. Unlike
     * standardisePhoneNumber, no existing prefix is stripped and no column region is stored.
     */
    public static void standardisePhoneNumberByName(OperationResultTable oprt, Jedis client, String storeId, String tableId, int colId, int countryNameColId) throws Exception {
        ArrayList<Cell> cells = new ArrayList<>();
        try (RedisColumnList list = new RedisColumnList(oprt, client, storeId, tableId, colId)) {
            RedisReadonlyColumnList countryNameList = new RedisReadonlyColumnList(client, storeId, tableId, countryNameColId);
            Iterator<Map.Entry<Integer, String>> itr = list.iterator();
            Iterator<Map.Entry<Integer, String>> countryNameItr = countryNameList.iterator();
            while (itr.hasNext()) {
                Map.Entry<Integer, String> cellEntry = itr.next();
                // next() is called without hasNext(), so the country column must yield at least as
                // many entries as the phone column.
                String countryName = countryNameItr.next().getValue();
                String countryCode = getDialingCode(countryName);
                if (countryCode != null) {
                    String oldValue = cellEntry.getValue();
                    String formattedValue = formatPhoneNumber(oldValue, countryCode);
                    if (formattedValue != null && !formattedValue.equals(oldValue)) {
                        list.setValue(formattedValue);
                        cells.add(new Cell(cellEntry.getKey(), colId, formattedValue));
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while phone number standardise:: {0}", e.getMessage());
            throw e;
        }
        oprt.setColId(colId);
        oprt.setResult(cells);
        String description = "Phone number standardised in  " + cells.size() + " cells in column '" + RedisDataStoreColumn.getColumnName(client, storeId, tableId, colId) + "'";
        oprt.setDescription(description);
    }

    /**
     * Normalizes the name the way the static block stored it: lower case, trimmed, dots removed,
     * "&" as "and". It then tries full names, then ISO3 codes, then ISO2 codes. Example: "U.S.A."
     * becomes "usa", the ISO3 code of US, so "US" is returned; "UK" hits the ISO2 alias and gives
     * "GB". The result is a region code for formatPhoneNumber, or null when nothing matches.
     */
    private static String getDialingCode(String country) {
        if (country == null) {
            return null;
        }
        country = country.toLowerCase().trim().replaceAll("\\.", "");
        country = country.replace("&", "and");
        if(countryNameMap.containsKey(country)){
            int index = countryNameMap.get(country);
            return codeLookupMap.get(index);
        }
        if (iso3CodeMap.containsKey(country)) {
            int index = iso3CodeMap.get(country);
            return codeLookupMap.get(index);
        }
        if (iso2CodeMap.containsKey(country)) {
            int index = iso2CodeMap.get(country);
            return codeLookupMap.get(index);
        }
        return null;
    }

    /**
     * Removes a leading "+" and the region's calling code, then trims. Example: region "GB" (code
     * 44) and "+44 20 7946 0000" give start 3 and "20 7946 0000". Values without that prefix, and
     * any exception such as one from a null value, return the input unchanged.
     */
    public static String removeCountryCode(String value, String region) {
        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            int code = phoneUtil.getCountryCodeForRegion(region);
            if (!value.startsWith("+" + code)) {
                return value;
            }
            int start = String.valueOf(code).length() + 1;
            value = value.substring(start);
            return value.trim();
        } catch (Exception e) {
            return value;
        }
    }
    
    public static void storeColumnCountryCode(OperationResultTable oprt, Jedis client, String storeId, String tableId, int colId, String countryCode) throws Exception{
        // The key has the form "countryCode:<tableId>:<colId>", the same form getColumnCountryCode
        // reads.
        String key = "countryCode:" + tableId + ":" + colId;
        TemporaryStorageManager.addKeyToStore(oprt, client, storeId, key, countryCode);
    }
    
    /**
     * Any failure while reading the key returns null. standardisePhoneNumber takes that as no
     * earlier region and strips no prefix. oprt is not used here.
     */
    public static String getColumnCountryCode(OperationResultTable oprt, Jedis client, String storeId, String tableId, int colId){
        String key = "countryCode:" + tableId + ":" + colId;
        try {
            return RedisDataStoreKeysQuery.getValue(client, storeId, key);
        } catch (Exception e) {
        }
        return null;
    }
}
