package com.zoho.sheet2app.application.source.accessDB;

import com.healthmarketscience.jackcess.Cursor;
import com.healthmarketscience.jackcess.CursorBuilder;
import com.healthmarketscience.jackcess.Database;
import com.healthmarketscience.jackcess.Row;
import com.healthmarketscience.jackcess.complex.ComplexValueForeignKey;
import com.healthmarketscience.jackcess.complex.SingleValue;
import com.zoho.sheet2app.application.schema.column.properties.ColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.DateColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.type.DateType;
import com.zoho.sheet2app.application.schema.column.properties.type.StringType;
import com.zoho.sheet2app.application.schema.impl.ColumnImpl;
import com.zoho.sheet2app.application.schema.intrface.Column;
import com.zoho.sheet2app.application.schema.intrface.Table;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides a set of utility functions to fetch and format the rows of an access database table.
 * 
 */
public class TableRowsImporter {

	private AccessDatabaseConnection connection;

	private Table tableImpl;

	private com.healthmarketscience.jackcess.Table accessTable;

	private boolean cstore;

	/**
	 * Per app column name, maps a stored lookup value's text to its display JSON. Filled only for
	 * lookup columns and kept for the life of this importer.
	 */
	private HashMap<String, HashMap<String, JSONObject>> columnCache = new HashMap<String, HashMap<String, JSONObject>>();

	private JSONArray headerRow;
	/**
	 * Advanced for each row taken from the iterator; getRecords(int) also counts the header and
	 * emits it only while this is 0.
	 */
	int rowIndex;

	private Iterator<Row> rowIterator;

	/**
	 * initialize with connection object and an app's table object to process the data.
	 * 
	 * @param connection
	 *            access database's connection object
	 * 
	 * @param table
	 *            an app's table object
	 */

	public TableRowsImporter(AccessDatabaseConnection connection, Table table) throws IOException {

		this.connection = connection;
		this.accessTable = this.connection.getDatabase().getTable(table.getName());
		this.tableImpl = table;
		// Rows come in the default cursor's order, starting from the first row.
		Cursor cursor = accessTable.getDefaultCursor();
		cursor.beforeFirst();
		rowIterator = cursor.iterator();
	}

	/**
	 * fetches table's name
	 * 
	 * @return access table's name
	 */

	public String getTableName() {
		return accessTable.getName();
	}

	/**
	 * checks whether table has more rows to be process
	 * 
	 * @return true when there are more rows to be read, false otherwise
	 */

	public boolean hasNext() {
		return rowIterator.hasNext();
	}

	/**
	 * fetches specified no rows from the specified row index
	 * 
	 * @param start
	 *            specifies row index
	 * 
	 * @param noOfRows
	 *            specifies no of rows to be processed and formatted
	 * 
	 * @return processed rows
	 */

	public JSONArray getRecords(int start, int noOfRows) {

		int index = 0, rowId = 0;
		JSONArray tableData = new JSONArray();
		// The header takes one of the noOfRows slots, so start 0 with noOfRows 10 returns the
		// header and 9 rows.
		if (start == 0) {
			tableData.put(getHeaderRow());
			index++;
		}
		while (rowIterator.hasNext()) {
			// Skips start rows from the iterator's current position, which equals the table start
			// only on the first call.
			if (rowId < start) {
				rowId++;
				rowIndex++;
				rowIterator.next();
				continue;
			} else if (index == noOfRows) {
				break;
			}
			tableData.put(getRecord(rowIterator.next()));
			rowIndex++;
			index++;
		}

		return tableData;
	}

	/**
	 * fetches specified no rows from the table
	 * 
	 * @param noOfRows
	 *            specifies no of rows to be processed and formatted
	 * 
	 * @return processed rows
	 */

	public JSONArray getRecords(int noOfRows) throws Exception {

		int index = 0;
		JSONArray tableData = new JSONArray();
		if (rowIndex == 0) {
			tableData.put(getHeaderRow());
			rowIndex++;
			index++;
		}
		while (rowIterator.hasNext() && index != noOfRows) {
			tableData.put(getRecord(rowIterator.next()));
			rowIndex++;
			index++;
		}

		return tableData;
	}

