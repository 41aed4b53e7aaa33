/*
 * Describes a lookup column: which store, section, column and table its values come from, and
 * whether one value or several may be chosen. validate passes the whole object to LookupValidator.
 */
package com.zoho.sheet2app.cstore.column.properties;

import com.zoho.sheet2app.cstore.column.validator.LookupValidator;

/**
 * This class is used to hold the lookup type properties.
 */
public class LookupProperties implements Properties {

    String storeId;
    int parentSection;
    /**
     * Not set by the constructor and has no setter here, so getParentTable returns 0 unless code
     * in this package assigns it.
     */
    int parentTable;
    int parentCol;
    String tableId;
    /**
     * Defaults to false until setSingleSelect is called.
     */
    boolean singleSelect;

    /**
     * Takes the source location at creation and has no setters for it, so these four values stay
     * fixed after construction.
     */
    public LookupProperties(String storeId, int parentSection, int parentCol, String tableId) {
        this.storeId = storeId;
        this.parentSection = parentSection;
        this.parentCol = parentCol;
        this.tableId = tableId;
    }

    public String getStoreId() {
        return storeId;
    }

    public int getParentSection() {
        return parentSection;
    }

    public int getParentTable() {
        return parentTable;
    }

    public int getParentCol() {
        return parentCol;
    }

    public String getTableId() {
        return tableId;
    }

    public boolean isSingleSelect() {
        return singleSelect;
    }

    public void setSingleSelect(boolean singleSelect) {
        this.singleSelect = singleSelect;
    }

    @Override
    public boolean validate(String value) {
        return LookupValidator.validate(this, value);
    }
}
