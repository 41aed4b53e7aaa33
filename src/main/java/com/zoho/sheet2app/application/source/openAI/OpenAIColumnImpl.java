/*
 * A schema column for AI-generated app metadata that keeps a display name alongside the link name
 * set through setColumnName; OpenAIDatabaseImpl.build fills both. It carries no cell values, and
 * both value iterators return null.
 */
package com.zoho.sheet2app.application.source.openAI;

import com.zoho.sheet2app.application.schema.Value;
import com.zoho.sheet2app.application.schema.impl.ColumnImpl;
import com.zoho.sheet2app.application.schema.impl.TableImpl;

import java.util.Iterator;

public class OpenAIColumnImpl extends ColumnImpl
{
    String columnDisplayName;

    public OpenAIColumnImpl(TableImpl table, int columnIndex) {
        super(table, columnIndex);
    }

    public String getColumnDisplayName() {
        return this.columnDisplayName;
    }
    
    public void setColumnDisplayName(String name)
    {
        columnDisplayName = name;
    }

    @Override
    public Iterator<Value> iterator() throws Exception {
        return null;
    }

    @Override
    public Iterator<Value> actualValueIterator() throws Exception {
        return null;
    }
}
