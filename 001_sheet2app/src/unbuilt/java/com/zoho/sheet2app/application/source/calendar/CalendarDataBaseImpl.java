/*
 * Keeps calendar tables in a name-keyed map together with the lookup links between their columns,
 * pages stored rows out as JSON arrays, and turns the tables into schema tables. add merges one
 * parsed table list at a time: addTables gives a clashing table a suffixed name, and add then
 * repoints that list's lookups at the final names. build is the last step. It sorts the tables by
 * group index and then table index, creates one lazily read column per sorted header, registers
 * each schema table, and finally links every lookup's child column to its parent column. Row and
 * column data is fetched through RedisActions by each table's store id and table id.
 */
package com.zoho.sheet2app.application.source.calendar;

import com.zoho.sheet2app.application.schema.Value;
import com.zoho.sheet2app.application.schema.column.analyser.PlainTextColumnAnalyser;
import com.zoho.sheet2app.application.schema.column.properties.ColumnProperties;
import com.zoho.sheet2app.application.schema.impl.ColumnImpl;
import com.zoho.sheet2app.application.schema.impl.DatabaseImpl;
import com.zoho.sheet2app.application.schema.impl.TableImpl;
import com.zoho.sheet2app.application.schema.intrface.Table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarDataBaseImpl extends DatabaseImpl {
    private static final Logger LOGGER = Logger.getLogger(CalendarDataBaseImpl.class.getName());
    /**
     * Keyed by current table name. A later put under the same name replaces the earlier entry,
     * which is why addTables renames before storing; addTable does not rename.
     */
    private Map<String, CalendarTable> iCalTables = new HashMap<String, CalendarTable>();
    /**
     * Holds lookup links collected across every add call. build resolves their table names through
     * getTable, so the names must match the final, possibly renamed, table names.
     */
    private Set<CalendarPropertyParserUtils.LookupObject> lookUp = new HashSet<>();

    /**
     * CalendarDataBaseImpl constructor used to set database name.
     * @param name name of the database
     */
    public CalendarDataBaseImpl(String name) throws Exception {
        super(name);
    }

    /**
     * used to add table into the map.
     * @param table
     */
    public void addTable(CalendarTable table) {
        iCalTables.put(table.getTableName(), table);
    }

    /**
     * Adds all the tables and lookup
     * @param cal
     */
    public void add(CalendarTablesList cal){
        // Lookups name their tables, so they follow a table that addTables renames.
        HashMap<String, CalendarTable> tablesByName = new HashMap<>();
        // This map is keyed by each table's name before addTables can change it and holds the same
        // objects. After a rename, tablesByName.get(oldName).getTableName() therefore yields the
        // new name.
        for (CalendarTable table : cal.getTables().values()) {
            tablesByName.put(table.getTableName(), table);
        }
        addTables(cal.getTables());
        for (CalendarPropertyParserUtils.LookupObject lookup : cal.getLookUp()) {
            // Each lookup is resolved only against this list's own tables. For example, a child
            // named "Event" whose table was renamed to "Event_1_2" is rewritten to "Event_1_2",
            // while a name that was not renamed maps to itself.
            lookup.childTableName = tablesByName.get(lookup.childTableName).getTableName();
            lookup.parentTableName = tablesByName.get(lookup.parentTableName).getTableName();
        }
        addLookUp(cal.getLookUp());
    }

    /**
     * used to add all the tables.
     * @param tables
     */
    public void addTables(Map<String, CalendarTable> tables) {
        for (Map.Entry<String, CalendarTable> e : tables.entrySet()) {
            // On a name clash, the incoming table is renamed in place before it is stored. For
            // example, a second "Event" with group index 1 and table index 2 becomes "Event_1_2".
            // add points the lookup entries at the renamed name.
            if (iCalTables.containsKey(e.getValue().getTableName())) {
                CalendarTable table = e.getValue();
                table.setTableName(table.getTableName().concat("_" + table.getGroupIndex() + "_" + table.getTableIndex()));
            }

            iCalTables.put(e.getValue().getTableName(), e.getValue());
        }
    }

    /**
     * used to add all the lookup.
     * @param set
     */
    public void addLookUp(Set<CalendarPropertyParserUtils.LookupObject> set){
        // Duplicate lookups are dropped only as far as LookupObject's equals and hashCode treat
        // them as equal.
        lookUp.addAll(set);
    }

    /**
     * used to fetch set of Rows for the respected table.
     * @param uniqueTableName
     * @param startIndex
     * @param size
     * @return JSONArray
     * @throws Exception
     */
    @Override
    public JSONArray getRecords(String uniqueTableName, int startIndex, int size) throws Exception {
        // An unknown table name returns null rather than an empty array.
        if (iCalTables.containsKey(uniqueTableName)) {
            CalendarTable table = iCalTables.get(uniqueTableName);
            JSONArray records = new JSONArray();
            int rowID1 = startIndex;

            // The range is inclusive at both ends, so startIndex 20 and size 10 ask for rows 20 to
            // 29. The result holds as many rows as come back.
            String[][] values = RedisActions.getRows(table.getStoreId(), table.getTableId(), table.getRowCount(), startIndex, startIndex + size - 1);

            for (int j = 0; j < values.length; j++) {
                records.put(getRowJSON(values[j], uniqueTableName, rowID1++));
            }

            return records;
        }

        return null;
    }

    /**
     * Each cell becomes a one-key object under "v", in the order of the values array. For example,
     * ["Lunch", "Room 4"] gives [{"v":"Lunch"},{"v":"Room 4"}].
     */
    private JSONArray getRowJSON(String[] values, String key, int rowID1) {

        JSONArray record = new JSONArray();

        for (int i = 0; i < values.length; i++) {
            JSONObject value = new JSONObject();

            value.put("v", values[i]);

            record.put(value);
        }

        return record;
    }

    /**
     * used to get the next set of Rows starting from 0th row till the given size.
     * @param uniqueTableName
     * @param size
     * @return JSONArray
     * @throws Exception
     */
    @Override
    public JSONArray getNextRecords(String uniqueTableName, int size) throws Exception {

        if (iCalTables.containsKey(uniqueTableName)) {
            CalendarTable table = iCalTables.get(uniqueTableName);
            JSONArray records = new JSONArray();
            int rowID1 = 0;

            // This always starts at row 0, so size 10 fetches rows 0 to 9 on every call; no paging
            // position is kept between calls.
            String[][] values = RedisActions.getRows(table.getStoreId(), table.getTableId(), table.getRowCount(), 0, 0 + size - 1);

            for (int j = 0; j < values.length; j++) {
                records.put(getRowJSON(values[j], uniqueTableName, rowID1++));
            }

            return records;
        }

        return null;
    }

    /**
     * Used to fetch last row information for the particular table.
     * @param tableName
     * @return JSONArray
     */
    @Override
    public JSONArray getLastRecord(String tableName) {
        if (iCalTables.containsKey(tableName)) {
            CalendarTable table = iCalTables.get(tableName);

            // With a row count of 5 this is row 4. The fetch then asks for rows 4 to 5, and every
            // row that comes back is returned.
            int rowID1 = iCalTables.get(tableName).getRowCount() - 1;
            JSONArray records = new JSONArray();

            try {
                String[][] values = RedisActions.getRows(table.getStoreId(), table.getTableId(), table.getRowCount(), rowID1, rowID1 + 1);

                for (int j = 0; j < values.length; j++) {
                    records.put(getRowJSON(values[j], tableName, rowID1));
                }
            } catch (Exception e) {
                // Unlike getRecords, a fetch failure is logged and turned into null, which a
                // caller cannot tell apart from an unknown table name.
                LOGGER.log(Level.SEVERE, e.getMessage());

                return null;
            }

            return records;
        }

        return null;
    }

    /**
     * used to build the tableby iterating all the columns and rows.
     * @throws Exception
     */
    @Override
    public void build() throws Exception {
        // The map values are copied into a list so they can be sorted, since HashMap iteration
        // order is unspecified.
        ArrayList<CalendarTable> tables = new ArrayList<>();

        for (Map.Entry<String, CalendarTable> entry : iCalTables.entrySet()) {
            tables.add(entry.getValue());
        }

        Collections.sort(tables, new Comparator<Object>() {
            @Override
            public int compare(Object t1, Object t2) {
                CalendarTable table1 = (CalendarTable) t1;
                CalendarTable table2 = (CalendarTable) t2;

                // Tables are ordered by group index first, then by table index, so (group 0, table
                // 2) comes before (group 1, table 0).
                if (table1.getGroupIndex() == table2.getGroupIndex()) {
                    return table1.getTableIndex() - table2.getTableIndex();
                }

                return table1.getGroupIndex() - table2.getGroupIndex();
            }
        });

        for (int j = 0; j < tables.size(); j++) {
            CalendarTable icalTable = tables.get(j);

            TableImpl table = new TableImpl(icalTable.getTableName());
            List<CalendarPropertyParserUtils.CalendarColumnMeta> columnsOrder = icalTable.getSortedHeaders();
            List<String> sortedHeader = new ArrayList<>();

            // Only the first colAdded sorted headers become columns, so getSortedHeaders must hold
            // at least colAdded entries. Column ids come from the header metadata, not from i.
            for (int i = 0; i < icalTable.colAdded; i++) {
                final int colID = columnsOrder.get(i).getId();
                sortedHeader.add(columnsOrder.get(i).getHeader());

                // An endRow of -1 means through the last row. The iterator and its underlying
                // column iterator are created here, once per column, during build.
                final CalendarColumnIterator iterator = new CalendarColumnIterator(icalTable, 0, -1, colID);
                // Both iterator methods return views over the single CalendarColumnIterator above,
                // so reading a column advances a cursor that every later call shares.
                ColumnImpl column = new ColumnImpl(table, colID) {
                    @Override
                    public Iterator<Value> iterator() throws Exception {
                        return iterator.iterator();
                    }

                    @Override
                    public Iterator<Value> actualValueIterator() throws Exception {
                        return iterator();
                    }
                };

                // Column names are positional ("Headers0", "Headers1" and so on) and follow sorted
                // order; the header text is set on the table below.
                column.setColumnName("Headers".concat(String.valueOf(i)));

                table.addColumn(column);

                ColumnProperties properties = columnsOrder.get(i).getProperties();
                // Explicit properties from the header metadata take precedence. Otherwise a
                // PlainTextColumnAnalyser is constructed over the column, and that instance is not
                // kept.
                if (properties != null) {
                    column.setProperties(properties);
                } else {
                    new PlainTextColumnAnalyser(column);
                }
            }

            table.setHeaders(icalTable.getHeaders());

            table.setTableIndex(icalTable.getTableIndex());
            table.setGroupIndex(icalTable.getGroupIndex());
            table.setRowCount(icalTable.getRowCount());

            // Every table is registered before any lookup is linked, because the loop below finds
            // both ends of each lookup by table name through getTable.
            addTable(table);
        }

        Iterator<CalendarPropertyParserUtils.LookupObject> iter = lookUp.iterator();

        while(iter.hasNext()){
            CalendarPropertyParserUtils.LookupObject child = iter.next();

            Table childTable = getTable(child.childTableName);

            // Both ends are cast to ColumnImpl, and both tables must already exist under the names
            // stored in the lookup.
            ColumnImpl c = (ColumnImpl) childTable.getColumn(child.childColumn);
            ColumnImpl p = (ColumnImpl)getTable(child.parentTableName).getColumn(child.parentColumn);

            // The parent column is flagged and the child column gets a reference to it. A parent
            // shared by several lookups is simply flagged again.
            p.setParent(true);
            c.setLookupColumn(p);
        }
    }

    /**
     * Wraps one stored column as a bounded sequence of Values from startRow to endRow inclusive.
     */
    static class CalendarColumnIterator{
        CalendarTable table;
        int startRow;
        int endRow;
        int columnIndex;
        int currentRow;

        Iterator<Map.Entry<Integer, String>> columnIter = null;

        public CalendarColumnIterator(CalendarTable table, int startRow, int endRow, int columnIndex) throws Exception{
            this.table = table;
            this.currentRow = startRow;
            this.startRow = startRow;
            // A negative endRow means the last row, rowCount - 1. With a row count of 0 this gives
            // -1, so hasNext is false at once.
            this.endRow = endRow < 0 ? table.getRowCount() - 1 : endRow;
            this.columnIndex = columnIndex;

            // The underlying column iterator is fetched eagerly in the constructor, which is why
            // the constructor declares Exception.
            columnIter = RedisActions.getColumnIterator(table.getStoreId(), table.getTableId(), columnIndex);
        }

        public Iterator<Value> iterator(){
            Iterator<Value> iterator = new Iterator<Value>() {
                @Override
                public boolean hasNext() {
                    // This yields at most endRow - startRow + 1 values. For example, startRow 0 and
                    // a row count of 5 give endRow 4, so at most five values.
                    return (currentRow <= endRow && columnIter.hasNext());
                }

                @Override
                public Value next() {
                    // next calls hasNext itself, so it never reads past endRow. currentRow counts
                    // the values handed out, not their row keys.
                    if(this.hasNext()){
                        currentRow++;
                        Value value = new Value(columnIter.next().getValue());

                        return value;
                    }

                    // When the iterator is exhausted, next returns null rather than throwing
                    // NoSuchElementException.
                    return null;
                }
            };

            return iterator;
        }
    }
}
