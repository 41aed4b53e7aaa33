/*
 * Decides whether a column's sample values are person names, addresses or phone numbers. The
 * person and address checks send the values, accents stripped, as a JSON array to a remote
 * entity-recognition endpoint with an OAuth token header. They then read the per-value "items" in
 * the response and compare the count of matching values against half the sample; any exception is
 * logged and yields false. Phone detection runs locally: each value passes a letter, sign,
 * digit-count and pattern screen, and then ValidatorUtils and a separator-group test. The
 * resulting counts pick a PhoneNumberDetection category, which isPhoneNumber reduces to a yes/no
 * answer.
 */
package com.zoho.sheet2app.util.zlabs;

import com.zoho.sheet2app.application.schema.column.analyser.DataTypeAnalyserUtils;
import com.zoho.sheet2app.validator.ValidatorUtils;
import com.zoho.sheet2app.service.constants.SheetAppConstants;
import com.zoho.sheet2app.util.httpClient.SheetAppHTTPClient;
import com.zoho.sheet2app.util.httpClient.SheetAppHTTPClientUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Utility class to do the NER and phone number/address detection.
 */
public class EntityFinderUtil {

    private static final Logger LOGGER = Logger.getLogger(EntityFinderUtil.class.getName());

    private static final String PERSON_ENTITY_KEY = "person";
    private static final String ADDRESS_ENTITY_KEY = "city,state,country,postcode";
    private static final String MODEL_TYPE = "ENTITY_FINDER";
    private static final int DATA_SAMPLE_SIZE = 10;
    /**
     * Fraction of values (or tokens) that must match; for example, a 10-value sample needs at
     * least 5 matches.
     */
    private static final double MATCH_THRESHOLD = 0.5;
    /**
     * Matches a whole string containing at least one ASCII letter anywhere, so a phone candidate
     * with any letter is rejected.
     */
    private static final String ALPHA = ".*?[a-zA-Z].*";
    /**
     * Any character other than an ASCII letter, digit or whitespace; these are turned into spaces
     * so the digit groups can be counted.
     */
    private static final Pattern SPECIAL_CHARS = Pattern.compile("[^A-Za-z0-9\\s]");


    /**
     * Whole-value shape test applied only after the digit-count check passes; it uses possessive
     * quantifiers over digit runs, plus-prefixed numbers, dashes and parenthesised digit groups.
     */
    private static final String PHONE_REGEX = "(\\d{0,3}+)(\\+\\s*+\\d+)*+(\\s*+\\-*+)(\\u0028(?=\\d+\\u0029)\\d++\\u0029\\s*)*+((?:\\-*\\s*(?=\\d+)\\d*)*?)";
    private static final Pattern NEGATIVE_NUMBER_PATTERN = Pattern.compile("^(-)+.*");
    private static final Pattern ALPHA_PATTERN = Pattern.compile(ALPHA);
    private static final Pattern VALID_NUMBER = Pattern.compile(PHONE_REGEX);


