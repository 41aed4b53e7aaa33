package com.zoho.sheet2app.external.creator.schema;

/**
 * A mutable holder of four int indexes with no checks on their values.
 */
public class Subform {

    /**
     * Every field reads 0 until its setter is called, so 0 can't be told apart from unset.
     */
    private int tableIndex;
    private int groupIndex;
    private int primaryCol;
    private int subformPrimaryCol;

    /**
     * @return the tableIndex
     */
    public int getTableIndex() {
        return tableIndex;
    }

    /**
     * @param tableIndex the tableIndex to set
     */
    public void setTableIndex(int tableIndex) {
        this.tableIndex = tableIndex;
    }

    /**
     * @return the groupIndex
     */
    public int getGroupIndex() {
        return groupIndex;
    }

    /**
     * @param groupIndex the groupIndex to set
     */
    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    /**
     * @return the primaryCol
     */
    public int getPrimaryCol() {
        return primaryCol;
    }

    /**
     * @param primaryCol the primaryCol to set
     */
    public void setPrimaryCol(int primaryCol) {
        this.primaryCol = primaryCol;
    }

    /**
     * @return the subformPrimaryCol
     */
    public int getSubformPrimaryCol() {
        return subformPrimaryCol;
    }

    /**
     * @param subformPrimaryCol the subformPrimaryCol to set
     */
    public void setSubformPrimaryCol(int subformPrimaryCol) {
        this.subformPrimaryCol = subformPrimaryCol;
    }

}
