/*
 * String keys for the JSON object that describes one table: its position, sheet name and alias,
 * header and record data, cell values, and validation and format arrays.
 */
package com.zoho.sheet2app.application.json;

public class TableJSONKeys {
    public static final String SECTION_INDEX_INT = "sid";
    public static final String TABLE_INDEX_INT = "tid";
    /**
     * ZTApiApplicationJSON removes this key from each table object and writes the name under
     * "formName" instead.
     */
    public static final String SHEET_NAME_STR = "sn";
    public static final String ALIAS_STR = "alias";
    public static final String RECORD_LEN_INT = "recordlength";
    public static final String TYPE_JSONARRAY = "type";
    public static final String HEADER_INDEX_INT = "headerIndex";
    public static final String RECORDS_JSONARRAY = "records";
    /**
     * "v" holds a cell's value and "cv" its converted value, side by side in a record.
     */
    public static final String CELL_VALUE_STR = "v";
    public static final String CELL_CONVERTED_VALUE_STR = "cv";
    public static final String LAST_RECORD_JSONARRAY = "lastRecord";
    public static final String DV_JSONARRAY = "dv";
    public static final String CONDITIONAL_FORMATS_JSONARRAY = "conditionalFormats";
    public static final String COLUMN_FORMATS_JSONARRAY = "colFormats";
    public static final String FORM_LINK_NAME = "formLinkName";
}
