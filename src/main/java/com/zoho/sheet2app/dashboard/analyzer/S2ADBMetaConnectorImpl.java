/*
 * Answers each metadata question by finding the table by name in the ZCRDatabaseImpl, then the
 * column by index, and reading the column, its properties or the table. Only column values go
 * through the DataConnector. That call addresses a table by a Redis id built from the table's
 * group and table indexes. Both fields are set once in the constructor and are shared read-only by
 * every method. Several methods cast to the ZCR implementation types, so the database must return
 * those types or a ClassCastException follows. getChoices is the only method that catches
 * exceptions.
 */
package com.zoho.sheet2app.dashboard.analyzer;

import com.zoho.sheet2app.application.schema.column.properties.DateColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.StringColumnProperties;
import com.zoho.sheet2app.application.schema.intrface.Column;
import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.dc.smartSuggestions.constants.DataTypeNames;
import com.zoho.sheet2app.dc.tableInterface.Value;
import com.zoho.sheet2app.external.creator.importTask.DataConnector;
import com.zoho.sheet2app.external.creator.schema.impl.ZCRColumnImpl;
import com.zoho.sheet2app.external.creator.schema.impl.ZCRDatabaseImpl;
import com.zoho.sheet2app.external.creator.schema.impl.ZCRTableImpl;
import com.zoho.sheet2app.external.creator.schema.properties.ZCRStringColumnProperties;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Default metaConnector impl
 *
 */
public class S2ADBMetaConnectorImpl implements DBMetaConnector {

    /**
     * Schema source in which every method looks up the table and column.
     */
    private final ZCRDatabaseImpl zcrDatabase;
    /**
     * Used only by getColumnIterator, to stream a column's stored values.
     */
    private final DataConnector   dataConnector;

    public S2ADBMetaConnectorImpl(ZCRDatabaseImpl zcrDatabase, DataConnector dataConnector) {
        this.zcrDatabase = zcrDatabase;
        this.dataConnector = dataConnector;
    }

    @Override
    public int getNumberOfColumns(String tableName) {
        return this.zcrDatabase.getTable(tableName).getColumnCount();
    }

    @Override
    public Iterator<Value> getColumnIterator(String tableName, int colIndex) {
        ZCRTableImpl zcrTable = (ZCRTableImpl) this.zcrDatabase.getTable(tableName);
        ZCRColumnImpl column = (ZCRColumnImpl) zcrTable.getColumn(colIndex);
        // The store is addressed by the column's position index rather than by colIndex, and by a
        // table id derived from the group and table indexes.
        return this.dataConnector.getColumnIterator(RedisDataStore.getRedisTableId(zcrTable.getGroupIndex(), zcrTable.getTableIndex()), column.getColumnPostionIndex());
    }

    @Override
    public DataTypeNames getDataTypeNames(String tableName, int colIndex) {
        // Enum.valueOf throws IllegalArgumentException when the type name is not exactly the name
        // of a DataTypeNames constant.
        return DataTypeNames.valueOf(this.zcrDatabase.getTable(tableName).getColumn(colIndex).getProperties().getTypeName());

    }

    @Override
    public String getHeaderName(String tableName, int colIndex) {
        return this.zcrDatabase.getTable(tableName).getColumn(colIndex).getName();
    }

    @Override
    public List<String> getTableNames() {
        // Copies the names into a new list, so callers can change the result without altering the
        // database's collection.
        return new ArrayList<>(this.zcrDatabase.getTableNames());
    }

    @Override
    public boolean isColumnUnique(String tableName, int colIndex) {
        return this.zcrDatabase.getTable(tableName).getColumn(colIndex).getProperties().isUnique();
    }

    @Override
    public boolean isColumnFormula(String tableName, int colIndex) {
        // Any non-null formula counts, even an empty one.
        return this.zcrDatabase.getTable(tableName).getColumn(colIndex).getProperties().getFormula() != null ? true : false;
    }

    @Override
    public boolean isColumnEncrypted(String tableName, int colIndex) {
        ZCRColumnImpl zCRColumnImpl = (ZCRColumnImpl) this.zcrDatabase.getTable(tableName).getColumn(colIndex);
        return zCRColumnImpl.isEncrypted();
    }

    @Override
    public boolean isParentEncrypted(String tableName, int colIndex) {
        // A column with no lookup column has no parent, so it reports false.
        ZCRColumnImpl zCRColumnImpl = (ZCRColumnImpl) this.zcrDatabase.getTable(tableName).getColumn(colIndex).getLookupColumn();
        if (zCRColumnImpl != null) {
            return zCRColumnImpl.isEncrypted();
        }
        return false;
    }

    @Override
    public boolean isStandardized(String tableName, int colIndex) {
        // Only date properties carry the standardised flag; every other property type reports
        // false.
        if (this.zcrDatabase.getTable(tableName).getColumn(colIndex).getProperties() instanceof DateColumnProperties) {
            return ((DateColumnProperties) this.zcrDatabase.getTable(tableName).getColumn(colIndex).getProperties()).isStandardised();
        }
        return false;
    }

    @Override
    public boolean isFirstRowHeader(String tableName) {
        return this.zcrDatabase.getTable(tableName).isFirstRowHeader();
    }

    @Override
    public int getRowCount(String tableName) {
        ZCRTableImpl zcrTable = (ZCRTableImpl) this.zcrDatabase.getTable(tableName);
        // Reads the count stored on the table's metadata; Sheet2AppDBAnalyserImpl asks the
        // DataConnector for visible rows instead.
        return zcrTable.getRowCount();
    }

    @Override
    public List<Integer> getColumnIds(String tableName) {
        List<Integer> columnIds = new ArrayList<>();
        // Collects each column's getColumnIndex value in iteration order; a table with no columns
        // gives an empty list.
        for (Column column : this.zcrDatabase.getTable(tableName).getColumns()) {
            columnIds.add(column.getColumnIndex());
        }
        return columnIds;
    }

    @Override
    public int getUniqueCount(String tableName, int colId) {
        // Only string properties keep a unique count; other types return 0, which callers cannot
        // tell apart from a real count of zero.
        if (this.zcrDatabase.getTable(tableName).getColumn(colId).getProperties() instanceof StringColumnProperties) {
            return ((StringColumnProperties) this.zcrDatabase.getTable(tableName).getColumn(colId).getProperties()).getUniqueCount();
        }

        return 0;
    }

    @Override
    public List<String> getChoices(String tableName, int colId) {
        // Any exception during the lookup is swallowed, so callers get an empty list rather than a
        // failure.
        try {
            if (this.zcrDatabase.getTable(tableName).getColumn(colId).getProperties() instanceof ZCRStringColumnProperties) {
                // The choices are the keys of the frequent-values map, in the order its key set
                // yields them.
                return new ArrayList<>(
                    ((ZCRStringColumnProperties) this.zcrDatabase.getTable(tableName).getColumn(colId).getProperties()).getFrequentValues().keySet());
            }
        }catch (Exception e) {
            // any failure yields no choices
        }
        // Non-string columns and failed lookups both end here with a new empty list, never null.
        return new ArrayList<>();
    }

    @Override
    public boolean skipTableForDashboard(String tableName) {
        ZCRTableImpl table = (ZCRTableImpl) this.zcrDatabase.getTable(tableName);
        // Integration tables are skipped; every other table stays in.
        return table.isIntegrationTable();
    }

}
