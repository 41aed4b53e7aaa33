/*
 * Finds rows whose values repeat in every given column. Each column is read from Redis as
 * "rowId,value" strings, and each value is reduced to a key: lowercased, some punctuation removed,
 * words deduplicated and sorted. Every later row with a key is mapped to the first row with that
 * key. findDuplicate then walks the column with the fewest duplicate rows. It keeps a row only
 * when every other column links it to the same parent, and returns the kept rows grouped under
 * their parent row ids.
 */
package com.zoho.sheet2app.dc;

import com.zoho.sheet2app.cstore.RedisDataStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

import redis.clients.jedis.Jedis;

public class DuplicateFinderUtil {

    /**
     * Matches "--" or any single bracket, brace, parenthesis, !, ?, @, #, $, %, ;, ., *, <, >, +
     * or a forward or back slash; commas, hyphens and apostrophes are left in place.
     */
    private static final Pattern UNDESIRABLES = Pattern.compile("(?:--|[\\[\\]{}()!?@#\\$%;.\\*<>\\+\\/\\\\])");

    private static String processWord(String x) {
        return UNDESIRABLES.matcher(x).replaceAll("");
    }

    /**
     * Word order and repetition drop out, and StringUtils.join(Object[]) joins with no separator:
     * "Main St." becomes "main st", then [main, st], then "mainst", and "st main main" gives the
     * same key.
     */
    private static String getCleanedValue(String value) {
        String[] words = processWord(value.trim().toLowerCase()).split(" ");
        words = new HashSet<String>(Arrays.asList(words)).toArray(new String[0]);
        Arrays.sort(words);
        return StringUtils.join(words);
    }

    public static HashMap<Integer, Integer> findDuplicatesFromValue(List<String> columnValues) throws Exception {
        HashMap<String, Integer> unique = new HashMap<String, Integer>();
        HashMap<Integer, Integer> duplicatesInCurrColumn = new HashMap<Integer, Integer>(); // row wise - hashmap

        int len = columnValues.size();
        // Index 0 is never examined.
        for (int i = 1; i < len; i++) {
            // The limit BLOCK_SIZE (2) keeps any commas inside the value. A string with no comma
            // makes splitedValues[1] throw, and a non-numeric id throws NumberFormatException.
            String[] splitedValues = columnValues.get(i).split(Cluster.CLUSTER_LIST_DELIMITER, Cluster.BLOCK_SIZE);
            int rowId = Integer.parseInt(splitedValues[0]);
            String value = splitedValues[1];

            String key = DuplicateFinderUtil.getCleanedValue(value);

            // Later rows always point at the first row with the key, never at each other: rows 3,
            // 7 and 9 sharing a key give {7→3, 9→3}.
            if (!unique.containsKey(key)) {
                unique.put(key, rowId);
            } else {
                duplicatesInCurrColumn.put(rowId, unique.get(key));
            }
        }
        return duplicatesInCurrColumn;
    }

    /**
     * True when key is a duplicate here and either points straight at value, or value is itself a
     * duplicate with the same parent. With {7→3, 9→3}, key 9 and value 7 both lead to 3, so the
     * result is true. If value is not in the map, its lookup is null and cannot match key's
     * parent.
     */
    public static boolean isSameParent(HashMap<Integer, Integer> currColumn, int key, int value) {
        return (currColumn.containsKey(key)
                && (currColumn.get(key) == value || Objects.equals(currColumn.get(value), currColumn.get(key))));
    }

    public static JSONObject findDuplicate(Jedis client, String[] columnList, String storeId, String tableId,
            int startRow, int endRow) throws NumberFormatException, Exception {
        List<HashMap<Integer, Integer>> columnDuplicates = new ArrayList<HashMap<Integer, Integer>>();

        int min_index = 0;
        int min_size = Integer.MAX_VALUE;

        int colLen = columnList.length;
        for (int i = 0; i < colLen; i++) {
            List<String> columnValues = RedisDataStore.getColumnValuesWithId(client, storeId, tableId,
                    Integer.parseInt(columnList[i]), startRow, endRow, Cluster.CLUSTER_LIST_DELIMITER);
            HashMap<Integer, Integer> cache = DuplicateFinderUtil.findDuplicatesFromValue(columnValues);

            // One column without duplicates means no row repeats in all columns, so the remaining
            // columns are not read.
            if (cache.isEmpty()) {
                return new JSONObject(); // No Duplicates, exit immediately
            }
            columnDuplicates.add(cache);
            // The strict comparison keeps the earliest column among equal sizes.
            if (cache.size() < min_size) {
                min_size = cache.size();
                min_index = i;
            }
        }

        HashMap<Integer, Integer> shortestColumn = columnDuplicates.get(min_index);
        TreeMap<Integer, ArrayList<Integer>> duplicates = new TreeMap<Integer, ArrayList<Integer>>();

        Boolean updateParent = false;
        for (Map.Entry<Integer, Integer> entry : shortestColumn.entrySet()) {
            Integer key = entry.getKey();
            Integer value = entry.getValue();

            int count = 0;
            // Each candidate parent can be adopted only once, which bounds the do-while loop.
            HashSet<Integer> triedParents = new HashSet<Integer>();
            triedParents.add(value);

            // When another column gives key a different parent that is equivalent in the shortest
            // column and not tried before, value switches to that parent and counting restarts.
            do {
                count = 0; // reset count, because loop restarts on updating parent
                for (int i = 0; i < colLen; i++) {
                    if (i != min_index) {
                        updateParent = false;
                        HashMap<Integer, Integer> column = columnDuplicates.get(i);
                        if (DuplicateFinderUtil.isSameParent(column, key, value)) {
                            count++;
                        } else {
                            // Another column may link key to a different first row that the
                            // shortest column treats as the same group; that row becomes the new
                            // candidate parent.
                            if (column.containsKey(key)
                                    && DuplicateFinderUtil.isSameParent(shortestColumn, key, column.get(key))
                                    && triedParents.add(column.get(key))) {
                                value = column.get(key);
                                updateParent = true;
                                break;
                            }
                        }
                    }
                }
            } while (updateParent == true);

            // Means every other column agreed. With a single column, colLen - 1 is 0, so every
            // entry of that column qualifies.
            if (count == colLen - 1) {
                // Groups under the final parent, which may be one adopted in the loop rather than
                // the shortest column's own parent.
                if (duplicates.containsKey(value)) {
                    ArrayList<Integer> s = duplicates.get(value);
                    s.add(key);
                    duplicates.put(value, s);
                } else {
                    ArrayList<Integer> s = new ArrayList<Integer>();
                    s.add(key);
                    duplicates.put(value, s);
                }
            }
        }
        return new JSONObject(duplicates);
    }
}
