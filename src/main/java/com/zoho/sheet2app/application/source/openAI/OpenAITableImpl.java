/*
 * Table model for AI-generated apps that adds a display name, an integration flag and a data
 * source to the base table, and derives its headers from column display names.
 */
package com.zoho.sheet2app.application.source.openAI;

import com.zoho.sheet2app.application.schema.impl.TableImpl;
import com.zoho.sheet2app.application.schema.intrface.Column;

import java.util.List;

public class OpenAITableImpl extends TableImpl {

	String tableDisplayName;
	private boolean isIntegrationTable = false;
	private String dataSource;

	public OpenAITableImpl(String tableLinkName) {
		super(tableLinkName);
	}

	public String getTableDisplayName() {
		return tableDisplayName;
	}

	public void setTableDIsplayName(String tableDisplayName) {
		this.tableDisplayName = tableDisplayName;
	}

	public boolean isIntegrationTable() {
		return isIntegrationTable;
	}

	public void setIntegrationTable(boolean isIntegrationField) {
		this.isIntegrationTable = isIntegrationField;
	}

	public String getDataSource() {
		return dataSource;
	}

	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}

	@Override
	public List<String> getHeaders() {
		// Fills the inherited header list once, from each column's display name in column order,
		// and later calls return the same list. Every column must be an OpenAIColumnImpl or the
		// cast fails. With no columns, the list stays empty.
		if (headers.size() == 0) {
			for (Column column : columns) {
				headers.add(((OpenAIColumnImpl) column).getColumnDisplayName());
			}
		}
		return headers;
	}
}
