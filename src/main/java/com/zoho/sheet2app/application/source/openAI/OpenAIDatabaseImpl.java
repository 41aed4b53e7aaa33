/*
 * Turns AI-generated app metadata (a JSON object with an app name and a forms array) into a schema
 * database of tables and typed columns, and serves sample rows for those tables. build walks each
 * form, creates a table and one column per field, and has getColumnProperty map each field type to
 * column properties. During that walk, lookup fields are only recorded as relations by setLookUp;
 * they are resolved against the finished tables afterwards, and integration fields are linked
 * after that. The record methods read rows from the Redis store named by storeId when
 * hasSampleData is the string "true", and otherwise return a header row or null.
 */
package com.zoho.sheet2app.application.source.openAI;

import com.zoho.sheet2app.application.schema.column.properties.BooleanColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.ColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.DateColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.DecimalColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.IntegrationFieldProperties;
import com.zoho.sheet2app.application.schema.column.properties.NumberColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.StringColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.type.BooleanType;
import com.zoho.sheet2app.application.schema.column.properties.type.DateType;
import com.zoho.sheet2app.application.schema.column.properties.type.NumericType;
import com.zoho.sheet2app.application.schema.column.properties.type.StringType;
import com.zoho.sheet2app.application.schema.impl.ColumnImpl;
import com.zoho.sheet2app.application.schema.impl.DatabaseImpl;
import com.zoho.sheet2app.application.schema.impl.TableImpl;
import com.zoho.sheet2app.application.source.calendar.RedisActions;
import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.importer.ImportErrorType;
import com.zoho.sheet2app.importer.ImportException;

import java.util.ArrayList;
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

public class OpenAIDatabaseImpl extends DatabaseImpl
{
    private static final Logger LOGGER = Logger.getLogger(OpenAIDatabaseImpl.class.getName());

    private JSONObject appMeta;
    /**
     * Relation objects queued by setLookUp while columns are built. build resolves them only after
     * every table exists, so a lookup may point at a form that appears later in the forms array.
     */
    private ArrayList<JSONObject> relations=new ArrayList<>();
    /**
     * Store key passed to RedisActions.getRows when sample rows are read.
     */
    private String storeId;
    /**
     * Kept as a string: only the exact value "true" enables reading rows from Redis, and null or
     * any other text means there is no data.
     */
    private String hasSampleData;
    private OpenAIParserSettings settings;
    private String appLinkName;

    /**
     * Takes the sample-data flag as the raw optional string, so a JSON true becomes "true" and a
     * missing key leaves null; default parser settings are used.
     */
    public OpenAIDatabaseImpl(JSONObject appMeta, String dataStoreKey) throws Exception {
        super(appMeta.getString(OpenAIKeys.APP_NAME));
        this.appMeta = appMeta;
        storeId = dataStoreKey;
        hasSampleData = appMeta.optString(OpenAIKeys.HAS_SAMPLE_DATA, null);

        appLinkName = appMeta.optString(OpenAIKeys.APP_LINK_NAME, null);
        settings = new OpenAIParserSettings();
    }
    
    /**
     * A present has_sample_data goes through getBoolean, which throws for anything but a boolean
     * or a true/false string. When the key is absent, the flag falls back to
     * settings.isParseData(), which defaults to false.
     */
    public OpenAIDatabaseImpl(JSONObject appMeta, String dataStoreKey, OpenAIParserSettings settings) throws Exception {
        super(appMeta.getString(OpenAIKeys.APP_NAME));
        this.appMeta = appMeta;
        storeId = dataStoreKey;

        hasSampleData = (appMeta.has(OpenAIKeys.HAS_SAMPLE_DATA))
            ? String.valueOf(appMeta.getBoolean(OpenAIKeys.HAS_SAMPLE_DATA))
            : String.valueOf(settings.isParseData());

        appLinkName = appMeta.optString(OpenAIKeys.APP_LINK_NAME, null);
        this.settings = settings;
    }

