/*
 * Builds an application schema from a Jackcess database and reads table rows for it. The
 * constructor runs build, which walks every table name, skips tables that cannot be opened, and
 * gives each kept column a dense sequential id, recording skipped column indexes and a
 * Jackcess-index-to-id map per table. After all tables exist, getColumnDesign types every column,
 * which can link lookups from RowSource definitions, and then links lookups from database
 * relationships. Row reads go through TableRowsImporter; getNextRecords keeps one importer across
 * calls for the same table until resetTableRowsImporter clears it.
 */
package com.zoho.sheet2app.application.source.accessDB.schema.impl;

import com.healthmarketscience.jackcess.Column;
import com.healthmarketscience.jackcess.Cursor;
import com.healthmarketscience.jackcess.DataType;
import com.healthmarketscience.jackcess.Database;
import com.healthmarketscience.jackcess.PropertyMap;
import com.healthmarketscience.jackcess.Relationship;
import com.healthmarketscience.jackcess.Table;
import com.healthmarketscience.jackcess.complex.ComplexColumnInfo;
import com.healthmarketscience.jackcess.complex.ComplexDataType;
import com.healthmarketscience.jackcess.complex.ComplexValue;
import com.zoho.sheet2app.application.schema.column.properties.BooleanColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.ColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.DateColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.DecimalColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.NumberColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.StringColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.type.BooleanType;
import com.zoho.sheet2app.application.schema.column.properties.type.DateType;
import com.zoho.sheet2app.application.schema.column.properties.type.NumericType;
import com.zoho.sheet2app.application.schema.column.properties.type.StringType;
import com.zoho.sheet2app.application.schema.impl.ColumnImpl;
import com.zoho.sheet2app.application.schema.impl.DatabaseImpl;
import com.zoho.sheet2app.application.schema.impl.TableImpl;
import com.zoho.sheet2app.application.source.accessDB.AccessDatabaseConnection;
import com.zoho.sheet2app.application.source.accessDB.AccessTableUtils;
import com.zoho.sheet2app.application.source.accessDB.TableRowsImporter;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.jsqlparser.parser.CCJSqlParserManager;
import net.sf.jsqlparser.parser.TokenMgrError;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectItem;

import org.json.JSONArray;

public class AccessDatabaseImpl extends DatabaseImpl {

  private static final Logger LOGGER = Logger.getLogger(AccessDatabaseImpl.class.getName());
  /**
   * Per table name, the Jackcess column indexes that build skipped; a table with no skipped column
   * has no entry.
   */
  private HashMap<String, ArrayList<Integer>> ignoredTableColumns = new HashMap<String, ArrayList<Integer>>();
  /**
   * Per table name, Jackcess column index to sequential id of kept columns; e.g. indexes 0,1,2
   * with 1 skipped map 0 to 0 and 2 to 1. getRealColumnIndex reads it to translate indexes found
   * in lookup definitions.
   */
  private HashMap<String, HashMap<Integer, Integer>> seqColumnIdMap = new HashMap<String, HashMap<Integer, Integer>>();

  private AccessDatabaseConnection connection;
  private CCJSqlParserManager parserManager = new CCJSqlParserManager();
  /**
   * Importer shared by getNextRecords calls so paging continues where it stopped; null before the
   * first call and after resetTableRowsImporter.
   */
  private TableRowsImporter importer;

  public AccessDatabaseImpl(final AccessDatabaseConnection accessConnection, final String appName)
      throws Exception {

    super(appName);
    this.connection = accessConnection;
    // build runs during construction, so the connection must already hold an open database, and
    // any failure in it ends construction.
    build();
  }

  @Override
  public JSONArray getRecords(String tableName, int startRow, int noOfRecords) throws Exception {

    try {
      final TableImpl table = (TableImpl) this.getTable(tableName);
      // A new importer per call, so this read starts at startRow without touching the shared
      // importer used by getNextRecords.
      TableRowsImporter batchImporter = new TableRowsImporter(connection, table);
      return batchImporter.getRecords(startRow, noOfRecords);
    } catch (Exception e) {
      throw e;
    }
  }

