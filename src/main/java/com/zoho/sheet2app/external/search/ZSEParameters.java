/*
 * Holds the string names that the search-service classes share for request parameters, response
 * JSON keys and field properties, so the writer and the reader of each value agree on its exact
 * spelling.
 */
package com.zoho.sheet2app.external.search;

public class ZSEParameters {

	public static final String APP_ID 				= "appId";
	public static final String DATA_SOURCE_ID 		= "dsId";
	/**
	 * Differs from DATA_SOURCE_ID: ZSEImport reads the value under this incoming name and writes
	 * it out under dsId, which is the name ZSEActions later reads.
	 */
	public static final String DATA_SOURCE 			= "data_source";
	public static final String DATA_SOURCE_NAME 	= "dsName";
	public static final String FIELDS_JSON_ARRAY 	= "fieldsJSON";
	public static final String IS_CATALYST 			= "is_catalyst_request";
	public static final String ENVIRONMENT 			= "environment";
	public static final String PROJECT_ID 			= "project_id";
	// Property of field
	public static final String FIELD_NAME = "name";
	public static final String ENCRYPT_FIELD_PROPERTY = "enc";
	public static final String INDEX_FIELD_PROPERTY = "index";
	public static final String TYPE_FIELD_PROPERTY = "type";
	public static final String HIGHLIGHT_FIELD_PROPERTY = "highlight";
	public static final String SORT_FIELD_PROPERTY = "sort";
	public static final String FACET_FIELD_PROPERTY = "facet";

	// Parameter
	public static final String FIELDS_LIMIT 		= "fieldLimit";
	public static final String SOURCE_URL 			= "source";
	public static final String RECORDS_LIMIT 		= "rowlimit";
	public static final String FRAME_ORIGIN 		= "frameorigin";

	/**
	 * ZSearchRestfulAPI sends the primary key under this same literal, but writes the literal out
	 * instead of using this constant.
	 */
	public static final String PRIMARY_KEY_HEADER 	= "object_id_field";
	public static final String TABLE_ID 			= "tid";
	public static final String SECTION_ID 			= "sid";
	public static final String PRIMARY_KEY_COL 		= "primaryKey";

}