    /**
     * Check if the given values are person entities.
     * @param accessToken OAuth access token
     * @param values values to check NER.
     * @param inputSize Size of the column.
     * @return true, if enough of the values are recognised as person names
     */
    private static boolean isPersonEntity(String accessToken, Set<String> values, int inputSize) {

        try {
            // Null or empty input returns false without making a request.
            if (values == null || values.size() == 0) {
                return false;
            }
            LOGGER.log(Level.INFO,"Entity type finder(person)...");
            long t1 = System.currentTimeMillis();
            // With no token, no request is sent and the method falls through to false.
            if (accessToken != null) {
                boolean validateOnly = false;
                Map<String, String> params = new LinkedHashMap<>();
                params.put("entityTypes", PERSON_ENTITY_KEY);
                // The same array is sent and then indexed below, so response item i is read
                // against request value i.
                JSONArray valuesArray = getJSONArray(values);
                params.put("queryList", valuesArray.toString());
                params.put("modelType", MODEL_TYPE);
                if (validateOnly) {
                    params.put("validateOnly", "true");
                }

                String encoding = "UTF-16";
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Zoho-oauthtoken " + accessToken);
                SheetAppHTTPClient client = new SheetAppHTTPClient(SheetAppConstants.NER_API_URL, SheetAppHTTPClient.Method.POST, params, headers);
                client.setResponseEncoding(encoding);

                String response = SheetAppHTTPClientUtils.send(client);

                JSONObject result = new JSONObject(response);
                LOGGER.log(Level.INFO,"Time taken for NER:: {0}",(System.currentTimeMillis() - t1));
                if (result.has("data")) {
                    if (!validateOnly) {
                        int valueId = 0;
                        int count = 0;
                        int tokensCount = 0;
                        int perfectName = 0;
                        // Each item corresponds to one queried value; its "person" array, when
                        // present, holds the tokens recognised as person names.
                        JSONArray personTokens = result.optJSONObject("data").optJSONArray("items");
                        for (int i = 0; i < personTokens.length(); i++) {
                            String input = valuesArray.getString(i);
                            // Values containing any digit are skipped and add neither text tokens
                            // nor matches.
                            if (!hasDigits(input)) {
                                int noOfTextTokensInInput = getNumberOfTextTokens(input);
                                tokensCount += noOfTextTokensInInput;
                                JSONObject token = personTokens.getJSONObject(i);
                                if (token.has(PERSON_ENTITY_KEY)) {
                                    int noOfPersonTokens = token.getJSONArray(PERSON_ENTITY_KEY).length();
                                    // A perfect name is a value where every word of three or more
                                    // letters was recognised; for "John Smith", 2 text tokens and
                                    // 2 person tokens give a perfect name.
                                    if (noOfTextTokensInInput == noOfPersonTokens) {
                                        perfectName++;
                                    }
                                    if (noOfPersonTokens > 0) {
                                        count++;
                                    }
                                }
                            }
                        }
                        // True if at least half the sample are perfect names (5 of 10), or else if
                        // some value matched and the matched-value count reaches half the total
                        // text tokens; for example, 4 matched values against 8 text tokens gives 4
                        // >= 4, so true.
                        return perfectName >= MATCH_THRESHOLD * values.size() || count > 0 && count >= MATCH_THRESHOLD * tokensCount;
                    } else {
                        JSONArray personTokens = result.optJSONObject("data").optJSONArray("items").optJSONObject(0).optJSONArray(PERSON_ENTITY_KEY);
                        if (personTokens != null) {
                            return personTokens.length() >= MATCH_THRESHOLD * inputSize;
                        }
                    }
                }
            }
            LOGGER.log(Level.INFO,"Time taken for NER:: {0}",(System.currentTimeMillis() - t1));
        } catch (Exception e) {
            LOGGER.log(Level.INFO,"Exception in NER", e);
        }
        return false;
    }

    /**
     * Counts space-separated pieces; null gives 0.
     */
    private static int getNumberOfTokens(String text) {
        int count = 0;
        if (text != null) {
            return text.split(" ").length;
        }
        return count;
    }

    /**
     * Counts runs of three or more ASCII letters; "Jo Ann Lee" gives 2, because "Jo" is too short.
     */
    private static int getNumberOfTextTokens(String text) {
        int count = 0;
        if (text != null) {
            String regex = "[a-zA-Z]{3,}";
            Pattern wordPattern = Pattern.compile(regex);
            java.util.regex.Matcher wordMatcher = wordPattern.matcher(text);
            while (wordMatcher.find()) {
                count++;
            }
        }
        return count;
    }

    private static boolean hasDigits(String text) {
        return text.matches(".*[0-9].*");
    }

