/*
 * Finds lookup relationships between TEXT or NUMBER columns of different tables.
 * analyseRelationships runs preProcess and then findRelations, and returns early when there are
 * fewer than two tables. preProcess sorts each eligible column into a parent candidate, stored
 * with a Bloom filter of its values, or a child candidate. findRelations then checks each child's
 * values against the filters of parents in other tables. The skipRows field is reset for each
 * table in preProcess and read by getRowCount and checkParent, so those two must run while that
 * table's value is current.
 */
package com.zoho.sheet2app.application.source.spreadsheet;

import com.zoho.sheet2app.application.schema.DataType;
import com.zoho.sheet2app.application.schema.Relationship;
import com.zoho.sheet2app.application.schema.Value;
import com.zoho.sheet2app.application.schema.column.properties.StringColumnProperties;
import com.zoho.sheet2app.application.schema.impl.ColumnImpl;
import com.zoho.sheet2app.application.schema.impl.DatabaseImpl;
import com.zoho.sheet2app.application.schema.impl.TableImpl;
import com.zoho.sheet2app.application.schema.intrface.Column;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Class to analyse lookup relationships in the database.
 */
public class DatabaseLookupAnalyser {

    /**
     * Child candidates are split by type so that numeric children are only tested against numeric
     * parents, and text children against text parents.
     */
    private Set<ColumnImpl> numericChild = new HashSet<ColumnImpl>();
    private Set<ColumnImpl> stringChild = new HashSet<ColumnImpl>();
    /**
     * Maps each parent candidate to the filter filled in checkParent; checkRelationShips only
     * reads these filters.
     */
    private HashMap<ColumnImpl, Bloom> parentString = new HashMap<ColumnImpl, Bloom>();
    private HashMap<ColumnImpl, Bloom> parentNumber = new HashMap<ColumnImpl, Bloom>();
    private DatabaseImpl database;
    /**
     * Holds the header flag of the table being processed in preProcess, not a global setting.
     */
    private boolean skipRows = true;

    /**
     * Fraction of a column's counted rows that must be distinct for it to become a parent; with
     * 1.0, a single duplicate rejects it.
     */
    private float parentPercent = 1.0f;
    /**
     * Fraction of a child's values that must be found in a parent's filter; with 1.0, every value,
     * blank ones included, must match.
     */
    private float childrenPercent = 1.0f;

    public DatabaseLookupAnalyser(DatabaseImpl database) {
        this.database = database;
    }

    public void analyseRelationships() throws Exception {
        Set<String> names = database.getTableNames();
        // With a single table there is no cross-table pair to test, so no column is marked.
        if (names.size() <= 1) {
            return;
        }
        preProcess();
        findRelations();
    }

    private void setPercent(float parent, float child) {
        parentPercent = parent;
        childrenPercent = child;
    }

    private void preProcess() throws Exception {
        Iterator<TableImpl> tableIter = database.iterator();
        // Accumulates the child and parent column indexes of existing relationships, keyed by
        // table index, across all tables seen so far in the loop.
        HashMap<Integer, Set<Integer>> existingDependency = new HashMap<Integer, Set<Integer>>();
        while (tableIter.hasNext()) {
            TableImpl table = tableIter.next();
            int tableRowCount = table.getRowCount();
            int tableId = table.getTableIndex();
            skipRows = table.isFirstRowHeader();
            // The header row is not data, so it is dropped from the expected row count.
            if (skipRows) {
                tableRowCount--;
            }

            Set<ColumnImpl> columns = table.getColumns();

            for (ColumnImpl column : columns) {
                DataType datatype = column.getProperties().getType();

                // column with relationship are not supposed to be parent or
                // child of
                // other column
                Relationship relation = column.getRelationship();
                if (relation != null) {
                    Set<Relationship> dependent = relation.getDependants();
                    Iterator<Relationship> dependentIter = dependent.iterator();
                    while (dependentIter.hasNext()) {
                        Relationship next = dependentIter.next();
                        Column child = next.getChild();
                        Column parent = next.getParent();
                        int childTblIndex = child.getTable().getTableIndex();
                        int parentTblIndex = parent.getTable().getTableIndex();
                        if (existingDependency.containsKey(childTblIndex)) {
                            existingDependency.get(childTblIndex).add(child.getColumnIndex());
                        } else {
                            Set<Integer> sets = new HashSet<Integer>();
                            sets.add(child.getColumnIndex());
                            existingDependency.put(childTblIndex, sets);
                        }
                        if (existingDependency.containsKey(parentTblIndex)) {
                            existingDependency.get(parentTblIndex).add(parent.getColumnIndex());
                        } else {
                            Set<Integer> sets = new HashSet<Integer>();
                            sets.add(parent.getColumnIndex());
                            existingDependency.put(parentTblIndex, sets);
                        }
                    }
                }
                // Stays empty when no relationship touching this table has been recorded yet, so
                // the contains check below is false.
                Set<Integer> alreadyPresent = new HashSet<>();
                if (existingDependency.containsKey(tableId)) {
                    alreadyPresent = existingDependency.get(tableId);
                }

                // column with formula can contain any values and cannot be
                // marked
                // as parent or child
                if ((column.getProperties().getFormula() == null) && !alreadyPresent.contains(column.getColumnIndex())) {
                    switch (datatype) {
                    case TEXT:
                        StringColumnProperties properties = (StringColumnProperties) column.getProperties();
                        // multiline cells are not supposed to be parent or
                        // child of
                        // other column

                        if (!properties.isMultiLine()) {
                            // Counts non-blank values up to the first blank cell. A shorter count
                            // means the column has gaps; for example, 10 data rows with a blank in
                            // row 7 give 6, so the column can only be a child.
                            int colRowCount = getRowCount(column.actualValueIterator());
                            if (colRowCount != tableRowCount) {
                                setPossibleChildren(column);
                                stringChild.add(column);
                            } else {
                                // A column filled to the last row becomes a parent if its values
                                // are distinct enough; otherwise it falls back to being a child.
                                if (!checkParent(column, datatype, colRowCount)) {
                                    stringChild.add(column);
                                }
                            }

                        }
                        break;
                    case NUMBER:
                        int colRowCount = getRowCount(column.actualValueIterator());
                        if (colRowCount != tableRowCount) {
                            setPossibleChildren(column);
                            numericChild.add(column);
                        } else {
                            if (!checkParent(column, datatype, colRowCount)) {
                                numericChild.add(column);
                            }
                        }
                        break;
                    // Types other than TEXT and NUMBER take no part in lookup detection.
                    default:
                        column.setPossibleParent(false);
                        column.setPossibleChild(false);
                        break;
                    }
                } else {
                    column.setPossibleParent(false);
                    column.setPossibleChild(false);
                }

            }
        }
    }

