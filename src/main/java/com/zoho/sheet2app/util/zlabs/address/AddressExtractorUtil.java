/*
 * Sends cell values to the remote parsing service at SheetAppConstants.NER_API_URL and turns the
 * labelled parts it returns into address records. getAddressTokensV2 first cleans the caller's map
 * in place through filterContent and preprocessForAddress. It then posts the remaining values as a
 * JSON query list with an OAuth header, maps each returned item back to a row id by position, and
 * passes it through AddressSplitter before filling an AddressJSON. isAddressEntity posts a sample
 * in the same request shape and counts items whose labels form a known combination. When a request
 * fails, getDefaultAddress keeps each raw value as the first address line.
 */
package com.zoho.sheet2app.util.zlabs.address;

import com.zoho.sheet2app.service.constants.SheetAppConstants;
import com.zoho.sheet2app.util.httpClient.SheetAppHTTPClient;
import com.zoho.sheet2app.util.httpClient.SheetAppHTTPClientUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AddressExtractorUtil
{
    private static final Logger LOGGER = Logger.getLogger(AddressExtractorUtil.class.getName());
    /**
     * Sent as the modelType parameter in both requests.
     */
    private static final String MODEL_TYPE = "ADDRESS_PARSER";
    /**
     * Matches text made only of visible characters and whitespace; \p{Graph} and \p{Space} are
     * POSIX classes limited to US-ASCII unless UNICODE_CHARACTER_CLASS is set, so any accented or
     * non-Latin character makes the whole match fail.
     */
    private static final String ALLOWED_CONTENT_REGEX = "^[\\p{Graph}\\p{Space}]*$";
    private static final Pattern ALLOWED_CONTENT_REGEX_PATTERN = Pattern.compile(ALLOWED_CONTENT_REGEX);
    /**
     * The order in which convertTokensToOriginalCase looks up labels in one shared
     * TextPatternSearch.
     */
    private static final String[] FULL_ADDR_PARSE_ORDER = {"house", "house_number", "road", "city_district", "city", "state_district", "state", "country", "country_region", "postcode", "unit","level","staircase","entrance","po_box","near","suburb","island"};
    /**
     * A run of word characters holding at least one ASCII letter, so "560" yields no match while
     * "A12" and "Main" do.
     */
    private static final String WORD_REGEX = "\\w*[a-zA-Z]\\w*";

    /**
     * Returns one JSON object per non-blank value, each tagged with its row id under "id". The
     * caller's map is changed in place: blank entries are removed and the remaining values are
     * replaced with their preprocessed form. A null accessToken skips the request and returns the
     * default records for the unfiltered map.
     */
    public static JSONArray getAddressTokensV2(String accessToken, LinkedHashMap<Integer, String> addressesMap)
    {
        String[] addrParseOrder = {"unit","level","staircase","entrance","po_box","near","suburb","island"};
        try
        {
            LOGGER.log(Level.INFO, "Address list extraction...");
            if (accessToken != null)
            {
                JSONArray splitAddresses = new JSONArray();
                // Must run before values() is copied, so blank rows are not sent and the query
                // list keeps the same order as the keySet used later to map items back to ids.
                filterContent(addressesMap);
                JSONArray queryList = new JSONArray(addressesMap.values());
                Map<String, String> params = new LinkedHashMap<String, String>();
                params.put("queryList", queryList.toString());
                params.put("modelType", MODEL_TYPE);
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Zoho-oauthtoken " + accessToken);
                String encoding="UTF-16";
                SheetAppHTTPClient client = new SheetAppHTTPClient(SheetAppConstants.NER_API_URL, SheetAppHTTPClient.Method.POST, params, headers);
                client.setResponseEncoding(encoding);
                String response = SheetAppHTTPClientUtils.send(client);
                JSONObject result = new JSONObject(response);
                // && binds tighter than ||, so a FAILED message counts as failure whatever the
                // status, and a status other than 200 counts as failure even without a message.
                if((result.has("status") && result.getInt("status")!=200)||result.has("message") && "FAILED".equals(result.getString("message")))
                {
                    return getDefaultAddress(addressesMap);
                }
                if (result.has("data") && result.getJSONObject("data").has("items"))
                {
                    // Items are matched to rows by position: item i belongs to the i-th key in the
                    // LinkedHashMap's insertion order, which is the order the values were sent in.
                    // For example, keys 4 and 9 sent as [a, b] give item 0 id 4 and item 1 id 9.
                    Set<Integer> rowIds = addressesMap.keySet();
                    ArrayList<Integer> rows = new ArrayList<Integer>(rowIds);
                    JSONArray items = result.getJSONObject("data").getJSONArray("items");
                    if (items.length() > 0)
                    {
                        for (int item = 0; item < items.length(); item++)
                        {
                            int id = rows.get(item).intValue();
                            AddressJSON addrJSON = new AddressJSON();
                            JSONObject entities = items.optJSONObject(item);
                            // An item that is null or has no labels keeps the whole cleaned value
                            // as the first address line.
                            if(entities!=null && entities.length()!=0) {
                                // The parser's labels are replaced with the text found for them in
                                // the cleaned value, plus addressLine1, which is the search's
                                // remaining source text.
                                entities = AddressSplitter.splitAddress(addressesMap.get(id), entities);
                                if (entities.has("addressLine1"))
                                {
                                    addrJSON.setAddressLine1(entities.getString("addressLine1"));
                                }
                                // The district and city are joined with ", ", so {city_district:
                                // Midtown, city: Springfield} gives "Midtown, Springfield". The
                                // length check in each branch adds the comma only after an earlier
                                // part, and an empty string is stored when neither label exists.
                                StringBuilder city = new StringBuilder();
                                if (entities.has("city_district"))
                                {
                                    if (city.length() != 0)
                                    {
                                        city.append(", ");
                                    }
                                    city.append(entities.getString("city_district"));
                                }
                                if (entities.has("city"))
                                {
                                    if (city.length() != 0)
                                    {
                                        city.append(", ");
                                    }
                                    city.append(entities.getString("city"));
                                }
                                addrJSON.setCityOrDistrict(city.toString());
                                // Same joining rule: state_district comes first, then state.
                                StringBuilder state = new StringBuilder();
                                if (entities.has("state_district"))
                                {
                                    if (state.length() != 0)
                                    {
                                        state.append(", ");
                                    }
                                    state.append(entities.getString("state_district"));
                                }
                                if (entities.has("state"))
                                {
                                    if (state.length() != 0)
                                    {
                                        state.append(", ");
                                    }
                                    state.append(entities.getString("state"));
                                }
                                addrJSON.setStateOrProvince(state.toString());
                                // country comes before country_region, joined the same way.
                                StringBuilder country = new StringBuilder();
                                if (entities.has("country"))
                                {
                                    if (country.length() != 0)
                                    {
                                        country.append(", ");
                                    }
                                    country.append(entities.getString("country"));
                                }
                                if (entities.has("country_region"))
                                {
                                    if (country.length() != 0)
                                    {
                                        country.append(", ");
                                    }
                                    country.append(entities.getString("country_region"));
                                }
                                addrJSON.setCountry(country.toString());
                                // Unlike the three fields above, POSTAL_CODE is written only when
                                // the label exists, so the key may be absent.
                                if (entities.has("postcode")) {
                                    addrJSON.setPostalCode(entities.getString("postcode"));
                                }
                            }
                            else
                            {
                                addrJSON.setAddressLine1(addressesMap.get(id));
                            }
                            JSONObject address = addrJSON.getAddress();
                            address.put("id", id);
                            splitAddresses.put(address);
                        }
                    }
                    // An empty items array returns an empty array here, not the default records.
                    return splitAddresses;
                }
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Exception while parsing addr", e);
        }
        // Reached on a null token, on a body with no data.items, or after any exception.
        return getDefaultAddress(addressesMap);
    }

    /**
     * Posts the sample for parsing and counts items carrying one of four label combinations. A
     * null sample or token, a FAILED message, or any exception gives false. The status field is
     * not consulted here.
     */
    public static boolean isAddressEntity(String accessToken, Set<String> addressSample)
    {
        int addressSampleSize = 0;
        int noOfAddressesInSample = 0;
        try
        {
            if (addressSample == null) {
                return false;
            }
            LOGGER.log(Level.INFO, "Entity type finder(addr by PARSER)...");
            long t1 = System.currentTimeMillis();
            if (accessToken == null)
            {
                return false;
            }
            // The size is taken from the whole sample, so items missing from the response count as
            // non-addresses. For example, 5 matches out of 10 gives 5 >= 5.0, so true, while 4 out
            // of 10 gives false. An empty sample that is answered without failure gives 0 >= 0,
            // which is true.
            addressSampleSize = addressSample.size();
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("queryList", new JSONArray(addressSample).toString());
            params.put("modelType", MODEL_TYPE);
            String encoding ="UTF-16";
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Authorization", "Zoho-oauthtoken " + accessToken);
            SheetAppHTTPClient client = new SheetAppHTTPClient(SheetAppConstants.NER_API_URL, SheetAppHTTPClient.Method.POST, params, headers);
            client.setResponseEncoding(encoding);
            String response = SheetAppHTTPClientUtils.send(client);
            JSONObject result = new JSONObject(response);
            LOGGER.log(Level.INFO, "Time taken for ADDR NER BY PARSER:: {0}", new Object[]{System.currentTimeMillis() - t1});
            if (result.has("message") && "FAILED".equals(result.getString("message"))) {
                return false;
            }
            if (result.has("data") && result.getJSONObject("data").has("items")) {
                JSONArray items = result.getJSONObject("data").getJSONArray("items");
                if (items.length() > 0) {
                    for (int item = 0; item < items.length(); item++)
                    {
                        JSONObject entities = items.getJSONObject(item);
                        // The branches are tested in order and each item counts at most once:
                        // state, country and city; house or house_number with postcode; road with
                        // postcode; or city with postcode.
                        if (entities.has("state") && entities.has("country") && entities.has("city"))
                        {
                            noOfAddressesInSample++;
                        }
                        else if ((entities.has("house_number") || entities.has("house")) && entities.has("postcode"))
                        {
                            noOfAddressesInSample++;
                        }
                        else if (entities.has("road") && entities.has("postcode"))
                        {
                            noOfAddressesInSample++;
                        }
                        else if (entities.has("city") && entities.has("postcode"))
                        {
                            noOfAddressesInSample++;
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.INFO, "Exception in NER", e);
            return false;
        }
        // The sample is treated as addresses when at least half of it parsed as one
        return noOfAddressesInSample >= 0.5 * addressSampleSize;
    }

    /**
     * Builds the fallback records: each remaining entry becomes an object holding only
     * ADDRESS_LINE1 and its id, in the map's insertion order.
     */
    private static JSONArray getDefaultAddress(LinkedHashMap<Integer, String> addressesMap)
    {
        JSONArray splitAddresses = new JSONArray();
        for (Map.Entry<Integer, String> entry : addressesMap.entrySet())
        {
            AddressJSON addrJSON = new AddressJSON();
            addrJSON.setAddressLine1(entry.getValue());
            JSONObject address = addrJSON.getAddress();
            address.put("id", entry.getKey());
            splitAddresses.put(address);
        }
        return splitAddresses;
    }

    /**
     * Removes ids whose value is null or whitespace-only, and rewrites the rest with pipes turned
     * into spaces and then passed through preprocessForAddress. Removal is deferred to a second
     * loop because removing during entry iteration would throw ConcurrentModificationException.
     * Putting a new value for a key that already exists is not a structural change, so it is
     * allowed mid-loop.
     */
    private static void filterContent(LinkedHashMap<Integer, String> addressesMap)
    {
        Set<Integer> idsToRemove = new HashSet<Integer>();
        for (Map.Entry<Integer, String> entry : addressesMap.entrySet())
        {
            String value = entry.getValue();
            if ((value == null) || "".equals(value.trim()))
            {
                idsToRemove.add(entry.getKey());
            }
            else
            {
                // replaceAll takes a regex, so the pipe must be escaped.
                value = value.replaceAll("\\|", " ");
                value = preprocessForAddress(value);
                addressesMap.put(entry.getKey(), value);
            }
        }
        for (Integer id : idsToRemove)
        {
            addressesMap.remove(id);
        }
    }

    private static String preprocessForAddress(String value)
    {
        try
        {
            StringBuilder sb = new StringBuilder(value);

            // Puts spaces around a hyphen that joins a word and a number
            String regex = "([a-zA-Z]{3,20})" + "(\\-)" + "([0-9])";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(value);
            // Each match inserts two characters, so shift converts positions in the original value
            // into positions in sb. For "Sector-5 and Block-7" the hyphens sit at 6 and 18: the
            // first gives inserts at 6 and 8, and the second at 20 and 22, producing "Sector - 5
            // and Block - 7". At least three letters must precede the hyphen, so "A-1" is left
            // alone.
            int shift = 0;
            while (matcher.find())
            {
                int index = matcher.start(2);
                sb.insert(index + shift, " ");
                // Adds 2 rather than 1 because the first insert has already pushed the hyphen one
                // place to the right.
                sb.insert(index + shift + 2, " ");
                shift += 2;
            }
            return sb.toString();
        }
        catch (Exception e)
        {
            LOGGER.log(Level.INFO, "Exception while preprocessing address data", e);
        }
        // Reached only after an exception; the value is returned unchanged.
        return value;
    }

    /**
     * True only for non-null text made entirely of visible ASCII and whitespace; an empty string
     * also matches, because of the * quantifier.
     */
    private static boolean isEnglishContent(String text)
    {
        if (text != null)
        {
            Matcher matcher = ALLOWED_CONTENT_REGEX_PATTERN.matcher(text);
            return matcher.matches();
        }
        return false;
    }

    /**
     * Walks FULL_ADDR_PARSE_ORDER, and for each label where patternSearch.find returns a non-empty
     * token, stores the label's value with the first letter of each whitespace-separated word
     * capitalised. For example, "mg road" becomes "Mg Road". Labels with no token are dropped.
     * missedTokens holds the source text as the search left it after all lookups.
     */
    private static JSONObject convertTokensToOriginalCase(String srcText, JSONObject entities)
    {
        TextPatternSearch patternSearch = new TextPatternSearch(srcText);
        JSONObject entitiesModified = new JSONObject();
        for (int index = 0; index < FULL_ADDR_PARSE_ORDER.length; index++)
        {
            String entity = FULL_ADDR_PARSE_ORDER[index];
            if (entities.has(entity))
            {
                String entityValue = entities.optString(entity, null);
                String token = patternSearch.find(entityValue);
                if ((token != null) && (token.length() != 0))
                {
                    entitiesModified.put(entity, token);
                    entitiesModified.put(entity, WordUtils.capitalize(entityValue));
                }
            }
        }
        entitiesModified.put("missedTokens", patternSearch.getCurrentSourceText());
        return entitiesModified;
    }

    /**
     * Keeps only runs of ASCII letters, each followed by one space, so "12 Main St." gives "Main
     * St " with a trailing space.
     */
    private static String getWords(String text)
    {
        String wordRegex = "[a-zA-Z]+";
        StringBuilder sb = new StringBuilder();
        Pattern wordPattern = Pattern.compile(wordRegex);
        Matcher wordMatcher = wordPattern.matcher(text);
        while (wordMatcher.find())
        {
            String word = wordMatcher.group(0);
            sb.append(word + " ");
        }
        return sb.toString();
    }

    /**
     * For each letter-bearing word in searchTokens, finds its first whole-word, case-insensitive
     * occurrence in srcText and replaces the word with the source's spelling. That occurrence is
     * then blanked out of srcText with one space, so later words cannot match it again. Returns
     * both rewritten strings, or null if either input is null.
     */
    private static JSONObject getOriginalTokens(String searchTokens, String srcText)
    {
        if ((searchTokens == null) || (srcText == null))
        {
            return null;
        }
        Pattern wordPattern = Pattern.compile(WORD_REGEX);
        Matcher wordMatcher = wordPattern.matcher(searchTokens);
        JSONObject token = new JSONObject();
        while (wordMatcher.find())
        {
            String searchToken = wordMatcher.group(0);
            int start = wordMatcher.start(0);
            int end = wordMatcher.end(0);
            // The word goes into the regex unquoted; WORD_REGEX yields only word characters, so it
            // cannot contain regex metacharacters.
            String regex = "\\b" + searchToken + "\\b";
            // Flag 2 is Pattern.CASE_INSENSITIVE.
            Pattern pattern = Pattern.compile(regex, 2);
            Matcher matcher = pattern.matcher(srcText);
            if (matcher.find())
            {
                String matchedText = matcher.group(0);
                // start and end come from the matcher over the original searchTokens. An ASCII
                // case-insensitive match has the same length as the searched word, so these
                // positions still mark that word in the rewritten string.
                StringBuilder sbTmp = new StringBuilder(searchTokens).replace(start, end, matchedText);
                searchTokens = sbTmp.toString();
                int si = matcher.start(0);
                int ei = matcher.end(0);
                StringBuilder sbTmp1 = new StringBuilder(srcText);
                sbTmp1.replace(si, ei, " ");
                srcText = sbTmp1.toString();
            }
        }
        token.put("value", searchTokens);
        token.put("srcText", srcText);
        return token;
    }
}
