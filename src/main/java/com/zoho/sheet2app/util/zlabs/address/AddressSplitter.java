/*
 * Maps the labels returned by the parser back onto the original address text. Each city, state,
 * postcode and country label is searched in a TextPatternSearch built over the address, and the
 * search's current source text afterwards becomes addressLine1. removeTrailingSeparators strips
 * trailing punctuation and spaces from every piece while keeping brackets.
 */
package com.zoho.sheet2app.util.zlabs.address;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class AddressSplitter
{
    private static final Logger LOGGER = Logger.getLogger(AddressSplitter.class.getName());

    /**
     * Only the seven labels below are copied into the result; other labels such as road or house
     * are not. When find returns null for a label, the parser's own value is used instead and is
     * still trimmed of trailing separators.
     */
    public static JSONObject splitAddress(String address, JSONObject entities)
    {
        JSONObject extractedEntities = new JSONObject();

        TextPatternSearch search = new TextPatternSearch(address);
        if (entities.has("city_district"))
        {
            String city_district = entities.getString("city_district");
            String match = search.find(city_district);
            match = match == null ? city_district : match;
            extractedEntities.put("city_district", removeTrailingSeparators(match));
        }
        if (entities.has("city"))
        {
            String city = entities.getString("city");
            String match = search.find(city);
            match = match == null ? city : match;
            extractedEntities.put("city", removeTrailingSeparators(match));
        }
        if (entities.has("state_district"))
        {
            String state_district = entities.getString("state_district");
            String match = search.find(state_district);
            match = match == null ? state_district : match;
            extractedEntities.put("state_district", removeTrailingSeparators(match));
        }
        if (entities.has("state"))
        {
            String state = entities.getString("state");
            String match = search.find(state);
            match = match == null ? state : match;
            extractedEntities.put("state", removeTrailingSeparators(match));
        }
        if (entities.has("postcode"))
        {
            String postcode = entities.getString("postcode");
            String match = search.find(postcode);
            match = match == null ? postcode : match;
            extractedEntities.put("postcode", removeTrailingSeparators(match));
        }
        if (entities.has("country"))
        {
            String country = entities.getString("country");
            String match = search.find(country);
            match = match == null ? country : match;
            extractedEntities.put("country", removeTrailingSeparators(match));
        }
        if (entities.has("country_region"))
        {
            String country_region = entities.getString("country_region");
            String match = search.find(country_region);
            match = match == null ? country_region : match;
            extractedEntities.put("country_region", removeTrailingSeparators(match));
        }
        String addressLine1 = search.getCurrentSourceText();
        // Runs of spaces and of commas are collapsed only when a search changed the source text.
        if (search.isSourceModified())
        {
            addressLine1 = removeTrailingSeparators(addressLine1);
            addressLine1 = addressLine1.replaceAll("\\s{2,}", " ");
            addressLine1 = addressLine1.replaceAll(",{2,}", ",");
        }
        // Only one final comma is cut, after trimming: " 12  Main St , " becomes "12  Main St ,",
        // then "12 Main St ,", then "12 Main St ".
        if (addressLine1 != null)
        {
            addressLine1 = addressLine1.trim();
            addressLine1 = addressLine1.replaceAll(" +", " ");
            if (addressLine1.endsWith(","))
            {
                int index = addressLine1.lastIndexOf(",");
                addressLine1 = addressLine1.substring(0, index);
            }
            extractedEntities.put("addressLine1", addressLine1);
        }
        return extractedEntities;
    }

    /**
     * Deletes characters from the end while each is neither a letter, a digit nor a bracket, so
     * "Springfield, " gives "Springfield" and "Block (A)," gives "Block (A)". Null or blank input
     * is returned unchanged.
     */
    public static String removeTrailingSeparators(String value)
    {
        try
        {
            if ((value == null) || (value.trim().length() <= 0))
            {
                return value;
            }
            StringBuilder sb = new StringBuilder(value);
            int i = sb.length() - 1;
            char ch = sb.charAt(i);
            while ((i >= 0) && isTrailingSeparator(ch))
            {
                sb.deleteCharAt(i--);
                // A non-blank value made only of separators, such as "--,", is emptied completely.
                // This guard stops charAt(-1), and the loop condition then ends the loop.
                if (i >= 0) {
                    ch = sb.charAt(i);
                }
            }
            return sb.toString();
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Exception while removing trailing separators from addrs", e);
        }
        return value;
    }

    /**
     * Character.isLetterOrDigit is Unicode-aware, so accented letters and non-Latin scripts also
     * stop the trimming.
     */
    private static boolean isTrailingSeparator(char ch)
    {
        return (!Character.isLetterOrDigit(ch)) && (ch != '(') && (ch != ')');
    }
}
