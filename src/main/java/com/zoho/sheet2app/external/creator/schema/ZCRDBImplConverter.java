/*
 * Builds an in-memory database model from a JSON description of forms: each form becomes a table,
 * each field a column with typed properties, plus subfields, lookups, choice sources and
 * validation rules. The static convert entry point creates the database, sets its date order and
 * time zone, runs the instance convert, then passes the result to an analyser. The instance
 * convert works in two passes. First it builds every table and column and records internal lookup
 * references in local maps keyed by composite column ids. Then setLookUpColumn resolves those
 * references once every table exists, so a lookup can point to a form that comes later in the
 * input. For drop-down and radio fields, setColumnPropertiesValue asks the data connector for
 * value counts and keeps the most frequent ones.
 */
package com.zoho.sheet2app.external.creator.schema;

import com.zoho.sheet2app.application.schema.Relationship;
import com.zoho.sheet2app.application.schema.column.properties.ColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.entities.ValidationRule;
import com.zoho.sheet2app.application.schema.column.properties.type.BooleanType;
import com.zoho.sheet2app.application.schema.column.properties.type.DateType;
import com.zoho.sheet2app.application.schema.column.properties.type.NumericType;
import com.zoho.sheet2app.application.schema.column.properties.type.StringType;
import com.zoho.sheet2app.application.schema.impl.DatabaseImpl;
import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.external.creator.CreatorAPIParameters;
import com.zoho.sheet2app.external.creator.importTask.DataConnector;
import com.zoho.sheet2app.external.creator.schema.impl.ZCRColumnImpl;
import com.zoho.sheet2app.external.creator.schema.impl.ZCRDatabaseImpl;
import com.zoho.sheet2app.external.creator.schema.impl.ZCRTableImpl;
import com.zoho.sheet2app.external.creator.schema.properties.ZCRStringColumnProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps no per-instance state; its instance methods work only on their arguments, the data
 * connector and the shared logger.
 */
public class ZCRDBImplConverter {

    private static final Logger LOGGER = Logger.getLogger(ZCRDBImplConverter.class.getName());

    /**
     * Returns null instead of throwing when any step fails, including the analyser, so callers
     * must check for null. The exception is only logged at SEVERE.
     */
    public static DatabaseImpl convert(JSONArray formsJSON, ZCRDBImplConverterProperties sourceDescriptor, DataConnector dataConnector, CreatorAPIParameters extraParameters) {
        try {
            long t1 = System.currentTimeMillis();
            ZCRDBImplConverter converter = new ZCRDBImplConverter();
            // The application name is passed through removeUnsupportedCharacters before it becomes
            // the database name, so the model's name can differ from the raw name in the
            // descriptor.
            ZCRDatabaseImpl zcrDatabaseImpl = new ZCRDatabaseImpl(ZCRDelugeUtils.removeUnsupportedCharacters(sourceDescriptor.getAppName()), extraParameters, sourceDescriptor);
            zcrDatabaseImpl.setParseDateFormat(extraParameters.getDateOrder());
            zcrDatabaseImpl.setTimeZone(sourceDescriptor.getTimezone());
            converter.convert(zcrDatabaseImpl, formsJSON, dataConnector);
            // The logged duration covers only the JSON-to-model conversion; the analyser call
            // below runs after the time is taken.
            LOGGER.log(Level.INFO, "Time take for formJSON to ZCRDBImpl Convention  :: {0}", (System.currentTimeMillis() - t1));
            ZCRDelugeUtils.analyser(sourceDescriptor, zcrDatabaseImpl, dataConnector, extraParameters);
            return zcrDatabaseImpl;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occur while construct DbImpl : {0}", e);
        }
        return null;
    }

