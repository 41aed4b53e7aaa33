/*
 * Turns a spreadsheet-derived DatabaseImpl into a ZCRDatabaseImpl. convert walks each table and
 * column, builds a ZCRTableImpl and ZCRColumnImpl for each, and asks getColumnPropertiesValue to
 * map the source column type to a ZCR property object. Lookup references are collected as string
 * ids during that walk and resolved by setLookUpColumn only after every table exists, because a
 * lookup may point to a table converted later. Radio-button and dropdown columns go through
 * setFrequentValues, which registers them on the table and copies their distinct values. Any
 * exception during conversion is logged and makes the whole result null.
 */
package com.zoho.sheet2app.external.creator;

import com.zoho.sheet2app.application.schema.column.properties.ColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.IntegrationFieldProperties;
import com.zoho.sheet2app.application.schema.column.properties.StringColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.type.BooleanType;
import com.zoho.sheet2app.application.schema.column.properties.type.DateType;
import com.zoho.sheet2app.application.schema.column.properties.type.NumericType;
import com.zoho.sheet2app.application.schema.column.properties.type.StringType;
import com.zoho.sheet2app.application.schema.impl.ColumnImpl;
import com.zoho.sheet2app.application.schema.impl.DatabaseImpl;
import com.zoho.sheet2app.application.schema.impl.TableImpl;
import com.zoho.sheet2app.application.source.openAI.OpenAIColumnImpl;
import com.zoho.sheet2app.application.source.openAI.OpenAITableImpl;
import com.zoho.sheet2app.external.creator.schema.ZCRDBImplConverterProperties;
import com.zoho.sheet2app.external.creator.schema.ZCRDelugeUtils;
import com.zoho.sheet2app.external.creator.schema.impl.ZCRColumnImpl;
import com.zoho.sheet2app.external.creator.schema.impl.ZCRDatabaseImpl;
import com.zoho.sheet2app.external.creator.schema.impl.ZCRTableImpl;
import com.zoho.sheet2app.external.creator.schema.properties.ZCRBooleanColumnProperties;
import com.zoho.sheet2app.external.creator.schema.properties.ZCRDateColumnProperties;
import com.zoho.sheet2app.external.creator.schema.properties.ZCRDecimalColumnProperties;
import com.zoho.sheet2app.external.creator.schema.properties.ZCRNumberColumnProperties;
import com.zoho.sheet2app.external.creator.schema.properties.ZCRStringColumnProperties;
import com.zoho.sheet2app.importer.ImportRouter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CreatorUploadZCRDBImplConverter {

    /**
     * Digit limit given to NUMBER columns; DECIMAL_MAX_DIGITS_LENGTH below is the limit used for
     * PERCENT, CURRENCY and DECIMAL columns.
     */
    public static final int MAX_DIGITS_LENGTH = 19;
    public static final int DECIMAL_MAX_DIGITS_LENGTH = 16;

    /**
     * Logs under the ImportRouter logger name, so converter errors appear with the importer's log
     * output.
     */
    public static final Logger LOGGER = Logger.getLogger(ImportRouter.class.getName());

    /**
     * @param integrationDatabase
     * @param anObject
     * @return Converts DatabaseImpl to ZCRDatabaseImpl.
     */
    public static ZCRDatabaseImpl convert(DatabaseImpl integrationDatabase, ZCRDBImplConverterProperties anObject,
                                          CreatorAPIParameters extraParameters) {
        // Stays null when integrationDatabase is null. If an exception is thrown later, null is
        // returned instead of the partly filled database.
        ZCRDatabaseImpl zcrDatabaseImpl = null;
        if (integrationDatabase != null) {
            try {
                // The app name and converter properties come from anObject, so a null anObject
                // throws here and, through the catch, yields null.
                zcrDatabaseImpl = new ZCRDatabaseImpl(anObject.getAppName(), extraParameters, anObject);
                Map<String, String> lookUpMap = new HashMap<>();
                Iterator<TableImpl> tables = integrationDatabase.iterator();
                while (tables.hasNext()) {
                    // Every table must be an OpenAITableImpl; any other TableImpl throws
                    // ClassCastException, which the catch turns into a null result.
                    OpenAITableImpl table = (OpenAITableImpl) tables.next();
                    int gIndex = table.getGroupIndex();
                    int tIndex = table.getTableIndex();
                    // The form id comes from the group and table index pair, the same pair
                    // setLookUpColumn later uses to find this table again through getTable.
                    String formId = ZCRDelugeUtils.constructFormId(gIndex, tIndex);
                    ZCRTableImpl zcrTable = new ZCRTableImpl(formId);
                    // The display name has XML special characters replaced before being shaped
                    // into a form name, while the link name is built from the raw table name.
                    zcrTable.setFormDispalyName(ZCRDelugeUtils.constructFormName(ZCRDelugeUtils.replaceXMLSpecialChracter(table.getTableDisplayName())));
                    zcrTable.setFormLinkName(ZCRDelugeUtils.constructFormName(table.getName()));
                    zcrTable.setGroupIndex(gIndex);
                    zcrTable.setTableIndex(tIndex);
                    zcrTable.setRowCount(table.getRowCount());
                    zcrTable.setHeaders(table.getHeaders());
                    // Once any table is an integration table the database flag becomes true; later
                    // tables never reset it.
                    if (table.isIntegrationTable()) {
                        zcrTable.setIntegrationTable(table.isIntegrationTable());
                        zcrTable.setDataSource(table.getDataSource());
                        zcrDatabaseImpl.setIntegration(true);
                    }
                    zcrDatabaseImpl.addTable(zcrTable);
                    List<ColumnImpl> columns = table.getColumns();
                    List<String> headers = new ArrayList<>();
                    for (ColumnImpl column : columns) {
                        ZCRColumnImpl zcrColumn = new ZCRColumnImpl(zcrTable, column.getColumnIndex());
                        // Column display names get the same XML special-character replacement as
                        // table names; every column must be an OpenAIColumnImpl or the cast
                        // throws.
                        zcrColumn.setColumnName(ZCRDelugeUtils.constructColumnDisplayName(ZCRDelugeUtils.replaceXMLSpecialChracter(((OpenAIColumnImpl) column).getColumnDisplayName())));
                        if(column.getName() != null) {
                        	zcrColumn.setColumnDelugeName(column.getName());
                        }
                        ColumnProperties properties = getColumnPropertiesValue(column, zcrTable);
                        zcrColumn.setProperties(properties);
                        zcrTable.addColumn(zcrColumn);
                        // Headers are gathered from the converted columns' names, in column order,
                        // and written back to the source table after the loop.
                        headers.add(zcrColumn.getName());
                        ColumnImpl lookUpColumn = column.getLookupColumn();
                        if (lookUpColumn != null) {
                            TableImpl lookUpTable = lookUpColumn.getTable();
                            // Only coordinates are recorded here: the key identifies this column
                            // and the value the column it looks up, both built from group, table
                            // and column index, because the target ZCRColumnImpl may not exist
                            // yet.
                            String lookUpKey = ZCRDelugeUtils.constructColumnId(gIndex, tIndex, column.getColumnIndex());
                            lookUpMap.put(lookUpKey, ZCRDelugeUtils.constructColumnId(lookUpTable.getGroupIndex(), lookUpTable.getTableIndex(), lookUpColumn.getColumnIndex()));
                        }
                    }
                    // This replaces the source table's headers; zcrTable received the earlier
                    // headers through setHeaders above, before this replacement.
                    table.setHeaders(headers);
                }
                // Runs after every table is converted, so both ends of each lookup can be found by
                // form id.
                setLookUpColumn(lookUpMap, zcrDatabaseImpl);
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "SHEET2APP::Exception in Creatorupload Zcrdbimpl converter ", e);
                // A partly built database is discarded, so callers see null both for a null input
                // and for a failed conversion.
                zcrDatabaseImpl = null;
            }
        }
        return zcrDatabaseImpl;
    }

    /**
     * @param columnImpl
     * @return columnProperties value by converting from ColumnProperties.
     */
    public static ColumnProperties getColumnPropertiesValue(ColumnImpl columnImpl, ZCRTableImpl zcrTableImpl) {
        ColumnProperties properties = null;
        if ((columnImpl.getProperties().getTypeName().equals("SINGLE_SELECT_LOOKUP") ||
                columnImpl.getProperties().getTypeName().equals("MULTI_SELECT_LOOKUP")) && columnImpl.getLookupColumn() != null) {
            // The relationship, not the type name, decides multi versus single: a
            // SINGLE_SELECT_LOOKUP type whose relationship is multi-select still becomes
            // MULTI_SELECT_LOOKUP.
            if (columnImpl.getRelationship().isMultiSelectLookup()) {
                properties = new ZCRStringColumnProperties(StringType.MULTI_SELECT_LOOKUP);
            } else {
                properties = new ZCRStringColumnProperties(StringType.SINGLE_SELECT_LOOKUP);
            }
        } else {
            // An IntegrationFieldProperties instance is routed to INTEGRATION whatever its own
            // type name, so this check has to come before the name-based cases.
            String type = columnImpl.getProperties() instanceof IntegrationFieldProperties ? "INTEGRATION" : columnImpl.getProperties().getTypeName();
            switch (type) {
                case "INTEGRATION":
                    ((ZCRDatabaseImpl) zcrTableImpl.getDatabase()).setIntegration(true);
                    properties = new IntegrationFieldProperties(columnImpl.getProperties().getTypeName());
                    ((IntegrationFieldProperties) properties).setDatasource(((IntegrationFieldProperties) columnImpl.getProperties()).getDatasouce());
                    ((IntegrationFieldProperties) properties).setDatasourceField(((IntegrationFieldProperties) columnImpl.getProperties()).getDatasourceField());
                    ((IntegrationFieldProperties) properties).setRequired(((IntegrationFieldProperties) columnImpl.getProperties()).isRequired());
                    break;
                case "AUTO_NUMBER":
                    // Auto numbers are flagged as such and start from 0.
                    properties = new ZCRNumberColumnProperties(NumericType.AUTO_NUMBER);
                    ((ZCRNumberColumnProperties) properties).setAutoNumber(true);
                    ((ZCRNumberColumnProperties) properties).setStartNumber(0);
                    break;
                case "NUMBER":
                    properties = new ZCRNumberColumnProperties(NumericType.NUMBER);
                    ((ZCRNumberColumnProperties) properties).setMaxDigits(MAX_DIGITS_LENGTH);
                    break;
                case "PERCENT":
                    properties = new ZCRDecimalColumnProperties(NumericType.PERCENT);
                    ((ZCRDecimalColumnProperties) properties).setMaxDigits(DECIMAL_MAX_DIGITS_LENGTH);
                    break;
                case "CURRENCY":
                    properties = new ZCRDecimalColumnProperties(NumericType.CURRENCY);
                    ((ZCRDecimalColumnProperties) properties).setMaxDigits(DECIMAL_MAX_DIGITS_LENGTH);
                    break;
                case "DECIMAL":
                    properties = new ZCRDecimalColumnProperties(NumericType.DECIMAL);
                    ((ZCRDecimalColumnProperties) properties).setMaxDigits(DECIMAL_MAX_DIGITS_LENGTH);
                    break;
                case "DECISION_BOX":
                    properties = new ZCRBooleanColumnProperties(BooleanType.DECISION_BOX);
                    break;
                case "ADDRESS":
                    // Address columns are recorded on the table as report columns under their
                    // column index.
                    zcrTableImpl.addReportsColumnToList("ADDRESS", columnImpl.getColumnIndex());
                    properties = new ZCRStringColumnProperties(StringType.ADDRESS);
                    break;
                case "RADIO_BUTTON":
                    properties = new ZCRStringColumnProperties(StringType.RADIO_BUTTON);
                    // Radio buttons and dropdowns share setFrequentValues, which may also register
                    // them as choice columns; multi-select lists and checkboxes below only copy
                    // the source values and are not registered.
                    setFrequentValues(columnImpl, properties, zcrTableImpl);
                    break;
                case "MULTI_SELECT_LIST":
                    properties = new ZCRStringColumnProperties(StringType.MULTI_SELECT_LIST);
                    // The cast assumes the source column carries StringColumnProperties; otherwise
                    // a ClassCastException reaches the catch in convert.
                    StringColumnProperties multiSelectListProperties = (StringColumnProperties) columnImpl.getProperties();
                    ((ZCRStringColumnProperties) properties).setSource(multiSelectListProperties.getSource());
                    break;
                case "RICH_TEXT":
                    properties = new ZCRStringColumnProperties(StringType.RICH_TEXT);
                    break;
                case "MULTI_LINE":
                    properties = new ZCRStringColumnProperties(StringType.MULTI_LINE);
                    break;
                case "MULTI_SELECT_CHECKBOX":
                    properties = new ZCRStringColumnProperties(StringType.MULTI_SELECT_CHECKBOX);
                    StringColumnProperties multiSelectCheckboxProperties = (StringColumnProperties) columnImpl.getProperties();
                    ((ZCRStringColumnProperties) properties).setSource(multiSelectCheckboxProperties.getSource());
                    break;
                case "PHONE_NUMBER":
                    properties = new ZCRStringColumnProperties(StringType.PHONE_NUMBER);
                    break;
                case "EMAIL":
                    properties = new ZCRStringColumnProperties(StringType.EMAIL);
                    break;
                case "NAME":
                    properties = new ZCRStringColumnProperties(StringType.NAME);
                    break;
                case "DROPDOWN":
                // Both spellings map to the same DROP_DOWN type.
                case "DROP_DOWN":
                    properties = new ZCRStringColumnProperties(StringType.DROP_DOWN);
                    setFrequentValues(columnImpl, properties, zcrTableImpl);
                    break;
                case "URL":
                    properties = new ZCRStringColumnProperties(StringType.URL);
                    break;
                case "DATE_TIME":
                    properties = new ZCRDateColumnProperties(DateType.DATE_TIME, "");
                    break;
                case "TIME":
                    properties = new ZCRDateColumnProperties(DateType.TIME, "");
                    break;
                case "DATE":
                    properties = new ZCRDateColumnProperties(DateType.DATE, "");
                    break;
                default:
                    // Any unlisted type name lands here, including a lookup type whose column has
                    // no lookup target: SINGLE_SELECT_LOOKUP with a null lookup column becomes a
                    // single-line text field.
                    properties = new ZCRStringColumnProperties(StringType.SINGLE_LINE);
                    break;
            }
        }
        return properties;
    }

    /**
     * Links each lookup column to the column it refers to.
     *
     * @param lookUpMap
     * @param zcrDatabaseImpl
     */
    public static void setLookUpColumn(Map<String, String> lookUpMap, ZCRDatabaseImpl zcrDatabaseImpl) {
        // Each entry maps a lookup column's id to its target column's id. Both are split on
        // underscores and read as group, table and column index: a key "0_1_2" means column 2 of
        // the table with group 0 and table index 1. The form id is rebuilt from the first two
        // parts to fetch the table, and the third part fetches the column.
        for (Map.Entry<String, String> entry : lookUpMap.entrySet()) {
            String lookupKey = entry.getKey();
            String[] seperatedKey = lookupKey.split("_");
            String[] seperatedValue = entry.getValue().split("_");
            String formKey = ZCRDelugeUtils.constructFormId(Integer.parseInt(seperatedKey[0]), Integer.parseInt(seperatedKey[1]));
            ZCRTableImpl parentTable = (ZCRTableImpl) zcrDatabaseImpl.getTable(formKey);
            ZCRColumnImpl parentColumn = (ZCRColumnImpl) parentTable.getColumn(Integer.parseInt(seperatedKey[2]));
            String lookupFormKey = ZCRDelugeUtils.constructFormId(Integer.parseInt(seperatedValue[0]), Integer.parseInt(seperatedValue[1]));
            ZCRTableImpl lookupTable = (ZCRTableImpl) zcrDatabaseImpl.getTable(lookupFormKey);
            ZCRColumnImpl child = (ZCRColumnImpl) lookupTable.getColumn(Integer.parseInt(seperatedValue[2]));
            // The parent column gets a reference to the target column, and its table's
            // lookup-field count grows by one per entry; a column id appears at most once as a
            // key, so each lookup column adds one.
            parentColumn.setLookupColumn(child);
            parentTable.setNoOfLookupFields(parentTable.getNoOfLookupFields() + 1);
        }
    }

    /**
     * Fills choice data from the source column's distinct values, and sets nothing when that
     * source is null. Registering a choice column and its unique count needs both no formula and
     * at least one value, while the source and frequent-value map are set for any non-null source,
     * even an empty one. Each value gets frequency 1: a source {"Yes","No"} gives uniqueCount 2
     * and the map {Yes=1, No=1}. The cast throws for non-string properties.
     */
    private static void setFrequentValues(ColumnImpl columnImpl, ColumnProperties properties, ZCRTableImpl zcrTableImpl) {
        StringColumnProperties radioButtonProperties = (StringColumnProperties) columnImpl.getProperties();
        Set<String> stringSource = radioButtonProperties.getSource();
        if (stringSource != null) {
            int uniqueCount = stringSource.size();
            if (columnImpl.getProperties().getFormula() == null && uniqueCount >= 1) {
                zcrTableImpl.addChoiceColumnToList(columnImpl.getColumnIndex(), uniqueCount);
                ((ZCRStringColumnProperties) properties).setUniqueCount(uniqueCount);
            }
            ((ZCRStringColumnProperties) properties).setSource(radioButtonProperties.getSource());
            Map<String, Integer> frequentValues = new HashMap<>();
            for (String value : stringSource) {
                frequentValues.put(value, 1);
            }
            ((ZCRStringColumnProperties) properties).setFrequentValues(frequentValues);
        }
    }
}
