/*
 * Performs find-and-replace over cells of a Redis-backed data store table, at the scope of one
 * column, one row, one cell or every visible column, and records what changed in an
 * OperationResultTable. The public entry points walk column positions, map each one to a column id
 * and delegate to two private workers, one scanning a column through RedisColumnList and one
 * editing a single cell through RedisColumnModifier. Both workers ask getReplacementValue for each
 * cell's new text and append the edited cells to any list already held as the result, so repeated
 * calls on one OperationResultTable add up. The table-wide path can also hand each column to a
 * four-thread pool and merge the per-column results afterwards.
 */
package com.zoho.sheet2app.cstore.operation;

import com.zoho.sheet2app.cstore.RedisColumnList;
import com.zoho.sheet2app.cstore.RedisColumnModifier;
import com.zoho.sheet2app.cstore.RedisDataStoreColumn;
import com.zoho.sheet2app.cstore.RedisDataStoreKeysQuery;
import com.zoho.sheet2app.cstore.RedisDataStoreTable;
import com.zoho.sheet2app.cstore.ReplaceOptions;
import com.zoho.sheet2app.cstore.operation.update.OperationResultTable;
import com.zoho.sheet2app.cstore.reference.Cell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import redis.clients.jedis.Jedis;

public class Replace {

    private static final Logger LOGGER = Logger.getLogger(Replace.class.getName());
    /**
     * Replace all identified column values by the given values.
     *
     */
    public static void replaceByValuesMap(OperationResultTable oprt, Jedis jedis, String storeId, String tableId, int col, HashMap<String, String> valuesMap) throws Exception {
        // Collects one Cell per edited entry; it replaces any earlier result on oprt rather than
        // being appended to it.
        ArrayList<Cell> replacedCellsInfo = new ArrayList<Cell>();
        // try-with-resources closes the column list on both normal exit and exception, before the
        // result and description are set below.
        try (RedisColumnList list = new RedisColumnList(oprt, jedis, storeId, tableId, col)) {
            Iterator<Map.Entry<Integer, String>> itr = list.iterator();
            while (itr.hasNext()) {
                Map.Entry<Integer, String> cellEntry = itr.next();
                String oldValue = cellEntry.getValue();
                String newValue = null;

                // Matching is exact and case sensitive on the whole cell text; a key mapped to
                // null counts as no replacement, so that cell is left as is.
                if (valuesMap.containsKey(oldValue)) {
                    newValue = valuesMap.get(oldValue);
                }

                if (newValue != null) {
                    // setValue takes no row id, so it is called right after itr.next() for the
                    // entry just read.
                    list.setValue(newValue);
                    replacedCellsInfo.add(new Cell(cellEntry.getKey(), col, newValue));
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while getting column values::", e);
            throw e;
        }

        oprt.setColId(col);
        oprt.setResult(replacedCellsInfo);
        // The count covers only this column, e.g. 3 matched cells give "3 cells edited in Column
        // '...".
        String description = replacedCellsInfo.size() + " cells edited in Column '" + RedisDataStoreColumn.getColumnName(jedis, storeId, tableId, col);
        oprt.setDescription(description);
    }

    /**
     * Replace all identified column values by the given values. Here the row id in TreeMap represents right row id.
     *
     */
    public static void replaceByIdMap(OperationResultTable oprt, Jedis jedis, String storeId, String tableId, int col, TreeMap<Integer, String> valuesMap) throws Exception {
        int noOfCellsReplaced = 0;
        int redisColId = col;
        // RedisColumnModifier writes cells by explicit row id rather than by iteration, which
        // suits a map of target rows.
        try (RedisColumnModifier list = new RedisColumnModifier(oprt, jedis, storeId, tableId, col)) {

            // TreeMap iteration visits row ids in ascending order, so writes happen from the
            // lowest row upward.
            for (Map.Entry<Integer, String> replaceEntry : valuesMap.entrySet()) {
                int rowId = replaceEntry.getKey();
                String value = replaceEntry.getValue();
                // Only writes that setValue reports as successful are counted; a false return
                // leaves the count unchanged.
                if (list.setValue(rowId, value)) {
                    noOfCellsReplaced++;
                }
            }
            oprt.setColId(redisColId);
            // Unlike the other methods here, the result is an Integer count, not a list of Cell
            // objects.
            oprt.setResult(noOfCellsReplaced);
            String description = noOfCellsReplaced + " cells edited in Column '" + RedisDataStoreColumn.getColumnName(jedis, storeId, tableId, redisColId) + "'";
            oprt.setDescription(description);

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in replace all method::" + e.getMessage());
            throw e;
        }
    }

    /**
     * Find and replace all identified column values by the given value.
     *
     */
    public static void findAndReplaceInTable(OperationResultTable oprt, Jedis jedis, String storeId, String tableId, String oldValue, String newValue, ReplaceOptions options, boolean multiThreaded) throws Exception {
        // With multiThreaded set, the whole table is handled by the thread-pool path and nothing
        // below runs.
        if (multiThreaded)
        {
            doMultithreadedReplaceInTable(oprt, jedis, storeId, tableId, oldValue, newValue, options);
            return;
        }
        int noOfCellsReplaced = 0;
        try {
            int noOfCols = RedisDataStoreTable.getNumberofColumns(jedis, storeId, tableId);
            // colId is a display position; getNthColId maps it to the stored column id, which can
            // differ from the position.
            for (int colId = 0; colId < noOfCols; colId++) {
                int columnId = colId;
                columnId = RedisDataStoreColumn.getNthColId(jedis, storeId, tableId, colId);
                if (!RedisDataStoreColumn.isHiddenOrRemoved(jedis, storeId, tableId, columnId)) {
                    Replace.findAndReplaceAllInColumnWithOptions(oprt, jedis, storeId, tableId, columnId, oldValue, newValue, options);
                    // The worker appends to the list already held by oprt, so after the last
                    // visible column this size is the running total over all columns, plus any
                    // cells oprt held before the call.
                    if (oprt.getResult() != null) {
                        ArrayList<Cell> cells = (ArrayList<Cell>) oprt.getResult();
                        noOfCellsReplaced = cells.size();
                    }
                }

            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while find and replace with options by table::", e);
            throw e;
        }

        // Only the description is set here; the result list and column id are left as the last
        // column call set them.
        String description = noOfCellsReplaced + " cells replaced";
        oprt.setDescription(description);
    }

    public static void findAndReplaceInRow(OperationResultTable oprt, Jedis jedis, String storeId, String tableId, int rowId, String oldValue, String newValue, ReplaceOptions options, boolean multiThreaded) throws Exception {

        int noOfCellsReplaced = 0;
        try {
            int noOfCols = RedisDataStoreTable.getNumberofColumns(jedis, storeId, tableId);
            for (int colId = 0; colId < noOfCols; colId++) {
                int columnId = colId;
                columnId = RedisDataStoreColumn.getNthColId(jedis, storeId, tableId, colId);
                if (!RedisDataStoreColumn.isHiddenOrRemoved(jedis, storeId, tableId, columnId)) {
                    // Each call rewrites oprt's description; the row-level description set below
                    // replaces the last of them.
                    Replace.findAndReplaceInCell(oprt, jedis, storeId, tableId, rowId, columnId, oldValue, newValue, options);
                    if (oprt.getResult() != null) {
                        ArrayList<Cell> cells = (ArrayList<Cell>) oprt.getResult();
                        // As in the table case, the list grows across columns, so the final size
                        // is the total number of edited cells in the row.
                        noOfCellsReplaced = cells.size();
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while find and replace with options by row:: {0}", e.getMessage());
            throw e;
        }
        String description = noOfCellsReplaced + " cells replaced";
        oprt.setDescription(description);
    }

    public static void findAndReplaceInColumn(OperationResultTable oprt, Jedis jedis, String storeId, String tableId, int col, String oldValue, String newValue, ReplaceOptions options) throws Exception {
        try {
            Replace.findAndReplaceAllInColumnWithOptions(oprt, jedis, storeId, tableId, col, oldValue, newValue, options);
            // With no result, for example when the data store is unavailable, no description is
            // set.
            if (oprt.getResult() != null) {
                ArrayList<Cell> cells = (ArrayList<Cell>) oprt.getResult();
                String description = cells.size() + " cells replaced in column '" + RedisDataStoreColumn.getColumnName(jedis, storeId, tableId, col) + "'";
                oprt.setDescription(description);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while find and replace with options by column::", e);
            throw e;
        }
    }

    public static OperationResultTable findAndReplaceInCell(OperationResultTable oprt, Jedis jedis, String storeId, String tableId, int row, int col, String valueToReplace, String replacementValue, ReplaceOptions options) throws Exception {
        try {
            Replace.findAndReplaceInCellWithOptions(oprt, jedis, storeId, tableId, row, col, valueToReplace, replacementValue, options);
            // The size counts every cell in the accumulated result, not only the one edited by
            // this call.
            if (oprt.getResult() != null) {
                ArrayList<Cell> cells = (ArrayList<Cell>) oprt.getResult();
                String description = cells.size() + " cell replaced in column '" + RedisDataStoreColumn.getColumnName(jedis, storeId, tableId, col) + "' in Row " + row;
                oprt.setDescription(description);
            }
        } catch (Exception e) {

            LOGGER.log(Level.SEVERE, "Exception while find and replace with options by column::", e);
            throw e;
        }
        // oprt is returned so callers can chain; the same object is also changed in place.
        return oprt;
    }

    /**
     * Perform find and replace all for a column. Options supported are match case and match whole word options.
     *
     */
    private static void findAndReplaceAllInColumnWithOptions(OperationResultTable oprt, Jedis jedis, String storeId, String tableId, int col, String oldValue, String newValue, ReplaceOptions options) throws Exception {
        ArrayList<Cell> replacedCellsInfo = new ArrayList<Cell>();
        // The list is opened before the availability check, so it is closed even when the store is
        // not available.
        try (RedisColumnList list = new RedisColumnList(oprt, jedis, storeId, tableId, col)) {

            // When the store is not available, oprt is left untouched: no column id and no result.
            boolean isDataStoreAvailable = RedisDataStoreKeysQuery.isDataStoreAvailable(jedis, storeId);
            if (isDataStoreAvailable) {
                int colId = col;
                Iterator<Map.Entry<Integer, String>> itr = list.iterator();
                while (itr.hasNext()) {
                    Map.Entry<Integer, String> entry = itr.next();
                    // A null replacement skips every entry, leaving the column unchanged and an
                    // empty list appended to the result.
                    if (newValue != null) {

                        String value = entry.getValue();

                        String replacementValue = getReplacementValue(value, oldValue, newValue, options);

                        if (replacementValue != null) {
                            list.setValue(replacementValue);
                            replacedCellsInfo.add(new Cell(entry.getKey(), colId, replacementValue));
                        }
                    }
                }
                oprt.setColId(col);
                // Appending keeps cells from earlier columns, which the table-wide and row-wide
                // loops rely on for their totals.
                if (oprt.getResult() != null) {
                    ArrayList<Cell> replacedCells = (ArrayList<Cell>) oprt.getResult();
                    replacedCells.addAll(replacedCellsInfo);
                    oprt.setResult(replacedCells);
                } else {
                    oprt.setResult(replacedCellsInfo);
                }

            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while find and replace with options::", e);
            throw e;
        }
    }

    /**
     * Perform find and replace in a cell. Options supported are match case and match whole cell options.
     *
     */
    private static void findAndReplaceInCellWithOptions(OperationResultTable oprt, Jedis jedis, String storeId, String tableId, int row, int col, String valueToReplace, String replacementValue, ReplaceOptions options) throws Exception {
        ArrayList<Cell> replacedCellsInfo = new ArrayList<Cell>();

        // The check runs before the modifier is created, so an unavailable store returns without
        // touching oprt.
        boolean isDataStoreAvailable = RedisDataStoreKeysQuery.isDataStoreAvailable(jedis, storeId);
        if (!isDataStoreAvailable) {
            return;
        }

        try (RedisColumnModifier column = new RedisColumnModifier(oprt, jedis, storeId, tableId, col)) {
            // getReplacementValue returns null when the cell should stay as it is, so null here
            // means no write.
            String newValue = getReplacementValue(column.getValue(row), valueToReplace, replacementValue, options);

            if (newValue != null) {
                column.setValue(row, newValue);
                column.close();
                replacedCellsInfo.add(new Cell(row, col, newValue));
            }
            // The column id and result are set even when no cell changed; an empty list is then
            // appended.
            oprt.setColId(col);
            if (oprt.getResult() != null) {
                ArrayList<Cell> replacedCells = (ArrayList<Cell>) oprt.getResult();
                replacedCells.addAll(replacedCellsInfo);
                oprt.setResult(replacedCells);
            } else {
                oprt.setResult(replacedCellsInfo);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while find and replace with options::", e);
            throw e;
        }

    }

    /**
     * Returns the new cell text or null when nothing changes. A null argument yields null.
     * Whole-word mode compares the whole cell, or each comma part in split mode. Otherwise
     * substrings are replaced, but only if the lower-cased cell contains the lower-cased search
     * text.
     */
    private static String getReplacementValue(String currentValue, String valueToReplace, String replacementValue, ReplaceOptions options) {
        String newValue = null;
        if (valueToReplace != null) {
            if (currentValue != null && valueToReplace != null && replacementValue != null) {
                //At first check whether to perform an exact cell match
                if (options.isMatchWholeWord()) {
                    // In split mode each comma part is trimmed, and the parts are rejoined with
                    // "," and no spaces. Example: "a, B ,c" with find "b" (not match case) and
                    // replace "x" gives "a,x,c". When no part matched, the cell is left as is.
                    if (options.isSplitAndReplace()) {
                        boolean partMatched = false;
                        StringBuffer splitReplacementValue = new StringBuffer();
                        String[] parts = currentValue.split(",");
                        for (int i = 0; i < parts.length; i++) {
                            String partValue = parts[i].trim();
                            if (splitReplacementValue.length() > 0) {
                                splitReplacementValue.append(",");
                            }
                            if ((options.isMatchCase() && partValue.equals(valueToReplace))
                                    || (!options.isMatchCase() && partValue.equalsIgnoreCase(valueToReplace))) {
                                splitReplacementValue.append(replacementValue);
                                partMatched = true;
                            } else {
                                splitReplacementValue.append(partValue);
                            }
                        }
                        if (partMatched) {
                            newValue = splitReplacementValue.toString();
                        }
                    } else if (options.isMatchCase()) {
                        if (currentValue.equals(valueToReplace)) {
                            newValue = replacementValue;
                        }
                    } else {
                        if (currentValue.equalsIgnoreCase(valueToReplace)) {
                            newValue = replacementValue;
                        }
                    }
                    return newValue;
                }
                // This case-insensitive check gates every substring mode, including the
                // case-sensitive one; a case-sensitive search that finds nothing yields the
                // original text, which the equality check below turns into null.
                if (currentValue.toLowerCase().contains(valueToReplace.toLowerCase())) {
                    if (options.isMatchCase()) {
                        // Escaping lets search text such as "a.b" match only the literal "a.b" and
                        // not "axb" when used as a regex.
                        valueToReplace = escapeMetaCharacters(valueToReplace);
                        newValue = currentValue.replaceAll(valueToReplace, replacementValue);
                    } else if (valueToReplace.trim().length() == 0) { //If search string contains only blankspace
                        newValue = currentValue.replaceAll("\\s", replacementValue);
                    } else {
                        String searchText = valueToReplace;
                        valueToReplace = escapeMetaCharacters(valueToReplace);
                        // With both flags, the cell must start and end with the search text,
                        // compared case sensitively, e.g. "abXab", "ab" to "Z" gives "ZXZ";
                        // otherwise newValue stays null.
                        if (options.isLeadingOnly() && options.isTrailingOnly()) {
                            if (currentValue.startsWith(searchText) && currentValue.endsWith(searchText)) {
                                newValue = currentValue.replaceFirst("^" + valueToReplace, replacementValue);
                                newValue = newValue.replaceAll(valueToReplace + "$", replacementValue);
                            }
                        } else if (options.isLeadingOnly()) {
                            // The "^" anchor limits this to the very start, and there is no (?i)
                            // flag, so this match is case sensitive.
                            newValue = currentValue.replaceFirst("^" + valueToReplace, replacementValue);
                        } else if (options.isTrailingOnly()) {
                            newValue = currentValue.replaceAll(valueToReplace + "$", replacementValue);
                        } else {
                            // The default mode replaces every occurrence ignoring case, e.g.
                            // "Apple pie" with "p" to "b" gives "Abble bie".
                            newValue = currentValue.replaceAll("(?i)" + valueToReplace, replacementValue);
                        }
                    }
                    // An unchanged result, including a null newValue, falls through to return
                    // null, so callers write nothing.
                    if (!currentValue.equals(newValue)) {
                        return newValue;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Prefixes each character that isRegexMetaCharacter flags with a backslash, e.g. "1+1" becomes
     * "1\+1", so the text can be embedded in a regex.
     */
    private static String escapeMetaCharacters(String value) {
        StringBuffer regex = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if (isRegexMetaCharacter(ch)) {
                regex.append("\\" + ch);
            } else {
                regex.append(ch);
            }

        }
        // The buffer is empty only for an empty input, in which case the input itself is returned.
        return regex.length() > 0 ? regex.toString() : value;
    }

    private static boolean isRegexMetaCharacter(char ch) {
        return (ch == '(' || ch == ')'
                || ch == '[' || ch == ']'
                || ch == '{' || ch == '}'
                || ch == '\\' || ch == '^'
                || ch == '-' || ch == '+'
                || ch == '=' || ch == '$'
                || ch == '!' || ch == '|'
                || ch == '?' || ch == '*'
                || ch == '+' || ch == '.');
    }

    /*
     *
     * Replaces values in all visible columns, one task per column on a thread pool.
     * 
     */
    public static void doMultithreadedReplaceInTable(OperationResultTable oprt, Jedis jedis, String storeId, String tableId, String findValue, String replaceValue, ReplaceOptions options) throws Exception {
        ArrayList<Cell> cells = new ArrayList();
        List<byte[]> modifiedKeysList = new ArrayList();
        HashMap<String, Set<Integer>> dataChangesMap = new HashMap();

        try {
            // At most four column tasks run at once; further tasks wait in the pool's queue.
            final int N_THREADS = 4;
            int noOfCols = RedisDataStoreTable.getNumberofColumns(jedis, storeId, tableId);
            List<Future<OperationResultTable>> list = new ArrayList<Future<OperationResultTable>>();

            // Only the caller's connection is used here, for counting and mapping columns; the
            // tasks get the store and table ids, not this Jedis instance.
            ExecutorService executor = Executors.newFixedThreadPool(N_THREADS);

            for (int c = 0; c < noOfCols; c++) {
                int columnId = RedisDataStoreColumn.getNthColId(jedis, storeId, tableId, c);
                if (!RedisDataStoreColumn.isHiddenOrRemoved(jedis, storeId, tableId, columnId)) {
                    // Hidden and removed columns get no task, so they are neither searched nor
                    // counted.
                    Future<OperationResultTable> future = executor.submit(new MultiThreadedReplace(storeId, tableId, columnId, findValue, replaceValue, options));
                    list.add(future);
                }
            }
            // already submitted tasks still run to completion
            executor.shutdown();

            // get() blocks in submission order, so cells are merged in column order; a task
            // failure surfaces as an exception here and is rethrown.
            for (Future<OperationResultTable> future : list) {
                OperationResultTable columnResult = future.get();

                if (columnResult.getResult() != null) {
                    ArrayList<Cell> cellsEdited = (ArrayList<Cell>) columnResult.getResult();
                    cells.addAll(cellsEdited);
                }

                if (columnResult.getModifiedKeysList() != null && columnResult.getModifiedKeysList().size() > 0) {
                    modifiedKeysList.addAll(columnResult.getModifiedKeysList());
                }

                if (columnResult.getDataChangesMap() != null) {
                    // For a key returned by several columns, the map from the later column
                    // replaces the earlier one.
                    dataChangesMap.putAll(columnResult.getDataChangesMap());

                }

            }

        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Exception while doing multithreaded replace");
            throw e;
        }
        oprt.setResult(cells);
        oprt.setModifiedKeysList(modifiedKeysList);
        oprt.setDataChanges(dataChangesMap);

        // A null column name makes the description read "in all columns.".
        String description = getDescription(null, findValue, replaceValue, options, cells.size());
        oprt.setDescription(description);
    }

    /**
     * Builds a two-line text: the kind of match and the scope, then the count, e.g. "Case
     * sensitive replace of words matching 'a' with 'b' in all columns." and "5 cells edited.".
     */
    private static String getDescription(String columnName, String searchValue, String replaceValue, ReplaceOptions options, int noOfCellsEdited) {
        StringBuilder sb = new StringBuilder();
        if (options.isMatchWholeWord()) {
            if (options.isMatchCase()) {
                sb.append("Case sensitive replace of words matching '" + searchValue + "' with '" + replaceValue + "'");
            } else {
                sb.append("Case in-sensitive replace of words matching '" + searchValue + "' with '" + replaceValue + "'");
            }
        } else {
            if (options.isMatchCase()) {
                sb.append("Case sensitive replace of occurrences in a word matching '" + searchValue + "' with '" + replaceValue + "'");
            } else {
                sb.append("Case in-sensitive replace of occurrences in a word matching '" + searchValue + "' with '" + replaceValue + "'");
            }
        }

        if (columnName != null) {
            sb.append(" in column '" + columnName + "'.");
        } else {
            sb.append(" in all columns.");
        }

        sb.append("\n" + noOfCellsEdited + " cells edited.");

        return sb.toString();
    }

}
