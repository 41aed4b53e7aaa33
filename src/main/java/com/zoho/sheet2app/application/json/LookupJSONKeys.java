/*
 * String keys for lookup-column JSON: where the parent column sits by section, table and column
 * index, the parent/child column pairs of its dependants, a single-select flag, and the fields of
 * a sibling column.
 */
package com.zoho.sheet2app.application.json;

public class LookupJSONKeys {
	//LookupColumn
    public static final String PARENT_SECTION_INDEX_INT = "sid";
    /**
     * "sid" and "tid" match the section and table index keys in TableJSONKeys.
     */
    public static final String PARENT_TABLE_INDEX_INT = "tid";
    public static final String PARENT_COL_INDEX_INT = "col";
    public static final String DEPENDANTS_JSON_ARRAY = "dependants";
    public static final String DEPENDANTS_PARENT_COL_INT = "p";
    public static final String DEPENDANTS_CHILD_COL_INT = "c";
    public static final String SINGLE_SELECT_BOOLEAN="single_select";
    
    //LookupSiblingColumn
    public static final String COL_NO = "colNo";
    public static final String BOUND_TO_NM = "boundToName";
    public static final String COL_NM = "colName";
    public static final String RANGE_JSON = "range";
    public static final String SHOW_COLS_JSON_ARRAY="showCols";
}