	/**
	 * fetches specified no rows from the specified column
	 * 
	 * @param noOfRows
	 *            specifies no of rows to be processed and formatted
	 * 
	 * @param columnName
	 *            specifies column from which records to be processed
	 * 
	 * @return processed rows based on column
	 */

	public JSONArray getRecords(int noOfRows, String columnName) throws Exception {

		JSONArray tableData = new JSONArray();
		Column column = null;
		// Records here hold a single cell and no header row is added.
		if (columnName != null) {
			column = tableImpl.getColumn(columnName);
		}
		int index = 0;
		while (rowIterator.hasNext() && index != noOfRows) {
			tableData.put(getRecord(rowIterator.next(), column));
			index++;
			rowIndex++;
		}
		return tableData;
	}

	/**
	 * fetches table's header rows
	 * 
	 * @return array containing column names
	 */

	private JSONArray getHeaderRow() {

		// Built once and reused; names pass through AccessTableUtils.format.
		if (headerRow == null) {

			JSONArray headerArr = new JSONArray();

			for (Column column : tableImpl.getColumns()) {
				String columnName = column.getName();
				if (headerArr != null) {
					headerArr.put(new JSONObject().put("v", AccessTableUtils.format(columnName)));
				}
			}
			headerRow = headerArr;
			return headerArr;
		}

		return headerRow;

	}

	/**
	 * processes and formats row data based on specified column
	 * 
	 * @param row
	 *            specifies row to be processed
	 * 
	 * @param column
	 *            specifies from which column the row to be processed
	 * 
	 * @return formatted and processed data
	 */

	private JSONArray getRecord(Row row, Column column) {

		JSONArray record = new JSONArray();
		JSONObject value = getRowColumnValue(row, column);
		if (value != null) {
			record.put(value);
		} else {
			// A failed value is written as "" so each record keeps one entry per header position.
			record.put(new JSONObject().put("v", ""));
		}

		return record;
	}

	/**
	 * processes and formats row data
	 * 
	 * @param row
	 *            specifies row to be processed
	 * 
	 * @return formatted and processed data
	 */

	private JSONArray getRecord(Row row) {

		JSONArray record = new JSONArray();
		for (Column column : tableImpl.getColumns()) {
			JSONObject value = getRowColumnValue(row, column);
			if (value != null) {
				record.put(value);
			} else {
				record.put(new JSONObject().put("v", ""));
			}
		}

		return record;
	}

	/**
	 * processes and format the row data which is based on cell level values
	 * 
	 * @param row
	 *            specifies the row that needs to be processed
	 * 
	 * @param column
	 *            specifies column that contains the value
	 * 
	 * @return formatted and processed data
	 */

	private JSONObject getRowColumnValue(Row row, Column column) {
		String columnName = column.getName();
		HashMap<String, JSONObject> lookupCache = null;
		// Only lookup columns get a cache.
		if (((ColumnImpl) column).getLookupColumn() != null) {
			if (columnCache.containsKey(columnName)) {
				lookupCache = (HashMap<String, JSONObject>) columnCache.get(columnName);
			} else {
				lookupCache = new HashMap<String, JSONObject>();
				columnCache.put(columnName, lookupCache);
			}
		}

		JSONObject value = getCellValue(connection.getDatabase(), row, accessTable.getColumn(columnName), (ColumnImpl) column, lookupCache);

		return value;
	}

	/**
	 * 
	 * processes and formats the returned value based on Lookup information
	 * 
	 * @param db
	 *            to be used in table operations
	 * 
	 * @param row
	 *            specifies the row that needs to be processed
	 * 
	 * @param column
	 *            specifies column that contains the value
	 * 
	 * @param columnImpl
	 *            to be used in table operations
	 * 
	 * @param lookupCache
	 *            stores values and generate a hash map of values
	 * 
	 * @return formatted and processed data
	 */