  public void resetTableRowsImporter() {
    importer = null;
  }

  /**
   * Returns false when no paging has started or after a reset, without querying the table.
   */
  public boolean hasNext() {
    if (importer != null) {
      return importer.hasNext();
    }
    return false;
  }

  @Override
  public JSONArray getNextRecords(String tableName, int noOfRecords) throws Exception {

    try {
      final TableImpl table = (TableImpl) this.getTable(tableName);
      // A new importer is made when none exists or another table is asked for, so switching tables
      // restarts at the first row while repeating the same table continues from the last batch.
      if (importer == null || !tableName.equals(importer.getTableName())) {
        importer = new TableRowsImporter(connection, table);
      }
      return importer.getRecords(noOfRecords);
    } catch (Exception e) { 
      throw e;
    }
  }
  
  /**
   * Counts by stepping through every row with the default cursor, so cost grows with table size;
   * an IOException yields 0, the same as an empty table.
   */
  public int getRowCount(String tableName) {
    try {
      Table accessTable = this.connection.getDatabase().getTable(tableName);
      Cursor cursor = accessTable.getDefaultCursor();
      // Puts the cursor before the first row so the loop sees all rows.
      cursor.reset(); 
      int count = 0;
      while (cursor.moveToNextRow()) {
        count++;
      }
      return count;
    } catch (IOException e) {
      return 0;
    }

  }

  @Override
  public JSONArray getLastRecord(String tableName) {

    try {
      final TableImpl table = (TableImpl) this.getTable(tableName);
      TableRowsImporter importer = new TableRowsImporter(connection, table);
      // The last record is wrapped in a one-element array; any exception yields null rather than
      // an empty array.
      return new JSONArray().put(importer.getLastRecord());
    } catch (Exception e) {
      return null;
    }
  }

  @Override
  public void build() throws Exception {

    final Database db = this.connection.getDatabase();
    final Set<String> tnames = db.getTableNames();
    final Iterator<String> itr = tnames.iterator();
    // sid counts tables actually added and becomes each table's group index.
    int sid = 0;
    int tid = 0;
    while (itr.hasNext()) {
      final String tableName = itr.next();

      Table accessTable = null;
      // A table that fails to open or comes back null is skipped without using up a group index.
      try {
        accessTable = db.getTable(tableName);
      } catch (Exception e) {
      }
      if (accessTable == null) {
        continue;
      }

      TableImpl table = new TableImpl(tableName);
      table.setGroupIndex(sid);
      table.setTableIndex(0);
      // The alias is set only when formatting changes the name.
      final String alias = AccessTableUtils.format(tableName);
      if (!alias.equals(tableName)) {
        table.setAlias(alias);
      }
      HashMap<Integer, Integer> columnIdMap = new HashMap<Integer, Integer>();
      // Ids are dense over kept columns only: with indexes 0 to 3 and index 2 ignored, indexes 0,
      // 1, 3 get ids 0, 1, 2.
      int uniqueId = 0;

      for (Column column : accessTable.getColumns()) {

        if (AccessTableUtils.isIgnoreColumn(column)) {

          // The list is created on the first ignored column of a table and put back each time;
          // ignored columns get no id and no entry in columnIdMap.
          ArrayList<Integer> ignoredIndexes = ignoredTableColumns.get(tableName);
          if (ignoredIndexes == null) {
            ignoredIndexes = new ArrayList<Integer>();
            ignoredIndexes.add(column.getColumnIndex());
          } else {
            ignoredIndexes.add(column.getColumnIndex());
          }

          ignoredTableColumns.put(tableName, ignoredIndexes);
          continue;
        }
        columnIdMap.put(column.getColumnIndex(), uniqueId);
        final AccessColumnImpl columnImpl = new AccessColumnImpl(table, uniqueId);
        columnImpl.setColumnName(column.getName());
        columnImpl.setAccessColumnIndex(column.getColumnIndex());
        table.addColumn(columnImpl);
        uniqueId++;
      }
      // Stored even when empty, so every added table has an id map.
      seqColumnIdMap.put(tableName, columnIdMap);
      this.addTable(table);

      sid++;

    }
    // Types and relationships wait until all tables exist because lookups point to columns in
    // other tables.
    getColumnDesign(connection);
  }

