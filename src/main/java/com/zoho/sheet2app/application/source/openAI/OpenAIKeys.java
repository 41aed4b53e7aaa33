/*
 * JSON key names shared by the AI app-metadata parser. The snake_case keys are read from the
 * incoming metadata: forms, fields, references and types. The four camelCase child/parent keys
 * name the entries of the relation objects that OpenAIDatabaseImpl.setLookUp stores and build
 * reads back. FIELD_TYPE serves both roles, so a relation's lookup kind sits under the same key as
 * a field's type.
 */
package com.zoho.sheet2app.application.source.openAI;

public class OpenAIKeys {
    public static final String HAS_SAMPLE_DATA = "has_sample_data";
    public static final String FORMS = "forms";
    public static final String APP_NAME = "app_name";
    public static final String REF_FORM_FIELD = "ref_form_field";
    public static final String REF_FORM = "ref_form";
    public static final String CHILD_TABLE_NAME = "childTableName";
    public static final String PARENT_TABLE_NAME = "parentTableName";
    public static final String CHILD_COLUMN_NAME = "childColumnName";
    public static final String PARENT_COLUMN_NAME = "parentColumnName";
    public static final String FIELD_TYPE = "field_type";
    public static final String VALUES = "values";
    public static final String FIELD_NAME = "field_name";
    public static final String FIELD_LINK_NAME = "field_link_name";
    public static final String FORM_NAME = "form_name";
    public static final String FORM_LINK_NAME = "form_link_name";
    public static final String APP_LINK_NAME = "app_link_name";

    /**
     * These are read per form: its field list, its category ("5" marks an integration table), and
     * a datasource, which INTEGRATION fields also carry.
     */
    public static final String FIELDS = "fields";
    public static final String CATEGORY = "category";
    public static final String DATASOURCE = "datasource";
}