	private JSONObject getCellValue(Database db, Row row, com.healthmarketscience.jackcess.Column column, ColumnImpl columnImpl, HashMap<String, JSONObject> lookupCache) {

		try {
			Object value = row.get(column.getName());

			JSONObject fieldValue = null;
			Row fetchRow = null;
			// The parent row is fetched only when the bound column differs from the lookup column.
			// Otherwise the stored value is formatted as is.
			if (columnImpl.getLookupColumn() != null) {
				/*
				 * In Microsoft Access a column can have a Lookup Column. When displaying the data in datasheet format the value is replaced to the
				 * Lookup Column's value corresponding to the row other than the one that has the value stored.
				 * 
				 * We are no doing extra effort to represent parent column's value in all cases since its taken care by Lookup Table's parsing. We
				 * are doing the same where the the BoundColumn is different from ColumnName. So we fetch the corresponding row if BoundColumn and
				 * ColumnName are not same.
				 * 
				 * And still if BoundColumn and ColumnName are same, then it is part of an one to many relation and will be stored as primary key.
				 */
				ColumnImpl lookupColumn = columnImpl.getLookupColumn();
				String boundColumnName = columnImpl.getBoundColumnName();

				String parentColumnName = lookupColumn.getName();

				if (!boundColumnName.equals(parentColumnName)) {
					String parentTable = lookupColumn.getTable().getName();

					String parentColumn = lookupColumn.getName();

					com.healthmarketscience.jackcess.Table parentTableObj = db.getTable(parentTable);

					// Multi-valued lookups are joined with commas, preferring the formatted "cv"
					// text over "v".
					if (value instanceof ComplexValueForeignKey) {
						ComplexValueForeignKey complexValue = (ComplexValueForeignKey) value;
						List<SingleValue> singleVals = complexValue.getMultiValues();
						Iterator<SingleValue> it = singleVals.iterator();
						String svalue;
						StringBuffer displayValue = new StringBuffer();
						int cnt = 0;
						boolean hasValues = false;
						while (it.hasNext()) {
							SingleValue svalueObj = it.next();
							svalue = svalueObj.get().toString();
							// Each single value is looked up and cached separately, by its text.
							if (lookupCache != null && lookupCache.containsKey(svalue)) {
								hasValues = true;
								fieldValue = lookupCache.get(svalue);
								if (fieldValue.has("cv")) {
									if (cnt == 0) {
										displayValue.append(fieldValue.getString("cv"));
									} else {
										displayValue.append("," + fieldValue.getString("cv"));
									}
								} else {
									if (cnt == 0) {
										displayValue.append(fieldValue.getString("v"));
									} else {
										displayValue.append("," + fieldValue.getString("v"));
									}
								}

							} else {
								Map<String, String> criteria = new HashMap<String, String>();
								criteria.put(boundColumnName, svalue);
								fetchRow = (Row) CursorBuilder.findRow(parentTableObj, criteria);
								Object lkValue = null;
								if (fetchRow != null) {
									lkValue = fetchRow.get(parentColumnName);
									hasValues = true;
								}

								fieldValue = getFieldDisplayValue(lkValue, parentTableObj.getColumn(parentColumn), lookupColumn.getProperties());
								if (fieldValue.has("cv")) {
									if (cnt == 0) {
										displayValue.append(fieldValue.getString("cv"));
									} else {
										displayValue.append("," + fieldValue.getString("cv"));
									}
								} else {
									if (cnt == 0) {
										displayValue.append(fieldValue.getString("v"));
									} else {
										displayValue.append("," + fieldValue.getString("v"));
									}
								}
								if (lookupCache != null) {
									lookupCache.put(svalue, fieldValue);
								}
							}
							cnt++;
						}
						// If no value was found or cached, falls through to the single-value
						// lookup below with the whole value.
						if (hasValues) {
							return (new JSONObject().put("v", displayValue.toString().trim()));
						}
					}

					if (lookupCache != null && lookupCache.containsKey(value.toString())) {
						return (JSONObject) lookupCache.get(value.toString());
					}

					// the cache is keyed by the stored (bound) value, not by the displayed one
					Object lookupKey = value;
					Map<String, Object> criteria = new HashMap<String, Object>();
					criteria.put(boundColumnName, value);
					fetchRow = (Row) CursorBuilder.findRow(parentTableObj, criteria);
					if (fetchRow != null) {
						value = fetchRow.get(parentColumnName);
						fieldValue = getFieldDisplayValue(value, parentTableObj.getColumn(parentColumn), lookupColumn.getProperties());
						// Only non-null display values are cached. When no parent row matches,
						// nothing is cached and the caller gets an empty value.
						if (value != null && lookupCache != null) {

							lookupCache.put(lookupKey.toString(), fieldValue);

							return fieldValue;
						}
					}
					return fieldValue;

				}

			}
			// Reached for columns without a lookup and when the bound and lookup columns match.
			return getFieldDisplayValue(value, column, columnImpl.getProperties());

		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * processes and formats the raw value based on the value type
	 * 
	 * @param value
	 *            the raw value object generated from database operation
	 * 
	 * @param accessColumn
	 *            the column associated with this raw value
	 * 
	 * @param properties
	 *            column's property to identify what kind of column it is
	 * 
	 * @return processed json object containing the formatted data
	 */

	private JSONObject getFieldDisplayValue(Object value, com.healthmarketscience.jackcess.Column accessColumn, ColumnProperties properties) throws JSONException {
		JSONObject fieldValue = new JSONObject();
		if (value == null) {
			fieldValue.put("v", "");
		} else if (properties instanceof DateColumnProperties) {
			// Uses AccessDatabaseConnection's defaults, not AccessDBToAppConverter's. "cv" holds
			// the formatted date and "v" holds Date.toString().
			String format = AccessDatabaseConnection.getDefaultDateFormat();
			Date d = (Date) value;
			if (DateType.DATE_TIME.toString().equals(properties.getTypeName())) {
				format = AccessDatabaseConnection.getDefaultDateTimeFormat();
			}
			SimpleDateFormat toFormat = new SimpleDateFormat(format);
			fieldValue.put("cv", toFormat.format(d)).put("v", d.toString());
		} else if (StringType.URL.toString().equals(properties.getTypeName())) {
			// Picks the second '#' part only when there are exactly two. For example "Site#addr#"
			// gives "addr", because split drops trailing empty parts, and "a#b#c" gives "a".
			String[] parts = value.toString().split("#");
			if (parts.length != 0) {
				if (parts.length == 2) {
					fieldValue.put("v", parts[1]);
				} else {
					fieldValue.put("v", parts[0]);
				}
			}
		} else {
			String val = value.toString();
			// Exponent forms are written in plain notation with at most 10 fractional digits, for
			// example 1.0E-5 gives "0.00001".
			if ((value instanceof Double) && (val.contains("E") || val.contains("e"))) {
				Double d = (Double) value;
				String pattern = "##########.##########";
				DecimalFormat decimalFormat = new DecimalFormat(pattern);
				fieldValue.put("v", decimalFormat.format(d));
			} else {
				fieldValue.put("v", val);
			}
		}
		return fieldValue;
	}

	/**
	 * processes and format the last row data in the table
	 * 
	 * @return formatted and processed data
	 */

	public JSONArray getLastRecord() {
		JSONArray record = new JSONArray();
		try {
			// Uses its own cursor, so the shared row iterator and rowIndex are left unchanged. No
			// lookup cache is used.
			Cursor cursor = CursorBuilder.createCursor(accessTable);
			cursor.afterLast();
			Row row = cursor.getPreviousRow();

			for (Column columnImpl : tableImpl.getColumns()) {
				com.healthmarketscience.jackcess.Column accessColumn = accessTable.getColumn(columnImpl.getName());
				JSONObject value = getCellValue(connection.getDatabase(), row, accessColumn, (ColumnImpl) columnImpl, null);
				if (value != null) {
					record.put(value);
				} else {
					record.put(new JSONObject().put("v", ""));
				}
			}
			return record;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * checks whether it can support cstore implementation.
	 * 
	 * @return true if the cstore is supported.
	 */

	public boolean isCstore() {
		return cstore;
	}

	/**
	 * sets cstore as true or false.
	 * 
	 * @param cstore
	 *            specify the value of cstore.
	 * 
	 */

	public void setCstore(boolean cstore) {
		this.cstore = cstore;
	}

	/**
	 * returns the currently iterating row index.
	 * 
	 * @return rowIndex current row index when the iteration completes.
	 */

	public int getRowIndex() {
		return rowIndex;
	}
}
