package com.zoho.sheet2app.cstore.column.properties;

/**
 * All the column properties should implements this interface
 */
public interface Properties {

    /**
     * Returns whether the value is acceptable for a column with these properties.
     */
    public boolean validate(String value);

}
