package com.zoho.sheet2app.application.source.accessDB;

import com.healthmarketscience.jackcess.Column;
import com.healthmarketscience.jackcess.CryptCodecProvider;
import com.healthmarketscience.jackcess.CursorBuilder;
import com.healthmarketscience.jackcess.DataType;
import com.healthmarketscience.jackcess.Database;
import com.healthmarketscience.jackcess.DatabaseBuilder;
import com.healthmarketscience.jackcess.Index;
import com.healthmarketscience.jackcess.IndexCursor;
import com.healthmarketscience.jackcess.PropertyMap;
import com.healthmarketscience.jackcess.Row;
import com.healthmarketscience.jackcess.Table;
import com.healthmarketscience.jackcess.complex.ComplexColumnInfo;
import com.healthmarketscience.jackcess.complex.ComplexDataType;
import com.healthmarketscience.jackcess.complex.ComplexValue;
import com.healthmarketscience.jackcess.impl.IndexData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class provides utility functions used in various other access db classes. This is an utility class.
 * 
 */
public class AccessTableUtils {
	/**
	 * Property names as stored on Access columns.
	 */
	private static final Logger LOGGER = Logger.getLogger(AccessTableUtils.class.getName());
	public static final String ROW_SOURCE_PROPERTY = "RowSource";
	public static final String ROW_SOURCE_TYPE_PROPERTY = "RowSourceType";
	public static final String COLUMN_WIDTHS_PROPERTY = "ColumnWidths";
	public static final String BOUND_COLUMN_PROPERTY = "BoundColumn";
	/**
	 * Name segments dropped by format, compared case-insensitively; for example "tblCustomer"
	 * becomes "Customer".
	 */
	private static final List<String> KEY_IDENTIFIERS = Arrays.asList("tbl", "fld", "table", "field");

	/**
	 * The function opens the access database and returns the respective database.
	 * 
	 * @param file
	 *            physical access database file.
	 * @return access db
	 */

	static Database openDatabase(File file) {
		Database db = null;
		try {
			new DatabaseBuilder().setReadOnly(true);
			db = DatabaseBuilder.open(file);
			// DISPLAY order makes columns come back in the order shown in Access rather than in
			// storage order.
			db.setColumnOrder(Table.ColumnOrder.DISPLAY);
		} catch (IOException e) {
			// Failures are only logged, and callers receive null.
			LOGGER.log(Level.SEVERE, "Exception while opening db using filename", e.getMessage());
		}
		return db;
	}