    /**
     * Sends at most the first 10 values in the set's iteration order; values must be non-null.
     */
    public static boolean isPersonEntityColumn(String accessToken, Set<String> values) {
        Iterator<String> itr = values.iterator();
        Set<String> sampleValues = new HashSet<String>();
        for (int noOfValues = DATA_SAMPLE_SIZE; itr.hasNext() && noOfValues != 0; noOfValues--) {
            sampleValues.add(itr.next());
        }
        // The smaller of the set size and 10, passed on as the input size.
        int count = values.size() < DATA_SAMPLE_SIZE ? values.size() : DATA_SAMPLE_SIZE;
        return isPersonEntity(accessToken, sampleValues, count);
    }

    /**
     * Check if the given values are address entities.
     * @param accessToken OAuth access token
     * @param values values to check NER.
     * @return true, if the values are addresses.
     */
    public static boolean isAddressEntity(String accessToken, Set<String> values) {
        try {
            // Null input returns false before any logging or request.
            if (values == null) {
                return false;
            }
            LOGGER.log(Level.INFO,"Entity type finder(addr)...");
            long t1 = System.currentTimeMillis();
            if (accessToken == null) {
                return false;
            }
            // Unlike the person check, the whole set is sent, so the caller controls the request
            // size.
            int addressSampleSize = values.size();
            int noOfAddressesInSample = 0;
            Map<String, String> params = new LinkedHashMap<>();
            params.put("entityTypes", ADDRESS_ENTITY_KEY);
            params.put("queryList", getJSONArray(values).toString());
            params.put("modelType", MODEL_TYPE);

            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Zoho-oauthtoken " + accessToken);
            String encoding = "UTF-16";

            SheetAppHTTPClient client = new SheetAppHTTPClient(SheetAppConstants.NER_API_URL, SheetAppHTTPClient.Method.POST, params, headers);
            client.setResponseEncoding(encoding);
            String response = SheetAppHTTPClientUtils.send(client);

            JSONObject result = new JSONObject(response);
            LOGGER.log(Level.INFO,"Time taken for NER:: {0}",(System.currentTimeMillis() - t1));
            if (result.has("data")) {
                JSONArray addressTokens = result.optJSONObject("data").optJSONArray("items");
                if (addressTokens != null)
                    for (int i = 0; i < addressTokens.length(); i++) {
                        JSONObject address = addressTokens.getJSONObject(i);
                        // An empty item means nothing was recognised for that value.
                        if (address.length() != 0 && isAddress(address)) {
                            noOfAddressesInSample += 1;
                        }
                    }
            }
            // For example, 6 values need 3 addresses. An empty set still reaches the request and,
            // if the response parses, returns true because 0 >= 0.
            return (noOfAddressesInSample >= MATCH_THRESHOLD * addressSampleSize);
        } catch (Exception e) {
            LOGGER.log(Level.INFO,"Exception in NER", e);

        }
        return false;
    }

    private static boolean isAddress(JSONObject address) {
        String[] ADDRESS_ENTITY_KEYS = new String[]{"city", "state", "area", "region", "country", "countrycode", "postcode"};
        // Both postcode and city must be present. Since both are in the key list, match is already
        // at least 2 here, so the result is true whenever both keys are found.
        if (address.has("postcode") && address.has("city")) {
            int match = 0;
            for (int index = 0; index < ADDRESS_ENTITY_KEYS.length; index++) {
                if (address.has(ADDRESS_ENTITY_KEYS[index])) {
                    match++;
                }
            }
            return match > 1;
        }
        return false;
    }