    /**
     * Maps the field's typeName to a properties object. The name is upper-cased first, so "date"
     * and "Date" both reach the DATE case. Null is returned only when typeName is absent, because
     * every other name, including unknown ones such as "SIGNATURE", falls through to single line
     * in the default case. Some types also register the column on the table as a report or choice
     * column.
     */
    public ColumnProperties setColumnPropertiesValue(JSONObject column, ZCRTableImpl zcrTableImpl, DataConnector dataConnector) {

        ColumnProperties properties = null;
        if (column.has("typeName")) {
            String caseName = (column.getString("typeName")).toUpperCase();
            switch (caseName) {
                case "AUTO_NUMBER":
                    properties = ZCRDelugeUtils.setNumberColumnProperties(NumericType.AUTO_NUMBER, column);
                    break;
                case "NUMBER":
                    properties = ZCRDelugeUtils.setNumberColumnProperties(NumericType.NUMBER, column);
                    break;
                case "PERCENT":
                    properties = ZCRDelugeUtils.setDecimalColumnProperties(NumericType.PERCENT, column);
                    break;
                case "CURRENCY":
                    properties = ZCRDelugeUtils.setDecimalColumnProperties(NumericType.CURRENCY, column);
                    break;
                case "DECIMAL":
                    properties = ZCRDelugeUtils.setDecimalColumnProperties(NumericType.DECIMAL, column);
                    break;
                case "DECISION_BOX":
                    properties = ZCRDelugeUtils.getBooleanColumnProperties(BooleanType.DECISION_BOX, column);
                    break;
                case "SINGLE_SELECT_LOOKUP":
                    properties = ZCRDelugeUtils.setStringColumnProperties(StringType.SINGLE_SELECT_LOOKUP, column);
                    break;
                case "MULTI_SELECT_LOOKUP":
                    properties = ZCRDelugeUtils.setStringColumnProperties(StringType.MULTI_SELECT_LOOKUP, column);
                    break;
                case "ADDRESS":
                    // Address columns are recorded as report columns by their "col" index; getInt
                    // throws if "col" is missing.
                    zcrTableImpl.addReportsColumnToList("ADDRESS", column.getInt("col"));
                    properties = ZCRDelugeUtils.setStringColumnProperties(StringType.ADDRESS, column);
                    break;
                case "RADIO_BUTTON":
                    ZCRStringColumnProperties stringColumnProperties = ZCRDelugeUtils.setStringColumnProperties(StringType.RADIO_BUTTON, column);
                    // Radio buttons and drop-downs are the only types that query the data
                    // connector for real value counts, through setFrequentValues.
                    setFrequentValues(zcrTableImpl, column, stringColumnProperties, dataConnector);
                    properties = stringColumnProperties;
                    break;
                case "MULTI_SELECT_LIST":
                    properties = ZCRDelugeUtils.setStringColumnProperties(StringType.MULTI_SELECT_LIST, column);
                    break;
                case "RICH_TEXT":
                    properties = ZCRDelugeUtils.setStringColumnProperties(StringType.RICH_TEXT, column);
                    break;
                case "MULTI_LINE":
                    properties = ZCRDelugeUtils.setStringColumnProperties(StringType.MULTI_LINE, column);
                    break;
                case "MULTI_SELECT_CHECKBOX":
                    properties = ZCRDelugeUtils.setStringColumnProperties(StringType.MULTI_SELECT_CHECKBOX, column);
                    break;
                case "PHONE_NUMBER":
                    properties = ZCRDelugeUtils.setStringColumnProperties(StringType.PHONE_NUMBER, column);
                    break;
                case "EMAIL":
                    properties = ZCRDelugeUtils.setStringColumnProperties(StringType.EMAIL, column);
                    break;
                case "NAME":
                    properties = ZCRDelugeUtils.setStringColumnProperties(StringType.NAME, column);
                    break;
                case "DROP_DOWN":
                    ZCRStringColumnProperties dropColumnProperties = ZCRDelugeUtils.setStringColumnProperties(StringType.DROP_DOWN, column);
                    setFrequentValues(zcrTableImpl, column, dropColumnProperties, dataConnector);
                    properties = dropColumnProperties;
                    break;
                case "URL":
                    properties = ZCRDelugeUtils.setStringColumnProperties(StringType.URL, column);
                    break;
                // The name parts FIRST_NAME, PREFIX, SUFFIX and LAST_NAME are all stored as plain
                // single-line text.
                case "FIRST_NAME":
                    properties = ZCRDelugeUtils.setStringColumnProperties(StringType.SINGLE_LINE, column);
                    break;
                case "PREFIX":
                    properties = ZCRDelugeUtils.setStringColumnProperties(StringType.SINGLE_LINE, column);
                    break;
                case "SUFFIX":
                    properties = ZCRDelugeUtils.setStringColumnProperties(StringType.SINGLE_LINE, column);
                    break;
                case "LAST_NAME":
                    properties = ZCRDelugeUtils.setStringColumnProperties(StringType.SINGLE_LINE, column);
                    break;
                case "SINGLE_LINE":
                    properties = ZCRDelugeUtils.setStringColumnProperties(StringType.SINGLE_LINE, column);
                    break;
                case "DATE_TIME":
                    // An encrypted or formula date-time field is not registered as a report
                    // column, but it still gets date-time properties below.
                    if (!(column.optBoolean("encrypted", false)) && !(column.has("formula"))) {
                        zcrTableImpl.addReportsColumnToList("DATE_TIME", column.getInt("col"));
                    }
                    properties = ZCRDelugeUtils.setDateColumnProperties(DateType.DATE_TIME, column);
                    break;
                case "TIME":
                    properties = ZCRDelugeUtils.setDateColumnProperties(DateType.TIME, column);
                    break;
                case "DATE":
                    if (!(column.optBoolean("encrypted", false)) && !column.has("formula")) {
                        zcrTableImpl.addReportsColumnToList("DATE", column.getInt("col"));
                    }
                    properties = ZCRDelugeUtils.setDateColumnProperties(DateType.DATE, column);
                    break;
                default:
                    properties = ZCRDelugeUtils.setStringColumnProperties(StringType.SINGLE_LINE, column);

            }
        }
        // Only a column without typeName reaches this point with null, and the caller then
        // receives null properties.
        if (properties == null) {
            return properties;
        }
        // The formula is stored as a JSON string such as {"formula":"a+b","tokens":["a","b"]}.
        // "tokens" arrives as a string and is parsed into an array, which throws JSONException if
        // the text is not a valid JSON array.
        if (column.has("formula")) {
            JSONObject formulaObject = new JSONObject();
            formulaObject.put("formula", column.getString("formula"));
            if (column.has("tokens")) {
                JSONArray tokenArray = new JSONArray(column.getString("tokens"));
                formulaObject.put("tokens", tokenArray);
            }
            properties.setFormula(formulaObject.toString());
        }
        // Each flag is copied only when present, so an absent key leaves the value the properties
        // object was created with.
        if (column.has("required")) {
            properties.setRequired(column.getBoolean("required"));
        }
        if (column.has("unique")) {
            properties.setUnique(column.getBoolean("unique"));
        }
        if (column.has("initial")) {
            properties.setInitialValue(column.getString("initial"));
        }
        return properties;
    }