  private void getColumnDesign(AccessDatabaseConnection connection) throws Exception {
    // First pass sets properties on all tables; getType may already link lookups here from
    // RowSource definitions.
    for (TableImpl table : this.tables.values()) {
      getColumnTypes(connection, table);
    }

    for (TableImpl table : this.tables.values()) {
      getRelationships(table); // this needs to be done after columns are added
    }
  }

  /**
   * Turns each Jackcess relationship of the table into lookups, where the i-th to-column looks up
   * the i-th from-column. Any exception is only logged and stops the rest of this table's
   * relationships.
   */
  private void getRelationships(TableImpl table) {
    try {
      Database accessDb = connection.getDatabase();
      List<Relationship> relationships = accessDb.getRelationships(accessDb.getTable(table.getName()));
      for (Relationship r : relationships) {
        List<Column> parents = r.getFromColumns();
        List<Column> children = r.getToColumns();
        for (int i = 0 ; i < children.size() ; i++) {
          Column child = children.get(i);
          TableImpl childTable = this.tables.get(child.getTable().getName());
          ColumnImpl childColumn = childTable.getColumn(child.getName());
          String parentTableName = parents.get(i).getTable().getName();
          TableImpl parentTable = this.tables.get(parentTableName);
          ColumnImpl parentColumn = parentTable.getColumn(parents.get(i).getName());
          // the child column becomes a lookup of the parent column
          if (childColumn.getLookupColumn() == null) {
            // Only the first lookup given to a column is kept, so one set earlier from a RowSource
            // or another relationship is not replaced.
            childColumn.setLookupColumn(parentColumn);
            childColumn.setBoundColumnName(parentColumn.getName());
          }
        }
      }
    } catch (Exception e) {
      LOGGER.log(Level.INFO, "Exception while getting table relationships");
    }
  }

  /**
   * Every column gets properties; decimal columns that come out with zero decimal places are
   * collected and their place count is then measured from stored rows.
   */
  private void getColumnTypes(AccessDatabaseConnection connection, TableImpl table) throws Exception {
    List<ColumnImpl> columns = table.getColumns();
    List<ColumnImpl> decimalColumns = new ArrayList<ColumnImpl>(); 
    for (ColumnImpl column : columns) {
      ColumnProperties properties = getType(column);
      if (properties instanceof DecimalColumnProperties &&
          ((DecimalColumnProperties) properties).getNoOfDecimals() == 0) {
        decimalColumns.add(column);
      }
      if (properties == null) {
        properties = new StringColumnProperties(StringType.SINGLE_LINE);
      }
      column.setProperties(properties);
    }

    if (decimalColumns.size() > 0) { // decimal places = analyze only when required
      _rowDataAnalysis(this.connection.getDatabase().getTable(table.getName()), 
          decimalColumns);
    }
  }

