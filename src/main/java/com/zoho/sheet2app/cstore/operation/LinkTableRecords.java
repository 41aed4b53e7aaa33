/*
 * Links rows of one Redis-backed table to rows of another by matching cell text, and can store the
 * matches in a new column. link and linkAndStoreAsChunks look up each non-blank value of a source
 * column in a target column with whole-word Find. link only returns the matches, and
 * convertToString turns them into a row-to-text map. linkAndStoreAsChunks writes them in batches.
 * The two child-to-parent methods normalise values with filterValue, build a lookup map from the
 * child column, scan the parent columns in lockstep, then insert a linked column and fill it with
 * one REPLACE_BY_ID_MAP call.
 */
package com.zoho.sheet2app.cstore.operation;

import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.cstore.RedisReadonlyColumnList;
import com.zoho.sheet2app.cstore.ReplaceOptions;
import com.zoho.sheet2app.cstore.operation.parameters.InsertColumnParameters;
import com.zoho.sheet2app.cstore.operation.parameters.ReplaceParameters;
import com.zoho.sheet2app.cstore.operation.update.OperationConstants;
import com.zoho.sheet2app.cstore.operation.update.OperationResultTable;
import com.zoho.sheet2app.cstore.operation.update.OperationsManager;
import com.zoho.sheet2app.cstore.reference.Cell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import redis.clients.jedis.Jedis;

public class LinkTableRecords {

    private static final Logger LOGGER = Logger.getLogger(LinkTableRecords.class.getName());