    /**
     * Gets per-value counts for this column from the table's Redis id. When the field is not a
     * formula and has at least one value, the table is told about the choice column and its
     * distinct-value count. The properties then receive the four most frequent values. Any failure
     * is logged, and the properties are left without frequent values.
     */
    private void setFrequentValues(ZCRTableImpl zcrTableImpl, JSONObject column, ZCRStringColumnProperties properties, DataConnector dataConnector) {
        int columnIndex = column.getInt("col");
        try {
            Map<String, Integer> choicesCount = dataConnector.getUniqueFieldValues(RedisDataStore.getRedisTableId(zcrTableImpl.getGroupIndex(), zcrTableImpl.getTableIndex()), columnIndex, false);
            // The count is taken before the map is trimmed, so it reflects every distinct value,
            // not just the four that are kept.
            int countOfUniqueValue = choicesCount.size();
            if (!column.has("formula") && countOfUniqueValue >= 1) {
                zcrTableImpl.addChoiceColumnToList(columnIndex, countOfUniqueValue);
                properties.setUniqueCount(countOfUniqueValue);
            }
            // The entries are copied into a list before the map is cleared, so clearing the map
            // does not lose them; the same map is then refilled and reused as the result.
            List<Map.Entry<String, Integer>> uniqueChoices = new ArrayList<>(choicesCount.entrySet());
            choicesCount.clear();
            // Sorts by count in descending order. Collections.sort is stable, so equal counts keep
            // the order they had in the map's iteration.
            Collections.sort(uniqueChoices, new Comparator<Map.Entry<String, Integer>>() {
                public int compare(Map.Entry<String, Integer> value1, Map.Entry<String, Integer> value2) {
                    return (value2.getValue()).compareTo(value1.getValue());
                }
            });
            // keep only the four most frequent choices
            for (Map.Entry<String, Integer> entry : uniqueChoices) {
                // With counts {A:5, B:9, C:1, D:7, E:3}, the loop adds B, D, A and E, then stops
                // before C. With fewer than four values, all of them are kept.
                if (choicesCount.size() == 4) {
                    break;
                }
                choicesCount.put(entry.getKey(), entry.getValue());
            }
            properties.setFrequentValues(choicesCount);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occur while setting frequent choice : {0}", e);
        }
    }

