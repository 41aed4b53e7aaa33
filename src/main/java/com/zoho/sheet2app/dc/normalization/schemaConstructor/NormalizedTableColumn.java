/*
 * Holds one column of a normalized table: its numeric id, header, owning table, dependents, and
 * flags for generated, key, lookup, equivalence and key-column membership. The setters are
 * protected, so code outside the package and its subclasses can only read these values. Equality,
 * hashing and toString all dereference the owning table's id, so setTable must run before any of
 * them is used.
 */
package com.zoho.sheet2app.dc.normalization.schemaConstructor;

public class NormalizedTableColumn {

    private String columnHeader;
    private int columnId;
    private NormalizationRelationShip dependents;
    private boolean isGeneratedColumn;
    private boolean isKey;
    private boolean isLookUp = false;
    private NormalizedTable table;

    private boolean isPartOfEquivalences;
    private boolean isPartOfKeyColumn;

    public NormalizedTableColumn() {
    }

    /**
     * Copies the id, the header and the generated, key and lookup flags, but not the table, the
     * dependents or the two membership flags, so a copy needs setTable before it can be compared
     * or hashed.
     */
    public NormalizedTableColumn(NormalizedTableColumn col) {
        this.setColumnId(col.getColumnId());
        this.setGeneratedColumn(col.isGeneratedColumn);
        this.setKey(col.isKey());
        this.setColumnHeader(col.getColumnHeader());
        this.setLookUp(col.isLookUp());
    }

    /**
     * Header and flags play no part in this check; two columns match on table id and column id
     * alone.
     */
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        NormalizedTableColumn col = (NormalizedTableColumn) obj;
        return this.table.getTableId().equals(col.table.getTableId()) && this.columnId == col.columnId;
    }

    public String getColumnHeader() {
        return columnHeader;
    }

    public int getColumnId() {
        return columnId;
    }

    public NormalizationRelationShip getDependents() {
        return dependents;
    }

    public NormalizedTable getTable() {
        return table;
    }

    public boolean isGeneratedColumn() {
        return isGeneratedColumn;
    }

    public boolean isKey() {
        return isKey;
    }

    protected void setColumnHeader(String columnHeader) {
        this.columnHeader = columnHeader;
    }

    protected void setColumnId(int columnId) {
        this.columnId = columnId;
    }

    /**
     * The first relationship passed in becomes the stored holder, and every call, including the
     * first, forwards its argument to that holder's addDependent.
     */
    protected void setDependents(NormalizationRelationShip dependents) {
        if (this.dependents == null) {
            this.dependents = dependents;
        }
        this.dependents.addDependent(dependents);
    }

    protected void setGeneratedColumn(boolean isGeneratedColumn) {
        this.isGeneratedColumn = isGeneratedColumn;
    }

    protected void setKey(boolean isKey) {
        this.isKey = isKey;
    }

    protected void setTable(NormalizedTable table) {
        this.table = table;
    }


    public String toString() {
        return String.valueOf(columnId) + " " + table.getTableId() + " " + isGeneratedColumn;
    }

    public boolean isLookUp() {
        return isLookUp;
    }

    protected void setLookUp(boolean isLookUp) {
        this.isLookUp = isLookUp;
    }

    public boolean isPartOfEquivalences() {
        return isPartOfEquivalences;
    }

    protected void setPartOfEquivalences(boolean isPartOfEquivalences) {
        this.isPartOfEquivalences = isPartOfEquivalences;
    }

    public boolean isPartOfKeyColumn() {
        return isPartOfKeyColumn;
    }

    protected void setPartOfKeyColumn(boolean isPartOfKeyColumn) {
        this.isPartOfKeyColumn = isPartOfKeyColumn;
    }

    /**
     * Uses the same two values as equals, so equal columns share a hash: for column 3 in a table
     * whose id hashes to 100, the result is 103.
     */
    public int hashCode() {
        return table.getTableId().hashCode() + columnId;
    }
}
