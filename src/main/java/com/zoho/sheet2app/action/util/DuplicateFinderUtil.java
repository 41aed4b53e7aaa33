/*
 * Finds rows that repeat an earlier row in every given column over a row range read from Redis.
 * Each column's "rowId,value" strings are normalized, and each later row is mapped to the first
 * row with the same key. findDuplicate then walks the column with the fewest such mappings and
 * keeps a row only when all other columns agree on its parent, retrying other candidate parents.
 * Kept rows are grouped by parent.
 */
package com.zoho.sheet2app.action.util;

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
     * Matches "--" or any one listed symbol; commas, quotes and single hyphens are kept.
     */
    private static final Pattern UNDESIRABLES = Pattern.compile("(?:--|[\\[\\]{}()!?@#$%;.*<>+\\/\\\\])");

    private static String processWord(String x){
        return UNDESIRABLES.matcher(x).replaceAll("");
    }

    private static String getCleanedValue(String value){
        // Example: "Bar foo  FOO." yields the words "", bar and foo after stripping, dedupe and
        // sort, and they join without a separator into "barfoo", the same key as "foo bar".
        String[] words = processWord(value.trim().toLowerCase()).split(" ");
        words = new HashSet<>(Arrays.asList(words)).toArray(new String[0]);
        Arrays.sort(words);
        return StringUtils.join(words);
    }

    public static HashMap<Integer,Integer> findDuplicatesFromValue(List<String> columnValues) throws Exception {
        HashMap<String, Integer> unique = new HashMap<>();
        HashMap<Integer,Integer> duplicatesInCurrColumn = new HashMap<>();
        int len = columnValues.size();
        // Skips the first entry; splitting at the first comma keeps commas inside values, while a
        // missing comma or a non-numeric id throws.
        for(int i = 1; i < len; i++)
        {
            String[] splitedValues = columnValues.get(i).split(",",2);
            int rowId = Integer.parseInt(splitedValues[0]);
            String value = splitedValues[1];
            String key = getCleanedValue(value);
            // Rows 3, 5 and 9 sharing a key give {5=3, 9=3}: every later row points at the first
            // one.
            if(!unique.containsKey(key))
            {
                unique.put(key,rowId);
            } else {
                duplicatesInCurrColumn.put(rowId, unique.get(key));
            }
        }

        return duplicatesInCurrColumn;
    }

    /**
     * True when key's parent is value, or when value has the same parent as key in this column.
     */
    public static boolean isSameParent(HashMap<Integer,Integer> currColumn, int key, int value){
        if(currColumn.containsKey(key) && (currColumn.get(key)==value || Objects.equals(currColumn.get(value), currColumn.get(key))))
            return true;
        return false;
    }

    public static JSONObject findDuplicate(Jedis client, String[] columnList, String storeId, String tableId, int startRow, int endRow) throws NumberFormatException, Exception{
        List<HashMap<Integer,Integer>> columnDuplicates = new ArrayList<>();
        int min_index= 0, min_size = Integer.MAX_VALUE;
        int colLen = columnList.length;
        for(int i = 0; i < colLen; i++)
        {
            List<String> columnValues = RedisDataStore.getColumnValuesWithId(client, storeId, tableId, Integer.parseInt(columnList[i]), startRow, endRow,",");
            HashMap<Integer,Integer> cache = findDuplicatesFromValue(columnValues);
            // No duplicates in one column means no row can match in all columns.
            if(cache.isEmpty()){
                return new JSONObject();
            }
            columnDuplicates.add(cache);
            if(cache.size() < min_size){
                min_size = cache.size();
                min_index = i;
            }
        }
        HashMap<Integer,Integer> shortestColumn= columnDuplicates.get(min_index);
        TreeMap<Integer,ArrayList<Integer>> duplicates = new TreeMap<>();
        Boolean updateParent = false;

        for(Map.Entry<Integer,Integer> entry : shortestColumn.entrySet()) {
            Integer key = entry.getKey();
            Integer value = entry.getValue();
            int count = 0;
            // Prevents switching back to a parent already checked, so the loop for each key ends.
            HashSet<Integer> triedParents = new HashSet<>();
            triedParents.add(value);
            do{
                count = 0;
                for(int i = 0; i < colLen; i++){
                    if(i != min_index){
                        updateParent = false;
                        HashMap<Integer,Integer> column = columnDuplicates.get(i);
                        if(isSameParent(column,key,value))
                        {
                            count++;
                        }
                        else if(column.containsKey(key) && isSameParent(shortestColumn,key, column.get(key)) && triedParents.add(column.get(key))){
                            value = column.get(key);
                            updateParent = true;
                            break;
                        }
                    }
                }
            } while(updateParent);

            // All other columns must agree; with one column, colLen-1 is 0, so all its duplicates
            // are kept.
            if(count == colLen-1)
            {
                if(duplicates.containsKey(value)){
                    ArrayList<Integer> s = duplicates.get(value);
                    s.add(key);
                    duplicates.put(value,s);
                }
                else {
                    ArrayList<Integer> s = new ArrayList<>();
                    s.add(key);
                    duplicates.put(value,s);
                }
            }
        }
        return new JSONObject(duplicates);
    }
}