  /**
   * Derives properties in stages: multi-value detection, required and unique from the primary key,
   * Required and DefaultValue properties, lookup or dropdown from RowSource, and only when no
   * lookup was found, a type from the Jackcess data type. It also links the column's lookup as a
   * side effect.
   */
  private ColumnProperties getType(ColumnImpl column) throws Exception {
    String tableName = column.getTable().getName();
    Table accessTable = connection.getDatabase().getTable(tableName);
    ArrayList<String> pkColumns = AccessTableUtils.getPrimaryKeyColumns(accessTable);
    ColumnProperties properties = null; 
    boolean isMultiValueColumn = false,
        isRequired = false,
        isUnique = false,
        isLookup = false;
    String defaultVal = null;

    String columnName = column.getName();
    Column accessColumn = accessTable.getColumn(column.getName());
    if (accessColumn != null && accessColumn.getType() == DataType.COMPLEX_TYPE) {
      ComplexColumnInfo<? extends ComplexValue> cci = accessColumn.getComplexInfo();
      ComplexDataType complexDataType = cci.getType();
      isMultiValueColumn = complexDataType == ComplexDataType.MULTI_VALUE;
    }
    // A key column is always required but unique only in a one-column key; with key (A, B), A is
    // required yet may repeat.
    if (pkColumns!= null && pkColumns.contains(columnName)) {
      isRequired = true;
      if (pkColumns.size() == 1) {
        isUnique = true;
      }
    }
    
    PropertyMap props = null;
    // Multi-value columns read their property map through AccessTableUtils rather than from the
    // column itself.
    if (isMultiValueColumn)
      props = AccessTableUtils.getComplexColumnProperties(accessColumn);
    else
      props = accessColumn.getProperties();

    if (props != null) {
      // The Required property can only add the flag; it never clears a primary key's required
      // flag.
      if (!isRequired && props.getValue("Required") != null) {
        isRequired = (boolean)props.getValue("Required"); 
      }
      if (props.getValue("DefaultValue") != null) {
        defaultVal = props.getValue("DefaultValue").toString();
      }
      

      // Any exception while reading the row source is swallowed, and the column is then typed from
      // its data type unless isLookup was already set.
      try {
        PropertyMap.Property rowSrcType = props.get("RowSourceType");
        PropertyMap.Property rowSrc = props.get("RowSource");

        if (rowSrcType != null && rowSrc != null) {
          String rowSrcTypeVal = (String) rowSrcType.getValue();
          // The RowSource text is parsed as a SELECT; if parsing fails, plainSelect stays null and
          // the text is tried as a table name below.
          if (rowSrcTypeVal.equals("Table/Query")) {
            String statement = rowSrc.getValue().toString();
            // The property holds a Short; BoundColumn counts from 1, hence the later boundColumn -
            // 1.
            int boundColumn = (short)props.get("BoundColumn").getValue();
            PlainSelect plainSelect = null;
            try {
              plainSelect = (PlainSelect) ((Select) parserManager.parse(new StringReader(statement))).getSelectBody();
            } catch (TokenMgrError te) {
              LOGGER.log(Level.INFO,"Row src as Query error : {0} >> {1}", new Object[] {statement, te.getMessage()});
            } catch (Exception e) {
              LOGGER.log(Level.INFO,"Row src as Query exception {0}", e.getMessage());
            }
            if (plainSelect != null) {

              PropertyMap.Property widthProp = props.get("ColumnWidths");

              int fetchCol = -1;    
              ArrayList<Integer> fetchColArray = null;

              // Widths are semicolon-separated and each nonzero width marks a displayed position;
              // e.g. 0;1440;720 gives fetchColArray [1, 2] and fetchCol 2. Without widths only the
              // bound column is displayed.
              if (widthProp != null) {
                String colWidths = widthProp.getValue().toString();
                String widths[] = colWidths.split(";");
                fetchCol = boundColumn - 1;
                fetchColArray = new ArrayList<Integer>();
                for (int i = 0; i < widths.length; i++) {
                  long width =  Long.valueOf(widths[i]);
                  if (width != 0) {
                    fetchCol = i;
                    fetchColArray.add(i);
                  }
                }
              } else {
                fetchCol = boundColumn - 1;
                fetchColArray = new ArrayList<Integer>();
                fetchColArray.add(fetchCol);
              }


              // The FROM item names the lookup source; a source equal to this column's own table
              // makes no lookup.
              String lkParentTable = plainSelect.getFromItem().toString();
              //Lookup parent column & bound table
              if (!lkParentTable.equals(tableName)) {

                List<SelectItem> selectedCols = plainSelect.getSelectItems();
               
                // Brackets are removed so the name matches Jackcess table names and keys of
                // this.tables.
                lkParentTable = lkParentTable.replaceAll("\\[", "");
                lkParentTable = lkParentTable.replaceAll("\\]", "");

                final Table ptable = accessColumn.getDatabase().getTable(lkParentTable);
                String lkParentCol = null;
                String boundColNm = null;

                // With SELECT * the positions index the parent table's column list directly.
                if (selectedCols.size() == 1 && selectedCols.get(0).toString().equals("*")) {

                  List<? extends Column> ptableCols = ptable.getColumns();  
                  lkParentCol = ptableCols.get(fetchCol).getName();
                  boundColNm = ptableCols.get(boundColumn - 1).getName(); // check boundcolumn start from 0 or 1

                } else {

                  // Each displayed select item loses its table prefix and brackets, becomes a
                  // parent column name, and its position in fetchColArray is replaced by that
                  // column's sequential id; the first one becomes the lookup column.
                  int index = -1;
                  String parentColName = null;
                  for (int i = 0 ; i < fetchColArray.size()  ; i++) {

                    parentColName = selectedCols.get(fetchColArray.get(i)).toString();
                    index = parentColName.indexOf(".");
                    if (index != -1) {
                      parentColName = parentColName.substring(index + 1);
                      parentColName = parentColName.replaceAll("\\[", "");
                      parentColName = parentColName.replaceAll("\\]", "");
                    }
                    if (i == 0) {
                      lkParentCol = parentColName;
                    }

                    int pcol = ptable.getColumn(parentColName).getColumnIndex();
                    pcol = getRealColumnIndex(lkParentTable, pcol);
                    fetchColArray.set(i,pcol );
                  }

                  boundColNm = selectedCols.get(boundColumn -1 ).toString(); // check boundcolumn start from 0 or 1
                  boundColNm = boundColNm.replaceAll("\\[", "");
                  boundColNm = boundColNm.replaceAll("\\]", "");
                  index = boundColNm.indexOf(".");
                  if (index != -1) { // if alias
                    boundColNm = boundColNm.substring(index + 1);
                  }

                }

                // lkParentCol stays null when the select list has no displayed column, and then no
                // lookup is made.
                if (lkParentCol != null) {

                  int lkParentIndex = ptable.getColumn(lkParentCol).getColumnIndex();
                  lkParentIndex = getRealColumnIndex(lkParentTable, lkParentIndex);
                  // The Jackcess index is translated to the sequential id because built tables
                  // number only kept columns.
                  ColumnImpl parentColumn = (ColumnImpl) this.tables.get(lkParentTable).getColumn(lkParentIndex);
                  isLookup = true;

                  com.zoho.sheet2app.application.schema.Relationship relationship = column.setLookupColumn(parentColumn);
                  String boundColumnName = this.tables.get(lkParentTable).getColumn(boundColNm).getName();
                  column.setBoundColumnName(boundColumnName);

                  // From an explicit select list these are sequential ids; in the SELECT * case
                  // they are still source positions.
                  relationship.setDisplayColumns(fetchColArray);

                }
              }
            } else {
              // Unparsable RowSource text is tried as a table name, and BoundColumn picks the
              // parent column by position: BoundColumn 1 gives index 0, then its sequential id.
              final Table parentAccessTable = connection.getDatabase().getTable(statement);
              if (parentAccessTable != null && !parentAccessTable.getName().equals(tableName)) {
                int lkParentIndex = boundColumn - 1;
                lkParentIndex = getRealColumnIndex(parentAccessTable.getName(), lkParentIndex);
                final ColumnImpl parentColumn = (ColumnImpl) this.tables.get(parentAccessTable.getName()).getColumn(lkParentIndex);
                isLookup = true;
                column.setLookupColumn(parentColumn);
                final String boundColumnName = parentColumn.getName();
                column.setBoundColumnName(boundColumnName);
              }
            }
          } else if (rowSrcTypeVal.equals("Value List")) {
            // A value list becomes a dropdown whose values come from the RowSource text in order,
            // with duplicates dropped by the LinkedHashSet; with a null RowSource value isLookup
            // stays false and the data-type mapping below replaces the dropdown.
            properties = new StringColumnProperties(StringType.DROPDOWN);
            final Object val = rowSrc.getValue();
            if (val != null) {
              final LinkedHashSet<String> listValues = AccessTableUtils
                  .getListSourceValues(val.toString());
              ((StringColumnProperties)properties).setSource(listValues);
              isLookup = true;
            }

          }
        }

      } catch(Exception e) {
      }
    }

    // Data-type mapping runs only when no lookup or value list was set, so those keep their
    // properties.
    if (!isLookup) {

      boolean isDecimal = false;
      // Hyperlink is tested before the data type, so a hyperlink memo becomes a URL.
      if (accessColumn.isHyperlink()) {
        properties = new StringColumnProperties(StringType.URL);
      } else {
        DataType accessDataType = accessColumn.getType();

        if (accessDataType == DataType.TEXT || accessDataType == DataType.GUID) {
          properties = new StringColumnProperties(StringType.SINGLE_LINE);
          ((StringColumnProperties)properties).setMaxLength(accessColumn.getLengthInUnits());
        } else if (accessDataType == DataType.MEMO) { 
          properties = new StringColumnProperties(StringType.MULTI_LINE);
          // A TextFormat of 1 gives rich text instead of multi-line.
          if (props.getValue("TextFormat") != null &&
              (byte) props.getValue("TextFormat") == 1) {
            properties = new StringColumnProperties(StringType.RICH_TEXT);
          }
        } else if (accessDataType == DataType.BYTE || accessDataType == DataType.INT
            || accessDataType == DataType.LONG) { //long has range from (-2,147,483,648,2,147,483,647 -> same as int)
          properties = new NumberColumnProperties(NumericType.NUMBER);
        } else if (accessDataType == DataType.BOOLEAN) {
          properties = new BooleanColumnProperties(BooleanType.DECISION_BOX);
        } else if ((isDecimal = (accessDataType == DataType.DOUBLE)) || 
            (isDecimal = (accessDataType == DataType.FLOAT)) ||
            (isDecimal = (accessDataType == DataType.MONEY)) ||
            (isDecimal = (accessDataType == DataType.NUMERIC))) {

          // Each assignment in the condition stores true only for the matching type, so isDecimal
          // is true on entry here. MONEY starts at 4 decimals; other types start at 0 and are
          // measured later by _rowDataAnalysis.
          int noOfDecimals = 0;
          if (accessDataType == DataType.MONEY)
            noOfDecimals = 4;

          Object format = props.getValue("Format");
          if (format != null) {
            final String fmt = (String) format;
            // A Format of percent gives PERCENT and clears isDecimal so the DECIMAL fallback below
            // keeps it.
            if (fmt.equals("percent")) {
              properties = new DecimalColumnProperties(NumericType.PERCENT);
              isDecimal = false;
            }
          }

          if (properties == null || isDecimal) {
            properties = new DecimalColumnProperties(NumericType.DECIMAL);
          }

          // Since MONEY ends with 4 decimals, getColumnTypes does not send it to row analysis.
          if (properties != null && noOfDecimals > 0) {
            ((DecimalColumnProperties)properties).setNoOfDecimals(noOfDecimals);
          }
        } else if (accessDataType == DataType.SHORT_DATE_TIME) {
          // Long, Medium and Short Date formats give DATE; any other or missing format gives
          // DATE_TIME.
          final Object format = props.getValue("Format");
          boolean isDate = false;
          if (format != null) {
            final String fmt = (String) format;
            if ((isDate = (fmt.equals("Long Date") || fmt.equals("Medium Date") 
                || fmt.equals("Short Date")))) {
              properties = new DateColumnProperties(DateType.DATE, null);
            }
          }
          if (!isDate) {
            properties = new DateColumnProperties(DateType.DATE_TIME, null);
          }
        } 
      }
    }
    // Reached for any data type not matched above.
    if (properties == null) {
      properties = new StringColumnProperties(StringType.SINGLE_LINE);
    }
    if (isRequired) {
      properties.setRequired(true);
    }
    if (isUnique) {
      properties.setUnique(true);
    }
    if (defaultVal != null) {
      if (properties instanceof StringColumnProperties) {
        String typeName = properties.getTypeName();
        // Surrounding double quotes are removed from single-line and email defaults; e.g. "abc" in
        // quotes becomes abc.
        if ((typeName == StringType.SINGLE_LINE.toString() ||
            typeName == StringType.EMAIL.toString()) &&
            (defaultVal.startsWith("\"") && defaultVal.endsWith("\""))) { // remove quotes in default value
          defaultVal = defaultVal.substring(1, defaultVal.length() - 1);
        }
      } 
      if (properties instanceof NumberColumnProperties ||
          properties instanceof DecimalColumnProperties) {
        String typeName = properties.getTypeName();
        // Numeric defaults must parse as a double; 12.5 is kept, while text such as an expression
        // is dropped and no initial value is set.
        if (typeName == NumericType.NUMBER.toString() ||
            typeName == NumericType.DECIMAL.toString() || 
            typeName == NumericType.PERCENT.toString() ||
            typeName == NumericType.CURRENCY.toString())
          try {
            Double.parseDouble(defaultVal);
          } catch (Exception e) {
            defaultVal = null;
          }
      } 
      if (defaultVal != null) {
        properties.setInitialValue(defaultVal);
      }
    }

    return properties;
  }

