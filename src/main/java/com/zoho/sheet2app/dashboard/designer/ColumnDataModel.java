/*
 * Holds the metadata of one table column, read from the DBMetaConnector once when the object is
 * built. The constructor loads every property by table name and column id. For choice and lookup
 * columns it also updates counters kept on the owning TableDataModel, so building a column affects
 * more than this object. Afterwards the getters return the cached values: only isStandardised goes
 * back to the connector on each call, and the setters change just the cached copies.
 */
package com.zoho.sheet2app.dashboard.designer;

import com.zoho.sheet2app.dashboard.analyzer.DBMetaConnector;
import com.zoho.sheet2app.dc.smartSuggestions.constants.DataTypeNames;
import com.zoho.sheet2app.dc.tableInterface.Value;

import java.util.ArrayList;
import java.util.Iterator;

public class ColumnDataModel {

    private final DBMetaConnector dbMetaConnector;
    private final TableDataModel tableDataModel;
    private final int colId;
    private DataTypeNames typeName;
    private String headerName;
    private boolean isUnique;
    private boolean isFormula;
    private boolean isEncrypted;
    private int uniqueValueCount;
    private boolean isParentEncrypted;
    private ArrayList<String> choices=null;
    /**
     * Fetched once at construction; getColumnIterator hands out this same object, so values one
     * caller has read are not returned again to the next caller.
     */
    Iterator<Value> columnIterator=null;

    /**
     * Variable used while selecting the columns for panel
     */
    private boolean takenForPanel = false;

    public ColumnDataModel(DBMetaConnector dbMetaConnector, TableDataModel tableDataModel, int colId) {
        this.tableDataModel = tableDataModel;
        this.colId = colId;
        this.dbMetaConnector = dbMetaConnector;
        // Must run after the three final fields are assigned, since every lookup in it uses the
        // table name and colId.
        setAllProps();
    }

    private void setAllProps() {
        isUnique = dbMetaConnector.isColumnUnique(tableDataModel.getName(), colId);
        isEncrypted = dbMetaConnector.isColumnEncrypted(tableDataModel.getName(), colId);
        isFormula = dbMetaConnector.isColumnFormula(tableDataModel.getName(), colId);
        headerName = dbMetaConnector.getHeaderName(tableDataModel.getName(), colId);
        uniqueValueCount = dbMetaConnector.getUniqueCount(tableDataModel.getName(), colId);
        typeName = dbMetaConnector.getDataTypeNames(tableDataModel.getName(), colId);
        // Radio-button and drop-down columns report their unique-value count to the table as a
        // choice count and keep a copy of their choice list; for every other type choices stays
        // null.
        if (typeName.equals(DataTypeNames.RADIO_BUTTON) || typeName.equals(DataTypeNames.DROP_DOWN)) {
            tableDataModel.addChoiceCount(colId,uniqueValueCount);
            choices=new ArrayList<>(dbMetaConnector.getChoices(tableDataModel.getName(),colId));
        }
        // Both lookup kinds add one to the table's lookup counter, which DashboardDesigner's
        // comparator later uses to order tables for creation.
        if(this.typeName.equals(DataTypeNames.MULTI_SELECT_LOOKUP)||this.typeName.equals(DataTypeNames.SINGLE_SELECT_LOOKUP)){
            this.tableDataModel.incrementLookupColumnCount();
        }
        columnIterator=dbMetaConnector.getColumnIterator(tableDataModel.getName(),colId);
        isParentEncrypted=dbMetaConnector.isParentEncrypted(tableDataModel.getName(),colId);
    }

    public DataTypeNames getTypeName() {
        return this.typeName;
    }

    /**
     * Changes only this object's copy; neither the connector nor the counts already added to the
     * table are updated.
     */
    public void setTypeName(DataTypeNames typeName) {
        this.typeName = typeName;
    }

    public int getUniqueValueCount() {
        return this.uniqueValueCount;
    }

    public void setUniqueValueCount(int uniqueValueCount) {
        this.uniqueValueCount = uniqueValueCount;
    }

    public int getColId() {
        return this.colId;
    }

    public String getHeaderName() {
        return this.headerName;
    }

    public void setHeaderName(String headerName) {
        this.headerName = headerName;
    }

    public boolean isUnique() {
        return this.isUnique;
    }

    public void setUnique(boolean unique) {
        this.isUnique = unique;
    }

    public boolean isFormula() {
        return this.isFormula;
    }

    public void setFormula(boolean formula) {
        isFormula = formula;
    }

    public TableDataModel getTable() {
        return tableDataModel;
    }

    public ArrayList<String> getChoices() {
        return this.choices;
    }

    /**
     * Unlike the other flags this is not cached: each call queries the connector again.
     */
    public boolean isStandardised() {
        return this.dbMetaConnector.isStandardized(tableDataModel.getName(), colId);
    }

    public Iterator<Value> getColumnIterator() {
        return this.columnIterator;
    }

    public boolean isTakenForPanel() {
        return takenForPanel;
    }

    public void setTakenForPanel(boolean takenForPanel) {
        this.takenForPanel = takenForPanel;
    }

    public boolean isEncrypted() {
        return this.isEncrypted;
    }

    public boolean isParentEncrypted() {
        return this.isParentEncrypted;
    }
}
