/*
 * Finds likely lookup links between columns of different tables in a database. preProcess sorts
 * each usable single-line text column (and number columns when enabled) into parent candidates,
 * whose values appear fully unique and are kept in a Bloom filter, or child candidates.
 * findRelations then tests each child's values against every parent filter from another table and
 * records a lookup column when enough of them match. The skipRows field is set per table in
 * preProcess and read by getRowCount and checkParent, so those two must run while the same table
 * is being processed.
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

public class DatabaseLookupAnalyser {

    /**
     * Child candidates, kept by type so that numeric children are only matched against numeric
     * parents and text children against text parents.
     */
    private Set<ColumnImpl> numericChild;
    private Set<ColumnImpl> stringChild;
    /**
     * Parent columns mapped to the Bloom filter that holds their values; filled by checkParent and
     * read by checkRelationShips.
     */
    private HashMap<ColumnImpl, Bloom> parentString;
    private HashMap<ColumnImpl, Bloom> parentNumber;
    private DatabaseImpl database;
    private boolean skipRows;
    /**
     * Both ratios default to 1.0, so a parent needs every counted value unique and a child needs
     * every row matched.
     */
    private float parentPercent = 1.0f;
    private float childrenPercent = 1.0f;
    private boolean analyseNumberColumns;

    public DatabaseLookupAnalyser(DatabaseImpl database) {
        numericChild = new HashSet();
        stringChild = new HashSet();
        parentString = new HashMap();
        parentNumber = new HashMap();
        this.skipRows = true;
        this.analyseNumberColumns = false;
        this.database = database;
    }

    /**
     * With zero or one table there is no other table to look up into, so nothing is analysed.
     */
    public void analyseRelationships() throws Exception {
        Set<String> names = database.getTableNames();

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
        Iterator<TableImpl> tableIter = this.database.iterator();

        // Table index mapped to the column indexes that already take part in a declared
        // relationship, gathered from every dependant of each related column seen so far.
        HashMap<Integer, Set<Integer>> existingDependency = new HashMap();

        while (tableIter.hasNext()) {
            TableImpl table = tableIter.next();
            int tableRowCount = table.getRowCount();
            if (tableRowCount == 0) {
                continue;
            }
            int tableId = table.getTableIndex();
            // Set again for each table because getRowCount and checkParent, called below for this
            // table's columns, read it.
            this.skipRows = table.isFirstRowHeader();

            if (this.skipRows) {
                tableRowCount--;
            }

            for (ColumnImpl column : table.getColumns()) {
                DataType datatype = column.getProperties().getType();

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
                            Set<Integer> sets = new HashSet();
                            sets.add(child.getColumnIndex());
                            existingDependency.put(childTblIndex, sets);
                        }

                        if (existingDependency.containsKey(parentTblIndex)) {
                            existingDependency.get(parentTblIndex).add(parent.getColumnIndex());
                        } else {
                            Set<Integer> sets = new HashSet();
                            sets.add(parent.getColumnIndex());
                            existingDependency.put(parentTblIndex, sets);
                        }

                    }
                }

                Set<Integer> alreadyPresent = new HashSet();
                if (existingDependency.containsKey(tableId)) {
                    alreadyPresent = existingDependency.get(tableId);
                }

                // Formula columns and columns already in a relationship are taken out of the
                // analysis as neither parent nor child.
                if ((column.getProperties().getFormula() != null) || alreadyPresent.contains(column.getColumnIndex())) {
                    column.setPossibleParent(false);
                    column.setPossibleChild(false);
                    continue;
                }

                switch (datatype) {
                    case TEXT: {
                        StringColumnProperties properties = (StringColumnProperties) column.getProperties();

                        /*
                         * Single line strings alone is analyzed for parent-child relationship
                         */
                        if (!properties.isMultiLine()) {
                            // The count stops at the first blank cell, so a column with a gap is
                            // shorter than the table; for example, 10 data rows with a blank at
                            // row 6 give 5, and the column can only be a child.
                            int colRowCount = getRowCount(column.actualValueIterator());
                            if (colRowCount > 0) {
                                if (colRowCount != tableRowCount) {
                                    setPossibleChildren(column);
                                    stringChild.add(column);
                                } else {
                                    // Only a column filled in every row is tested as a parent; if
                                    // its values repeat, it falls back to being a child candidate.
                                    if (!checkParent(column, datatype, colRowCount)) {
                                        stringChild.add(column);
                                    }
                                }
                            }
                        }
                        break;
                    }

                    case NUMBER: {
                        /*
                         * Numbers are analysed only if specified
                         */
                        if (analyseNumberColumns) {
                            int colRowCount = getRowCount(column.actualValueIterator());
                            if (colRowCount > 0) {
                                if (colRowCount != tableRowCount) {
                                    setPossibleChildren(column);
                                    numericChild.add(column);
                                } else {
                                    if (!checkParent(column, datatype, colRowCount)) {
                                        numericChild.add(column);
                                    }
                                }
                            }
                        }
                        break;
                    }

                    // Types other than text and number are never part of a lookup.
                    default: {
                        column.setPossibleParent(false);
                        column.setPossibleChild(false);
                        break;
                    }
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
     * Counts, for each parent in another table (compared by table name), how many of the child's
     * values the parent's filter reports as present. The header row is skipped using the child
     * table's own flag. childSize counts every row, blank ones too, but a blank never counts as a
     * match, so blanks lower the ratio. For example, 5 rows with one blank give at most 4/5 = 0.8,
     * which is below the default 1.0, so no link is made.
     */
    private void checkRelationShips(ColumnImpl child, HashMap<ColumnImpl, Bloom> parent) throws Exception {
        String childTableName = child.getTable().getName();
        boolean skip = child.getTable().isFirstRowHeader();
        ArrayList<ColumnImpl> possibleParents = new ArrayList();
        ArrayList<Integer> parentContainsCount = new ArrayList();

        Set<ColumnImpl> keys = parent.keySet();
        for (ColumnImpl k : keys) {
            if (!k.getTable().getName().equals(childTableName)) {
                possibleParents.add(k);
                parentContainsCount.add(0);
            }
        }

        Iterator<Value> childIter = child.actualValueIterator();
        if (skip) {
            childIter.next();
        }

        int childSize = 0;
        Value value;
        while (childIter.hasNext()) {
            childSize++;
            value = childIter.next();
            String code = value.getActualValue().trim();
            for (int i = 0; i < possibleParents.size(); i++) {
                Bloom tempFilter = parent.get(possibleParents.get(i));
                if (!code.isEmpty() && tempFilter.contains(code)) {
                    parentContainsCount.set(i, parentContainsCount.get(i) + 1);
                }
            }
        }

        // setLookupColumn is called for each parent whose ratio meets childrenPercent. When
        // childSize is 0, the float division 0/0 gives NaN, the comparison is false, and no link
        // is made.
        for (int i = 0; i < parentContainsCount.size(); i++) {
            int containsCount = parentContainsCount.get(i);
            if (((float) containsCount / childSize) >= childrenPercent) {
                child.setLookupColumn(possibleParents.get(i));
            }
        }
    }

    /**
     * Feeds the column's values into a Bloom filter sized for size entries and counts the values
     * the filter had not seen before. A value the filter reports as already present counts as a
     * duplicate, which can also happen through a false positive. For example, with size 4 and
     * values a, b, a, c there are 3 unique values, 3/4 = 0.75 is below 1.0, and the column becomes
     * a child candidate. A parent's filter is kept for the later matching in checkRelationShips.
     */
    private boolean checkParent(ColumnImpl column, DataType type, int size) throws Exception {
        Iterator<Value> columnIter = column.actualValueIterator();
        if (skipRows) {
            columnIter.next();
        }
        Bloom filter = new Bloom(size, type);

        int uniqueValues = 0;
        int duplicates = 0;
        Value value;
        while (columnIter.hasNext()) {
            value = columnIter.next();
            String code = value.getActualValue().trim();
            // Stops at the first blank, matching getRowCount, so size equals the number of values
            // read here.
            if (code.isEmpty()) {
                break;
            }

            if (!filter.containsAndInsert(code)) {
                uniqueValues++;
            } else {
                duplicates++;
            }
        }

        float percentage = ((float) uniqueValues / size);
        if (percentage >= parentPercent) {
            column.setPossibleChild(false);
            column.setPossibleParent(true);
            if (type == DataType.TEXT) {
                parentString.put(column, filter);
            } else {
                parentNumber.put(column, filter);
            }
            return true;
        } else {
            setPossibleChildren(column);
        }
        return false;
    }

    private void setPossibleChildren(ColumnImpl column) {
        column.setPossibleChild(true);
        column.setPossibleParent(false);
    }

    /**
     * Counts the values from the top of the column, after the header when skipRows is set, up to
     * but not including the first blank cell.
     */
    private int getRowCount(Iterator<Value> iter) {
        int count = 0;
        String val;

        if (skipRows) {
            iter.next();
        }

        while (iter.hasNext()) {
            Value value = iter.next();
            val = value.getActualValue().trim();
            if (val.isEmpty()) {
                break;
            }
            count++;
        }

        return count;

    }

    public boolean isAnalyseNumberColumns() {
        return analyseNumberColumns;
    }

    public void setAnalyseNumberColumns(boolean analyseNumberColumns) {
        this.analyseNumberColumns = analyseNumberColumns;
    }
}
