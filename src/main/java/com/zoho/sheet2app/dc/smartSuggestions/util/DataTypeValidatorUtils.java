/*
 * Decides whether a detected data type fits a column type, and picks one common type for a set of
 * type names, by comparing integer bit masks keyed by type-name strings. isValidType tests whether
 * one mask is contained in another, while getDataType ANDs the masks together and maps the result
 * back to a name. The table is filled once in the static initializer and only read afterwards.
 */
package com.zoho.sheet2app.dc.smartSuggestions.util;

import com.zoho.sheet2app.dc.smartSuggestions.constants.DataTypeNames;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class DataTypeValidatorUtils {

    // Bit masks per type; a type whose bits are all contained in another's can hold that type's values
    private static HashMap<String, Integer> typePriority = new HashMap<>();

    static {
        // MULTI_LINE has no bits, so it is contained in every mask; all twelve masks are distinct,
        // so a mask maps back to at most one name.
        typePriority.put(DataTypeNames.MULTI_LINE.getValue(), 0);
        typePriority.put(DataTypeNames.SINGLE_LINE.getValue(), 8);
        typePriority.put(DataTypeNames.DECIMAL.getValue(), 9);
        typePriority.put(DataTypeNames.NUMBER.getValue(), 13);
        typePriority.put(DataTypeNames.CURRENCY.getValue(), 43);
        typePriority.put(DataTypeNames.PERCENT.getValue(), 73);
        typePriority.put(DataTypeNames.DATE.getValue(), 56);
        typePriority.put(DataTypeNames.DATE_TIME.getValue(), 24);
        typePriority.put(DataTypeNames.EMAIL.getValue(), 10);
        typePriority.put(DataTypeNames.URL.getValue(), 44);
        typePriority.put(DataTypeNames.PHONE_NUMBER.getValue(), 76);
        typePriority.put(DataTypeNames.TIME.getValue(), 104);
    }

    /**
     * Equal names pass even when unknown, and a null detectedType throws NullPointerException. For
     * example, column DECIMAL 9 with detected NUMBER 13 gives 9 & 13 = 9, which is valid; swapped,
     * 13 & 9 = 9 ≠ 13, which is not.
     */
    public static boolean isValidType(String detectedType, String columnType) {
        if(detectedType.equals(columnType)){
            return true;
        } else if(typePriority.containsKey(columnType) && typePriority.containsKey(detectedType)){
            // Valid when every bit of the column type is also set in the detected type
            return typePriority.get(columnType) == (typePriority.get(columnType) & typePriority.get(detectedType));
        }

        // Different names where either is missing from the table are rejected.
        return false;
    }

    public static String getDataType(Set<String> typeNames) {
        Iterator<String> iter = typeNames.iterator();
        boolean first = true;
        int result = 0;
        // Intersect the masks of all known types to find the common type
        while(iter.hasNext()){
            String next = iter.next();
            // The first known name seeds result, so the AND just below leaves it unchanged;
            // unknown names are skipped throughout.
            if(first && typePriority.containsKey(next)) {
                result = typePriority.get(next);
                first = false;
            }
            if(typePriority.containsKey(next)) {
                result &=typePriority.get(next);
            }
        }
        // For example, NUMBER 13 & CURRENCY 43 = 9, found as DECIMAL; with no known names result
        // stays 0 and matches MULTI_LINE.
        for (String k : typePriority.keySet()) {
            if (typePriority.get(k).equals(result)) {
                return k;
            }
        }

        // Reached when the intersection is not in the table, e.g. DATE 56 & TIME 104 = 40.
        return DataTypeNames.SINGLE_LINE.getValue();

    }
}