	/**
	 * This function opens the access database which has password and returns the respective database.
	 * 
	 * @param file
	 *            physical access database file.
	 * @param password
	 *            Password to open the db.
	 * @return access db
	 */
	static Database openDatabase(File file, String password) {
		Database db = null;
		try { // Specify the file in which the database is included
			// Read-only, with the codec provider using the password to decrypt pages.
			db = new DatabaseBuilder().setFile(file)
					// Set the open in ReadOnly format.
					.setReadOnly(true)
					// Specify the password for the database
					.setCodecProvider(new CryptCodecProvider(password)).open();
			db.setColumnOrder(Table.ColumnOrder.DISPLAY);
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE, "Exception while opening pwd protected db using filename", e.getMessage());
		}
		return db;
	}

	/**
	 * This function returns the maximum number of decimals ( digits after the decimal point ) used in the given column in the table.
	 * 
	 * @param table
	 *            access db table
	 * @param columnName
	 *            name of the column
	 * @return maximum decimal length
	 */

	public static int getMaxNoOfDecimals(Table table, String columnName) throws IOException {
		int max = 0;
		Object value = null;

		for (Row row : table) {
			if (row == null)
				continue;
			value = row.get(columnName);
			if (value != null) {
				// A value whose text has no '.' counts as 0 decimals.
				int cnt = _getNumberOfDecimals(value.toString());
				if (cnt > max) {
					max = cnt;
				}
			}
		}
		return max;
	}

	/**
	 * This function returns the maximum number of decimals ( digits after the decimal point ) used in multiple columns in the table. The
	 * returned value will be a map, where key would be the column name and value would be the max number of decimals calculated separately
	 * for each column.
	 * 
	 * @param table
	 *            access db table
	 * @param columnNames
	 *            list of names of the columns
	 * @return maximum decimal length for each column in the list of columns.
	 */

	public static Map<String, Integer> getMaxNoOfDecimals(Table table, List<String> columnNames) throws IOException {

		Map<String, Integer> maxDecimal = new HashMap<String, Integer>();

		Object value = null;

		for (Row row : table) {
			if (row == null)
				continue;
			for (String columnName : columnNames) {
				value = row.get(columnName);
				if (value != null) {
					int cnt = _getNumberOfDecimals(value.toString());
					int max = 0;
					if (maxDecimal.containsKey(columnName)) {
						max = maxDecimal.get(columnName);
						if (cnt > max) {
							max = cnt;
						}
					} else {
						max = cnt;
					}
					maxDecimal.put(columnName, max);
				}
			}
		}
		return maxDecimal;
	}

	/**
	 * This functions returns the number of decimals used in the given value. Returns 0 if none found, else the actual value.
	 * 
	 * @param value
	 *            double value
	 * @return number of decimals
	 */

	private static int _getNumberOfDecimals(String value) {
		if (value != null) {
			int sepIndex = value.indexOf(".");
			if (sepIndex != -1) {
				// Counts every character after the first '.', for example "3.25" gives 4 - 1 - 1 =
				// 2.
				return (value.length() - sepIndex - 1);
			}
		}
		return 0;
	}

	/**
	 * This functions returns the first non null value that is found in this table's column
	 * 
	 * @param table
	 *            table from which the value to be found.
	 * @param columnName
	 *            name of the column from which the not null value to be captured.
	 * @return value that is not null in the column or a null if nothing is found.
	 */

	static Object getFirstNonNullValue(Table table, String columnName) throws IOException {
		Object value = null;
		for (Row row : table) {
			if (row == null)
				continue;
			value = row.get(columnName);
			if (value != null) {
				return value;
			}
		}
		return null;
	}

	/**
	 * This function checks whether the given column is ignorable and cannot be imported into app.
	 * 
	 * @param column
	 *            the column that needs to be checked.
	 * @return true if the column can be ignored, false if the column is not ignorable.
	 */

	public static boolean isIgnoreColumn(Column column) {
		// A null column is reported as importable.
		if (column == null) {
			return false;
		}
		if (column.getType() == DataType.COMPLEX_TYPE) {
			ComplexColumnInfo<? extends ComplexValue> cci = column.getComplexInfo();
			ComplexDataType complexDataType = cci.getType();
			// Only version-history and attachment complex columns are skipped; other complex
			// columns, such as multi-valued ones, are kept.
			return (complexDataType == ComplexDataType.VERSION_HISTORY || complexDataType == ComplexDataType.ATTACHMENT);
		} else if (column.getType() == DataType.UNKNOWN_0D || column.getType() == DataType.UNKNOWN_11 || column.getType() == DataType.OLE) {
			return true;
		}
		return false;
	}

	/**
	 * This function returns the properties of the flattened table which is present in complex column
	 */

	public static PropertyMap getComplexColumnProperties(Column actualColumn) {

		PropertyMap pm = null;
		Table SysTable;
		try {
			pm = actualColumn.getProperties();

			// A map of exactly one property is replaced by the properties of the "Value" column of
			// the flat table behind the column, found through the system tables.
			if (pm.getSize() == 1) {

				// Extract the properties of the flattened table related to the complex column.
				Database db = actualColumn.getDatabase();

				Table mSysObjects = db.getSystemTable("MSysObjects");

				String actualTableName = actualColumn.getTable().getName();

				int actualTableId = 0;

				// Finds the id of the column's own table by name. If no row matches, the id stays
				// 0.
				for (Row r : mSysObjects) {
					if (r.getString("Name").equals(actualTableName)) {
						actualTableId = r.getInt("Id");
						break;
					}
				}

				Table mSysComplexColumns = db.getSystemTable("MSysComplexColumns");

				// MSysComplexColumns is searched through its conceptual-table index, limited to
				// rows of this table, to find the flat table id of this column.
				IndexCursor cursor = CursorBuilder.createCursor(mSysComplexColumns.getIndex("IdxConceptualTableID"));

				int flatTableId = 0;

				for (Row r : cursor.newEntryIterable(actualTableId)) {
					if (r.getString("ColumnName").equals(actualColumn.getName())) {
						flatTableId = r.getInt("FlatTableID");
						break;
					}
				}

				// The flat table id is the primary key of its row in MSysObjects, which gives the
				// flat table's name.
				Row row = CursorBuilder.findRowByPrimaryKey(mSysObjects, flatTableId);

				if (row != null) {

					String flatTableName = row.getString("Name");

					SysTable = db.getSystemTable(flatTableName);

					pm = SysTable.getColumn("Value").getProperties();

				}
				// If the flat table row isn't found, the column's own single-property map is
				// returned.
				return pm;
			} else {
				return pm;
			}
		} catch (Exception e) {
		}
		// Any failure on the way, including a missing system table or column, gives null.
		return null;
	}

	/**
	 * This function returns the list of primary keys for the given table. It may return 1 or more than one columns if the list is not empty.
	 * Returns null in case of any exceptions.
	 * 
	 * @param table
	 *            access db table
	 * @return list of columns which is part of primary keys.
	 */

	public static ArrayList<String> getPrimaryKeyColumns(Table table) {
		try {
			// Null means the table has no primary key index. An error also gives null, while an
			// empty list is never returned.
			Index idx = table.getPrimaryKeyIndex();
			if (idx == null) {
				return null;
			}
			ArrayList<String> primaryColumns = new ArrayList<String>();
			// Column names keep the order they have in the index.
			ListIterator cli = idx.getColumns().listIterator();
			while (cli.hasNext()) {
				IndexData.ColumnDescriptor col = (IndexData.ColumnDescriptor) cli.next();
				primaryColumns.add(col.getName());
			}
			return primaryColumns;
		} catch (Exception e) {
		}
		return null;
	}

	/***
	 * Parses a semicolon separated list of values. A value may be enclosed in
	 * double quotes, in which case semicolons inside it are kept and two
	 * consecutive double quotes stand for one double quote. Anything after the
	 * closing double quote up to the next semicolon is ignored.
	 * 
	 */

	public static LinkedHashSet<String> getListSourceValues(String source) {

		LinkedHashSet<String> values = new LinkedHashSet<String>();

		StringBuffer temp = new StringBuffer();

		boolean newValue = true;

		boolean insideQuote = false;

		final char DOUBLE_QUOTE = '"';

		final char SEMI_COLON = ';';

		boolean skipTillNextColon = false;

		int len = source.length();

		for (int i = 0; i < len; i++) {
			char ch = source.charAt(i);

			// Ideally, this if condition will occur for values like "xx"yy;
			// This means string starts with double quote and end with double quote and after that
			// there are some other values, but it should be ignored.

			if (skipTillNextColon) {
				// Drops whatever follows a closing quote, such as the x in "d""e"x, up to the next
				// semicolon.
				if (ch == ';') {
					skipTillNextColon = false;
				}
			} else {
				if (newValue) {
					if (ch == DOUBLE_QUOTE) {
						insideQuote = true;
					} else {
						temp.append(ch);
					}
					newValue = false;
				} else {

					if (ch == DOUBLE_QUOTE && insideQuote) {

						// A quote as the last character is neither kept nor treated as closing;
						// the text gathered so far is still added after the loop.
						if (i + 1 < len) {
							char chNext = source.charAt(i + 1);
							if (chNext == DOUBLE_QUOTE) {
								temp.append(ch);
								i++;
							} else {
								values.add(temp.toString());
								insideQuote = false;
								skipTillNextColon = true;
								temp = new StringBuffer();
								newValue = true;
							}
						}
					} else if (ch == SEMI_COLON) {
						if (insideQuote) {
							temp.append(ch);
						} else {
							values.add(temp.toString());
							insideQuote = false;
							temp = new StringBuffer();
							newValue = true;
						}
					} else {
						temp.append(ch);
					}
				}
			}
		}
		// A trailing value is added only when it is not empty, so a source ending in ';' adds
		// nothing more.
		if (temp.length() != 0) {
			values.add(temp.toString());
		}
		return values;
	}

	/**
	 * The function is formatting the table/column name in order to be more readable.
	 * 
	 * 
	 * @param name
	 *            name of the table or column
	 * @return formatted name.
	 */

	public static String format(String name) {
		try {
			final char HYPHEN = '-';
			final char UNDERSCORE = '_';
			final char SPACE = ' ';
			boolean insertedSpace = false;

			StringBuffer sb = new StringBuffer();
			int len = name.length();
			StringBuffer word = new StringBuffer();

			for (int i = 0; i < len; i++) {
				char ch = name.charAt(i);
				if ((ch == HYPHEN) || (ch == UNDERSCORE)) {
					if (!(KEY_IDENTIFIERS.contains(word.toString().toLowerCase()))) {
						// insertedSpace keeps runs of separators, and spaces following them, down
						// to one space; for example "a__ b" gives "a b".
						if (!insertedSpace) {
							sb.append(word);
							sb.append(SPACE);
							insertedSpace = true;
						}
					}
					word = new StringBuffer();
				} else if (i != 0 && Character.isUpperCase(ch) && Character.isLowerCase(name.charAt(i - 1))) {
					if (!(KEY_IDENTIFIERS.contains(word.toString().toLowerCase()))) {
						sb.append(word);
						sb.append(SPACE);
					}
					word = new StringBuffer();
					word.append(ch);

				} else {
					if (ch == SPACE) {
						if (insertedSpace) {
							continue;
						} else {
							word.append(ch);
						}
					} else {
						word.append(ch);
						insertedSpace = false;
					}
				}
			}
			if (word.length() != 0 && !(KEY_IDENTIFIERS.contains(word.toString().toLowerCase()))) {
				sb.append(word);
			}
			if (sb.length() == 0) {
				// Keeps the input when every segment was dropped, for example "tbl".
				return name;
			}
			sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
			return sb.toString();
		} catch (Exception e) {
			// Any failure, including a null name throwing before the loop, falls back to the input
			// as given.
			return name;
		}
	}

}