    /**
     * Returns rows as arrays of {"v": value} cells. With sample data, it requests the inclusive
     * range startRow to startRow+noOfRecords-1, so startRow 10 with noOfRecords 5 asks for rows 10
     * to 14. Without sample data, the result is a single record built from the table's headers.
     */
    @Override
    public JSONArray getRecords(String tableName, int startRow, int noOfRecords) throws Exception
    {
        if("true".equals(hasSampleData)) {
            int index = startRow;
            TableImpl table = (TableImpl) getTable(tableName);
            // The Redis table id is derived from the group and table indices that build assigned
            // to the table.
            String tableId = RedisDataStore.getRedisTableId(table.getGroupIndex(), table.getTableIndex());
            JSONArray records = new JSONArray();
            String rows[][] = RedisActions.getRows(storeId, tableId, table.getRowCount(), startRow,
                    (startRow + noOfRecords - 1));

            for (int i = 0; i < rows.length; i++) {
                records.put(getRowJSON(rows[i], tableName, index++));
            }
            return records;
        }
        else {
            int index = startRow;
            TableImpl table = (TableImpl) getTable(tableName);

            List<String> headersList = table.getHeaders();
            String rows[] = new String[headersList.size()];
            JSONArray records = new JSONArray();
            for (int i= 0 ; i < headersList.size();i++)
            {
                rows[i] = headersList.get(i).toString();
            }
            records.put(getRowJSON(rows, tableName, index));
            // records holds exactly one header row here, so the table's row count becomes 1.
            table.setRowCount(records.length());
            return records;
        }
    }

    /**
     * Works like getRecords with startRow 0: noOfRecords 3 fetches rows 0, 1 and 2. Returns null
     * when there is no sample data.
     */
    @Override
    public JSONArray getNextRecords(String tableName, int noOfRecords) throws Exception {
        if("true".equals(hasSampleData)) {
            int index = 0;
            TableImpl table = (TableImpl) getTable(tableName);
            String tableId = RedisDataStore.getRedisTableId(table.getGroupIndex(), table.getTableIndex());
            JSONArray records = new JSONArray();
            String rows[][] = RedisActions.getRows(storeId, tableId, table.getRowCount(), 0,
                (0 + noOfRecords - 1));

            for (int i = 0; i < rows.length; i++) {
                records.put(getRowJSON(rows[i], tableName, index++));
            }
            return records;
        }
        else {
            return null;
        }
    }