    /**
     * Resolves the lookups deferred by convert. Both the keys and the values are composite ids of
     * the form "sid_tid_col", split on underscores; for example "2_0_5" means group 2, table 0,
     * column 5. The child column is linked to the parent column unless the parent table is missing
     * or the child table is one of the parent's subforms; in those cases the child becomes
     * single-line text.
     */
    public void setLookUpColumn(DatabaseImpl databaseImpl, Map<String, String> lookUpMap, Map<String, JSONObject> dependants, Map<String, JSONObject> showColsContainers, DataConnector dataConnector) {
        for (Map.Entry<String, String> entry : lookUpMap.entrySet()) {
            String childFormId = entry.getKey();
            String[] childIndexes = childFormId.split("_");
            String[] parentKeys = entry.getValue().split("_");
            String childTableName = ZCRDelugeUtils.constructFormId(Integer.parseInt(childIndexes[0]), Integer.parseInt(childIndexes[1]));
            ZCRTableImpl childTableImpl = (ZCRTableImpl) databaseImpl.getTable(childTableName);
            ZCRColumnImpl childColumn = (ZCRColumnImpl) childTableImpl.getColumn(Integer.parseInt(childIndexes[2]));
            String parentTableName = ZCRDelugeUtils.constructFormId(Integer.parseInt(parentKeys[0]), Integer.parseInt(parentKeys[1]));
            ZCRTableImpl parentTable = (ZCRTableImpl) databaseImpl.getTable(parentTableName);
            // A lookup whose target form is not in this database leaves the child as a single-line
            // column built from an empty JSON object, with no lookup link.
            if (parentTable == null) {
                ColumnProperties properties = ZCRDelugeUtils.setStringColumnProperties(StringType.SINGLE_LINE, new JSONObject());
                childColumn.setProperties(properties);
                continue;
            }
            ZCRColumnImpl parentColumn = (ZCRColumnImpl) parentTable.getColumn(Integer.parseInt(parentKeys[2]));
            List<Subform> subformList = parentTable.getSubformList();
            boolean isDisallowLookup = false;
            // a lookup from a subform of the parent table falls back to a single line column
            if (subformList.size() != 0) {
                for (Subform subform : subformList) {
                    if (subform.getGroupIndex() == childTableImpl.getGroupIndex() && subform.getTableIndex() == childTableImpl.getTableIndex()) {
                        JSONObject column = new JSONObject().put("typeName", StringType.SINGLE_LINE.toString());
                        ColumnProperties properties = setColumnPropertiesValue(column, childTableImpl, dataConnector);
                        if (properties != null) {
                            childColumn.setProperties(properties);
                        }
                        isDisallowLookup = true;
                        break;
                    }
                }
            }
            // isDisallowLookup can only be set inside the loop above, so this condition is true
            // exactly when no subform of the parent matched the child table.
            if (subformList.size() == 0 || !isDisallowLookup) {
                // The display settings are written onto the parent column, not the child, because
                // they describe how the looked-up target is shown.
                if (showColsContainers.containsKey(childFormId)) {
                    JSONObject showColContainer = showColsContainers.get(childFormId);
                    if (showColContainer.has("tokensOrder")) {
                        JSONArray jsonTokensOrder = showColContainer.getJSONArray("tokensOrder");
                        ArrayList<String> tokensOrder = new ArrayList<>();
                        for (int i = 0; i < jsonTokensOrder.length(); i++) {
                            tokensOrder.add(jsonTokensOrder.getString(i));
                        }
                        // An empty array sets nothing, so whatever token order the parent column
                        // already had stays in place.
                        if (tokensOrder.size() > 0) {
                            parentColumn.setTokenOrder(tokensOrder);
                        }
                    }
                    if (showColContainer.has("showCols")) {
                        JSONArray subfieldIndexs = showColContainer.getJSONArray("showCols");
                        ArrayList<Integer> showCols = new ArrayList<>();
                        for (int i = 0; i < subfieldIndexs.length(); i++) {
                            showCols.add(subfieldIndexs.getInt(i));
                        }
                        if (showCols.size() > 0) {
                            parentColumn.setShowCol(showCols);
                        }
                    }
                }
                childColumn.setLookupColumn(parentColumn);
                // Each resolved lookup increments the child table's count by one; fallbacks to
                // single-line text are not counted.
                childTableImpl.setNoOfLookupFields(childTableImpl.getNoOfLookupFields() + 1);
                // The relationship is read after the lookup is linked. Dependants are attached
                // only when it is non-null.
                Relationship relationShip = childColumn.getRelationship();
                if (relationShip != null && dependants.containsKey(childFormId)) {
                    JSONObject dependantsJSON = dependants.get(childFormId);
                    // Only a dependant object with exactly two keys is used, read as "c", the
                    // child column index, and "p", the parent column index. Objects with other key
                    // counts are ignored.
                    if (dependantsJSON != null && dependantsJSON.length() == 2) {
                        Relationship dependant = new Relationship((ZCRColumnImpl) childTableImpl.getColumn(dependantsJSON.getInt("c")), (ZCRColumnImpl) parentTable.getColumn(dependantsJSON.getInt("p")));
                        relationShip.addDependants(dependant);
                    }
                }
            }
        }

    }

