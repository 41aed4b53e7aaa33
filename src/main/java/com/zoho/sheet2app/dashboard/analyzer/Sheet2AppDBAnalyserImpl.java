/*
 * Answers the same metadata questions from the ZCRDatabaseImpl schema, with each method looking up
 * the table by name and the column by index. The DataConnector supplies column values and the row
 * count, both addressed by a Redis id built from the table's group and table indexes. Unlike
 * S2ADBMetaConnectorImpl, getChoices returns null for non-string columns and lets exceptions
 * propagate. The fields are fixed at construction and shared by all methods.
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
 * Default analyser impl
 * 
 */
public class Sheet2AppDBAnalyserImpl implements DBAnalyser {
	
	private final ZCRDatabaseImpl zcrDatabase;
	/**
	 * Used by getColumnIterator and getRowCount, which are the only methods here that read stored
	 * data rather than schema.
	 */
	private final DataConnector dataConnector;

	public Sheet2AppDBAnalyserImpl(ZCRDatabaseImpl zcrDatabase, DataConnector dataConnector){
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
		// Reads by the column's position index, not by colIndex.
		return this.dataConnector.getColumnIterator(RedisDataStore.getRedisTableId(zcrTable.getGroupIndex(), zcrTable.getTableIndex()),column.getColumnPostionIndex());
	}

	@Override
	public DataTypeNames getDataTypeNames(String tableName, int colIndex) {
		// Enum.valueOf throws IllegalArgumentException when the type name does not match a
		// DataTypeNames constant.
		return DataTypeNames.valueOf(this.zcrDatabase.getTable(tableName).getColumn(colIndex).getProperties().getTypeName());

	}

	@Override
	public String getHeaderName(String tableName, int colIndex) {
		return this.zcrDatabase.getTable(tableName).getColumn(colIndex).getName();
	}

	@Override
	public List<String> getTableNames() {
		// Returns a fresh list, so callers may modify it freely.
		return new ArrayList<>(this.zcrDatabase.getTableNames());
	}

	@Override
	public boolean isColumnUnique(String tableName, int colIndex) {
		return this.zcrDatabase.getTable(tableName).getColumn(colIndex).getProperties().isUnique();
	}

	@Override
	public boolean isColumnFormula(String tableName, int colIndex) {
		// Any non-null formula, including an empty string, makes this true.
		return this.zcrDatabase.getTable(tableName).getColumn(colIndex).getProperties().getFormula()!=null ? true : false;
	}

	@Override
	public boolean isStandardized(String tableName, int colIndex) {
		// Only date properties carry the standardised flag; other types give false.
		if(this.zcrDatabase.getTable(tableName).getColumn(colIndex).getProperties() instanceof DateColumnProperties) {
			return ((DateColumnProperties)this.zcrDatabase.getTable(tableName).getColumn(colIndex).getProperties()).isStandardised();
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
		// Counts the visible rows reported by the data store rather than a count stored on the
		// table.
		return this.dataConnector.getNumberofVisibleRows(RedisDataStore.getRedisTableId(zcrTable.getGroupIndex(), zcrTable.getTableIndex()));
	}
	
	@Override
	public List<Integer> getColumnIds(String tableName){
		List<Integer> columnIds = new ArrayList<>();
		// Each entry is a column's getColumnIndex value, which getUniqueCount and getChoices
		// accept as colId.
		for(Column column : this.zcrDatabase.getTable(tableName).getColumns()){
			columnIds.add(column.getColumnIndex());
		}
		return columnIds;
	}

	@Override
	public int getUniqueCount(String tableName, int colId) {
		// Only string properties hold a unique count; any other type yields 0.
		if(this.zcrDatabase.getTable(tableName).getColumn(colId).getProperties() instanceof StringColumnProperties) {
			return ((StringColumnProperties) this.zcrDatabase.getTable(tableName).getColumn(colId).getProperties()).getUniqueCount();
		}
		return 0;
	}

	@Override
	public List<String> getChoices(String tableName, int colId) {
		// Returns the keys of the frequent-values map as the choice list.
		if(this.zcrDatabase.getTable(tableName).getColumn(colId).getProperties() instanceof ZCRStringColumnProperties){
			return new ArrayList<>(((ZCRStringColumnProperties) this.zcrDatabase.getTable(tableName).getColumn(colId).getProperties()).getFrequentValues().keySet());
		}
		// Returns null, not an empty list, so callers must check for it.
		return null;
	}
	
}