    /**
     * Requests the range from the last row index (row count minus one) to one past it, so a row
     * count of 8 asks for rows 7 to 8. Each returned row is tagged with that last index. A Redis
     * failure is logged and yields null, and so does having no sample data.
     */
    @Override
    public JSONArray getLastRecord(String tableName) 
    {
        if("true".equals(hasSampleData)) {
            TableImpl table = (TableImpl) getTable(tableName);
            int rowCount = table.getRowCount() - 1;
            String tableId = RedisDataStore.getRedisTableId(table.getGroupIndex(), table.getTableIndex());
            JSONArray records = new JSONArray();
            try
            {
                String row[][] = RedisActions.getRows(storeId, tableId,table.getRowCount(), rowCount, (rowCount+1) );
                for(int i=0;i<row.length;i++)
                {
                    records.put(getRowJSON(row[i], tableName, rowCount));
                }
                return records;
            }
            catch(Exception e)
            {
                LOGGER.log( Level.SEVERE, e.getMessage());
                return null;
            }
        }
        else {
            return null;
        }
    }
    /**
     * Must run before the record methods, since those look tables up by name. Any failure inside a
     * form's column loop, while resolving lookups, or while linking integration fields is rethrown
     * as an ImportException with MALFORMED_APP_META.
     */
    @Override
    public void build() throws Exception
    {
        // Maps display form name to form link name, and display form name to a map of display
        // field name to field link name. Relations name their parent by display names, and these
        // maps translate them into the link names that tables and columns are stored under.
        Map<String, String> formLinkNames = new HashMap<>();
        Map<String, Map<String, String>> fieldLinkNames = new HashMap<>();

        Iterator tablesMetaIterator = appMeta.getJSONArray(OpenAIKeys.FORMS).iterator();
        int sid = 0, tid = 0;
        int tableCount = 0;
        ArrayList<OpenAIColumnImpl> integrationFields = new ArrayList<>();
        // Maps an integration datasource name to the link name of the integration table that
        // serves it.
        HashMap<String, String> datasourceNameMapping = new HashMap<>();
        
        while(tablesMetaIterator.hasNext()) {
            // tableCount is raised before the check, so with the default limit of 1000 the 1001st
            // form throws.
            tableCount++;
            if(tableCount > settings.getNumberOfTables())
                {
                    LOGGER.log(Level.SEVERE, "SHEET2APP:: Maximum number of tables reached for openAI");
                    throw new ImportException(null, ImportErrorType.MALFORMED_APP_META);
                }
            JSONObject tablesMetaObject = (JSONObject) tablesMetaIterator.next();
            String tableName = tablesMetaObject.optString(OpenAIKeys.FORM_NAME);
            if(tableName == null || tableName.isEmpty())
            {
                // Without a form name, the table's first key is taken as its name
                tableName = (String)tablesMetaObject.keys().next();
            }
            // A missing form_link_name gives an empty string, which becomes the table's name
            // passed to OpenAITableImpl.
            String tableLinkName = tablesMetaObject.optString(OpenAIKeys.FORM_LINK_NAME);
            formLinkNames.put(tableName, tableLinkName);
            JSONArray tableMeta = null;
            // Field definitions are read from "fields", or else from a key equal to the table
            // name, which matches the first-key fallback above.
            if(tablesMetaObject.has(OpenAIKeys.FIELDS))
                tableMeta = tablesMetaObject.getJSONArray(OpenAIKeys.FIELDS);
            else
                tableMeta = tablesMetaObject.getJSONArray(tableName);

            OpenAITableImpl table = new OpenAITableImpl(tableLinkName);
            // A category of "5" marks an integration table; a missing category defaults to "1",
            // which is a normal table.
            table.setIntegrationTable(tablesMetaObject.optString(OpenAIKeys.CATEGORY,"1").equals("5"));

            if (table.isIntegrationTable()) {
                table.setDataSource(tablesMetaObject.optString(OpenAIKeys.DATASOURCE));
                datasourceNameMapping.put(table.getDataSource(), tableLinkName);
            }

            Iterator<Object> columns = tableMeta.iterator();
            // Each table gets a group index equal to its position in forms, while the table index
            // stays at tid, which is 0; getRecords derives the Redis table id from this pair.
            table.setGroupIndex(sid);
            table.setTableIndex(tid);
            table.setTableDIsplayName(tableName);
            sid++;
            int col = 0;
            try {
                while (columns.hasNext()) {
                    // col counts the columns already added to this table and is checked before
                    // each next field, so with the default 400 the throw happens when col reaches
                    // 401. This ImportException is itself caught below and rethrown as a new one.
                    if(col > settings.getNumberOfColumns())
                    {
                        LOGGER.log(Level.SEVERE, "SHEET2APP:: Maximum number of columns reached for openAI");
                        throw new ImportException(null, ImportErrorType.MALFORMED_APP_META);
                    }
                    JSONObject columnMeta = (JSONObject) columns.next();
                    // field_name is required, and getString throws when it is missing. A missing
                    // field_link_name leaves an empty column name.
                    String columnDisplayName = columnMeta.getString(OpenAIKeys.FIELD_NAME);
                    String columnLinkName = columnMeta.optString(OpenAIKeys.FIELD_LINK_NAME);
                    Map<String,String> fieldLinkNameMap = null;
                    // Records display-to-link field names under the display table name, creating
                    // the inner map on the table's first field; a repeated field name overwrites
                    // the earlier link name.
                    if(fieldLinkNames.get(tableName)==null) {
                        fieldLinkNameMap = new HashMap();
                        fieldLinkNameMap.put(columnDisplayName,columnLinkName);
                        fieldLinkNames.put(tableName,fieldLinkNameMap);
                    }
                    else {
                        fieldLinkNameMap = fieldLinkNames.get(tableName);
                        fieldLinkNameMap.put(columnDisplayName,columnLinkName);

                    }
                    OpenAIColumnImpl column = new OpenAIColumnImpl(table, col);
                    column.setColumnName(columnLinkName);
                    column.setColumnDisplayName(columnDisplayName);
                    Object columnProperties;
                    // Fields of an integration table keep only their computed type name and the
                    // required datasource_field, wrapped in IntegrationFieldProperties. The final
                    // pass matches the INTEGRATION fields of other tables against these datasource
                    // fields.
                    if (table.isIntegrationTable()) {
                        ColumnProperties properties = getColumnProperty(columnMeta, column);
                        columnProperties = new IntegrationFieldProperties(properties.getTypeName());
                        ((IntegrationFieldProperties) columnProperties).setDatasourceField(columnMeta.getString("datasource_field"));
                    }
                    else {
                        // For lookup types, getColumnProperty returns null after queuing a
                        // relation, and the relation pass sets the properties later. INTEGRATION
                        // fields of normal tables are remembered for the final pass.
                        columnProperties = getColumnProperty(columnMeta, column);
                        if (columnProperties != null && ((ColumnProperties) columnProperties).getTypeName().equals("INTEGRATION")) {
                            integrationFields.add(column);
                        }
                    }
                    // is_mandatory is applied only when the key is present and properties exist; a
                    // non-boolean value reads as false through optBoolean.
                    if(columnMeta.has("is_mandatory") && columnProperties != null)
                    {
                        ((ColumnProperties) columnProperties).setRequired(columnMeta.optBoolean("is_mandatory",false));
                    }
                    column.setProperties((ColumnProperties)columnProperties);
                    table.addColumn(column);
                    col++;
                }
            }
            catch(Exception e)
            {
                LOGGER.log( Level.SEVERE, "SHEET2APP:: Error in creating DatabaseImpl", e);
                throw new ImportException(null, ImportErrorType.MALFORMED_APP_META);
            }
            // The table is added only after all of its fields parse, because any error above
            // throws before this line.
            this.addTable(table);
        }
        try
        {
            // Relations are resolved here, after every form has been turned into a table.
            if(relations != null) {
                Iterator<JSONObject> relationItr = relations.iterator();
                while (relationItr.hasNext()) {
                    JSONObject relationJSON = relationItr.next();
                    // Child names come from the column and table objects built above, so they are
                    // already link names. Parent names are the metadata's ref_form and
                    // ref_form_field values.
                    String childTableName = (String) relationJSON.get(OpenAIKeys.CHILD_TABLE_NAME);
                    String childColumnName = (String) relationJSON.get(OpenAIKeys.CHILD_COLUMN_NAME);
                    String parentColumnName = (String) relationJSON.get(OpenAIKeys.PARENT_COLUMN_NAME);
                    String parentTableName = (String) relationJSON.get(OpenAIKeys.PARENT_TABLE_NAME);

                    // The field map is keyed by display form name, so it is looked up before
                    // parentTableName is replaced with its link name. Names missing from the maps
                    // are used as given: ref_form "Orders" with link name "orders" becomes
                    // "orders", while an unknown "Stock" stays "Stock".
                    Map<String,String> fieldLinkName = fieldLinkNames.get(parentTableName);
                    parentColumnName = (fieldLinkName != null && fieldLinkName.containsKey(parentColumnName)) ? fieldLinkName.get(parentColumnName) : parentColumnName;
                    parentTableName = (formLinkNames.containsKey(parentTableName)) ? formLinkNames.get(parentTableName) : parentTableName;

                    TableImpl childTable = (TableImpl) tables.get(childTableName);
                    ColumnImpl childColumn = childTable.getColumn(childColumnName);
                    // A missing child or parent table throws here and is reported as
                    // MALFORMED_APP_META.
                    TableImpl parentTable = (TableImpl) tables.get(parentTableName);
                    ColumnImpl parentColumn = parentTable.getColumn(parentColumnName);
                    boolean isMultiSelectLookup = relationJSON.get(OpenAIKeys.FIELD_TYPE).equals("MULTI_SELECT_LOOKUP");

                    // A real lookup needs three things: a child column without an existing lookup,
                    // a parent in another table, and an existing parent column. Otherwise the
                    // child becomes plain single-line text, so a self lookup or an unknown parent
                    // field falls back to text.
                    if (!(childColumn.getLookupColumn() == null && !childTableName.equals(parentTableName)
                            && parentColumn != null)) {
                        childColumn.setProperties(new StringColumnProperties(StringType.SINGLE_LINE));
                    }
                    else {
                        childColumn.setProperties(new StringColumnProperties((isMultiSelectLookup ? StringType.MULTI_SELECT_LOOKUP : StringType.SINGLE_SELECT_LOOKUP)));
                        childColumn.setLookupColumn(parentColumn);
                        childColumn.getRelationship().setMultiSelectLookup(isMultiSelectLookup);
                        childColumn.setBoundColumnName(parentColumnName);
                    }
                    // Self lookups are also logged together with the full metadata.
                    if(childTableName.equals(parentTableName)) {
                        LOGGER.log(Level.SEVERE, "Contains self lookup {0}", appMeta);
                    }

                }
            }
        }
        catch(Exception e)
        {
            LOGGER.log( Level.SEVERE, "SHEET2APP:: Error in setting Lookups", e);
            throw new ImportException(null, ImportErrorType.MALFORMED_APP_META);
        }
        try {
            // Each INTEGRATION field of a normal table is linked to the first column of its
            // datasource's integration table whose datasource field equals the field's
            // displayformat. Without a match, no lookup is set.
            for (OpenAIColumnImpl integrationField:integrationFields )
            {
                IntegrationFieldProperties prop = (IntegrationFieldProperties) integrationField.getProperties();
                OpenAITableImpl parentTable = (OpenAITableImpl) getTable(datasourceNameMapping.get(prop.getDatasouce()));
                for (ColumnImpl column : parentTable.getColumns() )
                {
                    IntegrationFieldProperties integProp = (IntegrationFieldProperties) column.getProperties();
                    if(integProp.getDatasourceField().equals(prop.getDatasourceField())) {
                        integrationField.setLookupColumn(column);
                        break;
                    }
                }
            }
        }
        catch(Exception e)
        {
            LOGGER.log( Level.SEVERE, "SHEET2APP:: Error in setting relationships for integration fields", e);
            throw new ImportException(null, ImportErrorType.MALFORMED_APP_META);
        }
    }
    /**
     * Wraps each value as a {"v": value} cell in order, so ["a","b"] becomes
     * [{"v":"a"},{"v":"b"}]. A null value gives an empty cell object, because JSONObject.put drops
     * null values.
     */
    private JSONArray getRowJSON(String[] values, String tableName, int index) {
        JSONArray record = new JSONArray();
        for(int i = 0; i < values.length; ++i) {
            JSONObject value = new JSONObject();
            value.put("v", values[i]);
            record.put(value);
        }
        return record;
    }
    /**
     * Maps a field's field_type to column properties. FORMULA, SCIENTIFIC, IMAGE and any unknown
     * type become single-line text. Lookup types return null once their relation is queued. Any
     * exception, such as a missing field_type, is logged and rethrown as an ImportException with
     * MALFORMED_APP_META.
     */
    public ColumnProperties getColumnProperty(JSONObject columnMeta, ColumnImpl columnImpl) throws Exception
    {
        Object properties = null;
        try
        {
            String dataType = columnMeta.getString(OpenAIKeys.FIELD_TYPE);
            String tableLinkName = columnImpl.getTable().getName();
            String columnLinkName = columnImpl.getName();
            Set<String> choices = null;
            switch(dataType)
            {
                // An INTEGRATION field requires a datasource. When displayformat is present, it is
                // stored as the datasource field that build later matches against integration
                // tables.
                case"INTEGRATION":
                    properties = new IntegrationFieldProperties();
                    ((IntegrationFieldProperties) properties).setDatasource(columnMeta.getString(OpenAIKeys.DATASOURCE));
                    if (columnMeta.has("displayformat")) {
                        ((IntegrationFieldProperties) properties).setDatasourceField(columnMeta.getString("displayformat"));
                    }
                    if(columnMeta.has("is_mandatory"))
                    {
                        ((IntegrationFieldProperties) properties).setRequired(columnMeta.getBoolean("is_mandatory"));
                    }
                    break;
                case"NAME":
                    properties = new StringColumnProperties(StringType.NAME);
                    break;
                case"ADDRESS":
                    properties = new StringColumnProperties(StringType.ADDRESS);
                    break;
                case"SINGLE_LINE":
                    properties = new StringColumnProperties(StringType.SINGLE_LINE);
                    break;
                case"MULTI_LINE":
                    properties = new StringColumnProperties(StringType.MULTI_LINE);
                    break;
                // Whole numbers allow 19 digits; the decimal, currency and percent types below
                // allow 16.
                case"NUMBER":
                    properties = new NumberColumnProperties(NumericType.NUMBER);
                    ((NumberColumnProperties)properties).setMaxDigits(19);
                    break;
                case"DECIMAL":
                    properties = new DecimalColumnProperties(NumericType.DECIMAL);
                    ((DecimalColumnProperties)properties).setMaxDigits(16);
                    break;
                // Choice lists come from the "values" array; when it is absent, the source is set
                // to null.
                case"DROP_DOWN":
                    choices = getChoices(columnMeta);
                    properties =  new StringColumnProperties(StringType.DROPDOWN);
                    ((StringColumnProperties)properties).setSource(choices);
                    break;
                case"RADIO_BUTTON":
                    choices = getChoices(columnMeta);
                    properties =  new StringColumnProperties(StringType.RADIO_BUTTON);
                    ((StringColumnProperties)properties).setSource(choices);
                    break;
                case"CURRENCY":
                    properties = new DecimalColumnProperties(NumericType.CURRENCY);
                    ((DecimalColumnProperties)properties).setMaxDigits(16);
                    break;
                case"PERCENT":
                    properties = new DecimalColumnProperties(NumericType.PERCENT);
                    ((DecimalColumnProperties)properties).setMaxDigits(16);
                    break;
                case "DATE":
                    properties =  new DateColumnProperties(DateType.DATE, null);
                    break;
                case "DATE_TIME":
                    properties =  new DateColumnProperties(DateType.DATE_TIME, null);
                    break;
                case "DECISION_BOX":
                    properties = new BooleanColumnProperties(BooleanType.DECISION_BOX);
                    break;
                // Auto numbers are flagged as such and start at 0.
                case"AUTO_NUMBER":
                    properties = new NumberColumnProperties(NumericType.AUTO_NUMBER);
                    ((NumberColumnProperties)properties).setAutoNumber(true);
                    ((NumberColumnProperties)properties).setStartNumber(0);
                    break;
                case "FORMULA":
                    properties = new StringColumnProperties(StringType.SINGLE_LINE);
                    break;
                case"EMAIL":
                    properties = new StringColumnProperties(StringType.EMAIL);
                    break;
                case"RICH_TEXT":
                    properties = new StringColumnProperties(StringType.RICH_TEXT);
                    break;
                case"TIME":
                    properties = new DateColumnProperties(DateType.TIME, null);
                    break;
                case"URL":
                    properties = new StringColumnProperties(StringType.URL);
                    break;
                case"SCIENTIFIC":
                    properties = new StringColumnProperties(StringType.SINGLE_LINE);
                    break;
                case "PHONE_NUMBER":
                    properties = new StringColumnProperties(StringType.PHONE_NUMBER);
                    break;
                case "IMAGE":
                    properties = new StringColumnProperties(StringType.SINGLE_LINE);
                    break;
                case "MULTI_SELECT_CHECKBOX":
                    choices = getChoices(columnMeta);
                    properties =  new StringColumnProperties(StringType.MULTI_SELECT_CHECKBOX);
                    ((StringColumnProperties)properties).setSource(choices);
                    break;
                case"MULTI_SELECT_LIST":
                    choices = getChoices(columnMeta);
                    properties =  new StringColumnProperties(StringType.MULTI_SELECT_LIST);
                    ((StringColumnProperties)properties).setSource(choices);
                    break;
                // Both lookup kinds queue a relation and leave the properties null for build to
                // fill in. If ref_form or ref_form_field is missing, setLookUp fails and the field
                // becomes single-line text.
                case"MULTI_SELECT_LOOKUP":
                case"SINGLE_SELECT_LOOKUP":
                    boolean lookupSuccess = setLookUp(columnLinkName,tableLinkName, columnMeta, dataType);
                    if(!lookupSuccess)
                    {
                        properties = new StringColumnProperties(StringType.SINGLE_LINE);
                    }
                    break;
                default:
                    properties = new StringColumnProperties(StringType.SINGLE_LINE);
            }
        }
        catch( Exception e)
        {
            LOGGER.log( Level.SEVERE, "SHEET2APP:: Error while analysing colummn", e);
            throw new ImportException(null, ImportErrorType.MALFORMED_APP_META);
        }
        return (ColumnProperties)properties;
    }
    /**
     * Stores a relation holding the child column and table, the parent field and form taken from
     * ref_form_field and ref_form, and the lookup type. If either ref key is missing, it logs the
     * error, queues nothing and returns false.
     */
    public boolean setLookUp(String columnLinkName,String tableLinkName, JSONObject columnMeta, String typeName)
    {
        try {
            HashMap<String,String> relation = new HashMap<>();
            relation.put(OpenAIKeys.CHILD_COLUMN_NAME,columnLinkName);
            relation.put(OpenAIKeys.CHILD_TABLE_NAME,tableLinkName);
            relation.put(OpenAIKeys.PARENT_COLUMN_NAME,columnMeta.getString(OpenAIKeys.REF_FORM_FIELD));
            relation.put(OpenAIKeys.PARENT_TABLE_NAME,columnMeta.getString(OpenAIKeys.REF_FORM));
            relation.put(OpenAIKeys.FIELD_TYPE,typeName);
            JSONObject relationJson = new JSONObject(relation);
            relations.add(relationJson);
            return true;
        }
        catch(Exception e)
        {
            LOGGER.log( Level.SEVERE, "SHEET2APP:: Error while setting lookup", e);
        }
        return false;
    }
    /**
     * Returns null when "values" is absent, or else the values as strings in a HashSet. Duplicates
     * collapse and order is not kept: ["a", 1, "a"] gives {"a", "1"}.
     */
    private Set<String> getChoices(JSONObject columnMeta) {
        Set<String> choices = null;
        JSONArray choiceArray = null;
        if(columnMeta.has(OpenAIKeys.VALUES))
            choiceArray = columnMeta.getJSONArray(OpenAIKeys.VALUES);
        if(choiceArray != null) {
            choices = new HashSet<>();
            Iterator valuesIterator = choiceArray.iterator();
            while (valuesIterator.hasNext()) {
                String value = valuesIterator.next().toString();
                choices.add(value);
            }
        }
        return choices;
    }

    /**
     * True only for the exact string "true"; null or any other text gives false.
     */
    public Boolean hasSampleData() {
        if ("true".equals(hasSampleData)) {
            return true;
        }
        return false;
    }
    public String getAppLinkName()
    {
        return this.appLinkName;
    }

    public OpenAIParserSettings getOpenAIParserSettings()
    {
        return settings;
    }
}