    private void findRelations() throws Exception {
        Iterator<ColumnImpl> stringIter = stringChild.iterator();
        while (stringIter.hasNext()) {
            ColumnImpl child = stringIter.next();
            checkRelationShips(child, parentString);
        }

        Iterator<ColumnImpl> numIter = numericChild.iterator();
        while (numIter.hasNext()) {
            ColumnImpl child = numIter.next();
            checkRelationShips(child, parentNumber);
        }
    }

    /**
     * Counts, for each parent in another table, how many of the child's values its filter
     * contains. It then sets that parent as the lookup column when the ratio reaches
     * childrenPercent.
     */
    private void checkRelationShips(ColumnImpl child, HashMap<ColumnImpl, Bloom> parent) throws Exception {
        String childTableName = child.getTable().getName();
        boolean skip = child.getTable().isFirstRowHeader();

        ArrayList<ColumnImpl> possibleParents = new ArrayList<ColumnImpl>();

        ArrayList<Integer> parentContainsCount = new ArrayList<Integer>();

        Set<ColumnImpl> keys = parent.keySet();
        for (ColumnImpl k : keys) {
            // Tables are compared by name, which keeps a column from matching a parent in its own
            // table.
            if (!(k.getTable().getName().equals(childTableName))) {
                possibleParents.add(k);
                parentContainsCount.add(0);
            }
        }

        Iterator<Value> childIter = child.actualValueIterator();
        if (skip) {
            childIter.next();
        }

        // childSize counts blank values too, but blanks never add a match. A child with 10 values,
        // 8 of them found, gives 0.8, which fails the default 1.0. With no values the ratio is 0/0
        // (NaN), and the comparison is false.
        int childSize = 0;
        while (childIter.hasNext()) {
            childSize++;
            String value = childIter.next().getActualValue().trim();
            for (int i = 0; i < possibleParents.size(); i++) {
                Bloom tempFilter = parent.get(possibleParents.get(i));
                if (!value.isEmpty() && tempFilter.contains(value)) {
                    parentContainsCount.set(i, parentContainsCount.get(i) + 1);
                }
            }

        }
        // Every parent that reaches the threshold is passed to setLookupColumn, in the key-set
        // order of the map.
        for (int i = 0; i < parentContainsCount.size(); i++) {
            int containsCount = parentContainsCount.get(i);
            if (((float) containsCount / (float) childSize) >= childrenPercent) {
                child.setLookupColumn(possibleParents.get(i));
            }
        }
    }

    /**
     * size is the non-blank row count from getRowCount, so the loop stops at the same first blank
     * that count stopped at.
     */
    private boolean checkParent(ColumnImpl column, DataType type, int size) throws Exception {
        Iterator<Value> columnIter = column.actualValueIterator();
        if (skipRows)
            columnIter.next();

        Bloom filter = new Bloom(size, type);
        int uniqueValues = 0;
        int duplicates = 0;
        while (columnIter.hasNext()) {
            String value = columnIter.next().getActualValue().trim();
            if (value.isEmpty()) {
                break;
            }
            // containsAndInsert reports whether the value was already present and adds it if not.
            // For values a, b, a, c, d, uniqueValues is 4 out of a size of 5, a ratio of 0.8.
            if (!filter.containsAndInsert(value)) {
                uniqueValues++;
            } else {
                duplicates++;
            }
        }
        float percentage = ((float) uniqueValues / (float) size);

        if (percentage >= parentPercent) {
            column.setPossibleChild(false);
            column.setPossibleParent(true);

            // The filter is kept only for parents, in the map for the column's type, for later use
            // by checkRelationShips.
            if (type == DataType.TEXT) {
                parentString.put(column, filter);
            } else {
                parentNumber.put(column, filter);
            }
            return true;
        }
        setPossibleChildren(column);
        return false;
    }

    private void setPossibleChildren(ColumnImpl column) {
        column.setPossibleChild(true);
        column.setPossibleParent(false);
    }

    /**
     * Advances the caller's iterator, so callers pass a fresh iterator. Skips the header when
     * skipRows is set and stops at the first trimmed-empty value.
     */
    private int getRowCount(Iterator<Value> iter) {
        int count = 0;
        if (skipRows) {
            iter.next();
        }
        while (iter.hasNext()) {
            Value value = iter.next();
            String val = value.getActualValue().trim();
            if (!val.isEmpty()) {
                count++;
            } else {
                break;
            }
        }
        return count;
    }

}