    /**
     * Builds one rule per entry and copies only the keys that are present, with val1 and val2 kept
     * as strings. A rule is applied only when the entry has "col" and the table has that column;
     * otherwise the rule is discarded.
     */
    public void setValidationRule(ZCRTableImpl tableImpl, JSONArray validations) {
        for (int i = 0; i < validations.length(); i++) {
            JSONObject validation = validations.getJSONObject(i);
            ValidationRule validationRule = new ValidationRule();
            if (validation.has("opr")) {
                validationRule.setOperator(validation.getInt("opr"));
            }
            if (validation.has("msg")) {
                validationRule.setErrMsg(validation.getString("msg"));
            }
            if (validation.has("stop")) {
                validationRule.setStop(validation.getBoolean("stop"));
            }
            if (validation.has("val2")) {
                validationRule.setVal2(validation.getString("val2"));
            }
            if (validation.has("val1")) {
                validationRule.setVal1(validation.getString("val1"));
            }
            if (validation.has("hmsg")) {
                validationRule.setHintMsg(validation.getString("hmsg"));
            }
            if (validation.has("type")) {
                validationRule.setType(validation.getInt("type"));
            }
            if (validation.has("col")) {
                ZCRColumnImpl column = (ZCRColumnImpl) tableImpl.getColumn(validation.getInt("col"));
                // An index with no matching column skips only this entry; the remaining
                // validations are still processed.
                if (column == null) {
                    continue;
                }
                column.getProperties().setValidationRule(validationRule);
            }
        }
    }