  /**
   * Sets each listed column's decimal places to the maximum that
   * AccessTableUtils.getMaxNoOfDecimals finds in the rows, matching columns back by name; columns
   * missing from its result keep 0.
   */
  private void _rowDataAnalysis(Table accessTable, 
      List<ColumnImpl> decimalColumns) 
          throws IOException {

    List<String> columnNames = new ArrayList<String>();
    for (ColumnImpl column : decimalColumns) {
      columnNames.add(column.getName());
    }
    Map<String, /* max no of decimals*/ Integer> decimalCountMap = 
        AccessTableUtils.getMaxNoOfDecimals(accessTable, columnNames);
    TableImpl table = this.tables.get(accessTable.getName());
    Iterator<Map.Entry<String, Integer>> mapItr = decimalCountMap.entrySet().iterator();
    while(mapItr.hasNext()) {    
      Map.Entry<String, Integer> entry = mapItr.next();
      final ColumnImpl column = table.getColumn(entry.getKey());
      DecimalColumnProperties properties = (DecimalColumnProperties) column.getProperties();
      properties.setNoOfDecimals(entry.getValue());
    }
  }

  // maps an Access column index to the sequential column id of the table
  private int getRealColumnIndex(String tableName, int parentIndex) {
    return seqColumnIdMap.get(tableName).get(parentIndex);
  }

  public AccessDatabaseConnection getConnection() {
    return connection;
  }

  public void setConnection(AccessDatabaseConnection connection) {
    this.connection = connection;
  }

  /**
   * Returns the internal map itself, so changes made by callers affect this instance.
   */
  public HashMap<String, ArrayList<Integer>> getIgnoredTableColumns() {
    return ignoredTableColumns;
  }

  public HashMap<String, HashMap<Integer, Integer>> getSeqColumnIdMap() {
    return seqColumnIdMap;
  }

  public CCJSqlParserManager getParserManager() {
    return parserManager;
  }

  /**
   * Null until getNextRecords runs and again after resetTableRowsImporter.
   */
  public TableRowsImporter getImporter() {
    return importer;
  }

  /**
   * Closes the Jackcess Database held by the connection, which every reading method here goes
   * through.
   */
  public void closeResources() throws IOException {
    this.connection.getDatabase().close();
  }


}
