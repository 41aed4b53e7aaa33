/*
 * Column properties for a field fed by an integration. The data type is always TEXT, and the
 * source name and its field are plain strings set after construction.
 */
package com.zoho.sheet2app.application.schema.column.properties;

import com.zoho.sheet2app.application.schema.DataType;

/**
 * A text column whose values come from an integration: the data source and the field of that data
 * source it shows. Without a type name it is an INTEGRATION column.
 */
public class IntegrationFieldProperties extends ColumnProperties {

	private String datasource;
	private String datasourceField;

	public IntegrationFieldProperties() {
		this("INTEGRATION");
	}

	public IntegrationFieldProperties(String typeName) {
		// The data type is TEXT whatever typeName is passed, null included.
		super(DataType.TEXT);
		this.typeName = typeName;
	}

	/**
	 * Returns datasource. Both this and getDatasourceField return null until their setters run.
	 */
	public String getDatasouce() {
		return datasource;
	}

	public void setDatasource(String datasource) {
		this.datasource = datasource;
	}

	public String getDatasourceField() {
		return datasourceField;
	}

	public void setDatasourceField(String datasourceField) {
		this.datasourceField = datasourceField;
	}
}