    /**
     * formsJSON is an array of arrays: each outer element holds the table objects for one group,
     * and each table carries "sid" and "tid". If either argument is null, nothing is done.
     * Internal lookups are collected into three maps keyed by the child's composite column id and
     * resolved only after every table has been added.
     */
    public void convert(DatabaseImpl databaseImpl, JSONArray formsJSON, DataConnector dataConnector) {
        if (databaseImpl != null && formsJSON != null) {
            Map<String, String> lookUpMap = new HashMap<>();
            Map<String, JSONObject> showColsContainers = new HashMap<>();
            Map<String, JSONObject> dependants = new HashMap<>();
            int noOfTables = formsJSON.length();
            String fieldTypeName = null;
            for (int i = 0; i < noOfTables; i++) {
                JSONArray formJSONArray = formsJSON.getJSONArray(i);
                for (int l = 0; l < formJSONArray.length(); l++) {
                    JSONObject table = formJSONArray.getJSONObject(l);
                    // Null or empty table objects are skipped, so gaps in a group's array are
                    // allowed.
                    if (table == null || table.isEmpty()) {
                        continue;
                    }
                    int sId = table.getInt("sid");
                    int tId = table.getInt("tid");
                    String formId = ZCRDelugeUtils.constructFormId(sId, tId);
                    ZCRTableImpl tableImpl = new ZCRTableImpl(formId);
                    tableImpl.setFormDispalyName(ZCRDelugeUtils.constructFormName(table.getString("formName")));
                    tableImpl.setGroupIndex(sId);
                    tableImpl.setTableIndex(tId);
                    // The row count comes from the data connector, keyed by the same Redis table
                    // id that setFrequentValues uses.
                    tableImpl.setRowCount(dataConnector.getNumberofRows(RedisDataStore.getRedisTableId(sId, tId)));
                    tableImpl.setFormLinkName(table.optString("formLinkName", null));
                    // The table is added to the database before its columns are built; the same
                    // object is filled in afterwards.
                    databaseImpl.addTable(tableImpl);
                    JSONArray columns = table.getJSONArray("type");
                    List<String> headers = new ArrayList<>();
                    for (int j = 0; j < columns.length(); j++) {
                        JSONObject column = columns.getJSONObject(j);
                        fieldTypeName = column.getString("typeName");
                        // A SUBFORM field does not become a column. It only records the subform's
                        // indexes on this table, which setLookUpColumn later uses to detect
                        // lookups that come from a subform. Missing keys leave the Subform's
                        // defaults.
                        if (fieldTypeName.equals("SUBFORM")) {
                            JSONObject subformJSON = column.getJSONObject("subform");
                            Subform subform = new Subform();
                            if (subformJSON.has("tid")) {
                                subform.setTableIndex(subformJSON.getInt("tid"));
                            }
                            if (subformJSON.has("sid")) {
                                subform.setGroupIndex(subformJSON.getInt("sid"));
                            }
                            if (subformJSON.has("primary_col")) {
                                subform.setPrimaryCol(subformJSON.getInt("primary_col"));
                            }
                            if (subformJSON.has("subform_primary_col")) {
                                subform.setSubformPrimaryCol(subformJSON.getInt("subform_primary_col"));
                            }
                            tableImpl.addSuformToList(subform);
                        } else {
                            ZCRColumnImpl columnImpl = new ZCRColumnImpl(tableImpl, column.getInt("col"));
                            String displayName = ZCRDelugeUtils.constructColumnDisplayName(column.getString("displayName"));
                            // A blank cleaned name falls back to the type name; for example, a
                            // DATE field with displayName "  " is named "DATE".
                            displayName = displayName.trim().isEmpty() ? fieldTypeName : displayName;
                            columnImpl.setColumnName(displayName);
                            columnImpl.setColumnDelugeName(column.optString("fieldLinkName", null));
                            // typeName was already read above, so these properties are not null
                            // for top-level columns.
                            ColumnProperties properties = setColumnPropertiesValue(column, tableImpl, dataConnector);
                            columnImpl.setProperties(properties);
                            if (column.has("noOfBlanks")) {
                                columnImpl.setNoOfBlanks(column.getInt("noOfBlanks"));
                            }
                            tableImpl.addColumn(columnImpl);
                            // Headers keep the raw displayName, not the cleaned name or the
                            // fallback applied above.
                            headers.add(column.getString("displayName"));
                            // A lookup is handled in one of two ways. A reference by form link
                            // name and field name is linked at once to a placeholder table with a
                            // null id and a column with index -1. A reference by indexes is
                            // deferred to setLookUpColumn.
                            if (column.has("lookUp")) {
                                JSONObject lookUp = column.getJSONObject("lookUp");
                                if (lookUp.has("formLinkName") && lookUp.has("fieldDelugeName")) {
                                    ZCRTableImpl lookupTableImpl = new ZCRTableImpl(null);
                                    lookupTableImpl.setFormLinkName(lookUp.getString("formLinkName"));
                                    ZCRColumnImpl lookColumnImpl = new ZCRColumnImpl(lookupTableImpl, -1);
                                    lookColumnImpl.setColumnDelugeName(lookUp.getString("fieldDelugeName"));
                                    columnImpl.setLookupColumn(lookColumnImpl);
                                } else {
                                    // For sid 1, tid 2 and col 3, constructColumnId gives the key
                                    // for this child column, and the target's sid, tid and colNo
                                    // give the value in the same form.
                                    String childFormId = ZCRDelugeUtils.constructColumnId(sId, tId, column.getInt("col"));
                                    lookUpMap.put(childFormId, ZCRDelugeUtils.constructColumnId(lookUp.getInt("sid"), lookUp.getInt("tid"), lookUp.getInt("colNo")));
                                    JSONObject showColsContainer = new JSONObject();
                                    if (column.has("tokensOrder")) {
                                        Object tokensOrder = column.get("tokensOrder");
                                        // tokensOrder and showCols may arrive either as a JSON
                                        // array or as the array's text; text is parsed into an
                                        // array.
                                        JSONArray tokensOrders = tokensOrder instanceof String ? new JSONArray(tokensOrder.toString()) : (JSONArray) tokensOrder;
                                        showColsContainer.put("tokensOrder", tokensOrders);
                                    }
                                    if (lookUp.has("showCols")) {
                                        Object subfieldIndex = lookUp.get("showCols");
                                        JSONArray subfieldIndexs = subfieldIndex instanceof String ? new JSONArray(subfieldIndex.toString()) : (JSONArray) subfieldIndex;
                                        showColsContainer.put("showCols", subfieldIndexs);
                                    }
                                    // A container is stored only when it holds at least one key,
                                    // so setLookUpColumn finds no entry for lookups without
                                    // display settings.
                                    if (showColsContainer.length() > 0) {
                                        showColsContainers.put(childFormId, showColsContainer);
                                    }
                                    if (lookUp.has("dependants")) {
                                        // Only the first dependant object in the array is kept.
                                        dependants.put(childFormId, lookUp.getJSONArray("dependants").getJSONObject(0));
                                    }
                                }
                            }
                            // Each subfield is built as a column of the same table with its own
                            // properties. It is attached to the parent column under its typeName
                            // and is not added to the table itself. A subfield without typeName
                            // gets null properties and is not attached.
                            if (column.has("subFields")) {
                                JSONArray subFields = column.getJSONArray("subFields");
                                int size = subFields.length();
                                for (int k = 0; k < size; k++) {
                                    JSONObject field = subFields.getJSONObject(k);
                                    ZCRColumnImpl subField = new ZCRColumnImpl(tableImpl, field.getInt("col"));
                                    subField.setColumnName(field.getString("displayName"));
                                    subField.setColumnDelugeName(field.optString("fieldLinkName", null));
                                    ColumnProperties fieldProperties = setColumnPropertiesValue(field, tableImpl, dataConnector);
                                    subField.setProperties(fieldProperties);
                                    if (field.has("typeName")) {
                                        columnImpl.setSubFields(field.getString("typeName"), subField);
                                    }

                                }
                            }
                            // The values become the column's choice source only when its
                            // properties are string properties; duplicate values collapse in the
                            // set.
                            if (column.has("values")) {
                                JSONArray jsonValues = column.getJSONArray("values");
                                Set<String> values = new HashSet<>();
                                for (int k = 0; k < jsonValues.length(); k++) {
                                    values.add(jsonValues.getString(k));
                                }
                                if (properties instanceof ZCRStringColumnProperties) {
                                    ((ZCRStringColumnProperties) properties).setSource(values);
                                }
                            }
                        }
                    }
                    // Validations are applied after every column of this table exists, because
                    // each rule finds its column by index.
                    if (table.has("validations")) {
                        JSONArray values = table.getJSONArray("validations");
                        if (values != null && values.length() != 0) {
                            setValidationRule(tableImpl, values);
                        }
                    }
                    tableImpl.setHeaders(headers);
                }
            }
            // Runs after all forms are built, so a lookup can point to a table that appears later
            // in formsJSON.
            setLookUpColumn(databaseImpl, lookUpMap, dependants, showColsContainers, dataConnector);
        }
    }
}