    /**
     * Counts are nested: ValidatorUtils runs only on values that pass the local screen, so
     * noOfValidPhoneFormat never exceeds noOfValidPhoneNumber. The checks run in order:
     * ALL_PHONE_WITH_ALL_CODE, then ALL_PHONE_WITH_SOME_CODE, ALL_PHONE_WITH_FORMAT and
     * ALL_PHONE_WITHOUT_CODE. A partial pass gives SOME_PHONE, and an empty set or no passes gives
     * NO_PHONE.
     */
    public static PhoneNumberDetection isPhonenumber(Set<String> values) {
        int sampleSize = values.size();
        if (sampleSize > 0) {
            int noOfValidPhoneNumberFormat = 0;
            int noOfValidPhoneNumber = 0;
            int noOfValidPhoneFormat = 0;
            for (String value : values) {
                if (isValidPhoneNumber(value)) {
                    noOfValidPhoneNumber++;
                    if (ValidatorUtils.isValidPhoneNumber(value)) {
                        noOfValidPhoneFormat++;
                    } if(isValidPhoneNumberFormat(value)) {
                        noOfValidPhoneNumberFormat++;
                    }
                }
            }
            if (sampleSize == noOfValidPhoneFormat) {
                return PhoneNumberDetection.ALL_PHONE_WITH_ALL_CODE;
            }
            if (sampleSize == noOfValidPhoneNumber) {
                if (noOfValidPhoneFormat > 0) {
                    return PhoneNumberDetection.ALL_PHONE_WITH_SOME_CODE;
                }
                if(noOfValidPhoneNumberFormat == sampleSize) {
                 return PhoneNumberDetection.ALL_PHONE_WITH_FORMAT;
                } else {
                 return PhoneNumberDetection.ALL_PHONE_WITHOUT_CODE;
                }
             } else if (noOfValidPhoneNumber < sampleSize && noOfValidPhoneNumber > 0) {
                return PhoneNumberDetection.SOME_PHONE;
            }
        }
        return PhoneNumberDetection.NO_PHONE;
    }

    public static boolean isPhoneNumber(Set<String> values,String header) {
        PhoneNumberDetection isPhoneNumber = isPhonenumber(values);
        boolean isValidPhone = isPhoneNumber.equals(PhoneNumberDetection.ALL_PHONE_WITH_ALL_CODE) || isPhoneNumber.equals(PhoneNumberDetection.ALL_PHONE_WITH_SOME_CODE) || isPhoneNumber.equals(PhoneNumberDetection.ALL_PHONE_WITH_FORMAT);
        if (!isValidPhone) {
            // The header is consulted only when every value looks like a number but none passed
            // ValidatorUtils or the three-group format.
            isValidPhone = isPhoneNumber.equals(PhoneNumberDetection.ALL_PHONE_WITHOUT_CODE) && DataTypeAnalyserUtils.isPhoneNumberHeader(header);
        }
        return isValidPhone;
    }

    private static boolean isValidPhoneNumberFormat(String phoneNumer) {
        // For example, "+1 (555) 123-4567" becomes "1  555  123 4567" after trimming. Splitting on
        // single spaces also counts the empty pieces between doubled spaces, giving 6 pieces here.
        // "5551234567" gives 1 piece and fails.
        phoneNumer = SPECIAL_CHARS.matcher(phoneNumer).replaceAll(" ");
        phoneNumer = phoneNumer.trim();
        return phoneNumer.split(" ").length >= 3;
    }

    private static boolean isValidPhoneNumber(String phoneNumber) {

        int minLength = 7;
        int maxLength = 17;

        java.util.regex.Matcher m = ALPHA_PATTERN.matcher(phoneNumber);
        java.util.regex.Matcher m1 = NEGATIVE_NUMBER_PATTERN.matcher(phoneNumber);

        // Any letter rejects the value, for example "ext 12".
        if (m.matches()) return false;

        // A value starting with a minus sign is treated as a negative number and rejected.
        if (m1.matches()) return false;

        // Counts digits only; "(555) 123-4567" has 10 digits and passes, since the bounds are
        // exclusive (8 to 16 digits allowed), while "1234567" with 7 digits fails.
        int len = phoneNumber.replaceAll("\\D", "").length();

        if (len > minLength && len < maxLength) {
            m = VALID_NUMBER.matcher(phoneNumber);
            return m.matches();
        }

        return false;
    }

    private static JSONArray getJSONArray(Set<String> vals) {
        JSONArray array = new JSONArray();
        if (vals != null) {
            for (String val : vals) {
                // Accents are removed before sending, so "José" is sent as "Jose".
                val = StringUtils.stripAccents(val);
                array.put(val);
            }
        }
        return array;
    }
}