    /**
     * Maps each source row id, in the source column's iteration order, to the set of target row
     * ids whose duplicatesColumnId cell matches its value. Rows with blank values or no matches
     * are left out, and nothing is written to the store.
     */
    public static LinkedHashMap<Integer, Set<Integer>> link(Jedis client, String storeId, String tableId1, int uniqueColumnId, String tableId2, int duplicatesColumnId) {
        LinkedHashMap<Integer, Set<Integer>> linkedRecords = new LinkedHashMap<>();
        try {
            ReplaceOptions options = new ReplaceOptions();
            options.setWholeWordMatch(true);
            RedisReadonlyColumnList list = new RedisReadonlyColumnList(client, storeId, tableId1, uniqueColumnId);
            Iterator<Map.Entry<Integer, String>> itr = list.iterator();
            while (itr.hasNext()) {
                Map.Entry<Integer, String> entry = itr.next();
                String value = entry.getValue();
                if (value == null || value.trim().length() == 0) {
                    continue;
                }
                ArrayList<Cell> result = Find.findValue(client, storeId, tableId2, duplicatesColumnId, value, options);
                if (result != null) {
                    Set<Integer> vals = new HashSet<>();
                    for (Cell cell : result) {
                        vals.add(cell.getRow());
                    }
                    if (vals.size() != 0) {
                        linkedRecords.put(entry.getKey(), vals);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is logged and the map built so far is returned, so callers may get a
            // partial result instead of an exception.
            LOGGER.log(Level.SEVERE, "Exception while finding column average::", e);
        }
        return linkedRecords;
    }

    /**
     * Inserts a column named Subform into tableId1, then writes each matched source row's
     * comma-joined target row ids into it. Returns the new column id, or -1 if the insert gave no
     * result; insert failures propagate, while later failures are logged and keep the batches
     * already written.
     */
    public static int linkAndStoreAsChunks(Jedis client, String storeId, String tableId1, int uniqueColumnId, String tableId2, int duplicatesColumnId) throws Exception {
        InsertColumnParameters parameters = new InsertColumnParameters(storeId, tableId1, -1, "Subform", null);
        OperationResultTable oprt = OperationsManager.execute(client, OperationConstants.INSERT_COLUMN, parameters, null);
        Object colResult = oprt.getResult();
        int insertedColId = -1;

        if (colResult != null) {
            insertedColId = (int) colResult;
        }
        TreeMap<Integer, String> linkedRecords = new TreeMap<>();
        try {
            ReplaceOptions options = new ReplaceOptions();
            options.setWholeWordMatch(true);
            boolean stored = true;
            RedisReadonlyColumnList list = new RedisReadonlyColumnList(client, storeId, tableId1, uniqueColumnId);

            Iterator<Map.Entry<Integer, String>> itr = list.iterator();
            while (itr.hasNext()) {
                Map.Entry<Integer, String> entry = itr.next();
                String value = entry.getValue();
                if (value != null && value.trim().length() != 0) {
                    ArrayList<Cell> cells = Find.findValue(client, storeId, tableId2, duplicatesColumnId, value, options);
                    if (cells != null) {
                        ArrayList<Cell> rowIds = cells;
                        StringBuilder sb = new StringBuilder();
                        for (Cell cell : cells) {
                            if (sb.length() > 0) {
                                sb.append(",");
                            }
                            sb.append(String.valueOf(cell.getRow()));
                        }
                        // A non-null but empty match list still stores an empty string for that
                        // row; stored=false marks the buffer as holding unwritten entries.
                        linkedRecords.put(entry.getKey(), sb.toString());
                        stored = false;
                    }
                }

                // Checked after every source row, so with a chunk size of, say, 500 the buffer is
                // written and cleared as soon as it holds 500 entries, which bounds memory on
                // large columns.
                if (linkedRecords.size() >= RedisDataStore.getChunkSize()) {
                    ReplaceParameters parameters1 = new ReplaceParameters(storeId, tableId1, insertedColId, linkedRecords);
                    OperationsManager.execute(client, OperationConstants.REPLACE_BY_ID_MAP, parameters1, null);
                    linkedRecords.clear();
                    stored = true;
                }
            }
            // Writes the last partial batch; skipped when the final step of the loop already
            // flushed everything.
            if (!stored) {
                ReplaceParameters parameters1 = new ReplaceParameters(storeId, tableId1, insertedColId, linkedRecords);
                OperationsManager.execute(client, OperationConstants.REPLACE_BY_ID_MAP, parameters1, null);
                linkedRecords.clear();
                stored = true;
            }

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while storing linked records::", e);
        }
        return insertedColId;
    }

    /**
     * Joins each row's target ids with commas, e.g. {3=[7, 9]} becomes {3="7,9"}; the TreeMap
     * orders rows by id.
     */
    public static TreeMap<Integer, String> convertToString(LinkedHashMap<Integer, Set<Integer>> linkedRecordsMap) {
        TreeMap<Integer, String> records = new TreeMap<>();
        for (Map.Entry<Integer, Set<Integer>> entry : linkedRecordsMap.entrySet()) {
            int redisRowId = entry.getKey();
            Set<Integer> subformRowIdSet = entry.getValue();
            StringBuilder value = new StringBuilder();
            for (Integer row : subformRowIdSet) {
                if (value.length() != 0) {
                    value.append(",");
                }
                value.append(row);
            }
            records.put(redisRowId, value.toString());
        }
        return records;

    }

    /**
     * Stores, for each child row, the id of the parent row whose space-joined parentColumnIds text
     * equals the child's value after normalising. Each distinct value resolves to the first
     * matching parent row. The result holds the number of distinct unresolved values and the
     * number of child rows holding them.
     */
    public static LinkTableRecordsResult linkChildNameColumnToParent(Jedis client, String storeId, String childTableId, int childColumnId, String parentTableId, List<Integer> parentColumnIds, boolean removeSymbols) throws Exception {
        Map<String, List<Integer>> childValueMap = new HashMap<>();

        RedisReadonlyColumnList clist = new RedisReadonlyColumnList(client, storeId, childTableId, childColumnId);

        Iterator<Map.Entry<Integer, String>> itr = clist.iterator();
        while (itr.hasNext()) {
            Map.Entry<Integer, String> entry = itr.next();
            String name = filterValue(entry.getValue(), removeSymbols);

            int rowid = entry.getKey();

            // Null child values become "" through filterValue, so all blank child rows share one
            // key and one lookup.
            childValueMap.putIfAbsent(name, new ArrayList<>());
            childValueMap.get(name).add(rowid);

        }

        int numberOfValuesToResolve = childValueMap.size();
        TreeMap<Integer, String> childParentRowidMap = new TreeMap<>();

        List<Iterator<Map.Entry<Integer, String>>> columnnIterators = new ArrayList<>();
        for (int parentColumnId : parentColumnIds) {
            RedisReadonlyColumnList plist = new RedisReadonlyColumnList(client, storeId, parentTableId, parentColumnId);
            columnnIterators.add(plist.iterator());
        }

        // Only the first parent iterator is checked and the others are advanced in step, so
        // parentColumnIds must be non-empty and each parent column must yield at least as many
        // entries as the first.
        while (columnnIterators.get(0).hasNext()) {
            String name = "";
            int parentRowId = 0;
            for (Iterator<Map.Entry<Integer, String>> colItr : columnnIterators) {
                Map.Entry<Integer, String> entry = colItr.next();

                if (entry.getValue() != null) {
                    // Each non-null part gets a leading space, e.g. "John" and "Smith" give " John
                    // Smith", which filterValue trims to "john smith"; a null part is skipped
                    // rather than joined as an empty word.
                    name = name  + " " + entry.getValue();
                }
                parentRowId = entry.getKey();
            }

            name = filterValue(name, removeSymbols);
            if (childValueMap.containsKey(name)) {
                for (int childRowId : childValueMap.get(name)) {
                    childParentRowidMap.put(childRowId, String.valueOf(parentRowId));
                }
                // Removing the key once resolved makes later parent rows with the same name
                // ignored, and leaves only unresolved values in the map.
                childValueMap.remove(name);
            }
        }
        int unresolvedRowCount = 0;
        for(List<Integer> list:childValueMap.values())
            unresolvedRowCount += list.size();
        int numberOfValuesNotResolved = childValueMap.size();
        childValueMap.clear();

        // The column is inserted only after matching is done; a null insert result leaves
        // insertedColId at -1.
        InsertColumnParameters parameters = new InsertColumnParameters(storeId, childTableId, -1, getLinkedColumnName(childTableId, childColumnId), null);
        OperationResultTable oprt = OperationsManager.execute(client, OperationConstants.INSERT_COLUMN, parameters, null);
        Object colResult = oprt.getResult();
        int insertedColId = -1;

        if (colResult != null) {
            insertedColId = (int) colResult;
        }
        if (numberOfValuesNotResolved > 0) {
            LOGGER.log(Level.WARNING, "Number of lookup values not resolved >> {0} ", numberOfValuesNotResolved);
        }
        ReplaceParameters replParams = new ReplaceParameters(storeId, childTableId, insertedColId, childParentRowidMap);
        OperationsManager.execute(client, OperationConstants.REPLACE_BY_ID_MAP, replParams, null);

        return new LinkTableRecordsResult(childColumnId, insertedColId, numberOfValuesNotResolved, unresolvedRowCount);

    }

    /**
     * Like linkChildNameColumnToParent, but a child cell may hold several comma-separated names,
     * and its new cell gets their parent row ids joined by commas, with -1 for a name no parent
     * matched. filterAndProcessEmpty both turns on symbol stripping in filterValue and lets empty
     * parts take part in matching.
     */
    public static LinkTableRecordsResult linkChildNameColumnToMultipleParents(Jedis client, String storeId, String childTableId, int childColumnId, String parentTableId, List<Integer> parentColumnIds, boolean filterAndProcessEmpty) throws Exception {
        Map<String, Integer> childValueMap = new HashMap<>();

        RedisReadonlyColumnList clist = new RedisReadonlyColumnList(client, storeId, childTableId, childColumnId);

        Iterator<Map.Entry<Integer, String>> itr = clist.iterator();
        while (itr.hasNext()) {
            Map.Entry<Integer, String> entry = itr.next();
            String name = entry.getValue() != null ? entry.getValue() : "";
            String[] parts = name.split(",");
            for (String part : parts) {
                // With the flag off an empty part, such as the middle of "a,,b", is not added;
                // every key starts at -1 so unmatched names stand out in the second pass.
                if (filterAndProcessEmpty) {
                    childValueMap.putIfAbsent(filterValue(part, filterAndProcessEmpty), -1);
                } else if (part.length() != 0) {
                    childValueMap.putIfAbsent(filterValue(part, filterAndProcessEmpty), -1);
                }
            }
        }

        int numberOfValuesToResolve = childValueMap.size();
        TreeMap<Integer, String> childParentRowidMap = new TreeMap<>();

        List<Iterator<Map.Entry<Integer, String>>> columnnIterators = new ArrayList<>();
        for (int parentColumnId : parentColumnIds) {
            RedisReadonlyColumnList plist = new RedisReadonlyColumnList(client, storeId, parentTableId, parentColumnId);
            columnnIterators.add(plist.iterator());
        }

        while (columnnIterators.get(0).hasNext()) {
            String name = "";
            int parentRowId = 0;
            for (Iterator<Map.Entry<Integer, String>> colItr : columnnIterators) {
                Map.Entry<Integer, String> entry = colItr.next();

                if (entry.getValue() != null) {
                    name = name + " " + entry.getValue();
                }
                parentRowId = entry.getKey();
            }

            name = filterValue(name, filterAndProcessEmpty);
            if (childValueMap.containsKey(name)) {
                // The key stays in the map here, so a later parent row with the same name
                // overwrites the earlier id and the last match wins.
                childValueMap.put(name, parentRowId);
            }
        }
        int numberOfValuesNotResolved = 0;
        int unresolvedRowsCount = 0;
        // A second scan of the child column is needed because the first kept only distinct names,
        // not which rows hold them.
        RedisReadonlyColumnList clist2 = new RedisReadonlyColumnList(client, storeId, childTableId, childColumnId);

        Iterator<Map.Entry<Integer, String>> itr2 = clist2.iterator();
        while (itr2.hasNext()) {
            Map.Entry<Integer, String> entry = itr2.next();
            String name = entry.getValue() != null ? entry.getValue() : "";
            String[] parts = name.split(",");
            StringBuilder idList = null;
            for (String part : parts) {
                // For "Alice,Bob" with alice at parent row 12 and bob unmatched, idList becomes
                // "12,-1" and the not-resolved count rises by one; the count is per occurrence,
                // not per distinct name.
                if (idList != null) {
                    idList.append(",");
                }
                String filteredPart = filterValue(part, filterAndProcessEmpty);
                if (childValueMap.containsKey(filteredPart)) {
                    if (idList == null) {
                        idList = new StringBuilder();
                    }
                    int parentId = childValueMap.get(filteredPart);
                    if (parentId == -1) {
                        numberOfValuesNotResolved++;
                    }
                    idList.append(parentId);
                }
            }
            if (idList != null) {
                childParentRowidMap.put(entry.getKey(), idList.toString());
            } else {
                // A row none of whose parts is a key, e.g. a blank cell when empty parts are
                // skipped, gets no value and counts as an unresolved row.
                unresolvedRowsCount++;
            }
        }
        if (numberOfValuesNotResolved > 0) {
            LOGGER.log(Level.WARNING, "Number of lookup values not resolved >> {0} ", numberOfValuesNotResolved);
        }

        InsertColumnParameters parameters = new InsertColumnParameters(storeId, childTableId, -1, getLinkedColumnName(childTableId, childColumnId), null);
        OperationResultTable oprt = OperationsManager.execute(client, OperationConstants.INSERT_COLUMN, parameters, null);
        Object colResult = oprt.getResult();
        int insertedColId = -1;

        if (colResult != null) {
            insertedColId = (int) colResult;
        }
        ReplaceParameters replParams = new ReplaceParameters(storeId, childTableId, insertedColId, childParentRowidMap);
        OperationsManager.execute(client, OperationConstants.REPLACE_BY_ID_MAP, replParams, null);

        return new LinkTableRecordsResult(childColumnId, insertedColId, numberOfValuesNotResolved, unresolvedRowsCount);

    }

    /**
     * With removeSymbols, commas become spaces, everything but ASCII letters and whitespace is
     * dropped, whitespace runs collapse, then trim and lowercase: " John, O'Neil 3" gives "john
     * oneil". Otherwise only trim and lowercase; null gives "".
     */
    private static String filterValue(String s, boolean removeSymbols) {
        if (removeSymbols) {
            return s != null ? s.replaceAll(",", " ").replaceAll("[^a-zA-Z\\s]", "").replaceAll("[\\s]+", " ").trim().toLowerCase() : "";
        } else {
            return s != null ? s.trim().toLowerCase() : "";
        }
    }

    /**
     * E.g. table "t1" and column 4 give "linked_t1_4".
     */
    private static String getLinkedColumnName(String tableId, int columnId) {
        return "linked_" + tableId + "_" + columnId;
    }
}
